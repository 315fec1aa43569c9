/*
 * Compiles a class with one int field through the shared lint project helper. It runs the visitor
 * for the "field" kind with empty filter sets and records the name of each element handed to its
 * callback, in order.
 */
package ro.evvono.vlogdt.linter.svtb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.vlogdt.linter.LintRunLicenceTest;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * The elements of one kind that the visitor hands to its check, on a compiled SystemVerilog build.
 */
class CITElementsVisitorTest {

	@Test
	void fieldsAreVisitedWhenNoFieldKindIsFilteredOut(@TempDir Path dir) throws Exception {
		OVMProject project = LintRunLicenceTest.lintProject(dir, "class c;\n  int count;\nendclass\n");
		List<String> visited = new ArrayList<>();

		// The callback ignores the message and the flag and keeps only each element's name.
		new CITElementsVisitor(project, (element, msg, isTarget) -> visited.add(element.getName()), "field", false, false,
				new HashSet<>(), new HashSet<>(), false, null).run();

		// Only the class's single field, count, is visited.
		assertEquals(List.of("count"), visited);
	}
}
