/*
 * Builds the MIDI test page: two device combos on top, five test checkboxes with result labels,
 * two run options and a log area in the middle, and a start button with a status line at the
 * bottom. refreshDevices fills the combos from the input and output managers and selects the
 * devices stored in the core settings. The package-private combos, checkboxes and labels are read
 * and written by the device listeners, the start button listener and the test thread. The updating
 * flag is raised around every change the panel makes to the combos in code, so those listeners
 * ignore the events it fires. log and clearLog share a lock because the test thread and the event
 * thread both call them.
 */
package evbeVio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import app.midi.MidiInputManager;
import app.midi.MidiOutputManager;
import app.midi.OptionCheckBox;
import evbeVio.Core;
import evbeVio.MidiTester;

/**
 * Die MIDI-Testseite.
 */
public final class MidiTestPanel extends TestPanel
{

	
	/**
	 * Holds the settings that the device listeners write and the start listener reads; close shuts
	 * it down when no test is running.
	 */
	final Core core;
	public final MainFrame frame;
	
	/**
	 * Backing list for the log area, oldest entry first, capped at 1000 entries by log and only
	 * touched while holding lock.
	 */
	private final List<String> messages = new LinkedList<String>();
	/**
	 * True while the combos are built, filled or selected in code; the device listeners and the
	 * start listener return at once while it is set, so those changes never reach the settings or
	 * start a test.
	 */
	boolean updating = false;
	
	/**
	 * Set by StartButtonListener before the TestThread starts and cleared in that thread's finally
	 * block; while it is non-null, a button click cancels instead of starting and close cancels
	 * instead of shutting down.
	 */
	MidiTester tester=null;

	private JPanel devicePanel;
	
	/**
	 * Package-private so InputDeviceListener can read the selected item, which is an
	 * OptionCheckBox once refreshDevices has replaced the model.
	 */
	JComboBox inCombo;
	
	private JLabel inLabel;
	
	private JLabel outLabel;
	/**
	 * Read by OutputDeviceListener in the same way as inCombo.
	 */
	JComboBox outCombo;


	
	
	/**
	 * Raises updating while the components are built, so the listeners attached in initComponents
	 * ignore any events fired during setup. The combos are left with no devices; refreshDevices
	 * fills them.
	 */
	public MidiTestPanel(Core _core, MainFrame _frame) {
		core = _core;
		frame = _frame;
		updating = true;
		initComponents();
		updating = false;
	}
	


	/**
	 * Replaces both combo models with the current device lists, then selects the names stored in
	 * the settings. Selecting has to follow filling, because the new model discards the old items
	 * and selection. updating stays true across both steps, so the selections are not written back
	 * into the settings by the device listeners.
	 */
	public final void refreshDevices() {
		updating = true;
		fillCombo(inCombo, MidiInputManager.getDeviceNames());
		OptionCheckBox.selectByValue(inCombo, core.getSettings().inDevice);
		fillCombo(outCombo,MidiOutputManager.getDeviceNames());
		OptionCheckBox.selectByValue(outCombo, core.getSettings().outDevice);
		updating = false;
	}


	/**
	 * Serializes log and clearLog, which can be called from the test thread as well
	 * as the event thread.
	 */
	private final Object lock = new Object();
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Appends msg and rebuilds the whole text from the list, joining entries with the platform
	 * line separator and adding none after the last. With 1000 entries already stored, the oldest
	 * is dropped first, so at most 1000 entries are ever shown. For example, entries a and b
	 * produce a, separator, b.
	 */
	public final void log(String msg) {
		synchronized (lock) {
			if(messages.size() == 1000) {
				// remove(int) drops the oldest entry by index, so the size is back to 1000 after
				// the add below.
				messages.remove(0);
			}
			messages.add(msg);
			StringBuilder str = new StringBuilder();
			int i = 0;
			int mc = messages.size();
			for(String m : messages) {
				str.append(m);
				// Compares the position with the last index mc-1 so separators go only between
				// entries.
				if(i != mc-1) {
					str.append(LINE_SEPARATOR);
				}
				i++;
			}
			resultArea.setText(str.toString());
		}
	}
	
	/**
	 * Takes the same lock as log, so emptying the list and the shown text cannot interleave with
	 * an append from the other thread.
	 */
	public final void clearLog() {
		synchronized (lock) {
			messages.clear();
			resultArea.setText("");
		}
	}
	 
	
	/**
	 * Called when the window is closed. During a test it only cancels the tester and leaves the
	 * application running; once the test thread has cleared the tester, the same close shuts the
	 * core down.
	 */
	@Override
	public final void close() {
		
		if(tester!= null) {
			tester.cancel();
		}
		else {
			core.shutdown();
		}
	}

	

	/**
	 * Gives combo a new model whose first entry is a no-argument OptionCheckBox, followed by one
	 * OptionCheckBox per device name in array order. With an empty array the combo holds only that
	 * first entry. The old items and selection are replaced, which is why refreshDevices selects
	 * afterwards.
	 */
	private static void fillCombo(JComboBox combo, String[] devices) {
		
		List<OptionCheckBox> vals = new LinkedList<OptionCheckBox>();
		vals.add(new OptionCheckBox());
		for (String dev : devices) {
			OptionCheckBox val = new OptionCheckBox(dev);
			vals.add(val);
		}
		combo.setModel(new DefaultComboBoxModel<OptionCheckBox>(vals.toArray(new OptionCheckBox[0])));
	}

	/**
	 * Shows msg in the status line; null or empty text becomes a single space, the label's initial
	 * text, so the label keeps one line of height instead of shrinking.
	 */
	public final void setProgress(String msg) {
		if(msg == null || "".equals(msg))
			statusLabel.setText(" ");
		else
			statusLabel.setText(msg);
	}




	/**
	 * Package-private so the start listener and the test thread can switch its text between Start
	 * test and Cancel.
	 */
	JButton startButton;

	private JPanel buttonPanel;
	private JLabel statusLabel;

	private JPanel testsPanel;
	private JLabel selectedTestsLabel;
	private JPanel checksPanel;
	/**
	 * Each test checkbox is read by TestThread when the run begins; its paired result label is
	 * cleared by the start listener and updated through the matching status setter below.
	 */
	JCheckBox channelVoiceCheck;
	JLabel channelVoiceResult;
	JCheckBox songCheck;
	JLabel songResult;
	JCheckBox tuneResetCheck;
	JLabel tuneResetResult;
	JCheckBox realtimeCheck;
	JLabel realtimeResult;
	JCheckBox sysexCheck;
	JLabel sysexResult;
	private JLabel detailsLabel;
	private JScrollPane resultScroll;

	private JTextArea resultArea;
	private JPanel delaysPanel;

	/**
	 * reopenCheck and addDelaysCheck become the first two arguments TestThread passes to runTests.
	 */
	JCheckBox reopenCheck;

	JCheckBox addDelaysCheck;
 
	/**
	 * Each of the five status setters puts text and colour on one result label and repaints it;
	 * unlike log, they take no lock.
	 */
	public final void setChannelVoiceStatus(String msg, Color color) {
		channelVoiceResult.setText(msg);
		channelVoiceResult.setForeground(color);
		channelVoiceResult.repaint();
	}

	public final void setSongStatus(String msg, Color color) {
		songResult.setText(msg);
		songResult.setForeground(color);
		songResult.repaint();
	}

	public final void setTuneResetStatus(String msg, Color color) {
		tuneResetResult.setText(msg);
		tuneResetResult.setForeground(color);
		tuneResetResult.repaint();
	}

	public final void setRealtimeStatus(String msg, Color color) {
		realtimeResult.setText(msg);
		realtimeResult.setForeground(color);
		realtimeResult.repaint();
	}

	public final void setSysexStatus(String msg, Color color) {
		sysexResult.setText(msg);
		sysexResult.setForeground(color);
		sysexResult.repaint();
	}

	/**
	 * Enables or disables the device choice and all test options together; the start button is
	 * left out because, while a test runs, a click on it cancels the test.
	 */
	void setControlsEnabled(boolean b) {
		inCombo.setEnabled(b);
		outCombo.setEnabled(b);
		inLabel.setEnabled(b);
		outLabel.setEnabled(b);
		channelVoiceCheck.setEnabled(b);
		songCheck.setEnabled(b);
		tuneResetCheck.setEnabled(b);
		realtimeCheck.setEnabled(b);
		sysexCheck.setEnabled(b);
		reopenCheck.setEnabled(b);
		addDelaysCheck.setEnabled(b);
	}

	/**
	 * Lays the page out in a BorderLayout with the device row NORTH, the tests area CENTER and the
	 * button area SOUTH. Each nested block creates one component, styles it and adds it with its
	 * own GridBagConstraints; the blocks only limit the scope of those variables.
	 */
	private void initComponents() {
  		 
		setLayout(new BorderLayout());
		{
			devicePanel = new JPanel();
			devicePanel.setOpaque(false);
			devicePanel.setLayout(new GridBagLayout());
			{
				// The two combos share the row's extra width through weightx 1 at columns 1 and 3,
				// while the labels at columns 0 and 2 keep their natural width.
				inCombo = new JComboBox();
				inCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
				inCombo.setMaximumRowCount(10);
				inCombo.setToolTipText("Selected MIDI-IN device");

				inCombo.setFocusable(false);
				// Minimum, preferred and maximum sizes all fix the height at 20; the small
				// preferred width lets the grid, not the device names, decide how wide the combo
				// gets.
				inCombo.setMaximumSize(new Dimension(32767, 20));
				inCombo.setMinimumSize(new Dimension(29, 20));
				inCombo.setPreferredSize(new Dimension(29, 20));
				inCombo.addActionListener(new InputDeviceListener(this));
				final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
				gridBagConstraints_4.gridx = 1;
				gridBagConstraints_4.gridy = 0;
				gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_4.weightx = 1.0;
				gridBagConstraints_4.insets = new Insets(5, 0, 0, 0);
				devicePanel.add(inCombo, gridBagConstraints_4);
			}
			{
				inLabel = new JLabel();
				inLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
				// TRAILING right-aligns the label against its combo.
				inLabel.setHorizontalAlignment(SwingConstants.TRAILING);
				inLabel.setText("MIDI IN:");
				final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
				gridBagConstraints_1.gridx = 0;
				gridBagConstraints_1.gridy = 0;
				gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_1.insets = new Insets(5, 2, 0, 1);
				devicePanel.add(inLabel, gridBagConstraints_1);
			}
			{
				outLabel = new JLabel();
				outLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
				outLabel.setHorizontalAlignment(SwingConstants.TRAILING);
				outLabel.setText("MIDI OUT:");
				final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
				gridBagConstraints_3.gridx = 2;
				gridBagConstraints_3.gridy = 0;
				gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_3.insets = new Insets(5, 8, 0, 1);
				devicePanel.add(outLabel, gridBagConstraints_3);
			}
			{
				outCombo = new JComboBox();
				outCombo.setFont(new Font("Dialog", Font.PLAIN, 10));
				outCombo.setMaximumRowCount(10);
				outCombo.setToolTipText("Selected MIDI-OUT device");
				outCombo.setFocusable(false);
				outCombo.setMaximumSize(new Dimension(32767, 20));
				outCombo.setMinimumSize(new Dimension(29, 20));
				outCombo.setPreferredSize(new Dimension(29, 20));
				outCombo.addActionListener(new OutputDeviceListener(this));
				{
					final GridBagConstraints gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.gridx = 3;
					gridBagConstraints.gridy = 0;
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints.weightx = 1.0;
					gridBagConstraints.insets = new Insets(5, 0, 0, 2);
					devicePanel.add(outCombo, gridBagConstraints);
				}
			}
		}
		add(devicePanel, BorderLayout.NORTH);
		
		{
			// Rows of testsPanel: 0 heading, 1 checkboxes, 2 run options, 3 details heading, 4 log
			// area.
			testsPanel = new JPanel();
			testsPanel.setLayout(new GridBagLayout());
			{
				selectedTestsLabel = new JLabel();
				selectedTestsLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
				selectedTestsLabel.setText("Selected tests:");
				{
					final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
					gridBagConstraints_2.gridx = 0;
					gridBagConstraints_2.gridy = 0;
					gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints_2.insets = new Insets(15, 5, 0, 0);
					testsPanel.add(selectedTestsLabel, gridBagConstraints_2);
				}
			}
			{
				// Grid of five rows with the checkbox anchored left in column 0 and its result
				// label in column 1 taking all extra width; every test starts selected.
				checksPanel = new JPanel();
				checksPanel.setLayout(new GridBagLayout());
				{
					channelVoiceCheck = new JCheckBox();
					channelVoiceCheck.setFont(new Font("Dialog", Font.BOLD, 12));
					channelVoiceCheck.setSelected(true);
					channelVoiceCheck.setText("Test Channel Voice messages");
					{
						final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
						gridBagConstraints_5.gridx = 0;
						gridBagConstraints_5.gridy = 0;
						gridBagConstraints_5.anchor = GridBagConstraints.WEST;
						checksPanel.add(channelVoiceCheck, gridBagConstraints_5);
					}
				}
				{
					// Result labels start as a single space so each row has its height before any
					// status is shown, with the lowered bevel framing the empty box.
					channelVoiceResult = new JLabel();
					channelVoiceResult.setFont(new Font("Dialog", Font.BOLD, 12));
					channelVoiceResult.setHorizontalAlignment(SwingConstants.TRAILING);
					channelVoiceResult.setText(" ");
					channelVoiceResult.setBorder(BorderFactory
						.createBevelBorder(BevelBorder.LOWERED));
					{
						final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
						gridBagConstraints_11.gridx = 1;
						gridBagConstraints_11.gridy = 0;
						gridBagConstraints_11.fill = GridBagConstraints.BOTH;
						gridBagConstraints_11.weightx = 1.0;
						checksPanel.add(channelVoiceResult, gridBagConstraints_11);
					}
				}
				{
					songCheck = new JCheckBox();
					songCheck.setFont(new Font("Dialog", Font.BOLD, 12));
					songCheck.setSelected(true);
					songCheck.setText("Test Song messages");
					{
						final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
						gridBagConstraints_6.gridx = 0;
						gridBagConstraints_6.gridy = 1;
						gridBagConstraints_6.anchor = GridBagConstraints.WEST;
						checksPanel.add(songCheck, gridBagConstraints_6);
					}
				}
				{
					songResult = new JLabel();
					songResult.setFont(new Font("Dialog", Font.BOLD, 12));
					songResult.setHorizontalAlignment(SwingConstants.TRAILING);
					songResult.setText(" ");
					songResult.setBorder(BorderFactory
						.createBevelBorder(BevelBorder.LOWERED));
					{
						final GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
						gridBagConstraints_12.gridx = 1;
						gridBagConstraints_12.gridy = 1;
						gridBagConstraints_12.fill = GridBagConstraints.BOTH;
						gridBagConstraints_12.weightx = 1.0;
						checksPanel.add(songResult, gridBagConstraints_12);
					}
				}
				{
					tuneResetCheck = new JCheckBox();
					tuneResetCheck.setFont(new Font("Dialog", Font.BOLD, 12));
					tuneResetCheck.setSelected(true);
					tuneResetCheck.setText("Test Tune and Reset messages");
					{
						final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
						gridBagConstraints_7.gridx = 0;
						gridBagConstraints_7.gridy = 2;
						gridBagConstraints_7.anchor = GridBagConstraints.WEST;
						checksPanel.add(tuneResetCheck, gridBagConstraints_7);
					}
				}
				{
					tuneResetResult = new JLabel();
					tuneResetResult.setFont(new Font("Dialog", Font.BOLD, 12));
					tuneResetResult.setHorizontalAlignment(SwingConstants.TRAILING);
					tuneResetResult.setText(" ");
					tuneResetResult.setBorder(BorderFactory
						.createBevelBorder(BevelBorder.LOWERED));
					{
						final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
						gridBagConstraints_13.gridx = 1;
						gridBagConstraints_13.gridy = 2;
						gridBagConstraints_13.fill = GridBagConstraints.BOTH;
						gridBagConstraints_13.weightx = 1.0;
						checksPanel.add(tuneResetResult, gridBagConstraints_13);
					}
				}
				{
					realtimeCheck = new JCheckBox();
					realtimeCheck.setFont(new Font("Dialog", Font.BOLD, 12));
					realtimeCheck.setSelected(true);
					realtimeCheck.setText("Test Realtime messages");
					{
						final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
						gridBagConstraints_9.gridx = 0;
						gridBagConstraints_9.gridy = 3;
						gridBagConstraints_9.anchor = GridBagConstraints.WEST;
						checksPanel.add(realtimeCheck, gridBagConstraints_9);
					}
				}
				{
					realtimeResult = new JLabel();
					realtimeResult.setFont(new Font("Dialog", Font.BOLD, 12));
					realtimeResult.setHorizontalAlignment(SwingConstants.TRAILING);
					realtimeResult.setText(" ");
					realtimeResult.setBorder(BorderFactory
						.createBevelBorder(BevelBorder.LOWERED));
					{
						final GridBagConstraints gridBagConstraints = new GridBagConstraints();
						gridBagConstraints.gridx = 1;
						gridBagConstraints.gridy = 3;
						gridBagConstraints.fill = GridBagConstraints.BOTH;
						gridBagConstraints.weightx = 1.0;
						checksPanel.add(realtimeResult, gridBagConstraints);
					}
				}
				{
					sysexCheck = new JCheckBox();
					sysexCheck.setFont(new Font("Dialog", Font.BOLD, 12));
					sysexCheck.setSelected(true);
					sysexCheck.setText("Test System Exclusive messages");
					{
						final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
						gridBagConstraints_8.gridx = 0;
						gridBagConstraints_8.gridy = 4;
						gridBagConstraints_8.anchor = GridBagConstraints.WEST;
						checksPanel.add(sysexCheck, gridBagConstraints_8);
					}
				}
				{
					sysexResult = new JLabel();
					sysexResult.setFont(new Font("Dialog", Font.BOLD, 12));
					sysexResult.setHorizontalAlignment(SwingConstants.TRAILING);
					sysexResult.setText(" ");
					sysexResult.setBorder(BorderFactory
						.createBevelBorder(BevelBorder.LOWERED));
					{
						final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
						gridBagConstraints_14.gridx = 1;
						gridBagConstraints_14.gridy = 4;
						gridBagConstraints_14.fill = GridBagConstraints.BOTH;
						gridBagConstraints_14.weightx = 1.0;
						checksPanel.add(sysexResult, gridBagConstraints_14);
					}
				}
				{
					final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
					gridBagConstraints_10.gridx = 0;
					gridBagConstraints_10.gridy = 1;
					gridBagConstraints_10.fill = GridBagConstraints.BOTH;
					// The left inset of 20 indents the checkboxes under the heading.
					gridBagConstraints_10.insets = new Insets(0, 20, 0, 10);
					testsPanel.add(checksPanel, gridBagConstraints_10);
				}
			}
			{
				detailsLabel = new JLabel();
				detailsLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
				detailsLabel.setText("Detailed results:");
				{
					final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
					gridBagConstraints_5.gridx = 0;
					gridBagConstraints_5.gridy = 3;
					gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints_5.insets = new Insets(0, 5, 0, 0);
					testsPanel.add(detailsLabel, gridBagConstraints_5);
				}
			}
			{
				resultScroll = new JScrollPane();
				{
					resultArea = new JTextArea();
					// Read-only, because log and clearLog replace the whole text.
					resultArea.setEditable(false);
					resultArea.setColumns(20);
					resultArea.setFont(new Font("Dialog", Font.PLAIN, 12));
					// Long messages wrap inside the visible width instead of needing sideways
					// scrolling.
					resultArea.setLineWrap(true);
					resultArea.setRows(5);
					resultScroll.setViewportView(resultArea);
				}
				final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
				gridBagConstraints_15.gridx = 0;
				gridBagConstraints_15.gridy = 4;
				gridBagConstraints_15.fill = GridBagConstraints.BOTH;
				gridBagConstraints_15.weightx = 1.0;
				// The log area is the only component here with weighty, so it takes all spare
				// height when the window grows.
				gridBagConstraints_15.weighty = 1.0;
				gridBagConstraints_15.insets = new Insets(0, 20, 0, 5);
				testsPanel.add(resultScroll, gridBagConstraints_15);
			}
			{
				// Holds the two run options side by side, pushed to the right of row 2 by the EAST
				// anchor.
				delaysPanel = new JPanel();
				delaysPanel.setOpaque(false);
				delaysPanel.setLayout(new GridBagLayout());
				{
					reopenCheck = new JCheckBox();
					reopenCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
					reopenCheck.setSelected(true);
					reopenCheck.setText("Re-open MIDI device between test steps");
					{
						final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
						gridBagConstraints_18.gridx = 0;
						gridBagConstraints_18.gridy = 0;
						gridBagConstraints_18.anchor = GridBagConstraints.EAST;
						delaysPanel.add(reopenCheck, gridBagConstraints_18);
					}
				}
				{
					addDelaysCheck = new JCheckBox();
					addDelaysCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
					addDelaysCheck.setSelected(true);
					addDelaysCheck.setText("Add delays before/after opening/closing");
					{
						final GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
						gridBagConstraints_19.gridx = 1;
						gridBagConstraints_19.gridy = 0;
						gridBagConstraints_19.anchor = GridBagConstraints.EAST;
						delaysPanel.add(addDelaysCheck, gridBagConstraints_19);
					}
				}
				{
					final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
					gridBagConstraints_17.gridx = 0;
					gridBagConstraints_17.gridy = 2;
					gridBagConstraints_17.anchor = GridBagConstraints.EAST;
					testsPanel.add(delaysPanel, gridBagConstraints_17);
				}
			}
		}
		add(testsPanel, BorderLayout.CENTER);
		
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			{
				startButton = new JButton();
				startButton.setFont(new Font("Dialog", Font.BOLD, 12));
				startButton.setText("Start test");
				startButton.setMargin(new Insets(5, 30, 5, 30));
				// The listener decides from tester whether a click starts or cancels a test.
				startButton.addActionListener(new StartButtonListener(this));
				final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
				gridBagConstraints_16.gridx = 0;
				gridBagConstraints_16.gridy = 0;
				gridBagConstraints_16.insets = new Insets(5, 0, 0, 0);
				buttonPanel.add(startButton, gridBagConstraints_16);
			}
			{
				statusLabel = new JLabel();
				statusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
				// Starts as a single space, the same text setProgress uses for an empty message.
				statusLabel.setText(" ");
				statusLabel.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
				{
					final GridBagConstraints gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.gridx = 0;
					gridBagConstraints.gridy = 1;
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					// weightx 1 with horizontal fill stretches the status line across the button
					// area, while the button above keeps its natural size.
					gridBagConstraints.weightx = 1.0;
					gridBagConstraints.insets = new Insets(5, 5, 5, 5);
					buttonPanel.add(statusLabel, gridBagConstraints);
				}
			}
		}
		add(buttonPanel, BorderLayout.SOUTH);
	}
}
