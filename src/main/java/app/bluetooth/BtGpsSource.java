/*
 * Wraps a discovered remote device as a named GPS source and turns it into a reader on demand.
 * discoverDevices fills a list with one entry per device found by a blocking inquiry, and
 * createReader searches that device's services for a connection URL to hand to BtGpsReader.
 */
package app.bluetooth;

import app.core.AppLog;
import app.core.MessageException;

import java.io.IOException;

import shared.onyx.lang.StringTable;

import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;

import gps.GpsReader;
import gps.Moniker;
import gps.MonikerList;

public class BtGpsSource
  implements Moniker
{
  private String name;
  private RemoteDevice device;
  
  public BtGpsSource(String name, RemoteDevice device)
  {
    this.name = name;
    this.device = device;
  }
  
  static public void discoverDevices(MonikerList list) throws MessageException, InterruptedException
  {
    // Blocks for up to 40 000 ms; on timeout DeviceDiscovery throws and nothing is added to the
    // list.
    DeviceDiscovery d = new DeviceDiscovery(1000*40);
    for (int i = 0; i < d.size(); i++)
    {
      RemoteDevice rd = (RemoteDevice)d.elementAt(i);
      list.add(new BtGpsSource(friendlyName(rd), rd));
    }
  }

  /**
   * Falls back step by step: getFriendlyName(false), then getFriendlyName(true), then the
   * Bluetooth address, then a fixed text. A failing call is only logged, and the next step is
   * tried.
   */
  private static String friendlyName(RemoteDevice device)
  {
    if ( device==null )
    {
      return "No Device";
    }
    String name = null;
    try
    {
      name = device.getFriendlyName(false);
    }
    catch (Exception e2)
    {
      AppLog.logErrorLine("BtDevice: getFriendlyName(false) failed!");
    }
    
    if ( name==null )
    {
      try
      {
        name = device.getFriendlyName(true);
      }
      catch (Exception e2)
      {
        AppLog.logErrorLine("BtDevice: getFriendlyName(true) failed!");
      }
    }
    if ( name==null )
    {
      try
      {
        name = device.getBluetoothAddress();
      }
      catch (Exception e2)
      {
        AppLog.logErrorLine("BtDevice: getBluetoothAddress() failed!");
      }
    }
    if ( name==null )
    {
      name = "Unkown";
    }
    return name;
  }

  public GpsReader createReader() throws IOException
  {
    try
    {
      // A search that returns no records throws here. Like any other failure in this block,
      // including a failed BtGpsReader, it lands in the fallback below.
      ServiceSearch s = new ServiceSearch(device, 1000*30);
      if ( s.size()<1 ) 
      {
        throw new MessageException(StringTable.err0015CreateReader);
      }
      ServiceRecord r = (ServiceRecord)s.elementAt(0);
      String url = r.getConnectionUrl(0, false);
      return new BtGpsReader(url);
    }
    catch (Exception e)
    {
      AppLog.logErrorTrace("Creating BtGpsReader for service failed! Try alternative method!", e);
      // The fallback URL is built from the device address alone, without a service record; if this
      // reader fails too, its IOException reaches the caller.
      String url = "btspp://" + device.getBluetoothAddress() + ":1";
      return new BtGpsReader(url);
    }
  }

  public String getName()
  {
    return name;
  }
}
