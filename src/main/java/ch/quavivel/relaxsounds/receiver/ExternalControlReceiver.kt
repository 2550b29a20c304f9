/*
 * Runs one of a few commands named by the "command" string extra of a broadcast with the external
 * action. "action_5" refreshes the sound repository and only prints a failure's stack trace.
 * "action_4" copies JsonStorage files to external storage. The other listed commands, and any
 * unknown command, do nothing.
 */
package ch.quavivel.relaxsounds.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.data.SoundRepositoryProvider
import ch.quavivel.relaxsounds.persistence.file.JsonStorage

/**
 * Receiver for control actions triggered from outside apps
 */
class ExternalControlReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (actionExternal != intent.action) {
            return
        }

        if (intent.hasExtra(commandExtra)) {

            // The extra can be present yet hold a non-string value; getStringExtra then gives null
            // and the receiver returns.
            val command = intent.getStringExtra(commandExtra) ?: return

            // The refresh subscription is not kept, so nothing can dispose of it once onReceive
            // returns.
            when (command) {
                "action_5" -> SoundRepositoryProvider.repository.refresh(context)
                        .subscribe(
                                { },
                                { error -> error.printStackTrace() }
                        )
                "action_4" -> JsonStorage(context).copyFilesToExternal()

                "action_1" -> doNothing()
                "action_2" -> doNothing()
                "action_3" -> doNothing()

                else -> {
                }
            }
        }

    }

    private fun doNothing() {
        // do nothing
    }

    companion object {
        private const val actionExternal = "ch.quavivel.relaxsounds.action.EXTERNAL"
        private const val commandExtra = "command"
    }

}
