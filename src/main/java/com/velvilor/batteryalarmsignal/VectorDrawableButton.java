/*
 * Each XML constructor calls applyXmlDrawables after the superclass has been set up, while the
 * code-only constructor skips it and keeps the default drawables. The method reads the four sides
 * from the TypedArray, applies them together in one call and then recycles the array.
 */
package com.velvilor.batteryalarmsignal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

/**
 * Button that takes its compound drawables from the R.styleable.VectorDrawableButton attributes.
 * Below API 21 it loads them by resource id.
 */
public class VectorDrawableButton extends android.support.v7.widget.AppCompatButton {

	public VectorDrawableButton(Context context) {
		super(context);
	}

	public VectorDrawableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyXmlDrawables(context, attrs);
	}

	public VectorDrawableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyXmlDrawables(context, attrs);
	}

	void applyXmlDrawables(Context context, AttributeSet attrs) {
		// Null attrs leave the button unchanged.
		if (attrs == null) return;

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableButton);

		Drawable left = null, right = null, top = null, bottom = null;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			left   = styledAttrs.getDrawable(R.styleable.VectorDrawableButton_drawableLeftCompat);
			right  = styledAttrs.getDrawable(R.styleable.VectorDrawableButton_drawableRightCompat);
			top    = styledAttrs.getDrawable(R.styleable.VectorDrawableButton_drawableTopCompat);
			bottom = styledAttrs.getDrawable(R.styleable.VectorDrawableButton_drawableBottomCompat);
		} else {
			// -1 marks a missing attribute, and each side without an id stays null, which clears
			// that side.
			final int leftId   = styledAttrs.getResourceId(R.styleable.VectorDrawableButton_drawableLeftCompat, -1);
			final int rightId  = styledAttrs.getResourceId(R.styleable.VectorDrawableButton_drawableRightCompat, -1);
			final int topId    = styledAttrs.getResourceId(R.styleable.VectorDrawableButton_drawableTopCompat, -1);
			final int bottomId = styledAttrs.getResourceId(R.styleable.VectorDrawableButton_drawableBottomCompat, -1);

			// AppCompatResources loads the drawable through the support library, which handles
			// vector resources on these older versions.
			left   = leftId   != -1 ? android.support.v7.content.res.AppCompatResources.getDrawable(context, leftId)   : null;
			right  = rightId  != -1 ? android.support.v7.content.res.AppCompatResources.getDrawable(context, rightId)  : null;
			top    = topId    != -1 ? android.support.v7.content.res.AppCompatResources.getDrawable(context, topId)    : null;
			bottom = bottomId != -1 ? android.support.v7.content.res.AppCompatResources.getDrawable(context, bottomId) : null;
		}
		
		// The relative setter takes start, top, end and bottom, so "left" lands at the start and
		// "right" at the end, and the two swap sides in right-to-left layouts; all four sides are
		// replaced, with null sides cleared.
		setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);

		// The TypedArray is recycled only after every read from it.
		styledAttrs.recycle();
	}
}
