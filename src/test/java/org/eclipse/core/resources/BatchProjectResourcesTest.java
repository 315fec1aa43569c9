package org.eclipse.core.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;

/**
 * The batch project lives in the working folder, as the batch mains set it up; here that is a
 * folder the test makes.
 */
class BatchProjectResourcesTest {

	@TempDir
	java.nio.file.Path dir;

	private String userDir;

	@BeforeEach
	void enterFolder() {
		// user.dir is JVM-wide, so it is saved here and restored after each test.
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
	}

	@AfterEach
	void leaveFolder() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	void filesFoldersAndMarkersOfTheBatchProject() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The batch project is rooted at the working folder set in enterFolder.
		IProject project = BuilderMainRunProject.create(Path.fromOSString(System.getProperty("user.dir")), workspace);

		IFolder folder = project.getFolder("rtl");
		folder.create(true, true, null);
		IFile file = folder.getFile("top.sv");
		// File creation runs inside a workspace operation, passing on the operation's monitor.
		workspace.run(monitor -> file.create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes(StandardCharsets.UTF_8)), true, monitor), null);

		// The folder must exist on disk, not only as a resource.
		assertTrue(Files.isDirectory(dir.resolve("rtl")));
		try (InputStream in = file.getContents()) {
			assertEquals("module top;\nendmodule\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("rtl/top.sv", file.getProjectRelativePath().toString());
		assertEquals(folder, file.getParent());

		IMarker marker = file.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.LINE_NUMBER, 2);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		// a new handle to the same file sees the marker, and so does the project below it
		assertArrayEquals(new IMarker[] { marker }, project.getFolder("rtl").getFile("top.sv").findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO));
		assertArrayEquals(new IMarker[] { marker }, project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE));
		assertEquals(2, marker.getAttribute(IMarker.LINE_NUMBER, -1));

		file.delete(true, null);
		// Deleting the file removes its markers too, so none remain anywhere in the project.
		assertFalse(file.exists());
		assertFalse(marker.exists());
		// A null type matches markers of every type.
		assertEquals(0, project.findMarkers(null, true, IResource.DEPTH_INFINITE).length);
	}

	@Test
	void markerDepthAndTypeLimitTheSearch() throws Exception {
		IProject project = BuilderMainRunProject.create(Path.fromOSString(System.getProperty("user.dir")), ResourcesPlugin.getWorkspace());
		IFile file = project.getFolder("rtl").getFile("top.sv");
		IMarker task = file.createMarker("ro.evvono.vlogdt.PersistentTaskMarker");

		// DEPTH_ZERO on the folder sees only its own markers. DEPTH_ONE reaches the file, while
		// from the project DEPTH_ONE stops one level short of rtl/top.sv.
		assertEquals(0, project.getFolder("rtl").findMarkers(IMarker.MARKER, true, IResource.DEPTH_ZERO).length);
		assertEquals(1, project.getFolder("rtl").findMarkers(IMarker.MARKER, true, IResource.DEPTH_ONE).length);
		assertEquals(0, project.findMarkers(IMarker.MARKER, true, IResource.DEPTH_ONE).length);
		// without subtypes IMarker.MARKER is only its own type
		assertEquals(0, project.findMarkers(IMarker.MARKER, false, IResource.DEPTH_INFINITE).length);

		// Deleting by the exact type, without subtypes, removes the task marker.
		project.deleteMarkers("ro.evvono.vlogdt.PersistentTaskMarker", false, IResource.DEPTH_INFINITE);
		assertFalse(task.exists());
	}

	@Test
	void rootFindsTheMembersOfTheBatchProject() throws Exception {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The batch project is taken to be the only project, at index 0.
		IProject project = root.getProjects()[0];
		IFile file = project.getFile("top.sv");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);

		assertEquals(file, root.findMember(file.getFullPath()));
		assertEquals(file, root.getFileForLocation((Path) file.getLocation()));
		// A member that was never created is not found, so the answer is null.
		assertNull(root.findMember(file.getFullPath().removeLastSegments(1).append("missing.sv")));
	}
}
