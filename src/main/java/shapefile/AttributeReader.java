package shapefile;

import java.io.IOException;

import app.io.BinaryReader;
import app.io.Seekable;

/**
 * Reads the attribute rows of a shapefile from its dBASE (.dbf) file, one row per call of
 * {@link #read()}, in the order of the shape records.
 */
public class AttributeReader
{
  private BinaryReader stream;
  private String[] names;
  private int[] lengths;
  private int recordCount;
  private int recordLength;
  private int rowsRead;

  /**
   * Reads the file header and the field descriptors, so the stream must be positioned at the
   * start of the file. Afterwards it stands at the first row.
   */
  public AttributeReader(Seekable attributeStream)
  throws IOException
  {
    this.stream = new BinaryReader(attributeStream);
    // version byte and date of the last update (3 bytes)
    this.stream.skip(4);
    this.recordCount = this.stream.readInt(false);
    int headerLength = this.stream.readShort(false) & 0xFFFF;
    this.recordLength = this.stream.readShort(false) & 0xFFFF;
    this.stream.skip(20);
    // Each field descriptor takes 32 bytes; the header ends with the terminator byte 0x0D.
    int fieldCount = (headerLength - 32 - 1) / 32;
    this.names = new String[fieldCount];
    this.lengths = new int[fieldCount];
    for (int i = 0; i < fieldCount; i++)
    {
      byte[] name = this.stream.readBytes(11);
      int end = 0;
      while (end < name.length && name[end] != 0)
        end++;
      this.names[i] = new String(name, 0, end, "ISO-8859-1").trim();
      // field type, reserved 4 bytes
      this.stream.skip(5);
      this.lengths[i] = this.stream.readUnsignedByte();
      // decimal count, reserved 14 bytes
      this.stream.skip(15);
    }
    this.stream.skip(headerLength - 32 - fieldCount * 32);
  }

  /**
   * Returns the next row, or null after the last one. Rows marked as deleted are returned too, so
   * rows and shape records stay paired.
   */
  public AttributeTable read()
  throws IOException
  {
    if (this.rowsRead >= this.recordCount)
      return null;
    byte[] row = this.stream.readBytes(this.recordLength);
    this.rowsRead++;
    String[] values = new String[this.names.length];
    // The first byte is the deletion flag; the fields follow as padded text.
    int offset = 1;
    for (int i = 0; i < values.length; i++)
    {
      int length = Math.min(this.lengths[i], row.length - offset);
      values[i] = length > 0 ? new String(row, offset, length, "ISO-8859-1").trim() : "";
      offset += this.lengths[i];
    }
    return new AttributeTable(this.names, values);
  }

  /**
   * The field values of one row, by field name or column index.
   */
  public static class AttributeTable
  {
    private String[] names;
    private String[] values;

    public AttributeTable(String[] names, String[] values)
    {
      this.names = names;
      this.values = values;
    }

    /**
     * @return the column of the field, compared without case, or -1 for an unknown field
     */
    public int indexOf(String key)
    {
      for (int i = 0; i < this.names.length; i++)
        if (this.names[i].equalsIgnoreCase(key))
          return i;
      return -1;
    }

    /**
     * @return the value in the column, or null for a column the row does not have
     */
    public String getValueAt(int index)
    {
      return index >= 0 && index < this.values.length ? this.values[index] : null;
    }

    /**
     * @return the value of the field, or null for an unknown field
     */
    public String getValue(String key)
    {
      return getValueAt(indexOf(key));
    }
  }
}
