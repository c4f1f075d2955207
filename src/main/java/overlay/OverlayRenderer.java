/*
 * Paints the map features held in a set of cells, building one overlay per feature and painting
 * each overlay at most once per call. Overlays are cached on the feature itself and reused while
 * they belong to the same map source.
 */
package overlay;

import app.core.ObjectList;
import overlay2.AreaFeature;
import overlay2.Cell;
import overlay2.Feature2;
import overlay2.LineFeature;
import overlay2.Painter;
import overlay2.PointFeature;
import overlay2.SizedFeature;
import overlay2.TextFeature;
import app.geo2.BoundingBox;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import app.geo3.MapSource;

public class OverlayRenderer
{
    private Hashtable<Painter, String> paintedInstances;

    public OverlayRenderer()
    {
        this.paintedInstances = new Hashtable<Painter, String>();
    }

    private static Painter getOverlay(Feature2 f, MapSource canvas)
    {
        if(f == null) return null;

        Painter pai = f.painter;
        // A cached painter is reused only for the same map source instance; otherwise a new
        // overlay replaces it on the feature.
        if(pai != null
           && pai.getCanvas() == canvas)
        {
            return f.painter;
        }

        // Types are tested in this order and the first match wins; features of any other type get
        // no painter.
        if(f instanceof TextFeature)
            return f.painter = new PolylineOverlay((TextFeature) f, canvas);
        else if(f instanceof LineFeature)
            return f.painter = new RectOverlay((LineFeature) f, canvas);
        else if(f instanceof SizedFeature)
            return f.painter = new CircleOverlay((SizedFeature) f, canvas);
        else if(f instanceof AreaFeature)
            return f.painter = new OutlinedPolylineOverlay((AreaFeature) f, canvas);
        else if(f instanceof PointFeature)
            return f.painter = new LabelOverlay((PointFeature) f, canvas);

        return null;
    }

    public void drawAll(Graphics c, MapSource canvas, int ox, int oy, Cell[] cells, BoundingBox canvasArea)
    {
        // Features shared by several cells would otherwise be painted once per cell, so each
        // painted overlay is recorded and skipped afterwards.
        paintedInstances.clear();

        for(int nc=0; nc<cells.length; nc++)
        {
            Cell cell = cells[nc];

            if(cell == null) continue;

            ObjectList<Feature2> objs = cell.features;
            if(objs == null) continue;

            int total = objs.size();
            for(int i=0; i<total; i++)
            {
                Painter pai = getOverlay(objs.elementAt(i), canvas);
                if(pai == null) continue;

                Object res = paintedInstances.get(pai);
                if(res != null) continue; // already painted!

                pai.paint(c, ox, oy);
                paintedInstances.put(pai, "#USED");
            }
        }
    }
}
