/*
 * Supplies the MSDL-specific parts of a rename refactoring action: the text shown for unsupported
 * selections, the lookup that turns an editor offset into rename information, and the delegate
 * that performs the rename. getRefactorinfo goes from the editor's resource to its project, then
 * asks RfUtils for the named element at the offset. If any step yields null, or anything throws,
 * it returns null. Otherwise it pairs the project with the element, and getRefactorDelegate builds
 * its delegate from such an info object.
 */
package ro.evvono.msdldt.ui.editor.actions;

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
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.refactor.rename.MSDLRenameDelegate;
import ro.evvono.msdldt.ui.refactor.rename.MSDLRenameRefactorInfo;

/**
 * Rename refactor action triggered from the workspace and editor
 * 
 */
public class MSDLRenameRefactorAction extends RenameRefactorAction {

	/** Creates a new action. */
	public MSDLRenameRefactorAction(ResourceBundle bundle, String prefix,
			final DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	/** message displayed when refactor options are not supported for selection */
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please select another MSDL element name or the same element from another location.";
	}

	/**
	 * Determine the element scope and element to be renamed in this refactoring
	 * operation.
	 */
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document, int offset) {

		try {
			// determine if element can be renamed
			final IResource resouce = textEditor
					.getAdapter(IResource.class);

			// Without a resource adapter there is no project to scope the rename, so nothing can
			// be renamed.
			if (resouce == null)
				return null;

			final IProject project = resouce.getProject();

			if (project == null)
				return null;

			// get rfElement
			final RfWNamedElementAndScope rfElementAndScope = RfUtils
					.getRfElement(textEditor, document, offset);

			// A null wrapper here, or a null element below, means no renameable element was found
			// at the offset.
			if (rfElementAndScope == null)
				return null;

			final RfNamedElement element = rfElementAndScope.getNamedElement();

			if (element == null)
				return null;

			return new MSDLRenameRefactorInfo(project, element);
		} catch (Exception e) {
			// Any failure is logged and ends the same way as the null checks above.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * @param refactorInfo
	 */
	protected DVTRenameDelegate getRefactorDelegate(
			DVTRenameRefactorInfo refactorInfo) {
		// A new delegate is built on every call from the info it is given.
		return new MSDLRenameDelegate(refactorInfo, true);
	}

	protected String getPredefinedElementMessage() {
		return null;
	}
}
