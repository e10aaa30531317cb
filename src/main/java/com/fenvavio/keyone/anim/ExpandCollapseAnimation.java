/*
 * Slides a view inside a LinearLayout open or shut by animating its bottom margin. A margin of
 * zero at construction time means the view is showing, so it collapses toward minus its height.
 * Any other margin expands back to zero. A collapsed view is set to GONE at the end.
 */
package com.fenvavio.keyone.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
	private View view = null;
	private LinearLayout.LayoutParams layoutParams = null;
	// 开始的底部边距
	private int startMargin = 0;
	// 结束的底部边距
	private int endMargin = 0;
	
	public ExpandCollapseAnimation(View v, int duration) {
		configure(v, duration);
	}
	
	private void configure(View v, int duration) {
		setDuration(duration);
		view = v;
		
		layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		startMargin = layoutParams.bottomMargin;
		// Example for a view 120 px tall: a start of 0 gives an end of -120, and a start of -120
		// gives an end of 0; getHeight returns 0 before layout.
		endMargin = (startMargin == 0) ? -v.getHeight() : 0;
		
		v.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		
		if (interpolatedTime < 1.0f) {
			// Linear step in between: at interpolatedTime 0.5, a collapse from 0 to -120 sets the
			// margin to -60.
			layoutParams.bottomMargin = (startMargin + (int)((endMargin-startMargin)*interpolatedTime));
			view.requestLayout();
		} else {
			// The last frame snaps exactly to endMargin, so rounding in the cast cannot leave a
			// stray pixel.
			layoutParams.bottomMargin = endMargin;
			view.requestLayout();
			if (endMargin != 0)
				view.setVisibility(View.GONE);
		}
	}
}
