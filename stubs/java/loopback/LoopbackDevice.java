/*
 * STAND-IN, not part of the program: one side of a MIDI interface with a cable from its MIDI OUT
 * to its MIDI IN. The OUT device has receivers only, the IN device transmitters only; what a
 * receiver of the open OUT device is sent reaches, while the IN device is open, the receivers set
 * on its transmitters. SysEx longer than the input buffer arrives in pieces, as a driver delivers it.
 */
package loopback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

final class LoopbackDevice implements MidiDevice {

	/**
	 * Size of the IN side's buffer: the most bytes that one delivered message holds.
	 */
	static final int INPUT_BUFFER = 1024;

	private final Info info;

	/**
	 * The IN device that the cable leads to; null for the IN device itself.
	 */
	private final LoopbackDevice cableEnd;

	private volatile boolean open = false;

	private final List<Receiver> receivers = new CopyOnWriteArrayList<>();
	private final List<Transmitter> transmitters = new CopyOnWriteArrayList<>();

	LoopbackDevice( String name , LoopbackDevice cableEnd ) {
		this.info = new Info( name , "stubs" , "Stand-in MIDI interface, MIDI OUT cabled to MIDI IN" , "1.0" ) {
		};
		this.cableEnd = cableEnd;
	}

	@Override
	public Info getDeviceInfo() {
		return this.info;
	}

	/**
	 * Opening never fails here, while MidiDevice.open may throw MidiUnavailableException when the
	 * device cannot be opened.
	 */
	@Override
	public void open() {
		this.open = true;
	}

	/**
	 * Closes the receivers and transmitters too.
	 */
	@Override
	public void close() {
		for ( Receiver receiver : this.receivers ) {
			receiver.close();
		}
		for ( Transmitter transmitter : this.transmitters ) {
			transmitter.close();
		}
		this.open = false;
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	@Override
	public long getMicrosecondPosition() {
		return -1;
	}

	@Override
	public int getMaxReceivers() {
		return this.cableEnd == null ? 0 : -1;
	}

	@Override
	public int getMaxTransmitters() {
		return this.cableEnd == null ? -1 : 0;
	}

	@Override
	public Receiver getReceiver() throws MidiUnavailableException {
		if ( this.cableEnd == null ) {
			throw new MidiUnavailableException( "MIDI IN device has no receivers" );
		}
		Receiver receiver = new Receiver() {

			@Override
			public void send( MidiMessage message , long timeStamp ) {
				if ( !LoopbackDevice.this.receivers.contains( this ) ) {
					throw new IllegalStateException( "Receiver is closed" );
				}
				if ( LoopbackDevice.this.open ) {
					LoopbackDevice.this.cableEnd.deliver( message );
				}
			}

			@Override
			public void close() {
				LoopbackDevice.this.receivers.remove( this );
			}
		};
		this.receivers.add( receiver );
		return receiver;
	}

	@Override
	public List<Receiver> getReceivers() {
		return List.copyOf( this.receivers );
	}

	@Override
	public Transmitter getTransmitter() throws MidiUnavailableException {
		if ( this.cableEnd != null ) {
			throw new MidiUnavailableException( "MIDI OUT device has no transmitters" );
		}
		Transmitter transmitter = new Transmitter() {

			private volatile Receiver target = null;

			@Override
			public void setReceiver( Receiver receiver ) {
				this.target = receiver;
			}

			@Override
			public Receiver getReceiver() {
				return this.target;
			}

			@Override
			public void close() {
				LoopbackDevice.this.transmitters.remove( this );
			}
		};
		this.transmitters.add( transmitter );
		return transmitter;
	}

	@Override
	public List<Transmitter> getTransmitters() {
		return List.copyOf( this.transmitters );
	}

	// what comes in through the cable goes on to the receiver of each transmitter, if the IN device is open
	private void deliver( MidiMessage message ) {
		if ( !this.open ) {
			return;
		}
		List<MidiMessage> pieces = pieces( message );
		for ( Transmitter transmitter : this.transmitters ) {
			Receiver target = transmitter.getReceiver();
			if ( target != null ) {
				for ( MidiMessage piece : pieces ) {
					target.send( piece , -1 );
				}
			}
		}
	}

	/**
	 * A copy of the message, or, for SysEx longer than the input buffer, its pieces: the first
	 * starts with F0, every further one with F7, and the last ends with the message's F7.
	 */
	private static List<MidiMessage> pieces( MidiMessage message ) {
		byte[] bytes = message.getMessage();
		if ( !( message instanceof SysexMessage ) || bytes.length <= INPUT_BUFFER ) {
			return List.of( ( MidiMessage ) message.clone() );
		}
		List<MidiMessage> pieces = new ArrayList<>();
		try {
			pieces.add( new SysexMessage( Arrays.copyOf( bytes , INPUT_BUFFER ) , INPUT_BUFFER ) );
			for ( int start = INPUT_BUFFER; start < bytes.length; start += INPUT_BUFFER - 1 ) {
				int end = Math.min( start + INPUT_BUFFER - 1 , bytes.length );
				byte[] piece = new byte[ end - start + 1 ];
				piece[ 0 ] = ( byte ) 0xF7;
				System.arraycopy( bytes , start , piece , 1 , end - start );
				pieces.add( new SysexMessage( piece , piece.length ) );
			}
		}
		catch ( InvalidMidiDataException exc ) {
			throw new IllegalArgumentException( exc );
		}
		return pieces;
	}
}
