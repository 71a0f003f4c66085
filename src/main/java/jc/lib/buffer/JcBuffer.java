package jc.lib.buffer;

public class JcBuffer {

	private static final int DEFAULT_SIZE = 8 * 1024;

	/**
	 * @return a new transfer buffer of the default size
	 */
	static public byte[] create() {
		return new byte[DEFAULT_SIZE];
	}
}
