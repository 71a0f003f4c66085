/*
 * Reads one Java source file on construction and uses line-prefix checks to record its package,
 * the qualified types it declares, its import targets and whether a main method appears. It then
 * tokenizes the whole text and keeps each word that starts uppercase and is not wholly uppercase.
 * The simple names of imports and two comment markers are removed, and the rest is stored as the
 * needed class names. Items compare, hash and test equality by their File alone.
 */
package jc.packer;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import jc.lib.container.queue.JcQueue;
import jc.lib.io.JcFile;
import jc.lib.java.JcString;
import jc.lib.parse.JcStringTokenizer;

public final class Item implements Comparable<Item> {
	public static final String			PACKAGE			= "package ";
	public static final String			IMPORT_STATIC	= "import static ";
	public static final String			IMPORT			= "import ";
	public static final String			CLASS			= "class ";
	public static final String			INTERFACE 		= "interface ";
	public static final String			ENUM			= "enum ";
	/**
	 * Spaces are removed here and from each line, so "public static void main (String[] a)"
	 * becomes a line containing "voidmain(".
	 */
	public static final String			MAIN			= " void main (".replace(" ", "");

	private final File					mFile;
	private JcQueue<String>				mReqs;
	private String						mPackage		= "";
	private final JcQueue<String>		mClasses		= new JcQueue<String>();
	private boolean						mIsMain;
	private String						mText;
	private TreeSet<String>				mNeededClassNames;

	public Item(String pFile) throws IOException {
		this(new File(pFile));
	}

	public Item(File pFile) throws IOException {
		mFile = pFile;
		analyzeRequirements();
	}

	public String getPackageName() {
		return mPackage;
	}

	public JcQueue<String> getClasses() {
		return mClasses;
	}

	public JcQueue<String> getImports() {
		return mReqs;
	}

	public boolean isMain() {
		return mIsMain;
	}

	public File getFile() {
		return mFile;
	}

	/** Assumes the compiled class lies in a bin folder which is a sibling of src. */
	public File getClassFile() {
		// A path such as /p/src/a/B.java becomes /p/bin/a/B.class. A wrong extension or a missing
		// file only prints a warning, and the derived File is still returned.
		String path = mFile.getAbsolutePath().replace("\\", "/").replace("/src/", "/bin/");
		if (!path.endsWith(JcPacker.JAVA_EXT))
			System.err.println(mFile + " cannot be converted!");
		path = path.substring(0, path.length() - JcPacker.JAVA_EXT.length()) + JcPacker.CLASS_EXT;
		File ret = new File(path);
		if (!ret.exists())
			System.err.println("File " + ret + " derived from " + mFile + " does not exist!");
		return ret;
	}

	public String getText() {
		return mText;
	}

	public TreeSet<String> getNeededClassNames() {
		return mNeededClassNames;
	}

	@Override
	public String toString() {
		return mFile.getName();
	}

	@Override
	public int compareTo(Item pO) {
		return mFile.compareTo(pO.mFile);
	}

	@Override
	public boolean equals(Object pObj) {
		if (pObj instanceof Item == false)
			return false;
		return mFile.equals(((Item) pObj).mFile);
	}

	@Override
	public int hashCode() {
		return mFile.hashCode();
	}

	private void analyzeRequirements() throws IOException {
		final JcQueue<String> tmp = new JcQueue<String>();
		final String text = JcFile.loadString(mFile);
		final String[] lines = text.split("\n");
		for (final String line : lines) {
			if (line.startsWith(PACKAGE)) {
				mPackage += JcString.getBetween(line, PACKAGE, ";");
			} else if (checkForAndAdd(line, CLASS) || checkForAndAdd(line, INTERFACE) || checkForAndAdd(line, ENUM)) {
				// was checked for and eventually added
			} else if (line.startsWith(IMPORT_STATIC)) {
				// The static prefix is tested before the plain one, since "import static " also
				// starts with "import " and would leave "static " in the captured name.
				final String file = JcString.getBetween(line, IMPORT_STATIC, ";");
				if (file == null || file.length() <= 0)
					continue;
				tmp.addItem(file);
			} else if (line.startsWith(IMPORT)) {
				// Take appropriate segment of this line
				final String file = JcString.getBetween(line, IMPORT, ";");
				if (file == null || file.length() <= 0)
					continue;
				tmp.addItem(file);
			} else if (line.replace(" ", "").contains(MAIN)) {
				mIsMain = true;
			}
		}
		// Both fields must be set before initNeededClasses, which reads mText and reads the
		// imports through getImports().
		mReqs = tmp;
		mText = text;
		initNeededClasses();
	}
	private boolean checkForAndAdd(String pLine, String pClass) {
		// Only a keyword in code declares: not one after "//" or "/*", on a comment's "*" line, or
		// inside a string, which leaves an odd count of quotes before it.
		final int at = pLine.indexOf(pClass);
		if (at < 0)
			return false;
		final String before = pLine.substring(0, at);
		// The type name is read after the keyword once angle-bracket parts are stripped. It is
		// prefixed with the package seen so far, so a declaration only gets its package if the
		// package line comes earlier in the file.
		if (!pLine.trim().startsWith("*") && !before.contains("//") && !before.contains("/*")
				&& before.chars().filter(c -> c == '"').count() % 2 == 0) {
			String className = JcString.stripBetween(pLine, "<", ">");
			className = JcString.getBetween(className, pClass, " ");
			String pkg = mPackage.isEmpty() ? "" : mPackage + ".";
			mClasses.addItem(pkg + className);
			return true;
		}
		return false;
	}

	private void initNeededClasses() {
		final TreeSet<String> set = new TreeSet<String>();
		// Delimiters are not returned, backslash escapes are honoured and quoted string contents
		// are dropped, so words inside literals are not collected. Empty tokens are skipped.
		final JcStringTokenizer t = new JcStringTokenizer(mText, JcStringTokenizer.JAVA_DELIM, false, true, true, false);
		for (final String word : t) {
			// TODO Handle "() <Generics> word"
			// TODO Handle "Generics <() word>"
			String w = word.trim();
			if (w.isEmpty())
				continue;
			char c = w.charAt(0);
			if (Character.isUpperCase(c) && JcString.isUpperCaseCompletely(word) == false) {
				// The JAVA_DELIM set has no angle brackets, so a token like "List<String>" arrives
				// whole and adds "List".
				String noGenerics = stripGenerics(w);
				set.add(noGenerics);
			}
		}
		// drop imported class names and comment markers
		JcQueue<String> ignores = new JcQueue<String>();
		for (String imp : getImports()) {
			int li = imp.lastIndexOf(".");
			// Only the segment after the last dot is kept, so java.io.File removes File. A
			// wildcard import yields "*", which can never match a collected word.
			String className = li < 0 ? imp : imp.substring(li + 1);
			ignores.addItem(className);
		}
		String ignore[] = new String[] { "TODO", "FIXME" };
		ignores.addItems(ignore);
		for (String i : ignores)
			set.remove(i);

		this.mNeededClassNames = set;
	}

	/**
	 * Cuts at the first "<": "List<List<String>>" gives "List", and the token "Map<K" from
	 * "Map<K,V>" gives "Map".
	 */
	private String stripGenerics(String pText) {
		int first = pText.indexOf("<");
		if (first < 0)
			return pText; // No generics
		return pText.substring(0, first);
	}
}
