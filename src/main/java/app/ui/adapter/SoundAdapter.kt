/*
 * Lists sounds as cards, highlights those whose id is in the selected set, and emits the tapped
 * row's ActiveItem on clickStream. setSounds and setSelectedIds each rebuild the ActiveItem list
 * in refreshItems, and DiffUtil turns the change into RecyclerView notifications. The holder then
 * colors a selected card with the primary color and any other card white.
 */
package app.ui.adapter

import io.reactivex.Observable
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.ActiveItem
import ch.quavivel.relaxsounds.model.Sound
import io.reactivex.subjects.PublishSubject

class SoundAdapter : RecyclerView.Adapter<SoundAdapter.SoundViewHolder>() {
    private val clickSubject = PublishSubject.create<ActiveItem<Sound>>()

    /**
     * Each read wraps the same subject, so all subscribers see the same taps, but only taps made
     * after they subscribe.
     */
    val clickStream: Observable<ActiveItem<Sound>>
        get() = clickSubject.hide()

    private var sounds: List<Sound> = emptyList()
    private var selectedIds: Set<String> = emptySet()
    private var activeItems: List<ActiveItem<Sound>> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_sound, parent, false)
        return SoundViewHolder(view)
    }

    override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {
        val itemData = activeItems[position]
        holder.bind(itemData)
        // The listener captures the item at bind time, so a tap reports the selection state the
        // row was last bound with.
        holder.itemView.setOnClickListener {
            clickSubject.onNext(itemData)
        }
    }

    /**
     * This counts sounds rather than activeItems; the two sizes match because every change to
     * sounds rebuilds activeItems at once.
     */
    override fun getItemCount(): Int = sounds.size

    fun setSounds(value: List<Sound>) {
        sounds = value
        refreshItems()
    }

    fun setSelectedIds(value: Set<String>) {
        selectedIds = value
        refreshItems()
    }

    private fun refreshItems() {
        // The old list is captured before it is replaced; e.g. selecting id b in [a, b] flips only
        // b's active flag, so only that row is rebound.
        val oldList = activeItems
        val newItems = ArrayList<ActiveItem<Sound>>(sounds.size)
        for (sound in sounds) {
            newItems.add(ActiveItem(sound, selectedIds.contains(sound.id)))
        }
        activeItems = newItems

        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = activeItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldList[oldItemPosition]
                val newItem = activeItems[newItemPosition]
                return old.item.id == newItem.item.id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldList[oldItemPosition]
                val newItem = activeItems[newItemPosition]
                return old.item.id == newItem.item.id && old.active == newItem.active
            }
        })
        diff.dispatchUpdatesTo(this)
    }

    class SoundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val card = view as CardView
        private val nameText = view.findViewById<TextView>(R.id.name)!!
        private val durationText = view.findViewById<TextView>(R.id.duration)!!

        fun bind(item: ActiveItem<Sound>) {
            val sound = item.item
            nameText.text = sound.name
            // Duration is shown in whole seconds, truncated by toInt, so 12.9 becomes 12s; a null
            // duration leaves the text empty.
            durationText.text = sound.duration?.let { "${it.toInt()}s" } ?: ""
            card.setCardBackgroundColor(
                if (item.active) ResourcesCompat.getColor(itemView.resources, R.color.primary, null) else Color.WHITE
            )
        }
    }
}
