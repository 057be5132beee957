/*
 * Checks that teaTime leaves out a zero minute or second part, with "m" and "s" as the unit words.
 */
package com.valtazo.TeaTime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void teaTimeLeavesOutTheZeroPart() {
		assertEquals("1m30s", Util.teaTime(90, "m", "s"));
		assertEquals("30s", Util.teaTime(30, "m", "s"));
		assertEquals("2m", Util.teaTime(120, "m", "s"));
	}
}
