/*
 * Only a plain View with the Context constructor; none of the sliding-menu methods, such as
 * setting or toggling a menu, exist in this stub.
 */
package com.ab.view.slidingmenu;

import android.content.Context;
import android.view.View;

/**
 * Replacement for AndBase's SlidingMenu: only the type of an unused HomeActivity field.
 */
public class SlidingMenu extends View {

	public SlidingMenu(Context context) {
		super(context);
	}
}
