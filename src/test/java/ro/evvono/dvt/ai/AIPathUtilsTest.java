/*
 * Exercises three path helpers of the assistant: making a path relative to a project, comparing
 * paths with no project, and testing whether a file lies in a folder. The "/ws/proj" and
 * "/ws/proj2" pairs show that matching goes by whole path segments, not by leading characters.
 */
package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;

/**
 * Paths the assistant shows and compares: a sibling folder whose name starts with the project's
 * name is not inside the project, and two different files are not the same path.
 */
class AIPathUtilsTest {

	@Test
	void aFileOfASiblingFolderKeepsItsWholePath() {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", "/ws/proj"); // the batch project lives in the working folder
		try {
			IProject project = BuilderMainRunProject.create(Path.fromOSString("/ws/proj"), ResourcesPlugin.getWorkspace());
			// A file under the project folder comes back relative to "/ws/proj".
			assertEquals("rtl/top.sv", AIPathUtils.INSTANCE.makePathRelativeToProject("/ws/proj/rtl/top.sv", project));
			// The sibling "/ws/proj2" shares the text "/ws/proj" but not the segment, so its path
			// stays absolute.
			assertEquals("/ws/proj2/top.sv", AIPathUtils.INSTANCE.makePathRelativeToProject("/ws/proj2/top.sv", project));
			// The project folder itself is returned unchanged, not as an empty relative path.
			assertEquals("/ws/proj", AIPathUtils.INSTANCE.makePathRelativeToProject("/ws/proj", project));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void pathsWithoutProjectsAreCompared() {
		// With null projects, the two paths are compared as given.
		assertTrue(AIPathUtils.INSTANCE.pathsAreEqual("/ws/a.sv", null, "/ws/a.sv", null));
		assertFalse(AIPathUtils.INSTANCE.pathsAreEqual("/ws/a.sv", null, "/ws/b.sv", null));
	}

	@Test
	void aSiblingFolderIsNotInside() {
		assertTrue(AIPathUtils.INSTANCE.isFileInsideDirectory("/ws/proj/top.sv", "/ws/proj"));
		// The same prefix case for containment: "/ws/proj2/top.sv" is outside "/ws/proj".
		assertFalse(AIPathUtils.INSTANCE.isFileInsideDirectory("/ws/proj2/top.sv", "/ws/proj"));
	}
}
