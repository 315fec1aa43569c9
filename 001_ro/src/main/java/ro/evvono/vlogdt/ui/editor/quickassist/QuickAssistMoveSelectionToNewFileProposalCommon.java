/*
 * Builds the shared state and edits for a quick assist that moves the selected editor text into a
 * new file. The constructor records the offset, selection, source and target files and the
 * new-file pattern, and takes the first include candidate found at the offset, if there is one.
 * Subclasses fill document, editor and the inherited textChange before calling indentLines and
 * applyEdit. getDisplayPath, getContainerPath and getIncludedFilePath turn workspace and
 * file-system paths into the short forms needed for the include text.
 */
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
 * Base class for a {@link DVTAbstractQuickAssistProposal} for creating a new file starting from the selected text in the editor.
 */
public abstract class QuickAssistMoveSelectionToNewFileProposalCommon extends DVTAbstractQuickAssistProposal {

	
	/**
	 * Used both as the display string and as the proposal name, so the menu label and the change
	 * name always match.
	 */
	protected static final String TITLE = "Move selection to new file...";

	/**
	 * Starts as an empty string; the constructor overwrites it with its argument.
	 */
	protected String fileName = "";
	
	protected String selectedText;
	
	protected IFile sourceFile;
	
	/**
	 * First include candidate for the source file at the offset, or null when the source file is
	 * null or no candidate is found; getContainerPath and getIncludedFilePath read it.
	 */
	protected QuickFixIncludedFileInfo includedFileInfo; 
	
	/**
	 * Exposed through getResultText; nothing in this class assigns it.
	 */
	protected String resultText;
	
	/**
	 * Must be set by a subclass before indentLines runs, which reads the text before the offset
	 * from it.
	 */
	protected IDocument document;
	
	protected DVTEditor editor;
	
	protected IFile targetFile;
	
	/**
	 * Document offset where the selection starts; used for the include lookup, the indent
	 * computation and both kinds of edit in applyEdit.
	 */
	protected int offset;

	/**
	 * Picks between the two edits in applyEdit: NO_PATTERN replaces the selection, any other value
	 * inserts in front of it.
	 */
	protected FormatNewFileContentPatternType filePattern;
	
	/**
	 * Include directive template whose quoted file name is the FILE_NAME pattern wrapped in the
	 * escaped macro delimiters from DVTQuickAssistUtil, so it can be filled in later like the
	 * other file patterns.
	 */
	protected static final String INCLUDE_DIRECTIVE = "`include \"" + DVTQuickAssistUtil.ESCAPED_OPEN_MACRO_DELIM + 
			FormatNewFileContentPatternType.FILE_NAME.getPattern() + DVTQuickAssistUtil.ESCAPED_CLOSE_MACRO_DELIM + "\"";
	
	protected QuickAssistMoveSelectionToNewFileProposalCommon(int offset, String fileName, 
			String aSelectedText, IFile sourceFile, IFile targetFile, FormatNewFileContentPatternType filePattern) {

		super();
		this.offset = offset;
		this.fileName = fileName;
		this.selectedText = aSelectedText;		
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
		this.filePattern = filePattern;		
		if (sourceFile != null) {
			// Searches with an empty prefix at the selection offset and a NullProgressMonitor, so
			// the lookup gives no progress feedback.
			List<QuickFixIncludedFileInfo> includedFiles = VlogQuickFixUtil.getInstance().findIncludedFileCandidates(sourceFile,
					"", offset, new NullProgressMonitor());
			if (includedFiles != null && !includedFiles.isEmpty()) {
				// Only the first candidate is kept; any further candidates are ignored.
				this.includedFileInfo = includedFiles.get(0);
			}				
		}		
	}
	
	public String getResultText() {
		return resultText;
	}

	/**
	 * Returns null when projectFile is null. Otherwise it returns the file name, or a path for the
	 * file relative to the container, the project or the compilation root, whichever case applies.
	 */
	protected String getDisplayPath(IPath containerPath, IFile projectFile) {
		if (projectFile == null) {
			return null;
		}
	
		String path = projectFile.getName();
	
		IPath projectReference = projectFile.getProjectRelativePath();
		// Ends with File.separator, so the prefix test below uses the platform separator, which
		// matches toOSString.
		String srcProjectName = projectFile.getProject().getName() + File.separator;
	
		// For example, a container "proj/src" in project "proj" becomes "src", which can then be
		// compared with project-relative paths.
		if (containerPath != null && containerPath.toOSString().startsWith(srcProjectName)) {
			// The container path starts with the project name. Make it relative to the project.
			containerPath = containerPath.removeFirstSegments(1);
		}
	
		// The compilation root is read from the source file's project build configuration; when
		// the directive is missing or not a String, the empty path below is used.
		Object compilationRootObj = BuildConfigManager.getDirectiveValue(
				sourceFile.getProject(), IBuildConfigParserConstants.Directive.compilationRoot);
		
		String compilationRelativePath = new String();
		if (compilationRootObj instanceof String) {
			compilationRelativePath = (String)compilationRootObj;
		}
		IPath compilationRoot = new Path(compilationRelativePath);
		
		IPath relativeResourcePath;
		
		if (projectReference == null) {
			relativeResourcePath = null;
		} else if (containerPath != null) {
			IPath resourceContainerPath = projectReference.removeLastSegments(1);
			
			// A file in the container itself shows only its name. For example, "src/a.sv" against
			// the container "src" returns "a.sv".
			if (resourceContainerPath.equals(containerPath)) {
				return path;
			}
			
			// When one folder contains the other, the path is made relative to the container. For
			// example, "src/sub/a.sv" against "src" gives "sub/a.sv". A file at the project root
			// has an empty container path and skips this branch.
			if (!resourceContainerPath.isEmpty() && (containerPath.isPrefixOf(resourceContainerPath) || resourceContainerPath.isPrefixOf(containerPath))) {
				relativeResourcePath = projectReference.makeRelativeTo(containerPath); // output the relative path of the file within the container
			} else if (compilationRelativePath.isEmpty()) {
				// Without a compilation root, the project-relative path is used, for example
				// "other/b.sv".
				relativeResourcePath = projectReference;
			} else {
				// return the path relative to the compilation root
				relativeResourcePath = projectFile.getLocation().makeRelativeTo(compilationRoot);
			}
		} else {
			if (compilationRelativePath.isEmpty()) {
				relativeResourcePath = projectReference;
			} else if (projectFile.getLocation() == null) {
				relativeResourcePath = null;
			} else {
				// return the path relative to the compilation root
				relativeResourcePath = projectFile.getLocation().makeRelativeTo(compilationRoot);
			}
		}
	
		if (relativeResourcePath != null) {
			path = relativeResourcePath.toOSString();
		}
	
		return path;
	}

	/**
	 * Returns the full workspace path of the source file's parent when it has one. Otherwise it
	 * returns the included file's path relative to the folder that holds the project, or null when
	 * there is no include info.
	 */
	protected IPath getContainerPath() {
		// Requires sourceFile to be non-null; a null source file makes this throw.
		IPath location = sourceFile.getProject().getLocation();
		IPath projectsFolder = location.removeLastSegments(1);
		if (projectsFolder == null) {
			return location;
		}
		IContainer container = sourceFile.getParent();			
		if (container != null) {
			return container.getFullPath();	
		} else if (includedFileInfo == null) {
			return null;
		} else {
			return includedFileInfo.getFilePath().makeRelativeTo(projectsFolder);
		}
	}

	/**
	 * Returns null when there is no include info. Otherwise it returns the included file's path
	 * relative to the folder one level above the project location, for example
	 * "/ws/proj/inc/a.svh" with project location "/ws/proj" gives "proj/inc/a.svh".
	 */
	protected IPath getIncludedFilePath() {
		IPath location = sourceFile.getProject().getLocation();		
		if (includedFileInfo == null) {
			return null;
		}
		IPath projectsFolder = location.removeLastSegments(1);
		if (projectsFolder == null) {
			return location;
		}
		return includedFileInfo.getFilePath().makeRelativeTo(projectsFolder);
	}

	/**
	 * Expands the tabs of each line of the given text and indents it by the width of the text
	 * preceding the offset (no indentation when a target file is set).
	 */
	protected String indentLines(String selectedText) {
		// The text on the line before the offset sets the indent width when no target file is set,
		// so moved lines line up under the original selection.
		String textBeforeSelection = DVTDocumentUtils.getTextBeforeOffset(offset, document);
		DVTSourceViewerConfiguration dvtSourceViewerConfiguration = (DVTSourceViewerConfiguration)editor.getSourceViewerConfiguration();
		// Tab width is read from the editor's viewer configuration, so tabs expand the same way
		// the editor shows them.
		int tabWidthLevel = dvtSourceViewerConfiguration.getTabWidth((DVTProjectionViewer)editor.getTextViewer());
		String ident;
		if (targetFile != null) {
			ident = "";
		} else {
			ident = TextUtils.expandTabs(textBeforeSelection, tabWidthLevel);
		}
		
		String lineDelim = DVTDocumentCommon.getLineSeparator(editor);
		// The line delimiter is used as a regular expression, and trailing empty strings are
		// dropped. "a\nb\n" gives ["a", "b"], so trailing blank lines are not kept.
		String[] lines = selectedText.split(lineDelim);
		StringBuilder textBuilder =  new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			line = TextUtils.expandTabs(line, tabWidthLevel);
			int ident2 = ident.length();				
			// Each line gets the delimiter appended, so the result always ends with a line
			// delimiter even when the selection did not.
			textBuilder.append(TextUtils.makeIndent(true, ident2)).append(line).append(lineDelim);
	
		}
		return textBuilder.toString();
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return TITLE;
	}

	@Override
	protected String getProposalName() {
		return TITLE;
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		// textChange must already hold the edits; it is inherited and filled through applyEdit.
		Object[] affectedObjects = this.textChange.getAffectedObjects();
		IFile[] affectedFiles = new IFile[affectedObjects.length];
		for (int i = 0; i < affectedObjects.length; i++) {
			Object object = affectedObjects[i];
			if (object instanceof IFile) {
				// Slots for affected objects that are not IFile stay null, so the array keeps the
				// same length and order as getAffectedObjects.
				affectedFiles[i] = (IFile)object;
			}
		}
		return affectedFiles;
	}
	
	protected void applyEdit(String replaceText) {
		// With NO_PATTERN the selected text is replaced by replaceText. With any other pattern
		// replaceText is inserted at the offset and the selection stays in this change.
		if (filePattern == FormatNewFileContentPatternType.NO_PATTERN) {
			ReplaceEdit edit = new ReplaceEdit(offset, selectedText.length(), replaceText);
			textChange.addEdit(edit);
		} else {
			InsertEdit edit = new InsertEdit(offset, replaceText);
			textChange.addEdit(edit);
		}
	}
}
