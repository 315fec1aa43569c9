/*
 * Checks that LineElement equality ignores match info. Two elements with the same file, numbers
 * and text are equal, and a HashSet keeps only one of them, even after one of them gets a match
 * set.
 */
package ro.evvono.dvt.ui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;

/**
 * Line elements of the same line are equal, and a hash set keeps one of them.
 */
public class LineElementTest {

	/**
	 * JUnit makes a new temporary directory for each test and removes it afterwards; the project
	 * is rooted there.
	 */
	@TempDir
	java.nio.file.Path dir;

	@Test
	public void equalLinesWithDifferentMatchInfoCollapseInAHashSet() {
		// A workspace project is needed to get an IFile handle; a.sv does not have to exist on
		// disk.
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		IFile file = project.getFile("a.sv");
		LineElement first = new LineElement(file, 3, 0, "assign a = b;");
		LineElement second = new LineElement(file, 3, 0, "assign a = b;");
		// Only the second element gets match info, so equals and hashCode must not depend on it.
		second.setMatchInfo("b", 11, false);

		Set<LineElement> lines = new HashSet<LineElement>();
		lines.add(first);
		lines.add(second);
		assertEquals(first, second);
		// Size 1 shows hashCode agrees with equals; HashSet keeps the first element added.
		assertEquals(1, lines.size());
	}
}
