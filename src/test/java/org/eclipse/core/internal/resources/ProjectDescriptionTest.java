package org.eclipse.core.internal.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A .project file gives the description its name and natures, and the folder holding it gives its
 * location.
 */
class ProjectDescriptionTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void readsNameNaturesAndLocationOfAProjectFile() throws Exception {
		java.nio.file.Path file = dir.resolve(IProjectDescription.DESCRIPTION_FILE_NAME);
		// The first nature has spaces around it, which the reader trims. The referenced project
		// must not end up among the natures, and there is no buildSpec element.
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n\t<name>soc</name>\n"
				+ "\t<projects><project>other</project></projects>\n\t<natures>\n\t\t<nature> ro.evvono.vlogdt.VlogNature </nature>\n"
				+ "\t\t<nature>ro.evvono.vhdldt.VhdlNature</nature>\n\t</natures>\n</projectDescription>\n");

		ProjectDescription description = ProjectDescription.read(Path.fromOSString(file.toString()));

		assertEquals("soc", description.getName());
		assertArrayEquals(new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature" }, description.getNatureIds());
		// The location is the folder holding .project, not the file itself.
		assertEquals(Path.fromOSString(dir.toString()), description.getLocation());
		assertEquals(0, description.getBuildSpec().length);
	}

	@Test
	void aMissingFileIsACoreException() {
		// A path whose folder does not exist must fail with CoreException, not an I/O exception.
		assertThrows(CoreException.class, () -> ProjectDescription.read(Path.fromOSString(dir.resolve("missing/.project").toString())));
	}
}
