/*
 * Scene search screen built on the base search flow: queries go to repo.searchScenes, and the
 * result lists fill a SceneAdapter that lives as long as the fragment. onViewCreated connects the
 * adapter's click streams to actions through the shared disposables, which the base clears with
 * the view. Playing a scene first saves it in the repository and only then hands it to the service
 * and posts a SceneChangedEvent. The highlighted scene starts from the stored last scene id and
 * then follows scene-list events.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.SoundRepositoryProvider
import app.dialog.LicenseDialogFragment
import app.dialog.PremiumDialog
import app.event.SceneChangedEvent
import app.event.SceneListClearedEvent
import app.event.SceneListEvent
import app.preferences.AppPreferences
import app.ui.adapter.SceneAdapter
import app.ui.decoration.SpacingItemDecoration
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.ActiveItem
import ch.quavivel.relaxsounds.model.Scene

class SceneListFragment : BaseSearchFragment<List<Scene>>() {
    /**
     * The adapter is a field, so it and its scenes outlive a destroyed view and are reattached
     * when the view is recreated.
     */
    private val adapter = SceneAdapter(false)

    override fun showItems(items: List<Scene>) {
        adapter.setScenes(items)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Falls back to zero spacing when the fragment has no context.
        val spacing = context?.resources?.getDimensionPixelSize(R.dimen.padding_s) ?: 0
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(spacing, spacing, 1),
        )

        // Sets the first highlight from the stored last scene, before any scene-list event
        // arrives.
        adapter.setActiveSceneId(AppPreferences(context).lastSceneId)

        // These subscriptions are added on every view creation and removed when the base clears
        // disposables in onDestroyView, so they are never active twice at once.
        disposables.add(adapter.sceneClicks.subscribe { item ->
            activateScene(item.item)
        })
        disposables.add(adapter.deleteClicks.subscribe { })
        disposables.add(adapter.infoClicks.subscribe { item ->
            showLicense(item)
        })
        disposables.add(adapter.stopClicks.subscribe { item ->
            stopScenes(item)
        })
    }

    private fun activateScene(scene: Scene) {
        tracker.trackScenePlayed(scene.id)
        // The service and event bus are reached only once saveScene's result reaches the
        // subscriber, while the premium check below runs at once without waiting for the save.
        disposables.add(
            SoundRepositoryProvider.getRepository().saveScene(scene)
                .subscribe { activateSceneInService(scene) }
        )
        PremiumDialog.showPremiumIfNeeded(scene, AppPreferences(context), parentFragmentManager)
    }

    private fun activateSceneInService(scene: Scene) {
        // If service is null, playback is skipped but the change event is still posted.
        service?.playScene(scene)
        getEventBus().post(SceneChangedEvent(scene))
    }

    private fun showLicense(item: ActiveItem<Scene>) {
        LicenseDialogFragment.forScene(item.item).show(childFragmentManager, "license")
    }

    private fun stopScenes(item: ActiveItem<Scene>) {
        service?.stopAll()
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        // A list event moves the highlight to its activeScene, and a cleared event removes the
        // highlight.
        if (event is SceneListEvent) {
            adapter.setActiveSceneId(event.activeScene)
        } else if (event is SceneListClearedEvent) {
            adapter.setActiveSceneId(null)
        }
    }

    override fun showEmpty() {
        // An empty query empties the list rather than keeping earlier results.
        adapter.setScenes(listOf())
    }

    override fun createSearch(words: List<String>) = repo.searchScenes(words)
}
