/*
 * Represents an ambiguous access as a named element with an empty name that holds the two
 * conflicting candidates. Its signature, image, context type and duplicate error code are all
 * null.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class AmbiguousAccessError extends RfNamedElement {

	private RfNamedElement candidate1;
	private RfNamedElement candidate2;

	public AmbiguousAccessError(RfNamedElement candidate1, RfNamedElement candidate2) {
		super("");
		this.candidate1 = candidate1;
		this.candidate2 = candidate2;
	}

	public RfNamedElement getCandidate1() {
		return candidate1;
	}

	public RfNamedElement getCandidate2() {
		return candidate2;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

}
