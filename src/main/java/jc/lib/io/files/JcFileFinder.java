/*
 * Lists the entries under a directory tree and can narrow them to files whose text contains a
 * string. _find lists one directory, queues its subdirectories in mToDo and adds its entries to
 * mFiles. findFiles runs _find on the start directory and then on each queued directory. Results
 * gather in instance fields, so each static helper creates a new finder.
 */
package jc.lib.io.files;

import java.io.File;
import java.io.IOException;

import jc.lib.container.queue.JcQueue;
import jc.lib.io.JcFile;

public class JcFileFinder {

	static public void main(String pArgs[]) {
		final JcQueue<File> files = JcFileFinder.findFilesInDir("../SimpleNFS/", true);
		for (final File file:files) System.out.println("\t" + file);
	}

	static public JcQueue<File> findFilesInDir(String pDirectory, boolean pFilesOnly) {
		final JcFileFinder ff = new JcFileFinder();
		final JcQueue<File> files = ff.findFiles(pDirectory,pFilesOnly);
		return files;
	}
	
	static public JcQueue<File> findFilesInDir(File pDir, boolean pFilesOnly) {
		return JcFileFinder.findFilesInDir(pDir.getAbsolutePath(), pFilesOnly);
	}
	
	static public JcQueue<File> findContentInDir(File pDir, String pText, boolean pCaseSensitive) throws IOException {
		final JcFileFinder ff = new JcFileFinder();
		final JcQueue<File> files = ff.findContent(pDir, pText, pCaseSensitive);
		return files;
	}
	
	private final JcQueue<File> mToDo 	= new JcQueue<File>();
	private final JcQueue<File> mFiles	= new JcQueue<File>();

	public JcQueue<File> findFiles(File pDirectory, boolean pFilesOnly) {
		if (pDirectory == null) return null;
		
		_find(pDirectory, pFilesOnly);
		for (final File f:this.mToDo) {
			if (f.isDirectory()) {
				_find(f,pFilesOnly);
			}
		}
		
		return this.mFiles;
	}
	public JcQueue<File> findFiles(String pPath, boolean pFilesOnly) {
		if (pPath == null) return null;
		
		return findFiles(new File(pPath),pFilesOnly);
	}
	
	private void _find(File pDirectory, boolean pFilesOnly) {		
		final File[] files = pDirectory.listFiles();
		// listFiles returns null for a path that is not a readable directory, which yields no
		// entries.
		if (files == null) return;
		for (final File f: files) {
			if (f != null ) {
				
				if (f.isDirectory()) this.mToDo.addItem(f); // sub directories are searched by findFiles
				// With pFilesOnly false, directories are listed in the result as well as files.
				if (!pFilesOnly || f.isFile()) this.mFiles.addItem(f);
			}
		}
	}

	public JcQueue<File> findContent(File pDirectory, String pText, boolean pCaseSensitive) throws IOException {
		// When the search is not case sensitive, both the search text and each file's content are
		// lowercased before contains is called.
		final String text = pCaseSensitive ? pText : pText.toLowerCase();
		final JcQueue<File> files = this.findFiles(pDirectory,true);
		final JcQueue<File> results = new JcQueue<File>();
		for (final File f:files) {
			// 2_097_152 is 2 MiB; larger files are skipped without being read.
			if (f.length() < 2_097_152) { // only files up to this size will be searched (ignore HUGE files)
				final String loaded = JcFile.loadString(f);
				final String content = pCaseSensitive ? loaded : loaded.toLowerCase();
				if (content.contains(text)) {
					results.addItem(f);
				}
			}
		}
		return results;
	}
}
