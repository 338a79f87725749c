package evbeVio;

import app.midi.MidiInputManager;
import app.midi.MidiOutputManager;
import app.midi.SysexBufferingReceiver;

import java.awt.Color;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import evbeVio.gui.MidiTestPanel;
import util.AppUtils;

/**
 * All MIDI tests are implemented here.
 */
public final class MidiTester {

	/**
	 * inName and outName are device names resolved when tests open the devices.
	 */
	public MidiTester( String inName , String outName , MidiTestPanel ui ) {
		this.inName = inName;
		this.outName = outName;
		this.ui = ui;
	}

	private final String inName;
	private final String outName;
	private final MidiTestPanel ui;

	// ---------------------------------------------------------------

	private volatile boolean cancelled = false;

	/**
	 * Runs the selected groups in fixed order, looping MIDI OUT back to MIDI IN and comparing
	 * echoed bytes; devices are always closed at the end.
	 */
	public final void runTests( boolean reopenEach , boolean delay , boolean channel , boolean song , boolean tuneReset , boolean realtime , boolean sysex ) throws InterruptedException , InvalidMidiDataException {

		// construct list of required MessageGroup & put all to "Scheduled" status
		List testList = new LinkedList();
		if ( channel ) {
			testList.add( MessageGroup.CHANNEL_VOICE_MESSAGES );
			// All selected groups are marked before any runs, so the user sees the whole plan.
			this.ui.setChannelVoiceStatus( "Scheduled" , grayColor );
		}
		if ( song ) {
			testList.add( MessageGroup.SONG_MESSAGES );
			this.ui.setSongStatus( "Scheduled" , grayColor );
		}
		if ( tuneReset ) {
			testList.add( MessageGroup.TUNE_AND_RESET_MESSAGES );
			this.ui.setTuneResetStatus( "Scheduled" , grayColor );
		}
		if ( realtime ) {
			testList.add( MessageGroup.REALTIME_MESSAGES );
			this.ui.setRealtimeStatus( "Scheduled" , grayColor );
		}
		if ( sysex ) {
			testList.add( MessageGroup.SYSEX_MESSAGES );
			this.ui.setSysexStatus( "Scheduled" , grayColor );
		}

		// clear bit & clear log for the session
		this.cancelled = false;
		// cancelled is reset here, so a cancel() before the run starts has no effect.
		this.ui.clearLog();

		// try blocks:
		// - device must be closed even when exception occurs anytime (eg. during of testing)
		MidiInputManager inputManager = null;
		MidiOutputManager outputManager = null;
		try {

			// iterate through requested tests
			for ( Iterator it = testList.iterator() ; it.hasNext(); ) {
				MessageGroup group = ( MessageGroup ) it.next();

				// run the test only if cancel not requested
				if ( !this.cancelled ) {

					// Error count is per group and drives the status and the continue prompt
					// below.
					this.errorCount = 0;

					// try blocks:
					// - if opening of IN device succeeds, but OUT fails,
					//   IN would be unclosed -> must ensure close via finally
					try {

						// open MIDI devices, each if not already open

						// need track, if it was neccesasry to open any device
						// to meet requirement of delay between close-open (and open-tests)
						boolean somethingOpened = false;

						// open input, if necessary
						if ( inputManager == null ) {
							this.ui.setProgress( "Opening MIDI IN device '" + this.inName + "'..." );
							this.ui.log( "Opening MIDI IN device '" + this.inName + "'" );
							// SysEx parts are reassembled by the buffering receiver before
							// reaching the queue, so whole messages are compared.
							inputManager = new MidiInputManager( new SysexBufferingReceiver( new ForwardingReceiver( this ) ) );
							inputManager.openDeviceByName( this.inName );
							somethingOpened = true;
						}

						// open output, if necessary
						if ( outputManager == null ) {
							this.ui.setProgress( "Opening MIDI OUT device '" + this.outName + "'..." );
							this.ui.log( "Opening MIDI OUT device '" + this.outName + "'" );
							outputManager = new MidiOutputManager();
							// The receiver field is replaced under no lock; sendMessage only runs
							// on this thread during tests.
							this.receiver = outputManager.openReceiverByName( this.receiver , this.outName );
							somethingOpened = true;
						}

						// wait 1 sec. after something has been opened, if delay requested
						if ( somethingOpened && delay ) {
							// Gives a freshly opened interface time to settle before the first
							// message.
							Thread.sleep( 1000 );
						}

						// clear progress
						this.ui.setProgress( "" );

						// run tests requested by this loop item,
						// eg. "CHANNEL_VOICE_MESSAGES", "SONG_MESSAGES" etc.
						switch ( group ) {

							case CHANNEL_VOICE_MESSAGES: {
								this.ui.setChannelVoiceStatus( "Testing..." , grayColor );
								this.testChannelVoiceMessages();
								break;
							}
							case SONG_MESSAGES: {
								this.ui.setSongStatus( "Testing..." , grayColor );
								this.testSongMessages();
								break;
							}
							case TUNE_AND_RESET_MESSAGES: {
								this.ui.setTuneResetStatus( "Testing..." , grayColor );
								this.testTuneAndReset();
								break;
							}
							case REALTIME_MESSAGES: {
								this.ui.setRealtimeStatus( "Testing..." , grayColor );
								this.testRealtime();
								break;
							}
							case SYSEX_MESSAGES: {
								this.ui.setSysexStatus( "Testing, please wait..." , grayColor );
								this.testSysex();
								break;
							}
							default: {
								System.err.println( "Neimplementovane " + group );
							}
						}
					}
					finally {
						// With reopenEach, each group runs on freshly opened devices; otherwise
						// devices stay open across groups.
						if ( reopenEach ) {
							// close devices after each test, so they are opened again for the next one
							closeDevices( inputManager , outputManager , delay );

							// Nulling forces the next iteration to reopen and keeps the outer
							// finally from closing twice.
							inputManager = null;
							outputManager = null;
						}
					}
				}

				// after one test finished:

				// determine status string & color
				String statusString = null;
				Color statusColor = null;
				// Errors take precedence over cancellation in the reported status.
				if ( this.errorCount > 0 ) {
					statusString = "Error(s)";
					statusColor = redColor;
				}
				else if ( this.cancelled ) {
					statusString = "Cancelled";
					statusColor = grayColor;
				}
				else {
					statusString = "Passed";
					statusColor = greenColor;
				}

				// set status to the control, maybe error too
				switch ( group ) {

					case CHANNEL_VOICE_MESSAGES: {
						this.ui.setChannelVoiceStatus( statusString , statusColor );
						break;
					}
					case SONG_MESSAGES: {
						this.ui.setSongStatus( statusString , statusColor );
						break;
					}
					case TUNE_AND_RESET_MESSAGES: {
						this.ui.setTuneResetStatus( statusString , statusColor );
						break;
					}
					case REALTIME_MESSAGES: {
						this.ui.setRealtimeStatus( statusString , statusColor );
						break;
					}
					case SYSEX_MESSAGES: {
						this.ui.setSysexStatus( statusString , statusColor );
						break;
					}
					default: {
						System.err.println( "Neimplementovane " + group );
					}
				}

				// when error occured, ask, if continue with the rest
				if ( this.errorCount > 0 ) {
					// Declining stops the remaining groups; devices are still closed in the
					// finally block.
					if ( !AppUtils.confirm( this.ui.frame , "Some test error(s) occured. Continue?" , "Continue?" , true ) ) {
						// don't continue, the user doesn't want
						break;
					}
				}
			}
		}
		finally {

			// close input/output devices
			closeDevices( inputManager , outputManager , delay );
		}
	}

	/**
	 * Closes specified MIDI devices.
	 * @param inputManager input device manager to close, may be null
	 * @param outputManager output device manager to close, may be null
	 * @param wait whether to wait 1 sec. before and after closing
	 */
	private void closeDevices( MidiInputManager inputManager , MidiOutputManager outputManager , boolean wait ) {

		// sleep before closing, if any device is to be closed
		boolean sleepNeeded = ( inputManager != null || outputManager != null );
		// Waits happen only when something is actually closed and delay was requested.
		if ( sleepNeeded ) {
			if ( wait ) {
				try {
					Thread.sleep( 1000 );
				}
				catch ( InterruptedException exc ) {
				}
			}
		}

		// close opened device, if any
		if ( inputManager != null ) {
			this.ui.setProgress( "Closing MIDI IN device '" + this.inName + "'..." );
			this.ui.log( "Closing MIDI IN device '" + this.inName + "'" );
			// If close throws, the output device below is not closed and the exception propagates.
			inputManager.close();
			// reset progress if closed successfully (if error occured during close, we don't get here)
			this.ui.setProgress( "" );
		}
		if ( outputManager != null ) {
			this.ui.setProgress( "Closing MIDI OUT device '" + this.outName + "'..." );
			this.ui.log( "Closing MIDI OUT device '" + this.outName + "'" );
			outputManager.closeAll();
			// Nulling stops any further sends to a closed device.
			this.receiver = null;
			// reset progress if closed successfully (if error occured during close, we don't get here)
			this.ui.setProgress( "" );
		}

		// issue some delay to avoid problems on connect after disconnect
		if ( sleepNeeded ) {
			if ( wait ) {
				try {
					Thread.sleep( 1000 );
				}
				catch ( InterruptedException exc ) {
				}
			}
		}
	}

	/**
	 * Only sets a flag; running loops check it before each message, so the current message still
	 * completes.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	// ---------------------------------------------------------------

	private final Object sendLock = new Object();

	/**
	 * Builds a ShortMessage or SysexMessage from raw bytes; the status byte's high nibble decides
	 * how many data bytes are read from data.
	 */
	private void sendMessage( byte[] data ) throws InvalidMidiDataException {

		// "receiver" reference is nulled when the output device is closed
		synchronized ( this.sendLock ) {

			// if "receiver" reference has been nulled, don't send
			if ( this.receiver != null ) {

				// decide message type and send
				final int first = ( data[ 0 ] & 0xFF );
				// Status nibble ignores the channel: 0x93 becomes 0x90.
				final int status = ( data[ 0 ] & 0xF0 );

				// SysEx is sent whole, including the trailing 0xF7.
				if ( first == 0xF0 ) {

					// SysEx message
					SysexMessage sysex = new SysexMessage();
					sysex.setMessage( data , data.length );
					this.receiver.send( sysex , 0 );
				}

				// messages with two data bytes
				else if ( status == 0x80 || // Note off
				status == 0x90 || // Note on
				status == 0xA0 || // After touch
				status == 0xB0 || // Control Change
				status == 0xE0 || // Pitch Wheel
				first == 0xF2 ) { // Song Position Pointer

					ShortMessage message = new ShortMessage();
					message.setMessage( data[ 0 ] & 0xFF , data[ 1 ] & 0xFF , data[ 2 ] & 0xFF );
					this.receiver.send( message , 0 );

				}
				// messages with one data byte
				else if ( status == 0xC0 || // Program Change
				status == 0xD0 || // Channel After touch
				first == 0xF3 ) { // Song Select

					ShortMessage message = new ShortMessage();
					// -1 marks the unused data byte; ShortMessage derives length from the status.
					message.setMessage( data[ 0 ] & 0xFF , data[ 1 ] & 0xFF , -1 );
					this.receiver.send( message , 0 );

				}
				// messages without data bytes
				else if ( first == 0xF6 || // Tune Request
				first == 0xF8 || // Clock
				first == 0xFA || // Start
				first == 0xFB || // Continue
				first == 0xFC || // Stop
				first == 0xFF ) { // Reset

					ShortMessage message = new ShortMessage();
					message.setMessage( data[ 0 ] & 0xFF , -1 , -1 );
					this.receiver.send( message , 0 );
				}
				else {

					// unknown message, don't let test sending "invalid" data
					throw new IllegalArgumentException( "Unsupported: " + Core.toHex( first ) );
				}
			}
		}
	}

	/**
	 * Producer side: append then wake a waiting awaitReply.
	 */
	public final void enqueue( MidiMessage message ) {
		synchronized ( this.queueLock ) {
			this.queue.add( message );
			this.queueLock.notify();
		}
	}

	/**
	 * Report (in log) and remove message from queue, if queue contains message.
	 */
	private void reportUnexpected() {
		synchronized ( this.queueLock ) {
			if ( !this.queue.isEmpty() ) {
				// Only one stray message is reported per call; calling before each send drains
				// leftovers gradually.
				MidiMessage midi = ( MidiMessage ) this.queue.remove( 0 );
				this.ui.log( "ERROR: Received unexpected message: " + bytesToHex( midi.getMessage() ) );
				this.errorCount++;
			}
		}
	}

	// ---------------------------------------------------------------

	private void awaitReply( byte[] sent , long timeoutMsec ) {

		// wait...
		while ( true ) {

			// no message yet in MIDI queue, waiting...
			// the receiving thread needs the same lock to enqueue a message
			synchronized ( this.queueLock ) {
				if ( this.queue.isEmpty() ) {
					// wait for message
					try {
						// A timed wait; a spurious wakeup with an empty queue is treated as a
						// timeout.
						this.queueLock.wait( timeoutMsec );

						// if still nothing received after the wait, report an error;
						// otherwise process the received message in next pass
						if ( this.queue.isEmpty() ) {
							// Timeout counts one error and ends waiting for this message.
							this.ui.log( "ERROR: No received message" );
							this.errorCount++;
							break;
						}
					}
					catch ( InterruptedException exc ) {
						// ignore, wait again
					}
				}
				else {
					// some message received, take from queue
					MidiMessage midi = ( MidiMessage ) this.queue.remove( 0 );
					// Oldest queued message is compared; a late reply to an earlier send would
					// mismatch here.
					byte[] received = midi.getMessage();

					// check whether received message matches the sent one
					if ( Arrays.equals( sent , received ) ) {
						// declare incoming message as valid: return
					}
					else {
						// incoming message is different than expected, indicate error
						this.ui.log( "ERROR: Received different message:" );
						// Differences are listed per byte, then excess bytes on the longer side
						// shown as "---".
						List differences = new LinkedList();
						if ( sent.length != received.length ) {
							differences.add( "Different length: sent " + sent.length + " bytes, received " + received.length + " bytes" );
						}
						final int minLen = Math.min( sent.length , received.length );
						final int maxLen = Math.max( sent.length , received.length );
						for ( int i = 0; i < minLen; i++ ) {
							if ( sent[ i ] != received[ i ] ) {
								differences.add( "Difference @" + i + ": sent " + Core.toHex( sent[ i ] ) + ", received " + Core.toHex( received[ i ] ) );
							}
						}
						if ( sent.length > received.length ) {
							for ( int i = minLen; i < maxLen; i++ ) {
								differences.add( "Difference @" + i + ": sent " + Core.toHex( sent[ i ] ) + ", received ---" );
							}
						}
						else {
							for ( int i = minLen; i < maxLen; i++ ) {
								differences.add( "Difference @" + i + ": sent ---, received " + Core.toHex( received[ i ] ) );
							}
						}
						for ( Iterator it = differences.iterator(); it.hasNext(); ) {
							String difference = ( String ) it.next();
							this.ui.log( "  " + difference );
						}
						this.ui.log( "SENT MESSAGE:" );
						this.ui.log( bytesToHex( sent ) );
						this.ui.log( "RECEIVED MESSAGE:" );
						this.ui.log( bytesToHex( received ) );
						// One error per mismatched message regardless of how many bytes differ.
						this.errorCount++;
					}
					// anyway (valid or not), we have message to process, break
					break;
				}
			}
		}
	}

	// ---------------------------------------------------------------

	private static String bytesToHex( byte[] bytes ) {
		// Formats bytes as space-separated two-digit hex, e.g. {0x90,0x3C} gives "90 3C".
		StringBuilder bld = new StringBuilder();
		int[] data = new int[ bytes.length ];
		for ( int i = 0; i < data.length; i++ ) {
			data[i] = bytes[ i ] & 0xFF;
		}

		for ( int i = 0; i < data.length; i++ ) {
			if ( i != 0 ) {
				bld.append( ' ' );
			}
			bld.append( Core.toHex( data[ i ] ) );
		}
		return bld.toString();
	}

	// ---------------------------------------------------------------

	private void testChannelVoiceMessages() throws InvalidMidiDataException {

		// generate & send/receive
		this.ui.log( "Testing: Note ON/OFF messages" );
		// Each subtest sends 500 random messages and stops at the first error or on cancel.
		for ( int i = 0; i < 500; i++ ) {
			if ( this.cancelled ) {
				break;
			}
			else if ( this.errorCount > 0 ) {
				// when error occured, don't continue
				break;
			}
			this.ui.setProgress( "Sending/receiving Note ON/OFF... (" + ( i + 1 ) + " / 500" + ")" );

			byte[] req = new byte[ 3 ];
			// Random channel 0-15 OR'ed into the status; data bytes stay 0-127 so they are valid
			// MIDI data.
			req[ 0 ] = this.random.nextBoolean() ? ( byte ) ( 0x90 | this.random.nextInt( 16 ) ) : ( byte ) ( 0x80 | this.random.nextInt( 16 ) );
			req[ 1 ] = ( byte ) this.random.nextInt( 128 );
			req[ 2 ] = ( byte ) this.random.nextInt( 128 );

			// Any leftover message is flagged before sending so it is not mistaken for this reply.
			reportUnexpected();
			sendMessage( req );

			// expect the echoed message within a second, otherwise error
			awaitReply( req , 1000 );
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: After-touch messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving After-touch... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] req = new byte[ 3 ];
				req[ 0 ] = ( byte ) ( 0xA0 | this.random.nextInt( 16 ) );
				req[ 1 ] = ( byte ) this.random.nextInt( 128 );
				req[ 2 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( req );
				awaitReply( req , 1000 );
			}
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Control change messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Control change... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] req = new byte[ 3 ];
				req[ 0 ] = ( byte ) ( 0xB0 | this.random.nextInt( 16 ) );
				req[ 1 ] = ( byte ) this.random.nextInt( 128 );
				req[ 2 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( req );
				awaitReply( req , 1000 );
			}
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Program change messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Program change... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] req = new byte[ 2 ];
				req[ 0 ] = ( byte ) ( 0xC0 | this.random.nextInt( 16 ) );
				req[ 1 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( req );
				awaitReply( req , 1000 );
			}
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Channel Pressure messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Channel Pressure... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] req = new byte[ 2 ];
				req[ 0 ] = ( byte ) ( 0xD0 | this.random.nextInt( 16 ) );
				req[ 1 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( req );
				awaitReply( req , 1000 );
			}
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Pitch-bend messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Pitch-bend... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] req = new byte[ 3 ];
				req[ 0 ] = ( byte ) ( 0xE0 | this.random.nextInt( 16 ) );
				req[ 1 ] = ( byte ) this.random.nextInt( 128 );
				req[ 2 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( req );
				awaitReply( req , 1000 );
			}

			// final check for any message
			reportUnexpected();
		}
	}

	/**
	 * Tests Song Position and Song Select messages.
	 * @throws InvalidMidiDataException in case of coding defect
	 */
	private void testSongMessages() throws InvalidMidiDataException {

		// Song Position
		this.ui.log( "Testing: Song position messages" );
		for ( int i = 0; i < 500; i++ ) {
			if ( this.cancelled || this.errorCount > 0 ) {
				// when error occured, don't continue
				break;
			}
			this.ui.setProgress( "Sending/receiving Song position... (" + ( i + 1 ) + " / 500" + ")" );

			byte[] data = new byte[ 3 ];
			// Song Position Pointer with two 7-bit data bytes.
			data[ 0 ] = ( byte ) 0xF2;
			data[ 1 ] = ( byte ) this.random.nextInt( 128 );
			data[ 2 ] = ( byte ) this.random.nextInt( 128 );

			reportUnexpected();
			sendMessage( data );
			awaitReply( data , 1000 );
		}

		// Song Select
		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Song Select messages" );
			for ( int i = 0; i < 500; i++ ) {
				if ( this.cancelled || this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Song Select... (" + ( i + 1 ) + " / 500" + ")" );

				byte[] data = new byte[ 2 ];
				data[ 0 ] = ( byte ) 0xF3;
				data[ 1 ] = ( byte ) this.random.nextInt( 128 );

				reportUnexpected();
				sendMessage( data );
				awaitReply( data , 1000 );
			}

			// final check for any message
			reportUnexpected();
		}
	}

	private void testTuneAndReset() throws InvalidMidiDataException {

		// Tune request
		this.ui.log( "Testing: Tune Request messages" );
		// Single-byte system messages are repeated 100 times each.
		for ( int i = 0; i < 100; i++ ) {
			if ( this.cancelled ) {
				break;
			}
			else if ( this.errorCount > 0 ) {
				// when error occured, don't continue
				break;
			}
			this.ui.setProgress( "Sending/receiving Tune Request... (" + ( i + 1 ) + " / 100" + ")" );
			byte[] data = new byte[ 1 ];
			data[ 0 ] = ( byte ) 0xF6;

			reportUnexpected();
			sendMessage( data );
			awaitReply( data , 1000 );
		}

		if ( !this.cancelled && this.errorCount == 0 ) {
			this.ui.log( "Testing: Reset messages" );

			// Reset
			for ( int i = 0; i < 100; i++ ) {
				if ( this.cancelled ) {
					break;
				}
				else if ( this.errorCount > 0 ) {
					// when error occured, don't continue
					break;
				}
				this.ui.setProgress( "Sending/receiving Reset... (" + ( i + 1 ) + " / 100" + ")" );

				byte[] data = new byte[ 1 ];
				data[ 0 ] = ( byte ) 0xFF;

				reportUnexpected();
				sendMessage( data );
				awaitReply( data , 1000 );
			}

			// final check for any message
			reportUnexpected();
		}
	}

	private void testRealtime() throws InvalidMidiDataException {

		// generate 1000 random real-time status bytes
		byte[] rt = new byte[ 1000 ];
		for ( int i = 0; i < rt.length; i++ ) {
			// Only Clock, Start, Continue and Stop are picked; the default case cannot be reached.
			switch ( this.random.nextInt( 4 ) ) {
				case 0:
					rt[ i ] = ( byte ) 0xF8;
					break;
				case 1:
					rt[ i ] = ( byte ) 0xFA;
					break;
				case 2:
					rt[ i ] = ( byte ) 0xFB;
					break;
				case 3:
					rt[ i ] = ( byte ) 0xFC;
					break;
				default:
					throw new IllegalArgumentException();
			}
		}

		// issue messaging to MIDI IN/OUT
		this.ui.log( "Testing: System Real-Time messages" );
		for ( int i = 0; i < rt.length; i++ ) {
			if ( this.cancelled ) {
				break;
			}
			else if ( this.errorCount > 0 ) {
				// when error occured, don't continue
				break;
			}
			this.ui.setProgress( "Sending/receiving System Real-Time... (" + ( i + 1 ) + " / 1000" + ")" );

			byte[] one = new byte[ 1 ];
			one[ 0 ] = rt[ i ];
			reportUnexpected();
			sendMessage( one );
			awaitReply( one , 1000 );
		}

		// final check for any message
		reportUnexpected();
	}

	private void testSysex() throws InvalidMidiDataException {

		// generate data sizes: 0-99, then growing by 25% while below 100000
		List lengths = new LinkedList();
		for ( int i = 0; i < 100; i++ ) {
			lengths.add( new Integer( i ) );
		}
		// Example lengths: 100, 125, 156, 195, ... each rounded down, stopping before 100000.
		for ( int i = 100; i < 100000; i = i + ( i / 4 ) ) {
			lengths.add( new Integer( i ) );
		}

		// transform to array
		int[] dataSizes = new int[ lengths.size() ];
		for ( int i = 0; i < dataSizes.length; i++ ) {
			dataSizes[ i ] = ( ( Integer ) lengths.get( i ) ).intValue();
		}

		// process
		this.ui.log( "Testing: System Exclusive messages" );
		for ( int i = 0; i < dataSizes.length; i++ ) {
			if ( this.cancelled ) {
				break;
			}
			else if ( this.errorCount > 0 ) {
				// when error occured, don't continue
				break;
			}
			this.ui.setProgress( "Sending/receiving System Exclusive... (" + dataSizes[ i ] + " data bytes)" );

			// Payload plus 0xF0 start and 0xF7 end bytes.
			byte[] syx = new byte[ 2 + dataSizes[ i ] ];
			syx[ 0 ] = ( byte ) 0xF0;
			syx[ syx.length - 1 ] = ( byte ) 0xF7;
			for ( int j = 0; j < dataSizes[ i ]; j++ ) {
				syx[ j + 1 ] = ( byte ) this.random.nextInt( 128 );
			}

			// receiving millisecond pause must depend on response length to avoid time-out
			double TRANSMISSION_SPEED = 0.32; // milliseconds per one byte
			// Example: 1000 payload bytes give 1002 bytes, about 321 ms, plus 5000 ms, so 5321 ms.
			long receiveTimeout = Math.round( TRANSMISSION_SPEED * syx.length ) + 5000;

			reportUnexpected();
			sendMessage( syx );
			awaitReply( syx , receiveTimeout );
		}

		// final check for any message
		reportUnexpected();
	}

	// ---------------------------------------------------------------

	private final Random random = new Random();
	/**
	 * Shared with the MIDI input thread; every access must hold queueLock.
	 */
	private final List queue = new LinkedList();
	private final Object queueLock = new Object();

	private Receiver receiver = null;

	/**
	 * Number of errors occured in last test.
	 */
	private long errorCount = 0;

	// ---------------------------------------------------------------

	// possible statuses
	private static final Color grayColor = new Color( 128 , 128 , 128 );
	private static final Color greenColor = new Color( 0 , 128 , 0 );
	private static final Color redColor = new Color( 128 , 0 , 0 );
}
