/*
 * Writes a configuration naming both loopback devices, starts the program, then checks the
 * window's title, size and centred place, the lock file, both device lists and that the stored
 * devices come back selected.
 */
package evbeVio.gui;

import static evbeVio.gui.ProgramWindow.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

import app.midi.MidiInputManager;
import app.midi.MidiOutputManager;
import util.ConfigFile;

public class StartTest {

	@Test( timeout = 30000 )
	public void startShowsCentredWindowWithDeviceListsAndTheStoredDevicesSelected() throws Exception {
		ConfigFile stored = new ConfigFile();
		stored.set( "MidiInDevice" , LOOPBACK_IN );
		stored.set( "MidiOutDevice" , LOOPBACK_OUT );
		// The start reads these two keys; with append false, any file left by another test is
		// replaced.
		stored.save( CONFIG , null , false );

		MidiTestPanel panel = start();

		assertEquals( "MIDI-Interface Tester, V1.1.4" , panel.frame.getTitle() );
		assertTrue( panel.frame.isShowing() );
		assertEquals( new Dimension( 600 , 600 ) , panel.frame.getSize() );
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer division centres the window: on a 1920x1080 screen this gives (1920-600)/2 = 660
		// and (1080-600)/2 = 240.
		Point centre = new Point( ( screen.width - 600 ) / 2 , ( screen.height - 600 ) / 2 );
		// the window system may report the location a moment after the window shows
		waitFor( () -> centre.equals( panel.frame.getLocation() ) );
		// The relative name resolves against the working directory, the same one as the
		// configuration.
		assertTrue( new File( "MIDI_Interface_Tester.lock" ).exists() );

		// "none" first, then the devices Java Sound lists for each direction
		assertEquals( withNone( MidiInputManager.getDeviceNames() ) , items( panel.inCombo ) );
		assertEquals( withNone( MidiOutputManager.getDeviceNames() ) , items( panel.outCombo ) );
		// Each list holds only devices of its own direction, so each loopback device appears in
		// exactly one list.
		assertTrue( items( panel.inCombo ).contains( LOOPBACK_IN ) );
		assertFalse( items( panel.inCombo ).contains( LOOPBACK_OUT ) );
		assertFalse( items( panel.outCombo ).contains( LOOPBACK_IN ) );

		assertEquals( LOOPBACK_IN , selected( panel.inCombo ) );
		assertEquals( LOOPBACK_OUT , selected( panel.outCombo ) );
	}

	/**
	 * The copy into an ArrayList is needed because Arrays.asList returns a fixed-size list that
	 * cannot take the leading none.
	 */
	private static List<String> withNone( String[] devices ) {
		List<String> names = new ArrayList<>( Arrays.asList( devices ) );
		names.add( 0 , "none" );
		return names;
	}

	private static List<String> items( JComboBox combo ) throws Exception {
		return onEventThread( () -> {
			List<String> names = new ArrayList<>();
			for ( int i = 0; i < combo.getItemCount(); i++ ) {
				// Items are compared by their toString text, which the expected list gives as none
				// for the empty choice.
				names.add( combo.getItemAt( i ).toString() );
			}
			return names;
		} );
	}
}
