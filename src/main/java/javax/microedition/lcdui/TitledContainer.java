/*
 * Wraps an optional title text view above the container inherited from the button-bar base, into
 * which a single content view of the type parameter is placed. getView hands out the vertical root
 * layout, not the content. Text, text color and font calls reach the content only when it is a
 * TextView, and do nothing before setContentView has run.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

public class TitledContainer<TContentViewType extends View> extends ButtonBarItem {

  private TextView titleView;
  private TContentViewType contentView;
  private LinearLayout rootLayout;

  public TitledContainer(String paramString) {
    // The root is an ItemLayout bound to this item and fills its parent in both directions.
    rootLayout = new ItemLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams localLayoutParams = 
      new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
                                     LinearLayout.LayoutParams.FILL_PARENT );
    rootLayout.setLayoutParams(localLayoutParams);
    // The title is set before getContainer() is added, so a title view created here sits above it.
    setLabel(paramString);
    rootLayout.addView(getContainer());
    rootLayout.invalidate();
  }

  /**
   * Clicks target the content view, so this is null until setContentView has been called.
   */
  protected View getClickView() {
    return getContentView();
  }

  public void setColor(int paramInt) {
    // The background goes on the content view, not the root, so the title area keeps its own look.
    applyBackground(getContentView(), paramInt, createBackground());
  }

  public void e(int paramInt) {
    // After the base handling, the same value also becomes the content's text color when the
    // content is a TextView.
    super.e(paramInt);
    View localView = getContentView();
    if ((localView instanceof TextView)) {
      ((TextView)localView).setTextColor(paramInt);
    }
  }

  public TContentViewType getContentView() {
    return contentView;
  }

  public String getLabel() {
    // Stays null when no title view exists, which happens when only null or empty titles have been
    // set.
    String str1 = null;
    TextView localTextView = titleView;
    if (localTextView != null) {
      str1  = (titleView.getText()).toString();
    }
    return str1;
  }

  public String getText() {
    View localView = getContentView();
    // Empty string when the content is not a TextView or holds no text.
    String localObject = "";
    if ((localView instanceof TextView)) {
      CharSequence localCharSequence = ((TextView)localView).getText();
      if (localCharSequence != null) {
        localObject = localCharSequence.toString();
      }
    }
    return localObject;
  }

  public View getView() {
    return rootLayout;
  }

  /**
   * The content view can be set only once; a second call throws instead of adding another child to
   * getContainer().
   */
  protected TContentViewType setContentView(TContentViewType paramView) {
    if (contentView != null) {
      throw new RuntimeException("#setContentView should only be called once.");
    }
    contentView = paramView;
    getContainer().addView(paramView);
    return paramView;
  }


  public void setFont(Font paramPaint) {
    View localView = getContentView();
    if ((localView instanceof TextView)) {
      TextView localTextView = (TextView)localView;
      // Typeface and size are copied from the Font.
      localTextView.setTypeface(paramPaint.getTypeface());
      localTextView.setTextSize(paramPaint.getTextSize());
    }
  }

  public void setLabel(String paramString) {
    // The title view is created lazily, only for a non-empty title
    if ((titleView == null) && (paramString != null) && (!paramString.isEmpty())) {
      titleView = new TextView(MIDlet.getContext());
      titleView.setTextColor(-268435456);
      titleView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Index 0 keeps the title above the container even when it is created after the constructor.
      rootLayout.addView(titleView, 0);
    }
    // Once the view exists, every later title is shown, so a null or empty title clears the text
    // but keeps the view.
    if (titleView != null) {
      titleView.setText(paramString);
    }
  }

  public void setText(String paramString) {
    View localView = getContentView();
    // Ignored unless the content is a TextView.
    if ((localView instanceof TextView)) {
      ((TextView)localView).setText(paramString);
    }
  }

}
