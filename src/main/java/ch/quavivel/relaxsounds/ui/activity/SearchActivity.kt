/*
 * Shows two swipeable tabs: all sounds on page 0 and all scenes on page 1. It opens on the page
 * given by the PAGE extra, which defaults to 0. Up navigation only finishes the activity.
 */
package ch.quavivel.relaxsounds.ui.activity

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.Fragment
import app.ui.fragment.SceneListFragment
import app.ui.fragment.SoundListFragment
import app.ui2.SoundActivity
import ch.quavivel.relaxsounds.R
import databinding.SearchBinding

class SearchActivity : SoundActivity() {

    private lateinit var binding: SearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.pager.adapter = SectionsPagerAdapter()
        // ViewPager clamps an out-of-range extra to the nearest existing page.
        binding.pager.currentItem = intent.getIntExtra("ch.quavivel.relaxsounds.extra.PAGE", 0)
        binding.tabs.setDrawFullUnderline(false)
    }

    override fun navigateUp() {
        finish()
    }

    inner class SectionsPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            return 2
        }

        /**
         * Position 1 is scenes and every other position falls to sounds, which matches getItem.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                1 -> getString(R.string.all_scenes)
                else -> getString(R.string.all_sounds)
            }
        }

        /**
         * Called only when the fragment manager holds no page for this position yet, so each call
         * returns a new instance.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                1 -> SceneListFragment()
                else -> SoundListFragment()
            }
        }
    }
}
