package evbeVio;

/**
 * Test categories; runTests runs the selected ones in declaration order.
 */
enum MessageGroup {

	/**
	 * MIDI Channel voice messages, eg. Note On.
	 */
	CHANNEL_VOICE_MESSAGES,

	/**
	 * MIDI Song messages, eg. Song Position.
	 */
	SONG_MESSAGES,

	/**
	 * MIDI Tune request and reset messages.
	 */
	TUNE_AND_RESET_MESSAGES,

	/**
	 * MIDI Real-Time messages, eg. Clock.
	 */
	REALTIME_MESSAGES,

	/**
	 * MIDI System Exclusive message.
	 */
	SYSEX_MESSAGES,
}
