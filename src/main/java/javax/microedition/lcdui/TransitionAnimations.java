/*
 * Builds paired show and hide Android view animations through two static factories, since the
 * constructor is private. Each factory fills both public fields before returning.
 */
package javax.microedition.lcdui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class TransitionAnimations {
	public Animation showAnimation, hideAnimation;

	private TransitionAnimations() {
	}

	public static TransitionAnimations createScaleAnimations() {
		final TransitionAnimations anim = new TransitionAnimations();
		// Scales from zero to full size about the default top-left pivot over 300 ms; hiding
		// reverses this over 400 ms.
		anim.showAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f);
		anim.showAnimation.setDuration(300);
		anim.hideAnimation = new ScaleAnimation(1.f, 0.f, 1.f, 0.f);
		anim.hideAnimation.setDuration(400);
		return anim;
	}

	public static TransitionAnimations createSlideAnimations(final int height) {
		final TransitionAnimations anim = new TransitionAnimations();
		// Y offsets are pixels: height 200 slides in from 200 below to rest, and hiding slides
		// back out.
		anim.showAnimation = new TranslateAnimation(0.f, 0.f, height, 0.f);
		anim.showAnimation.setDuration(300);
		anim.hideAnimation = new TranslateAnimation(0.f, 0.f, 0.f, height);
		anim.hideAnimation.setDuration(300);
		return anim;
	}
}
