/*
 * Shows the saved scenes in a one-column grid and turns the adapter's click streams into play,
 * stop, delete and licence actions. Scenes come from the repository, are sorted on the main thread
 * by source and then by name, and are pushed into the adapter. Event-bus events either reload the
 * list or only move the active-scene marker. Every subscription goes into one CompositeDisposable
 * that is cleared when the view is destroyed. onViewCreated creates the adapter, preferences and
 * ad manager, and the later lifecycle callbacks depend on them.
 */
package app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.SoundRepositoryProvider
import app.dialog.LicenseDialogFragment
import app.dialog.PremiumDialog
import app.dialog.SaveSceneDialog
import app.event.SceneChangedEvent
import app.event.SceneEventSaved
import app.event.SceneListClearedEvent
import app.event.SceneListEvent
import app.preferences.AppPreferences
import app.ui.adapter.SceneAdapter
import app.ui.layout.RecyclerPaddingHelper
import ads.InterstitialAdManager
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Scene
import ch.quavivel.relaxsounds.model.SoundSource
import ch.quavivel.relaxsounds.service.SoundsServiceConnection
import ch.quavivel.relaxsounds.ui.activity.SearchActivity
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/**
 * Grid of saved scenes; row clicks play, stop, delete or show the licence of a scene.
 */
class ScenesFragment
    : SoundServiceFragment(), SoundsServiceConnection.ConnectionListener {

    // Created in onViewCreated; onStart and the event handlers use it, so they only work once the
    // view exists.
    private lateinit var scenesAdapter: SceneAdapter

    // Read by onStart for the last scene id; it has to be set in onViewCreated before onStart
    // runs.
    private lateinit var preferences: AppPreferences
    // Used by onResume, onStateChanged and playScene to show ads or refresh their state.
    private lateinit var ads: InterstitialAdManager

    // Holds the click, load, save and delete subscriptions. clear() disposes them but keeps the
    // container usable, so a recreated view can add new ones.
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_scene, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the options-menu callbacks below are not called.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        disposables.clear()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        ads.updateAdState()
    }

    override fun onStart() {
        super.onStart()

        // Restores the active marker from the last scene id stored in preferences before the list
        // reloads.
        scenesAdapter.setActiveSceneId(preferences.lastSceneId)

        loadScenes()
    }

    override fun onStateChanged() {
        super.onStateChanged()

        ads.updateAdState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scenesAdapter = SceneAdapter()
        // Each click stream emits an object whose item is the scene on that row.
        disposables.add(scenesAdapter.sceneClicks.subscribe { playScene(it.item) })
        disposables.add(scenesAdapter.deleteClicks.subscribe { deleteScene(it.item) })
        disposables.add(scenesAdapter.infoClicks.subscribe { showLicense(it.item) })
        disposables.add(scenesAdapter.stopClicks.subscribe { stopScene(it.item) })

        loadScenes()

        val scenesList = view.findViewById<RecyclerView>(R.id.list)

        scenesList.setHasFixedSize(true)

        val context = context
        // Starts with a single column; spacing comes from RecyclerPaddingHelper using the minimum
        // scene width and the padding_s margin on every side.
        val layoutManager = GridLayoutManager(context, 1)

        val margin = resources.getDimensionPixelSize(R.dimen.padding_s)
        val itemWidth = resources.getDimensionPixelSize(R.dimen.scene_min_width)

        RecyclerPaddingHelper.applyGridSpacing(scenesList,
            itemWidth, margin, margin, margin, margin,
            beforeFirstMargin = false, afterLastMargin = false, needsHeader = false)

        scenesList.layoutManager = layoutManager
        scenesList.adapter = scenesAdapter

        preferences = AppPreferences(context)

        ads = InterstitialAdManager(requireContext(), preferences)
        ads.showIfEligible(requireActivity())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_scenes, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save_scene -> {
                val dialog = SaveSceneDialog()
                dialog.show(parentFragmentManager, "addScene")
                return true
            }
            R.id.action_search -> {
                tracker.trackSearch("scenes")

                val intent = Intent(context, SearchActivity::class.java)
                    .putExtra("ch.quavivel.relaxsounds.extra.PAGE", 1)
                startActivity(intent)

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadScenes() {
        // Delivery moves to the main thread before map, so the sort and the adapter update both
        // run there.
        val scenesDisposable = SoundRepositoryProvider.repository.scenes
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { sortScenes(it) }
            .subscribe { list -> updateAdapter(list) }

        disposables.add(scenesDisposable)
    }

    private fun sortScenes(scenes: MutableList<Scene>): List<Scene> {
        // Sorts the emitted list in place and returns that same list.
        scenes.sortWith { sceneLeft, sceneRight ->
            compareScenesByName(sceneLeft, sceneRight)
        }

        return scenes
    }

    private fun compareScenesByName(sceneLeft: Scene, sceneRight: Scene): Int {
        // Orders by source first. On a tie it compares names in lower case with the default
        // locale, so "beach" sorts before "Forest". A null name throws.
        val sourceDiff = SoundSource.compareList(sceneLeft.source, sceneRight.source)
        if (sourceDiff != 0) {
            return sourceDiff
        }

        return sceneLeft.name!!.lowercase(Locale.getDefault()).compareTo(sceneRight.name!!.lowercase(Locale.getDefault()))
    }

    private fun updateAdapter(list: List<Scene>) {
        scenesAdapter.setScenes(list)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)

        // Only a saved scene reloads the list; the other two events just move or clear the active
        // marker.
        if (event is SceneEventSaved) {
            loadScenes()
        }
        else if (event is SceneListEvent) {
            scenesAdapter.setActiveSceneId(event.activeScene)
        }
        else if (event is SceneListClearedEvent) {
            scenesAdapter.setActiveSceneId(null)
        }
    }

    fun playScene(scene: Scene) {
        // Playback runs only inside the ad manager's callback, while tracking, the event post and
        // the premium check below run straight away.
        ads.showAdOrRun(requireActivity()) {
            startPlayback(scene)
        }

        tracker.trackScenePlayed(scene.id)

        eventBus.post(SceneChangedEvent(scene))

        // The premium dialog is skipped unless the fragment is resumed, so no dialog is shown
        // while it is paused.
        if (isResumed) {
            PremiumDialog.showPremiumIfNeeded(scene, preferences, parentFragmentManager)
        }
    }

    fun saveScene(scene: Scene) {
        val saveDisposable = SoundRepositoryProvider.repository
            .saveScene(scene)
            .subscribe { activateScene(scene) }

        disposables.add(saveDisposable)
    }

    fun deleteScene(scene: Scene) {
        val deleteDisposable = SoundRepositoryProvider.repository
            .deleteScene(scene)
            .subscribe { scenesAdapter.removeScene(scene) }

        disposables.add(deleteDisposable)
    }

    private fun startPlayback(scene: Scene) {
        // Throws if no sound service is connected.
        service!!.playScene(scene)
    }

    fun stopScene(scene: Scene?) {
        // Stops every playing sound; the scene argument is not used.
        service!!.stopAll()
    }

    fun showLicense(scene: Scene?) {
        // A null scene throws here.
        LicenseDialogFragment.forScene(scene!!)
            .show(childFragmentManager, "license")
    }

    private fun activateScene(scene: Scene) {
        // Own scenes are tracked under the label CUSTOM instead of their id.
        tracker.trackSceneSaved(if (scene.isOwn) "CUSTOM" else scene.id)

        scenesAdapter.updateScene(scene)
    }
}
