package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Search, ex commands and maps. Macros replay their keys through ViLayer.acceptKeyEvent, which
 * runs the licence check first, so they are not tested here.
 */
class ViCommandLineTest {

	@Test
	void searchThenNext() {
		HeadlessVi vi = HeadlessVi.open("foo bar foo baz foo", 0);
		// The search starts after the caret, so the first match found is at 8, and n goes on to
		// 16.
		assertEquals(8, vi.type("/foo\n").caret());
		assertEquals(16, vi.type("n").caret());
		assertEquals("foo bar foo baz foo", vi.text());
	}

	@Test
	void substituteOnLineRange() {
		HeadlessVi vi = HeadlessVi.open("aa\naa\naa\naa", 0);
		// Line numbers count from 1, so lines "aa" two and three change.
		vi.type(":2,3s/a/b/g\n");
		assertEquals("aa\nbb\nbb\naa", vi.text());
	}

	@Test
	void mappedKeyRunsItsSequence() {
		HeadlessVi vi = HeadlessVi.open("first\nsecond\nthird", 0);
		// The map is defined through the command line and then used as a single key.
		vi.type(":map Q ddp\n");
		vi.type("Q");
		assertEquals("second\nfirst\nthird", vi.text());
	}
}
