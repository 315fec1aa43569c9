/*
 * Placeholder element labelled "[no proposals]" with an error-task image and a signature saying
 * the context did not resolve or has no proposals. The second constructor also attaches an
 * enclosing scope.
 */
package ro.evvono.msdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class R2LNoProposalElement extends R2LDummyElement {

	public R2LNoProposalElement() {
		super("[no proposals]");
	}
	
	public R2LNoProposalElement(RfNamedElement scope) {
		super("[no proposals]");
		setEnclosingScope2(scope);
	}
	
	@Override
	public String getSignature() {
		return "The context could not be resolved or there are no valid proposals in this scope.";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK);
	}
}
