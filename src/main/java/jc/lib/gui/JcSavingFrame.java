package jc.lib.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * A frame that keeps its bounds, and the texts of the fields its subclass hands to mSettings, in a
 * settings file in the user's home directory. Closing it disposes it, which saves the bounds and
 * writes the file; a subclass hands its fields to mSettings before that.
 */
public class JcSavingFrame extends JFrame {

	private static final long	serialVersionUID	= 2915412069553440542L;

	private static final String	BOUNDS				= "JcSavingFrame.bounds";

	/**
	 * Keeps texts under names in a properties file, which store() writes.
	 */
	public static class JcSettings {
		private final File			mFile;
		private final Properties	mProperties	= new Properties();

		public JcSettings(File pFile) {
			mFile = pFile;
			if (!mFile.isFile())
				return;
			try (final FileInputStream fis = new FileInputStream(mFile)) {
				mProperties.load(fis);
			}
			catch (final IOException e) {
				System.err.println("Could not load settings from " + mFile + ": " + e);
			}
		}

		public String get(String pKey) {
			return mProperties.getProperty(pKey);
		}

		public void set(String pKey, String pValue) {
			mProperties.setProperty(pKey, pValue);
		}

		public void store() {
			try (final FileOutputStream fos = new FileOutputStream(mFile)) {
				mProperties.store(fos, null);
			}
			catch (final IOException e) {
				System.err.println("Could not save settings to " + mFile + ": " + e);
			}
		}

		/** Fills the field with the text saved under its name, if any */
		public void load(JTextField pField) {
			final String text = get(pField.getName());
			if (text != null)
				pField.setText(text);
		}

		/** Saves the field's text under its name */
		public void save(JTextField pField) {
			set(pField.getName(), pField.getText());
		}
	}

	protected final JcSettings	mSettings;

	private boolean				mHasBounds			= false;

	public JcSavingFrame() {
		mSettings = new JcSettings(new File(System.getProperty("user.home"), "." + getClass().getName() + ".properties"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		final String bounds = mSettings.get(BOUNDS);
		if (bounds == null)
			return;
		final String[] parts = bounds.split(",");
		setBounds(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		mHasBounds = true;
	}

	/**
	 * Without saved bounds, the frame first takes the size its contents prefer, centred on the screen.
	 */
	@Override
	public void setVisible(boolean pVisible) {
		if (pVisible && !mHasBounds) {
			pack();
			setLocationRelativeTo(null);
			mHasBounds = true;
		}
		super.setVisible(pVisible);
	}

	@Override
	public void dispose() {
		mSettings.set(BOUNDS, getX() + "," + getY() + "," + getWidth() + "," + getHeight());
		mSettings.store();
		super.dispose();
	}
}
