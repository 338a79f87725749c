/*
 * Closes the manager's currently open input device on a separate thread, so the caller can give up
 * waiting.
 */
package app.midi;

final class MidiInputCloser extends Thread {
  private MidiInputManager manager;
  
  MidiInputCloser(MidiInputManager manager, String threadName) {
    super(threadName);
    this.manager = manager;
  }
  
  public final void run() {
    // close device
    manager.openDevice.close();
    System.out.print("2/3 ");
  }
}
