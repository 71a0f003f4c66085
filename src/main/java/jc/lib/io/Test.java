/*
 * Prints whether bytes written into a JcStreamBuffer with frames of 100 come back in order, first
 * read out as one array and then byte by byte through the buffer's input stream, which must then
 * report its end.
 */
package jc.lib.io;

import java.io.IOException;
import java.util.Arrays;

/**
 * Writes bytes of every value over several frames into a JcStreamBuffer and reads them back.
 */
public class Test {

	public static void run() {
		final byte[] data = new byte[1000];
		// The cast wraps, so 1000 bytes cycle through all 256 values and any misplaced frame shows
		// in the comparison.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;

		final JcStreamBuffer buffer = new JcStreamBuffer(100);
		buffer.write(data, 0, data.length);
		final byte[] direct = buffer.readToByteArray();
		System.out.println("Direct read equal: " + Arrays.equals(data, direct));

		buffer.write(data, 0, data.length);
		final byte[] streamed = new byte[data.length];
		try {
			for (int i = 0; i < streamed.length; i++)
				streamed[i] = (byte) buffer.getInputStream().read();
			System.out.println("InputStream read equal: " + (Arrays.equals(data, streamed) && buffer.getInputStream().read() == -1));
		}
		catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
