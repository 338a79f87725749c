package evbeVio;

import app.midi.MidiInputManager;
import app.midi.MidiOutputManager;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

import evbeVio.gui.MainFrame;
import evbeVio.gui.MidiTestPanel;
import util.AppUtils;

/**
 * Runnable executed via invokeAndWait so Swing components are created on the event dispatch
 * thread.
 */
final class InitTask implements Runnable {

	/**
	 * Start of initialization process.
	 * 
	 * It is necessary to init GUI in AWT Event Dispatch Thread.
	 */
	InitTask( Core core ) {
		this.core = core;
	}

	private Core core;

	@Override
	public final void run() {

		try {

			// create empty main window & make window visible as fast as possible

			// create window, centered on screen
			core.window = new MainFrame();

			// setup min. size & size;
			// without this the window could be too small
			Dimension dim = new Dimension( 600 , 600 );
			// Preferred and minimum sizes are both 600x600, so pack() keeps the window at least
			// that large.
			core.window.setPreferredSize( dim );
			core.window.setMinimumSize( dim );
			Point pt = AppUtils.getCenteredLocation( dim );
			core.window.setBounds( pt.x , pt.y , dim.width , dim.height );

			MidiTestPanel panel = new MidiTestPanel( core , core.window );
			core.window.showPanel( panel );

			// show window
			core.window.pack();
			// Window is shown before settings load and device checks, so the user sees it even if
			// those fail.
			core.window.setVisible( true );

			// load settings;
			// result: "config" instance
			core.settings = new MidiSettings( "MIDI_Interface_Tester.cfg" );

			// set for "inDevice" 1st found device / empty, if no device exists
			String[] devices = MidiInputManager.getDeviceNames();
			// No IN devices at all aborts initialization through the catch block below.
			if ( devices.length == 0 ) {
				throw new IOException( "No MIDI IN device" );
			}
			// Because settings fields are never null after loading, this default-selection branch
			// is only reached if they were set to null elsewhere.
			if ( core.settings.inDevice == null ) {
				if ( devices.length == 0 ) {
					// put empty string to indicate that no device exists
					core.settings.inDevice = "";
				}
				else {
					// choose 1st available device
					core.settings.inDevice = devices[ 0 ];
				}
			}

			// set for "outDevice" 1st found device / empty, if no device exists
			devices = MidiOutputManager.getDeviceNames();
			// Same rule as for input: at least one OUT device is required.
			if ( devices.length == 0 ) {
				throw new IOException( "No MIDI OUT device" );
			}
			if ( core.settings.outDevice == null ) {
				if ( devices.length == 0 ) {
					core.settings.outDevice = "";
				}
				else {
					core.settings.outDevice = devices[ 0 ];
				}
			}

			// Called last, after settings and device defaults are in place.
			panel.refreshDevices();
		}
		catch ( Throwable thr ) {

			// unexpected exception: report it in a modal error dialog

			thr.printStackTrace();
			// Shows the dialog with the main window as parent, or none if creation failed.
			AppUtils.showError( core.window , thr );

			// exit without closing the window

			System.exit( -1 );
		}
	}
}
