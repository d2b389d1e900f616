/*
 * Checks the three CrtManager character filters on accepted and rejected samples, and that all
 * three accept the empty string.
 */
package cz.i.postsignum.requesttool.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CrtManagerTest {

	@Test
	public void requestTextDigitsAndLettersWithDigits() {
		// Diacritics, spaces, commas, dots, parentheses and a slash all pass.
		assertTrue(CrtManager.checkChars4CertReq("Česká Lípa, s.r.o. (sklad) 1/2"));
		// Each sample holds exactly one rejected character between two letters.
		for (String bad : new String[] { "a=b", "a\"b", "a\\b", "a;b", "a<b", "a>b", "a#b", "a\tb" }) {
			assertFalse(bad, CrtManager.checkChars4CertReq(bad));
		}
		assertTrue(CrtManager.checkChars4Num("0123456789"));
		assertFalse(CrtManager.checkChars4Num("12a"));
		// A space fails the digits-only check.
		assertFalse(CrtManager.checkChars4Num("1 2"));
		assertTrue(CrtManager.checkChars4NumLetter("Ab12ž"));
		// A hyphen fails the letters-and-digits check.
		assertFalse(CrtManager.checkChars4NumLetter("A-12"));
		assertTrue(CrtManager.checkChars4CertReq("") && CrtManager.checkChars4Num("")
				&& CrtManager.checkChars4NumLetter(""));
	}
}
