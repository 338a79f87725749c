package evbeVio;

import util.ConfigFile;

import java.io.File;
import java.io.IOException;

/**
 * Holds MIDI IN/OUT device names persisted in a config file; both default to empty strings, never
 * null after construction.
 */
public final class MidiSettings {

	/**
	 * Loads MIDI setting from specified file.
	 * @param aFileName relative or absolute path to configuration file
	 * @throws IOException when configuration file loading fails
	 */
	public MidiSettings( String aFileName ) throws IOException {

		this.filePath = aFileName;

		// init configuration with defaults
		this.inDevice = "";
		// Keys absent from an existing file keep these empty defaults.
		this.outDevice = "";

		// first check if config file exists
		// - if it doesn't exist, it will be created on program exit
		File file = new File( aFileName );
		// A missing file is not an error; save() will create it later.
		if ( file.exists() ) {

			// config file exists

			// read contents of config file
			ConfigFile props = new ConfigFile( aFileName );

			// overwrite default configuration by loaded values
			if ( props.containsKey( "MidiInDevice" ) ) {
				this.inDevice = props.get( "MidiInDevice" );
			}
			if ( props.containsKey( "MidiOutDevice" ) ) {
				this.outDevice = props.get( "MidiOutDevice" );
			}
		}
	}

	/**
	 * Saves configuration to the configuration file.
	 * @throws IOException when configuration file saving fails
	 */
	public final void save() throws IOException {

		// put all config values into object
		ConfigFile props = new ConfigFile();

		// Values must be non-null strings here; both fields start non-null but are public and can
		// be reassigned.
		props.set( "MidiInDevice" , inDevice );
		props.set( "MidiOutDevice" , outDevice );

		// write to file
		props.save( this.filePath , null , false );
	}

	/**
	 * Path is fixed at construction so save() writes back to the same file that was read.
	 */
	private final String filePath;

	/**
	 * Name of device which will be accessed as IN.
	 */
	public String inDevice;

	/**
	 * Name of device which will be accessed as OUT.
	 */
	public String outDevice;
}
