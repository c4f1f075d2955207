/*
 * Builds, holds in static fields, and draws the map's shared symbol resources: ring and palette
 * images, the position pointer shape, the navigation icon, the compass image and the anchor
 * animation. setSizeMode starts everything. It registers the preferences through the lazily made
 * instance, creates the shared Transform2D, then applies one of three size layouts that rebuild
 * the images and shapes. Later preference changes arrive through onValue, which updates colours
 * and sizes and may rebuild through applySizeMode. applySizeMode does nothing while transform is
 * null, so after release nothing is rebuilt until setSizeMode runs again. The nested drawing
 * classes all reuse the one static transform, setting its scale, rotation or translation before
 * mapping their points.
 */
package app.map4;

import app.core.AppLog;
import app.core.ArrayValueOptions;
import app.core.MathUtil;
import app.core.MenuEntry;
import app.core.ShadowCanvas;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core2.AppRoot;
import app.core2.Transform2D;
import app.geo.HeadingTracker;
import app.ui3.AnimatedLayer;
import app.ui3.AppController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import render.CanvasOps;
import render.PathStroker;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.DeviceInfo;

/**
 * This class provides resources and functions used to draw map symbols
 */
public class MapSymbols implements StringCallback {

	/**
	 * Shared by every nested drawing class; null before setSizeMode and after release, and
	 * applySizeMode checks this to skip rebuilding.
	 */
	private static Transform2D transform;
	/** track point image */
	public static Image dotImage;
	/** track pointer image */
	public static Image pointerImage;
	/** pen symbol image */
	public static Image penImage;
	/** north at top symbol image */
	public static Image compassImage;
	/** calculated size of symbol */
	private static int baseSize, pointSizeAdjust;
	/** pointer shape used to draw current position symbol */
	public static TrackPointer pointerShape;
	/** navigation direction icon */
	public static NavigationIcon navigationIcon;
	/** cross shaped marker drawn by the map anchor animation */
	public static PenMarker penMarker;
	/** map anchor animation layer */
	public static MapAnchor mapAnchor;
	/** cached self reference to lazy init instance */
	private static MapSymbols instance;
	/**
	 * pointer color
	 */
	public static int pointerColor = 0xffa040, outlineColor = 0xc8ffa040;
	/**
	 * Density factor for pointer and icon geometry; onValue maps pointer.size modes 0 to 3 to 0.4,
	 * 0.7, 1 and 2 dp.
	 */
	public static float scale = MIDlet.dpToPx( 1 );
	public static int penSize = 3;
	/**
	 * One-element arrays: onValue writes index 0, so any holder of the same array reference sees
	 * the new colour.
	 */
	public static int[] trackColor = {0xa0f020f0}, spurColor = {0xa0f020f0}, courseColor = {0xa0f020f0};
	/**
	 * Alpha 0xa0 ORed with the bits of AppController.fixedWidthLimit.
	 */
	public static int accentColor = 0xa0000000 | AppController.fixedWidthLimit,
		pointColor = 0xa0000000 | AppController.fixedWidthLimit,
		radius = 0, penSizeSmall = 3, penSizeMedium = 5, penSizeLarge = 7,
		penSizeXLarge = 10;
	/**
	 * Each size layout sets sizeLevel to one of these: small to 1, medium to 2, large to 3.
	 */
	public static int
		sizeLevel1 = 1,
		sizeLevel2 = 2,
		sizeLevel3 = 3,
		sizeLevel = sizeLevel1;
	/**
	 * Computed only in setSizeMode from the layout's radius, for example 30 gives 900; onValue
	 * does not refresh it.
	 */
	public static int radiusSquared;
	/**
	 * penWidth is divided by the level in drawSymbol; the layouts overwrite these defaults.
	 */
	private static int penWidth = 11, textSize = 10, labelSize = 12;
	/**
	 * dotRadius is half the dot image width and is subtracted from a point to centre the
	 * top-left-anchored ring images on it.
	 */
	public static int strokeWidth = 3, dotRadius = 1;
	public static int sizeMode = 0;

	public static class PenMarker {

		/**
		 * Two segments as x,y pairs, (30,0)-(-30,0) and (0,30)-(0,-30), forming a cross around the
		 * origin.
		 */
		private final int[] shape = {30, 0, -30, 0, 0, 30, 0, -30};

		/**
		 * Maps the cross in three passes through the shared transform: scale, then rotation about
		 * the origin, then translation to (x,y), ping-ponging between two buffers. The scale is
		 * size/10, so size 10 keeps 30-unit arms. The 270 offset turns a=90 into 0 degrees.
		 */
		public void drawPenMarkers( Graphics g, int x, int y, int size, int a ) {
			a = (a + 270) % 360;
			float[] shape = new float[this.shape.length];
			float[] tmp = new float[this.shape.length];
			int n;
			float scale = size * 0.1f;
			for ( n = 0; n < this.shape.length; ++n ) {
				shape[n] = this.shape[n];
			}
			int color = g.getColor();
			transform.setScale( scale, scale );
			transform.transform( shape, 0, tmp, 0, this.shape.length / 2 );
			transform.rotate( (float) Math.toRadians( a ), 0, 0 );
			transform.transform( tmp, 0, shape, 0, this.shape.length / 2 );
			transform.setTranslation( x, y );
			transform.transform( shape, 0, tmp, 0, this.shape.length / 2 );
			// Both strokes use accentColor; the caller's colour is restored at the end.
			g.setColor( MapSymbols.accentColor );
			int x1 = MathUtil.round( tmp[0] );
			int y1 = MathUtil.round( tmp[1] );
			int x2 = MathUtil.round( tmp[2] );
			int y2 = MathUtil.round( tmp[3] );
			int x3 = MathUtil.round( tmp[4] );
			int y3 = MathUtil.round( tmp[5] );
			int x4 = MathUtil.round( tmp[6] );
			int y4 = MathUtil.round( tmp[7] );
			drawThickLine( g, x1, y1, x2, y2, strokeWidth );
			drawThickLine( g, x3, y3, x4, y4, strokeWidth );
			// Anchor 20 is TOP|LEFT, so subtracting dotRadius centres each image on its endpoint;
			// both images come from the same radius, so one offset fits both.
			n = dotRadius;
			g.drawImage( pointerImage, x1 - n, y1 - n, 20 );
			n = dotRadius;
			g.drawImage( dotImage, x2 - n, y2 - n, 20 );
			n = dotRadius;
			g.drawImage( dotImage, x3 - n, y3 - n, 20 );
			n = dotRadius;
			g.drawImage( dotImage, x4 - n, y4 - n, 20 );
			g.setColor( color );
		}
	}

	public static class NavigationIcon {

		/**
		 * Five x,y pairs: tip, inner rear point, two wing points and a centre point.
		 */
		private final int[] points;
		public Image image;
		private final int radius;

		/**
		 * The ring image is made with size radius*2, so drawing it at centre minus radius centres
		 * it.
		 */
		NavigationIcon( int[] pathArray, int radius ) {
			this.points = pathArray;
			image = createRingImage( radius * 2, 0xa0ffffff, 0x00dddddd );
			this.radius = radius;
		}

		/**
		 * Shifts the points by (x,y) first and then rotates them about (x,y), so the angle a turns
		 * the icon around the draw position.
		 */
		public void drawNavigation( Graphics g, int x, int y, double a, boolean useShadow, int fillColor ) {
			CanvasOps.setOrigin( g, x, y );
			CanvasOps.setAntiAlias( g, true );
			float[] path = new float[points.length];
			float[] tmp = new float[points.length];
			int i, originalColor = g.getColor();
			for ( i = 0; i < points.length; i += 2 ) {
				path[i] = points[i] + x;
				path[i + 1] = points[i + 1] + y;
			}

			transform.rotate( (float) Math.toRadians( a ), x, y );
			transform.transform( path, 0, tmp, 0, points.length / 2 );

			// Only a path of exactly five points is drawn; any other length leaves the canvas
			// unchanged apart from the calls around it.
			if ( points.length == 10 ) {
				int x1 = MathUtil.round( tmp[0] );
				int y1 = MathUtil.round( tmp[1] );
				int x2 = MathUtil.round( tmp[2] );
				int y2 = MathUtil.round( tmp[3] );
				int x3 = MathUtil.round( tmp[4] );
				int y3 = MathUtil.round( tmp[5] );
				int x4 = MathUtil.round( tmp[6] );
				int y4 = MathUtil.round( tmp[7] );
				int xc = MathUtil.round( tmp[8] );
				int yc = MathUtil.round( tmp[9] );
				if ( useShadow ) {
					g.drawImage( image, xc - radius, yc - radius, 20 );
				}
				g.setColor( 0xa0a0a0 );
				g.drawLine( x1, y1, x3, y3 );
				g.drawLine( x1, y1, x4, y4 );
				g.setColor( fillColor );
				// Two fill triangles share the tip and inner rear point, one per wing; the grey
				// triangles then fill from the centre point to the wings.
				g.fillTriangle( x1, y1, x2, y2, x3, y3 );
				g.fillTriangle( x1, y1, x2, y2, x4, y4 );
				g.setColor( 0xa0a0a0 );
				g.fillTriangle( xc, yc, x2, y2, x3, y3 );
				g.fillTriangle( xc, yc, x2, y2, x4, y4 );
			}
			// Restores the caller's colour and switches anti-aliasing back off before returning.
			g.setColor( originalColor );
			CanvasOps.pauseGraphics( g );
			CanvasOps.setAntiAlias( g, false );
		}
	}

	public static class TrackPointer {

		private final float[] points;
		private final float[] tmp;
		private boolean flipped;

		/**
		 * Shifts every x by the first x value and adds one extra point. At scale 1 the small
		 * layout passes {30,0,-12,26,-12,-26}, giving points (60,0),(18,26),(18,-26). The extra
		 * slot is still zero when averaged, so x=96*2/8=24 and y=0. The extra point is then
		 * halfway between that and the tip: (42,0).
		 */
		TrackPointer( int[] pathArray ) {
			float x = 0, y = 0;
			int diff = pathArray[0];
			this.points = new float[pathArray.length + 2];
			for ( int n = 0; n < pathArray.length; n += 2 ) {
				points[n + 0] = pathArray[n + 0] + diff;
				points[n + 1] = pathArray[n + 1];
				x += points[n + 0];
				y += points[n + 1];
			}
			x = x * 2 / points.length;
			y = y * 2 / points.length;
			points[points.length - 2] = (x + points[0]) / 2;
			points[points.length - 1] = (y + points[1]) / 2;
			tmp = new float[points.length];
		}

		/**
		 * Flipped mode draws only two lines from (x,y) to the wing points. Otherwise it outlines
		 * tip, first wing, extra point, second wing. It fills in outlineColor, strokes with
		 * strokeWidth*scale, then strokes again at width 2 in pointerColor.
		 */
		private void drawShape( Graphics g, int x, int y, float[] t ) {
			PathStroker path = new PathStroker();

			if ( flipped ) {
				path.moveTo( x, y );
				path.lineTo( x + (int) t[2], y + (int) t[3] );
				path.moveTo( x, y );
				path.lineTo( x + (int) t[4], y + (int) t[5] );
			}
			else {
				path.moveTo( x + (int) t[0], y + (int) t[1] );
				path.lineTo( x + (int) t[2], y + (int) t[3] );
				path.lineTo( x + (int) t[6], y + (int) t[7] );
				path.lineTo( x + (int) t[4], y + (int) t[5] );
			}
			path.close();
			g.setColor( outlineColor );
			int sW = (int) (strokeWidth * scale);
			path.fill( g );
			CanvasOps.measureWidth( g, sW );
			path.stroke( g );
			g.setColor( pointerColor );
			CanvasOps.measureWidth( g, 2 );
			path.stroke( g );
		}

		/**
		 * The angle is offset by 270 before rotating about the origin, so a=0 rotates by 270
		 * degrees; translation to (x,y) happens in drawShape.
		 */
		public void draw( Graphics g, int x, int y, double a, boolean flipped ) {
			int colorBefore = g.getColor();
			this.flipped = flipped;
			transform.rotate( (float) Math.toRadians( (a + 270) % 360 ), 0, 0 );
			transform.transform( points, 0, tmp, 0, tmp.length / 2 );
			drawShape( g, x, y, tmp );
			g.setColor( colorBefore );
		}

		/**
		 * This is the shifted tip x, twice the first input value, for example 60 for an input of
		 * 30.
		 */
		public int getGap() {
			return (int) points[0];
		}
	}

	public static class MapAnchor extends AnimatedLayer {

		/**
		 * tracker, angleStep and radiusStep are package-visible and must be set before the
		 * animation runs; radius and angle accumulate across frames.
		 */
		int radius = 0, angle = 0, angleStep = 0, radiusStep = 0, offset;
		boolean mirrored;
		MapView3 tracker;

		/**
		 * Starts inactive, so it has no effect until something activates it.
		 */
		public MapAnchor( int size, int frameMs ) {
			super( 0, 0, size, size, frameMs );
			active = false;
		}

		/**
		 * After the base reset, applies the heading offset and asks the tracker to reapply the
		 * anchor. Any exception there, including a null tracker, is logged, so the base Runnable
		 * is still returned.
		 */
		@Override
		public Runnable reset() {
			Runnable r = super.reset();
			HeadingTracker.setOffset( offset );
			try {
				tracker.reapplyAnchor();
			}
			catch ( Exception e ) {
				AppLog.logError( "Set MapAnchor Error", e );
			}
			return r;
		}

		/**
		 * Draws the cross at screen centre with the current radius and angle, then advances by
		 * frames remaining. Not mirrored: 30 grows the radius, 20 rotates, 5 shrinks. Mirrored:
		 * rotation is limited to 8 through 16, so 20 grows the radius.
		 */
		@Override
		public void paint( Graphics g ) {
			super.paint( g );
			penMarker.drawPenMarkers( g, MapView3.halfWidth,
				MapView3.halfHeight, radius, angle % 360 );
			int currentFrame = getRemaining();
			if ( currentFrame > 7 && (currentFrame <= 16 || (currentFrame <= 25 && !mirrored)) ) {
				angle += angleStep;
			}
			else if ( currentFrame > 7 ) {
				radius += radiusStep;
			}
			else {
				radius -= radiusStep;
			}
		}
	}

	public static class Arrowhead {

		private final float[] points;
		private final float[] tmp;

		/**
		 * Keeps one triangle of three points with each x shifted by diff.
		 */
		Arrowhead( int diff, int x, int y, int x2, int y2, int x3, int y3 ) {
			points = new float[] {
				x + diff, y,
				x2 + diff, y2,
				x3 + diff, y3,
			};
			tmp = new float[points.length];
		}

		/**
		 * Fills with the fourth argument and strokes the outline with the fifth at strokeWidth.
		 */
		private static void drawSegment( Graphics g, int x, int y, float[] triangle, int colorForE, int fillColor ) {
			PathStroker path = new PathStroker();
			path.moveTo( x + (int) triangle[0], y + (int) triangle[1] );
			path.lineTo( x + (int) triangle[2], y + (int) triangle[3] );
			path.lineTo( x + (int) triangle[4], y + (int) triangle[5] );
			path.close();
			g.setColor( colorForE );
			path.fill( g );
			g.setColor( fillColor );
			CanvasOps.measureWidth( g, strokeWidth );
			path.stroke( g );
		}

		/**
		 * In this method colorBefore is the fill and colorForE the outline colour; the rotation
		 * uses the same 270 offset as TrackPointer.
		 */
		public void draw( Graphics g, int x, int y, double a, int colorBefore, int colorForE ) {
			int before = g.getColor();
			transform.rotate( (float) Math.toRadians( (a + 270) % 360 ), 0, 0 );
			transform.transform( points, 0, tmp, 0, tmp.length / 2 );
			drawSegment( g, x, y, tmp, colorBefore, colorForE );
			g.setColor( before );
		}
	}

	/**
	 * Draws two thick lines forming a peak. For size 32, inset is 4 and width is 1, so the lines
	 * run (4,28) to (16,4) to (28,28).
	 */
	private static Image createCompassImage( final int size ) {
		final int colorA = AppController.focusColors[0], inset = size / 8, lw = size / 32;
		ShadowCanvas c = new ShadowCanvas( size, size );
		Graphics g = c.getGraphics();
		CanvasOps.setAntiAlias( g, true );
		c.clear();
		c.setColor( colorA );
		final int maxTill = size - inset, half = size / 2;
		drawThickLine( g, inset, maxTill, half, inset, lw );
		drawThickLine( g, half, inset, maxTill, maxTill, lw );
		CanvasOps.setAntiAlias( g, true );
		return c.flatten();
	}

	// arrow head
	private static Image createPaletteImage( byte[] raw, int[] pal, int w, int h ) {
		final int len = raw.length;
		final int[] px = new int[len];
		for ( int i = 0; i < len; i += 1 ) {
			byte b = raw[i];
			if ( b != 0 ) {
				px[i] = pal[b - 1];
			}
		}
		return Image.createRGBImage( px, w, h, true );
	}

	/**
	 * The radius argument is used as the full image width and height, not as a radius. The disc is
	 * filled, then an outer ring and a ring inset by one pixel are drawn.
	 */
	private static Image createRingImage( final int radius, final int color, final int borderColor ) {
		final int size = radius;
		final int stroke = 1;
		final int inset = stroke;
		ShadowCanvas c = new ShadowCanvas( size, size );
		CanvasOps.setAntiAlias(c.getGraphics(), true);
		c.clear();
		c.setColor( color );
		c.fillArc( 0, 0, size - 1, size - 1, 0, 360 );
		// If the fill and border colours match, both rings are drawn with the colour's RGB only.
		// Otherwise the inner ring gets the full border colour, alpha included.
		if ( color == borderColor ) {
			c.setPlainColor( borderColor & 0x00ffffff );
			c.drawArc( 0, 0, size - 1, size - 1, 0, 360 );
			c.drawArc( inset, inset, size - 3, size - 3, 0, 360 );
		}
		else {
			c.setPlainColor( borderColor & 0x00ffffff );
			c.drawArc( 0, 0, size - 1, size - 1, 0, 360 );
			c.setColor( borderColor );
			c.drawArc( inset, inset, size - 3, size - 3, 0, 360 );
		}
		CanvasOps.setAntiAlias(c.getGraphics(), false);
		return c.flatten();
	}

	/** creates the pointer and dot images of the given size */
	private static void updatePointerImages( int radius ) {
		// A non-positive size leaves the existing images as they are.
		if ( radius > 0 ) {
			// main marker pointer image
			pointerImage = createRingImage( radius, AppController.focusColors[0], accentColor );

			// center dot image
			dotImage = createRingImage( radius, pointColor, pointColor );
			// dotImage uses the same colour for fill and border, so it takes the matching-colour
			// branch of createRingImage.
			dotRadius = dotImage.getWidth() / 2;
		}
	}

	/**
	 * Both size and thickness use integer division by level, which must be non-zero. Medium gives
	 * penWidth 11 and strokeWidth 5; at level 2 that is size 5 and thickness 2.
	 */
	public static void drawSymbol( Graphics g, int x, int y, int type, int level ) {
		int size = penWidth / level;
		drawShape( g, x, y, size, strokeWidth / level, type );
	}

	/**
	 * Draws a plus of arm length size and thickness tk, then overdraws one arm in orange: type 1
	 * top, 2 left, 5 right, 6 bottom. Other types leave the plus plain.
	 */
	private static void drawShape( Graphics g, int x, int y, int size, int tk, int type ) {
		g.setColor( accentColor );
		int h = tk / 2;
		g.fillRect( x - size, y - h, size * 2 + 1, tk );
		g.fillRect( x - h, y - size, tk, size * 2 + 1 );

		g.setColor( 0xfffd7b1c );
		switch ( type ) {
			case 1:
				g.fillRect( x - h, y - size, tk, size - h );
				break;
			case 2:
				g.fillRect( x - size, y - h, size - h, tk );
				break;
			case 5:
				g.fillRect( x + h + 1, y - h, size - h + 1, tk );
				break;
			case 6:
				g.fillRect( x - h, y + h + 1, tk, size - h + 1 );
				break;
		}
	}

	/**
	 * Clips to a 255 by 100 area at the origin and calls fillCircle with textSize in the current
	 * colour.
	 */
	public static void drawText( Graphics g, int x, int y ) {
		int co = g.getColor();
		g.setClip( 0, 0, 255, 100 );
		g.fillCircle( x, y, textSize );
		g.setColor( co );
	}

	/**
	 * Only forwards all its arguments to CanvasOps.setClip.
	 */
	public static void drawThickLine( Graphics g, int w, int h, int sw, int sh, int lW ) {
		CanvasOps.setClip( g, w, h, sw, sh, lW );
	}

	/**
	 * length counts points, not coordinates, so points needs at least 2*length entries. The closed
	 * path is stroked in mode 1, then mode 0 and width 1 are restored.
	 */
	public static void fillPolygon( Graphics g, int[] points, int length, int colorForE, int tk ) {
		PathStroker path = new PathStroker();
		path.moveTo( points[0], points[1] );
		for ( int n = 1; n < length; ++n ) {
			path.lineTo( points[n * 2], points[(n * 2) + 1] );
		}
		path.close();
		path.setMode( 1, g );
		g.setColor( colorForE );
		CanvasOps.measureWidth( g, tk );
		path.stroke( g );
		path.setMode( 0, g );
		CanvasOps.measureWidth( g, 1 );
	}

	/**
	 * Created lazily; release clears it, so the next setSizeMode registers the preferences on a
	 * new instance.
	 */
	private static MapSymbols getInstance() {
		if ( instance == null ) {
			instance = new MapSymbols();
		}
		return instance;
	}

	/**
	 * @return calculated point symbol size or length
	 */
	public static int symbolSize() {
		// pointSizeAdjust is point.size plus one once read, so base 16 with point.size 1 gives 32;
		// before that, baseSize is used alone.
		return pointSizeAdjust > 0 ? baseSize * pointSizeAdjust : baseSize;
	}

	/**
	 * apply size mode parameters to the symbol styles
	 */
	private static void applySizeMode() {
		// Modes other than 0, 1 and 2 change nothing.
		if ( transform != null ) {
			switch ( sizeMode ) {
				case 0:
					applySmallSize();
					break;
				case 1:
					applyMediumSize();
					break;
				case 2:
					applyLargeSize();
					break;
			}
		}
	}

	/**
	 * @param mode the default mode setting
	 */
	public static void setSizeMode( int mode ) {
		// On the first call transform is still null here, so the pointer.size and point.color
		// callbacks made during registration only set fields. point.size does nothing yet either,
		// because baseSize is 0. The layout is applied once, just below.
		getInstance().registerPreferences();
		if ( transform == null ) {
			transform = new Transform2D();
		}
		sizeMode = mode;
		applySizeMode();
		radiusSquared = radius * radius;
		// Needs dotImage to exist; modes 0 to 2 create it because their baseSize is positive.
		dotRadius = dotImage.getWidth() / 2;
	}

	/**
	 * registers the symbol preferences and applies their stored values
	 */
	private void registerPreferences() {

		// Each key is registered with a default and a menu entry, then onValue is called at once
		// to load its stored value. The pen size default comes from the device protocol.
		AppRoot.getInstance().addWithCallback( "trk.pen.size", DeviceInfo.getInstance().protocol,
			new MenuEntry( TextStyle.PRESET_G, 3,
				2, StringTable.trackLineWidth, StringTable.trackLineWidthDesc,
				new ArrayValueOptions( StringTable.lineWidthOptions ), this ) );
		this.onValue( "trk.pen.size" );

		AppRoot.getInstance().addWithCallback( "pointer.size", "2",
			new MenuEntry( TextStyle.PRESET_G, 3,
				2, StringTable.pointerSize, StringTable.pointerSizeDesc,
				new ArrayValueOptions( StringTable.sizeOptions ), this ) );
		this.onValue( "pointer.size" );

		AppRoot.getInstance().addWithCallback( "point.size", "0",
			new MenuEntry( TextStyle.PRESET_F, 3,
				2, StringTable.centerSize, StringTable.centerSizeDesc,
				new ArrayValueOptions( StringTable.sizeOptions ), this ) );
		this.onValue( "point.size" );

		AppRoot.getInstance().addWithCallback( "trk.color", "0",
			new MenuEntry( TextStyle.PRESET_H, 5,
				2, StringTable.trackColor, StringTable.trackColorDesc,
				MenuEntry.NO_FILTER, this ) );
		this.onValue( "trk.color" );

		AppRoot.getInstance().addWithCallback( "spur.color", "3",
			new MenuEntry( TextStyle.PRESET_H, 5,
				2, StringTable.trailColor, StringTable.trailColorDesc,
				MenuEntry.NO_FILTER, this ) );
		this.onValue( "spur.color" );

		AppRoot.getInstance().addWithCallback( "course.color", "13",
			new MenuEntry( TextStyle.PRESET_H, 5,
				2, StringTable.courseColor, StringTable.courseColorDesc,
				MenuEntry.NO_FILTER, this ) );
		this.onValue( "course.color" );

		AppRoot.getInstance().addWithCallback( "pointer.color", "5",
			new MenuEntry( TextStyle.PRESET_H, 5,
				2, StringTable.pointerColor, StringTable.pointerColorDesc,
				MenuEntry.NO_FILTER, this ) );
		this.onValue( "pointer.color" );

		AppRoot.getInstance().addWithCallback( "point.color", "12",
			new MenuEntry( TextStyle.PRESET_H, 5,
				2, StringTable.positionPointColor, StringTable.positionPointColorDesc,
				MenuEntry.NO_FILTER, this ) );
		this.onValue( "point.color" );
	}

	/**
	 * Passes each existing image to makeInteractive, then drops every resource and the instance;
	 * setSizeMode rebuilds them.
	 */
	public static void release() {
		transform = null;
		if ( dotImage != null ) {
			dotImage.makeInteractive();
		}
		if ( pointerImage != null ) {
			pointerImage.makeInteractive();
		}
		if ( MapSymbols.penImage != null ) {
			MapSymbols.penImage.makeInteractive();
		}
		if ( navigationIcon != null ) {
			navigationIcon.image.makeInteractive();
		}
		if ( compassImage != null ) {
			compassImage.makeInteractive();
		}
		dotImage = null;
		pointerImage = null;
		penImage = null;
		pointerShape = null;
		navigationIcon = null;
		compassImage = null;
		penMarker = null;
		mapAnchor = null;
		instance = null;
	}

	/**
	 * apply settings for the medium size layout
	 */
	private static void applyMediumSize() {
		// Medium layout: base 24, the 13 by 7 pattern, a 64-pixel compass and a radius of 46.
		baseSize = 24;
		updatePointerImages( (int) symbolSize() );

		penImage = createPaletteImage( MapSymbols.patternB, new int[] {0xfffd7b1c, 0xffffffff}, 13, 7 );

		pointerShape = new TrackPointer( new int[] {
			(int) (36 * scale), (int) (0 * scale), (int) (-12 * scale),
			(int) (33 * scale), (int) (-12 * scale), (int) (-33 * scale)
		} );
		compassImage = createCompassImage( 64 );

		try {
			// Navigation modes 0 and 1 get an icon and any other mode clears it; if the setting
			// cannot be read, the previous icon stays.
			int navigate = AppRoot.getInstance().getInt( "trk.navigation" );
			switch ( navigate ) {
				case 0:
				case 1:
					navigationIcon = new NavigationIcon( new int[] {
						(int) (16 * MapSymbols.scale), 0, (int) (-5 * MapSymbols.scale), 0, (int) (-10 * MapSymbols.scale),
						(int) (15 * MapSymbols.scale), (int) (-10 * MapSymbols.scale), (int) (-15 * MapSymbols.scale),
						0, 0 }, (int) (22 * MapSymbols.scale) );
					break;
				default:
					navigationIcon = null;
					break;
			}
		}
		catch ( Exception ignore ) {
			// keep the previous icon when the setting cannot be read
		}

		strokeWidth = 5;
		penWidth = 11;
		penMarker = new PenMarker();
		mapAnchor = new MapAnchor( 18 * 8, 25 );
		textSize = 14;
		labelSize = 16;
		// These must be set before the pen size callback below so it picks from this layout's
		// table; stored mode 2 then gives 13 here.
		penSizeMedium = 7;
		penSizeSmall = 5;
		penSizeLarge = 13;
		penSizeXLarge = 20;
		// adjust values from stored preference
		getInstance().onValue( "trk.pen.size" );
		radius = 46;
		sizeLevel = sizeLevel2;
	}

	/**
	 * apply settings for the small size layout
	 */
	private static void applySmallSize() {
		// Small layout: base 16, the 11 by 6 pattern, a 32-pixel compass and a radius of 30.
		baseSize = 16;
		updatePointerImages( symbolSize() );

		penImage = createPaletteImage( MapSymbols.patternA, new int[] {0xfffd7b1c, 0xffffffff}, 11, 6 );

		pointerShape = new TrackPointer( new int[] {
			(int) (30 * scale), (int) (0 * scale), (int) (-12 * scale),
			(int) (26 * scale), (int) (-12 * scale), (int) (-26 * scale)
		} );
		compassImage = createCompassImage( 32 );

		try {
			int navigate = AppRoot.getInstance().getInt( "trk.navigation" );
			switch ( navigate ) {
				case 0:
				case 1:
					navigationIcon = new NavigationIcon( new int[] {
						(int) (12 * MapSymbols.scale), (int) (0 * MapSymbols.scale), (int) (-3 * MapSymbols.scale), 0, (int) (-7 * MapSymbols.scale),
						(int) (10 * MapSymbols.scale), (int) (-7 * MapSymbols.scale), (int) (-10 * MapSymbols.scale),
						0, 0 }, (int) (15 * MapSymbols.scale) );
					break;
				default:
					navigationIcon = null;
					break;
			}
		}
		catch ( Exception ignore ) {
			// keep the previous icon when the setting cannot be read
		}
		// The thinner stroke and pen width are set before the pen size is reloaded, so stored mode
		// 0 gives penSize 3.
		strokeWidth = 3;
		penWidth = 7;
		penMarker = new PenMarker();
		mapAnchor = new MapAnchor( 18 * 8, 25 );
		textSize = 10;
		labelSize = 12;
		penSizeSmall = 3;
		penSizeMedium = 5;
		penSizeLarge = 7;
		penSizeXLarge = 10;
		// adjust values from stored preference
		getInstance().onValue( "trk.pen.size" );
		radius = 30;
		sizeLevel = sizeLevel1;

	}

	/**
	 * apply settings for the large size layout
	 */
	private static void applyLargeSize() {
		// Large layout: base 32, the 13 by 7 pattern, a 128-pixel compass and a radius of 46.
		baseSize = 32;
		updatePointerImages( symbolSize() );

		penImage = createPaletteImage( MapSymbols.patternB, new int[] {0xfffd7b1c, 0xffffffff}, 13, 7 );

		pointerShape = new TrackPointer( new int[] {
			(int) (54 * scale), (int) (0 * scale), (int) (-18 * scale),
			(int) (50 * scale), (int) (-18 * scale), (int) (-50 * scale)
		} );
		compassImage = createCompassImage( 128 );

		try {
			int navigate = AppRoot.getInstance().getInt( "trk.navigation" );
			switch ( navigate ) {
				case 0:
				case 1:
					navigationIcon = new NavigationIcon( new int[] {
						(int) (24 * MapSymbols.scale), 0, (int) (-8 * MapSymbols.scale), 0, (int) (-15 * MapSymbols.scale),
						(int) (22 * MapSymbols.scale), (int) (-15 * MapSymbols.scale), (int) (-22 * MapSymbols.scale),
						0, 0 }, (int) (33 * MapSymbols.scale) );
					break;
				default:
					navigationIcon = null;
					break;
			}
		}
		catch ( Exception ignore ) {
			// keep the previous icon when the setting cannot be read
		}
		// As in the other layouts, the pen size table is filled before the callback below reads
		// the stored mode; mode 3 gives 22.
		strokeWidth = 7;
		penWidth = 15;
		penMarker = new PenMarker();
		mapAnchor = new MapAnchor( 18 * 8, 25 );
		penSizeSmall = 5;
		penSizeMedium = 9;
		penSizeLarge = 14;
		penSizeXLarge = 22;
		// adjust values from stored preference
		getInstance().onValue( "trk.pen.size" );
		textSize = 18;
		labelSize = 21;
		radius = 46;
		sizeLevel = sizeLevel3;
	}

	/**
	 * Any exception is logged, and fields not yet assigned keep their previous values.
	 */
	@Override
	public void onValue( String key ) {
		try {
			if ( key.equals( "trk.pen.size" ) ) {
				int mode = AppRoot.getInstance().getInt( key );
				// Modes outside 0 to 3 leave penSize unchanged.
				switch ( mode ) {
					case 2:
						penSize = penSizeLarge;
						break;
					case 1:
						penSize = penSizeMedium;
						break;
					case 3:
						penSize = penSizeXLarge;
						break;
					case 0:
						penSize = penSizeSmall;
						break;
				}
			}
			else if ( key.equals( "trk.color" ) ) {
				trackColor[0] = AppRoot.getInstance().getLevel( key );
			}
			else if ( key.equals( "spur.color" ) ) {
				spurColor[0] = AppRoot.getInstance().getLevel( key );
			}
			else if ( key.equals( "course.color" ) ) {
				courseColor[0] = AppRoot.getInstance().getLevel( key );
			}
			else if ( key.equals( "pointer.color" ) ) {
				// The alpha byte is cleared, so only the RGB part is kept.
				pointerColor = AppRoot.getInstance().getLevel( key ) & 0x00ffffff;
			}
			else if ( key.equals( "pointer.size" ) ) {
				int mode = AppRoot.getInstance().getInt( key );
				switch ( mode ) {
					case 2:
						scale = MIDlet.dpToPx( 1.0f );
						break;
					case 1:
						scale = MIDlet.dpToPx( 0.7f );
						break;
					case 3:
						scale = MIDlet.dpToPx( 2.0f );
						break;
					case 0:
						scale = MIDlet.dpToPx( 0.4f );
						break;
				}
				// recreate images from any new values
				applySizeMode();
			}
			else if ( key.equals( "point.color" ) ) {
				// images created in apply size mode
				pointColor = AppRoot.getInstance().getLevel( key ) & 0xa0ffffff;
				// Rebuilds everything through applySizeMode because the dot image bakes in
				// pointColor.
				applySizeMode();
			}
			else if ( key.equals( "point.size" ) ) {
				// Only the pointer and dot images depend on this, so just they are rebuilt; 0
				// gives adjust 1.
				pointSizeAdjust = AppRoot.getInstance().getInt( "point.size" ) + 1;
				updatePointerImages( symbolSize() );
			}
		}
		catch ( Exception e ) {
			AppLog.logErrorTrace( "MapSymbols.propertyChanged", e );
		}
	}

	/**
	 * Row-major palette indices, 11 wide and 6 high, for createPaletteImage; 0 is transparent.
	 */
	public static final byte[] patternA = {
		0, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0, //1
		0, 0, 0, 2, 2, 1, 2, 2, 0, 0, 0, //2
		0, 0, 2, 2, 1, 1, 1, 2, 2, 0, 0, //3
		0, 2, 2, 1, 1, 1, 1, 1, 2, 2, 0, //4
		2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, //5
		2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, //6
	};

	/**
	 * Row-major palette indices, 13 wide and 7 high; only index 1 and transparent 0 occur.
	 */
	public static final byte[] patternB = {
		0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, //1
		0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, //2
		0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, //3
		0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, //4
		0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, //5
		0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, //6
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //7
	};
}
