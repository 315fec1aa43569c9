package ro.evvono.dvt.ui.editor.quickfix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.CreateFileFromBuildConfigQuickFix;

/**
 * Util class for build config content helps to create quick fixes;
 */
public abstract class BCQuickFixUtilCommon {

	protected List<ICompletionProposal> collectQuickFixes(int kind, boolean isIgnorable, IMarker marker,
			ITextViewer viewer, int caretOffset, Position position, String sourcePath,
			List<ICompletionProposal> proposals, IProgressMonitor monitor) {

		List<ICompletionProposal> quickFixes = new ArrayList<>();
		try {
			switch (kind) {
			// Only marker kind 39 produces fixes; every other kind returns an empty list.
			case 39:
				IResource res = marker.getResource();
				// Creating a sibling file needs a real workspace file with a project on disk; any
				// missing piece yields no fixes.
				if (!(res instanceof IFile)) {
					break;
				}
				IProject project = res.getProject();
				if (project == null) {
					break;
				}
				IPath projectLocation = project.getLocation();
				if (projectLocation == null) {
					break;
				}
				List<CreateFileFromBuildConfigQuickFix> fileFixes = createFileFixes(sourcePath, (IFile) res, marker,
						viewer, caretOffset, position, project, projectLocation);
				if (fileFixes == null || fileFixes.isEmpty()) {
					break;
				}

				quickFixes.addAll(fileFixes);

				break;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return quickFixes;
	}

	/**
	 * Constructs the available locations for creating new files based on the given
	 * path of the source file. The root locations are read from the marker.
	 */
	private List<CreateFileFromBuildConfigQuickFix> createFileFixes(String sourcePath, IFile res, IMarker marker,
			ITextViewer viewer, int caretOffset, Position position, IProject project, IPath projectLocation)
			throws Exception {

		List<CreateFileFromBuildConfigQuickFix> fixes = new ArrayList<>();
		Set<Path> paths = new LinkedHashSet<>();

		// Root paths arrive as one newline-separated string, e.g. "/a\n/b" gives two roots.
		String rootPathsAttribute = (String) marker.getAttribute("BUILD_CONFIG_ROOT_PATHS", null);
		String[] rootPaths = rootPathsAttribute == null ? null : rootPathsAttribute.split("\n");

		Path sourceFilePath = Paths.get(sourcePath);
		// Markers without a line number produce no fixes.
		if (marker.getAttribute(IMarker.LINE_NUMBER, -1) < 0) {
			return fixes;
		}

		String syntaxName = (String) marker.getAttribute("LANGUAGE_SYNTAX_INFO", null);
		Image syntaxImage = resolveImage(sourcePath, marker, sourceFilePath, syntaxName);

		if (rootPaths != null) {
			for (String rootPath : rootPaths) {
				Path path = Paths.get(rootPath);
				paths.add(path);
			}
		} else {
			// Without root paths, the source path itself serves as the single root. Resolving an
			// absolute path against itself returns the path unchanged.
			paths.add(sourceFilePath);
		}

		if (paths.isEmpty()) {
			return fixes;
		}

		// Resolving against each root uses the normalized source path. If that path is absolute,
		// resolve returns it as is, so every root yields the same candidate.
		Path newPath = sourceFilePath.normalize();
		// A path with no file name, such as a bare root, cannot name a file to create.
		if (newPath.getFileName() == null) {
			return fixes;
		}

		Set<Path> newPaths = new HashSet<>();
		for (Path rootPath : paths) {
			Path reconstructedPath = rootPath.resolve(newPath);
			Path normalized = reconstructedPath.normalize();
			// The writable and executable check uses the unnormalized parent. A directory that
			// cannot be entered or written to yields no fix.
			Path parentFile = reconstructedPath.getParent();
			// The normalized set drops roots that resolve to the same file, e.g. "/a/./b" and
			// "/a/b".
			if (!newPaths.contains(normalized) && parentFile != null && Files.isWritable(parentFile) &&
					Files.isExecutable(parentFile)) {
				newPaths.add(normalized);
				CreateFileFromBuildConfigQuickFix newFileFix = new CreateFileFromBuildConfigQuickFix(marker, viewer,
						reconstructedPath.toFile(), syntaxName, syntaxImage);
				newFileFix.setFileContext(caretOffset, position, res, sourcePath);
				fixes.add(newFileFix);
			}
		}

		// The sort anchor is the first configured root, or the project location when no roots are
		// given.
		Path rootPath = rootPaths != null && rootPaths.length > 0 ? Paths.get(rootPaths[0])
				: Paths.get(projectLocation.toOSString());

		// Fixes whose directory equals the anchor come first, and the rest sort by directory
		// string. Two fixes that both match the anchor each return -1, which breaks the Comparator
		// contract.
		fixes.sort(new Comparator<CreateFileFromBuildConfigQuickFix>() {
			@Override
			public int compare(CreateFileFromBuildConfigQuickFix fix1, CreateFileFromBuildConfigQuickFix fix2) {
				String directory1 = fix1.getDirectory();
				String directory2 = fix2.getDirectory();
				if (directory1.equals(rootPath.toString())) {
					return -1;
				} else if (directory2.equals(rootPath.toString())) {
					return 1;
				} else {
					return directory1.compareTo(directory2);
				}
			}
		});

		return fixes;
	}

	protected abstract Image resolveImage(String sourcePath, IMarker marker, Path filePath, String syntaxName);

	public abstract CompletableFuture<Boolean> promptRebuild(IProject project, org.eclipse.core.runtime.Path filePath)
			throws CoreException;

	public abstract List<ICompletionProposal> getQuickFixProposals(int kind, boolean isIgnorable, IMarker marker,
			ITextViewer viewer, IRfScopeElement scopeElement, int caretOffset, Position position, String sourcePath,
			List<ICompletionProposal> proposals);
}
