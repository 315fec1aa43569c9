package ro.evvono.vlogdt.ui.editor.quickassist;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.vlogdt.ui.editor.quickfix.util.QuickFixIncludedFileInfo;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Quick assist proposal called for selections.
 */
public abstract class QuickAssistMoveSelectionToNewFileProposalCommon 
extends DVTAbstractQuickAssistProposal {
	protected static final String TITLE = "Move selection to new file...";
	protected String prefix = "";
	/**the selected text of the file*/
	protected String selectedText;
	/**the file where the selection was made*/
	protected IFile sourceFile;
	/**the include directive that replaces the selection */
	protected static final String INCLUDE_DIRECTIVE = "`include \"" +  DVTQuickAssistUtil.ESCAPED_OPEN_MARKER +
		FormatNewFileContentPatternType.FILE_NAME.getPattern() + DVTQuickAssistUtil.ESCAPED_CLOSE_MARKER + "\"";
	/**holds the target file info - result of the VlogQuickFixUtil.getInstance().parseIncludeFiles() method*/
	protected QuickFixIncludedFileInfo includedFileInfo;
	/**the name of the new file*/
	protected String newFileName;
	/**
	 * Only set by prepare; indentLines uses this field and editor3, so it must run after prepare.
	 */
	protected IDocument document3;
	/**
	 * the editor of the document the proposal applies to
	 */
	protected DVTEditor editor3;
	/**optional target file*/
	protected IFile targetFile;
	/**offset of the character after the cursor*/
	protected int offset;
	/**determines the NewFileWizard current page contents*/
	protected FormatNewFileContentPatternType patternType;

	/**
	 * Constructor
	 * @param offset offset of the character after the cursor 
	 * @param prefix string before the selected text
	 * @param selectedText selected text
	 * @param sourceFile source file, the one that will be split and where the selected text is now
	 * @param targetFile optional target file
	 * @param patternType pattern type of the new file content
	 */
	protected QuickAssistMoveSelectionToNewFileProposalCommon(int offset,
			String prefix, String selectedText, IFile sourceFile, IFile targetFile,
			FormatNewFileContentPatternType patternType) {
		this.offset = offset;
		this.prefix = prefix;
		this.selectedText = selectedText;
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
		this.patternType = patternType;

		if(sourceFile != null){
			// Only the first include entry found at the offset is kept; with none,
			// includedFileInfo stays null.
			List<QuickFixIncludedFileInfo> parseIncludeFiles = VlogQuickFixUtil.getInstance().parseIncludeFiles(sourceFile, "", offset, new NullProgressMonitor());
			if (parseIncludeFiles != null && !parseIncludeFiles.isEmpty()) {
				includedFileInfo = parseIncludeFiles.get(0);
			}
		}
	}

	/**
	 * @return the name of the new file, without the extension
	 */
	public String getNewFileName() {
		return this.newFileName;
	}

	/**
	 *  get the path to the included file, relative to the project path or relative 
	 *  to the source file(this file can include other files) 
	 *  or relative to the build config include directories
	 * @param projectRelativePath target project file
	 * @param resource include resource
	 * @return the include path, or null if the resource is null
	 */
	protected String getIncludePath(IPath projectRelativePath, IFile resource) {
		if(resource==null){
			return null;
		}
		String path = resource.getName();
		IPath resourceIPath = resource.getProjectRelativePath();
		
		String projectRelativeIncludeFilePath = resource.getProject().getName() + File.separator;

		// Strips the project name from a path that starts with it, so it can be compared with
		// project-relative resource paths.
		if (projectRelativePath != null && projectRelativePath.toOSString().startsWith(projectRelativeIncludeFilePath)) {
			projectRelativePath = projectRelativePath.removeFirstSegments(1); 
		}

		Object buildConfObj = BuildConfigManager.getDirectiveValue(
			sourceFile.getProject(), IBuildConfigParserConstants.Directive.INCLUDE_DIRECTORIES);
			
		String includeDirectories = "";
		if (buildConfObj instanceof String) {
			includeDirectories = (String)buildConfObj;
		}
			
		IPath includeDirPath = new Path(includeDirectories);
		IPath resultRelativePath = null;

		if (resourceIPath != null) {
			if (projectRelativePath != null) {
				IPath resourceContainerPath = resourceIPath.removeLastSegments(1);
				// Same folder: Include path = resourcePath
				if (resourceContainerPath.equals(projectRelativePath)) {
					return path;
				}
				// One more folder: path relative to project
				else if (!resourceContainerPath.isEmpty() && (projectRelativePath.isPrefixOf(resourceContainerPath) || 
						resourceContainerPath.isPrefixOf(projectRelativePath))) {
					resultRelativePath = resourceIPath.makeRelativeTo(projectRelativePath);
				}
				// Relative to build config includes or to project root
				else {
					// Otherwise the path is project-relative, or relative to the build config
					// include directories when any are set; includeDirectories is used as a single
					// path.
					resultRelativePath = includeDirectories.isEmpty() ? resourceIPath : 
						resource.getLocation().makeRelativeTo(includeDirPath);
				}
			}
			else {
				resultRelativePath = includeDirectories.isEmpty() ? resourceIPath : 
					resource.getLocation() == null ? null : resource.getLocation().makeRelativeTo(includeDirPath);
			}
		}

		// Falls back to the bare file name when no relative path could be computed.
		return  resultRelativePath != null ? resultRelativePath.toOSString() : path;
	}
	
	/**
	 * @return parent path of the source file, or the project path if the project has no parent
	 */
	protected IPath getParentPath() {
		IPath projectPath = sourceFile.getProject().getLocation();
		IPath projectParent = projectPath.removeLastSegments(1);
		// Per the comment, projectPath is a root dir in this case; the same check appears in
		// getProjectRelativeInclude.
		if (projectParent == null) { // projectPath is a root dir
			return projectPath;
		}
		IContainer parentContainer = sourceFile.getParent();
		if (parentContainer != null) {
			return parentContainer.getFullPath();
		}
		if (includedFileInfo == null) {
			return null;
		}
		return includedFileInfo.getIPath().makeRelativeTo(projectParent);
	}
	
	protected IPath getProjectRelativeInclude() {
		IPath projectPath = sourceFile.getProject().getLocation();
		if (includedFileInfo == null) {
			return null;
		}
		IPath projectParent = projectPath.removeLastSegments(1);
		if (projectParent == null) { // projectPath is a root dir
			return projectPath;
		}
		return includedFileInfo.getIPath().makeRelativeTo(projectParent);
	}
	
	/**
	 * @param text the selected text
	 * @return the text with tabs expanded and the indentation at the offset removed from each line
	 */
	protected String indentLines(String text){
		String leadingWhitespaces = DVTDocumentUtils.getLineIndent(offset, document3);
		int tabWidth = ((DVTSourceViewerConfiguration) editor3.getViewerConfiguration())
				.getViewerTabWidth((DVTProjectionViewer) editor3.getTextViewer());
		// With a target file all indentation is removed; otherwise only the indentation at the
		// offset is removed from every line.
		if (targetFile != null) { // all lines shall be indented at position 0
			leadingWhitespaces = "";
		}
		else {
			leadingWhitespaces = TextUtils.expandTabsToColumns(leadingWhitespaces, tabWidth);
		}
			
		String lineDelimiter = DVTDocumentCommon.getLineDelimiter(editor3);
		// Split uses the editor delimiter as a regex, and each line gets a delimiter back, so the
		// result always ends with one.
		String[] lines = text.split(lineDelimiter);
		StringBuilder extractedLines = new StringBuilder();
		
		for (int i = 0; i < lines.length; i++) {
			// Tabs are expanded before stripping so that the column count matches the expanded
			// leading whitespace.
			extractedLines.append(TextUtils.stripLeadingWhitespace(
					TextUtils.expandTabsToColumns(lines[i], tabWidth), leadingWhitespaces.length())).append(lineDelimiter);
		}
		
		return extractedLines.toString();
	}
	
	@Override
	protected String computeDisplayString() throws Exception {
		return TITLE;
	}

	@Override
	protected String getLabel() {
		return TITLE;
	}

	@Override
	protected IFile[] getAffectedFiles() throws Exception {
		Object[] objs = fileChange.getAffectedObjects();
		// Entries that are not IFile stay null in the array.
		IFile[] resources = new IFile[objs.length];
		for (int i = 0; i < objs.length; i++) {
			Object obj = objs[i];
			if (obj instanceof IFile) {
				resources[i] = (IFile)obj;
			}
		}

		return resources;
	}
	
	/**
	 * Adds a text edit to the file change
	 * @param contents
	 */
	protected void addTextEdit(String contents) {
		// NO_PATTERN replaces the selection with the include text; any other pattern inserts at
		// the offset and keeps the selection.
		if (patternType == FormatNewFileContentPatternType.NO_PATTERN) {
			ReplaceEdit edit = new ReplaceEdit(offset, selectedText.length(), contents);
			fileChange.addEdit(edit);
			return;
		}
		// default type
		InsertEdit edit = new InsertEdit(offset, contents);
		fileChange.addEdit(edit);
	}
}
