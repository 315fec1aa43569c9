package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ExtractToFileAdditionalDataParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DVTDummyCreateFileChange;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Quick assist proposal called for selections.
 */
public class QuickAssistMoveSelectionToNewFileProposal extends QuickAssistMoveSelectionToNewFileProposalCommon 
implements IOpenWizardQuickProposal {
	/**file name pattern from QuickFixOrAssistType enum*/
	private String fileName;
	/**the path of the new file*/
	private String targetPath;

	/**
	 * Constructor
	 * @param offset offset of the character after the cursor 
	 * @param prefix string before the selected text
	 * @param selectedText selected text
	 * @param sourceFile source file, the one that will be split and where the selected text is now
	 * @param targetFile optional target file
	 * @param patternType pattern type of the new file content
	 * @param quickFixType
	 * @param fileName 
	 * @param targetPath
	 * @param newFileName
	 */
	public QuickAssistMoveSelectionToNewFileProposal(int offset, String prefix, String selectedText,
			IFile sourceFile, IFile targetFile, FormatNewFileContentPatternType patternType,
			QuickFixOrAssistType quickFixType, String fileName, String targetPath, String newFileName) {
		
		super(offset, prefix, selectedText, sourceFile, targetFile, patternType);
		
		this.fileName = fileName;
		this.targetPath = targetPath;
		this.resultText = newFileName;
	}

	@Override
	public void prepare(IDocument document) {
		// indentLines reads from the document being edited.
		this.document = document;
		this.editor = DVTUiUtils.getEditorForDocument(document);
		
		if (editor == null) return;
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// Runs before any change is built, so a source file that may not be modified stops the
		// proposal early.
		DVTFileModificationValidator.validateFiles(null, new IFile[]{sourceFile});

		// create file change
		String includePath = null;
		IPath projectRelativeInclude = getIncludedFilePath();

		// file requested to be included, create a new change which will create that file
		// this will be applied first during refactoring.
		compositeChange = new CompositeChange("_new_file_");

		String normalizedPath = targetPath;
		File tmpResource = new File(normalizedPath, sourceFile.getProject());

		// The create-file change is added only for a path that does not exist yet; otherwise the
		// text is inserted into the existing file.
		if (!LSUtils.INSTANCE.fileExists(normalizedPath)) {
			// a file doesn't already exists at this location
			DVTDummyCreateFileChange createFileChange = new DVTDummyCreateFileChange(
				normalizedPath, tmpResource, (Path) tmpResource.getLocation());

			compositeChange.add(createFileChange);
		}

		// text change which will place the newFile contents in the new created/selected file
		DVTTextFileChange newFileChange = new VlogTextFileChange(normalizedPath, tmpResource);
		newFileChange.setEdit(new MultiTextEdit());

		String newFileContent = StrSubstitutor.replace(
			indentLines(selectedText),
			DVTQuickAssistUtil.toMap(Arrays.asList(FormatNewFileContentPatternType.FILE_NAME.getPattern()), Arrays.asList(resultText)), 
				DVTQuickAssistUtil.ESCAPED_OPEN_MACRO_DELIM, DVTQuickAssistUtil.ESCAPED_CLOSE_MACRO_DELIM);			

		// Inserted at offset 0, so when the file already exists the moved text goes in before its
		// current content.
		newFileChange.addEdit(new InsertEdit(0, newFileContent));
		compositeChange.add(newFileChange);

		// Checked only after both new-file changes were added to the composite; with an empty name
		// the status is ERROR, but the composite already holds them.
		if (resultText == null || resultText.isEmpty()) {
			return CreateChangeStatus.ERROR;
		}

		includePath = getDisplayPath(projectRelativeInclude, tmpResource);
		Map<String, String> map = DVTQuickAssistUtil.toMap(Arrays.asList(
				FormatNewFileContentPatternType.FILE_NAME.getPattern()), Arrays.asList(includePath));

		String contents = INCLUDE_DIRECTIVE;

		// Fills the file-name marker in INCLUDE_DIRECTIVE with the computed include path.
		contents = StrSubstitutor.replace(contents, map, DVTQuickAssistUtil.ESCAPED_OPEN_MACRO_DELIM, DVTQuickAssistUtil.ESCAPED_CLOSE_MACRO_DELIM);

		this.textChange = new VlogTextFileChange(sourceFile.getProjectRelativePath().toOSString(), sourceFile);
		this.textChange.setEdit(new MultiTextEdit());

		// create the change which will put the `include directive at the selection
		applyEdit(contents);
		compositeChange.add(textChange);
		// Cleared once added to the composite, so later edits cannot reach the finished change.
		textChange = null;
		
		return CreateChangeStatus.OK;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
		// all changes are now contained in the CompositeChange
	}

	@Override
	public void apply(IDocument document) {
		// do nothing
	}

	public CompositeChange getChange2() {
		return compositeChange;
	}

	/**
	 * Sets the target path and the new file name from the given parameters
	 */
	@Override
	public void accept(Object data) {
		ExtractToFileAdditionalDataParams paramsData = (ExtractToFileAdditionalDataParams) data;
		// These values come from the request data and override those given to the constructor.
		targetPath = paramsData.getFilePath();
		resultText = paramsData.getFileNameWithoutExtension();
	}

	@Override
	public Object getData() {
		// Suggested name: the pattern name lower-cased, with spaces turned into underscores; for
		// example "New File" becomes "new_file". The extension keeps its leading dot, as in ".sv".
		return new ExtractToFileAdditionalDataParams(this.getDisplayString(),
			sourceFile.getLocation().removeLastSegments(1).toOSString(),
			fileName.replace(" ","_").toLowerCase(),
			'.' + sourceFile.getLocation().getFileExtension());
	}
}
