package jc.lib.java;

public class JcString {

	/**
	 * @return the text between the first pStart and the next pEnd after it, null if either is missing
	 */
	static public String getBetween(String pText, String pStart, String pEnd) {
		final int start = pText.indexOf(pStart);
		if (start < 0)
			return null;
		final int from = start + pStart.length();
		final int end = pText.indexOf(pEnd, from);
		if (end < 0)
			return null;
		return pText.substring(from, end);
	}

	/**
	 * Cuts out each part from pStart to pEnd, markers included. The innermost part is cut first,
	 * so "Map<K, List<V>> x" gives "Map x".
	 */
	static public String stripBetween(String pText, String pStart, String pEnd) {
		String text = pText;
		int from = text.length();
		while (from >= 0) {
			final int start = text.lastIndexOf(pStart, from);
			if (start < 0)
				break;
			final int end = text.indexOf(pEnd, start + pStart.length());
			if (end < 0) {
				from = start - 1;
				continue;
			}
			text = text.substring(0, start) + text.substring(end + pEnd.length());
			from = start;
		}
		return text;
	}

	/**
	 * @return true if the text holds no lower-case letter
	 */
	static public boolean isUpperCaseCompletely(String pText) {
		for (int i = 0; i < pText.length(); i++)
			if (Character.isLowerCase(pText.charAt(i)))
				return false;
		return true;
	}
}
