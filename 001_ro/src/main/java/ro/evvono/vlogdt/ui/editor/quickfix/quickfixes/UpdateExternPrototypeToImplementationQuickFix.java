package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

/**
 *
 * Updates the extern function prototype
 * to match the implementation function definition.
 * 
 */
public class UpdateExternPrototypeToImplementationQuickFix extends BaseUpdateMethodSignatureQuickFix {

	/**
	 * Creates the update extern prototype quick fix
	 * 
	 * @param marker
	 *            Problem marker
	 * @param viewer
	 *            Text viewer for the document where the prototype has to
	 *            be replaced
	 * @param funcPrototype
	 *            The function prototype definition
	 * @param funcImplementation
	 *            The extern function implementation definition
	 */
	public UpdateExternPrototypeToImplementationQuickFix(IMarker marker, ITextViewer viewer, RfFunctionDef funcPrototype, RfFunctionDef funcImplementation) {
		// The implementation is the source of the signature and the prototype is the text that
		// gets rewritten; the prototype stands inside its class, so its return type is left
		// unqualified.
		super(marker, viewer, funcImplementation, funcPrototype);
	}

	/**
	 * Label shown to the user in the quick fix list for this marker.
	 */
	@Override
	public String getDisplayString() {
		// The label is the same for every marker of this kind. Which text gets rewritten is fixed
		// only by the argument order passed to the superclass, with the implementation first and
		// the prototype second.
		return "Update extern prototype to match implementation";
	}

}
