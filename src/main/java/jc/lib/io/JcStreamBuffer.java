package jc.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class JcStreamBuffer extends OutputStream {

	public static void main(String[] args) {
		Test.run();
	}

	public static final int NO_LIMIT = -1;

	private final LinkedList<ByteFrame>		mList					= new LinkedList<ByteFrame>();// Stream Buffer content

	private final int						mFrameSize;												// Frame Size

	private ByteFrame						mWriteFrame				= null;							// Target fuer Write operate -

	private ByteFrame						mReadFrame;												// Target fuer Read Operation;

	private int								mAvailableBytes			= 0;

	private JcStreamBufferInputStream		mInputStream			= null;

	public JcStreamBuffer() {
		this(20 * 1024);
	}

	public JcStreamBuffer(int pFrameSize) {
		this.mFrameSize = pFrameSize;
		return;
	}

	public int available() {
		return getAvailableBytes();
	}

	/**
	 * Reads a Byte, as 0..255, or -1 if none
	 */
	public int read() {
		if (getAvailableBytes() <= 0)
			return -1;

		final byte[] buf = new byte[1];
		read(buf, 0, 1);// Feature ? schnellerer Weg moeglich.

		return buf[0] & 0xFF;
	}

	/**
	 * it's the caller's responsibility to make sure,the dataset is sized correctly
	 *
	 * @param pBuffer
	 * @return copied bytes,-1 if none
	 */
	public int read(byte[] pBuffer) {
		return this.read(pBuffer, 0, pBuffer.length);
	}

	/**
	 * it's the caller's responsibility to make sure,the dataset is sized correctly
	 *
	 * @param pBuffer
	 * @param pOffset
	 * @param pLength
	 * @return copied bytes,-1 if none
	 */
	public int read(byte[] pBuffer, int pOffset, int pLength) {
		if (getAvailableBytes() <= 0)
			return -1;

		int copiedBytes = 0;
		do {

			testGetReadBuffer();

			if (this.mReadFrame == null)
				break;// Should never happen;

			final int readBytes = this.mReadFrame.read(pBuffer, pOffset + copiedBytes, pLength - copiedBytes);
			if (readBytes == -1)
				break;// Should never happen;

			copiedBytes += readBytes;

		} while (copiedBytes < pLength);
		this.setAvailableBytes(getAvailableBytes() - copiedBytes);

		return copiedBytes;

	}

	/**
	 * Write Single Byte To Stream
	 */
	@Override
	public void write(int pB) throws IOException {
		testAllocateNewWriteBuf();
		this.mWriteFrame.write(pB);
		this.setAvailableBytes(getAvailableBytes() + 1);
		return;
	}

	@Override
	public void write(byte[] pBuffer, int pOffset, int pLength) {
		int writtenVolume = 0;

		do {
			testAllocateNewWriteBuf();

			final int writtenBytes = this.mWriteFrame.write(pBuffer, pOffset + writtenVolume, pLength - writtenVolume);
			writtenVolume += writtenBytes;

		} while (writtenVolume < pLength);
		this.setAvailableBytes(getAvailableBytes() + writtenVolume);

		return;
	}

	private void testAllocateNewWriteBuf() {
		if (this.mWriteFrame == null || this.mWriteFrame.isFull()) {
			final ByteFrame f = new ByteFrame(this.mFrameSize);
			this.mList.addLast(f);
			this.mWriteFrame = f;
		}
	}

	private void testGetReadBuffer() {
		if (this.mReadFrame == null || this.mReadFrame.isDepleted()) {
			this.mReadFrame = this.mList.pollFirst();
		}
	}

	/**
	 * Liest bis es nicht mehr lesen kann
	 *
	 * @param pIs
	 * @return Bytes read
	 * @throws IOException
	 */
	public int readFromStream(InputStream pIs) throws IOException {
		return readFromStream(pIs, NO_LIMIT);
	}

	/**
	 * Liest bis es nicht mehr lesen kann
	 *
	 * @param pIs       Inputstream
	 * @param pMaxBytes max count of bytes to be read, -1 for no limit
	 * @return Bytes read
	 * @throws IOException
	 */
	public int readFromStream(InputStream pIs, final int pMaxBytes) throws IOException {
		if (pIs.available() < 1)
			return 0;

		final byte[] buf = new byte[this.mFrameSize];

		int copiedVolume = 0;
		do {
			if (pIs.available() < 1)
				break;

			final int bytesRead = pIs.read(buf, 0, pMaxBytes == NO_LIMIT ? this.mFrameSize : Math.min(this.mFrameSize, pMaxBytes - copiedVolume));
			if (bytesRead == JcStream.END_OF_FILE)
				break;

			this.write(buf, 0, bytesRead);
			copiedVolume += bytesRead;

		} while (pMaxBytes == NO_LIMIT || copiedVolume < pMaxBytes);

		return copiedVolume;
	}

	public byte[] readToByteArray() {
		final byte[] ret = new byte[getAvailableBytes()];
		read(ret, 0, getAvailableBytes());
		return ret;
	}

	public JcStreamBufferInputStream getInputStream() {
		if (this.mInputStream != null)
			return this.mInputStream;

		this.mInputStream = new JcStreamBufferInputStream(this);
		return this.mInputStream;
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (final IOException e) {}
	}

	private int getAvailableBytes() {
		return this.mAvailableBytes;
	}

	private void setAvailableBytes(int pAvailableBytes) {
		this.mAvailableBytes = pAvailableBytes;
	}

}
