package ro.evvono.dvt.ui.refactor.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.ui.refactor.replace.params.ProjectChangesRaw;
import ro.evvono.dvt.ui.refactor.replace.params.ReplaceChangeRaw;
import ro.evvono.dvt.ui.refactor.replace.params.SingleFileChangesRaw;

/**
 * Checks that DVTReplaceRefactoring inserts text after the last line of a file that has no
 * trailing newline. It creates a project in a temporary folder that also serves as the working
 * folder, builds the refactoring's change, applies the first file edit to an in-memory Document
 * holding the same text and compares the result. The working-folder property is switched before
 * each test and restored after it.
 */
class DVTReplaceRefactoringTest {

	/**
	 * Per-test temporary folder; it holds the project and the created file.
	 */
	@TempDir
	java.nio.file.Path dir;

	/**
	 * The user.dir value from before the test, so it can be restored.
	 */
	private String userDir;

	@BeforeEach
	void enterFolder() {
		// the project lives in the working folder
		userDir = System.getProperty("user.dir");
		// From here until leaveFolder runs, the temporary folder is the working folder.
		System.setProperty("user.dir", dir.toString());
	}

	@AfterEach
	void leaveFolder() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	void insertionAfterTheLastLineKeepsThatLine() throws Exception {
		String text = "module top;\nendmodule";
		// The file is created with text that ends without a newline.
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		IFile file = project.getFile("top.sv");
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);

		// nothing replaced (end line before start line): the text goes before line 3, after the file's end
		DVTReplaceRefactoring refactoring = new DVTReplaceRefactoring(new ProjectChangesRaw(project,
				List.of(new SingleFileChangesRaw("top.sv", List.of(new ReplaceChangeRaw(3, 2, "module sub;\nendmodule\n"))))),
				"Edit", "Edit changes");
		// The root change is a composite whose first child is the TextChange for top.sv.
		CompositeChange root = (CompositeChange) refactoring.createChange(new NullProgressMonitor());

		Document document = new Document(text);
		((TextChange) root.getChildren()[0]).getEdit().apply(document);
		// A line break is added after "endmodule" before the inserted text, so the last line stays
		// whole.
		assertEquals("module top;\nendmodule\nmodule sub;\nendmodule\n", document.get());
	}
}
