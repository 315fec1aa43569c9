package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameDelegate;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameRefactorInfo;

/**
 * Basic Refactoring Rename operation for VHDL Language <br>
 * <br>
 */
public class VhdlRenameRefactorAction extends RenameRefactorAction {

	/**
	 * Basic constructor for Refactoring Rename operation
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public VhdlRenameRefactorAction(ResourceBundle bundle, String prefix,
			DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Returns the error message in case the element cannot be supported by this
	 * refactoring operation
	 * 
	 * @return the error message
	 */
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location."; //$NON-NLS-1$
	}

	/**
	 * Creates a {@link DVTRenameRefactorInfo} instance and returns it for the
	 * given arguments
	 * 
	 * @param textEditor
	 * @param document
	 * @param offset
	 * @return {@link DVTRenameRefactorInfo}
	 */
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document, int offset) {
		// Every failure in resolving the editor resource, project or element is logged and
		// reported as null, the same as an unsupported selection.
		try {
			IResource resouce = textEditor
					.getAdapter(IResource.class);

			if (resouce == null) {
				return null;
			}

			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}

			// The element is resolved at the given document offset; null means no named VHDL
			// element with a known scope is there.
			RfWNamedElementAndScope rfElement = RfUtils.getRfElement(
					textEditor, document, offset);

			if (rfElement == null) {
				return null;
			}

			// The project comes from the editor's resource, so an editor not backed by a workspace
			// resource never yields refactoring info.
			return new VhdlRenameRefactorInfo(project, rfElement, textEditor);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Creates a {@link DVTRenameDelegate} which knows to rename the given
	 * element
	 * 
	 * @param refactorInfo
	 * @return the {@link DVTRenameDelegate}
	 */
	protected DVTRenameDelegate getRefactorDelegate(
			DVTRenameRefactorInfo refactorInfo) {
		// Subclasses override this to supply a different delegate while keeping the same info
		// creation and validation flow.
		return new VhdlRenameDelegate(refactorInfo, false);
	}

	/**
	 * Returns the error message in case the element is a predefined one
	 * 
	 * @return the error message
	 */
	protected String getPredefinedElementMessage() {
		return "The operation is not allowed on the current selection (the selected element is predefined). Please select another VHDL Language element.";
	}
}
