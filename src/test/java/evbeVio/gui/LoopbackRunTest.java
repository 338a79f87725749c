/*
 * Drives whole test runs from the window against the loopback devices, whose MIDI OUT is cabled to
 * their MIDI IN. Every test shares one program started once for the class, so each run waits until
 * the window is idle again before the next begins. The tests cover a full pass, a missing echo
 * answered through dialogs, cancelling by button or window close, and closing the output manager
 * after its device was closed underneath it.
 */
package evbeVio.gui;

import static evbeVio.gui.ProgramWindow.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import app.midi.MidiOutputManager;

/**
 * Test runs started from the window, on the stand-in interface whose MIDI OUT is cabled to its MIDI IN.
 */
public class LoopbackRunTest {

	/**
	 * Expected label colours: dark green for Passed and dark red for Error(s).
	 */
	private static final Color GREEN = new Color( 0 , 128 , 0 );
	private static final Color RED = new Color( 128 , 0 , 0 );

	/**
	 * Shared by every test, so each run chooses its own devices, groups and options instead of
	 * relying on what an earlier test left.
	 */
	private static MidiTestPanel panel;

	@BeforeClass
	public static void startProgram() throws Exception {
		// A leftover configuration would preselect devices; deleting it makes the start begin with
		// none chosen.
		new File( CONFIG ).delete();
		panel = start();
	}

	/**
	 * Chooses the devices, the checked groups and both options, then starts the run.
	 */
	private static void startRun( String in , String out , boolean options , boolean... groups ) throws Exception {
		choose( panel.inCombo , in );
		choose( panel.outCombo , out );
		// groups must hold five values in this order; the single options flag sets both reopen and
		// add delays, and the button reading Cancel afterwards shows that the run has begun.
		JCheckBox[] checks = { panel.channelVoiceCheck , panel.songCheck , panel.tuneResetCheck , panel.realtimeCheck , panel.sysexCheck };
		onEventThread( () -> {
			for ( int i = 0; i < checks.length; i++ ) {
				checks[ i ].setSelected( groups[ i ] );
			}
			panel.reopenCheck.setSelected( options );
			panel.addDelaysCheck.setSelected( options );
			panel.startButton.doClick();
			return null;
		} );
		assertEquals( "Cancel" , onEventThread( panel.startButton::getText ) );
	}

	private static void waitForEnd() throws Exception {
		// A run counts as finished only once the tester is cleared and both the first device list
		// and the last group check are enabled again.
		waitFor( () -> panel.tester == null && panel.inCombo.isEnabled() && panel.sysexCheck.isEnabled() );
		assertEquals( "Start test" , onEventThread( panel.startButton::getText ) );
	}

	private static void assertResult( JLabel result , String text , Color color ) throws Exception {
		assertEquals( text , onEventThread( result::getText ) );
		assertEquals( color , onEventThread( result::getForeground ) );
	}

	@Test( timeout = 120000 )
	public void everyGroupPassesThroughTheCable() throws Exception {
		startRun( LOOPBACK_IN , LOOPBACK_OUT , true , true , true , true , true , true );
		waitForEnd();

		for ( JLabel result : new JLabel[] { panel.channelVoiceResult , panel.songResult , panel.tuneResetResult , panel.realtimeResult , panel.sysexResult } ) {
			assertResult( result , "Passed" , GREEN );
		}
		String details = details( panel );
		assertTrue( details , details.contains( "Testing: System Exclusive messages" ) );
		assertFalse( details , details.contains( "ERROR" ) );
	}

	@Test( timeout = 60000 )
	public void aMissingEchoIsAnErrorAndTheAnswerDecidesWhetherTheRestRuns() throws Exception {
		// With no output device nothing is sent, so no echo arrives and channel voice fails. Yes
		// lets song run, which fails too, and No then stops the run, so tune/reset stays
		// Scheduled.
		startRun( LOOPBACK_IN , "" , false , true , true , true , false , false );
		answer( "Yes" );
		answer( "No" );
		waitForEnd();

		assertResult( panel.channelVoiceResult , "Error(s)" , RED );
		assertResult( panel.songResult , "Error(s)" , RED );
		assertEquals( "Scheduled" , onEventThread( panel.tuneResetResult::getText ) );
		assertTrue( details( panel ).contains( "ERROR: No received message" ) );
		// Stopping through the answer must still leave every loopback device closed.
		for ( MidiDevice.Info info : MidiSystem.getMidiDeviceInfo() ) {
			if ( info.getName().startsWith( "Loopback" ) ) {
				assertFalse( info.getName() , MidiSystem.getMidiDevice( info ).isOpen() );
			}
		}
	}

	@Test( timeout = 60000 )
	public void cancelByButtonOrWindowCloseStopsTheRun() throws Exception {
		Runnable[] cancels = {
			() -> panel.startButton.doClick() ,
			() -> panel.frame.dispatchEvent( new WindowEvent( panel.frame , WindowEvent.WINDOW_CLOSING ) ) };
		// The test expects a window close during a run to cancel it, so the shared window is still
		// there for the second round.
		for ( Runnable cancel : cancels ) {
			startRun( LOOPBACK_IN , LOOPBACK_OUT , true , true , true , true , true , true );
			// the run has begun: the devices are opening, the first group is not done
			waitFor( () -> details( panel ).contains( "Opening MIDI OUT device" ) );
			onEventThread( () -> {
				cancel.run();
				return null;
			} );
			waitForEnd();

			// Cancelling before the first group is done marks both the first and the last group
			// Cancelled in grey.
			assertResult( panel.channelVoiceResult , "Cancelled" , Color.GRAY );
			assertResult( panel.sysexResult , "Cancelled" , Color.GRAY );
		}
	}

	@Test( timeout = 30000 )
	public void closeAllEndsWhenTheDeviceHasAlreadyDroppedItsReceiver() throws Exception {
		// Closing the OUT device directly also closes the receiver opened here; closeAll must
		// still return without an exception within the timeout.
		MidiOutputManager manager = new MidiOutputManager();
		manager.openReceiverByName( null , LOOPBACK_OUT );
		for ( MidiDevice.Info info : MidiSystem.getMidiDeviceInfo() ) {
			if ( info.getName().equals( LOOPBACK_OUT ) ) {
				MidiSystem.getMidiDevice( info ).close();
			}
		}
		manager.closeAll();
	}
}
