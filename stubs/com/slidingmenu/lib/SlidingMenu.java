/*
 * Stand-in for the SlidingMenu library's menu (an outside library that no registry serves):
 * the view shown behind the content, slid in from the left. It keeps the behind offset and
 * shows or hides the menu view; the touch modes and the sliding switch do nothing here.
 */
package com.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {

	public static final int TOUCHMODE_NONE = 2;

	private View menu;
	private int behindOffset;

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
	}

	public void setTouchModeBehind(int mode) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the menu at once, whereas the library's showMenu slides it open with an animation.
	 */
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
