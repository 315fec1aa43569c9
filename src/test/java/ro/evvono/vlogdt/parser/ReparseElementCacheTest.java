/*
 * Gets a ReparseElement twice from of with equal arguments and no file, and expects the same
 * instance both times.
 */
package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;

/**
 * Reparse elements are interned: asking twice for the same element gives the cached one, also
 * when the element has no file.
 */
class ReparseElementCacheTest {

	/**
	 * The cache is shared through a static call, so it is cleared after each test so that interned
	 * elements do not carry over.
	 */
	@AfterEach
	void clearCache() {
		ReparseElement.clearCache();
	}

	@Test
	void anElementWithoutAFileIsReusedFromTheCache() {
		ReparseElement first = ReparseElement.of(null, new String[0], new String[0], null, 3);

		assertSame(first, ReparseElement.of(null, new String[0], new String[0], null, 3));
	}
}
