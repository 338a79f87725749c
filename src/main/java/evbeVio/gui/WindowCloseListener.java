/*
 * Forwards a window-close request to the shown panel's close; with no panel shown, the request is
 * ignored.
 */
package evbeVio.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

	private MainFrame frame;
	
	
	WindowCloseListener(MainFrame _frame) {
		frame = _frame;
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		if(frame.testPanel!=null) {
			frame.testPanel.close();
		}
	}
}
