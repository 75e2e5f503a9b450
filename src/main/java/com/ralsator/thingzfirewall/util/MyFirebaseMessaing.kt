/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification that opens
 * AlarmsActivity when tapped. onMessageReceived passes the message to showNotification, which
 * builds the tap intent, registers the channel on Android O and later, and then posts the
 * notification.
 */
package com.ralsator.thingzfirewall.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralsator.thingzfirewall.R
import com.ralsator.thingzfirewall.activity.AlarmsActivity

class MyFirebaseMessaing: FirebaseMessagingService() {

    /**
     * Logs only that a token arrived, never its value.
     */
    override fun onNewToken(token: String) {
        Log.e(Constants.TAG, "Token received")
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
        super.onMessageReceived(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // Only the data map's "body" entry is shown; a missing key leaves the content text null.
        val body = remoteMessage.data["body"]
        val notificationIntent = Intent(this, AlarmsActivity::class.java)
        // The current time in milliseconds, truncated to Int, serves as the request code so
        // successive intents get distinct codes; FLAG_ONE_SHOT lets each be used once.
        val pendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT
        )
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val sdkVersion = Build.VERSION.SDK_INT
        // Channels exist only from API 26; re-creating the same channel id on each message does
        // not duplicate it.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("Kalam Messages", "Kalam Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var builder = NotificationCompat.Builder(this, "Kalam Messages")
                .setContentTitle("title")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(body)
                .setColor(Color.parseColor("#179a63"))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
        // The fixed id 555 makes every new notification replace the previous one.
        notificationManager.notify(555, builder.build())
    }

}
