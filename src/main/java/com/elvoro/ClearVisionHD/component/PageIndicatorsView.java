package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvoro.ClearVisionHD.R;

/**
 * Page dots of the guide: one dot per page (totalPages), each drawn with itemDrawable, whose
 * selected state marks the page shown. With isMultiSelect every page up to the shown one is
 * marked.
 */
public class PageIndicatorsView extends LinearLayout {
	private int mTotalPages;
	private boolean mIsMultiSelect;
	private int mItemDrawable;

	public PageIndicatorsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		int currentPage = a.getInt(R.styleable.PageIndicator_currentPage, 0);
		mTotalPages = a.getInt(R.styleable.PageIndicator_totalPages, 0);
		mIsMultiSelect = a.getBoolean(R.styleable.PageIndicator_isMultiSelect, false);
		mItemDrawable = a.getResourceId(R.styleable.PageIndicator_itemDrawable,
				R.drawable.aui_pageindicators_indicator);
		a.recycle();

		setOrientation(HORIZONTAL);
		// The dots are spaced by half a dot on each side.
		int space = getResources().getDrawable(mItemDrawable).getIntrinsicWidth() / 2;
		for (int i = 0; i < mTotalPages; i++) {
			ImageView dot = new ImageView(context);
			dot.setBackgroundResource(mItemDrawable);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = space;
			params.rightMargin = space;
			addView(dot, params);
		}
		// A current page out of range marks no dot, or with isMultiSelect marks all dots when it
		// lies past the last.
		setSelectIndex(currentPage);
	}

	/** Marks the dot of the page shown (and, with isMultiSelect, the dots before it). */
	public void setSelectIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// For example, index 2 marks dots 0, 1 and 2 with isMultiSelect, otherwise only dot 2.
			// A negative index marks none.
			getChildAt(i).setSelected(mIsMultiSelect ? i <= index : i == index);
		}
	}
}
