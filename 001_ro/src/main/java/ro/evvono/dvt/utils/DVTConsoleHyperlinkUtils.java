/*
 * Opens a file named by a console hyperlink at a given line, and sends an error message to the
 * language client when the file can't be found. When the path doesn't exist on disk, it searches
 * the project root tree for a file of the same name and opens the first hit. If there is none, it
 * falls back to the compiled files of each single-language project. An existing file is opened as
 * a workspace IFile when one matches, as a wave diagram for .vcd and .dst names, or else as a
 * plain file, and then showInViews gets the view kind and path.
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

/**
 * Utilities used for opening files and selecting elements from console hyperlinks.
 */
public class DVTConsoleHyperlinkUtils extends DVTConsoleHyperlinkUtilsCommon {

	private static final String fileNotFoundFormat = "Could not find file '%s'.";

	private DVTConsoleHyperlinkUtils() {
		// singleton
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the JVM's class
	 * initialisation creates the single instance lazily and only once.
	 */
	private static class InstanceHolder {
		private static final DVTConsoleHyperlinkUtils instance = new DVTConsoleHyperlinkUtils();
	}

	public static DVTConsoleHyperlinkUtils getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public void runSync(Runnable task) {
		// Runs the task at once on the calling thread.
		task.run();

	}

	@Override
	public void openFileAt(IProject project, String filePath, int lineNo) {
		// The empty view kind makes showInViews return without touching any view.
		openFileWithView(project, filePath, lineNo, "", "");

	}

	public void openFileWithView(IProject project, String filePath, int lineNo, String viewKind, String viewPath) {
		File fileToOpen = new File(filePath);
		if (!fileToOpen.exists()) {
			String name = fileToOpen.getName();

			// The search root comes from the language server manager's project, not from the
			// project argument.
			IPath projectRoot = LSManager.INSTANCE.getIProject().getFullPath();
			// Hits follow the order of File.listFiles, which is unspecified, so with several files
			// of the same name, which one opens is not fixed.
			List<File> paths = findFilesNamed(new File(projectRoot.toOSString()), name);
			if (paths != null && !paths.isEmpty()) {
				DVTFileUtils.getInstance().openFileWithEditor(paths.get(0), lineNo, "");
				return;
			}

			// Matches by suffix of the canonical path, so name "top.sv" also matches
			// ".../mytop.sv"; the first match found in any project wins.
			fileToOpen = findInProject(projectRoot, name);

			if (fileToOpen == null) {
				LClient.INSTANCE.run(p -> p.showMessage(new MessageParams(MessageType.Error, formatNotFound(filePath))));
				return;
			}

			DVTFileUtils.getInstance().openFileWithEditor(fileToOpen, lineNo, "");
			return;
		}

		// LOCAL FILE
		IFile iFileToOpen = DVTFileUtils.getInstance().getFile(project, fileToOpen.getAbsolutePath());
		if (iFileToOpen != null) {
			DVTFileUtils.getInstance().openIFile(iFileToOpen, lineNo, null);

		} else {
			// Files not known to the workspace open in the wave diagram editor when the name ends
			// in .vcd or .dst.
			if (fileToOpen.getName() != null && (fileToOpen.getName().endsWith(".vcd") || fileToOpen.getName().endsWith(".dst"))) {
				DVTFileUtils.getInstance().openFileWithEditor(fileToOpen, lineNo, "ro.evvono.dvt.diagrams.wave");

			} else {
				DVTFileUtils.getInstance().openFile(fileToOpen, lineNo);
			}

		}

		showInViews(viewKind, viewPath, fileToOpen.getAbsolutePath(), project);

	}

	private File findInProject(IPath projectRoot, String name) {

		RfMixedLangProject mixedProject = LSManager.INSTANCE.getRfMixedLangProject();
		if (mixedProject == null) {
			return null;
		}

		Collection<? extends IRfSingleLangProject> slangProjects = mixedProject.getSingleLangProjects();
		if (slangProjects == null) {
			return null;
		}

		for (IRfSingleLangProject project : slangProjects) {
			RfCompiledFiles compiledFiles = project.getRfCompiledFiles();
			if (compiledFiles == null) {
				continue;
			}

			Set<ParserPath> pathsSet = compiledFiles.fCompiledFiles;
			if (pathsSet == null) {
				continue;
			}

			for (ParserPath path : pathsSet) {
				String canonicalPath = path.getCanonicalPath();
				// Paths without a canonical form are skipped rather than ending the search.
				if (canonicalPath == null || !canonicalPath.endsWith(name)) {
					continue;
				}

				return new File(canonicalPath);
			}

		}

		return null;
	}

	private List<File> findFilesNamed(File file, String name) {
		List<File> result = new ArrayList<>();
		if (file == null) {
			return result;
		}

		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles gives null for a directory it can't read; that branch contributes no
			// files.
			if (children == null) {
				return result;
			}
			for (File child : children) {
				if (child != null) {
					result.addAll(findFilesNamed(child, name));
				}
			}
			return result;
		}

		// A regular file counts only when its name equals name exactly.
		if (name.equals(file.getName())) {
			result.add(file);
			return result;
		}

		return result;
	}

	private String formatNotFound(String filePath) {
		return String.format(fileNotFoundFormat, filePath);
	}

	@Override
	public void showNotFound(String hierarchy) {
		LClient.INSTANCE.run(p -> p.showMessage(new MessageParams(MessageType.Error, notFoundMessage(hierarchy))));
	}

}
