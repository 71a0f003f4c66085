package jc.lib.gui.layout;

import java.awt.Component;

import javax.swing.JComponent;

/** Markers for JcLineLayout */
public class GL {

	/**
	 * Added between two components, it puts the next one on a new line. The layout records the
	 * break when it is added, so the same instance serves every line and every container.
	 */
	public static final Component NEWLINE = new JComponent() {
		private static final long serialVersionUID = 6413279452014542866L;
	};
}
