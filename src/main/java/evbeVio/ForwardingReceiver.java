package evbeVio;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

/**
 * MIDI receiver class which forwards all received messages to the owner's queue.
 */
public final class ForwardingReceiver implements Receiver {

	/**
	 * Adapter that hands every incoming MIDI message to the tester's queue, ignoring the
	 * timestamp.
	 */
	public ForwardingReceiver( MidiTester owner ) {
		this.owner = owner;
	}

	private final MidiTester owner;

	@Override
	public final void send( MidiMessage message , long timeStamp ) {
		// Called on the MIDI input thread; enqueue synchronizes with the waiting test thread.
		this.owner.enqueue( message );
	}

	/**
	 * Nothing to release; the owner holds no resources for this receiver.
	 */
	@Override
	public final void close() {
	}
}
