/*
 * Clears the receiver on the open input device's transmitter from a separate thread, so a blocking
 * call can be abandoned after the caller's timeout.
 */
package app.midi;

import javax.sound.midi.MidiUnavailableException;

final class MidiInputDetacher extends Thread {
  private MidiInputManager manager;
  
  MidiInputDetacher(MidiInputManager manager, String threadName) {
    super(threadName);
    this.manager = manager;
  }
  
  public final void run() {
    // remove receiver
    try {
      manager.openDevice.getTransmitter().setReceiver(null);
      System.out.print("3/3 ");
    } catch (MidiUnavailableException e) {
    	e.printStackTrace();
    }
  }
}
