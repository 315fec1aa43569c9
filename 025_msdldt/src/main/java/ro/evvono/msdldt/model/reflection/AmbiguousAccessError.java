/*
 * A named element with an empty name that holds the two candidate elements given at construction.
 * It supplies no image, signature, scope name or duplicate message: each of these returns null.
 */
package ro.evvono.msdldt.model.reflection;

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
    public Image getImage() {
        return null;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public String getScopeName() {
        return null;
    }

	@Override
	public String getDuplicateMessage() {
		return null;
	}
}
