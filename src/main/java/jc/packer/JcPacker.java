/*
 * Builds a runnable jar for a Java project from a Swing window. Refresh reads the project's
 * .classpath for linked source projects and lib jars. It wraps every .java file under those
 * folders in an Item and indexes the Items in mClassMap by the class names each one reports. It
 * then lists the Items of the project folder whose isMain holds. Pack starts from the selected
 * main Item, follows imports through mClassMap and same-folder name mentions, and writes the
 * .class files plus matching fragments into a jar whose manifest names the main class and the
 * libraries; it relies on a prior refresh for mClassMap and mLibraries.
 */
package jc.packer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jc.lib.container.queue.JcQueue;
import jc.lib.gui.JcSavingFrame;
import jc.lib.gui.controls.GJcButton;
import jc.lib.gui.dialog.JcFileChooser;
import jc.lib.gui.dialog.JcMessage;
import jc.lib.gui.layout.GL;
import jc.lib.gui.layout.JcLineLayout;
import jc.lib.io.JcFile;
import jc.lib.io.JcStream;
import jc.lib.io.files.JcFileFinder;
import jc.lib.java.JcString;

public class JcPacker extends JcSavingFrame {

	private static final long	serialVersionUID	= -7587317954478446014L;

	public static final String JAVA_EXT		= ".java";
	public static final String CLASS_EXT	= ".class";

	/**
	 * Prefix match with the dot included, so java.util.List and javax.swing.JList are skipped but
	 * javafx.scene is not.
	 */
	public static final String[] IGNORE_PACKAGES = { "java.", "javax." };

	private static final int VERSION = 1;

	private static final String TITLE = "JC Packer v" + VERSION;

	public static void main(String[] args) {
		new JcPacker();
	}

	private JTextField gTxtProjPath;

	/**
	 * Filled only by gBtnRefresh_click; its selection is where packing starts.
	 */
	private final JList<Item> gLstMains;

	/**
	 * Maps each class name from Item.getClasses to its Item; null until the first refresh.
	 */
	private TreeMap<String, Item>	mClassMap;
	/**
	 * Jar names from lib classpath entries, written into the manifest Class-Path.
	 */
	private JcQueue<String> mLibraries;

	private JTextField gTxtOutputPath;

	public JcPacker() {
		setTitle(TITLE);
		setLayout(new JcLineLayout(this));
		{
			add(new JLabel("Select Project Path:"));
			add(gTxtProjPath = new JTextField(60));
			gTxtProjPath.setEditable(false);
			gTxtProjPath.setName("gTxtProjPath");
			add(new GJcButton("...") {
				private static final long serialVersionUID = -2106075547591041603L;

				@Override
				protected void action() { gBtnSelectProjPath_click(); }
			});
			add(GL.NEWLINE);
			add(new GJcButton("Refresh") {
				private static final long serialVersionUID = -8367992340041794674L;

				@Override
				protected void action() { gBtnRefresh_click(); }
			});
			add(GL.NEWLINE);
			gLstMains = new JList<>();
			add(new JScrollPane(gLstMains));
			add(GL.NEWLINE);
			add(new JLabel("Output Directory:"));
			add(gTxtOutputPath = new JTextField(60));
			gTxtOutputPath.setEditable(false);
			gTxtOutputPath.setName("gTxtOutputPath");
			add(new GJcButton("...") {
				private static final long serialVersionUID = -5185649780034988968L;

				@Override
				protected void action() { gBtnSelectOutputPath_click(); }
			});
			add(GL.NEWLINE);
			add(new GJcButton("Pack!") {
				private static final long serialVersionUID = -5185649780034988968L;

				@Override
				protected void action() { gBtnPack_click(); }
			});		
		}
		// Restores both path fields from the frame's settings.
		mSettings.load(gTxtProjPath);
		mSettings.load(gTxtOutputPath);
		setVisible(true);
	}
	
	@Override
	public void dispose() {
		// Saved before super.dispose, so the paths shown at close are the ones the next start
		// restores.
		mSettings.save(gTxtProjPath);
		mSettings.save(gTxtOutputPath);
		super.dispose();
	}
	
	protected void gBtnSelectProjPath_click() {
		final File path = JcFileChooser.getDirectory(this);
		if (path == null)
			return;
		gTxtProjPath.setText(path.getAbsolutePath());
		// Choosing a project rescans at once, so the list matches the new path.
		gBtnRefresh_click();
	}

	protected void gBtnSelectOutputPath_click() {
		final File path = JcFileChooser.getDirectory(gTxtOutputPath.getText());
		if (path == null)
			return;
		gTxtOutputPath.setText(path.getAbsolutePath());
	}

	protected void gBtnRefresh_click() {
		// The trailing slash added here lets .classpath be appended directly.
		final String path = fix(gTxtProjPath.getText());
		final JcQueue<String> paths = new JcQueue<>();
		paths.addItem(path);
		
		System.out.println("Loading resource paths from .classpath file... ");
		// The pattern begins with a literal tab, and findClasspathEntries needs both ends to match
		// exactly. So only src entries on one line with exactly this attribute order are picked
		// up.
		final String classpathStart = "	<classpathentry combineaccessrules=\"false\" kind=\"src\" path=\"";
		final String classpathEnd = "\"/>";
		
		try {
			final String[] lines = JcFile.loadStringArray(path + ".classpath");
			
			System.out.println("Finding included Projects...");
			final String parentDir = new File(path).getParent();
			// Entries hold a path such as /Lib; with parent C:\ws the result is C:/ws/Lib/.
			paths.addItems(findClasspathEntries(lines, parentDir, classpathStart, classpathEnd));
			sysOk();
			
			System.out.println("Finding libraries...");
			// The prefix already contains lib/, so lib/a.jar yields a.jar, and no parent is
			// joined.
			mLibraries = findClasspathEntries(lines, null, "	<classpathentry kind=\"lib\" path=\"lib/", classpathEnd);
			sysOk();
		}
		catch(IOException e) {
			// Without a .classpath the jar names no libraries, rather than the last project's.
			mLibraries = new JcQueue<>();
			System.out.println(" -> Fail");
		}
		
		System.out.print("Loading resource paths from file... ");
		final JcQueue<File> allFiles = new JcQueue<>();
		// Scans the project and every linked project, keeping only .java files.
		for(final String p : paths) {
			final JcQueue<File> originalFiles = JcFileFinder.findFilesInDir(p, true);
			for (final File f : originalFiles) {
				if (!isJava(f.getAbsolutePath()))
					continue;
				allFiles.addItem(f);
			}
		}
		sysOk();

		System.out.println("Sort by classnames");
		final TreeMap<String, Item> classMap = new TreeMap<>();
		for (final File f : allFiles) {
			try {
				final Item item = new Item(f);
				final JcQueue<String> classes = item.getClasses();
				for (final String c : classes) {
					if (shallIgnore(c))
						continue;
					// A class name found in two files keeps the later file's Item.
					classMap.put(c, item);
				}
			}
			catch (IOException e) {
				System.err.println(" => " + e.getLocalizedMessage());
			}
		}
		// Assigned only once the map is complete.
		mClassMap = classMap;		
		sysOk();
		
		/* Display */
		final JcQueue<Item> mainFiles = new JcQueue<>();

		// Main candidates come only from the project folder, not from linked projects. The files
		// are read again into fresh Items, and unreadable ones are dropped silently.
		final JcQueue<File> originalFiles = JcFileFinder.findFilesInDir(path, true);
		for (final File f : originalFiles) {
			if (!isJava(f.getAbsolutePath()))
				continue;
			try {
				mainFiles.addItem(new Item(f));
			}
			catch (IOException e) {}
		}
		final JcQueue<Item> mains = new JcQueue<>();
		for (final Item f : mainFiles) {
			if (f.isMain())
				mains.addItem(f);
		}
		gLstMains.setListData(mains.toArray(Item.class));
	}
	
	protected void gBtnPack_click() {
		System.out.println("\n");
		final Item mainFile = gLstMains.getSelectedValue();
		if (mainFile == null) {
			JcMessage.warn("Please select a main file!", TITLE);
			return;
		}
		
		FileOutputStream fos = null;
		try {
			// The needed Items are gathered before the output is opened, so a read failure stops
			// before the jar file is created.
			final TreeSet<Item> neededItems = getNeededFiles(mainFile);
			
			System.out.println("Compressing...");
			// With output C:\out and main Foo.java the name is C:/out/Foo.jar. stripJavaExt throws
			// if toString does not end in .java, and the catch below reports that.
			final String outFileName = fix(gTxtOutputPath.getText() + "/") + stripJavaExt(mainFile.toString()) + ".jar"; 
			fos = new FileOutputStream(outFileName);
			final ZipOutputStream zos = new ZipOutputStream(fos);
			{
				final ZipEntry ze = new ZipEntry("META-INF/MANIFEST.MF");
				zos.putNextEntry(ze);
				// The closing blank line terminates the last header, as the jar manifest format
				// requires.
				String msg = "Manifest-Version: 1.0\nClass-Path: . %libs%\nMain-Class: %main%\n\n";
				// Package jc.packer and Foo.java give Main-Class jc.packer.Foo.
				final String replaceMain = stripJavaExt(mainFile.getPackageName() + "." + mainFile);
				msg = msg.replace("%main%", replaceMain);
				final StringBuilder replaceLibs = new StringBuilder();
				// Libraries a.jar and b.jar give Class-Path: . a.jar b.jar with a trailing space;
				// the dot adds the jar's own folder.
				for (final String lib : mLibraries)
					replaceLibs.append(lib + " ");
				msg = msg.replace("%libs%", replaceLibs);
				zos.write(msg.getBytes());
			}
			
			System.out.println("Packing:");
			int addedFileCounter = 0;
			long byteCounter = 0;
			for (final Item i : neededItems) {
				System.out.println("Check... <" + i + ">");
				if (i.toString().equals("JcPacker.java")) {
					System.out.println("BP");
				}
				// Package jc.packer becomes folder prefix jc/packer/ inside the jar.
				final String pack = i.getPackageName().replace(".", "/") + "/";
				// putNextEntry throws ZipException on a duplicate entry name, so a class already
				// packed is skipped rather than ending the run.
				try {
					// Foo.java is stored as Foo.class, while the bytes come from getClassFile.
					final String entry = convertJavaToClass(pack + i);
					System.out.println("PUTTING ENTRY <" + entry + ">");
					ZipEntry ze = new ZipEntry(entry);
					zos.putNextEntry(ze);
					final FileInputStream fis = new FileInputStream(i.getClassFile());
					JcStream.transfer(fis, zos, 0, null, false, false, false).runTransfer();
					fis.close();
					addedFileCounter++;
					byteCounter += i.getClassFile().length();
				}
				catch (final ZipException e) {}
				
				//Write very probable class fragments for this class
				final String fileName = stripJavaExt(i.toString());
				// Accepts files beside the class file whose extension-stripped name is among the
				// Item's needed class names, or whose name starts with the source name. So Foo
				// picks Foo$1.class, and also Foo.class again, which the duplicate check drops.
				final FilenameFilter fnf = new FilenameFilter() {
					@Override
					public boolean accept(File pDir, String pName) {
						System.out.println("\tChecking " + pName + " for " + fileName);
						final String pureName = stripExt(pName);
						if (i.getNeededClassNames().contains(pureName)) {
							System.err.println(pureName + " was found!");
							return true;
						}
						if (pName.startsWith(fileName)) {
							System.err.println(pName + " included");
							return true;
						}
						return false;
					}
				};
				final File[] otherFiles = i.getClassFile().getParentFile().listFiles(fnf);
				for (final File of : otherFiles) {
					if (of.isDirectory())
						continue;
					try {
						// Fragments keep their own file name under the same package folder.
						final String eName = pack + of.getName();
						ZipEntry ze = new ZipEntry(eName);
						zos.putNextEntry(ze);
						final FileInputStream fis = new FileInputStream(of);
						JcStream.transfer(fis, zos, 0, null, false, false, false).runTransfer();
						fis.close();
						addedFileCounter++;
						byteCounter += of.length();
					}
					catch (final ZipException e) {}
				}
			}
			zos.close();
			fos.close();
			sysOk();
			System.out.println(addedFileCounter + " files packed.");
			
			final long newLen = new File(outFileName).length();
			// Packed size as a percent of the original: 40 KB from 100 KB gives 40. With zero
			// counted bytes the long division throws ArithmeticException, and the catch reports an
			// error.
			final int ratio = (int) ((100L * newLen) / byteCounter);
			final String report = 	"Success!\n\n" +
					addedFileCounter + " files saved to\n" +
					outFileName +
					"\n\nOriginal size: " + byteCounter / 1024L +
					" KB\nCompressed size: " + newLen / 1024L +
					" KB\nCompression rate: " + ratio +
					"%" ;
			JcMessage.show(report, TITLE);
			return;
		}
		catch ( Exception e) {
			// Releases the unfinished jar's file; the zip is not closed, so it is not completed either.
			if (fos != null)
				try { fos.close(); } catch (final IOException e2) {}
			System.out.println(" -> FAIL");
			e.printStackTrace();
			JcMessage.error("Error while packing...", TITLE, e);
		}
	}

	/*
	 * Ergaenzt ein / am Ende und entfernt alle \ und // von einer String
	 */
	private String fix(final String pText) {
		// C:\proj becomes C:\proj/, then C:/proj/; C:/proj/ becomes C:/proj//, then C:/proj/.
		return (pText + "/").replace("\\", "/").replace("//", "/");
	}
	
	private JcQueue<String> findClasspathEntries(String[] pLines, String pParentDir, String pStart, String pEnd) {
		final JcQueue<String> tmp = new JcQueue<>();
		for (final String line : pLines) {
			// A line must start and end with the markers; an entry inside a longer line is
			// skipped.
			if (line.startsWith(pStart) && line.endsWith(pEnd)) {
				String entry = JcString.getBetween(line, pStart, pEnd);
				if (pParentDir != null)
					entry = fix(pParentDir + entry);
				tmp.addItem(entry);
			}
		}
		return tmp;
	}

	

	/**
	 * Breadth-first closure from the main Item: each queued Item's imports are resolved through
	 * mClassMap, and .java files in its folder whose name appears in its text are added too.
	 * neededItems holds every queued Item, so none is queued twice, and it matches Items by their
	 * TreeSet ordering. An import that cannot be resolved only prints a warning.
	 */
	private final TreeSet<Item> getNeededFiles(final Item mainFile) throws IOException {
		final TreeSet<Item> neededItems = new TreeSet<>();
		final JcQueue<Item> items = new JcQueue<>();
		items.addItem(mainFile);
		neededItems.add(mainFile);
		for (final Item item : items) {
			final JcQueue<String> reqs = item.getImports();
			for (final String req : reqs) {
				if (shallIgnore(req))
					continue;
				final Item i = checkTreeFor(mClassMap, req);
				if (i == null) {
					String msg = "Item for " + req + " is not present!";
					System.err.println("WARNING: " + msg);
					continue;
				}
				if (neededItems.contains(i))
					continue;
				items.addItem(i);
				neededItems.add(i);
			}

			//Pull sibling classes
			final String text = item.getText();
			// Any substring counts: text mentioning Packer pulls Packer.java. The Item's own file
			// also matches, but it is already in neededItems.
			final FilenameFilter fnf = new FilenameFilter() {
				@Override
				public boolean accept(File pDir, String pName) {
					if (!isJava(pName))
						return false;
					final String req = stripJavaExt(pName);
					if (text.contains(req))
						return true;
					return false;
				}
			};
			final File[] otherFiles = item.getFile().getParentFile().listFiles(fnf);
			// listFiles returns null when the folder cannot be listed; such an Item adds no
			// siblings.
			if (otherFiles == null || otherFiles.length < 1)
				continue;
			for (final File of : otherFiles) {
				if (of.isDirectory())
					continue;
				if (!isJava(of.getAbsolutePath()))
					continue;
				final Item other = new Item(of);
				if (neededItems.contains(other))
					continue;
				items.addItem(other);
				neededItems.add(other);
			}
		}
		return neededItems;
	}

	/**
	 * Drops trailing dotted segments until a key matches. For a.b.C.D it tries a.b.C.D, a.b.C, a.b
	 * and a, then returns null.
	 */
	private Item checkTreeFor(final TreeMap<String, Item> pClassMap, final String pReq) {
		String tmp = pReq;
		while (true) {
			final Item item = pClassMap.get(tmp);
			if (item != null)
				return item;
			final int last = tmp.lastIndexOf(".");
			if (last < 0)
				return null;
			tmp = tmp.substring(0, last);
		}
	}

	private boolean shallIgnore(String pPackage) {
		for (final String ip : IGNORE_PACKAGES)
			if (pPackage.startsWith(ip))
				return true;
		return false;
	}

	protected boolean isJava(String pName) { return pName.endsWith(JAVA_EXT); }
	protected boolean isClass(String pName) { return pName.endsWith(CLASS_EXT); }

	private String convertJavaToClass(final String pJavaName) { return stripJavaExt(pJavaName) + CLASS_EXT; }
	/**
	 * Throws IllegalStateException instead of returning the name unchanged, so callers must pass a
	 * .java name.
	 */
	protected String stripJavaExt(String pFileName) {
		if (!isJava(pFileName))
			throw new IllegalStateException(pFileName + " is not a Java file!");
		return pFileName.substring(0, pFileName.length() - JAVA_EXT.length());
	}

	protected String stripClassExt(String pFileName) {
		if (!isClass(pFileName))
			throw new IllegalStateException(pFileName + " is not a Java .class file!");
		return pFileName.substring(0, pFileName.length() - CLASS_EXT.length());
	}

	protected String stripExt(final String pFileName) {
		// Cuts at the last dot: Foo$1.class gives Foo$1, and a name without a dot comes back
		// unchanged.
		final int li = pFileName.lastIndexOf('.');
		if (li < 0)
			return pFileName;
		return pFileName.substring(0, li);
	}

	private void sysOk() {
		System.out.println(" -> OK");
	}
}
