/*
 * A LinearLayout panel that slides up from the bottom of a RelativeLayout parent to show and
 * slides down to hide. setOpen is the single entry point. When opening, it pins the panel to the
 * parent's bottom edge. When closing with animation, it combines the downward slide with a fade
 * loaded in the constructor, and the listener sets GONE only once that set ends. The open flag
 * makes calls with the current value do nothing.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
    private int duration = 300;
    private boolean open=false;
    private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
	    		R.styleable.SlidingPanel,0,0);
	    // Reads the speed attribute as the slide duration in ms, with a default of 300.
	    duration = a.getInt(R.styleable.SlidingPanel_speed, 300);
	    a.recycle();
	    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	public final void setOpen(boolean bDisplay,boolean bAnimate) {
		if(bDisplay != open){
			Rect rect = new Rect();
			// getLocalVisibleRect is false when no part of the panel is on screen; in that case a
			// close skips the animation and just hides the panel.
			boolean bVisible = getLocalVisibleRect(rect);

			TranslateAnimation animation=null;
			AnimationSet s = new AnimationSet(true);
			open = bDisplay;
			if(open){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(lp);
				setVisibility(VISIBLE);
				if(bAnimate){
					// Starts offset down by the panel's own height and moves to rest, e.g. a 200
					// px panel rises from 200 px below; before layout getHeight() is 0, so no
					// visible slide occurs.
					animation = new TranslateAnimation(0, 0,getHeight(), 0);
				}
			}
			else{
				if(bAnimate && bVisible){
					animation = new TranslateAnimation(0, 0,0, getHeight());
					// The listener hides the panel only after the set ends; setting GONE here
					// would cut the slide and fade short.
					animation.setAnimationListener(animationListener);
					s.addAnimation(fadeAnimation);
				}
				else setVisibility(GONE);
			}
			// Animation stays null for an unanimated change or a close while not visible, so
			// nothing is started then.
			if(bAnimate && animation != null){
				s.addAnimation(animation);
				s.setDuration(duration);
				s.setInterpolator(new AccelerateInterpolator(1.0F));
				startAnimation(s);
			}
		}
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			setVisibility(GONE);
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};

	/**
	 * Writes its int after the base state, and the Parcel constructor reads it back in the same
	 * order; the two must stay in step.
	 */
	static class SavedState extends View.BaseSavedState {
		int value;

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public Object createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			public Object[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);
			value = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(value);
		}
	}
}
