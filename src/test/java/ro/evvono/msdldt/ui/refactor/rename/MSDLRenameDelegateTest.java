package ro.evvono.msdldt.ui.refactor.rename;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.msdldt.ui.search.text.FileMatch;

/**
 * Renaming replaces every found match of a file by the new name, in one change per file.
 */
class MSDLRenameDelegateTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void renameReplacesEachMatchByTheNewName() throws Exception {
		Files.writeString(dir.resolve("a.msdl"), "foo bar foo\n");
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		IFile file = project.getFile("a.msdl");

		MSDLRenameRefactorInfo info = new MSDLRenameRefactorInfo(project, null);
		info.setSearchText("baz");
		LineElement line = new LineElement(file, 1, 0, "foo bar foo");
		HashMap<IResource, Match[]> matches = new HashMap<>();
		// Offsets 0 and 8, each of length 3, are the two "foo" in "foo bar foo"; "bar" at 4 is
		// left alone.
		matches.put(file, new Match[] { new FileMatch(file, 0, 3, false, line), new FileMatch(file, 8, 3, false, line) });
		info.setMatches(matches);

		CompositeChange root = new CompositeChange("rename");
		Map<IFile, DVTTextFileChange> changes = new HashMap<>();
		new MSDLRenameDelegate(info, false).addFileChanges(new NullProgressMonitor(), root, changes);

		// Both matches are in one file, so they make a single change under the root.
		assertEquals(1, root.getChildren().length);
		TextEdit[] edits = changes.get(file).getEdit().getChildren();
		assertEquals(2, edits.length);
		for (TextEdit edit : edits) {
			assertTrue(edit instanceof ReplaceEdit);
			assertEquals("baz", ((ReplaceEdit) edit).getText());
		}
		// The edits follow the order of the offsets, 0 then 8.
		assertEquals(0, edits[0].getOffset());
		assertEquals(8, edits[1].getOffset());
	}
}
