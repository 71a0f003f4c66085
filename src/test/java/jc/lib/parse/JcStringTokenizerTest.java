/*
 * Checks how JcStringTokenizer splits one input on "=" under three of its flags: respecting
 * escapes, dropping quoted strings and returning empty tokens.
 */
package jc.lib.parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JcStringTokenizerTest {

	private static String tokens(boolean pRespectEscaping, boolean pDropStrings, boolean pReturnEmpty) {
		final StringBuilder sb = new StringBuilder();
		for (final String t : new JcStringTokenizer("a=\"b=c\"=d\\=e==f", "=", false, pRespectEscaping, pDropStrings, pReturnEmpty))
			sb.append('[').append(t).append(']');
		return sb.toString();
	}

	@Test
	public void splitsOnDelimitersWithQuotesEscapesAndEmptyTokensAsItsOptionsSay() {
		assertEquals("[a][b=c][d=e][f]", tokens(true, false, false));
		assertEquals("[a][d=e][f]", tokens(true, true, false));
		assertEquals("[a][b=c][][d=e][][f]", tokens(true, false, true));
		// Without escape handling the backslash stays in the token and the escaped "=" splits d
		// from e.
		assertEquals("[a][b=c][][d\\][e][][f]", tokens(false, false, true));
	}
}
