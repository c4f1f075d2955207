/*
 * Turns the records of a shapefile into overlay features and hands them out one per call. The
 * constructor opens the shape stream and an optional .dbf stream beside it, passes both to a
 * ShapefileReader along with the projection, and may read a .prop.mf file naming the attribute
 * columns for object name and style. nextFeature pulls records through appendSymbols.
 * appendSymbols makes one feature per part of a line or polygon record, or one per point record,
 * and buffers them in pendingSymbols. Both streams stay open from construction until the reader
 * runs out of records, and nextFeature closes them then.
 */
package app.airspace;

import app.core.ConfigTable;
import app.core.ObjectList;
import app.geo2.MapMarker;
import app.geo2.Projection;
import app.io.FileJob;
import app.io.SeekableStream;
import app.style2.StyleProvider;
import app.style2.StyleSheet;
import overlay2.AreaFeature;
import overlay2.Feature2;
import overlay2.SizedFeature;
import overlay2.TextFeature;
import shapefile.ShapefileReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads an Esri Shapefile to 2D-Drawobjects.
 */
public class DbfOverlayLoader extends AbstractFeatureSource
{
   /**
    * Shared stateless factories handed to createFeature. Each ignores its context and builds a
    * fresh feature of one kind: polyline records become TextFeature, polygons AreaFeature and
    * point records SizedFeature.
    */
   private static FeatureFactory polylineFactory = new FeatureFactory()
   {
      @Override
      public Feature2 build(Object context)
      { return new TextFeature(); }
   };
   private static FeatureFactory polygonFactory = new FeatureFactory()
   {
      @Override
      public Feature2 build(Object context)
      { return new AreaFeature(); }
   };
   private static FeatureFactory ellipseFactory = new FeatureFactory()
   {
      @Override
      public Feature2 build(Object context)
      { return new SizedFeature(); }
   };
   
   
   /**
    * Attribute column names taken from the property file. Both stay null without one, and then
    * features get no name and no style from the record.
    */
   private String objectNameField;
   private String objectTypeField;
   
   private StyleProvider styles4;
   /**
    * Features built from the current record. symbolIndex is the position of the next one to hand
    * out, and a value equal to the list size means the buffer is used up.
    */
   private ObjectList<Feature2> pendingSymbols;
   private ShapefileReader shapeReader;
   private SeekableStream shapeStream;
   /**
    * Null when no .dbf file sits beside the shapefile. The reader then gets null as its attribute
    * stream, and closing this stream is skipped.
    */
   private SeekableStream dbfStream;
   private int symbolIndex;
   
   
   // Creation
   
   public DbfOverlayLoader(StyleProvider styles, String filename, Projection projection) throws Exception
   {
      super(styles);
      this.objectNameField = null;
      this.objectTypeField = null;
      this.pendingSymbols = new ObjectList<Feature2>();
      this.symbolIndex = 0;
      this.styles4 = styles;
      
      // Create input:
      String dbfFile = FileJob.stripExtension(filename) + ".dbf";
      if (FileJob.existsSimple(dbfFile))
      { this.dbfStream = new SeekableStream(dbfFile); }
      
      this.shapeStream = new SeekableStream(filename);
      this.shapeReader = new ShapefileReader(this.shapeStream, this.dbfStream);
      shapeReader.setTransform(projection);
      
      // Optional property file, falling back to "global.prop.mf" in the same directory:
      String propFile = FileJob.stripExtension(filename) + ".prop.mf";
      if (!FileJob.isExisting(propFile))
      { propFile = FileJob.joinPath(FileJob.parentPath(filename), "global.prop.mf"); }
      
      // Checked again because the fallback file may be missing too. With no property file at all,
      // both field names stay null.
      if (FileJob.existsSimple(propFile))
      {
         try
         {
         final ConfigTable props = new ConfigTable();
         // FileJob hands the file's stream to processStreams. props is final so the anonymous
         // subclass can load into it.
         new FileJob(propFile)
         {
            @Override
            protected void processStreams(InputStream in, OutputStream out, Object context)
            { props.load(in); }
         }
         .execute();
         
         // Both keys must be present. A missing one throws, and the catch rethrows a plain
         // Exception that keeps only the original message and adds the property file's name.
         this.objectNameField = props.getRequiredString("ObjectNameField");
         this.objectTypeField = props.getRequiredString("ObjectTypeField");
         }
         catch (Exception exc)
         { throw new Exception(exc.getMessage() + " in File \"" + propFile + "\""); }
      }
   }
   
   // Converts one shape record into features and appends them to the given list (or a new one).
   private ObjectList<Feature2> appendSymbols(ShapefileReader.Record shape, ObjectList<Feature2> ovlObj) throws Exception
   {
      // A null list makes this method build and return a fresh one. nextFeature passes its own
      // buffer and relies on the appends, not on the return value.
      if (ovlObj == null)
      { ovlObj = new ObjectList<Feature2>(); }
      
      String name = null;
      String symStyle = null;
      
      // read shape attributes:
      if (this.objectNameField != null)
      { name = shape.getValueByKey(this.objectNameField); }
      
      if (this.objectTypeField != null)
      { symStyle = shape.getValueByKey(this.objectTypeField); }
   
      // Name, type and style value are read once per record and are copied onto every feature cut
      // from it.
      String type = shape.getAttribute("\n");
      
      if (shape instanceof ShapefileReader.PolyLineRecord)
         {
         ShapefileReader.PolyLineRecord shapeChain = (ShapefileReader.PolyLineRecord) shape;
   
         //get each part:
         for (int i = 0;  i < shapeChain.parts.length;  i++)
            {
            // Each part runs from its own start offset up to the next part's start, or to the end
            // of the point array for the last part. With parts {0, 3} and 5 points, part 0 takes
            // points 0..2 (size 3) and part 1 takes points 3..4 (size 2).
            int first = shapeChain.parts[i];
            int last = ((i < (shapeChain.parts.length - 1))
                            ? shapeChain.parts[i + 1]
                            : shapeChain.points.length);
            int line_size = last - first;
   
            //build:
            TextFeature line1 = (TextFeature) createFeature(TextFeature.class, polylineFactory, shapeChain);
            line1.points = new MapMarker[line_size];
   
            //for each point in part:
            for (int j = first;  j < last; j++)
               {
               ShapefileReader.Point2 point2 = shapeChain.points[j];
               double y = point2.y;
               double x = point2.x;
   
               // Points are indexed from 0 within the part, and the flag is true only for the
               // part's last point, where last - j == 1 (point 4 in part 3..4). y is passed before
               // x, with 0 as the third value.
               line1.points[j - first] = createShape(line1, j - first, (last - j == 1), y, x, 0);
               } // next point
      
            // When the style column holds a value, it is looked up as a line style; otherwise the
            // feature keeps the style it was created with.
            line1.name = name;
            line1.type = type;
            
            //Adapt style:
            if (symStyle != null)
            { line1.style = StyleSheet.getLineStyle(this.styles4, symStyle); }
   
            ovlObj.append(line1);
            } // next part
   
         return ovlObj;
         }
   
      if (shape instanceof ShapefileReader.PointRecord)
         {
         ShapefileReader.PointRecord shapePoint = (ShapefileReader.PointRecord) shape;
         ShapefileReader.Point2 point2 = shapePoint.point;
         double y = point2.y;
         double x = point2.x;
   
         //build:
         SizedFeature line1 =
            (SizedFeature) createFeature(SizedFeature.class, ellipseFactory, shapePoint);
         // A point record yields exactly one single-point feature of fixed size 20 by 20, and its
         // only point is flagged as the last one.
         line1.points = new MapMarker[1];
         line1.points[0] = createShape(line1, 0, true, y, x, 0);
         line1.width = 20;
         line1.height = 20;
         line1.name = name;
         line1.type = type;
         
         //Adapt style:
         if (symStyle != null)
         { line1.style = StyleSheet.getLineStyle(this.styles4, symStyle); }
   
         ovlObj.append(line1);
         return ovlObj;
         }
   
      if (shape instanceof ShapefileReader.PolygonRecord)
         {
         ShapefileReader.PolygonRecord shapePlygon = (ShapefileReader.PolygonRecord) shape;
   
         //for each part:
         for (int i = 0;  i < shapePlygon.parts.length;  i++)
            {
            // Parts are split exactly as for polylines, but each becomes an AreaFeature whose
            // points are copied in stored order. Its style is also looked up with getLineStyle.
            int first = shapePlygon.parts[i];
            int last = ((i < (shapePlygon.parts.length - 1))
                            ? shapePlygon.parts[i + 1]
                            : shapePlygon.points.length);
            int line_size = last - first;
      
            //Create area-object
            AreaFeature line1 =
               (AreaFeature) createFeature(AreaFeature.class, polygonFactory, shapePlygon);
            line1.points = new MapMarker[line_size];
      
            //for each point in part:
            for (int j = first;  j < last;  j++)
               {
               ShapefileReader.Point2 point2 = shapePlygon.points[j];
               double y = point2.y;
               double x = point2.x;
   
               line1.points[j - first] = createShape(line1, j - first, (last - j == 1), y, x, 0);
               } //next point
   
            line1.name = name;
            line1.type = type;
            
            //Adapt style:
            if (symStyle != null)
            { line1.style = StyleSheet.getLineStyle(this.styles4, symStyle); }
   
            ovlObj.append(line1);
            } //next part
         
         return ovlObj;
      }
   
      // Any other record kind aborts the read through nextFeature, and the message carries the
      // record's class name.
      throw new Exception("Unsupported shape \"" + shape.getClass().getName());
   }
   
   // Returns the buffered features of the current record; reads the next record when they are used up.
   @Override
   public Feature2 nextFeature() throws Exception
   {
      // Buffer empty or used up: refill from the next record. This returns null at the end of the
      // file; records that yield no features (for example zero parts) are skipped.
      if (this.symbolIndex >= this.pendingSymbols.size())
      {
         // Reset before reading so that the buffer holds only the next record's features and the
         // index points at the first of them.
         this.symbolIndex = 0;
         this.pendingSymbols.clear();
         
         ShapefileReader.Record shape = this.shapeReader.readNextRecord();
         while (shape != null)
            {
            appendSymbols(shape, this.pendingSymbols);
            
            // symbolIndex is 0 here, so this tests whether the record produced at least one
            // feature. The first one is returned now, and the remaining ones come from the last
            // lines of this method on later calls.
            if (this.pendingSymbols.size() > this.symbolIndex)
               {
               Feature2 symbol = this.pendingSymbols.elementAt(this.symbolIndex);
               this.symbolIndex++;
               return symbol;
               }
            shape = this.shapeReader.readNextRecord();
            }
         
         // All records are read: the files are closed.
         this.shapeStream.close();
         if (this.dbfStream != null)
         { this.dbfStream.close(); }
         return null;
      }
      
      // The buffer still has features, so the next one is handed out in append order. For example,
      // a three-part polyline yields its parts at indices 0, 1 and 2 over three calls.
      Feature2 symbol = this.pendingSymbols.elementAt(this.symbolIndex);
      this.symbolIndex++;
      return symbol;
   }
      
}
