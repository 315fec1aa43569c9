/*
 * Builds the refactoring change for a create-file proposal. prepareChange and applyChange first
 * let the parent class decide whether the new file gets a template. Then createChange or
 * updateChange builds one of two changes. One is a composite of a create-file change plus an
 * insert of FILE_TEMPLATE at offset 0 of the new file. The other is a lone create-file change.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CreateFileFromBuildConfigQuickFix extends CreateFileFromBuildConfigQuickFixCommon {

	public CreateFileFromBuildConfigQuickFix(IMarker marker, ITextViewer viewer, File file, String languageSyntaxName, Image image) {
		super(marker, viewer, file, languageSyntaxName, image);
	}

	public void afterApply(IDocument document, boolean isPreview) throws Exception {
	}

	@Override
	public void applyChange(IDocument document, boolean isPreview) throws Exception {
		super.applyChange(document, isPreview);
		// Must follow super.applyChange, which sets isDesignFile. When the target already exists,
		// the parent returns before setting it, so the flag keeps its earlier value.
		updateChange();
	}

	@Override
	public void updateChange() {
		if (isDesignFile) {
			DVTDummyCreateFileChange dummyCreateFileChange = 
					new DVTDummyCreateFileChange(resource.getName(), (IFile)resource, filePath);
			compositeChange = new CompositeChange("_new_file_");
			compositeChange.add(dummyCreateFileChange );

			// The new file's workspace handle is looked up from the project of the marker's
			// resource and the absolute target path.
			IFile destinationFile = DVTFileUtils.getInstance().getFile(resource.getProject(), filePath.toOSString());
			
			DVTTextFileChange dummyFileChange = new DVTTextFileChange("_new_file_content", destinationFile);
			dummyFileChange.setEdit(new InsertEdit(0, FILE_TEMPLATE));

			compositeChange.add(dummyFileChange );
		} else {
			textChange = new DVTDummyCreateFileChange(resource.getName(), (IFile)resource, filePath);
		}
		
	}

	@Override
	public Range getFocusedRangeAfterApply() {
		if(hasTemplate) {
			return new Range(new Position(1, 0), new Position(1, 0));
		} else {
			return null;
		}
	}

	/* must be overridden */
	@Override
	public void finishChange(IDocument doc, boolean diffEditor) throws Exception {
		// empty implementation
	}

	@Override
	public void prepareChange(IDocument doc, boolean diffEditor) throws Exception {
		super.prepareChange(doc, diffEditor);
		// Runs after super.prepareChange so that hasTemplate is set before the change is built.
		createChange();
	}

	/**
	 * Initializes Refactor text and file change objects
	 */
	@Override
	public void createChange() {

		// if there is a template fix it is a composite change with content
		if (hasTemplate) {
			DVTDummyCreateFileChange sourceChange = new DVTDummyCreateFileChange(resource.getName(),
					(IFile) resource, filePath);

			compositeChange = new CompositeChange("_new_file_");
			compositeChange.add(sourceChange);

			// get the workspace file of the new file path
			IFile file = DVTFileUtils.getInstance().getFile(this.file.getProject(), filePath.toOSString());
			DVTTextFileChange targetChange = new DVTTextFileChange("_new_file_content", file);
			targetChange.setEdit(new InsertEdit(0, FILE_TEMPLATE));
			compositeChange.add(targetChange);
		}
		// just resource handle which is able to run a resource creation
		else {
			textChange = new DVTDummyCreateFileChange(resource.getName(), (IFile) resource, filePath);
		}
	}
}
