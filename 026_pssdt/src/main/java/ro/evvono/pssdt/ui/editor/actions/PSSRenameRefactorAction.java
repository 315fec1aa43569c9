/*
 * Adapts the generic rename action to PSS elements by turning a cursor offset into a
 * PSSRenameRefactorInfo, which holds the edited resource's project and the named element found
 * there, and by pairing that info with a PSSRenameDelegate. getRefactorinfo returns null when the
 * resource, project, element lookup or named element is missing. It also returns null when the
 * lookup throws, after logging the exception.
 */
package ro.evvono.pssdt.ui.editor.actions;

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
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.ui.refactor.rename.PSSRenameDelegate;
import ro.evvono.pssdt.ui.refactor.rename.PSSRenameRefactorInfo;

/**
 * This class extends {@code RenameRefactorAction} by adding support for launching
 * a 'rename' operation on a PSS element. See the base class for information regarding
 * the way in which the rename operation is carried out.
 */
public class PSSRenameRefactorAction extends RenameRefactorAction {

	/**
	 * Constructor
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public PSSRenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please select "
				+ "another PSS element name or the same element from another location.";
	}

	protected String getPredefinedElementMessage() {
		return null;
	}

	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor, IDocument document, int offset) {
		RfWNamedElementAndScope namedElementAndScope;
		try {
			// The project comes from the editor's adapted IResource, not from the document, so an
			// editor without a workspace resource yields no rename info.
			final IResource resouce = textEditor.getAdapter(IResource.class);
			if (resouce == null) {
				return null;
			}
			final IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}

			namedElementAndScope = RfUtils.getRfElement(textEditor, document, offset);
			if (namedElementAndScope == null) {
				return null;
			}
			// Both the wrapper and its named element must be present; either one being null ends
			// with null.
			final RfNamedElement namedElement = namedElementAndScope.getNamedElement();
			if (namedElement == null) {
				return null;
			}

			return new PSSRenameRefactorInfo(project, namedElement);
		} catch (final Exception e) {
			// A failure is logged and falls through to the null return, so callers see the same
			// result as for a selection that cannot be resolved.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
		// Each call builds a new delegate around the given info.
		return new PSSRenameDelegate(refactorInfo, true);
	}
}
