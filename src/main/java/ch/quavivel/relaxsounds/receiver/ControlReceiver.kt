/*
 * Forwards a stop-all broadcast to SoundsService as a service start carrying the same action. It
 * does so only when SoundFileDirs reports storage available, and ignores any other action.
 */
package ch.quavivel.relaxsounds.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ch.quavivel.relaxsounds.service.SoundsService
import storage.SoundFileDirs

class ControlReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_STOP_ALL == intent.action) {
            if (SoundFileDirs.isAvailable(context)) {
                val serviceIntent = Intent(context, SoundsService::class.java)
                serviceIntent.action = ACTION_STOP_ALL
                context.startService(serviceIntent)
            }
        }
    }

    companion object {
        const val ACTION_STOP_ALL = "ch.quavivel.relaxsounds.action.STOP_ALL"
    }
}
