/*
 * Collects the entries under a directory tree in a single queue. find adds every entry of one
 * directory to mFiles, and findFiles walks that same queue and lists each directory it meets, so
 * both directories and files end up in the result.
 */
package jc.lib.io.files;

import java.io.File;

import jc.lib.container.queue.JcQueue;
import jc.lib.io.JcFile;

public class JcFileFinder_Test {

	static public JcQueue<File> findFilesInDir(String pDirectory) {
		final JcFileFinder_Test ff = new JcFileFinder_Test();
		final JcQueue<File> files = ff.findFiles(pDirectory);
		return files;
	}

	static public JcQueue<File> findFilesInDir(File pDir) {
		return JcFileFinder_Test.findFilesInDir(pDir.getAbsolutePath());
	}

	private final JcQueue<File> mFiles = new JcQueue<File>();

	public JcQueue<File> findFiles(File pDirectory) {
		// A null path yields null rather than an empty queue.
		if (pDirectory == null)
			return null;

		find(pDirectory);
		for (final File file : this.mFiles) {
			if (file.isDirectory()) {
				find(file);
			}
		}

		return this.mFiles;
	}

	public JcQueue<File> findFiles(String pPath) {
		if (pPath == null)
			return null;

		return findFiles(new File(pPath));
	}

	public JcQueue<File> findFiles(JcFile pPath) {
		if (pPath == null)
			return null;

		return findFiles(pPath.asFile());
	}

	private void find(File pDirectory) {
		final File[] files = pDirectory.listFiles();
		if (files == null)
			return;
		for (final File f : files) {
			if (f != null)
				this.mFiles.addItem(f);
		}
	}

}
