/*
 * Handles incoming push messages in one of two ways. A message with a data payload whose "topic"
 * is "updates" becomes a persisted background job for ResourceUpdateJobService. A message without
 * data shows its notification. The data map is copied key by key into the job's PersistableBundle
 * extras, which the job later reads for its "action" and "resourceType" entries. A new messaging
 * token is handed straight to the sound repository.
 */
package ch.quavivel.relaxsounds.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.PersistableBundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.data.SoundRepositoryProvider
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.service.job.ResourceUpdateJobService
import ch.quavivel.relaxsounds.ui.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // A message with data never shows a notification here, even if it also carries one.
            handleUpdateTopic(remoteMessage.data)
        } else {
            showNotification(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SoundRepositoryProvider.repository.saveMessagingToken(token)
    }

    private fun handleUpdateTopic(data: Map<String, String>) {

        // Any other topic, or a missing topic entry, is dropped without effect.
        if (data["topic"] == "updates") {
            scheduleResourceUpdate(data)
        }
    }

    private fun scheduleResourceUpdate(data: Map<String, String>) {
        val jobScheduler =
                getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val extras = PersistableBundle()
        for (key in data.keys) {
            extras.putString(key, data[key])
        }
        // The fixed ResourceUpdateJobService.jobId means scheduling again replaces a pending
        // update job instead of adding a second one. The job waits for an unmetered network and is
        // kept across reboots by setPersisted.
        jobScheduler.schedule(
                JobInfo.Builder(
                        ResourceUpdateJobService.jobId,
                        ComponentName(this, ResourceUpdateJobService::class.java)
                )
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setPersisted(true)
                        .setExtras(extras)
                        .build()
        )
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // Reached only when the data map is empty. The non-null assertion throws if the message
        // has no notification part either.
        val notification = remoteMessage.notification!!
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent once.
        // FLAG_IMMUTABLE stops senders from changing the MainActivity intent.
        val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A color from the payload overrides the app accent and must be in a form Color.parseColor
        // accepts, such as "#RRGGBB".
        val color = if (notification.color != null) {
            Color.parseColor(notification.color)
        } else {
            ContextCompat.getColor(this, R.color.accent)
        }
        val notificationBuilder = NotificationCompat.Builder(
                this,
                getString(R.string.notification_channel_news_id)
        )
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(color)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the fixed id 0, each new notification replaces the one this service showed before.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
