package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvoro.ClearVisionHD.mode.OnChannelDragListener;

/** Skeleton: to be filled. */
public class CustomExpandableListview extends ExpandableListView {
	public CustomExpandableListview(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setDragView(ViewGroup row) {}
	public void setOnChannelDragListener(OnChannelDragListener l) {}
}
