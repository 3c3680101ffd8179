/*
 * Adds no behavior to FrameLayout; its three constructors forward unchanged to FrameLayout's, so
 * the view can be created in code or inflated from layout XML.
 */
package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProgressContainerFrameLayout extends FrameLayout
{
	public ProgressContainerFrameLayout(Context context)
	{
		super(context);
	}

	public ProgressContainerFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ProgressContainerFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
