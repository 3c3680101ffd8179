/*
 * Callback for a scroll change carrying a type code and selected date.
 */
package com.elvoro.ClearVisionHD.mode;

public interface TimeScrollBarScrollListener {
	public void onScrollChange(int type, int selectYear, int selectMonth, int selectDay);
}
