package evbeVio.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import app.midi.OptionCheckBox;
import evbeVio.Core;

/**
 * Starts the program as its main method does and drives its window from a test.
 */
final class ProgramWindow {

	/** Device names of the stand-in MIDI interface in stubs/. */
	static final String LOOPBACK_IN = "Loopback [MIDI IN: port 1]";
	static final String LOOPBACK_OUT = "Loopback [MIDI OUT: port 1]";

	/**
	 * A relative path, so the file lies in the test run's working directory.
	 */
	static final String CONFIG = "MIDI_Interface_Tester.cfg";

	private ProgramWindow() {
	}

	/**
	 * Turns the program's System.exit into an exception that the test sees.
	 */
	static final class ExitTrap extends SecurityManager {

		volatile Integer status = null;

		/**
		 * Everything else is allowed, so installing the trap restricts nothing but exit.
		 */
		@Override
		public void checkPermission( Permission perm ) {
		}

		@Override
		public void checkExit( int status ) {
			// The status is stored before the exception so the test can read it. It is volatile
			// because the program's thread writes it and the test's thread reads it.
			this.status = status;
			throw new SecurityException( "exit " + status );
		}
	}

	static MidiTestPanel start() throws Exception {
		Core.main( new String[ 0 ] );
		// Frame.getFrames lists every frame this JVM created; the first MainFrame found is taken.
		for ( Frame frame : Frame.getFrames() ) {
			if ( frame instanceof MainFrame ) {
				return ( MidiTestPanel ) ( ( MainFrame ) frame ).testPanel;
			}
		}
		throw new AssertionError( "no main window" );
	}

	static <T> T onEventThread( Callable<T> task ) throws Exception {
		if ( SwingUtilities.isEventDispatchThread() ) {
			return task.call();
		}
		FutureTask<T> future = new FutureTask<>( task );
		// invokeLater with a FutureTask lets the wait be bounded to 10 s. An exception in the task
		// arrives as ExecutionException, and a timeout as TimeoutException.
		SwingUtilities.invokeLater( future );
		return future.get( 10 , TimeUnit.SECONDS );
	}

	/**
	 * Polls the condition on the event thread; the test's own timeout bounds the wait.
	 */
	static void waitFor( Callable<Boolean> condition ) throws Exception {
		while ( !onEventThread( condition ) ) {
			Thread.sleep( 50 );
		}
	}

	/**
	 * Picks the device by name, "" for "none", as a user picks it in the list.
	 */
	static void choose( JComboBox combo , String device ) throws Exception {
		onEventThread( () -> {
			// An OptionCheckBox built without a value stands for "none".
			combo.setSelectedItem( "".equals( device ) ? new OptionCheckBox() : new OptionCheckBox( device ) );
			return null;
		} );
	}

	static String selected( JComboBox combo ) throws Exception {
		return onEventThread( () -> ( ( OptionCheckBox ) combo.getSelectedItem() ).getValue() );
	}

	static String details( MidiTestPanel panel ) throws Exception {
		// The details are the first JTextArea found in component order.
		return onEventThread( () -> findAll( panel , JTextArea.class ).get( 0 ).getText() );
	}

	/**
	 * Waits for a modal dialog to show and clicks its button with the given text.
	 */
	static void answer( String button ) throws Exception {
		while ( true ) {
			AbstractButton found = onEventThread( () -> {
				for ( JDialog dialog : shownDialogs() ) {
					for ( AbstractButton candidate : findAll( dialog , AbstractButton.class ) ) {
						if ( button.equals( candidate.getText() ) ) {
							return candidate;
						}
					}
				}
				return null;
			} );
			if ( found != null ) {
				// The click is not waited for, because it may bring up the next modal dialog,
				// which would block the caller until answered.
				SwingUtilities.invokeLater( found::doClick );
				return;
			}
			Thread.sleep( 50 );
		}
	}

	/**
	 * The dialogs on screen; call it on the event thread.
	 */
	static List<JDialog> shownDialogs() {
		List<JDialog> shown = new ArrayList<>();
		for ( Window window : Window.getWindows() ) {
			// getWindows also keeps hidden dialogs; isShowing skips them.
			if ( window instanceof JDialog && window.isShowing() ) {
				shown.add( ( JDialog ) window );
			}
		}
		return shown;
	}

	/**
	 * Searches depth first, each parent before its children; root itself is not checked.
	 */
	static <T extends Component> List<T> findAll( Container root , Class<T> type ) {
		List<T> found = new ArrayList<>();
		for ( Component child : root.getComponents() ) {
			if ( type.isInstance( child ) ) {
				found.add( type.cast( child ) );
			}
			if ( child instanceof Container ) {
				found.addAll( findAll( ( Container ) child , type ) );
			}
		}
		return found;
	}
}
