/*
 * Wraps one content view in a horizontal layout so optional show and hide animations can play on
 * that content as it appears and leaves. The show animation starts each time the container is
 * attached to a window. removeFromParent plays the hide animation on the content and detaches the
 * container only when that animation ends, or at once when no hide animation is set.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class AnimatedContainer extends LinearLayout {
	private Animation showAnimation, hideAnimation;
	View contentView;

	public AnimatedContainer(View content) {
		super(MIDlet.getContext());
		contentView = content;
		addView(content);
	}

	public void removeFromParent() {
		// The hide animation is read into a local here, so the listener below belongs to the
		// animation that is actually started.
		final Animation anim = hideAnimation;
		final View content = this.contentView;
		final AnimatedContainer container = this;
		final ViewGroup parent = (ViewGroup) getParent();
		// A container that is not attached to a parent has nothing to remove, and no animation is
		// started.
		if (parent == null) {
			return;
		}

		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal waits for the animation's end, so the content stays visible in its
					// parent while the hide animation runs.
					parent.removeView(container);
				}
			});

			content.startAnimation(anim);
		} else {
			parent.removeView(AnimatedContainer.this);
		}
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * The animation is started on the content, not on the container, so the container's own bounds
	 * never move.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (showAnimation != null) {
			contentView.startAnimation(showAnimation);
		}
	}

	public void setAnimations(TransitionAnimations animations) {
		setShowAnimation(animations.showAnimation);
		setHideAnimation(animations.hideAnimation);
	}

	public void setHideAnimation(Animation hideAnimation) {
		this.hideAnimation = hideAnimation;
	}

	public void setShowAnimation(Animation showAnimation) {
		this.showAnimation = showAnimation;
	}
}
