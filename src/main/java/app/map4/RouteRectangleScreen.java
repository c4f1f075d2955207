/*
 * Lets the user mark a rectangular map area by its two corners and then confirm or cancel it with
 * two floating buttons. handlePointer records a press. handleDrag accepts that press only while
 * the finger stays within touchSlop, converts it to grid coordinates and, following pointIndex,
 * sets the start corner, then the end corner, then moves whichever corner is closer. Each corner
 * change recomputes outOfRange from the corners' spread against a limit chosen by isStartMode.
 * That flag colours the rectangle and blocks the save or delete action. handleCommand draws the
 * corners and rectangle, lays the buttons out around it and draws them, while subclasses supply
 * the status text and the onSetStart, onSetEnd and onDone actions.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.geo2.Coordinate;
import app.core.AppLog;
import app.core.MathUtil;
import app.core.TextUtils2;
import app.geo3.GeoMath;
import app.maps2.MapHost;
import render.CanvasOps;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.Button2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public abstract class RouteRectangleScreen extends MapView3
{
	/**
	 * Alpha 0x90 ORed over AppController.fixedWidthLimit; used for the start-mode fill and the
	 * single-corner dot.
	 */
	private static int highlightColor = 0x90000000 | AppController.fixedWidthLimit;

	private Button2 startButton;
	private Button2 confirmButton;

	private Coordinate startPoint;
	private Coordinate endPoint;

	/**
	 * Set by handlePointer when the press hit neither button; handleDrag clears it once the move
	 * leaves the press radius.
	 */
	private boolean pressed;
	private boolean outOfRange;
	private boolean isStartMode;

	private int pressX;
	private int pressY;
	/**
	 * 0 before any corner, 1 after the start corner, and 2 or more once both corners exist and
	 * drags move them.
	 */
	private int pointIndex;
	private int lineColor;

	@Override
	public String toString()
	{
		return "MapRectangle";
	}

	@Override
	public void refresh()
	{
	}

	protected abstract void onSetEnd();

	public Coordinate getEndPoint()
	{
		return this.endPoint;
	}

	public Coordinate getStartPoint()
	{
		return this.startPoint;
	}

	public void setButtonsEnabled( boolean enable )
	{
		this.startButton.setEnabled( enable );
		this.confirmButton.setEnabled( enable );
	}

	public RouteRectangleScreen( MapHost mapData, boolean isStartMode )
	{
		super( mapData );

		this.isStartMode = isStartMode;
		int margin = MIDlet.dpToPx( 15 );

		// isStartMode decides the first button's label, the fill colour, which abstract action the
		// button runs and, through getMaxDistance, the distance limit.
		if( this.isStartMode )
		{
			this.lineColor = highlightColor;
			this.startButton = new Button2( StringTable.save, 0, 0, 0, 0 )
			{
				@Override
				protected void onClick()
				{
					// While the corners span more than the limit the action is refused, and the
					// alert shows the limit instead.
					if( !outOfRange )
					{
						onSetEnd();
						resetSelection();
					}
					else
						AppActions.showAlert( StringTable.information, buildDistanceText() );
				}
			};
		}
		else
		{
			this.lineColor = 0x90FF8000;
			this.startButton = new Button2( StringTable.delete, 0, 0, 0, 0 )
			{
				@Override
				protected void onClick()
				{
					if( !outOfRange )
					{
						onSetStart();
						resetSelection();
					}
					else
						AppActions.showAlert( StringTable.information, buildDistanceText() );
				}
			};
		}

		this.confirmButton = new Button2( StringTable.cancel, 0, 0, 0, 0 )
		{
			@Override
			protected void onClick()
			{
				// The selection is cleared before onDone, so getStartPoint and getEndPoint return
				// null inside onDone.
				resetSelection();
				RouteRectangleScreen.this.onDone();
			}
		};

		// both buttons get the width of the widest label
		Font font = Button2.font;
		int width = MathUtil.max3( font.stringWidth( StringTable.cancel ), font.stringWidth( StringTable.save ), font.stringWidth( StringTable.delete ) );
		this.confirmButton.setSize( width, font.getHeight(), margin );
		this.startButton.setSize( width, font.getHeight(), margin );

		// Buttons stay disabled until an end corner exists; handleDrag enables them again.
		setEnabled( true );
		setButtonsEnabled( false );
	}

	protected abstract void onDone();
	protected abstract void onSetStart();

	@Override
	public boolean isScrollable()
	{
		return true;
	}

	public boolean scrollBy( float delta )
	{
		// The scroll delta goes straight to setScale, and the scroll is always reported as
		// consumed.
		setScale( delta );
		return true;
	}

	@Override
	public boolean handleDrag( int x, int y )
	{
		// Buttons get the drag first, so dragging on a button never places a corner.
		if( this.startButton.handleDrag( x, y ) == true )
			return true;

		if( this.confirmButton.handleDrag( x, y ) == true )
			return true;

		// Only a move that starts with a recorded press and stays within touchSlop of it counts; a
		// move any further cancels the press for the rest of the gesture.
		if( this.pressed == false || parentRegion == null ||
			MathUtil.withinRadius( x, y, this.pressX, this.pressY, touchSlop ) == false )
		{
			this.pressed = false;
			return false;
		}

		// At zoom 2 and 4 the view-relative point is mapped back to unscaled pixels: with
		// viewWidth 200 at zoom 2, x 0 becomes (0 + 100) / 2 = 50, and at zoom 4 it becomes (0 +
		// 300) / 4 = 75. Other zoom levels pass through unchanged.
		if( zoomLevel == 2 )
		{
			x += viewWidth / 2;
			y += viewHeight / 2;
			x = x / zoomLevel;
			y = y / zoomLevel;
		}
		else if( zoomLevel == 4 )
		{
			x += viewWidth + viewWidth / 2;
			y += viewHeight + viewHeight / 2;
			x = x / zoomLevel;
			y = y / zoomLevel;
		}

		// Adding the view origin gives the grid coordinates that gridToLocation expects.
		x += getX();
		y += getY();
		CanvasOps.exitMidlet();

		if( this.pointIndex == 0 )
		{
			this.startPoint = parentRegion.gridToLocation( x, y );
			setStatusText( StringTable.secondPointArea );
			this.pointIndex++;
		}
		else if( this.pointIndex == 1 )
		{
			this.endPoint = parentRegion.gridToLocation( x, y );
			updateRouteLabel();
			this.pointIndex++;
		}
		else
		{
			// move whichever corner is closer to the touch
			int[] startGrid = parentRegion.locationToGrid( this.startPoint );
			int[] endGrid = parentRegion.locationToGrid( this.endPoint );
			// Squared grid distances pick the nearer corner; on a tie the end corner moves.
			int dist1 = MathUtil.distanceSquared( x, y, startGrid[0], startGrid[1] );
			int dist2 = MathUtil.distanceSquared( x, y, endGrid[0], endGrid[1] );
			if( dist1 < dist2 )
				this.startPoint = parentRegion.gridToLocation( x, y );
			else
				this.endPoint = parentRegion.gridToLocation( x, y );

			updateRouteLabel();
		}

		// The buttons stay disabled after only the first corner, because endPoint is still null
		// then.
		setButtonsEnabled( getEndPoint() != null );
		return true;
	}

	private void updateRouteLabel()
	{
		// outOfRange is read by the button actions and by handleCommand for the red fill, so it
		// must be refreshed on every corner change.
		this.outOfRange = GeoMath.spreadMeasure( this.startPoint, this.endPoint ) > getMaxDistance();

		if( this.outOfRange )
			setStatusText( buildDistanceText() );
		else
			setStatusText( StringTable.changeAreaPoints );
	}

	public abstract void setStatusText( String text );

	public void showFirstPointHint()
	{
		setStatusText( StringTable.firstPointArea );
	}

	private int getMaxDistance()
	{
		// The limit is in the units returned by GeoMath.spreadMeasure: 10000 in start mode and
		// 1000000 otherwise.
		int maxDistance;
		if( this.isStartMode )
			maxDistance = 10000;
		else
			maxDistance = 1000000;

		return maxDistance;
	}

	private String buildDistanceText()
	{
		int maxDistance = getMaxDistance();
		return TextUtils2.fillTemplate( StringTable.areaTooLarge, new String[]{ String.valueOf( maxDistance ) } );
	}

	@Override
	public boolean handlePointer( int x, int y )
	{
		Button2 hitButton = this.startButton;
		// A press taken by either button is not recorded, so the following drag places no corner;
		// false is returned in every case.
		boolean usedButton = hitButton.handlePointer( x, y );
		if( usedButton )
			return false;

		hitButton = this.confirmButton;
		usedButton = hitButton.handlePointer( x, y );
		if( usedButton )
			return false;

		this.pressX = x;
		this.pressY = y;
		this.pressed = true;

		return false;
	}

	/**
	 * pointIndex is reset too, so the next tap after a reset sets a new start corner.
	 */
	private void resetSelection()
	{
		this.pointIndex = 0;
		this.startPoint = null;
		this.endPoint = null;
		setStatusText( null );
		setButtonsEnabled( false );
	}

	@Override
	public boolean handleCommand( Graphics g )
	{
		// Drawing continues on the graphics returned by applyTransform.
		g = applyTransform( g );

		MapDescriptor mapData = parentRegion;
		Coordinate startLocation = this.startPoint;
		int pointCount = this.pointIndex;

		// Nothing is drawn here until the first corner exists and a map region is set; the buttons
		// below are still drawn.
		if( mapData != null && startLocation != null && pointCount > 0 )
		{
			int[] pointData = mapData.locationToGrid( startLocation );
			int viewX = getX();
			int viewY = getY();
			// The grid position is made relative to the view and then scaled for the current zoom
			// before it is used as pixels.
			pointData[0] -= viewX;
			pointData[1] -= viewY;
			scalePoints( pointData );

			int x1 = pointData[0];
			int y1 = pointData[1];

			int oldColor = g.getColor();
			Coordinate endLocation = this.endPoint;

			// With only one corner, it is drawn as a 30 px pale disc with a 20 px coloured disc on
			// top; fillArc from 360 through 360 degrees draws a full circle.
			if( endLocation == null || pointCount <= 1 )
			{
				CanvasOps.setAntiAlias( g, true );

				g.setColor( 0xC0E0E0E0 );
				g.fillArc( x1 - 15, y1 - 15, 30, 30, 360, 360 );

				g.setColor( highlightColor );
				g.fillArc( x1 - 10, y1 - 10, 20, 20, 360, 360 );
			}
			else
			{
				int[] endPointData = parentRegion.locationToGrid( endLocation );
				endPointData[0] -= viewX;
				endPointData[1] -= viewY;
				scalePoints( endPointData );
				int x2 = endPointData[0];
				int y2 = endPointData[1];

				g.setColor( 0xc0000000 | AppController.fixedWidthLimit );

				int left = x1 < x2 ? x1 : x2;
				int top = y1 < y2 ? y1 : y2;
				int width = MathUtil.absInt( x1 - x2 );
				int height = MathUtil.absInt( y1 - y2 );

				g.setColor( 0xC0E0E0E0 );
				// A pale frame 3 px wider on each side is drawn first, then the fill in red when
				// out of range, otherwise in the mode colour.
				g.fillRect( left - 3, top - 3, width + 6, height + 6 );
				g.setColor( this.outOfRange ? 0x90FF0000 : this.lineColor );
				g.fillRect( left, top, width, height );

				CanvasOps.setAntiAlias( g, true );

				g.setColor( 0xC0E0E0E0 );
				g.fillArc( x1 - 15, y1 - 15, 30, 30, 360, 360 );
				g.fillArc( x2 - 15, y2 - 15, 30, 30, 360, 360 );

				g.setColor( 0x90000000 | AppController.fixedWidthLimit );
				g.fillArc( x1 - 10, y1 - 10, 20, 20, 360, 360 );
				g.fillArc( x2 - 10, y2 - 10, 20, 20, 360, 360 );

				// Buttons are repositioned only once both corners exist; with one corner they keep
				// their last positions.
				layoutLabels( left, top, width, height,
					this.confirmButton.getWidth(), this.confirmButton.getHeight(), getVisibleWidth(), getVisibleHeight() );
			}

			CanvasOps.setAntiAlias( g, false );
			g.setColor( oldColor );
		}

		// A failure while drawing the buttons is logged, and the frame is still reported as
		// handled.
		try
		{
			this.startButton.handleCommand( g );
			this.confirmButton.handleCommand( g );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			AppLog.logErrorTrace( "MapRectangle draw button error", ex );
		}

		return true;
	}

	/**
	 * Starts with both buttons stacked at the screen centre, start above confirm: with maxHeight
	 * 400 and labelHeight 40, start sits at y 150 and confirm at 210, leaving a 20 px gap.
	 * placeLabelsBeside and placeLabelsAt then move them toward visible rectangle edges.
	 */
	private void layoutLabels( int rectLeft, int rectTop, int rectWidth, int rectHeight,
		int labelWidth, int labelHeight, int maxWidth, int maxHeight )
	{
		int startX = maxWidth / 2 - labelWidth / 2;
		int startY = maxHeight / 2 - labelHeight - labelHeight / 4;
		int endX = startX;
		int endY = maxHeight / 2 + labelHeight / 4;

		int[] xPositions = { startX, endX };
		int[] yPositions = { startY, endY };

		placeLabelsBeside( rectLeft, rectTop, rectWidth, rectHeight,
			labelWidth, labelHeight, xPositions, yPositions );
		placeLabelsAt( rectLeft, rectTop, rectWidth, rectHeight,
			labelWidth, labelHeight, xPositions, yPositions );

		// Only the first matching case applies. A rectangle covering the whole view centres the
		// buttons on the screen, and a fully visible rectangle centres them on itself. A rectangle
		// wholly beyond one side moves them to negative positions off the view.
		if( true == isOverflowingCorner( rectLeft, rectTop, rectWidth, rectHeight ) )
		{
			centerLabelH( 0, maxWidth, xPositions, labelWidth );
			centerLabelV( 0, maxHeight, yPositions, labelHeight );
		}
		else if( true == isFullyInside( rectLeft, rectTop, rectWidth, rectHeight ) )
		{
			centerLabelH( rectLeft, rectWidth, xPositions, labelWidth );
			centerLabelV( rectTop, rectHeight, yPositions, labelHeight );
		}
		else if( true == isOutsideMap( rectLeft, rectTop, rectWidth, rectHeight ) )
		{
			xPositions[1] = xPositions[0] = -labelWidth;
			yPositions[1] = yPositions[0] = -labelHeight;
		}

		applyLabelPositions( xPositions, yPositions );
	}

	/**
	 * Each branch recentres one axis on the rectangle when the matching edges are visible; only
	 * the first true branch runs.
	 */
	private void placeLabelsAt( int rectLeft, int rectTop, int rectWidth, int rectHeight,
		int labelWidth, int labelHeight, int[] xPositions, int[] yPositions )
	{
		if( true == isInsideWidth( rectLeft, getVisibleWidth() ) &&
			true == isSpanInsideHeight( rectTop, rectHeight, getVisibleHeight() ) &&
			true == isInsideHeight( rectTop, getVisibleHeight() ) )
		{
			centerLabelV( rectTop, rectHeight, yPositions, labelHeight );
		}
		else if( true == isSpanInsideWidth( rectLeft, rectWidth, getVisibleWidth() ) &&
			true == isSpanInsideHeight( rectTop, rectHeight, getVisibleHeight() ) &&
			true == isInsideHeight( rectTop, getVisibleHeight() ) )
		{
			centerLabelV( rectTop, rectHeight, yPositions, labelHeight );
		}
		else if( true == isSpanInsideWidth( rectLeft, rectWidth, getVisibleWidth() ) &&
			true == isInsideWidth( rectLeft, getVisibleWidth() ) &&
			true == isSpanInsideHeight( rectTop, rectHeight, getVisibleHeight() ) )
		{
			centerLabelH( rectLeft, rectWidth, xPositions, labelWidth );
		}
		else if( true == isSpanInsideWidth( rectLeft, rectWidth, getVisibleWidth() ) &&
			true == isInsideWidth( rectLeft, getVisibleWidth() ) &&
			true == isInsideHeight( rectTop, getVisibleHeight() ) )
		{
			centerLabelH( rectLeft, rectWidth, xPositions, labelWidth );
		}
		else if( true == isInsideHeight( rectTop, getVisibleHeight() ) &&
				 true == isSpanInsideHeight( rectTop, rectHeight, getVisibleHeight() ) )
		{
			centerLabelV( rectTop, rectHeight, yPositions, labelHeight );
		}
		else if( true == isInsideWidth( rectLeft, getVisibleWidth() ) &&
				 true == isSpanInsideWidth( rectLeft, rectWidth, getVisibleWidth() ) )
		{
			centerLabelH( rectLeft, rectWidth, xPositions, labelWidth );
		}
	}

	/**
	 * The four checks are independent, and later ones overwrite earlier ones. A visible left edge
	 * wins over a visible right edge for x, and a visible top edge wins over a visible bottom edge
	 * for y. For the right edge, left 50, width 200 and labelWidth 60 give 250 - 60 - 30 = 160.
	 */
	private void placeLabelsBeside( int rectLeft, int rectTop, int rectWidth, int rectHeight,
		int labelWidth, int labelHeight, int[] xPositions, int[] yPositions )
	{
		if( true == isSpanInsideWidth( rectLeft, rectWidth, getVisibleWidth() ) )
			xPositions[1] = xPositions[0] = rectWidth + rectLeft - labelWidth - labelWidth / 2;

		if( true == isInsideWidth( rectLeft, getVisibleWidth() ) )
			xPositions[1] = xPositions[0] = rectLeft + labelWidth / 2;

		if( true == isSpanInsideHeight( rectTop, rectHeight, getVisibleHeight() ) )
		{
			int base = rectHeight + rectTop - labelWidth;
			yPositions[0] = base - labelHeight - labelHeight / 4;
			yPositions[1] = base + labelHeight / 4;
		}

		if( true == isInsideHeight( rectTop, getVisibleHeight() ) )
		{
			int base = rectTop + labelWidth / 2;
			yPositions[0] = base - labelHeight / 4;
			yPositions[1] = base + labelHeight + labelHeight / 4;
		}
	}

	private void centerLabelH( int start, int extent, int[] xPositions, int labelWidth )
	{
		// Both buttons share one x, centred on the span: start 0, extent 400 and width 60 give
		// 170.
		xPositions[1] = xPositions[0] = start + extent / 2 - labelWidth / 2;
	}

	private void centerLabelV( int start, int extent, int[] yPositions, int labelHeight )
	{
		// Same stacking as in layoutLabels: the start button sits above the span's middle and
		// confirm below it, labelHeight / 2 apart.
		yPositions[0] = start + extent / 2 - labelHeight - labelHeight / 4;
		yPositions[1] = start + extent / 2 + labelHeight / 4;
	}

	private void applyLabelPositions( int[] xPositions, int[] yPositions )
	{
		// Index 0 positions the start button and index 1 the confirm button.
		this.startButton.setLeft( xPositions[0] );
		this.startButton.setTop( yPositions[0] );
		this.confirmButton.setLeft( xPositions[1] );
		this.confirmButton.setTop( yPositions[1] );
	}

	private boolean isInsideWidth( int value, int limit )
	{
		// Strict bounds: a value of exactly 0 or exactly limit counts as outside.
		return value > 0 && value < limit;
	}

	private boolean isInsideHeight( int value, int limit )
	{
		return value > 0 && value < limit;
	}

	private boolean isSpanInsideWidth( int start, int extent, int limit )
	{
		// Tests the far edge, start plus extent, with the same strict bounds.
		int value = start + extent;
		return value < limit && value > 0;
	}

	private boolean isSpanInsideHeight( int start, int extent, int limit )
	{
		int value = start + extent;
		return value < limit && value > 0;
	}

	private boolean isFullyInside( int left, int top, int width, int height )
	{
		// True only when all four edges lie strictly inside the view.
		return left > 0 && top > 0 && left + width < getVisibleWidth() && top + height < getVisibleHeight();
	}

	private boolean isOverflowingCorner( int left, int top, int width, int height )
	{
		// True only when the rectangle extends past all four view edges.
		return left < 0 && top < 0 && left + width > getVisibleWidth() && top + height > getVisibleHeight();
	}

	private boolean isOutsideMap( int left, int top, int width, int height )
	{
		// True when the rectangle lies entirely beyond any one side of the view.
		return left > getVisibleWidth() || top > getVisibleHeight() || left + width < 0 || top + height < 0;
	}
}
