package app.midi;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * A MidiInputManager takes care of opening and closing access to MIDI IN devices.
 * 
 */
public final class MidiInputManager {

	/**
	 * Device list captured once at construction; indices and name lookups refer to this snapshot.
	 */
	private List devices;

  // fields
	MidiDevice openDevice;

  private final Receiver receiver;
  
  /**
   * Create a new MidiInputManager that dispatches incoming MIDI
   * data to the given Receiver.
   * @param receiver the receiver MIDI data is forwarded to
   */
  public MidiInputManager(Receiver receiver) {
    openDevice = null;
    this.receiver = receiver;
    devices = listInputDevices();
  }
  
  /**
   * Try to open MIDI IN device by its position in
   * the current device list. If deviceIndex is valid,
   * the receiver will receive the given device's MIDI
   * data. If deviceIndex is -1, nothing will be opened.
   * @param deviceIndex the device index
   */
  private synchronized void openDevice(int deviceIndex) {
    closeDevice();
    
    if (deviceIndex != -1) {
      openDevice = (MidiDevice)devices.get(deviceIndex);
      
      // open input device
      try {
        System.out.print("Opening MIDI IN device '" + openDevice.getDeviceInfo().toString() + "'... ");
        openDevice.open();
        // On failure here the field still refers to the device, so the next close still runs the
        // shutdown steps.
        openDevice.getTransmitter().setReceiver(receiver);
        System.out.println("OK");
      } catch (MidiUnavailableException e) {
      	e.printStackTrace();
      }
    }
  }
  
  /**
   * Try to open MIDI IN device by its name.
   * If deviceName equals to an item in the current
   * device list, the receiver will receive the given
   * device's MIDI data. If deviceName is not found
   * or null, nothing will be opened.
   * @param deviceName the device name
   */
  public final void openDeviceByName(String deviceName) {
    // An empty or null name only closes the current device.
    if (deviceName == null || "".equals(deviceName)) {
      openDevice(-1);
      return;
    }
    
    // Stays -1 when no name matches, so an unknown name just closes the current device.
    int i = -1, k = 0;
    for (Iterator it = devices.iterator(); it.hasNext(); k++) {
      MidiDevice candidateDevice = (MidiDevice)it.next();
      
      if (candidateDevice.getDeviceInfo().toString().equals(deviceName)) {
        i = k; 
        break;
      }
    }
    
    // try to open
    openDevice(i);
  }
  
  /**
   * Return an array of Strings containing all available
   * MIDI IN device names.
   * @return an array of Strings
   */
  public static String[] getDeviceNames() {
    List inputDevices = listInputDevices();
    String[] result = new String[inputDevices.size()];
    int i = 0;
    
    for (Iterator it = inputDevices.iterator(); it.hasNext(); i++) {
      MidiDevice inputDevice = (MidiDevice)it.next();
      result[i] = inputDevice.getDeviceInfo().toString();
    }
    
    return result;
  }
  
  /**
   * Close current input device.
   * 
   */
  public final void close() {
    closeDevice();
  }
  
  /**
   * Close current input device.
   * If an input device is open, it will be closed in three steps:<br/>
   * <ol>
   * <li>Close the receiver.</li>
   * <li>Close the device.</li>
   * <li>Detach the receiver from the device's transmitter.</li>
   * </ol>
   * Since calling <code>close</code> on a MIDI device may block, the closing calls
   * are run in separate threads and given up after a timeout.
   */
  private void closeDevice() {
    if (openDevice != null) {
      if (receiver != null) {
        // The shared receiver is closed on every device close, including before a reopen.
        receiver.close();
      }
      
      System.out.print("Closing MIDI IN device '" + openDevice.getDeviceInfo().toString() + "'... ");
      
      if (openDevice.isOpen()) {
        ////////////////////////////////////////////////////////////////////////
        // STEP 1: Close device
        
        System.out.print("1/3 ");
        
        // 10 seconds; after that the close thread is abandoned and shutdown continues.
        final int TIMEOUT = 10000;
        
        MidiInputCloser closer = new MidiInputCloser(this, "Closing MIDI IN device (2/3)");
        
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
            // continue with the next steps
            System.out.print("(FAIL) ");
            break;
          }
        } while(true);
      }
      
      ////////////////////////////////////////////////////////////////////////
      // STEP 2: Detach receiver from transmitter
      
      final int TIMEOUT = 5000;
      
      MidiInputDetacher detacher = new MidiInputDetacher(this, "Closing MIDI IN device (3/3)");
      
      detacher.start();
      
      long startTime = System.currentTimeMillis();
      
      do {
        if (!detacher.isAlive()) { 
          break;
        }
        
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          break;
        }
        
        if (System.currentTimeMillis() - startTime > TIMEOUT) {
          System.out.print("(FAIL) ");
          break;
        }
      } while(true);
      
      // dereference device so we have a chance to re-open it
      openDevice = null;
      System.out.println("OK");
    }
  }
  
  
  private static List listInputDevices() {
    List inputDevices = new LinkedList();
    
    MidiDevice.Info[] allDevices = MidiSystem.getMidiDeviceInfo();
    
    for (int i = 0; i < allDevices.length; i++) {
      try {
        MidiDevice candidate = MidiSystem.getMidiDevice(allDevices[i]);
        // Input devices are those with at least one transmitter; -1 means unlimited, so it is kept
        // too.
        if (candidate.getMaxTransmitters() != 0) {
          inputDevices.add(candidate);
        }
      } catch (MidiUnavailableException e) {
      	e.printStackTrace();
      }
    }
    
    return inputDevices;
  }
}
