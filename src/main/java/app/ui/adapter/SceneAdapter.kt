/*
 * Shows scenes as card rows and turns taps on a row and on its delete, info and stop views into
 * four click streams. Callers change the data through setScenes, updateScene, removeScene and
 * setActiveSceneId. Each of these calls refreshItems, which rebuilds the ActiveItem list, and
 * DiffUtil turns the old-versus-new comparison into RecyclerView notifications. The view holder
 * binds from that list. It darkens the active row and shows its now-playing label and stop button.
 */
package app.ui.adapter

import io.reactivex.Observable
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.ActiveItem
import ch.quavivel.relaxsounds.model.Scene
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.subjects.PublishSubject

/**
 * Shows scenes as cards and reports row, delete, info and stop taps as separate streams. A scene
 * counts as active when its id equals the active scene id.
 */
class SceneAdapter(
    private val editable: Boolean = true
) : RecyclerView.Adapter<SceneAdapter.SceneViewHolder>() {
    /**
     * Each subject emits the ActiveItem the tapped row was last bound with; as PublishSubjects,
     * they deliver only taps made after a subscriber subscribes.
     */
    private val sceneClickSubject = PublishSubject.create<ActiveItem<Scene>>()
    private val deleteClickSubject = PublishSubject.create<ActiveItem<Scene>>()
    private val infoClickSubject = PublishSubject.create<ActiveItem<Scene>>()
    private val stopClickSubject = PublishSubject.create<ActiveItem<Scene>>()

    /**
     * hide() exposes read-only views, so outside code can observe taps but cannot push items into
     * the subjects.
     */
    val sceneClicks: Observable<ActiveItem<Scene>> = sceneClickSubject.hide()
    val deleteClicks: Observable<ActiveItem<Scene>> = deleteClickSubject.hide()
    val infoClicks: Observable<ActiveItem<Scene>> = infoClickSubject.hide()
    val stopClicks: Observable<ActiveItem<Scene>> = stopClickSubject.hide()

    /**
     * scenes and activeSceneId are the inputs; activeItems is derived from them in refreshItems
     * and is the only list read for size and binding.
     */
    private var scenes: List<Scene> = emptyList()
    private var activeSceneId: String? = null
    private var activeItems: List<ActiveItem<Scene>> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.list_item_scene, parent, false)
        return SceneViewHolder(root)
    }

    override fun onBindViewHolder(holder: SceneViewHolder, position: Int) {
        holder.bind(activeItems[position])
    }

    override fun getItemCount(): Int = activeItems.size

    fun setActiveSceneId(value: String?) {
        activeSceneId = value
        refreshItems()
    }

    /**
     * DiffUtil matches rows by id, so a scene that keeps its id in the new list is kept or moved
     * rather than removed and re-inserted.
     */
    fun setScenes(value: List<Scene>) {
        scenes = value
        refreshItems()
    }

    /**
     * Replaces the listed scenes that have this scene's id with it.
     */
    fun updateScene(scene: Scene) {
        scenes = scenes.map { if (it.id == scene.id) scene else it }
        refreshItems()
    }

    val isEditable: Boolean
        get() = editable

    /**
     * Every scene sharing the id is dropped; if none matches, the new list equals the old one and
     * no notification is sent.
     */
    fun removeScene(scene: Scene) {
        val updated = ArrayList<Scene>()
        for (item in scenes) {
            if (item.id != scene.id) {
                updated.add(item)
            }
        }
        scenes = updated
        refreshItems()
    }

    private fun refreshItems() {
        // The old list must be captured before activeItems is replaced, since the callback
        // compares the two; e.g. old [a active, b] with the active id now b gives [a, b active]
        // and two change events.
        val oldList = activeItems
        val newItems = ArrayList<ActiveItem<Scene>>(scenes.size)
        for (scene in scenes) {
            // Active only when the scene id equals activeSceneId, so at most the scenes sharing that one
            // id are marked.
            newItems.add(ActiveItem(scene, scene.id == activeSceneId))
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
                // Contents count as equal when the id and active flag match; other scene fields
                // are not compared.
                return old.item.id == newItem.item.id && old.active == newItem.active
            }
        })
        // This must come after activeItems is set, because the notifications make RecyclerView
        // read getItemCount and bind from the new list.
        diff.dispatchUpdatesTo(this)
    }

    inner class SceneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val card = view as CardView
        private val sceneImage = view.findViewById<SimpleDraweeView>(R.id.scene)
        private val deleteButton = view.findViewById<View>(R.id.button_delete)
        private val infoButton = view.findViewById<View>(R.id.button_info)
        private val nameText = view.findViewById<TextView>(R.id.txt_name)
        private val nowPlayingText = view.findViewById<View>(R.id.txt_now_playing)
        private val stopButton = view.findViewById<View>(R.id.txt_stop)

        fun bind(item: ActiveItem<Scene>) {
            val scene = item.item
            val active = item.active
            // A user-made scene gets a color worked out from its sounds' groups, under a drawable
            // overlay; any other scene shows its image on a transparent card.
            card.setCardBackgroundColor(if (scene.isOwn) dominantGroupColor(scene) else Color.TRANSPARENT)
            applyBackground(scene, active)

            deleteButton.visibility = if (isEditable) View.VISIBLE else View.GONE
            infoButton.visibility = View.GONE
            nameText.text = scene.name
            // The params are changed in place, so requestLayout is needed before the new margins
            // take effect.
            val params = nameText.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = if (active) 0 else stopButton.paddingBottom
            params.leftMargin = if (active) 0 else stopButton.paddingLeft
            nameText.requestLayout()
            nowPlayingText.visibility = if (active) View.VISIBLE else View.GONE
            stopButton.visibility = if (active) View.VISIBLE else View.GONE

            // The listeners are reset on every bind, so a recycled holder emits the item it shows
            // now.
            itemView.setOnClickListener { sceneClickSubject.onNext(item) }
            deleteButton.setOnClickListener { deleteClickSubject.onNext(item) }
            infoButton.setOnClickListener { infoClickSubject.onNext(item) }
            stopButton.setOnClickListener { stopClickSubject.onNext(item) }
        }

        private fun applyBackground(scene: Scene, active: Boolean) {
            if (scene.isOwn) {
                sceneImage.setActualImageResource(R.drawable.scene_custom_overlay)
            } else {
                sceneImage.setImageURI(Uri.parse(scene.imageUrl), null)
            }
            // The filter is cleared for inactive rows because a recycled view may still carry the
            // darkening from an earlier active scene.
            if (active) {
                sceneImage.setColorFilter(Color.parseColor("#AA000000"), PorterDuff.Mode.DARKEN)
            } else {
                sceneImage.clearColorFilter()
            }
        }

        // Color of the group with the most sounds in the scene; ties go to the higher total volume.
        private fun dominantGroupColor(scene: Scene): Int {
            // A scene with no sounds, or with none whose groupId is set, keeps the gray default.
            val sounds = scene.sounds ?: emptyMap()
            val counts = LinkedHashMap<String, Int>()
            val volumes = HashMap<String, Float>()
            var firstColor = Color.GRAY
            var maxCount = 0

            for ((sound, setting) in sounds.entries) {
                val groupId = sound.groupId ?: continue
                val count = counts.getOrDefault(groupId, 0) + 1
                counts[groupId] = count
                maxCount = maxOf(maxCount, count)
                volumes[groupId] = (volumes[groupId] ?: 0f) + setting.volume
            }

            // Among groups with the largest count, the highest volume sum wins; the strict
            // comparison keeps the first group met when sums are equal, and a best sum of zero or
            // less leaves gray. E.g. group A with two sounds at 0.3 and 0.4 (0.7) and group B with
            // two at 0.5 and 0.5 (1.0) gives B's color.
            var maxVolume = 0f
            for ((sound, _) in (scene.sounds ?: emptyMap()).entries) {
                val groupId = sound.groupId ?: continue
                val volume = volumes[groupId] ?: 0f
                val count = counts[groupId]
                if (count == maxCount && volume > maxVolume) {
                    firstColor = sound.group!!.color
                    maxVolume = volume
                }
            }

            return firstColor
        }
    }
}
