/*
 * Turns a missing-file problem reported on a build configuration into create-file proposals. Both
 * entry methods handle problem id 39 only, and they require the marker's resource to be a file in
 * a project that has a file-system location. They then call createFileFixes, which resolves the
 * missing path against each candidate root, keeps one proposal per distinct writable target
 * directory and sorts them. Any exception is logged and whatever was collected so far is returned,
 * so callers always get a list, possibly empty. Subclasses supply the proposal image and the
 * rebuild prompts used when the target already exists.
 */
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

public abstract class BCQuickFixUtilCommon {

	/**
	 * Collects the quick fixes for the given problem id.
	 */
	protected List<ICompletionProposal> collectFixes(
			int problemId,
			boolean problemArgumentDefault,
			IMarker marker, ITextViewer viewer, int lineOffset, Position range, String wordToReplace,
			List<ICompletionProposal> fixes, IProgressMonitor monitor) {

		List<ICompletionProposal> quickFixes = new ArrayList<>();
		try {
			// Every other problem id falls through with nothing added, which gives an empty list.
			switch (problemId) {

			// missing file referenced from a build configuration
			case 39:
			{
				IResource resource = marker.getResource();
				if (!(resource instanceof IFile)) 
					break;
				
				IProject project = resource.getProject();
				if (project == null)
					break;
				IPath projectPathname = project.getLocation();
				if (projectPathname == null)
					break;
				
				List<CreateFileFromBuildConfigQuickFix> quickfixes = createFileFixes(wordToReplace, (IFile)resource, marker, viewer, lineOffset, range, project, projectPathname);
				if (quickfixes != null) {
					if (!quickfixes.isEmpty())
						quickFixes.addAll(quickfixes);
				}
			}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return quickFixes;
	}

	/**
	 * Builds one proposal per candidate root, taking the roots from the marker's
	 * BUILD_CONFIG_ROOT_PATHS attribute. A marker without a line number yields nothing, and so
	 * does a path with no file name, such as a bare root. A root is dropped when its resolved
	 * target was already seen, or when its parent directory is missing, not writable or not
	 * searchable. Files.isWritable and Files.isExecutable both report false for a path that does
	 * not exist.
	 */
	private List<CreateFileFromBuildConfigQuickFix> createFileFixes(String filePathname, IFile resource, IMarker marker, ITextViewer viewer, int lineOffset, Position range, IProject project, IPath projectPathname) throws Exception {
		List<CreateFileFromBuildConfigQuickFix> quickFixes = new ArrayList<>();
		
		Set<Path> buildConfigPaths = new LinkedHashSet<>();
		// Roots come newline-separated; when absent, the project location is the only base.
		String buildConfigRootPaths = marker.getAttribute("BUILD_CONFIG_ROOT_PATHS", null);

		String[] parts;
		if (buildConfigRootPaths == null)
			parts = null;
		else
			parts = buildConfigRootPaths.split("\n");

		Path filePath = Paths.get(filePathname);
		
		// -1 is the default returned when the marker has no line-number attribute.
		int lineNumber = marker.getAttribute(IMarker.LINE_NUMBER, -1);
		if ( lineNumber < 0 ) {
			return quickFixes;
		}
		
		// retrieve language syntax info
		String languageSyntaxName = marker.getAttribute("LANGUAGE_SYNTAX_INFO", null);
		
		// resolve the proposal image
		Image image = resolveImage(filePathname, marker, filePath, languageSyntaxName);
		
		if (parts != null) {
			for (String part: parts) {
				Path buildConfigPath = Paths.get(part);
				buildConfigPaths.add(buildConfigPath);
			}
		} else {
			// A relative path is taken from the project location; an absolute one is proposed as
			// written.
			buildConfigPaths.add(Paths.get(projectPathname.toOSString()));
		}

		if (buildConfigPaths.isEmpty())
			return quickFixes;

		Path normalizedFilePath = filePath.normalize();
		if (normalizedFilePath.getFileName() == null)
			return quickFixes;
		
		Set<Path> uniquePaths = new HashSet<>();
		
		for (Path buildConfigPath: buildConfigPaths) {
			// Resolving an absolute file path returns it unchanged for every root, so uniquePaths
			// keeps a single proposal. For roots /a and /b and the file src/x.v, this yields
			// /a/src/x.v and /b/src/x.v.
			Path path = buildConfigPath.resolve(normalizedFilePath);
			
			Path normalizedPath = path.normalize();
			if (uniquePaths.contains(normalizedPath))
				continue;
			
			Path parent = path.getParent();
			if (parent == null)
				continue;
			if (!Files.isWritable(parent) || !Files.isExecutable(parent))
				continue;

			uniquePaths.add(normalizedPath);

			// The proposal's file is the resolved target, while initialize receives the original
			// path text together with the offset and range from the request.
			CreateFileFromBuildConfigQuickFix quickfix = new CreateFileFromBuildConfigQuickFix(marker, viewer, path.toFile(), languageSyntaxName, image);
			quickfix.initialize(lineOffset, range, resource, filePathname);
			quickFixes.add(quickfix);
		}

		/**
		 * sort items
		 */
    	final Path preferred = parts != null && parts.length > 0 ? Paths.get(parts[0]) : Paths.get(projectPathname.toOSString());
		quickFixes.sort(new Comparator<CreateFileFromBuildConfigQuickFix>() {
			public int compare(CreateFileFromBuildConfigQuickFix a, CreateFileFromBuildConfigQuickFix b) {
				String aPath = a.getParentPath();
				String bPath = b.getParentPath();

				if (aPath.equals(preferred.toString())) {
					return -1;
				}
				
				if (bPath.equals(preferred.toString())) {
					return 1;
				}

				return aPath.compareTo(bPath);
			}
		});

		return quickFixes;
	}

	/**
	 * Returns one image that every proposal from a single request shares; null selects the default
	 * file icon.
	 */
	protected abstract Image resolveImage(String filePathname, IMarker marker, Path filePath, String languageSyntaxName);

	public abstract CompletableFuture<Boolean> offerRebuild(IProject project, org.eclipse.core.runtime.Path filePath) throws CoreException;
	public abstract List<ICompletionProposal> collectProposals(int problemId, boolean problemArgumentDefault, IMarker marker, ITextViewer viewer, IRfScopeElement loadPaths, int lineOffset, Position range, String targetName, List<ICompletionProposal> fixes);

	/**
	 * Follows the same flow as collectFixes under other parameter names and is reached through
	 * getQuickFixProposals.
	 */
	protected List<ICompletionProposal> collectQuickFixes(int kind, boolean isIgnorable, IMarker marker,
			ITextViewer viewer, int caretOffset, Position position, String sourcePath,
			List<ICompletionProposal> proposals, IProgressMonitor monitor) {

		List<ICompletionProposal> quickFixes = new ArrayList<>();
		try {
			switch (kind) {
			case 39:
				IResource res = marker.getResource();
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

	public abstract CompletableFuture<Boolean> promptRebuild(IProject project, org.eclipse.core.runtime.Path filePath)
			throws CoreException;

}
