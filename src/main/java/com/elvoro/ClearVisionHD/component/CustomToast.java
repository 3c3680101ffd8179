package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts through one shared instance, so that a new message replaces the one shown instead of
 * queueing behind it.
 */
public class CustomToast {

	private static Toast mToast = null;

	public static Toast makeText(Context context, CharSequence text, int duration) {
		if (mToast == null) {
			// The application context keeps the shared toast from holding an activity after it
			// closes.
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			// An existing toast only gets new text and duration, so it replaces the message on
			// screen.
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		return mToast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
