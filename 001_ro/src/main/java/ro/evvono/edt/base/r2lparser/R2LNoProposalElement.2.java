package ro.evvono.edt.base.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Placeholder proposal shown when completion finds nothing. Its signature explains why.
 */
public class R2LNoProposalElement extends R2LDummyElement {
	public R2LNoProposalElement() {
		super("[no proposals]");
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
