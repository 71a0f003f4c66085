/*
 * JUnit tests for JcStreamBuffer, the JcStream helpers and JcStreamTransfer. Bytes written across
 * several fixed-size frames must come back in order, objects and whole streams must round-trip,
 * and a transfer must report progress, completion, errors and a stop to its listener. everyByte
 * gives predictable data whose wrapping values make misordered bytes visible. Recorder turns each
 * listener call into a string, so the order and arguments of all calls are compared as one list.
 */
package jc.lib.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jc.lib.io.JcStreamTransfer.EJcStreamTransferStatus;
import jc.lib.thread.JcThread;

public class JcStreamTest {

	@Rule
	public final TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Byte i holds i modulo 256 as a signed byte: index 300 gives 44, index 200 gives -56.
	 */
	private static byte[] everyByte(int pLength) {
		final byte[] data = new byte[pLength];
		for (int i = 0; i < pLength; i++)
			data[i] = (byte) i;
		return data;
	}

	@Test
	public void bufferGivesBackBytesInOrderAcrossFramesDirectlyAndThroughItsStream() throws Exception {
		final byte[] data = everyByte(700);
		final JcStreamBuffer buffer = new JcStreamBuffer(64);
		buffer.write(data, 0, data.length);
		// With 64 as the frame size, 700 bytes fill ten frames and 60 bytes of an eleventh.
		assertArrayEquals(data, buffer.readToByteArray());

		// readFromStream returns the count it took in, here all 700 bytes, refilling the buffer
		// the direct read emptied.
		assertEquals(data.length, buffer.readFromStream(new ByteArrayInputStream(data)));
		final InputStream in = buffer.getInputStream();
		for (final byte b : data)
			assertEquals(b & 0xFF, in.read());
		assertEquals(-1, in.read());
	}

	@Test
	public void bufferReadsWhatIsThereAndThenNothing() throws Exception {
		final JcStreamBuffer buffer = new JcStreamBuffer(64);
		buffer.write(everyByte(10), 0, 10);
		// write(int) adds one more byte, so 11 bytes wait.
		buffer.write(0xFF);
		final byte[] got = new byte[100];
		// One read returns all 11 though the array has room for 100; after that both forms of read
		// report -1.
		assertEquals(11, buffer.read(got));
		assertEquals(-1, buffer.read(got));
		assertEquals(-1, buffer.read());

		// With a limit of 4 only four of the ten source bytes are taken, and available() counts
		// just those.
		assertEquals(4, buffer.readFromStream(new ByteArrayInputStream(everyByte(10)), 4));
		assertEquals(4, buffer.available());
	}

	@Test
	public void savesAnObjectAndLoadsItAndReadsStreamsWhole() throws Exception {
		// The file lies in the rule's temporary folder, which JUnit deletes after the test.
		final String file = new File(mTmp.getRoot(), "list.ser").getPath();
		// The non-ASCII letter checks that text survives serialization, and below that
		// readAllToString decodes UTF-8.
		final ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "\u00e4"));
		JcStream.saveObjectToFile(file, list);
		assertEquals(list, JcStream.loadObjectFromFile(file));
		assertEquals("a\u00e4", JcStream.readAllToString(new ByteArrayInputStream("a\u00e4".getBytes("UTF-8"))));
		assertArrayEquals(everyByte(300), JcStream.readAllToByteArray(new ByteArrayInputStream(everyByte(300))));
	}

	/** Records the listener's calls */
	private static class Recorder extends JcStreamTransfer.JcStreamTransferAdapter {
		final List<String> mCalls = new ArrayList<>();

		@Override
		public void iJcStreamTransferListener_transferred(JcStreamTransfer pSource, long pBytes) {
			mCalls.add("transferred " + pBytes);
		}

		@Override
		public void iJcStreamTransferListener_completed(JcStreamTransfer pSource, long pTotalBytes) {
			mCalls.add("completed " + pTotalBytes);
		}

		@Override
		public void iJcStreamTransferListener_interrupted(JcStreamTransfer pSource, long pCurrentBytes) {
			mCalls.add("interrupted " + pCurrentBytes);
		}

		@Override
		public void iJcStreamTransferListener_error(JcStreamTransfer pSource, Throwable pT) {
			mCalls.add("error " + pT.getMessage());
		}
	}

	@Test
	public void transferCopiesInItsOwnThreadAndTellsItsListener() throws Exception {
		final byte[] data = everyByte(20000);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Recorder recorder = new Recorder();
		// waitOnUntilCompleted blocks until the transfer has ended and returns its final status.
		final JcStreamTransfer transfer = JcStream.transfer(new ByteArrayInputStream(data), out, 10000, recorder, true, true, false);
		assertEquals(EJcStreamTransferStatus.COMPLETED, transfer.waitOnUntilCompleted());
		assertArrayEquals(data, out.toByteArray());
		assertEquals(20000, transfer.getTransferredBytes());
		// The exact list pins the order and counts: progress at 0 and at 16384 bytes, then
		// completion at 20000.
		assertEquals("[transferred 0, transferred 16384, completed 20000]", recorder.mCalls.toString());
	}

	@Test
	public void transferReportsAnErrorAndAStop() throws Exception {
		final Recorder recorder = new Recorder();
		final InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				// Failing on the very first read shows how a transfer ends before any byte has
				// passed.
				throw new IOException("broken");
			}
		};
		final JcStreamTransfer failed = new JcStreamTransfer(failing, new ByteArrayOutputStream(), 0, recorder, false, false, false);
		// runTransfer is called directly, so the transfer runs on the test thread and has ended
		// when it returns.
		failed.runTransfer();
		assertEquals(EJcStreamTransferStatus.ERROR, failed.getStatus());
		// The error is followed by an interrupted call with the count reached, here 0, and no
		// completed call.
		assertEquals("[transferred 0, error broken, interrupted 0]", recorder.mCalls.toString());

		final InputStream endless = new InputStream() {
			@Override
			public int read() {
				// This source never reaches an end, so only stop() can end the transfer.
				return 1;
			}
		};
		// A null listener is passed, so only the final status is checked here.
		final JcStreamTransfer stopped = JcStream.transfer(endless, OutputStream.nullOutputStream(), 0, null, true, false, false);
		// The pause lets the transfer start copying before it is stopped.
		JcThread.sleep(100);
		stopped.stop();
		assertEquals(EJcStreamTransferStatus.INTERRUPTED, stopped.waitOnUntilCompleted());
	}
}
