/*
 * Saves the refreshed Firebase instance ID token in preferences each time onTokenRefresh runs;
 * onCreate injects MyPreferences before that callback uses it.
 */
package io.fendarex.hodler.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.MyPreferences
import javax.inject.Inject

class InstanceIDService: FirebaseInstanceIdService(){
    @Inject lateinit var myPreferences: MyPreferences
    
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        
        val id = FirebaseInstanceId.getInstance()
        myPreferences.setInstanceIdToken(id.token)
    }
    
    override fun onCreate() {
        super.onCreate()
        HodlerApp.appComponent.injectInstanceIDService(this)
    }
}
