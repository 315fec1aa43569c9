/*
 * Builds a tree holding a file and a symbolic link to a sibling directory, deletes the tree, and
 * checks that the file in the sibling survives while the tree is gone.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseUtilsDeleteRecursivelyTest
{
	/** A link to a directory outside the deleted tree is removed, and the directory it points to is kept. */
	@Test
	void linkedDirectoryOutsideTheTreeIsKept(@TempDir Path tmp) throws Exception
	{
		Path outside = Files.createDirectory(tmp.resolve("outside"));
		Path kept = Files.writeString(outside.resolve("keep.txt"), "keep");
		Path tree = Files.createDirectory(tmp.resolve("tree"));
		Files.writeString(tree.resolve("a.txt"), "a");
		// Creating a symbolic link throws where the platform or its permissions do not allow it,
		// which ends the test with that exception.
		Files.createSymbolicLink(tree.resolve("link"), outside);

		BaseUtils.deleteRecursively(new File(tree.toFile().getCanonicalPath()));

		assertTrue(Files.exists(kept));
		// NOFOLLOW_LINKS checks the tree path itself, not anything it might resolve to.
		assertFalse(Files.exists(tree, java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}
}
