/*
 * Writer that sends text to a socket connection's output stream through an OutputStreamWriter. It
 * flushes after every write call, so each reply reaches the client at once instead of waiting in
 * the buffer.
 */
package ftp;

import app.bluetooth2.SocketConnection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ReplyWriter
  extends Writer
{

    public void write(final char[] buffer) throws IOException
    {
        writer.write(buffer);
        writer.flush();
    }

    public void write(final char[] buffer,final int offset, final int length) throws IOException
    {
        writer.write(buffer,offset,length);
        writer.flush();
    }

    public void write(final int arg0) throws IOException
    {
        writer.write(arg0);
        writer.flush();
    }

    public void write(final String str) throws IOException
    {
        writer.write(str);
        writer.flush();
    }

    public void write(final String str, final int offset, final int length) throws IOException
    {
        writer.write(str,offset,length);
        writer.flush();
    }

    private FtpConfig session;
    private java.io.OutputStreamWriter writer;

    public ReplyWriter(SocketConnection connection, FtpConfig session)
        throws IOException
    {
        // No charset is given, so the platform default encoding turns the characters into bytes.
        writer = new OutputStreamWriter(connection.openOutputStream());
        this.session = session;
    }

    public void close() throws IOException
    {
         // Closing the stream writer also closes the connection's output stream under it.
         writer.close();
    }

    public void flush() throws IOException
    {
         writer.flush();
    }

}
