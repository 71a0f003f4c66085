/*
 * Splits a string into tokens at any character of a delimiter set, reading one token per next()
 * call from a shared cursor. Double quotes toggle an in-string state in which delimiters count as
 * text, or in which the quoted text is discarded when strings are dropped. With escaping on, a
 * backslash makes the next character literal. Cursor, quote and escape state carry over between
 * calls.
 */
package jc.lib.parse;

import java.util.Iterator;

import jc.lib.exception.JcExceptionHandler;

public final class JcStringTokenizer implements Iterable<String>, Iterator<String> {
	public static final String					JAVA_DELIM		= "{[]}\\/()=,.:;\t ";
	private final String						mString;
	private final int							mStringLen;
	private final String						mDelimiter;
	private final boolean						mReturnDelims;
	private final boolean						mRespectEscaping;
	int											mLastPos		= 0;
	int											mCurrentPos		= 0;
	boolean										mIsEscaping		= false;
	boolean										mIsInString		= false;
	private boolean								mDropStrings	= false;
	private final boolean						mReturnEmpty;

	/**
	 * If pRespectEscaping is true, escaping characters become escaping. So even delimiters can be part of the output
	 * 
	 * If pDropStrings is true, Strings in between \"-quotes will be dropped from the output.. Else they will be returned without the quotes
	 */
	public JcStringTokenizer(String pString, String pDelimiter, boolean pReturnDelims, boolean pRespectEscaping, boolean pDropStrings, boolean pReturnEmpty) {
		super();
		mString = pString;
		mStringLen = mString.length();
		mDelimiter = pDelimiter;
		mReturnDelims = pReturnDelims;
		mRespectEscaping = pRespectEscaping;
		mDropStrings = pDropStrings;
		mReturnEmpty = pReturnEmpty;
	}

	@Override
	@Deprecated
	public void remove() {
		JcExceptionHandler.notImplemented();
	}

	@Override
	public Iterator<String> iterator() {
		// Returns itself rather than a fresh iterator, so a second for-each continues from the
		// current cursor instead of restarting, and the tokenizer can be walked only once.
		return this;
	}

	@Override
	public boolean hasNext() {
		if (mCurrentPos < mString.length())
			return true;
		return false;
	}

	@Override
	public String next() {
		if (!hasNext())
			return null;
		String ret = "";
		int pos = 0;
		for (pos = mCurrentPos; pos < mStringLen; pos++) {
			final char c = mString.charAt(pos);
			if (mIsEscaping) {
				mIsEscaping = false;
				ret += c;
			} else {
				if ('"' == c) {
					// Opening and closing quotes both flip the state. A closing quote ends the
					// token even without a delimiter after it. An opening quote is skipped unless
					// delimiters are returned; in that case it falls through and is kept like
					// string content.
					mIsInString = !mIsInString;
					if (!mIsInString) { // END OF STRING
						return checkReturn(ret, pos);
					} else if (!mReturnDelims) {
						continue;
					}
				}
				if (mIsInString) {
					if (mDropStrings == false)
						ret += c;
				} else if ('\\' == c && mRespectEscaping) {
					mIsEscaping = true;
				} else if (mDelimiter.contains(c + "")) {
					return checkReturn(ret, pos);
				} else {
					ret += c;
				}
			}
		}
		return checkReturn(ret, pos);
	}

	/** Moves past pPos and skips empty tokens unless empty tokens are wanted */
	private String checkReturn(String pToReturn, int pPos) {
		mCurrentPos = pPos + 1;
		// With delimiter "=" and empty tokens unwanted, "a==b" gives "a" and leaves the cursor at
		// 2. The next call meets "=" at once, and its blank token is skipped by recursing. "b" is
		// then read to the end, where hasNext is false.
		if (mReturnEmpty || !hasNext())
			return pToReturn;

		if (pToReturn != null && !pToReturn.trim().isEmpty())
			return pToReturn;
		else
			return next();
	}

	public static void main(String[] args) {
		final String msg = "hallo=\"welt du lustige\"=schnaps und sekt==loool=du\" = \"penner=\"du=penner\"=und\\=geht";
		System.out.println("Analyzing: " + msg);
		final JcStringTokenizer t = new JcStringTokenizer(msg, "=", false, true, true, false);
		int cnt = 0;
		while (t.hasNext() && ++cnt <= 100) {
			final String n = t.next();
			System.out.println(n);
		}
	}

}
