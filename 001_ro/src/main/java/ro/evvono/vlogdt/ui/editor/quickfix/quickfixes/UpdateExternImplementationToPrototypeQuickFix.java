package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

/**
 *
 * Updates the extern function implementation
 * to match the prototype function definition.
 * 
 */
public class UpdateExternImplementationToPrototypeQuickFix extends BaseUpdateMethodSignatureQuickFix {

	/**
	 * Creates the update extern implementation quick fix
	 * 
	 * @param marker
	 *            Problem marker
	 * @param viewer
	 *            Text viewer for the document where the implementation has to
	 *            be replaced
	 * @param funcPrototype
	 *            The function prototype definition
	 * @param funcImplementation
	 *            The extern function implementation definition
	 */
	public UpdateExternImplementationToPrototypeQuickFix(IMarker marker, ITextViewer viewer, RfFunctionDef funcPrototype, RfFunctionDef funcImplementation) {
		// The prototype is the source of the signature and the implementation is the text that
		// gets rewritten.
		super(marker, viewer, funcPrototype, funcImplementation);
		
		// qualify the updated return type
		this.sameScopeOnly = true;
	}

	
	/**
	 * Label shown to the user in the quick fix list for this marker.
	 */
	@Override
	public String getDisplayString() {
		return "Update extern implementation to match prototype";
	}
		
}
