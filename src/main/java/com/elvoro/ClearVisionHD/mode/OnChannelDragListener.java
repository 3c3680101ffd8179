/*
 * Callbacks for a drag's press, move and release, with the dragged view's position and size.
 */
package com.elvoro.ClearVisionHD.mode;

import android.view.View;

public interface OnChannelDragListener {
	public void onDownPosition();
	public void onMovePosition(int x, int y, int width, int height, View DragView);
	public void onUpPosition(int x, int y, int width, int height, View DragView);
}
