package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;

/**
 * GridView whose cells fade in, row by row, each time a new adapter is set.
 */
public class GridViewAnim extends GridView {

	public GridViewAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutAnimation(new GridLayoutAnimationController(
				AnimationUtils.loadAnimation(context, android.R.anim.fade_in), 0.1f, 0.1f));
	}
}
