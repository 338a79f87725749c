package evbeVio.gui;

import static evbeVio.gui.ProgramWindow.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class StartErrorTest {

	@Test( timeout = 30000 )
	public void aFailedStartShowsTheErrorOverTheWindowAndExitsWithMinusOne() throws Exception {
		// a folder where the settings file belongs can't be read
		File config = new File( CONFIG );
		config.delete();
		// mkdir fails if anything of that name is left over, such as a folder that is not empty.
		assertTrue( config.mkdir() );

		ExitTrap exit = new ExitTrap();
		// Installed before the start, so the exit after the error dialog is trapped rather than
		// ending the JVM.
		System.setSecurityManager( exit );
		// the start waits for the error dialog, so it runs beside the test
		FutureTask<MidiTestPanel> starting = new FutureTask<>( ProgramWindow::start );
		new Thread( starting ).start();
		try {
			waitFor( () -> !shownDialogs().isEmpty() );
			JDialog shown = onEventThread( () -> shownDialogs().get( 0 ) );
			assertEquals( "Error" , shown.getTitle() );
			// The error is shown over the main window, not unowned.
			assertTrue( shown.getOwner() instanceof MainFrame );
			String message = onEventThread( () -> String.valueOf( findAll( shown , JOptionPane.class ).get( 0 ).getMessage() ) );
			assertTrue( message , message.contains( "java.io.FileNotFoundException: " + CONFIG ) );
			// No exit yet, because the program waits for the dialog to close.
			assertNull( exit.status );

			answer( "OK" );
			waitFor( () -> exit.status != null );
			assertEquals( Integer.valueOf( -1 ) , exit.status );

			// the trapped exit returns into the start, which reports it and exits again
			answer( "OK" );
			try {
				starting.get();
				fail( "the start did not exit" );
			}
			catch ( ExecutionException exc ) {
				assertTrue( exc.getCause() instanceof SecurityException );
			}
			assertEquals( Integer.valueOf( -1 ) , exit.status );
		}
		finally {
			System.setSecurityManager( null );
			// Removing the folder lets later tests write the settings file; delete succeeds only
			// while the folder is empty.
			config.delete();
		}
	}
}
