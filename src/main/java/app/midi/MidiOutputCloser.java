/*
 * Closes one given output device on a separate thread, so the caller can give up waiting after a
 * timeout, then prints OK.
 */
package app.midi;

import javax.sound.midi.MidiDevice;

final class MidiOutputCloser extends Thread {
  private MidiDevice device;
  
  MidiOutputCloser(MidiOutputManager manager, String threadName, MidiDevice device) {
    super(threadName);
    this.device = device;
  }
  
  public final void run() {
    // close device
    device.close();
    System.out.println("OK");
  }
}
