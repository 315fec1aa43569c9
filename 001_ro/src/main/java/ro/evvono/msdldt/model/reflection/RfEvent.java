/*
 * Models an event whose parameters are its RfField members with modifier PARAMETER. getParameters
 * picks them out in member order, and formatParameters joins them into text for the signature or
 * for templates, so the signature always lists parameters with both names and types.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfEvent extends RfMembersContainer {

	public RfEvent(final String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfEvent newField = null;
		newField = (RfEvent) super.clone();
		return newField;
	}

	@Override
	public String getDuplicateMessage() {
		// MessageFormat pattern: a doubled quote prints a single quote, {0} is the name, {2} the
		// place, and "#######" prints the line number without grouping, so 1234 stays 1234.
		return "DUPLICATE_EVENT: Duplicate event ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_EVENT);
	}

	@Override
	public String getSignature() {
		return "event " + getName() + "("
				+ formatParameters(true, true, false) + ")";
	}

	@Override
	public String getScopeName() {
		return null;
	}

	/**
	 * Builds a new list on each call, so callers may change it; fields with other modifiers and
	 * members of other kinds are skipped, and null or empty members give an empty list.
	 */
	public List<RfNamedElement> getParameters() {
		final List<RfNamedElement> parameters = new ArrayList<RfNamedElement>();
		if ((null == members) || members.isEmpty()) {
			return parameters;
		}
		for (final RfNamedElement elem : members) {
			if (!(elem instanceof RfField)) {
				continue;
			}
			final RfField field = (RfField) elem;
			if (field.getModifier() == FieldModifier.PARAMETER) {
				parameters.add(field);
			}
		}
		return parameters;
	}

	// @arg withValue indicates if the parameter name should be added or not
	// @arg withType indicates if the parameter type should be added or not
	// @arg withVarsSeparator indicates if the name should be added as a
	// template variable (${name})
	public String formatParameters(final boolean withValue,
			final boolean withType, final boolean withVarsSeparator) {
		// For parameters a and b with types int and bit: (true, true, false) gives "a : int, b :
		// bit", (true, false, true) gives "${a}, ${b}", and (false, true, false) gives "int, bit";
		// no parameters gives "".
		final StringBuilder builder = new StringBuilder();
		final Collection<RfNamedElement> parameters = getParameters();
		if ((null == parameters) || parameters.isEmpty()) {
			return builder.toString();
		}
		final Iterator<RfNamedElement> iter = parameters.iterator();
		while (iter.hasNext()) {
			final RfNamedElement parameter = iter.next();
			if (withValue && withVarsSeparator) {
				builder.append("${").append(parameter.getName()).append("}");
			} else if (withValue) {
				builder.append(parameter.getName());
			}
			if (withValue && withType) {
				builder.append(" : ");
			}
			if (withType) {
				// The cast holds because getParameters returns only RfField instances.
				builder.append(((RfField) parameter).getAssociatedTypeName());
			}
			if (iter.hasNext()) {
				builder.append(", ");
			}
		}
		return builder.toString();
	}
}
