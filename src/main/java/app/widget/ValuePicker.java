/*
 * A vertical up/value/down control that steps an integer and wraps at both ends, either over a
 * numeric range from min to max or over indices into a label array. Each click updates the text
 * and then calls onValueChanged. setValue only updates the text, with no range check and no
 * callback.
 */
package app.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

class ValuePicker extends LinearLayout implements View.OnClickListener {
  private int minValue;
  private int maxValue;
  private final String[] labels;
  private final ImageButton upButton;
  private final ImageButton downButton;
  private final TextView valueView;
  private int current;
  public ValuePicker(int min, int max) {
    // While this(null) runs, minValue is still 0, so current starts at 0 and the text shows 0
    // until setValue is called; min and max only govern the clicks that follow.
    this(null);
    minValue = min;
    maxValue = max;
  }

  public ValuePicker(String[] labels) {
    super(MIDlet.getContext());
    setOrientation(LinearLayout.VERTICAL);
    upButton = new ImageButton(MIDlet.getContext());
    upButton.setImageResource(android.R.drawable.arrow_up_float);
    upButton.setOnClickListener(this);
    downButton = new ImageButton(MIDlet.getContext());
    downButton.setImageResource(android.R.drawable.arrow_down_float);
    downButton.setOnClickListener(this);
    valueView = new TextView(MIDlet.getContext());
    this.labels = labels;
    current = minValue;
    valueView.setTextSize(Font.smallSize);
    valueView.setGravity(Gravity.CENTER);
    valueView.setTextColor(Color.BLACK);
    addView(upButton);
    addView(valueView);
    addView(downButton);
    updateText();
    setMinimumWidth(4 * Font.smallSize);
  }

  private void updateText() {
    if (labels == null) {
      valueView.setText("" + current);
    } else {
      // current must be a valid index from 0 to labels.length - 1, because setValue does not check
      // it.
      valueView.setText("" + labels[current]);
    }
  }

  public int getValue() {
    return current;
  }

  // Every user of this class overrides this callback.
  public void onValueChanged(int value) {
    // throw null raises a NullPointerException, so a click on an instance without an override
    // throws after the text has been updated.
    throw null;
  }

  public void setValue(int value) {
    current = value;
    updateText();
  }

  @Override
  public void onClick(View view) {
    // Up at the top wraps to the bottom, and down at the bottom wraps to the top: with 12 labels,
    // down from 0 gives 11; with the range 1 to 31, up from 31 gives 1.
    if (view == upButton) {
      if (labels == null) {
        if (current < maxValue) {
          current++;
        } else {
          current = minValue;
        }
      } else {
        if (current < labels.length - 1) {
          current++;
        } else {
          current = 0;
        }
      }
    } else if (view == downButton) {
      if (labels == null) {
        if (current > minValue) {
          current--;
        } else {
          current = maxValue;
        }
      } else {
        if (current > 0) {
          current--;
        } else {
          current = labels.length - 1;
        }
      }
    }
    updateText();
    onValueChanged(current);
  }
}
