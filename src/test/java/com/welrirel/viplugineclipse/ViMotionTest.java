package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Motions typed in command mode move the caret and leave the text alone.
 */
class ViMotionTest {

	@Test
	void wordMotionsAndLineEnd() {
		HeadlessVi vi = HeadlessVi.open("one two three\nfour", 0);
		assertEquals(4, vi.type("w").caret());
		assertEquals(8, vi.type("w").caret());
		assertEquals(4, vi.type("b").caret());
		// $ stops on the last character, the "e" at 12, not after it.
		assertEquals(12, vi.type("$").caret());
		// w from the line end moves to "four" at 14 on the next line.
		assertEquals(14, vi.type("w").caret());
		assertEquals(0, vi.type("gg").caret());
		assertEquals(14, vi.type("G").caret());
		assertEquals("one two three\nfour", vi.text());
	}

	@Test
	void matchingBrace() {
		HeadlessVi vi = HeadlessVi.open("if (a[1] > (b)) x", 3);
		// The ( at 3 matches the ) at 14, skipping the nested [] and () pairs.
		assertEquals(14, vi.type("%").caret());
		assertEquals(3, vi.type("%").caret());
	}
}
