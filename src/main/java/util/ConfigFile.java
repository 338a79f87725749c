package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value configuration kept in a properties file; values come back exactly as they were set.
 */
public final class ConfigFile {

	private final Properties values = new Properties();

	/**
	 * Creates an empty configuration.
	 */
	public ConfigFile() {
	}

	/**
	 * Reads the configuration from the specified file.
	 * @throws IOException when the file can't be read
	 */
	public ConfigFile( String path ) throws IOException {
		try ( InputStream in = new FileInputStream( path ) ) {
			// Properties.load reads ISO 8859-1 with backslash escapes.
			this.values.load( in );
		}
	}

	public boolean containsKey( String key ) {
		return this.values.containsKey( key );
	}

	public String get( String key ) {
		// Returns null for a key that was never set or loaded.
		return this.values.getProperty( key );
	}

	public void set( String key , String value ) {
		// Properties rejects a null key or value with a NullPointerException.
		this.values.setProperty( key , value );
	}

	/**
	 * Writes the configuration to the specified file.
	 * @param comment first line of the file, may be null
	 * @param append whether to add to the end of the file instead of replacing it
	 * @throws IOException when the file can't be written
	 */
	public void save( String path , String comment , boolean append ) throws IOException {
		// With append true, a second block with its own comment and date line follows the old one.
		// On loading, the later value of a key wins.
		try ( OutputStream out = new FileOutputStream( path , append ) ) {
			this.values.store( out , comment );
		}
	}
}
