/*
 * Runs JUnit tests of the :s command through HeadlessVi, covering group back references and the c
 * flag. Each confirmation is answered by typing y, n or q as keys.
 */
package com.welrirel.viplugineclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The :s command with back references and with the c flag, answered key by key.
 */
class ViSubstituteTest {

	@Test
	void backReferencesAroundLiteralText() {
		HeadlessVi vi = HeadlessVi.open("ab", 0);
		// Java doubles each backslash, so vi receives :s/\(a\)\(b\)/xyz\2-\1/, with group 2 placed
		// before group 1.
		vi.type(":s/\\(a\\)\\(b\\)/xyz\\2-\\1/\n");
		assertEquals("xyzb-a", vi.text());
	}

	@Test
	void answerNoOnlySkipsToNextOccurrence() {
		HeadlessVi vi = HeadlessVi.open("o o o\nx", 0);
		vi.type("/x\ngg");
		vi.type(":s/o/0/gc\n");
		assertEquals(0, vi.caret());
		// Answering "n" leaves the first "o" and moves the caret to the second one, at offset 2.
		vi.type("n");
		assertEquals(2, vi.caret());
		// "y" replaces the second "o", and "q" stops before the third.
		vi.type("yq");
		assertEquals("o 0 o\nx", vi.text());
	}

	@Test
	void confirmedReplacementsUndoAsOneStep() {
		HeadlessVi vi = HeadlessVi.open("o o\nkeep", 0);
		vi.type(":s/o/0/gc\n");
		vi.type("yy");
		assertEquals("0 0\nkeep", vi.text());
		// "0jx" deletes the "k" on line two, and the following "u" must undo only that deletion.
		vi.type("0jx");
		assertEquals("0 0\neep", vi.text());
		vi.type("u");
		assertEquals("0 0\nkeep", vi.text());
	}
}
