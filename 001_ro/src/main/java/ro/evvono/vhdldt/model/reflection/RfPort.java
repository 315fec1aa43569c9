/*
 * Represents a VHDL port as a variable built with fixed arguments 4 and 8192 plus a range, type
 * and direction. It gives signature text, an outline image chosen by direction, and an equality
 * that compares names ignoring case and then the enclosing scopes.
 */
package ro.evvono.vhdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfPort extends RfVariable implements IRfPortElement {
	private static final long serialVersionUID = 1L;

	public RfPort(String name, String range, DataType dataType, String direction) {
		super(name, 4,
				8192, range, dataType, direction);
	}

	/**
	 * Takes the same values as the constructor but with the name last.
	 */
	public void init(String range, DataType dataType, String direction, String name) {
		super.init(name, 4,
				8192, range, dataType, direction);
	}

	@Override
	public String getSignature() {
		// The range is added in parentheses only when non-empty. For example, port d, direction
		// "in", type std_logic_vector and range "7 downto 0" give "port d : in std_logic_vector(7
		// downto 0)".
		String range = (getRange() != null && !getRange().isEmpty()) ? "(" + getRange() + ")" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		return "port " + getName() + " : " + getDirection() + " " + getAssociatedTypeName() + range; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public Image getImage() {
		// The first matching direction picks the image; a port with none of these directions uses
		// the variable image.
		if (isInput()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
		} else if (isOutput()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
		} else if (isInout()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
		} else if (isBuffer()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_BUFFER_PORT);
		} else if (isLinkage()) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LINKAGE_PORT);
		}
		return super.getImage();
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_PORT: Duplicate port ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public boolean checkEquals(Object o) {
		if (o == this) {
			return true;
		}
		// Only another RfPort can be equal; with names equal ignoring case, the result depends on
		// whether the two enclosing scopes are equal.
		if (!(o instanceof RfPort)) {
			return false;
		}
		if (((RfPort) o).getName().equalsIgnoreCase(getName())) {
			return ((RfPort) o).getEnclosingScope().checkEquals(getEnclosingScope());
		}

		return false;
	}

	@Override
	public String getContextInformationSignature() {
		String range = (getRange() != null && !getRange().isEmpty()) ? "(" //$NON-NLS-1$
				+ getRange() + ")" //$NON-NLS-1$
				: ""; //$NON-NLS-1$
		return getName() + " : " + getDirection() + " " + getAssociatedTypeName() + range; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String getDirectionString() {
		// A null direction becomes the empty string.
		String d = getDirection();
		return (d != null) ? d : ""; //$NON-NLS-1$
	}
}
