/*
 * Checks that devices picked in the lists go into the core's settings at once, while the
 * configuration file is written only when closing the window makes the program exit with status 0.
 */
package evbeVio.gui;

import static evbeVio.gui.ProgramWindow.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

import evbeVio.MidiSettings;

public class KeepDevicesTest {

	@Test( timeout = 30000 )
	public void chosenDevicesAreStoredAndWrittenWhenTheWindowCloses() throws Exception {
		new File( CONFIG ).delete();
		MidiTestPanel panel = start();
		assertEquals( "" , selected( panel.inCombo ) );

		choose( panel.inCombo , LOOPBACK_IN );
		choose( panel.outCombo , LOOPBACK_OUT );
		assertEquals( LOOPBACK_IN , panel.core.getSettings().inDevice );
		assertEquals( LOOPBACK_OUT , panel.core.getSettings().outDevice );
		// Choosing a device writes nothing yet; the file exists only after the exit below.
		assertFalse( new File( CONFIG ).exists() );

		ExitTrap exit = new ExitTrap();
		System.setSecurityManager( exit );
		try {
			// The trap turns the exit into a SecurityException thrown inside the close handler,
			// and onEventThread's FutureTask hands it back wrapped in an ExecutionException, so
			// reaching fail means no exit was attempted.
			onEventThread( () -> {
				panel.frame.dispatchEvent( new WindowEvent( panel.frame , WindowEvent.WINDOW_CLOSING ) );
				return null;
			} );
			fail( "closing the window did not exit" );
		}
		catch ( ExecutionException exc ) {
			assertTrue( exc.getCause() instanceof SecurityException );
		}
		finally {
			System.setSecurityManager( null );
		}
		assertEquals( Integer.valueOf( 0 ) , exit.status );

		// what the next start reads
		MidiSettings next = new MidiSettings( CONFIG );
		assertEquals( LOOPBACK_IN , next.inDevice );
		assertEquals( LOOPBACK_OUT , next.outDevice );
	}
}
