/*
 * Stands in for the Facebook SDK's profile picture widget: it shows the Graph stand-in's picture
 * of the given user.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import print.io.PIO;
import unnamed.ImageLoader;

public class ProfilePictureView extends FrameLayout {

	private final ImageView imageView;
	private final ImageLoader imageLoader;

	public ProfilePictureView(Context context, AttributeSet attributes) {
		super(context, attributes);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageLoader = new ImageLoader(context);
	}

	public void setProfileId(String profileId) {
		// Always asks for the normal size, whereas the SDK's view picks the size from its preset
		// size or its own bounds.
		imageLoader.displayImage(PIO.getServerUrl() + "/facebook/" + profileId + "/picture?type=normal", imageView, 0, 0);
	}
}
