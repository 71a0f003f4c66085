/*
 * A Swing button that turns each click into a call of the abstract action(), which a subclass
 * supplies.
 */
package jc.lib.gui.controls;

import javax.swing.JButton;

/**
 * A button whose click calls action().
 */
public abstract class GJcButton extends JButton {

	private static final long serialVersionUID = -3516287345234981357L;

	public GJcButton(String pText) {
		super(pText);
		addActionListener(e -> action());
	}

	protected abstract void action();
}
