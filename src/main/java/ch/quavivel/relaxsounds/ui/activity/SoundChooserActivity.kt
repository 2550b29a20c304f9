/*
 * Lets the user browse sound groups page by page in a ViewPager of GroupSoundsFragment pages,
 * entered through a shared element transition. The group to open comes from the GROUP_ID extra, or
 * from the saved groupId after recreation. When the repository's groups arrive, the pager jumps to
 * that group without animation, then sets the title and tracking. Pages first load without hidden
 * items. refreshAllFragments, run after a 400 ms delay, turns hidden items on and reloads every
 * page. Page scrolls blend the neighbouring groups' gradient colors into the background.
 */
package ch.quavivel.relaxsounds.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.app.SharedElementCallback
import androidx.core.graphics.ColorUtils
import androidx.viewpager.widget.ViewPager
import app.data.SoundRepositoryProvider
import app.dialog.VolumesDialogFragment
import app.ui.adapter.SoundPagerAdapter
import app.ui.fragment.GroupSoundsFragment
import app.ui2.SoundActivity
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.ui.view.GroupIconImageView
import me.relex.circleindicator.CircleIndicator
import transition.SharedElementTransition
import app.ui.transition.TransitionNames

/**
 * Activity for selecting a Sound
 *
 * Makes use of shared element transitions
 */
class SoundChooserActivity : SoundActivity() {

    private var pager: ViewPager? = null
    private var adapter: SoundPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transitions are set and the enter transition postponed before super.onCreate and
        // setContentView, while the window has no content yet.
        window.sharedElementEnterTransition = SharedElementTransition()
        window.sharedElementExitTransition = SharedElementTransition()
        supportPostponeEnterTransition()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound_chooser)

        var groupId = intent.getStringExtra("ch.quavivel.relaxsounds.extra.GROUP_ID")
        if (savedInstanceState != null) {
            // The saved groupId takes priority over the extra. The extra stays as the default when
            // the bundle lacks the key.
            groupId = savedInstanceState.getString("groupId", groupId)
        }

        pager = findViewById(R.id.pager)
        val indicator = findViewById<CircleIndicator>(R.id.indicator)!!
        adapter = SoundPagerAdapter(supportFragmentManager, groupId)
        pager?.adapter = adapter
        pager?.addOnPageChangeListener(PageChangeListener())
        indicator.setViewPager(pager)
        adapter!!.registerDataSetObserver(indicator.dataSetObserver)
        // Hidden items are included at once only on recreation. A fresh start waits for
        // refreshAllFragments.
        adapter!!.setIncludeHidden(savedInstanceState != null)

        val observable = SoundRepositoryProvider.repository.groups
        // Copied into a val so the lambda sees a fixed, smart-castable value, because groupId is a
        // var.
        val selectedGroupId = groupId
        // Runs on every groups emission, so each update jumps back to the selected group. If no
        // group matches, the pager stays where it is.
        addDisposable(observable.subscribe { groups ->
            adapter!!.setGroups(groups.allGroups)
            if (selectedGroupId != null) {
                val size = adapter!!.count
                for (i in 0 until size) {
                    if (adapter!!.getGroup(i).id == selectedGroupId) {
                        // JumpTo the group corresponding to the id
                        pager!!.setCurrentItem(i, false)
                        // Called directly because setCurrentItem fires no page-selected callback
                        // when the page is already current, for example index 0 on first load.
                        // Without this call the title would stay unset.
                        selectPosition(i)
                        break
                    }
                }
            }
        })
        if (savedInstanceState != null) {
            refreshAllFragments()
        }

        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(
                    names: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
            ) {
                super.onMapSharedElements(names, sharedElements)
                // Replaces the default mapping with only the visible page's group icon, so the
                // transition targets whichever group is shown now.
                collectSharedElements(names, sharedElements)
            }

            override fun onSharedElementStart(
                    sharedElementNames: MutableList<String>?,
                    sharedElements: MutableList<View>?,
                    sharedElementSnapshots: MutableList<View>?
            ) {
                super.onSharedElementStart(
                        sharedElementNames,
                        sharedElements,
                        sharedElementSnapshots
                )
                // Refresh all items after a short delay
                // TODO fine-tune the delay
                Handler().postDelayed({ refreshAllFragments() }, 400)
            }

            private fun collectSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                val currentFragment = getCurrentFragment()
                // With no current page the default mapping is kept. If the page's image is not a
                // GroupIconImageView, the name stays mapped with no view.
                if (currentFragment != null) {
                    names?.clear()
                    sharedElements?.clear()
                    val transitionName =
                            TransitionNames.transitionNameFor(currentFragment.groupId)
                    names?.add(transitionName)
                    val view = currentFragment.view?.findViewById<View>(R.id.image)
                    if (view is GroupIconImageView) {
                        sharedElements?.put(transitionName, view)
                    }
                }
            }
        })
        // Without a shared-element enter transition the callback above never runs: the other
        // pages are loaded after the same delay.
        Handler().postDelayed({ refreshAllFragments() }, 400)
    }

    private fun getCurrentFragment(): GroupSoundsFragment? {
        // Relies on instantiateItem returning the page already created for the current position.
        // The nullable cast still throws if that page is some other fragment type.
        return adapter?.instantiateItem(pager!!, pager!!.currentItem) as GroupSoundsFragment?
    }

    private fun refreshAllFragments() {
        // The flag is set first, so it is already on when each page reloads.
        adapter!!.setIncludeHidden(true)
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is GroupSoundsFragment) {
                fragment.requestLoad()
            }
        }
    }

    private fun selectPosition(position: Int) {
        val group = adapter!!.getGroup(position)
        title = group.name
        tracker.trackGroup(group.id)
    }

    override fun onSoundsLoaded() {
        super.onSoundsLoaded()
        // Rebuilds the menu so the volumes item's visibility follows the loaded sounds.
        invalidateOptionsMenu()
    }

    override fun navigateUp() {
        supportFinishAfterTransition()
    }

    override fun onSoundItemChanged(soundItem: SoundItem, changeType: Int) {
        super.onSoundItemChanged(soundItem, changeType)

        when (changeType) {
            // Only change types 2 and 3 restart the background animation, but every change
            // rebuilds the menu.
            2, 3 -> background?.startAnimation()
        }

        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sound_chooser, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val volumesItem = menu.findItem(R.id.action_volumes)
        // Volumes is shown only while the sound service holds at least one sound item.
        volumesItem?.isVisible = soundService.soundItems.isNotEmpty()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_volumes) {
            tracker.trackOpen("volumes")
            VolumesDialogFragment().show(supportFragmentManager, "volumes")
            return true
        } else if (id == R.id.action_search) {
            tracker.trackSearch("sounds")
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back uses the same shared element return as Up navigation.
        supportFinishAfterTransition()
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            // position is the left page, and positionOffset runs from 0 to 1 towards position + 1.
            // For example, an offset of 0.25 gives colors a quarter of the way to the next
            // group's.
            val selectedGroup = adapter!!.getGroup(position)

            // At offset 0 there may be no next page, as on the last page, so only the current
            // group's colors are used.
            if (positionOffset == 0f) {
                background?.setColors(intArrayOf(selectedGroup.colorStart, selectedGroup.colorEnd))
            } else {

                val nextPosition = position + 1
                val nextGroup = adapter!!.getGroup(nextPosition)
                background?.setColors(
                        intArrayOf(
                                ColorUtils.blendARGB(
                                        selectedGroup.colorStart,
                                        nextGroup.colorStart,
                                        positionOffset
                                ),
                                ColorUtils.blendARGB(
                                        selectedGroup.colorEnd,
                                        nextGroup.colorEnd,
                                        positionOffset
                                )
                        )
                )
            }
        }

        override fun onPageSelected(position: Int) {
            selectPosition(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            //nothing to do
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val fragment = getCurrentFragment()
        if (fragment != null) {
            // Saving the visible group makes recreation reopen that group rather than the one from
            // the launch extra.
            outState.putString("groupId", fragment.groupId)
        }
    }

    override fun onDestroy() {
        // Clears the colors set during page scrolls before the activity goes away.
        background?.setColors(null)
        super.onDestroy()
    }

    companion object

}
