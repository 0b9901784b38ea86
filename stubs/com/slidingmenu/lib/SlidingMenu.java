/*
 * Stand-in for the SlidingMenu library's menu (an outside library that no registry serves):
 * the view shown behind the content, slid in from the left. It keeps the behind offset, the
 * touch modes and the sliding switch, and shows or hides the menu view.
 */
package com.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {

	public static final int TOUCHMODE_NONE = 2;

	private View menu;
	private int behindOffset;
	private int touchModeAbove;
	private int touchModeBehind;
	private boolean slidingEnabled = true;

	public void setMenu(View menu) {
		this.menu = menu;
		menu.setVisibility(View.GONE);
		applyOffset();
	}

	/** The width of content that stays visible beside the open menu. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyOffset();
	}

	private void applyOffset() {
		if (menu != null && menu.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setTouchModeBehind(int mode) {
		touchModeBehind = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
			menu.bringToFront();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
