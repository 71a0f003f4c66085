/*
 * Places each component at its preferred size, left to right, with a fixed gap around and between
 * them, in lines stacked top to bottom. Lines are built as components are added: GL.NEWLINE opens
 * a new list, and every other component joins the last one. The preferred size sums the widest
 * line and all line heights. Layout then gives any height beyond that to the first line holding a
 * JScrollPane and widens each scroll pane to the right edge.
 */
package jc.lib.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.JScrollPane;

/**
 * Lays out components left to right, each at its preferred size, in lines from top to bottom. A
 * GL.NEWLINE added to the container starts a new line. A scroll pane also takes the rest of its
 * line's width, and its line the height that the container has beyond the preferred one.
 */
public class JcLineLayout implements LayoutManager2 {

	private static final int						GAP		= 5;

	private final ArrayList<ArrayList<Component>>	mLines	= new ArrayList<>();

	/**
	 * @param pContainer the container whose components are laid out
	 */
	public JcLineLayout(Container pContainer) {
		// Starts with one empty line, so components added before any NEWLINE have a line to join.
		mLines.add(new ArrayList<>());
	}

	@Override
	public void addLayoutComponent(Component pComp, Object pConstraints) {
		// NEWLINE itself is never stored and never gets bounds; it only opens a list. Two NEWLINEs
		// in a row leave an empty line of height 0, which still adds one GAP.
		if (pComp == GL.NEWLINE)
			mLines.add(new ArrayList<>());
		else
			mLines.get(mLines.size() - 1).add(pComp);
	}

	@Override
	public void addLayoutComponent(String pName, Component pComp) {
		// The string is passed on as the constraint, which the other overload ignores.
		addLayoutComponent(pComp, pName);
	}

	@Override
	public void removeLayoutComponent(Component pComp) {
		// The component is taken out of each line it is in; a line left empty stays and still
		// takes one GAP.
		for (final ArrayList<Component> line : mLines)
			line.remove(pComp);
	}

	/**
	 * Example: a line with buttons 80 and 60 wide, 20 and 25 high, and a line with a field 200 by
	 * 30: widths 5+85+65=155 and 5+205=210, so width 210; height 5+25+5+30+5=70; insets are added
	 * on top.
	 */
	@Override
	public Dimension preferredLayoutSize(Container pParent) {
		final Insets insets = pParent.getInsets();
		int width = 0;
		int height = GAP;
		for (final ArrayList<Component> line : mLines) {
			int lineWidth = GAP;
			for (final Component c : line)
				lineWidth += c.getPreferredSize().width + GAP;
			width = Math.max(width, lineWidth);
			height += getLineHeight(line) + GAP;
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container pParent) {
		// The preferred size is reported as minimum too.
		return preferredLayoutSize(pParent);
	}

	@Override
	public Dimension maximumLayoutSize(Container pTarget) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container pParent) {
		final Insets insets = pParent.getInsets();
		// right is where a stretched scroll pane ends, one GAP inside the right inset.
		final int right = pParent.getWidth() - insets.right - GAP;
		// Only height beyond the preferred size is handed out; in a smaller container every
		// component keeps its preferred height and lines run past the bottom.
		int extraHeight = Math.max(0, pParent.getHeight() - preferredLayoutSize(pParent).height);
		int y = insets.top + GAP;
		for (final ArrayList<Component> line : mLines) {
			int lineHeight = getLineHeight(line);
			final boolean stretches = line.stream().anyMatch(c -> c instanceof JScrollPane);
			// Zeroing extraHeight gives the extra to the first stretching line only; later lines
			// keep their own height.
			if (stretches) {
				lineHeight += extraHeight;
				extraHeight = 0;
			}
			int x = insets.left + GAP;
			for (final Component c : line) {
				final Dimension size = c.getPreferredSize();
				if (c instanceof JScrollPane)
					size.setSize(Math.max(size.width, right - x), lineHeight);
				// Each component is centred vertically in its line; lineHeight 30 and height 25
				// give an offset of 2, leaving 3 pixels below.
				c.setBounds(x, y + (lineHeight - size.height) / 2, size.width, size.height);
				x += size.width + GAP;
			}
			y += lineHeight + GAP;
		}
	}

	private int getLineHeight(ArrayList<Component> pLine) {
		int height = 0;
		for (final Component c : pLine)
			height = Math.max(height, c.getPreferredSize().height);
		return height;
	}

	@Override
	public float getLayoutAlignmentX(Container pTarget) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container pTarget) {
		return 0.5f;
	}

	/**
	 * Lines are kept, not cached sizes, so there is nothing to clear.
	 */
	@Override
	public void invalidateLayout(Container pTarget) {}
}
