/*
 * Checks Utils: getRawPath drops prefixes and empty segments, isBaseType tells the XML Schema
 * namespace from others, and getUniqueNsPrefix repeats a prefix for the same namespace and gives
 * another for a different one.
 */
package com.zallador.xci.sdomapping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void helpers() {
		assertEquals("b/c", Utils.getRawPath("/a:b//c/"));
		assertEquals("Envelope", Utils.getRawPath("ms:Envelope"));
		assertTrue(Utils.isBaseType("int", "http://www.w3.org/2001/XMLSchema"));
		assertFalse(Utils.isBaseType("int", "urn:erp"));
		String prefix = Utils.getUniqueNsPrefix("urn:utils:a");
		assertEquals(prefix, Utils.getUniqueNsPrefix("urn:utils:a"));
		assertNotEquals(prefix, Utils.getUniqueNsPrefix("urn:utils:b"));
	}
}
