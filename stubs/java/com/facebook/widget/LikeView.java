// Stand-in for the Facebook SDK LikeView (like service is not rebuilt): only the members the app calls.
// A plain "Like" label that keeps the object id and the style it is given.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LikeView extends TextView {

	public enum Style {
		STANDARD
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	private String mObjectId;
	private Style mStyle = Style.STANDARD;
	private AuxiliaryViewPosition mAuxiliaryViewPosition = AuxiliaryViewPosition.INLINE;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Like");
	}

	public void setObjectId(String objectId) {
		mObjectId = objectId;
	}

	public void setLikeViewStyle(Style style) {
		mStyle = style;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		mAuxiliaryViewPosition = position;
	}
}
