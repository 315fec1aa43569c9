package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

/**
 * Virtual interface class to be represented in CHUVMComponents
 */
public class CHVif extends CHPort {
	/**
	 * Initialization constructor for this class
	 */
	public CHVif(String fullPath, String name, String vifType, CHUVMComponent parent, IProject prjInstance,
			LanguageKind lk) {
		// A virtual interface is always an INTERFACE port with no direction and no label argument;
		// vifType is kept as the qualifier.
		super(fullPath, name, null, vifType, Kind.INTERFACE, DirectionKind.NONE, parent, prjInstance, lk);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ro.evvono.dvt.diagrams.ch.model.CHPort#copyWithLabel(ro.evvono.dvt.diagrams.ch.model.CHContainer, java.lang.String)
	 */
	@Override
	public CHPort copyWithLabel(CHContainer context, String newLabel) {
		// Returns null outside a CHUVMComponent, like copyInto; callers must handle that.
		if (!(context instanceof CHUVMComponent)) {
			return null;
		}

		final CHUVMComponent ctx = (CHUVMComponent) context;
		// Unlike copyInto, only the selection state is carried over; enabled, visible and
		// parameters take constructor defaults.
		final CHPort copy = new CHVif(newLabel, getName(), getQualifier(), ctx, getProject(), getLanguageKind());
		copy.setSelected(isSelected());

		return copy;
	} // copyWithLabel

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.ch.model.CHPort#copyInto(ro.evvono.dvt.diagrams.ch.model.CHContainer)
	 */
	@Override
	public CHPort copyInto(CHContainer context) {
		if (!(context instanceof CHUVMComponent)) {
			// all relocations of this port require port to be added under a component
			return null;
		}

		final CHUVMComponent ctx = (CHUVMComponent) context;
		final CHPort copy = new CHVif(getId(), getName(), getQualifier(), ctx, getProject(), getLanguageKind());
		copy.setSelected(isSelected());
		copy.setEnabled(isEnabled());
		copy.setVisible(isVisible());
		// Parameters are copied so flags changed on the copy do not affect the original.
		copy.setParameters(getParameters().copy());

		return copy;
	} // copyInto

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.diagrams.ch.model.CHPort#getLabel(ro.evvono.dvt.LanguageKind, boolean)
	 */
	@Override
	public String getLabel(LanguageKind lk, boolean longLabel) {
		// Without a qualifier the short label is null and the long label is the name.
		if (getQualifier() == null) {
			return longLabel ? getName() : null;
		}

		final Matcher matcher = NAME_PATTERN.matcher(getQualifier());
		// A qualifier not matching NAME_PATTERN is shown unchanged; otherwise its first group is
		// used.
		if (!matcher.matches()) {
			return getQualifier();
		}
		return matcher.group(1);
	} // getLabel

}
