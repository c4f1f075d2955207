/*
 * Reads an ESRI shapefile main file record by record and pairs each record with the next row from
 * an optional attribute stream. The constructor parses the 100-byte file header at once, which
 * leaves the stream at the first record. Each readNextRecord call then reads a record header,
 * picks a Record subclass from its shape type, lets it parse its own body, and attaches
 * attributes. Integers that the format stores big-endian are read with readInt(true); all others,
 * and every double, are read little-endian. Body parsers check their counts against the record's
 * content length before allocating arrays.
 */
package shapefile;

import java.io.IOException;

import app.geo2.Projection;
import app.io.BinaryReader;
import app.io.Seekable;
import app.logging2.Log2;

public class ShapefileReader
{
  private BinaryReader stream;
  private AttributeReader  attributeReader;
  public FileHeader header = new FileHeader();

  public ShapefileReader(Seekable shapeStream, Seekable attributeStream)
  throws IOException
  {
    // The header is read here, so the stream must start at the beginning of the file, and every
    // later read begins at a record.
    this.stream = new BinaryReader(shapeStream);
    this.header.read(this.stream);
    
    // Without an attribute stream, records are returned with attributes left null.
    if (attributeStream!=null)
      this.attributeReader = new AttributeReader(attributeStream);
  }
  
  public void setTransform(Projection t)
  {
  }
  
  /**
   * Returns null both at end of stream and after any read error, which is logged, so callers
   * cannot tell the two apart.
   */
  public Record readNextRecord()
  {      
    try
    {
      if (this.stream.isAtEnd())
        return null;
  
      RecordHeader recordHeader = new RecordHeader();
      recordHeader.read(this.stream);
      Record record = createRecord(recordHeader);
      // No projection is passed, so point coordinates stay as stored in the file.
      record.readBody(this.stream, null);
      
      // Attribute rows are consumed one per shape record, so both streams must stay in the same
      // order. A failed attribute read still returns the record, with attributes left unset.
      if (this.attributeReader != null)
      {
        try
        {
          record.attributes = this.attributeReader.read();
        }  
        catch (Exception e)
        {
          System.out.println("WARNING: "+e.getMessage());
          e.printStackTrace();
        }
      }
      return record;
    }
    catch (Exception e)
    {
      Log2.printError("readNextRecord", e);
      return null;
    }
  }
  
  /**
   * Reads a little-endian count and rejects negatives or values above maxCount. Callers derive
   * maxCount from the content length, so a count that the record's bytes could not hold fails
   * before any array is allocated.
   */
  private static int readCount(BinaryReader in, int maxCount)
  throws IOException
  {
    int count = in.readInt(false);
    if (count < 0 || count > maxCount)
      throw new IOException("invalid count: " + count);
    return count;
  }

  /**
   * Any other code yields null; the readBody call that follows then throws inside readNextRecord,
   * which logs it and returns null.
   */
  private static Record createRecord(RecordHeader head)
  {
    // shape type codes of the record header
    switch (head.shapeType)
    {
      case 0 :
        return new NullRecord(head);
      case 1 :
        return new PointRecord(head);
      case 3 :
        return new PolyLineRecord(head);
      case 5 :
        return new PolygonRecord(head);
      case 8 :
        return new MultiPointRecord(head);
    }
    return null;
  }
  
  static class FileHeader
  {
    //MAGIC NUMBER int
    //UNUSED 5 int's
    //FILE LENGTH INT BigEndian, in 16bit-Words
    public int fileLength;
    //VERSION INT
    public int version;
    //TYPE INT 
    public int shapeType;
    public double xMin;
    public double yMin;
    public double xMax;
    public double yMax;
    //UNUSED 4 objects in Double

    public void read(BinaryReader in)
    throws IOException
    {
      // Discards the big-endian file code, then skips the five unused ints (20 bytes).
      in.readInt(true);
      in.skip(5*4);
      // The length is stored in 16-bit words, so doubling gives bytes; 50 words means 100 bytes, a
      // header with no records.
      this.fileLength = (in.readInt(true) * 2);
      this.version = in.readInt(false);
      this.shapeType = in.readInt(false);
      this.xMin = in.readDouble(false);
      this.yMin = in.readDouble(false);
      this.xMax = in.readDouble(false);
      this.yMax = in.readDouble(false);
      // Skips the four trailing doubles, for 100 header bytes in total.
      in.skip(4*8);
    }
  }

  static class RecordHeader
  {
    public int recordNumber;
    public int contentLength;
    public int shapeType;
    
    public void read(BinaryReader in)
    throws IOException
    {
      this.recordNumber = in.readInt(true);
      // Converted from 16-bit words to bytes; the count includes the shape type int read next,
      // which is part of the record content.
      this.contentLength = (in.readInt(true) * 2);
      this.shapeType = in.readInt(false);
    }

    public String toString()
    {
      return "Nr."+this.recordNumber+", "+this.contentLength+", t: "+this.shapeType;
    }
  }

  public abstract static class Record
  {
    public RecordHeader recordHeader;
    public AttributeReader.AttributeTable attributes;
    
    protected Record(RecordHeader head)
    {
      this.recordHeader = head;
    }

    public abstract void readBody(BinaryReader in, Projection t)
    throws IOException;

    public String getAttribute(String key)
    {
      String ret = null;
      
      if (this.attributes != null)
        ret = this.attributes.getValue(key);
      
      return ret;
    }
    
    /**
     * Returns "-1" as a placeholder when no attributes are attached; this value heads the toString
     * output of polyline and polygon records.
     */
    public String getFirstValue()
    {
      String ret = "-1";
      
      if (this.attributes != null)
        ret = this.attributes.getValueAt(0);
      
      return ret;
    }
    
    public String getValueByKey(String key) throws Exception
    {
      String ret = null;
      
      if (this.attributes != null)
      {
        int pos = this.attributes.indexOf(key);
        ret = this.attributes.getValueAt(pos);
      }
      
      return ret;
    }
  }

  public static class NullRecord extends ShapefileReader.Record
  {
    public NullRecord(RecordHeader head)
    {
      super(head);
    }

    public void readBody(BinaryReader in, Projection t) {}
  }

  public static class PointRecord extends ShapefileReader.Record
  {
    public ShapefileReader.Point2 point = new ShapefileReader.Point2();

    public PointRecord(RecordHeader head)
    {
      super(head);
    }

    public void readBody(BinaryReader in, Projection t)
    throws IOException
    {
      this.point.read(in, t);
    }
  }

  public static class PolyLineRecord extends ShapefileReader.Record
  {
    public int[] parts;
    public ShapefileReader.Point2[] points;

    public PolyLineRecord(RecordHeader head)
    {
      super(head);
    }

    public void readBody(BinaryReader in, Projection t)
    throws IOException
    {
      //4 doubles, not used
      in.skip(4*8);

      // Each part index takes 4 bytes and each point 16, so with a content length of 168 bytes at
      // most 42 parts and 10 points pass the check.
      int numParts = readCount(in, this.recordHeader.contentLength / 4);
      int numPoints = readCount(in, this.recordHeader.contentLength / 16);

      this.parts = new int[numParts];
      for (int j = 0; j < numParts; j++)
      {
        this.parts[j] = in.readInt(false);
        // An index equal to numPoints is accepted and gives a part with no points.
        if (this.parts[j] < 0 || this.parts[j] > numPoints)
          throw new IOException("invalid part index: " + this.parts[j]);
      }

      this.points = new ShapefileReader.Point2[numPoints];
      for (int j = 0; j < numPoints; j++)
      {
        this.points[j] = new ShapefileReader.Point2();
        this.points[j].read(in, t);
      }
    }

    public String toString()
    {
      int start;
      StringBuffer sb = new StringBuffer();
      sb.append("(" + getFirstValue() + ")PolyLineRecord,");
      // Part j covers points from parts[j] up to the next part's start, or to the end for the last
      // part. Parts {0, 3} with 5 points print #0,3 and three points, then #3,2 and two.
      for (int j = 0; j < this.parts.length; j++)
      {
        if (j < (this.parts.length - 1))
        {
          start = this.parts[(j + 1)];
        }
        else
        {
          start = this.points.length;
        }
        sb.append("#");
        sb.append(this.parts[j]);
        sb.append(",");
        sb.append(String.valueOf(start - this.parts[j]));
        for (int i = this.parts[j]; i < start; i++)
        {
          sb.append(this.points[i].toString());
        }

      }

      return sb.toString();
    }
  }

  public static class PolygonRecord extends ShapefileReader.Record
  {
    public int[] parts;
    public ShapefileReader.Point2[] points;

    public PolygonRecord(RecordHeader head)
    {
      super(head);
    }

    public void readBody(BinaryReader in, Projection t)
    throws IOException
    {
      //4 doubles, not used
      in.skip(4*8);

      // Same layout as PolyLineRecord: bounding box, part count, point count, part start indices,
      // then points.
      int numParts = readCount(in, this.recordHeader.contentLength / 4);
      int numPoints = readCount(in, this.recordHeader.contentLength / 16);

      this.parts = new int[numParts];
      for (int j = 0; j < numParts; j++)
      {
        this.parts[j] = in.readInt(false);
        if (this.parts[j] < 0 || this.parts[j] > numPoints)
          throw new IOException("invalid part index: " + this.parts[j]);
      }

      this.points = new ShapefileReader.Point2[numPoints];
      for (int j = 0; j < numPoints; j++)
      {
        this.points[j] = new ShapefileReader.Point2();
        this.points[j].read(in, t);
      }
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append("(" + getFirstValue() + ")PolygonRecord,");
      for (int j = 0; j < this.parts.length; j++)
      {
        int start;
        if (j < (this.parts.length - 1))
          start = this.parts[(j+1)];
        else
          start = this.points.length;
        sb.append("#");
        sb.append(this.parts[j]);
        sb.append(",");
        sb.append(String.valueOf(start-this.parts[j]));
        for (int i = this.parts[j]; i < start; i++)
        {
          sb.append(this.points[i].toString());
        }
      }

      return sb.toString();
    }
  }

  public static class MultiPointRecord extends ShapefileReader.Record
  {
    public ShapefileReader.Point2[] points;

    public MultiPointRecord(RecordHeader head)
    {
      super(head);
    }

    public void readBody(BinaryReader in, Projection t)
    throws IOException
    {
      //4 doubles, not used
      in.skip(4*8);

      // Only the point count follows the skipped box here; it is bounded by 16 bytes per point.
      int numPoints = readCount(in, this.recordHeader.contentLength / 16);
      this.points = new ShapefileReader.Point2[numPoints];
      for (int j = 0; j < numPoints; j++)
      {
        this.points[j] = new ShapefileReader.Point2();
        this.points[j].read(in, t);
      }
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append("MultiPoint,");
      for (int j = 0; j < this.points.length; j++)
      {
        sb.append(this.points[j].toString());
      }
      return sb.toString();
    }
  }

  public static class Point2
  {
    public double x;
    public double y;

    /**
     * Consumes 16 bytes, x then y, and replaces them with the projection's output when a
     * projection is given.
     */
    void read(BinaryReader in, Projection t)
    throws IOException
    {
      this.x = in.readDouble(false);
      this.y = in.readDouble(false);
      if (t != null)
      {
        double[] arrayOfDouble = t.project(this.x, this.y);
        this.x = arrayOfDouble[0];
        this.y = arrayOfDouble[1];
      }
    }

    public String toString()
    {
      return "(" + this.x + ", " + this.y + ")";
    }
  }
}
