/*
 * Opens a stream connection to a URL and exposes its input stream as a GPS data source, keeping
 * the connection and stream in fields until close releases them. Either the URL constructor, or
 * the no-argument constructor followed by setSource, must run before getInputStream returns a
 * stream.
 */
package app.bluetooth;

import app.core.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.bluetooth2.Connector;
import app.bluetooth2.StreamConnection;

import gps.GpsReader;

import fendelor.apps.common.AppContext;

public class BtGpsReader
  implements GpsReader
{
  String url;
  StreamConnection connection;
  
  InputStream input = null;
  OutputStream output = null;
  
  public BtGpsReader()
  {
  }
  
  public BtGpsReader(String url) throws IOException
  {
    open(url);
  }

  /**
   * If the input stream cannot be opened, the connection is closed before the exception is
   * rethrown, so a failed open leaves input null.
   */
  private void open(String url) throws IOException
  {
    this.url = url;
    connection = null;
    try
    {
      connection = (StreamConnection)Connector.open(url);
    }
    catch (Exception e)
    {
      AppLog.logErrorTrace("BtGpsReader- open failed! Url:\""+this.url+"\"",e);
      throw e;
    }
    try
    {
      input = connection.openInputStream();
    }
    catch (Exception e)
    {
      AppLog.logErrorTrace("BtGpsReader- openInputStream() failed! ("+this.url+")",e);
      if ( connection!=null ) connection.close();
      throw e;
    }
  }
  
  
  public boolean isLive()
  {
    return false;
  }

  public void setSource(String url) throws IOException
  {
    open(url);
  }
  
  public InputStream getInputStream()
  {
    return input;
  }
  
  public String readLine()
  {
    return null;
  }
  
  /**
   * Each resource is closed in its own try so that one failure does not stop the rest; afterwards
   * getInputStream returns null.
   */
  public void close()
  {
    try
    {
      if ( input!=null ) input.close();
    }
    catch (Exception e)
    {
    }
    
    try
    {
      if ( output!=null ) output.close();
    }
    catch (Exception e)
    {
    }
    
    try
    {
      if ( connection!=null ) connection.close();
    }
    catch (Exception e)
    {
    }
    
    output = null;
    input = null;
    connection = null;
    AppContext.noop();
  }

  public String toString()
  {
    return url;
  }
}
