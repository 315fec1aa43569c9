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
 * Class that contains information about a rename operation of a source file.
 */
public abstract class VlogRenameFileInfoCommon
{

	/**
	 * Error message for rename operations on implicit top files.
	 * Application code <b>MUST</b> invoke
	 * {@link #formatImplicitTopMessage(String)} instead of using this pattern
	 * to format the message. Modify <b>ALL</b> calls to
	 * {@link #getImplicitTopMessage(IFile)} and these when changing this value.
	 */
	public static final String IMPLICIT_TOP_FILE_MESSAGE =
		"'%s' is an implicit top file.";

	/** Error message for invalid or incomplete input. */
	public static final String unexpectedErrorMessage = "An unexpected error has occurred.";

	/** The path of the file in the parser's path format. */
	protected ParserPath parserPath;

	/** The file that is to be renamed. */
	protected IFile file;

	/** The file's relative path in the project. */
	protected IPath relativePath;

	/** The file's location in the operating system. */
	protected IPath location;

	/** The file's full path in the workspace. */
	protected IPath fullPath;

	/** The file's location in the operating system. */
	protected File osFile;

	/** The name of the file. */
	protected String fileName;

	/** The project of the file. */
	protected IProject project;

	/** The rfProject of the file. */
	protected RfProject rfProject;

	/** The file instances that are declared in the file that is affected. */
	protected List<VlogFileInstance> fileInstances;

	/** The status of the current validation run. */
	protected IStatus status = Status.OK_STATUS;

	/** The new name of the file. */
	protected String newName = "";

	/** The cached result. */
	protected String cachedResult;

	/**
	 * Instantiates a new rename info for the specified file, and executes
	 * an initial validation run.
	 *
	 * @param file the file to manage
	 */
	protected VlogRenameFileInfoCommon(IFile file)
	{
		this(file, true);
	}

	/**
	 * Instantiates a new rename info for the specified file, and executes
	 * an initial validation run on demand.
	 *
	 * @param file the file to manage
	 * @param doValidation
	 *            {@code true} to perform an initial validation run,
	 *            {@code false} to skip that step in favor of a later custom
	 *            validation run
	 */
	protected VlogRenameFileInfoCommon(IFile file, boolean doValidation)
	{
		this.file = file;
		this.project = file.getProject();
		this.fileName = file.getName();
		this.fullPath = file.getFullPath();
		// The relative path is taken before any status check, so it is set even when later lookups
		// fail and the constructor returns early with an error status.
		this.relativePath = fullPath.makeRelativeTo(getRootPath());

		// Each failed lookup below stops construction with a generic error status and leaves the
		// later fields null, so callers must check getStatus before using them.
		rfProject = RfManager.getInstance().getVlogProject(project);
		if(rfProject == null)
		{
			status = createErrorStatus(unexpectedErrorMessage);
			return;
		}

		location = file.getLocation();
		if(location == null)
		{
			status = createErrorStatus(unexpectedErrorMessage);
			return;
		}
		osFile = location.toFile();

		parserPath = DVTFileUtils.getInstance().toParserPath(file);
		if(parserPath == null)
		{
			status = createErrorStatus(unexpectedErrorMessage);
			return;
		}

		// Skipping validation leaves fileInstances null until a subclass runs its own validation.
		if(!doValidation)
		{
			return;
		}

		runValidation();
	}

	/**
	 * Instantiates a new rename info without initializing the protected fields.
	 */
	protected VlogRenameFileInfoCommon() {
		// Allow subclasses to handle initialization in their own manner.
	}

	/**
	 * Gets the file in the parser's path format.
	 * <p>
	 * The return value is an opaque data type and should not be parsed.
	 *
	 * @return the parser path
	 */
	public ParserPath getParserPath()
	{
		return parserPath;
	}

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public IFile getFile3()
	{
		return file;
	}

	/**
	 * Gets the relative path of the file.
	 *
	 * @return the relative path of the file
	 */
	public IPath getRelativePath()
	{
		return relativePath;
	}

	/**
	 * Gets the file's location in the operating system.
	 *
	 * @return The file's path in the operating system.
	 */
	public IPath getLocation()
	{
		return location;
	}

	/**
	 * Gets the full path of the file.
	 *
	 * @return The file's path in the workspace.
	 */
	public IPath getFullPath()
	{
		return fullPath;
	}

	/**
	 * Gets the file object.
	 *
	 * @return The file object.
	 */
	public File getOsFile()
	{
		return osFile;
	}

	/**
	 * Gets the file's name.
	 *
	 * @return The file's name.
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Gets the file's project.
	 *
	 * @return The file's project.
	 */
	public IProject getProject()
	{
		return project;
	}

	/**
	 * Gets the file's rf project.
	 *
	 * @return The file's rf project.
	 */
	public RfProject getRfProject()
	{
		return rfProject;
	}

	/**
	 * Gets the file instances that are declared in the file.
	 *
	 * @return The file instances that are declared in the file.
	 */
	public List<VlogFileInstance> getFileInstances2()
	{
		return fileInstances;
	}

	/**
	 * Gets the status returned upon validation of the rename operation.
	 *
	 * @return The status that resulted after the validation of the rename
	 *          operation.
	 */
	@NotNull
	public IStatus getStatus()
	{
		return status;
	}

	/**
	 * Gets the rename file's path.
	 *
	 * @return The rename file's path.
	 */
	public ParserPath getNewParserPath()
	{
		// The parser path is built from the OS form of the new location, so it follows the
		// platform separator.
		return new ParserPath(getNewPath().toOSString());
	}

	/**
	 * Gets the rename file's path.
	 *
	 * @return The rename file's path.
	 */
	public IPath getNewPath()
	{
		// Replaces only the last segment, so the renamed file stays in the same folder; for
		// location /w/p/a/x.sv and new name y.sv this gives /w/p/a/y.sv.
		return getLocation().removeLastSegments(1).append(getNewName());
	}

	/**
	 * Gets the rename file's full path.
	 *
	 * @return The rename file's full path.
	 */
	public IPath getFullNewPath()
	{
		return getFullPath().removeLastSegments(1).append(getNewName());
	}

	/**
	 * Gets the rename file's relative path.
	 *
	 * @return The rename file's relative path.
	 */
	public IPath getRelativeNewPath()
	{
		return getRelativePath().removeLastSegments(1).append(getNewName());
	}

	/**
	 * Gets the new file.
	 *
	 * @return The new file.
	 */
	public IFile getNewFile()
	{
		return getProject().getFile(getRelativeNewPath());
	}

	/**
	 * Gets the renamed file's location in the operating system.
	 *
	 * @return The renamed file's location in the operating system.
	 */
	public File getNewOsFile()
	{
		return getNewPath().toFile();
	}

	/**
	 * Sets the name that is in effect after the rename operation.
	 *
	 * @param newName The file's new name.
	 */
	public void setNewName(String newName)
	{
		this.newName = newName;
		// The include path cache depends on the new name, so it is dropped whenever the name
		// changes.
		this.cachedResult = null;
	}

	/**
	 * Gets the name that is in effect after the rename operation.
	 *
	 * @return The file's new name.
	 */
	public String getNewName()
	{
		return newName;
	}

	/**
	 * Runs a validation on the file.
	 * Usually, this is at instance creation.
	 *
	 * @return Result of the validation.
	 */
	public IStatus runValidation()
	{
		// An error from the build configuration check stops validation before any include
		// directive is handled.
		status = checkBuildConfigs();
		if(status.getSeverity() == IStatus.ERROR)
		{
			return status;
		}

		status = updateFileInstances();
		return status;
	}

	/**
	 * Checks the build configurations for references to this file.
	 *
	 * @return Result of the validation.
	 */
	private IStatus checkBuildConfigs()
	{
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		if(invocations == null)
		{
			return createErrorStatus(unexpectedErrorMessage);
		}

		// Tool-wide kind 12 properties are added for every invocation, so they are checked once
		// per invocation and the handlers may see the same property more than once.
		for(Invocation inv : invocations)
		{
			List<BuildConfigProperty> properties = new ArrayList<BuildConfigProperty>();
			properties.addAll(BuildConfigManager.getLanguageProperties(inv, LanguageKind.VLOG));
			properties.addAll(BuildConfigManager.getKind12PropertiesAll(project));

			for(BuildConfigProperty property : properties)
			{
				IFile fileP = DVTFileUtils.getInstance().resolveAbsoluteFile(project, property.getValue());

				// Properties that resolve to another file, or to nothing, are ignored.
				if(!Objects.equals(fileP, file))
				{
					continue;
				}

				// A top specification reference blocks the rename outright, whatever later
				// properties say.
				if(property.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION"))
				{
					return createErrorStatus(getImplicitTopMessage(file));
				}

				Object attribute = property.getAttribute("ATTRIBUTE_TOKEN");
				if(!(attribute instanceof BuildConfigToken))
				{
					continue;
				}

				BuildConfigToken token = (BuildConfigToken)attribute;
				String tokenText = token.getText();
				if(tokenText == null)
				{
					continue;
				}

				IFile tokenFile = DVTFileUtils.getInstance().resolveAbsoluteFile(
						project, token.getFilename());
				if(tokenFile == null)
				{
					continue;
				}
				Region tokenRegion = new Region(token.getOffset(), tokenText.length());
				IPath tokenPath = Path.fromOSString(tokenText);

				// When the referenced path uses variables, the rename is refused only if the file
				// name itself contains a variable; a variable only in the folders can still be
				// handled.
				if(DVTAutoLinkManager.getInstance().hasVariables(project, tokenPath))
				{
					if(DVTAutoLinkManager.getInstance().hasVariables(
							project, Path.fromOSString(tokenPath.lastSegment())))
					{
						return createErrorStatus(getImplicitTopMessage(file));
					}
					handleAutoLinkMatch(tokenFile, tokenRegion, property, inv);
				}
				else if(property.hasAttribute("ATTRIBUTE_WILDCARD_FILE"))
				{
					handleWildcardMatch(tokenFile, tokenRegion, property, inv);
				}
				else // Non-Wildcard
				{
					handleTokenMatch(tokenFile, tokenRegion, property, inv);
				}
			}
		}

		return Status.OK_STATUS;
	}

	private static String getImplicitTopMessage(IFile file) {
		return formatImplicitTopMessage(file.getName());
	}

	/**
	 * Formats the {@link #IMPLICIT_TOP_FILE_MESSAGE} with the provided file
	 * name.
	 *
	 * @param fileName
	 *            the file name to use in the message
	 * @return the formatted message
	 */
	public static String formatImplicitTopMessage(String fileName) {
		return String.format(IMPLICIT_TOP_FILE_MESSAGE, fileName);
	}

	/**
	 * Rename the file in VlogFileInstances.
	 *
	 * @return Result of the validation.
	 */
	private IStatus updateFileInstances()
	{
		DocumentManager docManager = new DocumentManager();
		// The manager is always deactivated in finally, even when a bad document offset aborts the
		// loop.
		docManager.activate();

		try
		{
			// Instances are looked up by the OS location, so a file included several times yields
			// one instance per including site.
			fileInstances =
					rfProject.getPreprocessingTable().getTopFileInstance().
					getFileInstances(new ParserPath(location.toOSString()));
			for(VlogFileInstance _instance : fileInstances)
			{
				renameInInstance(_instance, docManager, rfProject);
			}
		}
		catch(BadLocationException e1)
		{
			DVTLogger.INSTANCE.logError(e1);
			return createErrorStatus(unexpectedErrorMessage);
		}
		finally
		{
			docManager.deactivate();
		}
		return Status.OK_STATUS;
	}

	/**
	 *
	 * Searches {@code _instance} for included files and renames any included to
	 * {@link #file} to {@link #fileName}.
	 *
	 * @param _instance
	 *            the instance that will be evaluated
	 * @param docManager
	 *            a {@link DocumentManager} instance to provide {@link IFile}
	 *            {@link IDocument} mappings
	 * @param rfProject
	 *            the project used to look up macro calls
	 * @throws BadLocationException
	 */
	private void renameInInstance(VlogFileInstance _instance,
			DocumentManager docManager, RfProject rfProject)
			throws BadLocationException
	{

		/* get the including file */
		ParserPath includingPP =
				getIncludingParserPath(_instance);
		if(includingPP == null)
		{
			/* this shouldn't really be null */
			return;
		}

		/* get the document of the including file */
		IDocument includingDoc =
				docManager.getDocument(includingPP, project);
		if(includingDoc == null)
		{
			return;
		}

		/* get the IFile of the including file */
		IFile includingFile = DVTFileUtils.getInstance().resolveAbsoluteFile(
				project, includingPP.toString());
		if(includingFile == null)
		{
			return;
		}

		/* get the line of the including statement */
		int line = _instance.getIncludingScope().getIncludingLine() - 1;
		if(line == includingDoc.getNumberOfLines())
		{
			line--;
		}

		int lineOffset = includingDoc.getLineOffset(line);
		// The search for a macro call is limited to 500 characters from the line start.
		IRegion macroCallRegion = RfBatchUtils.getCallRegion(
				rfProject, includingPP, includingDoc, lineOffset, 500);

		if(macroCallRegion != null)
		{
			replaceWithFileName(includingFile, macroCallRegion, fileName);
			return;
		}
		/* try to see if it is `included by a macro */

		/*
		 * find the last weird symbol(/,\) between lineoffset and the end of the
		 * path word
		 */
		IRegion replaced = findIncludeRegion(includingDoc, lineOffset);

		String str = DVTDocumentUtils.getTextOfRegion(includingDoc, replaced);
		if(str == null)
		{
			return;
		}

		// A path given by a macro is replaced by the bare file name; a quoted path keeps its
		// folders and only the text inside the quotes is handed on.
		if(str.startsWith("`"))
		{
			replaceWithFileName(includingFile, replaced, fileName);
		}
		else
		{
			// The region is narrowed by one character at each end to drop the quotes; with no
			// separator the region starts at the opening quote, so "a.sv" gives a.sv.
			replaceQuotedPath(includingFile, new Region(replaced.getOffset() + 1,
					replaced.getLength() - 2));
		}
	}

	/**
	 * Gets the parser path of including (i.e.: parent) file associated with
	 * {@code includedInstance}.
	 *
	 * @param includedInstance
	 *            the {@link VlogFileInstance} of the file included by the
	 *            getIncludingParserPath being searched
	 * @return the {@link ParserPath} of the including file associated with
	 *         {@code includedInstance}
	 */
	private ParserPath getIncludingParserPath(
			VlogFileInstance includedInstance)
	{
		if(includedInstance == null)
		{
			return null;
		}

		/* get the including scope */
		VlogIncludingScope includingScope =
				includedInstance.getIncludingScope();
		if(includingScope == null)
		{
			return null;
		}

		/* get the including instance */
		VlogFileInstance includingInstance =
				includingScope.getIncludingInstance();
		if(includingInstance == null)
		{
			return null;
		}

		return includingInstance.getParserPath();
	}

	/**
	 * Finds the {@link IRegion} of a path within a doc, searching for the
	 * include directive starting at position includeOffset.
	 *
	 * @param where
	 *            the document that will be searched
	 * @param includeOffset
	 *            the offset from which the include directive is searched
	 *            within {@code where}
	 * @return the region of the path enclosed within this include directive
	 * @throws BadLocationException
	 */
	private IRegion findIncludeRegion(IDocument where, int includeOffset)
			throws BadLocationException
	{
		int startChar = includeOffset;
		// The scan never goes past 500 characters after the directive or past the document end.
		int endChar = Math.min(includeOffset + 500, where.getLength());
		int currChar = VlogQuickFixUtil.getInstance().findTokenEnd(
				where, "`include", includeOffset, endChar, false);

		/* offset the offset so you don't hit quotes or spaces */
		while(currChar < endChar
				&& Character.isWhitespace(where.getChar(currChar)))
		{
			currChar++;
		}

		/* find the last wierd character */
		startChar = findLastSeparator(currChar, endChar, where);

		/* find the end of the path */
		while(currChar < endChar
				&& !Character.isWhitespace(where.getChar(currChar)))
		{
			currChar++;
		}

		return new Region(startChar, currChar - startChar);
	}

	/**
	 * Finds the position of the character just before the filename, given that
	 * the searched string starts at {@code start} and ends at {@code end}
	 * within {@code where}-
	 */
	private int findLastSeparator(int start, int end, IDocument where)
			throws BadLocationException
	{
		int currChar;
		int separatorAt;

		currChar = start;
		separatorAt = currChar;

		// Only quoted paths are scanned; otherwise the start offset itself is returned.
		if(where.getChar(start) == '"')
		{
			currChar += 1;
			while(currChar < end)
			{
				if(where.getChar(currChar) == '"')
				{
					break;
				}

				if(where.getChar(currChar) == '\\'
						|| where.getChar(currChar) == '/')
				{
					// Keeps the last slash or backslash before the closing quote, so for
					// "d/e/f.sv" the region starts at the second slash.
					separatorAt = currChar;
				}
				currChar++;
			}
		}
		return separatorAt;
	}

	/**
	 * Creates a new error {@link IStatus} instance with the provided message.
	 *
	 * @param message
	 *            the message of the new {@link IStatus}
	 * @return a {@link IStatus} containing only {@code message} with the area
	 *         attributed to the severity flag
	 */
	private IStatus createErrorStatus(String message)
	{
		return new Status(IStatus.ERROR, "ro.evvono.dvt", message);
	}

	/**
	 * Evaluate the file's build paths, determine the common location with the
	 * least normalizations and compute the include path.
	 *
	 * @param monitor
	 *            the {@link IProgressMonitor} instance to use while managing the
	 *            progress of the operation; may be {@code null}
	 * @return the new include path
	 */
	public String computeIncludePath(IProgressMonitor monitor)
	{
		IPath newPath;
		if(cachedResult != null)
		{
			return cachedResult;
		}
		IPath movingPath = new Path(parserPath.toString());
		// With no matching search path, the include path falls back to the full parser path of the
		// file.
		newPath = (IPath)movingPath.clone();

		int bestCount = 0;
		List<Invocation> invocations =
				BuildConfigManager.getInvocations(project);
		boolean matchesSearchPath = false;

		for(Invocation invocation : invocations)
		{
			for(String searchPath :
				BuildConfigManager.getSearchPathsForInvocation(project, invocation))
			{
				if(monitor != null && monitor.isCanceled())
				{
					break;
				}
				IPath searchPathPP = Path.fromOSString(searchPath);
				if(!searchPathPP.isAbsolute())
				{
					searchPathPP = project.getLocation().append(searchPathPP);
				}

				int matchingCount =
						movingPath.matchingFirstSegments(searchPathPP);
				// A search path counts only if it is a whole prefix of the file path, and the
				// longest one wins; for /p/src/a/x.sv with search paths /p and /p/src, the result
				// is a/x.sv.
				if(matchingCount == searchPathPP.segmentCount()
						&& matchingCount > bestCount)
				{
					newPath = movingPath.removeFirstSegments(matchingCount);
					bestCount = matchingCount;
					matchesSearchPath = true;
				}
			}
		}
		// The result is cached until setNewName clears it, so later calls ignore changes to the
		// build configuration.
		cachedResult = newPath.removeLastSegments(1)
				.append(newName).toOSString();

		/* in case of windows machines, remove the leading device ID */
		String device = newPath.getDevice();
		// The device is dropped only after a search path match, because only then is the path
		// relative.
		if(device != null && matchesSearchPath)
		{
			cachedResult = cachedResult.substring(device.length());
		}
		return cachedResult;
	}

	/**
	 * Handler method for the case when a a file is referenced in a build config
	 * file without using wildcards or auto links.
	 *
	 * @param where
	 *            the location where the file reference was located
	 * @param what
	 *            the region within {@code where} that contains the reference
	 *            matching this file
	 * @param property
	 *
	 * @param invocation
	 */
	protected abstract void handleTokenMatch(IFile where,
			IRegion what, BuildConfigProperty property,
			Invocation invocation);

	/**
	 * Handler method for the case when a a file is referenced in a build config
	 * file using wildcards.
	 *
	 * @param where
	 *            the location where the file reference was located
	 * @param what
	 *            the region within {@code where} that contains the reference
	 *            matching this file
	 * @param property
	 *
	 * @param invocation
	 */
	protected abstract void handleWildcardMatch(IFile where,
			IRegion what, BuildConfigProperty property,
			Invocation invocation);

	/**
	 * Handler method for the case when a a file is referenced in a build config
	 * file by the means of an automatic variable.
	 *
	 * @param where
	 *            the location where the file reference was located
	 * @param what
	 *            the region within {@code where} that contains the reference
	 *            matching this file
	 * @param property
	 *
	 * @param invocation
	 */
	protected abstract void handleAutoLinkMatch(IFile where,
			IRegion what, BuildConfigProperty property,
			Invocation invocation);

	/**
	 * Handler method for the case when a a file is referenced in a non-
	 * automatically refactored in another file. This occurs when FileInstances
	 * refers to the file
	 *
	 * @param what
	 *            the region within {@code where} that contains the file name of
	 *            the refered file
	 */
	protected abstract void replaceQuotedPath(IFile where, IRegion what);

	/**
	 * Handler method for the case when a a file is referenced in a macro.
	 *
	 * @param what
	 *            the region within {@code where} that contains the name of the
	 *            refered file
	 * @param newName
	 *            the new name of the refered file
	 */
	protected abstract void replaceWithFileName(IFile where, IRegion what,
			String newName);

	/**
	 * Gets the root path of the context.
	 *
	 * @return The root path of the context
	 */
	protected abstract IPath getRootPath();
}
