/*
 * Runs a blocking Bluetooth device inquiry and collects each RemoteDevice it finds into the Vector
 * it extends. The constructor starts the inquiry, then waits on its own monitor until
 * inquiryCompleted sets done and notifies, or until the timeout passes.
 */
package app.bluetooth;

import app.core.AppLog;
import app.core.MessageException;

import java.util.Vector;

import shared.onyx.lang.StringTable;

import bluetooth.DeviceClass;
import bluetooth.DiscoveryAgent;
import bluetooth.DiscoveryListener;
import bluetooth.LocalDevice;
import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;

/** Simple Discovery class */
public class DeviceDiscovery 
  extends Vector
  implements DiscoveryListener
{
  private DiscoveryAgent discoveryAgent;
  private long timeout;
  private boolean done;
  
  /**
   * Returns only after the inquiry has completed; timeout is in milliseconds and bounds the wait.
   */
  public DeviceDiscovery(long timeout) throws MessageException, InterruptedException 
  {
    this.timeout = timeout;
    done = false;
    discover();
  }

  private void discover() throws 
    MessageException, 
    InterruptedException 
  {
    done = false;
    LocalDevice localDevice = LocalDevice.getLocalDevice();
    localDevice.setDiscoverable(DiscoveryAgent.GIAC);
    discoveryAgent = localDevice.getDiscoveryAgent();
    // The inquiry is started before taking the lock, so inquiryCompleted may run before wait; then
    // done is already true and the wait is skipped.
    discoveryAgent.startInquiry( DiscoveryAgent.GIAC, this );
    
    synchronized (this)
    {
      if ( !done )
      {
        wait(timeout);
      }
      // Checked again after wait, because wait also returns when the timeout elapses. In that case
      // the inquiry is cancelled, and the caller gets a MessageException carrying the timeout
      // value.
      if ( !done )
      {
        discoveryAgent.cancelInquiry(this);
        throw new MessageException(StringTable.err0013DeviceTimeout,""+timeout);
      }
    }
  }

  public void serviceSearchCompleted(int transID, int respCode) 
  {
  }

  public void servicesDiscovered(int transID,  ServiceRecord[] servRecord) 
  {
  }

  public void inquiryCompleted(int discType) 
  {
    synchronized (this) 
    {
      done = true;
      notify();
    }
  }

  public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) 
  {
    // If getBluetoothAddress throws, the error is logged and this device is not added.
    try
    {
      AppLog.logInfo("BtDevice:"+device.getBluetoothAddress(), 10);
      // A device reported more than once is stored only once; Vector.contains compares with
      // equals.
      if (!contains(device))
      {
        addElement(device);
      }
    }
    catch (Exception e)
    {
      AppLog.logError(StringTable.err0014FriendlyName,e);
    }
  }
}
