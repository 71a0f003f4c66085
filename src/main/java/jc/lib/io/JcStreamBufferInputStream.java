/*
 * Wraps a JcStreamBuffer as an InputStream. Every read is passed to the parent, so bytes read here
 * are removed from the buffer, and -1 comes back while the buffer holds none.
 */
package jc.lib.io;

import java.io.IOException;
import java.io.InputStream;

class JcStreamBufferInputStream extends InputStream {

	private final JcStreamBuffer mParent;

	protected JcStreamBufferInputStream(JcStreamBuffer pParent) {
		this.mParent = pParent;
	}

	@Override
	public int read() throws IOException {
		return this.mParent.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return this.mParent.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return this.mParent.read(b, off, len);
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (final IOException e) {}
	}

}
