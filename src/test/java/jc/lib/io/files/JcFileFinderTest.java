/*
 * Tests JcFileFinder and JcFileFinder_Test on a small tree in a temporary folder: three text files
 * at three depths under three nested folders, two of them holding "hello world" in different case.
 * Results are compared as sorted paths relative to the root, so the order in which a finder
 * returns files does not matter.
 */
package jc.lib.io.files;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jc.lib.container.queue.JcQueue;
import jc.lib.io.JcFile;

public class JcFileFinderTest {

	@Rule
	public final TemporaryFolder	mTmp	= new TemporaryFolder();

	private File					mRoot;

	@Before
	public void createTree() throws Exception {
		mRoot = mTmp.getRoot();
		// mkdirs creates a, a/b and a/b/c at once, giving the three folders in the expected lists.
		new File(mRoot, "a/b/c").mkdirs();
		Files.writeString(new File(mRoot, "top.txt").toPath(), "Hello World");
		Files.writeString(new File(mRoot, "a/b/deep.txt").toPath(), "hello world");
		Files.writeString(new File(mRoot, "a/b/c/other.txt").toPath(), "nothing");
	}

	private String names(JcQueue<File> pFiles) {
		final TreeSet<String> names = new TreeSet<>();
		for (final File f : pFiles)
			names.add(mRoot.toPath().relativize(f.toPath()).toString());
		return names.toString();
	}

	@Test
	public void findFilesInDirListsFilesRecursivelyWithOrWithoutFolders() {
		// With true the folders are left out; with false they are listed with the files, six
		// entries in all.
		assertEquals("[a/b/c/other.txt, a/b/deep.txt, top.txt]", names(JcFileFinder.findFilesInDir(mRoot, true)));
		assertEquals("[a, a/b, a/b/c, a/b/c/other.txt, a/b/deep.txt, top.txt]", names(JcFileFinder.findFilesInDir(mRoot.getPath(), false)));
	}

	@Test
	public void findContentInDirFindsTheTextWithOrWithoutCase() throws Exception {
		// With case respected only top.txt matches "World"; ignoring case adds deep.txt, and
		// other.txt matches neither way.
		assertEquals("[top.txt]", names(JcFileFinder.findContentInDir(mRoot, "World", true)));
		assertEquals("[a/b/deep.txt, top.txt]", names(JcFileFinder.findContentInDir(mRoot, "World", false)));
	}

	@Test
	public void theTestFinderListsEveryFileAndFolderFromAFilePathOrJcFile() {
		final String all = "[a, a/b, a/b/c, a/b/c/other.txt, a/b/deep.txt, top.txt]";
		assertEquals(all, names(JcFileFinder_Test.findFilesInDir(mRoot)));
		assertEquals(all, names(new JcFileFinder_Test().findFiles(new JcFile(mRoot))));
		// A null File gives null, while a folder that does not exist gives an empty queue.
		assertEquals(null, new JcFileFinder_Test().findFiles((File) null));
		assertEquals(Arrays.asList(), Arrays.asList(JcFileFinder_Test.findFilesInDir(new File(mRoot, "missing")).toArray(File.class)));
	}
}
