/*
 * Shows an update notification for each incoming Firebase data message whose min and max app
 * version range includes 42, using the message's id, title and text. A missing or non-numeric id
 * falls back to a random id, and missing bounds leave that side of the range open.
 */
package io.fendarex.hodler.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.fendarex.hodler.utils.NotificationManager
import java.util.Random

class FirebaseNotificationService : FirebaseMessagingService() {
    
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val id = remoteMessage.data["id"]?.toIntOrNull() ?: Random().nextInt()
        val title = remoteMessage.data["title"] ?: ""
        val text = remoteMessage.data["text"] ?: ""
        val minAppVersion = remoteMessage.data["min_app_version"]?.toIntOrNull() ?: 0
        val maxAppVersion = remoteMessage.data["max_app_version"]?.toIntOrNull() ?: Int.MAX_VALUE
        
        // Both bounds are inclusive: min 40 with max 45 shows the notification, while min 43 skips
        // it.
        if (minAppVersion <= 42) {
            if (maxAppVersion >= 42) {
                NotificationManager.showUpdateNotification(this, id, title, text)
            }
        }
    }
    
    companion object
}
