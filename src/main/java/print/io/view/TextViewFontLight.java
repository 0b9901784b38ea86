/*
 * Sets the light sans-serif typeface in the constructor that layout inflation calls, so every text
 * view declared in XML gets it.
 */
package print.io.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the light sans-serif face.
 */
public class TextViewFontLight extends TextView {

	public TextViewFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
