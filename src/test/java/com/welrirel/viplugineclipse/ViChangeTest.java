package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Operators, changing into insert mode, yank and put, visual lines, the . repeat and undo, on
 * the text and the caret.
 */
class ViChangeTest {

	private static final String ESC = "\u001b";

	@Test
	void deleteWordAndRepeat() {
		// Offset 4 is the start of "two"; the caret stays there after the delete.
		HeadlessVi vi = HeadlessVi.open("one two three four", 4);
		vi.type("dw");
		assertEquals("one three four", vi.text());
		assertEquals(4, vi.caret());
		vi.type(".");
		assertEquals("one four", vi.text());
	}

	@Test
	void changeWordTypesTheNewWord() {
		HeadlessVi vi = HeadlessVi.open("one two", 0);
		// ESC leaves insert mode with the caret stepped back onto the last typed character: "uno"
		// ends at 3, so the caret is at 2.
		vi.type("cwuno" + ESC);
		assertEquals("uno two", vi.text());
		assertEquals(2, vi.caret());
		assertEquals(true, vi.layer.isInCommandMode());
	}

	@Test
	void yankLineAndPutBelow() {
		HeadlessVi vi = HeadlessVi.open("a1\nb2", 1);
		vi.type("yyp");
		assertEquals("a1\na1\nb2", vi.text());
		// The put line starts at offset 3, and the caret lands there.
		assertEquals(3, vi.caret());
	}

	@Test
	void visualLineDelete() {
		// Offset 4 is on line "l2"; V then j covers l2 and l3.
		HeadlessVi vi = HeadlessVi.open("l1\nl2\nl3\nl4", 4);
		vi.type("Vjd");
		assertEquals("l1\nl4", vi.text());
		assertEquals(3, vi.caret());
		assertEquals(true, vi.layer.isInCommandMode());
	}

	@Test
	void undoRevertsLastChange() {
		HeadlessVi vi = HeadlessVi.open("keep this", 0);
		vi.type("dw");
		assertEquals("this", vi.text());
		vi.type("u");
		assertEquals("keep this", vi.text());
		assertEquals(0, vi.caret());
	}

	@Test
	void deleteCharToggleCaseAndJoin() {
		HeadlessVi vi = HeadlessVi.open("ab\ncd", 0);
		vi.type("x");
		assertEquals("b\ncd", vi.text());
		vi.type("~");
		assertEquals("B\ncd", vi.text());
		vi.type("J");
		assertEquals("B cd", vi.text());
	}
}
