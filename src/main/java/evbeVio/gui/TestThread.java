package evbeVio.gui;

import javax.swing.SwingUtilities;

import util.AppUtils;

final class TestThread extends Thread {

	private MidiTestPanel panel;
	
	TestThread(MidiTestPanel _panel,String _name) {
		super(_name);
		panel = _panel;
	}
	
	@Override
	public final void run() {
 		try {
 			panel.tester.runTests(panel.reopenCheck.isSelected(),panel.addDelaysCheck.isSelected(),
 					panel.channelVoiceCheck.isSelected(),panel.songCheck.isSelected(),                 
 					panel.tuneResetCheck.isSelected(),panel.realtimeCheck.isSelected(),panel.sysexCheck.isSelected());
		}
		catch(Throwable e) {
			// The empty line separates the error from earlier test output.
			panel.log("");
 			panel.log("ERROR: "+e.getMessage());
 			e.printStackTrace();
 			AppUtils.showError(panel.frame, e);
		}
		finally {
 			// Always runs, so the next click starts a fresh test and a window close shuts down
 			// again. On the event thread, where the button and the window close read the tester.
 			SwingUtilities.invokeLater(() -> {
 				panel.tester = null;
 				panel.startButton.setText("Start test");
 				panel.setControlsEnabled(true);
 			});
  		}
	}
}
