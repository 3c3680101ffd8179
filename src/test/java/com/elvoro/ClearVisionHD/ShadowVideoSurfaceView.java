package com.elvoro.ClearVisionHD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display under a SurfaceView (registered in robolectric.properties). Robolectric's own
 * holder has no surface and no canvas; this one has a valid surface, and its canvas draws on a
 * picture the size of the view, which the view shows once it is posted, as the screen shows what
 * a player draws on a surface.
 */
@Implements(SurfaceView.class)
public class ShadowVideoSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView mView;

	private final Holder mHolder = new Holder();

	/**
	 * Left empty so the real attach step does not run; the view's holder is always the one below.
	 */
	@Implementation
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		// The same holder on every call, so a player that keeps it draws where dispatchDraw reads.
		return mHolder;
	}

	// A SurfaceView does not draw itself; its parent only asks it to draw its children.
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		// Read the volatile field once, so the null check and the draw use the same picture even
		// if a new one is posted in between.
		Bitmap shown = mHolder.mShown;
		if (shown != null) {
			canvas.drawBitmap(shown, 0, 0, null);
		}
	}

	private class Holder implements SurfaceHolder {
		// A surface that Robolectric holds valid in both graphics modes.
		private final ImageReader mReader = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2);
		/**
		 * Set by the thread that posts and read by the drawing thread; volatile so the newest
		 * picture is seen.
		 */
		private volatile Bitmap mShown;
		private Bitmap mDrawing;

		@Override
		public Surface getSurface() {
			return mReader.getSurface();
		}

		@Override
		public Canvas lockCanvas() {
			// Before layout the view is 0 by 0, and a bitmap cannot be that size; null tells the
			// caller there is no canvas yet.
			if (mView.getWidth() <= 0 || mView.getHeight() <= 0) {
				return null;
			}
			// A new picture on each lock, so the shown one is never drawn over while it is shown.
			mDrawing = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(mDrawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty area is ignored: the whole picture is drawn again.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			mShown = mDrawing;
			// postInvalidate rather than invalidate, because a player may post from its own
			// thread.
			mView.postInvalidate();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, mView.getWidth(), mView.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
