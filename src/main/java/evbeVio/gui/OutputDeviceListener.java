/*
 * Copies the value of the option picked in the panel's MIDI OUT combo into the core settings,
 * unless the panel is filling the combos itself.
 */
package evbeVio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.midi.OptionCheckBox;

final class OutputDeviceListener implements ActionListener {
	
	private MidiTestPanel panel;
	
	OutputDeviceListener(MidiTestPanel _panel) {
		panel = _panel;
	}
	 
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!panel.updating) {
			String name = ((OptionCheckBox)panel.outCombo.getSelectedItem()).getValue();
			panel.core.getSettings().outDevice = name;
		}
	}
}
