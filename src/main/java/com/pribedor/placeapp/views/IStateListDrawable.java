package com.pribedor.placeapp.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A button background of two colours: the pressed colour while the view is pressed, selected or
 * focused, the normal colour otherwise. Colours come as ints, or as the configs' hex text without
 * '#' (for example "FF0000"); a null text means no colour there, so that state is transparent.
 */
public class IStateListDrawable extends StateListDrawable {

	public IStateListDrawable(int normalColor, int pressedColor) {
		addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(pressedColor));
		addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(pressedColor));
		addState(new int[] {}, new ColorDrawable(normalColor));
	}

	public IStateListDrawable(String normalColor, String pressedColor) {
		this(parseColor(normalColor), parseColor(pressedColor));
	}

	private static int parseColor(String hex) {
		return hex == null ? Color.TRANSPARENT : Color.parseColor("#" + hex);
	}
}
