package ro.evvono.edt.base.ui.editor.quickfix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DVTDummyCreateFileChange;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.IEModule;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

/**
 * <p>
 * QuickFix for creating a file.
 */
public abstract class CreateImportedFileQuickFixCommon extends BaseAbstractQuickFix {

	/**
	 * The template has three lines: "<'", an empty line, and "'>". Line index 1 is the empty line
	 * where openAndFocusEditor puts the caret.
	 */
	protected static final String fileTemplate = "<'" + System.lineSeparator() + System.lineSeparator() + "'>";

	protected File targetFile;
	/** Use a Path for easier manipulation + the Path has a toString attribute */
	protected Path targetPath;

	private Image image;

	protected IEPluginConfig config;

	protected CreateImportedFileQuickFixCommon(IEPluginConfig config, IMarker marker, ITextViewer editor, File file, Image quickfixImage) {
		super(marker, editor);

		targetFile = file;
		// The path is kept absolute so getDisplayString and getParentDirectory can split off the
		// last segment directly.
		targetPath = new Path(file.getAbsolutePath());

		// May be null; getImage then falls back to the generic file image.
		image = quickfixImage;

		this.config = config;
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		// The source editor depends on the marker resource, so it is set before the base class
		// prepares.
		this.sourceEditor = getOrInitEditor(resource);
		super.initDocument(document);
	}

	/**
	 * Write the File template in the file
	 *
	 * @param file for adding template
	 */
	public void writeTemplate(File file) {
		DVTFileUtils.getInstance().writeToFile(file, fileTemplate, false);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// This fix reports no affected files; the new file is handled by the composite change
		// instead.
		List<IFile> files = new ArrayList<IFile>();
		return files.toArray(new IFile[files.size()]);
	}

	public void updateModule(IEPluginConfig config, File file) {
		// The marker resource is cast to IFile. If the model has no module for it, nothing is
		// reparsed.
		IEModule module = config.getEModelManager().getModel().getModule((IFile) resource);
		if (module == null) {
			return;
		}
		module.reparseDocument(false, true, 0L, document, false);
	}

	public void openAndFocusEditor(IFile ifile) {
		// open the editor and place the caret at the start of line 1
		EQuickFixUtil util = EQuickFixUtil.getInstance();
		IEditorPart editorPart = util.getEditorPart(ifile);
		// Editors that are not DVTEditor instances are ignored, and the fields keep their previous
		// values.
		if (!(editorPart instanceof DVTEditor))
			return;

		// Overwriting the inherited editor and document makes later work target the newly opened
		// file.
		editor = (DVTEditor) editorPart;
		document = editor.getDocument();

		// The file is saved before the caret moves, so the saved content matches the inserted
		// template.
		editor.doSave(null);
		try {
			// getLineOffset(1) is the start of the template's blank line. A file with only one
			// line throws BadLocationException, which is logged instead of propagated.
			editor.setLastOffset(document.getLineOffset(1));
			((AbstractEEditor) editor).reset();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String getDisplayString() {
		// For an absolute target of /w/src/a.e this gives "Create file 'a.e' in '/w/src'".
		return "Create file '" + targetPath.lastSegment() + "' in '" + targetPath.removeLastSegments(1) + "'";
	}

	@Override
	public Image getImage() {
		if (image == null) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
		}
		return image;
	}

	@Override
	public void prepareChange(IDocument document, boolean isLastQuickFix) throws Exception {
		// Each missing link (project model, project, file handle) returns early and leaves
		// compositeChange unset.
		IRfSingleLangProject rfProj = defElement.getRfProject();
		if (rfProj == null) {
			return;
		}

		IProject iproject = rfProj.getProject();
		if (iproject == null) {
			return;
		}

		IFile ifile = DVTFileUtils.getInstance().getFile(iproject, targetPath.toOSString());
		if (ifile == null) {
			return;
		}

		// If the file already exists, no change is built. The prompt resolves asynchronously, and
		// only a yes answer opens the file's editor.
		if (targetFile.exists()) {
			EQuickFixUtil yesNoCancel = EQuickFixUtil.getInstance();
			yesNoCancel.promptRebuildForObsoleteFile(iproject, targetPath).thenAccept(yes -> {
				if (!yes) {
					return;
				}
				openAndFocusEditor(ifile);
			});
			return;
		}

		// The file-creation change is added before the content change, so the InsertEdit at offset
		// 0 has a file to edit.
		DVTDummyCreateFileChange newFile = new DVTDummyCreateFileChange(resource.getName(), (IFile) resource, targetPath);
		compositeChange = new CompositeChange("_new_file_");
		compositeChange.add(newFile);
		{
			ETextFileChange fileContent = new ETextFileChange("_new_file_content", ifile);
			fileContent.setEdit(new InsertEdit(0, fileTemplate));
			compositeChange.add(fileContent);
		}
	}

	/**
	 * Helper method providing target folder path.
	 *
	 * @return location of target folder, "" if not provided
	 */
	public String getParentDirectory() {
		if (this.targetPath == null) {
			return "";
		}
		// Returns the absolute folder containing the target, in OS path form.
		return this.targetPath.makeAbsolute().removeLastSegments(1).toOSString();
	}

}
