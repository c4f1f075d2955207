/*
 * Builds a button-bar item whose view is either a blank view with a fixed minimum size or an
 * upper-cased header label drawn on the header background. The constructor creates the view once,
 * and getView returns it.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

public class Spacer extends ButtonBarItem
{
  private static final int HEADER_HEIGHT = 40;
  private static final int TEXT_COLOR = -8355712;


  public Spacer(final int width, final int height)
  {
    view = new View(MIDlet.getContext());
    view.setMinimumHeight(height);
    view.setMinimumWidth(width);
  }


  /**
   * Uses a default padding of 6 dp, converted to pixels.
   */
  public Spacer(final String headerText)
  {
    this(headerText, MIDlet.dpToPx(6));
  }


  public Spacer(final String headerText, final int padding)
  {
    view = new TextView(MIDlet.getContext());
    this.padding = padding;
    view.setPadding(padding, padding, padding, padding);

    setHeaderText(headerText);
  }


  /**
   * Precondition: the spacer was built with header text, because the size constructor creates a
   * plain View rather than a TextView; the text is upper-cased before it is shown.
   */
  public void setHeaderText(String header)
  {
    final TextView textView = (TextView) this.view;
    textView.setText(header.toUpperCase());
    textView.setTextColor(TEXT_COLOR);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setBackgroundDrawable(MIDlet.getContext().getResources().getDrawable(R.drawable.headerBackground));
    // The height is 40 units scaled by MIDlet.dpToPx, matching HEADER_HEIGHT.
    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MIDlet.dpToPx(HEADER_HEIGHT)));
    textView.setFocusable(false);
  }


  @Override
  public View getView()
  {
    return view;
  }

  private View view;
  private int padding;
}
