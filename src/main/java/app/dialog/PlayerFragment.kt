package app.dialog

import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.service.SoundsServiceConnection

/**
 * Base class for screens that display the current player state. This class handles
 * connecting to and unbinding from the sounds service.
 */
open class PlayerFragment : app.dialog.BaseFragment(), SoundsServiceConnection.ConnectionListener {

    private var service: SoundsServiceConnection? = null

    val player: SoundsServiceConnection?
        get() = service

    /**
     * A new connection is made on every onStart call, and onStop unbinds it.
     */
    override fun onStart() {
        super.onStart()
        SoundsServiceConnection(activity)
            .also { service = it }
            .connect(this)
    }

    override fun onStop() {
        service?.unbind()
        // Cleared after unbinding so player reads null until the next onStart.
        service = null
        super.onStop()
    }

    /**
     * Empty defaults so subclasses override only the callbacks they need.
     */
    override fun onPlaybackStateChanged() {
        // Empty
    }

    override fun onSoundsChanged() {
        // Empty
    }

    override fun onVolumesChanged() {
        // Empty
    }

    override fun onSoundChanged(soundItem: SoundItem?, changeType: Int) {
        // Empty
    }

    override fun onPlayerStopped() {
        // Empty
    }

}
