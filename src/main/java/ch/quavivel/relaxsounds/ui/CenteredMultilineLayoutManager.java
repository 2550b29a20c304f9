package ch.quavivel.relaxsounds.ui;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A layout manager for a RecyclerView that lays the items out in a grid centered in the available
 * space. The items of an incomplete last row are centered as a group.
 */
public class CenteredMultilineLayoutManager extends RecyclerView.LayoutManager {
	/**
	 * Receives the top of the first row each time it changes, and whether the grid was shifted
	 * down by the full viewport height.
	 */
	public interface CenterChangeListener {
		void onCenterChanged(int offset, boolean isTop);
	}
	
	// Set via internal logic
	private int rows;
	private int columns;
	
	// Item size and first adapter position
	private int itemWidth;
	private int itemHeight;
	private int firstIndex;
	
	private CenterChangeListener listener;
	
	private int centerOffset;
	private int lastRowTop;
	/**
	 * Set from outside; updateCenterState compares the first row against half of this value.
	 */
	private int viewportHeight;
	// If scale == null the aspect ratio of the available space is used
	private Float scale = null;
	
	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.WRAP_CONTENT,
						RecyclerView.LayoutParams.WRAP_CONTENT);
	}
	
	public void setScale(Float scale) {
		this.scale = scale;
	}
	
	public void setListener(CenterChangeListener listener) {
		this.listener = listener;
	}
	
	public void setViewportHeight(int height) {
		viewportHeight = height;
	}
	
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
		
		// Returns before the size is measured from position 0, which does not exist for an empty
		// adapter.
		if (getItemCount() == 0) {
			detachAndScrapAttachedViews(recycler);
			return;
		}
		
		// The measured size is kept for all later layouts, so later changes in item size are not
		// picked up.
		if (getChildCount() == 0 && itemWidth == 0) {
			// We have to set the items size once, so we can calculate the grid afterwards
			// We do this by temporary inflating one view and recycling it afterwards
			// We assume that all subviews have the same size
			View scrap = recycler.getViewForPosition(0);
			addView(scrap);
			measureChildWithMargins(scrap, 0, 0);
			
			itemWidth = getDecoratedMeasuredWidth(scrap);
			itemHeight = getDecoratedMeasuredHeight(scrap);
			
			// Go the recycle bin
			removeAndRecycleView(scrap, recycler);
		}
		
		updateGridSize();
		// Layout always starts at adapter position 0 with no offset, so layout and adapter
		// positions are equal.
		final int anchorIndex = 0;
		final int offset = 0;
		firstIndex = anchorIndex;
		detachAndScrapAttachedViews(recycler);
		layoutItems(anchorIndex, offset, recycler);
	}
	
	/**
	 * The only caller scraps all views first, so the child count is zero here and every item comes
	 * from the recycler.
	 */
	private void layoutItems(int anchorIndex, int offset, RecyclerView.Recycler recycler) {
		// In this function we have to layout each item so after the function call everything is visible
		
		SparseArray<View> viewCache = new SparseArray<>(getChildCount());
		
		if (getChildCount() != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				int position = toAdapterPosition(i);
				View child = getChildAt(i);
				viewCache.put(position, child);
			}
			
			// Temporarily detach all views.
			// Views we still need will be added back at the proper index.
			for (int i = 0; i < viewCache.size(); i++) {
				detachView(viewCache.valueAt(i));
			}
		}
		
		updateCenterState();
		
		// Lay out the items row by row
		for (int i = 0; i < getItemCount(); i++) {
			final int adapterPos = toAdapterPosition(i);
			
			final int row = i / columns;
			final int column = i % columns;
			
			// The last row narrows to the remainder, e.g. 7 items in 3 columns leave 1 item
			// centered in the third row, and 2 items in 4 columns make one row of 2.
			int columnsInThisRow = columns;
			if (row == rows - 1) {
				if (getItemCount() % columns != 0) {
					columnsInThisRow = getItemCount() % columns;
				}
			}
			
			int top = computeRowTop(row);
			int left = computeColumnX(column, columnsInThisRow);
			
			View view = viewCache.get(adapterPos);
			if (view == null) {
				view = recycler.getViewForPosition(adapterPos);
				addView(view);
				view.measure(
								View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
				
				layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
			} else {
				// Re-attach the cached view at its new index
				attachView(view);
				viewCache.remove(adapterPos);
			}
		}
		
		// Recycle views that are not being reused
		for (int i = 0; i < viewCache.size(); i++) {
			recycler.recycleView(viewCache.valueAt(i));
		}
	}
	
	/**
	 * Example: width 1000, item width 100, 3 columns: column 0 starts at 500 + 100 * (0 - 1.5) =
	 * 350, so the row spans 350 to 650.
	 */
	private int computeColumnX(int column, int columnsInThisRow) {
		// Center the row horizontally around the middle of the available width
		return (int) (getAvailableWidth() / 2 + itemWidth * (column - columnsInThisRow / 2.0F));
	}
	
	private int getAvailableWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}
	
	private int computeRowTop(int row) {
		return computeRowTopWithOffset(row, centerOffset);
	}
	
	/**
	 * Example: height 800, item height 100, 2 rows: row 0 starts at 400 + 100 * (0 - 1) = 300.
	 */
	private int computeRowTopWithOffset(int row, int offset) {
		// Center the rows vertically around the middle of the available height
		return offset + (int) (getAvailableHeight() / 2 + itemHeight * (row - rows / 2.0F));
	}
	
	private int getAvailableHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}
	
	private int toAdapterPosition(int layoutPosition) {
		final int row = layoutPosition / columns;
		final int column = layoutPosition % columns;
		
		return firstIndex + row * columns + column;
	}
	
	/**
	 * The listener must be set before the first layout with items, because it is called without a
	 * null check. No callback fires while the first row top stays at its previous value, which
	 * starts at 0.
	 */
	private void updateCenterState() {
		// Shift the grid by the viewport height when its first row starts below half of the viewport
		int firstRowTop = computeRowTopWithOffset(0, 0);
		centerOffset = 0;
		if (firstRowTop >= viewportHeight / 2) {
			centerOffset = viewportHeight;
		}
		
		int newRowCenter = computeRowTop(0);
		if (newRowCenter != lastRowTop) {
			lastRowTop = newRowCenter;
			listener.onCenterChanged(newRowCenter, centerOffset == viewportHeight);
		}
	}
	
	/**
	 * Example: 10 items, aspect 1.6 reduced to 1.2, ceil(sqrt(10)) = 4, 4 * 1.2 = 4.8 truncated to
	 * 4 columns, ceil(10 / 4) = 3 rows.
	 */
	private void updateGridSize() {
		// We aim at a square grid and widen it by the aspect ratio
		int availableWidth = getAvailableWidth();
		
		float aspectRatio;
		if (scale != null) {
			aspectRatio = scale;
		} else {
			aspectRatio = (float) availableWidth / (float) getAvailableHeight();
		}
		
		// Reduce the aspect ratio without eliminating the difference completely
		if (aspectRatio > 1) {
			aspectRatio = ((aspectRatio - 1) / 3) + 1;
		}
		
		// The compound multiplication truncates toward zero, so a tall space can give 0 columns (1
		// * 0.5); the max keeps at least 1.
		columns = (int) Math.ceil(Math.sqrt(getItemCount()));
		
		columns *= aspectRatio;
		columns = Math.max(columns, 1);
		
		rows = (int) Math.ceil((float) getItemCount() / columns);
		rows = Math.max(rows, 1);
	}
}
