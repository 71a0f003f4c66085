/*
 * Drives the JcPacker window end to end. A class rule builds the workspace once: the project's
 * .classpath names its source folder, the workspace project /Other, a lib jar and a bin output,
 * and javac compiles Util into Other and then Main, Helper and Unused against it. Each test opens
 * a fresh JcPacker and disposes it afterwards, so what one window saves on close can reach the
 * next. Modal dialogs go through withDialog, whose helper thread finds the showing dialog and
 * closes it on the event thread while the clicked handler blocks.
 */
package jc.packer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window under a display: a workspace with a project, an included project /Other
 * and a lib jar is built and compiled in a temporary folder, which is also the user's home.
 */
public class JcPackerTest {

	@ClassRule
	public static final TemporaryFolder	TMP	= new TemporaryFolder();

	private static File					sProj;
	private static File					sOut;

	private JcPacker					mPacker;

	@BeforeClass
	public static void createWorkspace() throws Exception {
		// Set before any JcPacker exists, so every window made later sees the temporary home.
		System.setProperty("user.home", TMP.newFolder("home").getPath());
		final File ws = TMP.newFolder("ws");
		sProj = new File(ws, "Proj");
		sOut = TMP.newFolder("out");
		// In this Eclipse classpath src is the project's own source, /Other with its leading slash
		// names another workspace project, lib/helper.jar a library, and bin the output folder
		// filled below.
		write(new File(sProj, ".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n"
				+ "\t<classpathentry kind=\"src\" path=\"src\"/>\n"
				+ "\t<classpathentry combineaccessrules=\"false\" kind=\"src\" path=\"/Other\"/>\n"
				+ "\t<classpathentry kind=\"lib\" path=\"lib/helper.jar\"/>\n"
				+ "\t<classpathentry kind=\"output\" path=\"bin\"/>\n</classpath>\n");
		// The jar is an empty file; only its name matters, as the manifest check expects it in
		// Class-Path.
		write(new File(sProj, "lib/helper.jar"), "");
		// Util has a main as well, so a list of mains limited to the project's own sources must
		// leave it out.
		final File util = write(new File(ws, "Other/src/other/Util.java"), "package other;\n\npublic class Util {\n"
				+ "\tpublic static String greet() { return \"hello\"; }\n\tpublic static void main(String[] args) {}\n}\n");
		// Main reaches Util across projects, Helper in its own package, an anonymous class and a
		// nested class, so the jar needs Main$1 and Main$Inner too.
		final File main = write(new File(sProj, "src/app/Main.java"), "package app;\n\nimport other.Util;\n\npublic class Main {\n"
				+ "\tpublic static void main(String[] args) {\n\t\tnew Runnable() {\n"
				+ "\t\t\tpublic void run() { System.out.println(Util.greet() + \" \" + Helper.NAME + \" \" + new Inner().value()); }\n"
				+ "\t\t}.run();\n\t}\n\n\tstatic class Inner {\n\t\tint value() { return 42; }\n\t}\n}\n");
		final File helper = write(new File(sProj, "src/app/Helper.java"), "package app;\n\nclass Helper {\n\tstatic final String NAME = \"helper\";\n}\n");
		// Unused is compiled into bin but used by nothing, so the jar must not hold it.
		final File unused = write(new File(sProj, "src/app/Unused.java"), "package app;\n\npublic class Unused {\n}\n");
		// javac runs in-process and returns 0 on success; Other is compiled first so Main can be
		// compiled against its bin.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", ws + "/Other/bin", util.getPath()));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", ws + "/Other/bin", "-d", sProj + "/bin",
				main.getPath(), helper.getPath(), unused.getPath()));
	}

	/**
	 * Creates missing parent folders, then writes the text as UTF-8, replacing any earlier file.
	 */
	private static File write(File pFile, String pText) throws Exception {
		pFile.getParentFile().mkdirs();
		Files.writeString(pFile.toPath(), pText);
		return pFile;
	}

	@Before
	public void start() {
		mPacker = new JcPacker();
	}

	@After
	public void close() {
		mPacker.dispose();
	}

	@Test
	public void startOpensTheWindowWithItsFiveRowsAtAUsableSize() {
		assertTrue(mPacker.isShowing());
		assertEquals("JC Packer v1", mPacker.getTitle());
		// Only lower limits are checked, since a window may open at bounds saved by an earlier
		// test.
		assertTrue(mPacker.getWidth() >= 600 && mPacker.getHeight() >= 200);
		// The list's scroll pane is its grandparent: JList, then viewport, then scroll pane.
		final Component path = field("gTxtProjPath"), refresh = button("Refresh"), list = mains().getParent().getParent();
		final Component output = field("gTxtOutputPath"), pack = button("Pack!");
		// The five rows must lie top to bottom in this order.
		assertTrue(path.getY() < refresh.getY() && refresh.getY() < list.getY() && list.getY() < output.getY() && output.getY() < pack.getY());
		// The list must get a real share of the height, and the Pack! button must end inside the
		// content pane.
		assertTrue(list.getHeight() > 100);
		assertTrue(pack.getY() + pack.getHeight() <= mPacker.getContentPane().getHeight());
	}

	@Test
	public void chooseProjectFillsTheFieldAndScansItAndCancelChangesNothing() throws Exception {
		// Approving the project folder fills the field and scans the project, which finds its one
		// main.
		withDialog(mPacker::gBtnSelectProjPath_click, d -> choose(d, sProj));
		assertEquals(sProj.getAbsolutePath(), field("gTxtProjPath").getText());
		assertEquals(1, mains().getModel().getSize());
		// Cancelling leaves the field as it was.
		withDialog(mPacker::gBtnSelectProjPath_click, d -> choose(d, null));
		assertEquals(sProj.getAbsolutePath(), field("gTxtProjPath").getText());
	}

	@Test
	public void refreshListsJustTheProjectsOwnMains() {
		field("gTxtProjPath").setText(sProj.getPath());
		mPacker.gBtnRefresh_click();
		assertEquals(1, mains().getModel().getSize());
		// The list item's toString gives the source file's name.
		assertEquals("Main.java", mains().getModel().getElementAt(0).toString());
	}

	@Test
	public void chooseOutputStartsAtTheCurrentPath() throws Exception {
		field("gTxtOutputPath").setText(sOut.getPath());
		// withDialog returns the folder the chooser opened at; canonical files compare equal
		// despite relative parts or links.
		final File start = withDialog(mPacker::gBtnSelectOutputPath_click, d -> choose(d, sProj));
		assertEquals(sOut.getCanonicalFile(), start.getCanonicalFile());
		assertEquals(sProj.getAbsolutePath(), field("gTxtOutputPath").getText());
	}

	@Test
	public void packWritesARunnableJarWithTheNeededClassesOnly() throws Exception {
		field("gTxtProjPath").setText(sProj.getPath());
		field("gTxtOutputPath").setText(sOut.getPath());
		mPacker.gBtnRefresh_click();
		// Pack needs a selected main; index 0 is Main.java.
		mains().setSelectedIndex(0);
		final JOptionPane report = withDialog(mPacker::gBtnPack_click, JcPackerTest::message);
		assertEquals(JOptionPane.INFORMATION_MESSAGE, report.getMessageType());
		// The five saved files match the five class entries checked below.
		assertTrue(report.getMessage().toString().startsWith("Success!\n\n5 files saved to"));

		final File jar = new File(sOut, "Main.jar");
		try (final JarFile jf = new JarFile(jar)) {
			final Manifest manifest = jf.getManifest();
			// Main-Class is the selected main's full name; Class-Path names the jar's own folder
			// and the lib jar by file name, space separated, and is trimmed before comparing.
			assertEquals("app.Main", manifest.getMainAttributes().getValue("Main-Class"));
			assertEquals(". helper.jar", manifest.getMainAttributes().getValue("Class-Path").trim());
			for (final String entry : new String[] { "app/Main.class", "app/Main$1.class", "app/Main$Inner.class", "app/Helper.class", "other/Util.class" })
				assertNotNull(entry, jf.getEntry(entry));
			assertEquals(null, jf.getEntry("app/Unused.class"));
		}
		// Runs the jar with the test's own java; errors are merged into the output, so a failure
		// to load would show in the compared text.
		final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath()).redirectErrorStream(true).start();
		// This text prints only if Util, Helper and Inner all load from the jar.
		assertEquals("hello helper 42", new String(p.getInputStream().readAllBytes()).trim());
		assertEquals(0, p.waitFor());
	}

	@Test
	public void packWarnsWithoutASelectedMainAndReportsAFailure() throws Exception {
		field("gTxtProjPath").setText(sProj.getPath());
		mPacker.gBtnRefresh_click();
		// Without a selected main Pack only warns.
		JOptionPane pane = withDialog(mPacker::gBtnPack_click, JcPackerTest::message);
		assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
		assertEquals("Please select a main file!", pane.getMessage());

		// An output folder that does not exist makes the pack fail, and the error dialog names the
		// exception's class.
		field("gTxtOutputPath").setText(new File(sOut, "missing").getPath());
		mains().setSelectedIndex(0);
		pane = withDialog(mPacker::gBtnPack_click, JcPackerTest::message);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertTrue(pane.getMessage().toString().contains("FileNotFoundException"));
	}

	@Test
	public void closeSavesThePathsAndTheWindowsPlaceForTheNextStart() throws Exception {
		field("gTxtProjPath").setText(sProj.getPath());
		field("gTxtOutputPath").setText(sOut.getPath());
		new java.awt.Robot().waitForIdle(); // lets the window system place the new window first
		mPacker.setBounds(30, 40, 900, 400);
		// A WINDOW_CLOSING event takes the path of the close button; the frame's close operation
		// disposes it, so it is no longer displayable.
		mPacker.dispatchEvent(new WindowEvent(mPacker, WindowEvent.WINDOW_CLOSING));
		assertFalse(mPacker.isDisplayable());

		// Reassigning mPacker lets the After method dispose this second window, which must show
		// both paths and the exact bounds the first one stored.
		mPacker = new JcPacker();
		assertEquals(sProj.getPath(), field("gTxtProjPath").getText());
		assertEquals(sOut.getPath(), field("gTxtOutputPath").getText());
		assertEquals(new java.awt.Rectangle(30, 40, 900, 400), mPacker.getBounds());
	}

	@Test
	public void itemReadsGenericDeclarationsAndSkipsUpperCaseWordsAndImports() throws Exception {
		final Item item = new Item(write(new File(TMP.getRoot(), "p/Box.java"), "package p;\n\nimport java.util.List;\n\n"
				+ "// TODO more\npublic class Box<T extends Comparable<T>> implements Comparable<Box<T>> {\n\tList<T> mItems; Shelf mShelf;\n"
				+ "\t/** Each class here counts once. */\n\tString mName = \"a class of its own\";\n"
				+ "\tpublic static void main(String[] pArgs) {} // runs this class alone\n}\n"));
		// Only the declared p.Box counts, not the class words in the comment or the string.
		assertEquals("[p.Box]", java.util.Arrays.toString(item.getClasses().toArray(String.class)));
		assertTrue(item.isMain());
		assertEquals("[java.util.List]", java.util.Arrays.toString(item.getImports().toArray(String.class)));
		assertTrue(item.getNeededClassNames().contains("Shelf"));
		assertFalse(item.getNeededClassNames().contains("TODO") || item.getNeededClassNames().contains("List"));
	}

	/**
	 * Looks only at the content pane's direct children, matched by component name, and fails the
	 * test when none matches.
	 */
	private JTextField field(String pName) {
		for (final Component c : mPacker.getContentPane().getComponents())
			if (pName.equals(c.getName()))
				return (JTextField) c;
		throw new AssertionError(pName);
	}

	/**
	 * Like field, but matches buttons by their text.
	 */
	private JButton button(String pText) {
		for (final Component c : mPacker.getContentPane().getComponents())
			if (c instanceof JButton && pText.equals(((JButton) c).getText()))
				return (JButton) c;
		throw new AssertionError(pText);
	}

	@SuppressWarnings("unchecked")
	private JList<Item> mains() {
		// The first JList found depth first; the unchecked cast assumes it holds Item.
		return find(mPacker.getContentPane(), JList.class);
	}

	/**
	 * Searches depth first, testing each component before its children, and returns the first of
	 * the type, or null when there is none.
	 */
	private static <T> T find(Container pContainer, Class<T> pClass) {
		for (final Component c : pContainer.getComponents()) {
			if (pClass.isInstance(c))
				return pClass.cast(c);
			final T found = c instanceof Container ? find((Container) c, pClass) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Approves pDir in a chooser dialog, or cancels it for null; returns where it started */
	private static File choose(JDialog pDialog, File pDir) {
		final JFileChooser chooser = find(pDialog, JFileChooser.class);
		// The start folder is read before approving, since approving changes the chooser's state.
		final File start = chooser.getCurrentDirectory();
		if (pDir == null)
			chooser.cancelSelection();
		else {
			chooser.setSelectedFile(pDir);
			chooser.approveSelection();
		}
		return start;
	}

	/** Closes a message dialog and returns its pane */
	private static JOptionPane message(JDialog pDialog) {
		final JOptionPane pane = find(pDialog, JOptionPane.class);
		// Disposing the dialog lets the blocked show call return.
		pDialog.dispose();
		return pane;
	}

	/**
	 * Runs pClick, which blocks on a modal dialog, and meanwhile hands that dialog to pAction on
	 * the event thread, which must close it. Returns what pAction returned.
	 */
	private static <T> T withDialog(Runnable pClick, Function<JDialog, T> pAction) throws Exception {
		// A one-element array lets the helper thread hand the found dialog back.
		final JDialog[] found = new JDialog[1];
		// Carries pAction's result off the event thread; it stays empty if no dialog appeared.
		final java.util.List<T> result = new java.util.ArrayList<>();
		final Thread closer = new Thread(() -> {
			// Polls up to 200 times 50 ms, about 10 s; a later showing dialog in the window list
			// overwrites an earlier one.
			for (int i = 0; i < 200 && found[0] == null; i++) {
				for (final Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						found[0] = (JDialog) w;
				try {
					Thread.sleep(50);
				}
				catch (final InterruptedException e) {}
			}
			try {
				// invokeAndWait runs pAction on the event thread, where Swing components are
				// handled, and waits for it.
				if (found[0] != null)
					SwingUtilities.invokeAndWait(() -> result.add(pAction.apply(found[0])));
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		});
		closer.start();
		// pClick runs on the test thread and blocks while its modal dialog is open, until the
		// helper's action closes it.
		pClick.run();
		// Joining the helper makes sure result is filled before it is read.
		closer.join();
		assertNotNull("no dialog opened", found[0]);
		return result.get(0);
	}
}
