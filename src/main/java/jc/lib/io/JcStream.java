/*
 * Static helpers that write one object to a file with Java serialization and read it back, and
 * that hand stream-to-string, stream-to-bytes and stream-copy calls on to JcInputStream and
 * JcStreamTransfer. An object saved by saveObjectToFile can be loaded by loadObjectFromFile only
 * if its class is serializable and on the class path.
 */
package jc.lib.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class JcStream {
	/**
	 * Matches the -1 that InputStream.read returns at end of stream; JcStreamTransfer and
	 * JcStreamBuffer compare their reads against it.
	 */
	static final public int END_OF_FILE = -1;

	static public Object loadObjectFromFile(String pFileName) throws IOException, ClassNotFoundException {
		final FileInputStream	fis = new FileInputStream(pFileName);
		try {
			final ObjectInputStream	ois = new ObjectInputStream(fis);

			final Object ret = ois.readObject();

			ois.close();
			return ret;
		} finally {
			// The finally block closes the file stream even when readObject throws.
			fis.close();
		}
	}

	static public void saveObjectToFile(String pFileName, Object pObject) throws IOException {
		final FileOutputStream	fos = new FileOutputStream(pFileName);
		try {
			final ObjectOutputStream	oos = new ObjectOutputStream(fos);

			oos.writeObject(pObject);

			oos.close();
		} finally {
			fos.close();
		}

		return;
	}

	static public String readAllToString(InputStream pInputStream) throws IOException {
		return JcInputStream.readAllToString(pInputStream);
	}

	static public byte[] readAllToByteArray(InputStream pInputStream) throws IOException {
		return JcInputStream.readAllToByteArray(pInputStream);
	}

	static public JcStreamTransfer transfer(InputStream pIn, OutputStream pOut, int pNotifyBytes, JcStreamTransfer.IJcStreamTransferListener pListener, boolean pStartInOwnThread,boolean pAutoClose,boolean pFlushOften) {
		return new JcStreamTransfer(pIn, pOut, pNotifyBytes, pListener, pStartInOwnThread,pAutoClose,pFlushOften);
	}
}
