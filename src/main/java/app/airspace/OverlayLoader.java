/*
 * Builds every overlay feature up front from an INI-style file and then serves them in order. The
 * constructor reads the symbol count from the "Overlay" section and turns each "Symbol n" section
 * into a feature through createSymbol and the build and read helpers. Each section becomes a text,
 * polyline, polygon, rectangle or ellipse feature, and the results are kept in symbols, which
 * nextFeature only walks. Color numbers 1..9 are looked up as "Color1".."Color9" in a chain of the
 * caller's styles and built-in defaults. Unsupported fill and line kinds are tallied in artCounts
 * instead of being rejected.
 */
package app.airspace;

import app.core.IniConfig;
import app.core.ObjectList;
import app.geo2.Coordinate;
import app.geo2.MapMarker;
import app.geo2.Projection;
import app.logging2.Log2;
import app.style2.FillStyle;
import app.style2.LineStyle;
import app.style2.StyleEntry;
import app.style2.StyleProvider;
import app.style2.StyleProviderChain;
import app.style2.StyleSheet;
import overlay2.AreaFeature;
import overlay2.Feature2;
import overlay2.LineFeature;
import overlay2.PointFeature;
import overlay2.SizedFeature;
import overlay2.TextFeature;

import java.util.Enumeration;
import java.util.Hashtable;

public class OverlayLoader extends AbstractFeatureSource
{
   /**
    * Passed as the fillType flag. Area colors prefer a style's fill color, while lines and text
    * use lineColorFirst, which is false by default, and so prefer the pen color.
    */
   private static boolean areaColorFirst = true;
   private static boolean lineColorFirst;
   
   /**
    * Created on the first nextFeature call and then kept, so each stored feature is returned once.
    */
   private Enumeration<Feature2> elements;
   
   /**
    * Tally of unsupported fill and line kinds, keyed by text such as "Art: 3" or "StrichArt: 2",
    * with Integer counts as values.
    */
   public Hashtable artCounts = new Hashtable();
   
   private StyleProvider styles3;
   public ObjectList<Feature2> symbols;
   
   
   public OverlayLoader(StyleProvider styles, String filename, Projection projection) throws Exception
   {
      // The built-in Color1..Color9 pens are chained behind the caller's styles so that
      // resolveColor can find color numbers there.
      super(styles);
      
      // Create style-provider:
      this.styles3 = new StyleProviderChain
         (
            new StyleProvider[] { styles, createDefaultStyles() }
         );
      
      symbols = new ObjectList<Feature2>();
      
      Feature2 ovl;
      
      long t0 = System.currentTimeMillis(); //für Debug
      
      IniConfig config = new IniConfig(filename);
      
      long t1 = System.currentTimeMillis(); //für Debug
      
      long t2 = System.currentTimeMillis(); //für Debug
      
      // Liste der Objekte ermitteln:
      IniConfig.IniSection cfgLayer = config.getSection("Overlay");
      // A file without an "Overlay" section is rejected. A missing Symbols key counts as zero and
      // gives an empty overlay.
      if (cfgLayer == null)
      { throw new Exception("Section \"Overlay\" not found!"); }
      
      // This local shadows the symbols field, which is why the list is reached through
      // this.symbols below.
      int symbols = cfgLayer.getInt("Symbols", 0);
      
      // Liste der Symbolobjekte ermitteln, Feature-Objekte erzeugen:
      for (int n = 0;  n < symbols;  n++)
      {
         String symName = "Symbol " + (n + 1);
         
         // Symboleintrag(Section) Objekte ermitteln:
         IniConfig.IniSection cfgSymbol = config.getSection(symName);
         // Sections are numbered from 1 and must be contiguous. With Symbols=3, "Symbol 1" to
         // "Symbol 3" must all exist or loading fails.
         if (cfgSymbol == null)
         { throw new Exception("Symbol section not found \"" + symName + "\"!"); }
         
         // Overlay-Symbol erstellen:
         ovl = createSymbol(cfgSymbol);
         
         // Namen und Beschreibung zum Overlay-Symbol eintragen:
         if (ovl != null)
         {
            // Unsupported types come back as null and are left out. A kept symbol takes its
            // section name as both name and type, and a non-empty id key as its description.
            ovl.name = symName;
            String altText = cfgSymbol.getString("id", null);
            if (altText != null  &&  altText.length() > 0)
            { ovl.description = altText; }
            ovl.type = symName;
            
            this.symbols.append(ovl);
         }
      }
      
      long t3 = System.currentTimeMillis(); //for Debug
   }
   
   /**
    * Default pen of width 1 in the given RGB color.
    */
   private static LineStyle createPen(int color)
   {
      LineStyle pen = new LineStyle();
      pen.color = color;
      pen.width = 1;
      return pen;
   }
   
   // Numbers 1..9 refer to the styles "Color1".."Color9", any other value is a color itself.
   private int resolveColor(int number, boolean fillType) throws Exception
   {
      // Values outside 1..9, including 0 and negatives, are colors already and pass through
      // unchanged, for example 0xff0000. For a style number, an unknown style throws. A line
      // request takes the pen color; a fill request takes the fill color. Either falls back to the
      // pen color and finally to 0. When Color3 resolves to the default pen, Col=3 gives 0x0000ff.
      if (number < 1  ||  number > 9)
      { return number; }
      
      String name = "Color" + number;
      StyleEntry entry = styles3.getStyle(name);
      if (entry == null)
      { throw new Exception("No drawing style found \"" + name + "\"!"); }
      
      LineStyle pen = entry.getLineStyle();
      if (!fillType)
      {
         if (pen != null)
         { return pen.color; }
      }
      
      FillStyle brush = entry.getFillStyle();
      if (fillType && brush != null)
      {
         return brush.color;
      }
      // Return line-color:
      if (pen != null)
      { return pen.color; }
      
      return 0;
   }
   
   private PointFeature buildText(IniConfig.IniSection cfg) throws Exception
   {
      PointFeature feature = new PointFeature();
      
      feature.points = readPosition(cfg);
      // Text stores its resolved color in level, using the line preference. Col defaults to 1,
      // which selects style Color1.
      feature.level = resolveColor(cfg.getInt("Col", 1), lineColorFirst);
      feature.label = cfg.getString("Text", "");
      // Size and Dir carry an offset of 100. The default Size 140 gives radius 40 and the default
      // Dir 100 gives distance 0. A Size below 100 also falls back to radius 40, while exactly 100
      // gives 0.
      feature.radius = cfg.getInt("Size", 140) - 100;
      if (feature.radius < 0)
      {
         feature.radius = 40;
      }
      feature.distance = cfg.getInt("Dir", 100) - 100;
      return feature;
   }
   
   private TextFeature buildPolyline(IniConfig.IniSection cfg) throws Exception
   {
      TextFeature feature = new TextFeature();
      feature.points = readPoints(cfg);
      feature.style = readLineStyle(cfg);
      return feature;
   }
   
   private AreaFeature buildPolygon(IniConfig.IniSection cfg) throws Exception
   {
      AreaFeature feature = new AreaFeature();
      feature.points = readPoints(cfg);
      feature.style = readLineStyle(cfg);
      feature.paint = readAreaStyle(cfg);
      return feature;
   }
   
   private LineFeature buildRectangle(IniConfig.IniSection cfg) throws Exception
   {
      LineFeature feature = new LineFeature();
      feature.points = readPosition(cfg);
      feature.style = readLineStyle(cfg);
      feature.paint = readAreaStyle(cfg);
      // A rectangle is anchored at one position, and its Width and Height are stored as minSize
      // and maxSize, both 20 by default.
      feature.minSize = cfg.getInt("Width", 20);
      feature.maxSize = cfg.getInt("Height", 20);
      return feature;
   }
   
   private SizedFeature buildEllipse(IniConfig.IniSection cfg) throws Exception
   {
      SizedFeature feature = new SizedFeature();
      feature.points = readPosition(cfg);
      feature.style = readLineStyle(cfg);
      feature.paint = readAreaStyle(cfg);
      feature.width = cfg.getInt("Width", 20);
      feature.height = cfg.getInt("Height", 20);
      return feature;
   }
   
   private void countArt(String name)
   {
      // A name seen for the first time starts at 1, and later calls raise its count by one.
      Integer cnt = (Integer) artCounts.get(name);
      int c = (cnt != null) ? cnt.intValue() : 0;
      artCounts.put(name, new Integer(++c));
   }
   
   static MapMarker[] readPosition(IniConfig.IniSection cfg)
   {
      MapMarker[] points = new MapMarker[1];
      double x = cfg.getDouble("XKoord", 0);
      double y = cfg.getDouble("YKoord", 0);
      // Coordinate takes y before x, so YKoord is passed first. Missing keys place the point at 0,
      // 0.
      Coordinate coord = new Coordinate(y, x, 0);
      points[0] = new MapMarker(coord);
      
      return points;
   }
   
   private MapMarker[] readPoints(IniConfig.IniSection cfg)
   {
      ObjectList<MapMarker> points1 = new ObjectList<MapMarker>();
      // Punkte sets the point count, and the keys are numbered from 0: Punkte=2 reads
      // XKoord0/YKoord0 and XKoord1/YKoord1. A count of 0 gives an empty array, and a negative
      // count makes the array allocation throw.
      int pointCount = cfg.getInt("Punkte", 0);
      MapMarker[] points2 = new MapMarker[pointCount];
      for (int n = 0;  n < pointCount;  n++)
      {
         double x = cfg.getDouble("XKoord" + n, 0);
         double y = cfg.getDouble("YKoord" + n, 0);
         Coordinate coord = new Coordinate(y, x, 0);
         points2[n] = new MapMarker(coord);
      }
      return points2;
   }
   
   private static StyleSheet createDefaultStyles()
   {
      StyleSheet styles = new StyleSheet();
      // define default colors for draw operators
      styles.addStyle("Color1", createPen(0xff0000), null);
      styles.addStyle("Color2", createPen(0x00ff00), null);
      styles.addStyle("Color3", createPen(0x0000ff), null);
      styles.addStyle("Color4", createPen(0xffff00), null);
      styles.addStyle("Color5", createPen(0x000000), null);
      styles.addStyle("Color6", createPen(0xffffff), null);
      styles.addStyle("Color7", createPen(0x000000), null);
      styles.addStyle("Color8", createPen(0xff00ff), null);
      styles.addStyle("Color9", createPen(0x00ffff), null);
      return styles;
   }
   
   private FillStyle readAreaStyle(IniConfig.IniSection cfg) throws Exception
   {
      FillStyle paint = new FillStyle();
      paint.color = resolveColor(cfg.getInt("Col", 1), areaColorFirst);
      styles3.applyFillStyle(paint);
      
      // Area 1 means no fill and returns null, and Area 2 returns the solid fill. Any other kind
      // is counted under "Art: n" but still returns the same fill.
      int fillIdx = cfg.getInt("Area", 1);
      switch (fillIdx)
      {
      //ignore      
         case 1:
      return null;
      
      //Full-fill      
         case 2:
      return paint;
      
      // andere Art
         default:
         countArt("Art: " + fillIdx);
      return paint;
      }
   }
   
   private LineStyle readLineStyle(IniConfig.IniSection cfg) throws Exception
   {
      LineStyle lineStyle = new LineStyle();
      lineStyle.color = resolveColor(cfg.getInt("Col", 1), lineColorFirst);
      // Width is Size minus 100, so the default 103 gives 3 and Size=101 gives 1. Smaller values
      // are not clamped.
      lineStyle.width = cfg.getInt("Size", 103) - 100;
      styles3.applyLineStyle(lineStyle);
      
      // only Art 1 is handled, other line kinds are counted
      int artCode = cfg.getInt("Art", 1);
      switch (artCode)
      {
      case 1:
      break;
         default:
         countArt("StrichArt: " + artCode);
      }
      return lineStyle;
   }
   
   @Override
   public Feature2 nextFeature()
   {
      if (this.elements == null)
      { this.elements = this.symbols.elements(); }
      
      // get next feature:
      if (this.elements.hasMoreElements())
      { return (Feature2) this.elements.nextElement(); }
      
      // Returns null after the last feature and keeps doing so, since the enumeration is never
      // restarted.
      return null;
   }
   
   Feature2 createSymbol(IniConfig.IniSection cfg) throws Exception
   {
      // Typ selects the builder: 2 text, 3 polyline, 4 polygon, 5 rectangle, and 6 and 7 both
      // ellipse. A missing Typ reads as 0 and, like any other value, is logged and yields null,
      // which the constructor skips.
      int symType = cfg.getInt("Typ", 0);
      
      // create overlay-symbol:
      switch (symType)
      {
      case 2:
      return buildText(cfg);
      
      case 3:
      return buildPolyline(cfg);
      
      case 4:
      return buildPolygon(cfg);
      
      case 5:
      return buildRectangle(cfg);
      
      case 6:
      return buildEllipse(cfg);
      
         case 7:
      return buildEllipse(cfg);
   
      default:
         Log2.info("OvlLoader: Unsupported type \"" + symType + "\"!");
      return null;
      }
   }
   
}
