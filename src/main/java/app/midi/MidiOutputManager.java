package app.midi;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * A MidiOutputManager provides Receiver objects for sending data to
 * MIDI out devices.
 * 
 */
public final class MidiOutputManager {

	/**
	 * Snapshot taken at construction; device indices refer to this list.
	 */
	private List devices;
	
  /**
   * Receivers handed out by this manager; closeAll drains it.
   */
  private final List openReceivers;
  
  /**
   * Create a new MidiOutputManager.
   */
  public MidiOutputManager() {
    devices = listOutputDevices();
    openReceivers = new LinkedList();
  }
  
  /**
   * Try to open MIDI OUT device by its position in
   * the current device list, removing the supplied previously opened receiver.
   * If deviceIndex is valid, a Receiver to the given device's MIDI
   * input is returned. If deviceIndex is -1, null is returned.
   * @param deviceIndex the device index
   * @return a valid Receiver or null
   */
  private synchronized Receiver openReceiver(Receiver oldReceiver, int deviceIndex) {
    // The old receiver is closed first, which may close its device before another receiver is
    // opened.
    closeReceiver(oldReceiver);
    
    if (deviceIndex != -1) {
      MidiDevice openDevice = (MidiDevice)devices.get(deviceIndex);
      
      // open output device
      try {
        // Devices are shared; a device already open for another receiver is not reopened.
        if (!openDevice.isOpen()) {
          System.out.print("Opening MIDI OUT device '" + openDevice.getDeviceInfo().toString() + "'... ");
          openDevice.open();
          System.out.println("OK");
        }
        
        Receiver newReceiver = openDevice.getReceiver();
        openReceivers.add(newReceiver);
        return newReceiver;
      } catch (MidiUnavailableException e) {
      	// Open failures log and fall through to return null.
      	e.printStackTrace();
      }
    }
    
    return null;
  }
  
  
  /**
   * Try to open MIDI OUT device by its name, removing the supplied
   * previously opened receiver.
   * If deviceName equals to an item in the current
   * device list, a Receiver to the given device's MIDI
   * input is returned. If deviceName is not found
   * or null, null is returned.
   * @param deviceName the device name
   * @return a valid Receiver or null
   */
  public final synchronized Receiver openReceiverByName(Receiver oldReceiver, String deviceName) {
    if (deviceName == null || "".equals(deviceName)) {
      return openReceiver(oldReceiver, -1);
    }
    
    int i = 0;
    for (Iterator it = devices.iterator(); it.hasNext(); i++) {
      MidiDevice candidate = (MidiDevice)it.next();
      
      if (candidate.getDeviceInfo().toString().equals(deviceName)) {
        return openReceiver(oldReceiver, i);
      }
    }

    // An unknown name closes the old receiver and returns null.
    return openReceiver(oldReceiver, -1);
  }
  
  
  /**
   * Return an array of Strings containing all available
   * MIDI out device names.
   * @return an array of Strings
   */
  public static String[] getDeviceNames() {
    List outputDevices = listOutputDevices();
    String[] result = new String[outputDevices.size()];
    int i = 0;
    
    for (Iterator it = outputDevices.iterator(); it.hasNext(); i++) {
      MidiDevice outputDevice = (MidiDevice)it.next();
      result[i] = outputDevice.getDeviceInfo().toString();
    }
    
    return result;
  }
  
  
  /**
   * Remove all Receivers that have been opened, ensuring that all
   * associated MIDI device are eventually closed.
   * 
   */
  public final synchronized void closeAll() {
    // Terminates because each call removes the receiver from the list, also one no longer
    // attached to any device.
    while (!openReceivers.isEmpty()) {
      closeReceiver((Receiver)openReceivers.get(0));
    }
  }
  
  /**
   * Remove a given Receiver if currently open. Parameter may be null.
   * If openReceiver's associated device does not have any open
   * Receivers anymore, it is also closed automatically.
   * The closing call may block, which is why calling this method
   * on shutdown might cause a hang.
   * <p />
   * In order to prevent this method from blocking, the actual closing calls are
   * run in separate threads. If closing a device takes longer than 10
   * seconds, waiting for its closing thread is given up and the involved
   * device (and its associated Receiver) remain in an undefined state.
   * @param openReceiver a Receiver that has previously been assigned by this MidiOutputManager, may be null
   */
  private synchronized void closeReceiver(Receiver openReceiver) {
    if (openReceiver == null) return;
    
    boolean foundDevice = false;
    
    for (Iterator it = devices.iterator(); it.hasNext(); ) {
      boolean foundReceiver = false;
      
      MidiDevice currentDevice = (MidiDevice)it.next();
      // Loops while the device still reports the receiver, in case the close has not taken effect.
      while (currentDevice.getReceivers().contains(openReceiver)) {
        int numReceivers = currentDevice.getReceivers().size();
        
        // remove receiver, waiting for this to actually happen
        openReceiver.close();
        // Busy-waits with no timeout until the device's receiver count drops; interrupts are
        // ignored.
        while (currentDevice.getReceivers().size() == numReceivers) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
          }
        }
        
        // Removed only after the device confirms the close.
        openReceivers.remove(openReceiver);
        foundReceiver = true;
        foundDevice = true;
      }
      
      // The device is closed only when this call removed its last receiver.
      if (foundReceiver && currentDevice.getReceivers().isEmpty()) {
        // device does not have any open receivers anymore, so we close it
        System.out.print("Closing MIDI OUT device '" + currentDevice.getDeviceInfo().toString() + "'... ");
        if (currentDevice.isOpen()) {
          // 10 seconds before the close thread is abandoned and the device's state is unknown.
          final int TIMEOUT = 10000;
          
          MidiOutputCloser closer = new MidiOutputCloser(this, "Closing MIDI OUT device", currentDevice);
          closer.start();
          
          long startTime = System.currentTimeMillis();
          
          do {
            if (!closer.isAlive()) {
              break;
            }
            
            
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              break;
            }
            
            if (System.currentTimeMillis() - startTime > TIMEOUT) {
              System.out.println("FAIL");
              break;
            }
          } while(true);
        } else {
          System.out.println("OK");
        }
      }
    }
    
    if (!foundDevice) {
      System.err.println("Receiver is not assigned to open MIDI OUT device");
      openReceivers.remove(openReceiver);
    }
  }
  
  private static List listOutputDevices() {
    List outputDevices = new LinkedList();
    
    MidiDevice.Info[] allDevices = MidiSystem.getMidiDeviceInfo();
    
    for (int i = 0; i < allDevices.length; i++) {
      try {
        MidiDevice candidate = MidiSystem.getMidiDevice(allDevices[i]);
        // Output devices are those accepting at least one receiver; -1 means unlimited.
        if (candidate.getMaxReceivers() != 0) {
          outputDevices.add(candidate);
        }
      } catch (MidiUnavailableException e) {
      	e.printStackTrace();
      }
    }
    
    return outputDevices;
  }
}
