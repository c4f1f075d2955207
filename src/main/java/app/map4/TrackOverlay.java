package app.map4;

import app.atlas.MapDescriptor;
import app.core.AppLog;
import app.core.MathUtil;
import app.core.ObjectList;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.geo.HeadingTracker;
import app.geom.Point2d;
import app.map.MapScreen;
import app.maps2.MapHost;
import app.overlay2.TrackDrawer;
import app.path.PathUtil;
import settings.AppSettings;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track4.TrackMarks;
import app.ui.Painter;
import app.ui3.AppController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import render.CanvasOps;
import render.PathStroker;

public class TrackOverlay extends MapView3
{
	/* The track that is drawn by this overlay. */
	public Track track;

	/** Draws the navigation icon in the pen color. */
	public boolean penMode;

	/* When set only the selected node marks the anchor as hit. */
	protected boolean skipHead;

	protected boolean lastRenderFlag;

	private int lastNodeCount;

	/* The top level MapScreen instance. */
	protected MapScreen mapView;

	/* Index of the selected track point, -1 if none. */
	protected int selectedIndex;

	/* Index of the track point closest to the cross hair. */
	protected int hoverIndex;

	/* Index of the track point the pre-track path starts from. */
	protected int pathIndex;
	protected int pointIndex;
	protected double pathStart;
	protected double pathEnd;

	/* Draws the pre-track path in red. */
	protected boolean redPath;

	/* Index of the next track point, drawn with a dot symbol. */
	protected int nextIndex = -1;

	/** Screen space coordinate used with scalePoints. */
	protected int[] scratchPos = new int[2];

	/** Anchor position and heading. */
	protected int[] anchorPos = {-1, -1, -1};

	protected boolean showPoints;
	protected boolean pathEnabled;

	/** Buffers holding the stroked track and its outline. */
	protected TrackDrawer mainBuffer;
	protected TrackDrawer outlineBuffer;

	/** The current filtered nodes. */
	protected ObjectList<TrackPoint> nodes;

	protected int[] tmpPos = new int[2];

	private int lastRouteVersion = -1;
	public boolean navigationEnabled;
	protected boolean prePathEnabled;
	
	protected int[] strokeColor = null;

	protected TrackMarks pathBuffer = new TrackMarks();

	private TrackPoint lastHit = null;

	/*****************************************************************************************/
	
	public TrackOverlay(MapHost ph, MapScreen mv, int[] strokeColor)
	{
		super(ph);

		this.mapView = mv;
		this.nodes = new ObjectList<>();
		this.strokeColor = strokeColor;

		try
		{
			AppRoot pm = AppRoot.getInstance();
			// Navigation is on only when the stored value is zero; if reading the properties
			// throws, both flags keep their false defaults.
			navigationEnabled = pm.getInt("trk.navigation")==0;
			prePathEnabled = pm.hasKey("trk.prepath");
		}
		catch(Exception e)
		{}
	}

    /*****************************************************************************************/

	private void drawPath(Graphics g, int ax, int ay, boolean lineTo)
	{
		int lc = strokeColor[0];

		g.setColor(lc);

		int lineWidth = MapSymbols.penSize;

		// The stroke step runs when the buffer exists and has a stroke active; the outline step is
		// guarded the same way on its own buffer.
		if(mainBuffer != null && mainBuffer.isAnyStrokeActive())
		{
			// Draw the main stroke in path mode.
			mainBuffer.setStrokeColor(1, g);

			if(lineTo)
			{
				mainBuffer.drawAt(g, ax, ay);
			}
			else
			{
				mainBuffer.drawTrail(g);
			}

			// Return to normal mode.
			mainBuffer.setStrokeColor(0, g);

			// Now draw the outline with a narrower line in the spur color.
			if(outlineBuffer != null && outlineBuffer.isAnyStrokeActive())
			{
				// The outline is two units narrower than the main pen so the main stroke shows as
				// a border around it; the width is restored afterwards for the next drawing.
				CanvasOps.measureWidth(g, lineWidth - 2);
				g.setColor(MapSymbols.spurColor[0] | 0xff000000);
				outlineBuffer.setStrokeColor(3, g);

				if(lineTo)
				{
					outlineBuffer.drawAt(g, ax, ay);
				}
				else
				{
					outlineBuffer.drawTrail(g);
				}

				// Return to normal mode.
				outlineBuffer.setStrokeColor(0, g);

				// Restore the old line width.
				CanvasOps.measureWidth(g, lineWidth);
			}
			
		}
	}

	private void drawPreTrack(Graphics g, double ps, double pe, ObjectList<TrackPoint> l, int lhx, int lhy)
	{
		try
		{
			int len = l.size();
			int ls = (int)ps;

			// ps and pe are fractional list positions; an empty or reversed range, or a start past
			// the end, draws nothing.
			if(ls >= len || ps > pe || ps < 0)
			{
				return;
			}

			TrackPoint top = l.elementAt(ls);

			// A start point that carries extra data or opens a segment or track cannot begin a
			// pre-track path.
			if(top == null || top.extra != null || top.isSegmentStart() || top.isTrackStart())
			{
				return;
			}

			Point2d pnt = PathUtil.interpolateXY(ps, l, null);

			if(pnt == null)
			{
				return;
			}

			PathStroker path = new PathStroker();
			path.moveTo(scaleX((int)pnt.x - lhx), scaleY((int)pnt.y - lhy));

			// The path follows whole points strictly between ps and pe and stops at the first null
			// point, point with extra data or segment start, then ends at the interpolated pe
			// position.
			for(ls++; ls <= pe && ls < len; ls++)
			{
				TrackPoint pt = l.elementAt(ls);

				if(pt == null)
				{
					break;
				}

				if(pt.extra == null && !pt.isSegmentStart())
				{
					path.lineTo(scaleX(pt.posX - lhx), scaleY(pt.posY - lhy));
				}
				else
				{
					break;
				}
			}

			pnt = PathUtil.interpolateXY(pe, l, null);

			if(pnt != null)
			{
				path.lineTo(scaleX((int)pnt.x - lhx), scaleY((int)pnt.y - lhy));
			}

			path.setMode(2, g);
			path.stroke(g);
			path.setMode(0, g);
		}
		catch(Exception e)
		{
			AppLog.logErrorTrace("drawPreTrackPath '" + e.getMessage() + "'", e);
		}
	}

	/*****************************************************************************************/
	
	private boolean hasSelectionChanged()
	{
		TrackPoint ePoint = track.getPendingPoint();

		// Only a pending point not yet drawn counts as a change; a null pending point never does.
		if(ePoint != null && lastHit != ePoint)
		{
			return true;
		}

		return false;
	}
	
	protected static int squaredDistance(int xa, int ya, int xb, int yb)
	{
		long tr, td, x, y;
		td = xa - xb;
		x = ((td * td));
		td = ya - yb;
		y = ((td * td));
		tr = x + y;

		// The sum is clamped so the result fits in an int; the squares are taken in long so large
		// offsets do not overflow first.
		if(tr > 2000000000L)
			return 2000000000;
		return ((int)tr);
	}

	private void drawRoute(Graphics g)
	{
		drawPath(g, 0, 0, false);
	}

	public void drawTrack(Graphics g)
	{
		if(AppSettings.instance.isTransformEnabled())
		{
			g = applyTransform(g);
		}

		scratchPos[0] = anchorPos[0];
		scratchPos[1] = anchorPos[1];

		boolean painter = g instanceof Painter;

		scalePoints(scratchPos);

		CanvasOps.setAntiAlias(g, true);

		if(MapView3.visible)
		{
			if(penMode)
			{
				MapSymbols.navigationIcon.drawNavigation(g, this.scratchPos[0], this.scratchPos[1], this.anchorPos[2], true,
						15728640);
			}
			else
			{
				MapSymbols.navigationIcon.drawNavigation(g, this.scratchPos[0], this.scratchPos[1], this.anchorPos[2], true,
						MapSymbols.spurColor[0]);
			}
		}
		else
		{
			MapSymbols.navigationIcon.drawNavigation(g, this.scratchPos[0], this.scratchPos[1], this.anchorPos[2], true,
					0);
		}

		CanvasOps.setAntiAlias(g, false);
	}

	/*****************************************************************************************/

	/**
	 * @return Returns the selectedNode.
	 */
	public synchronized TrackPoint getSelectedNode()
	{
		if(track == null || selectedIndex == -1)
		{
			return null;
		}

		ObjectList<TrackPoint> l = track.getActivePoints();

		// Return null if the selected index is out of range.
		if(l.size() > selectedIndex)
		{
			return l.elementAt(selectedIndex);
		}

		return null;
	}

	/*
	 * Return the actual track.
	 */
	public Track getTrack()
	{
		return track;
	}

	/*****************************************************************************************/

	@Override
	public synchronized void reapplyAnchor()
	{
		if(track == null)
		{
			return;
		}

		ObjectList<TrackPoint> trackList = track.getActivePoints();
		nodes = trackList;
	}

	public synchronized void setSelectedIndex(int node)
	{
		selectedIndex = node;
	}

	/**
	 * Set a new track to be displayed. Clears the selection and the stroke buffers. A null track disables the overlay.
	 */
	public synchronized boolean setTrack(Track aTrack)
	{
		// All indices are cleared first so no selection can point into the replaced track's point
		// list.
		selectedIndex = -1;
		hoverIndex = -1;
		nextIndex = -1;

		if(aTrack != null)
		{
			track = aTrack;
		}
		else
		{
			super.setEnabled(false);
			track = null;
		}

		// Forget any left over path marks.
		pathBuffer.reset();

		if(mainBuffer != null)
		{
			mainBuffer.reset();
			outlineBuffer.reset();
		}

		mapView.refresh();
		return false;
	}

	/*****************************************************************************************/

	/*
	 * Applies a new filter to the track and reloads it.
	 */
	public synchronized void appendWaypoint(MapDescriptor aFilter)
	{
		if(aFilter == null || track == null)
			return;

		track.setMapSource(aFilter);
		// Reloading through setTrack drops the selection and the buffers, so the filtered points
		// are restroked on the next paint.
		setTrack(track);
		reapplyAnchor();
	}

	@Override
	public void setZoomLevel(int aZoom)
	{
		super.setZoomLevel(aZoom);

		if(mainBuffer != null)
		{
			mainBuffer.reset();
			outlineBuffer.reset();
		}
	}

	@Override
	public boolean handleCommand(Graphics g)
	{
		return paintRoute(g, false, -1, -1);
	}

	@Override
	public boolean isScrollable()
	{
		return true;
	}

	/*****************************************************************************************/

	protected boolean isVisible(TrackPoint pos)
	{
		int tx, ty;
		tx = MapView3.getX();
		ty = MapView3.getY();

		return isInView(pos, tx, ty);
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		if(!enable)
		{
			mapView.refresh();
		}
	}

	protected boolean isInView(TrackPoint pos, int vx, int vy)
	{
		if(HeadingTracker.offset == 0 || HeadingTracker.offset == 3)
		{
			if(pos != null && pos.posX >= vx && pos.posX <= vx + MapView3.viewWidth && pos.posY >= vy && pos.posY <= vy + MapView3.viewHeight)
			{
				return true;
			}
		}
		else
		{
			int hd;
			hd = MapView3.halfDiff;

			if(pos != null && pos.posX >= vx - hd && pos.posX <= vx + MapView3.viewWidth + hd && pos.posY >= vy + hd
					&& pos.posY <= vy + MapView3.viewHeight - hd)
			{
				return true;
			}

		}
		return false;
	}

	/*****************************************************************************************/

	/**
	 * Paint the track. The stroke buffers are rebuilt when needed, otherwise the buffered path is drawn at the current
	 * origin. Returns true only when drawing stops early at the anchor.
	 */
	public synchronized boolean paintRoute(Graphics g, boolean clearBuffers, int aVx, int aVy)
	{
		if(!enabled)
			return false;
		
		g = applyTransform(g);

		if(track == null)
		{
			return false;
		}

		int trackListSize = track.getPointCount();

		if(trackListSize == 0)
		{
			return false;
		}

		if(mapView != null)
		{
			// Buffers are rebuilt only when a reload is forced or the point count changed since
			// the last paint; the count acts as the route version, so an edit that keeps the count
			// the same keeps the old filtered nodes.
			if(clearBuffers || lastRouteVersion != trackListSize)
			{
				reapplyAnchor();
				// The last filtered nodes will now be in sync.
				lastRouteVersion = trackListSize;
			}
		}

		ObjectList<TrackPoint> panList = nodes;
		int panListSize = panList.size();
		Object[] nodeArray = panList.backingArray();

		if(panListSize == 0)
		{
			return false;
		}

		int nodeArrayLen = nodeArray.length;

		TrackPoint cur = null;
		TrackPoint nam = null;
		TrackPoint hap = null;

		// Insure that the node is in range. Just in case.
		if(selectedIndex >= 0 && nodeArrayLen > selectedIndex)
		{
			cur = (TrackPoint)(nodeArray[selectedIndex]);
		}

		// Insure that the node is in range. Just in case.
		if(nextIndex >= 0 && nodeArrayLen > nextIndex)
		{
			nam = (TrackPoint)(nodeArray[nextIndex]);
		}

		// Insure that the node is in range. Just in case.
		if(hoverIndex >= 0 && nodeArrayLen > hoverIndex)
		{
			hap = (TrackPoint)(nodeArray[hoverIndex]);
		}

		int sz, sz2, lineWidth;
		sz = MapSymbols.symbolSize() / 2;
		lineWidth = MapSymbols.penSize;
		sz2 = lineWidth / 2;

		int lc = strokeColor[0];

		boolean pending;
		int[] np = this.scratchPos;

		boolean isSmall = false;

		int prevWidth = CanvasOps.measureWidth(g, lineWidth);
		CanvasOps.setAntiAlias(g, true);
		if(aVx == -1)
		{
			aVx = MapView3.getX();
		}
		if(aVy == -1)
		{
			aVy = MapView3.getY();
		}

		int clr = g.getColor();
		g.setColor(lc);
		
		{
			TrackPoint firstT = (TrackPoint)(nodeArray[0]);

			np[0] = (firstT.posX - aVx);
			np[1] = (firstT.posY - aVy);

			pending = scalePoints(np);
		}

		pending |= AppController.pendingRefresh || lastRenderFlag;

		// Any change of node count, an unfiltered track or a newly seen pending point discards the
		// buffered strokes, so the loop below restrokes every node from scratch.
		pending |= this.track.unfiltered || lastNodeCount != panListSize || hasSelectionChanged();

		// Clear the stroke buffers so they are rebuilt below.
		if(pending)
		{
			if(mainBuffer != null)
			{
				mainBuffer.reset();
				outlineBuffer.reset();
			}

			// Storing the refresh flag makes the paint after a pending refresh also rebuild, so
			// the strokes drawn while clipping was active are replaced once the refresh clears.
			lastRenderFlag = AppController.pendingRefresh;
		}
		lastNodeCount = panListSize;

		// Screen position of the first node, used as origin of the buffered path.
		int ox = np[0];
		int oy = np[1];

		// A buffer holding more than one point is reused and only shifted to the first node's
		// current screen position, which avoids walking the whole node list on every pan.
		if(mainBuffer != null && !mainBuffer.hasOnePointOnly())
		{
			// Draw the buffered path at the current origin.
			drawPath(g, ox, oy, true);

			isSmall = cur != null;
		}
		else
		{
			TrackPoint lastT = null;
			TrackPoint thisT;
			boolean isActive = false;
			boolean allSegs;
			int lx = 0, ly = 0, px, py;

			for(int curIndex = 0; curIndex < panListSize; curIndex++)
			{
				thisT = (TrackPoint)(nodeArray[curIndex]);
				if(thisT == null)
					continue;

				// Skip points too close to the previous one.
				if(lastT != null && thisT.distanceTo(lastT) < 16)
					continue;

				allSegs = thisT.extra != null;

				if(allSegs && thisT.isMarked())
				{
					// No location, so no special point.
					if(thisT.posX <= 0)
					{
						lastT = null;
						continue;
					}

					np[0] = (thisT.posX - aVx);
					np[1] = (thisT.posY - aVy);

					scalePoints(np);

					lx = np[0];
					ly = np[1];

					if(isActive)
					{
						Point2d lsp = mainBuffer.getLastPoint();

						mainBuffer.moveTo(lx, ly);

						// A segment start closes the outline at the previous point.
						if(thisT.isSegmentStart())
						{
							outlineBuffer.moveTo((float)lsp.x, (float)lsp.y);
							outlineBuffer.lineTo(lx, ly);
						}
					}
				}

				// Calculate the point in question.
				np[0] = (thisT.posX - aVx);
				np[1] = (thisT.posY - aVy);

				scalePoints(np);
				px = np[0];
				py = np[1];

				// The first drawn point creates or resets the buffers and sets their origin.
				if(!isActive)
				{
					if(mainBuffer == null)
					{
						mainBuffer = new TrackDrawer(AppController.getInstance().getScreenWidth(), AppController.getInstance().getScreenHeight(), true);
						outlineBuffer = new TrackDrawer(AppController.getInstance().getScreenWidth(), AppController.getInstance().getScreenHeight(), false);
					}
					else
					{
						mainBuffer.reset();
						outlineBuffer.reset();
					}

					mainBuffer.setOrigin(px, py);
					outlineBuffer.setOrigin(px, py);

					isActive = true;
				}

				if(lastT == null)
				{
					mainBuffer.moveTo(px, py);
					lx = px;
					ly = py;
				}

				if(lastT != null)
				{
					if(!AppController.pendingRefresh)
					{
						mainBuffer.lineTo(px, py);
					}
					else if(isInView(lastT, aVx, aVy))
					{
						mainBuffer.lineTo(px, py);
					}
					// The previous point was clipped, restart the stroke there.
					else if(isInView(thisT, aVx, aVy))
					{
						mainBuffer.moveTo(lx, ly);
						mainBuffer.lineTo(px, py);
					}
				}

				// isSmall latches once. Without skipHead it is set by the selected, hovered or
				// previous node; with skipHead only the selected node sets it.
				if(cur != null && !isSmall && !skipHead && (cur == thisT || hap == thisT || lastT == thisT)
						|| skipHead && cur == thisT)
				{
					isSmall = true;
				}

				if(!AppController.pendingRefresh)
				{
					// Only the first and last nodes of a list whose points carry extra data get
					// the pointer image; unfiltered tracks instead get a small filled square at
					// every point.
					if(allSegs && (curIndex == 0 || curIndex == (panListSize - 1)))
					{
						g.drawImage(MapSymbols.pointerImage, px - sz, py - sz, 20);

					}
					else if(this.track.unfiltered)
					{
						g.setColor(0xFF);
						CanvasOps.setOrigin(g, px - 2 + 3, py - 2 + 3);
						g.fillRect(px - sz2, py - sz2, (float)lineWidth, (float)lineWidth);
						CanvasOps.pauseGraphics(g);
						g.setColor(lc);
					}
				}

				ly = py;
				lastT = thisT;
				lx = px;
			}

			// Extend the path to the pending point if it is visible.
			TrackPoint pendingT = track.getPendingPoint();
			if(pendingT != null && isInView(pendingT, aVx, aVy))
			{
				np[0] = (pendingT.posX - aVx);
				np[1] = (pendingT.posY - aVy);

				scalePoints(np);

				mainBuffer.lineTo(np[0], np[1]);
				lastHit = pendingT;
			}

			// A single node leaves nothing to stroke, so the route is drawn only from two nodes
			// on.
			if(panListSize > 1)
			{
				drawRoute(g);
			}

		}

		CanvasOps.measureWidth(g, prevWidth);

		if(nam != null && isInView(nam, aVx, aVy))
		{
			np[0] = (nam.posX - aVx);
			np[1] = (nam.posY - aVy);

			scalePoints(np);

			g.drawImage(MapSymbols.dotImage, np[0] - sz, np[1] - sz, 20);
		}

		// The anchor is cleared on every paint and set again below only when the pre-track path
		// applies, so a stale anchor never survives a paint.
		track.setAnchor(null);

		if(isSmall)
		{
			int ax;
			int ay;

			if(pathEnabled && anchorPos[0] != -1)
			{
				// pathEnd must be positive and not below pathStart; drawPreTrack checks the same
				// range and returns at once when it fails.
				if(!track.unfiltered && pathEnd > 0 && pathEnd >= pathStart)
				{
					np[0] = (anchorPos[0]);
					np[1] = (anchorPos[1]);

					scalePoints(np);

					g.setColor(MapSymbols.spurColor[0] | 0xff000000);

					ObjectList<TrackPoint> l = track.getActivePoints();
					int len = l.size();

					CanvasOps.measureWidth(g, lineWidth - 2);

					TrackPoint anchorT = l.elementAt(pathIndex);
					// pathStart is a fractional position along the list, for example 4.25 lies a
					// quarter of the way from point 4 to point 5; it is stored on the anchor point
					// before handing the point to the track.
					anchorT.listIndex = pathStart;
					this.track.setAnchor(anchorT);
					
					if(prePathEnabled)
					{
						if(redPath)
						{
							g.setRgb(0xff, 0x00, 0x00);
						}
						drawPreTrack(g, pathStart, pathEnd, l, aVx, aVy);
					}

					CanvasOps.measureWidth(g, prevWidth);
				}

				// The navigation icon marks the anchor, nothing more to draw.
				if(!track.cache.isDirty() && !skipHead && !track.unfiltered && MapSymbols.navigationIcon != null)
				{
					CanvasOps.setAntiAlias(g, false);
					g.setColor(clr);
					return true;
				}

				np[0] = anchorPos[0];
				np[1] = anchorPos[1];

				scalePoints(np);
			}
			else
			{
				np[0] = cur.posX - aVx;
				np[1] = cur.posY - aVy;

				scalePoints(np);
			}

			ax = np[0];
			ay = np[1];

			// The text is drawn only when the anchor lies strictly inside the view, so points on
			// the border are skipped.
			if(ax > 0 && ax < MapView3.viewWidth && ay > 0 && ay < MapView3.viewHeight)
			{
				if(showPoints)
				{
					MapSymbols.drawText(g, ax, ay);
				}

			}
		}

		CanvasOps.setAntiAlias(g, false);
		g.setColor(clr);

		if(this.track.unfiltered)
		{
			boolean close;
			close = cur != null && MathUtil.withinRadius(this.mapView.getCenterX(), this.mapView.getCenterY(), cur.posX, cur.posY,
					touchSlop);

			if(!close)
			{
				TrackPoint tp = track.getLastPoint();
				close = MathUtil.withinRadius(this.mapView.getCenterX(), this.mapView.getCenterY(), tp.posX, tp.posY,
						touchSlop);
			}

			// When the centre is within touchSlop of the selected point or of the track's last
			// point, the close icon is shown instead of the pen.
			Image icon = IconLoader.loadIconPlain(close ? "close_track.svg" : "pen.svg");
			CanvasOps.resetCanvas(g);

			g.drawImage(icon, halfWidth + MapSymbols.penSize, halfHeight
					- (icon.getHeight() + MapSymbols.penSize), 0);
		}

		return false;
	}

	/*****************************************************************************************/
}
