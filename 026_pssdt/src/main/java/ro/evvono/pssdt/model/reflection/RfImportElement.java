/*
 * Records one import as a named element: the members container it points to and whether it imports
 * by wildcard; it supplies no image, signature, context type or duplicate error code.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

public class RfImportElement extends RfNamedElement {

	/** this field should contain the element pointed by Def */
	private RfMembersContainer element;
	private boolean isWildcard;

	public RfImportElement(boolean isWildcard, RfMembersContainer element) {
		// The display name is one of two fixed labels chosen by the wildcard flag, so an import is
		// never named after its target.
		super(isWildcard?"[whildcard import]":"[explicit import]");
		this.element = element;
		this.isWildcard = isWildcard;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	protected void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);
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
		// imports can be duplicates
		return null;
	}

	public RfMembersContainer getElement() {
		return element;
	}

	public boolean isWildcard() {
		return isWildcard;
	}

}
