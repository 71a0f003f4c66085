package jc.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JcInputStream {

	/**
	 * Reads to the end of the stream and decodes the bytes as UTF-8.
	 */
	static public String readAllToString(InputStream pInputStream) throws IOException {
		return new String(readAllToByteArray(pInputStream), StandardCharsets.UTF_8);
	}

	static public byte[] readAllToByteArray(InputStream pInputStream) throws IOException {
		return pInputStream.readAllBytes();
	}
}
