/*
 * Top-level window showing one TestPanel at a time; a close request does not dispose the window
 * but is passed to the shown panel's close.
 */
package evbeVio.gui;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public final class MainFrame extends JFrame {

	
	TestPanel testPanel=null;
	
	public MainFrame() {
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));
		pack();
		setTitle("MIDI-Interface Tester, V1.1.4");
	}
	
	public final void showPanel(TestPanel panel) {
		this.testPanel=panel;
		getContentPane().removeAll();
		getContentPane().add(panel,BorderLayout.CENTER);
	}
}
