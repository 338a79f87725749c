package evbeVio;

import java.io.IOException;

import javax.swing.SwingUtilities;

import evbeVio.gui.MainFrame;
import util.AppUtils;

/**
 * Application controller: holds the main window and settings; the constructor blocks until
 * initialization on the event dispatch thread has finished.
 */
public class Core {

	/**
	 * Creates new controller instance, initializing GUI etc.
	 */
	public Core() {

		// indicate by file lock, that MIDI Interface Tester is running
		AppUtils.createLockFile( "MIDI_Interface_Tester.lock" );

		try {

			// initialization runs in InitTask.run() on the event dispatch thread;
			// it creates the GUI, loads program settings from config file, checks available MIDI devices etc.

			SwingUtilities.invokeAndWait( new InitTask( this ) );
		}
		catch ( Throwable thr ) {
			thr.printStackTrace();
			// window may still be null if the failure happened before the main frame was created.
			AppUtils.showError( window , thr );

			// Any initialization failure ends the process with a non-zero exit code.
			System.exit( -1 );
		}
	}

	// ---------------------------------------------------------------
	// WINDOW

	// main window; used as parent of error dialogs
	MainFrame window = null;

	// ---------------------------------------------------------------
	// CONFIGURATION

	MidiSettings settings = null;

	public final MidiSettings getSettings() {
		return settings;
	}

	// saves configuration info to file and exits
	public final void shutdown() {

		// store settings
		if ( settings != null ) {
			try {
				// Settings are written only when they were loaded; a save failure is reported but
				// the exit still happens.
				settings.save();
			}
			catch ( IOException exc ) {
				exc.printStackTrace();
				AppUtils.showError( window , exc );
			}
		}

		System.exit( 0 );
	}

	// ---------------------------------------------------------------
	// HELPER METHODS

	/**
	 * Converts byte value to hex. encoded string.
	 * 
	 * <p>This method will never return string with length more than two.</p>
	 * @param b byte value to encode
	 * @return hex. encoded string
	 */
	public static String toHex( byte b ) {
		// notice the binary ANDing with 0xFF to prevent unwanted negative values
		return toHex( b & 0xFF );
	}

	/**
	 * Converts value to hex. encoded string.
	 * 
	 * <p>Values below 16 are padded with a leading zero.</p>
	 * @param n to encode
	 * @return hex. encoded string
	 * @throws IllegalArgumentException when n is negative
	 */
	public static String toHex( int n ) {

		// first check for problems
		if ( n < 0 ) {
			// Negative ints would produce eight-digit two's-complement output, so they are
			// rejected instead.
			throw new IllegalArgumentException();
		}
		// Example: 10 gives "0A", 255 gives "FF"; values above 255 give more than two digits.
		if ( n < 16 ) {
			// single digit hex. number -> pad with zero
			return "0" + Integer.toHexString( n ).toUpperCase();
		}
		else {
			return Integer.toHexString( n ).toUpperCase();
		}
	}

	// ---------------------------------------------------------------
	// MAIN

	public static void main( String[] args ) {

		// monitor uncaught exceptions
		AppUtils.installExceptionMonitor();

		// Everything runs from the constructor; the instance is kept alive through the GUI.
		new Core();
	}
}
