/*
 * Measures the wall-clock time from a controller's submit to its final image being set. It reports
 * the difference in milliseconds to an optional callback.
 */
package app.imageload;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.debug.listener.ImageLoadingTimeListener;

import android.graphics.drawable.Animatable;

public class LoadTimingListener extends BaseControllerListener {

	private ImageLoadingTimeListener callback;

	/**
	 * -1 means not yet recorded. If onFinalImageSet arrives with no earlier onSubmit, the reported
	 * value is finishTime + 1.
	 */
	private long submitTime = -1, finishTime = -1;

	public LoadTimingListener( ImageLoadingTimeListener callback ) {
		super();
		this.callback = callback;
	}

	@Override
	public void onSubmit( String id, Object callerContext ) {
		this.submitTime = System.currentTimeMillis();
	}


	@Override
	public void onFinalImageSet( String id, final Object imageInfo, final Animatable animatable ) {
		this.finishTime = System.currentTimeMillis();
		if (callback != null) {
			// Each final image reports against the most recent submit time, since a new submit
			// overwrites submitTime.
			callback.onFinalImageSet( finishTime - submitTime );
		}
	}

}
