/*
 * Shows modal message dialogs without a parent window; each call blocks until the user closes its
 * dialog, and the three calls differ only in the icon type they pass.
 */
package jc.lib.gui.dialog;

import javax.swing.JOptionPane;

public class JcMessage {

	static public void show(String pMessage, String pTitle) {
		JOptionPane.showMessageDialog(null, pMessage, pTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	static public void warn(String pMessage, String pTitle) {
		JOptionPane.showMessageDialog(null, pMessage, pTitle, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows the message and, below it, the throwable with its message.
	 */
	static public void error(String pMessage, String pTitle, Throwable pThrowable) {
		// The throwable's toString, its class name and message, follows the text after a blank
		// line.
		JOptionPane.showMessageDialog(null, pMessage + "\n\n" + pThrowable, pTitle, JOptionPane.ERROR_MESSAGE);
	}
}
