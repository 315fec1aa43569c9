package ro.evvono.dvt.ui.refactor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;

class DVTTextFileChangeTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void quickFixTextGetsTabStopsInPlaceOfItsEdit() throws Exception {
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		DVTTextFileChange change = new DVTTextFileChange("Declare signal", project.getFile("top.vhd"));
		// The edits are added under this root, and the test reads them back as its children.
		change.setEdit(new MultiTextEdit());
		change.addEdit(new InsertEdit(10, "signal s : bit;"));
		change.addEdit(new InsertEdit(40, "s <= '1';"));
		// Both regions cover the "s": 10 + 7 = 17 in the first insert, and 40 + 0 in the second.
		// One group gives both the same tab stop, ${1:s}.
		change.addRegionGroup(new ArrayList<>(List.<IRegion>of(new Region(17, 1), new Region(40, 1))));

		change.rewriteWithTabStops();

		TextEdit[] children = change.getEdit().getChildren();
		assertEquals(2, children.length);
		// The rewrite keeps the edit's offset and changes only its text.
		assertEquals(10, children[0].getOffset());
		assertEquals("signal ${1:s} : bit;", ((InsertEdit) children[0]).getText());
		assertEquals("${1:s} <= '1';", ((InsertEdit) children[1]).getText());
	}
}
