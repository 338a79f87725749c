/*
 * STAND-IN, not part of the program: offers the two devices of one MIDI interface whose MIDI OUT
 * is joined to its MIDI IN by a cable, for machines without such hardware. Registered with
 * Java Sound under META-INF/services; on the test classpath and the README's start command only.
 */
package loopback;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Java Sound asks a new provider each time; the devices are the same two instances throughout.
 */
public final class LoopbackProvider extends MidiDeviceProvider {

	static final LoopbackDevice IN = new LoopbackDevice( "Loopback [MIDI IN: port 1]" , null );
	static final LoopbackDevice OUT = new LoopbackDevice( "Loopback [MIDI OUT: port 1]" , IN );

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { IN.getDeviceInfo() , OUT.getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice( MidiDevice.Info info ) {
		if ( IN.getDeviceInfo().equals( info ) ) {
			return IN;
		}
		if ( OUT.getDeviceInfo().equals( info ) ) {
			return OUT;
		}
		throw new IllegalArgumentException( "Not a loopback device: " + info );
	}
}
