/*
 * A toggle button whose background switches between two images loaded through the app handler. It
 * can optionally be wrapped with a caption that shows offText or onText. A StateListDrawable maps
 * view states to the unchecked or checked image, with two different rule sets. Clicks either
 * update the caption and call onToggled(), or call onClick(), which subclasses override. getView()
 * returns the wrapper when a caption exists and the bare button otherwise.
 */
package javax.microedition.lcdui;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ImageSpec;
import javax.microedition.midlet.MIDlet;
import fendelor.apps.navBrowser.R;

public class ImageToggleButton {

	private Button button;
	private StateListDrawable stateDrawable;

	private LinearLayout container;
	private TextView caption;
	private String offText, onText;
	private boolean d = true;

	/**
	 * Without caption texts, with the current drawable queried on every state change, and with the
	 * simple state rules, so the checked state does not change the image.
	 */
	public ImageToggleButton(String uncheckedImg, String checkedImg,
			ImageSpec imageSpec, BackgroundStyle style) {
		this(uncheckedImg, checkedImg, null, null, true, false, imageSpec,
				style);
	}

	/**
	 * @param checkCurrent
	 *            query the current drawable on every state change
	 * @param extendedStates
	 *            also map the checked states to drawables
	 */
	@SuppressLint("NewApi")
	public ImageToggleButton(String uncheckedImg, String checkedImg,
			String offText, String onText, boolean checkCurrent,
			boolean extendedStates, ImageSpec imageSpec, BackgroundStyle style) {
		Image img = AppBootstrap.getHandler().loadImage(imageSpec, style,
				uncheckedImg);
		// Padding is a third of the icon height; for example, 36 gives 12, and any height under 3
		// falls back to 5.
		int padding = img.getHeight() / 3;
		if (padding == 0) {
			padding = 5;
		}
		Drawable normalImg = new BitmapDrawable(MIDlet.getContext()
				.getResources(), img.bitmap);

		Image checkedImgBmp = AppBootstrap.getHandler().loadImage(imageSpec,
				style, checkedImg);

		BitmapDrawable down = new BitmapDrawable(
				MIDlet.getContext().getResources(), checkedImgBmp.bitmap);

		this.offText = offText;
		this.onText = onText;
		final ImageToggleButton self = this;

		stateDrawable = new StateListDrawable() {
			@Override
			protected boolean onStateChange(int[] states) {
				boolean result = super.onStateChange(states);

				// The field d starts true and is never changed in this class, so only checkCurrent
				// decides whether getCurrent() is called; its result is not used.
				if (checkCurrent && ImageToggleButton.this.d) {
					getCurrent();
				}

				return result;
			}
		};

		ToggleButton toggle = new ToggleButton(MIDlet.getContext());
		// All texts are emptied so the ToggleButton draws no ON/OFF label over the image.
		toggle.setTextOff("");
		toggle.setTextOn("");
		toggle.setText("");
		button = toggle;

		// The first matching entry wins. For an enabled, unfocused, checked button, the first
		// three entries fail and enabled+checked gives the checked image. An unchecked button that
		// is pressed also shows the checked image.
		if (extendedStates) {
			stateDrawable.addState(new int[] { -android.R.attr.state_focused,
					-android.R.attr.state_enabled, android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_focused,
					android.R.attr.state_enabled, android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] {
					android.R.attr.state_focused,
					android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_checked },
					down);

			stateDrawable.addState(new int[] { -android.R.attr.state_focused,
					-android.R.attr.state_enabled, -android.R.attr.state_checked },
					normalImg);

			stateDrawable.addState(new int[] { android.R.attr.state_pressed,
					-android.R.attr.state_checked }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_focused,
					android.R.attr.state_enabled, -android.R.attr.state_checked }, normalImg);

			stateDrawable.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, normalImg);

			stateDrawable.addState(new int[] {
					android.R.attr.state_focused,
					-android.R.attr.state_checked }, normalImg);

			stateDrawable.addState(new int[] { -android.R.attr.state_checked },
					normalImg);

		} else {
			// These rules never test the checked state. Pressed, or focused and enabled, shows the
			// checked image; for example, focused+enabled fails the first two entries and matches
			// the third.
			stateDrawable.addState(new int[] { -android.R.attr.state_focused,
					-android.R.attr.state_enabled }, normalImg);

			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					down);

			stateDrawable.addState(new int[] { android.R.attr.state_focused,
					android.R.attr.state_enabled }, down);

			stateDrawable.addState(new int[] { android.R.attr.state_enabled },
					normalImg);

			stateDrawable.addState(new int[] { android.R.attr.state_focused },
					normalImg);

			stateDrawable.addState(new int[] {}, normalImg);
		}

		// setBackground exists only from API 16, so older releases use setBackgroundDrawable.
		if (Integer.parseInt(Build.VERSION.SDK) < 16) {
			button.setBackgroundDrawable(stateDrawable);
		} else {
			button.setBackground(stateDrawable);
		}
		button.setSoundEffectsEnabled(false);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Caption text is switched only when both texts were given; otherwise the click
				// goes to onClick().
				if (view instanceof ToggleButton && ImageToggleButton.this.offText != null && ImageToggleButton.this.onText != null) {
					boolean state = ((ToggleButton) view).isChecked();
					self.updateCaption(state);
					self.onToggled(state);
				} else {
					self.onClick();
				}
			}
		});

		// With offText the button and caption sit in a vertical container, and getView() returns that
		// container instead of the button.
		if (offText != null) {
			button.setGravity(Gravity.CENTER);

			container = new LinearLayout(MIDlet.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins and the padding below are raw pixel values, not converted from dp.
			params.rightMargin = 6;
			params.topMargin = 6;
			params.gravity = Gravity.CENTER;

			container.setLayoutParams(params);
			container.setGravity(Gravity.CENTER);
			container.setOrientation(LinearLayout.VERTICAL);
			container.addView(button);

			caption = new TextView(MIDlet.getContext());

			caption.setText(offText);
			caption.setGravity(Gravity.CENTER);
			caption.setTextColor(0xf0053868);
			container.addView(caption);
			container.setPadding(5, 5, 5, 5);
			container.setBackgroundResource(R.drawable.TOGGLE_BACKGROUND);
		} else {
			// Icon padding is applied only to a button without a caption.
			button.setPadding(padding, padding, padding, padding);
		}

	}

	/**
	 * The caption exists here because the click listener calls this only when offText is non-null,
	 * which is also what builds the caption.
	 */
	private void updateCaption(boolean state) {
		if (state) {
			caption.setText(onText);
			caption.setTextColor(0xff00ff00);
		} else {
			caption.setText(offText);
			caption.setTextColor(0xf0053868);
		}
	}

	public View getView() {
		// Callers must add this view, not the button itself, when there is a caption, or the
		// caption is never shown.
		return container == null ? button : container;
	}

	/**
	 * Default click handler throws; subclasses are expected to override onClick() when no text pair is
	 * set.
	 */
	public void onClick() {
		throw new NullPointerException();
	}

	/**
	 * Called after the caption is updated, with the button's new checked state; the default does
	 * nothing.
	 */
	public void onToggled(boolean state) {
	}

}
