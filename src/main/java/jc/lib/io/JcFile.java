package jc.lib.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JcFile {

	/**
	 * Loads the whole file as UTF-8 text.
	 */
	static public String loadString(File pFile) throws IOException {
		return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Loads the file's lines, without their line breaks.
	 */
	static public String[] loadStringArray(String pPath) throws IOException {
		return loadString(new File(pPath)).split("\\R");
	}

	private final File mFile;

	public JcFile(File pFile) {
		mFile = pFile;
	}

	public File asFile() {
		return mFile;
	}
}
