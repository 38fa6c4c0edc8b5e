package com.talriza.swiftback.driver.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app's font (assets/fonts/DejaVuSans.ttf).
 */
public class MyFontButton extends Button {

	private static final String FONT = "fonts/DejaVuSans.ttf";
	private static Typeface typeface;

	public MyFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	private void setFont(Context context) {
		if (isInEditMode()) {
			return;
		}
		// loaded once and shared by every view of this kind
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT);
		}
		setTypeface(typeface);
	}
}
