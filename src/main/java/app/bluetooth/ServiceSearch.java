/*
 * Runs a blocking service search on one remote device and collects the returned ServiceRecords
 * into the Vector it extends. The constructor starts the search, then waits on its own monitor
 * until serviceSearchCompleted sets done and notifies, or until the timeout passes. Callers read
 * the records afterwards with size and elementAt.
 */
package app.bluetooth;

import app.core.AppLog;
import app.core.MessageException;

import java.util.Vector;

import shared.onyx.lang.StringTable;

import bluetooth.BluetoothStateException;
import bluetooth.DeviceClass;
import bluetooth.DiscoveryAgent;
import bluetooth.DiscoveryListener;
import bluetooth.LocalDevice;
import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;
import bluetooth.UUID;

/** Simple Discovery class */
public class ServiceSearch 
  extends Vector
  implements DiscoveryListener
{
  private static final UUID[] defaultAttributes = new UUID[]
  { new UUID(0x100) };
  private DiscoveryAgent discoveryAgent;
  private long timeout;
  private boolean done;
  private RemoteDevice device;
  
  public ServiceSearch(RemoteDevice device, long timeout, UUID[] attributes) 
    throws MessageException, 
    InterruptedException, 
    BluetoothStateException
  {
    this.timeout = timeout;
    done = false;
    this.device = device;
    search(attributes);
  }
  
  public ServiceSearch(RemoteDevice rd, long timeout) 
    throws MessageException, 
    InterruptedException, 
    BluetoothStateException
  {
    this(rd,timeout,defaultAttributes);
  }

  private void search(UUID[] uuidSet) throws 
    MessageException, 
    InterruptedException, 
    BluetoothStateException 
  {
    done = false;
    LocalDevice localDevice = LocalDevice.getLocalDevice();
    discoveryAgent = localDevice.getDiscoveryAgent();
    // The search starts before the lock is taken, so a completion that arrives first has already
    // set done, and the wait below is skipped instead of running to the timeout.
    discoveryAgent.searchServices(null, uuidSet, device, this);
    
    synchronized (this)
    {
      if (!done)
      {
        wait(timeout);
      }
      // Still false means the timeout elapsed without a completion callback, so the caller gets a
      // MessageException carrying the timeout in milliseconds.
      if ( !done )
      {
        throw new MessageException(StringTable.err0016ServiceTimeout,""+timeout);
      }
    }
  }

  /**
   * respCode is not checked, so a search that ended without records also counts as done; callers
   * must test size.
   */
  public void serviceSearchCompleted(int transID, int respCode) 
  {
    AppLog.logInfo("serviceSearchCompleted-0",30);
    synchronized (this)
    {
      AppLog.logInfo("serviceSearchCompleted-1",30);
      done = true;
      notify();
      AppLog.logInfo("serviceSearchCompleted-2",30);
    }
  }

  public void servicesDiscovered(int transID,  ServiceRecord[] servRecord) 
  {
    // Null or empty batches are only logged. Each non-empty batch is appended, so records from
    // several callbacks pile up in arrival order.
    if ( servRecord==null || servRecord.length<=0)
    {
      AppLog.logInfo("servicesDiscovered(No)"+(servRecord==null ? 0 : servRecord.length), 10);
      return;
    }
    for (int i = 0; i < servRecord.length; i++)
    {
      addElement(servRecord[i]);
    }
  }

  public void inquiryCompleted(int discType) 
  {
  }

  public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) 
  {
  }
}
