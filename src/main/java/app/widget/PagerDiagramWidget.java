/*
 * Shows a track's elevation profile as a panel: a stats strip on top, then a grade column beside a
 * horizontally zoomable elevation chart, with a zoom toggle button floating over the chart.
 * setTrack captures the widget area size and creates the settings screen, then builds a fresh view
 * tree. setSize and any command on the settings screen rebuild that tree, which drops any zoom.
 * The zoomed flag is shared by the scroll view's scale callback and the button's click handler.
 * setPos forwards a selected position to the chart only while the panel is displayed.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.core.BackgroundStyle;

import app.core2.IconLoader;

import app.ui.Mode;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.WidgetContainer;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.ui2.ZoomScrollView;

import shared.onyx.lang.StringTable;

import app.track3.Track;

import app.geo2.Coordinate;

import app.profile.ElevationProfileView;
import app.profile.GraphSettingsScreen;

import app.track4.TrackView;

@SuppressLint("ViewConstructor")
public class PagerDiagramWidget extends app.ui2.ContentPanel implements CommandListener {

  private ElevationProfileView diagram;
  private GraphSettingsScreen resizeListener;
  private Track track;

  private boolean zoomed;
  private int width;
  private int height;
  /**
   * Set when a new position arrives and cleared once that position has been pushed to a displayed
   * chart.
   */
  private boolean dirty;
  private Coordinate currentPos;
  private TrackView posListener;
  private final boolean interactive;

  /**
   * The button's zoom-in scale is the total distance divided by 2000, never below 2: a distance of
   * 10000 gives 5, and one of 3000 gives 2.
   */
  private float minScale() {
    float w = track.stats.getTotalDistance();
    float newScale = w / 2000;
    if (newScale < 2f) {
      newScale = 2f;
    }
    return newScale;

  }

  public PagerDiagramWidget(Track track,
      boolean interactive) {
    super(StringTable.diagram, false, true);
    this.interactive = interactive;
    setTrack(track);
  }

  private void rebuildContent() {
    // A new view starts at scale 1, so the flag is reset to match the normal button icon.
    zoomed = false;
    setContentView(buildView());
  }

  private View buildView() {
    // A new chart object is built each time; setPos and updateZoom act on whichever one was built
    // last.
    diagram = new ElevationProfileView(track, resizeListener, interactive);
    int lineHeight = MIDlet.dpToPx(4);
    Canvas elevationPainter = diagram.getElevationPainter();
    // The chart fills the width left after the grade column, whose width is the legend height plus
    // the line height.
    elevationPainter.setMinimumWidth(width - diagram.getLegendHeight() - lineHeight);
    View gradePainter = diagram.getGradePainter();
    gradePainter.setMinimumWidth(diagram.getLegendHeight());
    Canvas statsPainter = diagram.getStatsPainter();

    FrameLayout chartView = new FrameLayout(MIDlet.getContext());
    LinearLayout diagramLayout = new LinearLayout(MIDlet.getContext());

    LinearLayout legendLayout = new LinearLayout(MIDlet.getContext());
    legendLayout.setOrientation(LinearLayout.VERTICAL);

    Drawable zoomNormalDrawable = new BitmapDrawable(MIDlet.getContext().getResources(),
          IconLoader.loadIcon(IconLoader.theme.boxSmall,
              BackgroundStyle.PRESET_WHITE_GRADIENT,
              "lupe1.svg").bitmap);
    Drawable zoomedDrawable = new BitmapDrawable(MIDlet.getContext().getResources(),
        IconLoader.loadIcon(IconLoader.theme.boxSmall,
            BackgroundStyle.PRESET_WHITE_GRADIENT,
            "lupe2.svg").bitmap);
    ImageButton zoomButton = new ImageButton(getContext());
    // An alpha of 48 out of 255 keeps the zoom button faint over the chart.
    zoomNormalDrawable.setAlpha(48);
    zoomedDrawable.setAlpha(48);
    setButtonBackground(zoomButton, zoomNormalDrawable);

    ZoomScrollView zoomScrollView = new ZoomScrollView() {
      @Override
      public void onScaleChanged(double scale, int newWidth) {
        elevationPainter.setMinimumWidth(newWidth);
        elevationPainter.repaint();
        super.onScaleChanged(scale, newWidth);
        // When the new content width differs from getWidth(), the zoomed icon is set once; when
        // the widths match, the normal icon and flag return.
        if (getWidth() != newWidth) {
          if (!zoomed) {
            setButtonBackground(zoomButton, zoomedDrawable);
            zoomed = true;
          }
        } else {
          setButtonBackground(zoomButton, zoomNormalDrawable);
          zoomed = false;
        }
        updateZoom(scale);
      }
    };

    float minScale = minScale();
    // The allowed scale goes up to twice the level the button zooms to.
    zoomScrollView.setMaxScale(minScale * 2);
    ValueAnimator zoomInAnimator = ValueAnimator.ofFloat(1, minScale);
    ValueAnimator zoomOutAnimator = ValueAnimator.ofFloat(minScale, 1);
    // One listener serves both 300 ms animations, applying each animated value as the scroll
    // view's scale.
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float scale = (float) valueAnimator.getAnimatedValue();
        zoomScrollView.setScale(scale);
      }
    };
    zoomInAnimator.addUpdateListener(updateListener);
    zoomInAnimator.setDuration(300);
    zoomOutAnimator.addUpdateListener(updateListener);
    zoomOutAnimator.setDuration(300);

    zoomButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // onScaleChanged sets zoomed from the actual widths, so a click zooms out whenever the
        // chart is not at its normal width.
        if (zoomed) {
          zoomOutAnimator.start();
        } else {
          zoomInAnimator.start();
        }
      }
    });

    int gradeWidth = gradePainter.getMinimumWidth() + lineHeight;
    diagramLayout.addView(gradePainter, new LinearLayout.LayoutParams(gradeWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

    zoomScrollView.setView(elevationPainter);
    FrameLayout.LayoutParams zoomButtonLayoutParams = new FrameLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Puts the button's left edge 45 dp short of the panel's right edge, since the chart area
    // starts after gradeWidth, and its top edge 100 dp above the bottom.
    zoomButtonLayoutParams.leftMargin = width - gradeWidth - MIDlet.dpToPx(45);
    zoomButtonLayoutParams.topMargin = height - MIDlet.dpToPx(100);
    chartView.addView(zoomScrollView);
    chartView.addView(zoomButton, zoomButtonLayoutParams);
    diagramLayout.addView(chartView);
    legendLayout.setOrientation(LinearLayout.VERTICAL);
    // The stats strip is exactly one font height tall; the grade column and the chart sit below
    // it.
    legendLayout.addView(statsPainter,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, diagram.getFontHeight()));
    legendLayout.addView(diagramLayout,
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    return legendLayout;
  }

  private void updateZoom(double scale) {
    diagram.setDensity(scale);
  }

  private void setButtonBackground(ImageButton zoomButton, Drawable background) {
    zoomButton.setBackground(background);
  }

  @Override
  public void setSize(int x, int y) {
    super.setSize(x, y);
    width = x;
    height = y;
    rebuildContent();
  }

  @Override
  public void setMode(Mode mode) {

  }

  @Override
  public String getIconName() {
    return "pager_diagram.svg";
  }

  public Track getTrack() {
    return track;
  }

  @Override
  public void commandAction(Command item, Displayable slot) {
  }

  public void setPos(Coordinate pos) {
    // Compares references, so an equal but distinct Coordinate still counts as new.
    if (currentPos != pos) {
      currentPos = pos;
      dirty = true;
    }
    // While the panel is hidden, only the position and the dirty flag are kept; nothing is pushed
    // to the chart.
    if (isDisplayed()) {
      dirty = false;
      if (diagram != null) {
        diagram.setSelectedPoint(pos);
      }
      if (posListener != null) {
        posListener.setPos(pos);
      }
      postInvalidate();
    }
  }

  public void setTrack(Track track) {
    this.track = track;
    // The size comes from the widget container rather than from layout, so buildView can size the
    // chart before the view is measured.
    width = WidgetContainer.getWidgetsWidth();
    height = WidgetContainer.getWidgetsHeight();

    // After any command on the settings screen, the whole view is rebuilt at the stored size,
    // which loses any zoom.
    resizeListener = new GraphSettingsScreen() {
      @Override
      public void commandAction(Command item, Displayable slot) {
        super.commandAction(item, slot);
        PagerDiagramWidget.this.setSize(PagerDiagramWidget.this.width, PagerDiagramWidget.this.height);
      }
    };

    rebuildContent();
  }

  @Override
  public boolean openMenu() {
    // Opens the settings screen created in setTrack and always returns true.
    resizeListener.showEffect(null);
    return true;
  }
}
