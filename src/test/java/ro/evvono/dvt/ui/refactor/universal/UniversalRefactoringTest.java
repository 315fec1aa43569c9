package ro.evvono.dvt.ui.refactor.universal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ui.refactor.universal.changes.FileAddition;
import ro.evvono.dvt.ui.refactor.universal.changes.FileChange;
import ro.evvono.dvt.ui.refactor.universal.changes.FileDeletion;
import ro.evvono.dvt.ui.refactor.universal.changes.FileEdit;

class UniversalRefactoringTest {

	@TempDir
	Path dir;

	@Test
	void appliesAdditionsDeletionsAndEditsAndUndoesThem() throws Exception {
		Path edited = dir.resolve("edited.txt");
		Files.write(edited, "old".getBytes(StandardCharsets.UTF_8));
		Path deleted = dir.resolve("a/b/deleted.txt");
		Files.createDirectories(deleted.getParent());
		Files.write(deleted, "gone".getBytes(StandardCharsets.UTF_8));
		// The folder "new" does not exist, so the addition must create it.
		Path added = dir.resolve("new/added.txt");

		UniversalRefactoring refactoring = new UniversalRefactoring("Skills", List.<FileChange> of(
				new FileAddition(added.toString(), "hello"),
				new FileDeletion(deleted.toString(), 2),
				new FileEdit(edited.toString(), "old", "new")));
		NullProgressMonitor pm = new NullProgressMonitor();
		// Both checks pass: the edited file still holds "old" and the file to delete exists.
		assertTrue(refactoring.checkInitialConditions(pm).isOK());
		assertTrue(refactoring.checkFinalConditions(pm).isOK());

		// perform returns the undo change, which is run further down.
		Change undo = refactoring.createChange(pm).perform(pm);

		assertEquals("hello", Files.readString(added));
		assertEquals("new", Files.readString(edited));
		assertFalse(Files.exists(deleted.getParent().getParent()), "the emptied folders a/b and a are removed");

		undo.perform(pm);
		assertFalse(Files.exists(added));
		assertEquals("old", Files.readString(edited));
		// Undo recreates the removed folders and restores the deleted file with its content.
		assertEquals("gone", Files.readString(deleted));
	}

	@Test
	void editOfAFileChangedMeanwhileIsRefused() throws Exception {
		Path edited = dir.resolve("edited.txt");
		// The file holds "changed", not the "old" text the edit expects.
		Files.write(edited, "changed".getBytes(StandardCharsets.UTF_8));
		UniversalRefactoring refactoring = new UniversalRefactoring("Skills",
				List.<FileChange> of(new FileEdit(edited.toString(), "old", "new")));

		// The mismatch is reported as fatal in the final conditions, before any change is created.
		assertTrue(refactoring.checkFinalConditions(new NullProgressMonitor()).hasFatalError());
	}
}
