/*
 * Fits a grid list's column count to its width and gives each item margins. applyGridSpacing adds
 * two hooks: a layout-change listener that recomputes the span count after each size change, and
 * an item decoration that reads the span count to find the first and last rows.
 * setupLayoutListener fires a one-shot action after layout.
 */
package app.ui.layout

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the app's grids: as many columns of itemWidth as fit the list's width, and margins
 * around the items.
 */
object RecyclerPaddingHelper {

    @JvmStatic
    fun applyGridSpacing(
        recyclerView: RecyclerView,
        itemWidth: Int,
        top: Int,
        start: Int,
        bottom: Int,
        end: Int,
        beforeFirstMargin: Boolean,
        afterLastMargin: Boolean,
        needsHeader: Boolean
    ) {
        recyclerView.addOnLayoutChangeListener { view, left, _, right, _, _, _, _, _ ->
            val layoutManager = (view as RecyclerView).layoutManager
            if (layoutManager is GridLayoutManager && itemWidth > 0) {
                // Each column takes itemWidth plus both side margins. With 1080 px inside the
                // padding, itemWidth 300 and margins 16 and 16, 1080 / 332 gives 3 columns, and
                // never fewer than 1.
                val spans = maxOf(1, (right - left - view.paddingLeft - view.paddingRight) / (itemWidth + start + end))
                if (layoutManager.spanCount != spans) {
                    // Posted, so the new count is set after the running layout pass rather than
                    // inside it.
                    view.post { layoutManager.spanCount = spans }
                }
                if (needsHeader) {
                    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // The header at position 0 fills a whole row, using whatever span count
                        // holds when the lookup is asked.
                        override fun getSpanSize(position: Int) = if (position == 0) layoutManager.spanCount else 1
                    }
                }
            }
        }
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val count = parent.adapter?.itemCount ?: 0
                val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                outRect.set(start, top, end, bottom)
                if (!beforeFirstMargin && position in 0 until spans) outRect.top = 0
                // First index of the last row: with 7 items in 3 columns, 7 - 6 % 3 - 1 = 6; with
                // 6 items, 6 - 5 % 3 - 1 = 3.
                if (!afterLastMargin && position >= count - (count - 1) % spans - 1) outRect.bottom = 0
            }
        })
    }

    /**
     * Runs onLayout once, at the first layout after which isReady answers true.
     */
    @JvmStatic
    fun setupLayoutListener(recyclerView: RecyclerView, isReady: () -> Boolean, onLayout: () -> Unit) {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (isReady()) {
                    // Removed before onLayout runs, so a layout that onLayout causes cannot run it
                    // a second time.
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    onLayout()
                }
            }
        })
    }
}
