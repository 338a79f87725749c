/*
 * Base for pages whose close the main window calls on a close request.
 */
package evbeVio.gui;

import javax.swing.JPanel;

public abstract class TestPanel extends JPanel {

	public abstract void close();
}
