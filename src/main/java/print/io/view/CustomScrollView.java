/*
 * Forwards every scroll position change to one optional listener, after ScrollView has handled it.
 * Setting a listener replaces the previous one, and null stops forwarding.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener each time it scrolls.
 */
public class CustomScrollView extends ScrollView {

	public static interface ScrollViewChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewChangedListener scrollViewChangedListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewChangedListener(ScrollViewChangedListener listener) {
		scrollViewChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A listener is optional; scrolling while none is set is simply not reported.
		if (scrollViewChangedListener != null) {
			scrollViewChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
