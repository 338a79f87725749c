/*
 * Reassembles SysEx messages that arrive split into fragments and forwards them to the wrapped
 * receiver. Non-SysEx messages, and SysEx messages that start with 0xF0 and end with 0xF7, pass
 * straight through. A fragment starting with 0xF0 without a closing 0xF7 resets the buffer and is
 * stored. Fragments starting with 0xF7 are buffered until one ends with 0xF7. Then all pieces are
 * joined with each continuation's leading 0xF7 removed and sent with that last fragment's
 * timestamp.
 */
package app.midi;

import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;

/**
 * A SysexBufferingReceiver collects, concatenates and forwards split SysEx messages to another receiver.
 *
 */
public final class SysexBufferingReceiver implements Receiver {
  private final Receiver target;
    private final List<byte[]> pending = new LinkedList<byte[]>();
  
  public SysexBufferingReceiver(Receiver target) {
    this.target =  target;
  }
  
  public final void send(MidiMessage message, long timeStamp) {
    if (message instanceof SysexMessage) {
      byte[] data = message.getMessage();

      // Empty messages are neither buffered nor forwarded.
      if (data.length > 0) {
        if ((data[0] & 0xFF) == 0xF0) {
          // first fragment
          
          if ((data[data.length - 1] & 0xFF) == 0xF7) {
            // unfragmented message, simply pass on
            target.send(message, timeStamp);
          } else {
            // initialize fragment buffer, add first fragment
            pending.clear();
            pending.add(data);
          }
        } else if ((data[0] & 0xFF) == 0xF7) {
          // middle or last fragment
          
          if ((data[data.length - 1] & 0xFF) == 0xF7) {
            // last fragment, complete message
            
            // get length of completely reassembled message
            int completeLength = data.length - 1;
            // i marks the first buffered fragment, whose leading byte is kept; every later
            // fragment drops its leading 0xF7.
            int i = 0;
            for (byte[] fragment: pending) {
              // Example: buffered [F0 a b] and [F7 c], final [F7 d F7]: 2 + 3 + 1 = 6 bytes,
              // giving F0 a b c d F7.
              if (i == 0) completeLength += fragment.length; else completeLength += (fragment.length - 1);
              i++;
            }
            
            // reassemble message
            byte [] completeMessage = new byte [completeLength];
            int insertIndex = 0;
            i = 0;
            for (byte[] fragment: pending) {
              if (i == 0) {
                System.arraycopy(fragment, 0,
                                 completeMessage, insertIndex, fragment.length);
                insertIndex += fragment.length;
              } else {
                System.arraycopy(fragment,1,
                                 completeMessage, insertIndex, fragment.length - 1);
                insertIndex += (fragment.length - 1);
              }
              i++;
            }
            
            // The buffer is emptied before forwarding, so even if setMessage fails below, the next
            // message starts from an empty buffer.
            pending.clear();
            
            // add final fragment
            System.arraycopy(data, 1,
                             completeMessage, insertIndex, data.length - 1);
            
            // try to forward final message
            SysexMessage reassembledMessage = new SysexMessage();
            try {
              reassembledMessage.setMessage(completeMessage, completeLength);
              target.send(reassembledMessage, timeStamp);
            } catch (InvalidMidiDataException e) {
              e.printStackTrace();
            }
            
          } else {
            // middle fragment, add data to buffer
            pending.add(data);
          }
        }
      }
    } else {
      // non-sysex message
      
      target.send(message, timeStamp);
    }
  }

  public final void close() {
    // Only the target is closed; any pending fragments stay in the buffer.
    target.close();
  }
}
