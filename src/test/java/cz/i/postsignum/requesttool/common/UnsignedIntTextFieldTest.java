/*
 * Checks that a field built with the text "5" gives 5 from getInt.
 */
package cz.i.postsignum.requesttool.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnsignedIntTextFieldTest {

	@Test
	public void initialTextKept() {
		assertEquals(5, new UnsignedIntTextField("5").getInt());
	}
}
