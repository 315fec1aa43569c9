/*
 * Finds where a file is referenced, in build configuration properties and in `include directives,
 * and passes each reference region to an abstract hook that the subclass turns into a match or
 * edit. The constructor resolves the project, paths and parser path, stops with an error status at
 * the first one it cannot resolve, and otherwise runs validate unless told not to. validate scans
 * build configurations first and reaches include sites only when that scan gave no error.
 * setNewName must come before the getNew* paths and computeBuildRelativePath, whose result is
 * cached until the next setNewName.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Common logic for renaming a file: finds the references to the file in build
 * configurations and `include directives and hands them to the subclass.
 */
public abstract class VlogRenameFileInfoCommon {
	/**
	 * Filled in by formatImplicitTopMessage, so top.sv gives 'top.sv' is an implicit top file.
	 */
	public static final String IMPLICIT_TOP_FILE_MESSAGE = "'%s' is an implicit top file.";
	public static final String UNEXPECTED_ERROR_MESSAGE = "An unexpected error has occurred.";

	/**
	 * The constructor sets these fields in order and returns at the first failure, so after an
	 * error status location, locationFile and parserPath can still be null.
	 */
	protected ParserPath parserPath;
	protected IFile file;
	protected IPath relativePath;
	protected IPath location;
	protected IPath fullPath;
	protected File locationFile;
	protected String fileName;
	protected IProject project;
	protected RfProject rfProject;
	/**
	 * Null until processFileInstances runs inside validate.
	 */
	protected List<VlogFileInstance> fileInstances;

	protected IStatus status = Status.OK_STATUS;

	/**
	 * Result of computeBuildRelativePath; setNewName clears it because the result ends in the new
	 * name.
	 */
	protected String cachedBuildPath;

	protected String newName = "";

	protected VlogRenameFileInfoCommon() {
	}

	protected VlogRenameFileInfoCommon(IFile file) {
		this(file, true);
	}

	/**
	 * With validate false, as VlogRenameFileInfo passes, only the paths are resolved and no hook
	 * runs until validate is called.
	 */
	protected VlogRenameFileInfoCommon(IFile file, boolean validate) {
		this.file = file;

		project = file.getProject();

		fileName = file.getName();

		fullPath = file.getFullPath();
		relativePath = fullPath.makeRelativeTo(getProjectLocation());

		rfProject = RfManager.getInstance().getRfProject(project);

		// No model project exists for this workspace project, so the error is recorded and the
		// remaining fields stay unset.
		if (rfProject == null) {
			status = createErrorStatus(UNEXPECTED_ERROR_MESSAGE);
			return;
		}

		location = file.getLocation();

		if (location == null) {
			status = createErrorStatus(UNEXPECTED_ERROR_MESSAGE);
			return;
		}

		locationFile = location.toFile();

		parserPath = DVTFileUtils.getInstance().toParserPath(file);

		if (parserPath == null) {
			status = createErrorStatus(UNEXPECTED_ERROR_MESSAGE);
			return;
		}

		if (!validate) {
			return;
		}

		validate();
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public IFile getFile() {
		return file;
	}

	public IPath getRelativePath() {
		return relativePath;
	}

	public IPath getLocation() {
		return location;
	}

	public IPath getFullPath() {
		return fullPath;
	}

	public File getLocationFile() {
		return locationFile;
	}

	public String getFileName() {
		return fileName;
	}

	public IProject getProject() {
		return project;
	}

	public RfProject getRfProject() {
		return rfProject;
	}

	public List<VlogFileInstance> getFileInstances() {
		return fileInstances;
	}

	@NotNull
	public IStatus getStatus() {
		return status;
	}

	public ParserPath getNewParserPath() {
		return new ParserPath(getNewLocation().toOSString());
	}

	/**
	 * Swaps the last segment for the new name, e.g. /p/rtl/a.sv with new name b.sv gives
	 * /p/rtl/b.sv; getNewFullPath and getNewRelativePath do the same on their own paths.
	 */
	public IPath getNewLocation() {
		return getLocation().removeLastSegments(1).append(getNewName());
	}

	public IPath getNewFullPath() {
		return getFullPath().removeLastSegments(1).append(getNewName());
	}

	public IPath getNewRelativePath() {
		return getRelativePath().removeLastSegments(1).append(getNewName());
	}

	public IFile getNewFile() {
		return getProject().getFile(getNewRelativePath());
	}

	public File getNewOsFile() {
		return getNewLocation().toFile();
	}

	public void setNewName(String newName) {
		this.newName = newName;
		cachedBuildPath = null;
	}

	public String getNewName() {
		return newName;
	}

	/**
	 * Processes the build configuration entries and the `include directives
	 * that reference the file.
	 * 
	 * @return the status
	 */
	public IStatus validate() {
		// Build configuration errors, such as an implicit top file, return before any include site
		// is visited.
		status = checkBuildConfigs();

		if (status.getSeverity() == IStatus.ERROR) {
			// stop on build configuration errors
			return status;
		}

		status = processFileInstances();

		return status;
	}

	private IStatus checkBuildConfigs() {
		// Null invocations are reported as an unexpected error rather than as no references.
		List<Invocation> invs = BuildConfigManager.getInvocations(project);

		if (invs == null) {
			return createErrorStatus(UNEXPECTED_ERROR_MESSAGE);
		}

		for (Invocation inv : invs) {
			// Project properties are appended for every invocation, so a project-wide property
			// naming the file reaches a hook once per invocation.
			List<BuildConfigProperty> bcp = new ArrayList<>();

			bcp.addAll(BuildConfigManager.getProperties(inv, LanguageKind.VLOG));
			bcp.addAll(BuildConfigManager.getProjectProperties(project));

			for (BuildConfigProperty prop : bcp) {

				IFile prefix = DVTFileUtils.getInstance().getFile(project, prop.getValue());

				// Only properties whose value resolves to this same file go further; the rest,
				// including values that resolve to no file, are skipped.
				if (!Objects.equals(prefix, file)) {
					continue;
				}

				// A top specification property fails the whole check with the implicit top
				// message, and no further invocations are scanned.
				if (prop.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")) {
					return createErrorStatus(getImplicitTopMessage(file));
				}

				if (!(prop.getAttribute("ATTRIBUTE_TOKEN") instanceof BuildConfigToken token)) {
					// no token to rename
					continue;
				}

				String text = token.getText();
				if (text == null) {
					continue;
				}

				IFile tokenFile = DVTFileUtils.getInstance().getFile(project, token.getFilename());
				if (tokenFile == null) {
					continue;
				}

				// The region spans the token text as written, starting at its offset in tokenFile,
				// which is the file holding the token.
				IRegion region = new Region(token.getOffset(), text.length());

				IPath path = Path.fromOSString(text);

				// A path that uses an auto-link variable goes to the auto-link hook, unless its
				// last segment is itself a variable; the file name can then not be edited, so the
				// check fails.
				boolean isLinkVar = DVTAutoLinkManager.getInstance().containsVariable(project, path);
				if (isLinkVar) {
					boolean isLinkVarLastSegment = DVTAutoLinkManager.getInstance().containsVariable(
							project, Path.fromOSString(path.lastSegment())
					);

					if (isLinkVarLastSegment) {
						return createErrorStatus(getImplicitTopMessage(file));
					}

					renameAutoLinkReference(tokenFile, region, prop, inv);
					continue;
				}

				if (prop.hasAttribute("ATTRIBUTE_WILDCARD_FILE")) {
					renameWildcardReference(tokenFile, region, prop, inv);
					continue;
				}

				renameTokenReference(tokenFile, region, prop, inv);
			}
		}

		return Status.OK_STATUS;
	}

	private static String getImplicitTopMessage(IFile javaFile) {
		return formatImplicitTopMessage(javaFile.getName());
	}

	public static String formatImplicitTopMessage(String fileName) {
		return java.lang.String.format(IMPLICIT_TOP_FILE_MESSAGE, fileName);
	}

	/**
	 * The document manager is deactivated in finally on every path, and a bad offset becomes an
	 * error status.
	 */
	private IStatus processFileInstances() {
		DocumentManager dm = new DocumentManager();
		dm.activate();

		try {
			fileInstances = rfProject.getPreprocessingTable().getTopFileInstance()
					.getFileInstances(new ParserPath(location.toOSString()));

			for (VlogFileInstance fi : fileInstances) {
				renameInInstance(fi, dm, rfProject);
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return createErrorStatus(UNEXPECTED_ERROR_MESSAGE);
		} finally {
			dm.deactivate();
		}

		return Status.OK_STATUS;
	}

	/**
	 * The project parameter is the model project; this.project is the workspace project used to
	 * open documents and resolve files.
	 */
	private void renameInInstance(VlogFileInstance fi, DocumentManager dm, RfProject project) throws BadLocationException {
		ParserPath pp = getIncludingPath(fi);

		if (pp == null) {
			return;
		}

		IDocument doc = dm.getDocumentForPath(pp, this.project);

		if (doc == null) {
			return;
		}

		IFile file = DVTFileUtils.getInstance().getFile(this.project, pp.toString());

		if (file == null) {
			return;
		}

		int line = fi.getIncludingScope().getIncludingLine() - 1;

		if (line == doc.getNumberOfLines()) {
			line--;
		}

		int lineStart = doc.getLineOffset(line);

		// A macro call found within 500 characters of the line start is handled as a named include
		// with the old file name.
		IRegion region = RfBatchUtils.findMacroCallRegion(project, pp, doc, lineStart, 500);

		if (region != null) {
			renameIncludeNamed(file, region, fileName);
		}
		else {
			region = findIncludeRegion(doc, lineStart);

			String token = DVTDocumentUtils.getTextOfRegion(doc, region);
			if (token == null) {
				return;
			}

			// A token starting with a backtick is a macro name, as in `include `FILE_NAME.
			boolean isNamed = token.startsWith("`");

			if (isNamed) {
				renameIncludeNamed(file, region, fileName);
			}
			else {
				// Drops one character from each end: for a quoted rtl/a.sv the region runs from
				// the slash through the closing quote, and trimming leaves a.sv; with no separator
				// the region is the whole quoted a.sv, which also trims to a.sv.
				region = new Region(region.getOffset() + 1, region.getLength() - 2);
				renameIncludeReference(file, region);
			}
		}
	}

	private ParserPath getIncludingPath(VlogFileInstance fi) {
		if (fi == null) {
			return null;
		}

		VlogIncludingScope includingScope = fi.getIncludingScope();

		if (includingScope == null) {
			return null;
		}

		VlogFileInstance includingInstance = includingScope.getIncludingInstance();

		if (includingInstance == null) {
			return null;
		}

		return includingInstance.getParserPath();
	}

	/**
	 * Returns the include argument region within 500 characters of start: leading whitespace is
	 * skipped, the end is the first whitespace after the argument, and for a quoted path the start
	 * moves to the last separator.
	 */
	private IRegion findIncludeRegion(IDocument doc, int start) throws BadLocationException {
		// limit the search to the end of the document
		int end = start + 500;
		end = Math.min(end, doc.getLength());

		int i = VlogQuickFixUtil.getInstance().getOffsetAfter(doc, "`include", start, end, false);

		while ((i < end) && Character.isWhitespace(doc.getChar(i))) {
			i++;
		}

		// j keeps the offset from before the separator move, so the region still ends after the
		// closing quote while its start moves forward.
		int j = i;
		i = findEscapeOffset(i, end, doc);

		while ((j < end) && !Character.isWhitespace(doc.getChar(j))) {
			j++;
		}

		IRegion region = new Region(i, j - i);
		return region;
	}

	/**
	 * Returns from unchanged when it is not at a quote; otherwise the last \ or / before the
	 * closing quote or hardEnd, or the quote offset itself when there is none.
	 */
	private int findEscapeOffset(int from, int hardEnd, IDocument doc) throws BadLocationException {
		int to = from;

		char c = doc.getChar(from);

		// inside a quoted path, move to the last path separator
		if (c != '"') {
			return to;
		}

		while (++from < hardEnd) {
			c = doc.getChar(from);
			if (c == '"') {
				break;
			}

			if ((c == '\\') || (c == '/')) {
				to = from;
			}
		}

		return to;
	}

	private IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, "ro.evvono.dvt", message);
	}

	/**
	 * Computes the new path of the file, relative to the deepest include
	 * directory that contains it.
	 * 
	 * @param monitor
	 *            progress monitor, may be null
	 * @return
	 *            the new path
	 */
	public String computeBuildRelativePath(IProgressMonitor monitor) {
		// compute lazily and cache the result for future calls

		if (cachedBuildPath != null) {
			return cachedBuildPath;
		}

		IPath parserPathRel = new Path(parserPath.toString());

		int segmentsToKeep = 1;
		int maxSegments = 0;
		boolean relative = false;

		IPath resultedRelPath = (IPath) parserPathRel.clone();
		List<Invocation> invs = BuildConfigManager.getInvocations(project);

		for (Invocation inv : invs) {
			for (String includePathStr : BuildConfigManager.getIncludeDirs(project, inv)) {
				// stop scanning the include directories when canceled
				if (monitor != null && monitor.isCanceled()) {
					// This break leaves only the inner loop; each later invocation hits the same
					// check and breaks at once.
					break;
				}

				IPath incPath = Path.fromOSString(includePathStr);

				if (!incPath.isAbsolute()) {
					incPath = project.getLocation().append(incPath);
				}

				int matchSegments = parserPathRel.matchingFirstSegments(incPath);

				// A directory counts only when all its segments prefix the file path, and the
				// deepest one wins: for /p/rtl/sub/a.sv with /p/rtl and /p/rtl/sub, new name b.sv
				// gives b.sv; with /p/rtl alone it gives sub/b.sv.
				if (matchSegments == incPath.segmentCount() && matchSegments > maxSegments) {
					maxSegments = matchSegments;

					resultedRelPath = parserPathRel.removeFirstSegments(matchSegments);

					relative = true;
				}
			}
		}

		// With no matching directory the result is the whole parser path ending in the new name.
		cachedBuildPath = resultedRelPath.removeLastSegments(segmentsToKeep).append(newName).toOSString();

		String dev = resultedRelPath.getDevice();

		// When a directory matched and the path still carries a device, that many characters are
		// cut from the front of the string.
		if (dev != null && relative) {
			cachedBuildPath = cachedBuildPath.substring(dev.length());
		}

		return cachedBuildPath;
	}

	/**
	 * Called for a plain build configuration token naming the file.
	 */
	abstract protected void renameTokenReference(
			IFile file,
			IRegion match,
			BuildConfigProperty buildConfigProperty,
			Invocation inv
	);

	/**
	 * Called for a token of a wildcard file property.
	 */
	abstract protected void renameWildcardReference(
			IFile file,
			IRegion match,
			BuildConfigProperty buildConfigProperty,
			Invocation inv
	);

	/**
	 * Called for a token whose path holds an auto-link variable that is not its last segment.
	 */
	abstract protected void renameAutoLinkReference(
			IFile file,
			IRegion match,
			BuildConfigProperty buildConfigProperty,
			Invocation inv
	);

	/**
	 * Called for a quoted `include path, with the region trimmed to the text after the last
	 * separator and before the closing quote.
	 */
	abstract protected void renameIncludeReference(IFile file, IRegion region);

	/**
	 * Called for an `include through a macro name or macro call, with the old file name as name.
	 */
	abstract protected void renameIncludeNamed(IFile file, IRegion region, String name);

	/**
	 * Base that the constructor makes fullPath relative to.
	 */
	abstract protected IPath getProjectLocation();
}
