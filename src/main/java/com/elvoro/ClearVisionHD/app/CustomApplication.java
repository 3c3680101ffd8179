package com.elvoro.ClearVisionHD.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * The application object: holds the screen size that MainActivity measures, the height of the
 * navigation bar (0 while it is hidden) and the largest surface the GPU can draw, which caps a
 * zoomed video.
 */
public class CustomApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the application object has been created.
	 */
	private static CustomApplication mInstance = null;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mNavigationBarHeight = 0;
	private int mMaxEGLWidth = 0;
	private int mMaxEGLHeight = 0;
	private ConnectivityManager mConnectivityManager = null;

	public static CustomApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		queryMaxEGLSize();
	}

	/**
	 * Reads the largest pbuffer surface from the default EGL display. Where no EGL display is to
	 * be had the size stays unlimited.
	 */
	private void queryMaxEGLSize() {
		// Unlimited is the starting value, so any failed EGL step below leaves zoom uncapped
		// rather than capped at 0.
		mMaxEGLWidth = Integer.MAX_VALUE;
		mMaxEGLHeight = Integer.MAX_VALUE;
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (display == null || display == EGL14.EGL_NO_DISPLAY
				|| !EGL14.eglInitialize(display, version, 0, version, 1)) {
			return;
		}
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		int[] value = new int[1];
		// An attribute list holding only EGL_NONE matches any config, and only the first one
		// returned is read.
		if (EGL14.eglChooseConfig(display, new int[] { EGL14.EGL_NONE }, 0, configs, 0, 1, count, 0)
				&& count[0] > 0) {
			// A failed query or a size of 0 leaves that side unlimited.
			if (EGL14.eglGetConfigAttrib(display, configs[0], EGL14.EGL_MAX_PBUFFER_WIDTH, value, 0) && value[0] > 0) {
				mMaxEGLWidth = value[0];
			}
			if (EGL14.eglGetConfigAttrib(display, configs[0], EGL14.EGL_MAX_PBUFFER_HEIGHT, value, 0) && value[0] > 0) {
				mMaxEGLHeight = value[0];
			}
		}
		// Reached only after a successful eglInitialize, because the early return skips it.
		EGL14.eglTerminate(display);
	}

	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenHeight(int height) {
		mScreenHeight = height;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setNavigationBarHeight(int height) {
		mNavigationBarHeight = height;
	}

	public int getNavigationBarHeight() {
		return mNavigationBarHeight;
	}

	public int getMaxEGLWidth() {
		return mMaxEGLWidth;
	}

	public int getMaxEGLHeight() {
		return mMaxEGLHeight;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}
}
