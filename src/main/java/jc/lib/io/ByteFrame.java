package jc.lib.io;

/**
 * A frame of fixed size that is written once and read once, both from its start. Reading may
 * follow the writing while the frame is not full yet.
 */
public class ByteFrame {

	private final byte[]	mBytes;
	private int				mWritePos	= 0;
	private int				mReadPos	= 0;

	public ByteFrame(int pSize) {
		mBytes = new byte[pSize];
	}

	/**
	 * The caller must make sure the frame is not full.
	 */
	public void write(int pB) {
		mBytes[mWritePos++] = (byte) pB;
	}

	/**
	 * @return the count of bytes that fitted into the frame
	 */
	public int write(byte[] pBuffer, int pOffset, int pLength) {
		final int count = Math.min(pLength, mBytes.length - mWritePos);
		System.arraycopy(pBuffer, pOffset, mBytes, mWritePos, count);
		mWritePos += count;
		return count;
	}

	public boolean isFull() {
		return mWritePos >= mBytes.length;
	}

	/**
	 * @return copied bytes, -1 if the frame holds no unread byte
	 */
	public int read(byte[] pBuffer, int pOffset, int pLength) {
		final int unread = mWritePos - mReadPos;
		if (unread <= 0)
			return -1;
		final int count = Math.min(pLength, unread);
		System.arraycopy(mBytes, mReadPos, pBuffer, pOffset, count);
		mReadPos += count;
		return count;
	}

	/**
	 * A frame still being written is never depleted, as more bytes may come.
	 */
	public boolean isDepleted() {
		return isFull() && mReadPos >= mBytes.length;
	}
}
