/*
 * Gives the dependency graph the one HodlerApp passed in, both as HodlerApp and as Context, and
 * builds FirebaseAnalytics from the Context the graph supplies.
 */
package io.fendarex.hodler.di.modules

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.HodlerApp

@Module
class AppModule(private val app: HodlerApp) {

    @Provides
    fun provideApp(): HodlerApp = app

    @Provides
    fun provideContext(): Context = app

    @Provides
    fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}
