package javax.microedition.lcdui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

/**
 * A form item containing a label and an editable text control.
 * 
 */
public class TextField extends ButtonBarItem {

	/**
	 * Outer vertical layout returned by getView: the optional title above the inherited container
	 * that holds the edit field.
	 */
	private LinearLayout container2 = new ItemLayout(this);
	private TextView titleView;
	private int inputType;
	private int maxSize;
	private EditText editText;

	public TextField(String label, String text, int maxSize, int style) {
		super();
		this.maxSize = maxSize;
		container2.setOrientation(LinearLayout.VERTICAL);
		container2.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT));

		this.editText = createEditText();

		editText.setTextColor(0xF0053868);
		editText.setText(text);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		editText.setBackgroundResource(R.drawable.editBackground);

		editText.setMinimumHeight(MIDlet.dpToPx(36));
		if (editText.getBackground() != null)
			editText.getBackground().setAlpha(160);

		// Only a non-empty label gets a title view.
		if (label != null && label.length() > 0) {
			titleView = new TextView(MIDlet.getContext());
			titleView.setTextColor(0xF0000000);
			titleView.setText(label);

			titleView.setLayoutParams(new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			container2.addView(titleView);
		}

		// Stores the style as the Android input type, so the caller's style value must already be
		// an Android input type constant.
		this.setInputType(style);

		// The edit field goes into the inherited container, which is then stacked below the title,
		// so the title always appears above it.
		getContainer().addView(editText);
		container2.addView(getContainer());
		container2.invalidate();
	}

	private EditText createEditText() {

		return buildEditText();
	}

	/**
	 * Returns a new instance of the {@link ButtonTextField} view.
	 */
	private EditText buildEditText() {
		return new ButtonTextField();
	}

	public String getString() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int style) {
		editText.setInputType(style);
		inputType = style;
	}

	/**
	 * Throws NullPointerException when no label was given, because titleView is then never
	 * created.
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setLabel(String label) {
		if (titleView == null) {
			titleView = new TextView(MIDlet.getContext());
			titleView.setTextColor(0xF0000000);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			container2.addView(titleView, 0);
		}
		titleView.setText(label);
	}

	@Override
	public void setHighlight(boolean flag) {
		super.setHighlight(flag);

		// The field is editable only while highlighted, and its background swaps to the disabled
		// drawable otherwise.
		editText.setEnabled(flag);
		editText.setTextColor(getStateColor());
		editText.setBackgroundResource(flag ? R.drawable.editBackground
		        : R.drawable.editBackgroundDisabled);
	}

	public void setHint(String hintText) {
		editText.setHint(hintText);
		editText.setHintTextColor(0xFFA8A8A8);
	}

	@Override
	public View getView() {
		return this.container2;
	}

	@Override
	protected View getClickView() {
		return null;
	}

	protected class ButtonTextField extends
	        AppCompatEditText {
		public ButtonTextField() {
			super(MIDlet.getContext());
		}

		@Override
		protected void onTextChanged(CharSequence text, int start,
		        int lengthBefore, int lengthAfter) {
			// Every edit notifies the owner, also one that keeps the length, such as replacing one
			// character, and one in a field without a title.
			notifyStateChanged();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A touch makes this field (or its delegate) the form's current item before the normal
			// edit handling runs.
			if (getStyle() != null)
				getStyle().setCurrentItem(TextField.this.getDelegate());
			return super.onTouchEvent(event);
		}

	}

	public int getEditWidth() {
		return editText.getWidth();
	}

	/**
	 * Returns the maximum size given to the constructor; the edit field does not enforce it.
	 */
	public int getMaxSize() {
		return maxSize;
	}
}
