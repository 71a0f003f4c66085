package jc.lib.gui.dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class JcFileChooser {

	/**
	 * @return the chosen directory, null if cancelled
	 */
	static public File getDirectory(Component pParent) {
		return getDirectory(new JFileChooser(), pParent);
	}

	/**
	 * @return the chosen directory, null if cancelled
	 */
	static public File getDirectory(String pStartPath) {
		return getDirectory(new JFileChooser(pStartPath), null);
	}

	static private File getDirectory(JFileChooser pChooser, Component pParent) {
		pChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (pChooser.showOpenDialog(pParent) != JFileChooser.APPROVE_OPTION)
			return null;
		return pChooser.getSelectedFile();
	}
}
