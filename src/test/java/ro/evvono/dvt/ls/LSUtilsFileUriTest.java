/*
 * Checks that LSUtils.convertFileURIToFilePath turns a file URI with an unescaped non-ASCII letter
 * in a folder name into the plain path, keeping the letter.
 */
package ro.evvono.dvt.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LSUtilsFileUriTest {

	/** A client's file URI naming a folder with a non-ASCII letter gives back that folder's path. */
	@Test
	void nonAsciiFileUriKeepsItsCharacters() {
		assertEquals("/tmp/caf\u00e9/top.sv", LSUtils.INSTANCE.convertFileURIToFilePath("file:///tmp/caf\u00e9/top.sv"));
	}
}
