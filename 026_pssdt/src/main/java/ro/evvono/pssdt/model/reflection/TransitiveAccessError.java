/*
 * Wraps a candidate element as an unnamed error marker for a transitive access; image, signature,
 * context type and duplicate error code are all null.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class TransitiveAccessError extends RfNamedElement {
	private RfNamedElement candidate;

	public TransitiveAccessError(RfNamedElement candidate) {
		super("");
		this.candidate = candidate;
	}

	public RfNamedElement getCandidate() {
		return candidate;
	}

	@Override
	public Image getImage() {
		return null;
	}
	@Override
	public String getSignature() {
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
