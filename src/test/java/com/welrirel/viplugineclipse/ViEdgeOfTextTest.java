/*
 * Runs JUnit tests of vi commands at text boundaries through HeadlessVi. Each test opens a
 * document with a starting caret offset, types keys as one string, and checks the resulting text
 * or caret.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Commands at the edges of the text: the last character of the document, the last line, an
 * empty line, a one-character block, and a document that starts with indentation.
 */
class ViEdgeOfTextTest {

	/**
	 * The escape character ends insert mode after typed text.
	 */
	private static final String ESC = "\u001b";

	@Test
	void appendAfterLastCharacterOfDocument() {
		HeadlessVi vi = HeadlessVi.open("abc", 0);
		vi.type("$ax" + ESC);
		assertEquals("abcx", vi.text());
	}

	@Test
	void putAfterLastCharacterOfDocument() {
		HeadlessVi vi = HeadlessVi.open("abc", 0);
		vi.type("yl$p");
		assertEquals("abca", vi.text());
	}

	@Test
	void deleteSecondAndLastLine() {
		// Offset 3 is the "b", so the caret starts on the second line, which is also the last.
		HeadlessVi vi = HeadlessVi.open("a1\nb2", 3);
		vi.type("dd");
		assertEquals("a1", vi.text());
	}

	@Test
	void lineEndOnEmptyLineStaysOnIt() {
		// Offset 3 is the empty line between the two newlines; "$" must leave the caret there, and
		// "x" must delete nothing.
		HeadlessVi vi = HeadlessVi.open("ab\n\ncd", 3);
		assertEquals(3, vi.type("$").caret());
		vi.type("x");
		assertEquals("ab\n\ncd", vi.text());
	}

	@Test
	void visualJoinOfOneLineJoinsWithNext() {
		HeadlessVi vi = HeadlessVi.open("ab\ncd\nef", 0);
		vi.type("vJ");
		assertEquals("ab cd\nef", vi.text());
	}

	@Test
	void deleteInsideOneCharacterParentheses() {
		// Offset 2 is the "a" inside the parentheses.
		HeadlessVi vi = HeadlessVi.open("f(a) x", 2);
		vi.type("di(");
		assertEquals("f() x", vi.text());
	}

	@Test
	void deleteInsideQuotesFromOpeningQuote() {
		// Offset 2 is the opening quote itself, not a character inside the quotes.
		HeadlessVi vi = HeadlessVi.open("x \"ab\" y", 2);
		vi.type("di\"");
		assertEquals("x \"\" y", vi.text());
	}

	@Test
	void changeLastLetterOfWordInIndentedText() {
		// Offset 2 is the first non-blank character, a one-letter word, so "cw" replaces only that
		// letter.
		HeadlessVi vi = HeadlessVi.open("  a b", 2);
		vi.type("cwX" + ESC);
		assertEquals("  X b", vi.text());
	}

	@Test
	void shiftLeftLeavesEmptyLastLineEmpty() {
		// Offset 2 is the end of the text, on the empty line after the final newline.
		HeadlessVi vi = HeadlessVi.open("a\n", 2);
		vi.type("<<");
		assertEquals("a\n", vi.text());
	}
}
