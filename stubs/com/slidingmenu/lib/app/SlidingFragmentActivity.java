/*
 * Stand-in for the SlidingMenu library's activity base (an outside library that no registry
 * serves): a support FragmentActivity that carries a menu view behind its content. The behind
 * view is added to the content frame after the content, so findViewById finds its views too.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu();
		super.onCreate(savedInstanceState);
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(view, params);
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * Does nothing here, whereas in the library it chooses whether the action bar slides along
	 * with the content.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
