/*
 * Toggles the panel's start button: with no test running it creates a MidiTester for the devices
 * in the settings, locks the controls, clears the result labels and runs the tests on a
 * TestThread; while a test runs, a click cancels it instead.
 */
package evbeVio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import evbeVio.MidiTester;

final class StartButtonListener implements ActionListener {

	private MidiTestPanel panel;
	
	StartButtonListener(MidiTestPanel _panel) {
		panel = _panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!panel.updating) {
			if(panel.tester == null) {
				panel.tester = new MidiTester(panel.core.getSettings().inDevice,panel.core.getSettings().outDevice, panel);
				panel.setControlsEnabled(false);
 				panel.startButton.setText("Cancel");
				panel.channelVoiceResult.setText("");
 				panel.songResult.setText("");
 				panel.tuneResetResult.setText("");
 				panel.realtimeResult.setText("");
 				panel.sysexResult.setText("");
 				
  				new TestThread(panel,"MIDI interface test").start();
			}
			else {
				panel.tester.cancel();
			}
		}
	}
}
