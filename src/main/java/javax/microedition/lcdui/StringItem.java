/*
 * Shows a titled text value either as a plain text view or, in mode 2, as a bold button-styled
 * view. Several restyling methods then act on that one content view. The plain text view reports
 * each text change to its owning item through notifyStateChanged. Highlighting enables or disables
 * the view and, outside button mode, switches between a full and a dimmed text colour.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import app.form.SpinnerItem;
import fendelor.apps.navBrowser.R;

public class StringItem extends TitledContainer<TextView>
{
  /**
   * Mode 2 selects button mode; any other value gives the plain text view.
   */
  private int mode;


  public StringItem(final String title, final String value)
  {
    this(title, value, 0);
  }


  public StringItem(final String title, final String value, final int mode)
  {
    super(title);

    this.mode = mode;

    boolean buttonMode = (2 == mode);

    setContentView(buttonMode ? new ItemButton(this) : new ItemTextView(this));

    TextView headerView = getContentView();
    headerView.setFocusable(true);
    headerView.setClickable(true);
    headerView.setTextColor(0xF0053868);
    setText(value);

    if (buttonMode)
    {
      headerView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
      // A null value or one shorter than two characters gets a square 36 dp width, while longer
      // values wrap their content; the height is 36 dp either way.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          (value == null || value.length() < 2) ? MIDlet.dpToPx(36) : LinearLayout.LayoutParams.WRAP_CONTENT, MIDlet.dpToPx(36), 1.0f);
      lp.setMargins(MIDlet.dpToPx(2), 0, 0, 0);
      headerView.setLayoutParams(lp);
      headerView.setBackgroundResource(R.drawable.buttonBackground);
      headerView.setTextColor(0xFFffffff);
      headerView.setPadding(MIDlet.dpToPx(2), MIDlet.dpToPx(2), MIDlet.dpToPx(2), MIDlet.dpToPx(2));
    }
    else
    {
      headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }
  }


  /**
   * Left-aligned 20 sp regular text, not forced to capitals, on a spinner-style background.
   */
  public void applyLargeStyle()
  {
    e(0xFF053868);
    getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    getContentView().setTypeface(Typeface.DEFAULT);
    getContentView().setTextSize(20);
    getContentView().setAllCaps(false);
    getContentView().setBackgroundDrawable(SpinnerItem.createBackground(true, 0xFF053868));
  }


  public void applyCompactStyle()
  {
    setHasBackground(true);
    getContentView().setAllCaps(false);
  }


  /**
   * The later setTextColor call wins, so the header text ends in the second colour.
   */
  public void applyHeaderStyle()
  {
    getContentView().setTextColor(0xF0053868);
    getContentView().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    getContentView().setBackground(MIDlet.getContext().getResources().getDrawable(R.drawable.headerBackground));
    getContentView().setTextColor(0xFF808080);
    getContentView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MIDlet.dpToPx(40)));
  }


  public void applyPlainStyle()
  {
    getContentView().setTextColor(0xF0053868);
    getContentView().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    getContentView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
  }


  public void setUnderlined()
  {
    getContentView().setPaintFlags(getContentView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
  }


  /**
   * getTextSize returns pixels, so the scaled size is set in pixels as well.
   */
  public void scaleText(final float val)
  {
    TextView headerView = getContentView();
    float textSize = headerView.getTextSize();
    // For example, a 30 px size scaled by 1.5 becomes 45 px.
    headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * val);
  }


  @Override
  public String toString()
  {
    return getLabel() + " : " + getText();
  }


  @Override
  public void setHighlight(final boolean highlight)
  {
    TextView headerView = getContentView();
    headerView.setEnabled(highlight);

    // Button mode keeps its own text colour and only changes the enabled state.
    if (2 != mode)
    {
      if (highlight)
      {
        headerView.setTextColor(0xF0053868);
      }
      else
      {
        headerView.setTextColor(0x60606060);
      }
    }
  }

  /**
   * Text view that links back to its Item, so holders can reach the item, and that reports text
   * changes to it.
   */
  private static class ItemTextView extends TextView implements ItemHolder
  {
    private Item item;


    public ItemTextView(final Item item)
    {
      super(MIDlet.getContext());

      this.item = item;
    }


    @Override
    public Item getItem()
    {
      return item;
    }


    @Override
    public void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter)
    {
      // TextView can call onTextChanged from its own constructor before item is assigned, so a
      // null item is skipped.
      if (item != null)
      {
        item.notifyStateChanged();
      }
    }
  }

}
