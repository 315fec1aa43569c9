/*
 * Placeholder proposal named "[no proposals]" that has an explanatory signature and an error-task
 * image.
 */
package ro.evvono.pssdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Dummy element used as a proposal when no proposals could be computed.
 * 
 */
public class R2LNoProposalElement extends R2LDummyElement {

	public R2LNoProposalElement() {
		super("[no proposals]");
	}

	/**
	 * Also attaches the element to the given scope as its enclosing scope.
	 */
	public R2LNoProposalElement(RfNamedElement scope) {
		super("[no proposals]");
		super.setEnclosingScope(scope);
	}

	public String getSignature() {
		return "The context could not be resolved or there are no valid proposals in this scope.";
	}

	public Image getImage() {
		// The image is looked up in the shared DVTImages cache on each call.
		return DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK);
	}
}
