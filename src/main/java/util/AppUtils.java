package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Application-wide helpers: lock file, error reporting, dialogs and window placement.
 */
public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * Held open for the whole run; the lock is released when the process ends.
	 */
	private static FileChannel lockChannel = null;

	/**
	 * Creates the file and locks it for as long as the program runs; the file is removed on exit.
	 * @param fileName relative or absolute path to the lock file
	 */
	public static void createLockFile( String fileName ) {
		try {
			File file = new File( fileName );
			// Mode "rw" creates the file when it is missing. The channel stays in lockChannel, so
			// it and its lock remain held until the process ends.
			lockChannel = new RandomAccessFile( file , "rw" ).getChannel();
			lockChannel.tryLock();
			// Runs only when the JVM shuts down normally; after a crash or a kill the file stays
			// behind.
			file.deleteOnExit();
		}
		catch ( IOException exc ) {
			// the lock only indicates a running program; the program runs without it
			exc.printStackTrace();
		}
	}

	/**
	 * Prints every uncaught exception and reports it in an error dialog.
	 */
	public static void installExceptionMonitor() {
		// Applies to threads without a handler of their own. showError waits for the dialog, so
		// the failing thread stays blocked until the user closes it.
		Thread.setDefaultUncaughtExceptionHandler( ( thread , thr ) -> {
			thr.printStackTrace();
			showError( null , thr );
		} );
	}

	/**
	 * Shows a modal error dialog and waits until it is closed.
	 * @param parent parent of the dialog, may be null
	 * @param thr the error to report
	 */
	public static void showError( Component parent , Throwable thr ) {
		// String.valueOf shows the class name and message, or "null" when thr is null.
		runOnEventThread( () -> JOptionPane.showMessageDialog( parent , String.valueOf( thr ) , "Error" , JOptionPane.ERROR_MESSAGE ) );
	}

	/**
	 * Asks a Yes/No question in a modal dialog.
	 * @param defaultYes whether "Yes" is the preselected answer
	 * @return true when the user answered "Yes"
	 */
	public static boolean confirm( Component parent , String message , String title , boolean defaultYes ) {
		final String[] options = { "Yes" , "No" };
		// Closing the dialog without choosing leaves CLOSED_OPTION (-1), which counts as "No".
		final int[] answer = { JOptionPane.CLOSED_OPTION };
		runOnEventThread( () -> answer[ 0 ] = JOptionPane.showOptionDialog( parent , message , title , JOptionPane.YES_NO_OPTION , JOptionPane.QUESTION_MESSAGE , null , options , options[ defaultYes ? 0 : 1 ] ) );
		// showOptionDialog returns the index into options, so 0 is "Yes".
		return answer[ 0 ] == 0;
	}

	/**
	 * Returns the location that centres a window of the given size on the screen.
	 */
	public static Point getCenteredLocation( Dimension size ) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// With a 1920x1080 screen and a 600x600 window this gives (660, 240). A window larger than
		// the screen gets negative coordinates.
		return new Point( ( screen.width - size.width ) / 2 , ( screen.height - size.height ) / 2 );
	}

	// dialogs are shown on the event dispatch thread; other threads wait for them
	private static void runOnEventThread( Runnable task ) {
		// SwingUtilities.invokeAndWait throws an Error when called on the event thread itself, so
		// the task runs directly here.
		if ( SwingUtilities.isEventDispatchThread() ) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait( task );
		}
		catch ( Exception exc ) {
			// The error is only printed. confirm then keeps CLOSED_OPTION and returns false.
			exc.printStackTrace();
		}
	}
}
