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

/**
 * Build config content quick fix used to create a new file
 * <p>
 * Example:
 * <pre>
 * {@code
 * -f 1.f
 * }
 * </pre>
 * overlapped to marker error, meaning that the file "1.f" doesn't exist. The
 * quick fix will create the rootPath/1.f file with specific syntax information
 *</p>
 *
 */
public class CreateFileFromBuildConfigQuickFix extends CreateFileFromBuildConfigQuickFixCommon {

	/**
	 * Constructor used when directly called from user action or when using a quick
	 * assist provider.
	 */
	public CreateFileFromBuildConfigQuickFix(IMarker marker, ITextViewer viewer, File file, String syntaxName, Image image) {
		super(marker, viewer, file, syntaxName, image);
	}

	/* must be overridden */
	@Override
	public void finishChange(IDocument doc, boolean diffEditor) throws Exception {
		// empty implementation
	}

	@Override
	public void prepareChange(IDocument doc, boolean diffEditor) throws Exception {
		// The parent decides hasTemplate first, and createChange depends on it.
		super.prepareChange(doc, diffEditor);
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
			IFile file = DVTFileUtils.getInstance().getFileForLocation(this.file.getProject(), filePath.toOSString());
			DVTTextFileChange targetChange = new DVTTextFileChange("_new_file_content", file);
			targetChange.setEdit(new InsertEdit(0, newFileContent));
			compositeChange.add(targetChange);
		}
		// just resource handle which is able to run a resource creation
		else {
			textChange = new DVTDummyCreateFileChange(resource.getName(), (IFile) resource, filePath);
		}
	}

	@Override
	public Range getFocusedRangeAfterApply() {
		if (hasTemplate) {
			// With a template, focus lands on line 1, the blank line between the opening and
			// closing markers.
			return new Range(new org.eclipse.lsp4j.Position(1,0), new org.eclipse.lsp4j.Position(1,0));
		} else {
			return null;
		}
	}

}
