/*
 * Shows a dialog that lists every sound the player currently holds. Each row is a volume view
 * where the user can change the volume, mute the sound, or open the advanced settings screen. Rows
 * are filled only when the inherited player connection calls onVolumesChanged. That method copies
 * the player's sound map into a list sorted by group id and then by name, and hands the list to
 * the adapter. The fragment itself is the adapter's volume listener, so every row event goes back
 * to the player connection. These events do nothing while no connection exists.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.ui.activity.SoundSettingAdvancedActivity
import ch.quavivel.relaxsounds.ui.view.QuickVolumeView

/**
 * Displays the volume of all currently active sounds in a list. The sounds can be muted / unmuted
 * or the volume can be changed
 */
class VolumesDialogFragment : PlayerFragment(), QuickVolumeView.VolumeListener {

    private val adapter = VolumeAdapter()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        tracker?.trackScreen("volumes")

        // The list view is built in code. The fixed id lets the framework save and restore its
        // view state.
        val recycler = RecyclerView(context!!)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.id = R.id.list

        // This must run before any rows are created, because each view holder captures the
        // listener at creation time.
        adapter.setListener(this)

        val builder = AlertDialog.Builder(context!!, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.all_volumes)
                .setView(recycler)
                .setPositiveButton(R.string.action_close) { dialog, which -> onCloseClicked(dialog, which) }
                .setCancelable(true)

        return builder.create()
    }

    override fun onVolumesChanged() {
        // A missing player or sound map yields an empty list, which clears all rows.
        val volumes = player?.soundItems?.entries
                ?.map { (key, value) -> Pair(key, value) }
                ?.sortedWith({ left, right -> compareByGroupAndName(left, right) })
                ?: emptyList()

        adapter.setItems(volumes)
    }

    private fun compareByGroupAndName(left: Pair<Sound, SoundItem>, right: Pair<Sound, SoundItem>): Int {
        // A sound without a group sorts under an empty id, so ungrouped sounds come before every
        // grouped one.
        val groupIdLeft = (left.first).group?.id ?: ""
        val groupIdRight = (right.first).group?.id ?: ""
        val groupIdCompared = groupIdLeft.compareTo(groupIdRight)
        if (groupIdCompared != 0)
            return groupIdCompared

        // Within the same group, names break the tie. A null name counts as empty and sorts first.
        val nameLeft = (left.first).name ?: ""
        val nameRight = (right.first).name ?: ""
        return nameLeft.compareTo(nameRight)
    }

    override fun onVolumeChanged(sound: Sound, volume: Float) {
        player?.setSoundVolume(sound, volume)
    }

    override fun onMuteChanged(sound: Sound, mute: Boolean) {
        player?.setSoundMuted(sound, mute)
    }

    override fun onMoreClicked(sound: Sound) {
        val intent = Intent(activity, SoundSettingAdvancedActivity::class.java)
        // The advanced screen receives only the sound's id, under the sound_id key.
        intent.putExtra("sound_id", sound.id)
        startActivity(intent)

        tracker?.trackEvent("advanced")
    }

    private fun onCloseClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    class VolumeAdapter : RecyclerView.Adapter<VolumeAdapter.VolumeViewHolder>() {

        private var items : List<Pair<Sound, SoundItem>> = emptyList()
        private var listener : QuickVolumeView.VolumeListener? = null

        override fun onBindViewHolder(holder: VolumeViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolumeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_volume,
                    parent,
                    false)
            // The listener is copied into the holder here, so a later setListener call does not
            // reach holders that already exist.
            return VolumeViewHolder(view, listener)
        }

        override fun getItemCount(): Int = items.size

        fun setItems(value: List<Pair<Sound, SoundItem>>) {
            items = value
            // Each volume change replaces the whole list and rebinds every row.
            notifyDataSetChanged()
        }

        /**
         * Sets a listener for all VolumeViews
         */
        fun setListener(listener: QuickVolumeView.VolumeListener?) {
            this.listener = listener
        }

        class VolumeViewHolder(
                private val rootView: View,
                private val listener: QuickVolumeView.VolumeListener?
        ) : RecyclerView.ViewHolder(rootView) {
            private val volumeView : QuickVolumeView = rootView as QuickVolumeView

            fun bind(item: Pair<Sound, SoundItem>) {
                val group = item.first.group
                volumeView.applyColors(
                        colorPrimary = group?.color ?: Color.GRAY,
                        colorSecondary = Color.WHITE)
                // The listener is cleared while binding and restored afterwards. This keeps any
                // listener calls made while loading the saved setting from reaching the player.
                volumeView.listener = null
                volumeView.bind(
                        sound = item.first,
                        setting = item.second.setting,
                        animate = false,
                        autoHide = false)
                volumeView.listener = listener
            }
        }

    }
}
