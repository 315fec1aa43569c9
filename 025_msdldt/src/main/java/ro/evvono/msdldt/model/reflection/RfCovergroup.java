package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Represents a Covergroup.
 * 
 */
public class RfCovergroup extends RfMembersContainer {

	/**
	 * Create a Covergroup.
	 * 
	 * @param name
	 */
	public RfCovergroup(String name) {
		super(name);
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSignature() */
	@Override
	public String getSignature() {
		return new StringBuilder("covergroup ").append(getName()).toString();
	}

	@Override
	public String getKindName() {
		return "covergroup";
	}

	/**
	 * Get the UI context type for this element.
	 * 
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getContextType()
	 */
	@Override
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSemanticErrorCodeForDuplicate() */
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_COVERGROUP: Duplicate cover group ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	/**
	 * Retrieves the ports declared for this covergroup.
	 * 
	 * @return the ports, by name
	 */
	public Map<String, RfNamedElement> getPorts() {
		// An empty map is returned rather than null when there are no members, so callers can
		// iterate without a check.
		Map<String, RfNamedElement> result = new HashMap<String, RfNamedElement>();
		if (members == null || members.isEmpty()) {
			return result;
		}
		for (Iterator<RfNamedElement> iterator = members.iterator(); iterator.hasNext();) {
			RfNamedElement member = iterator.next();
			// Only fields can be ports; other members are skipped even if they share a name.
			if (!(member instanceof RfField)) {
				continue;
			}
			FieldModifier fieldModifier = ((RfField) member).getFieldModifier();
			if (fieldModifier == FieldModifier.COVERGROUP_PORT) {
				// Ports with the same name overwrite each other, so the one iterated last wins.
				result.put(member.getName(), member);
			}
		}
		return result;
	}

	/**
	 * Return the first option matching the provided name, or null.
	 * 
	 * @param optionName
	 */
	public static RfField getOption(RfProject project, String optionName) {
		// Only one match is asked for, and the first element is taken. With the current
		// getOptionsWithPrefix this always returns null.
		List<RfField> optionsWithPrefix = getOptionsWithPrefix(project, optionName, 1);
		if (optionsWithPrefix.isEmpty()) {
			return null;
		}
		return optionsWithPrefix.get(0);
	}

	/**
	 * Return the options matching the given optionNamePrefix; currently always
	 * an empty list.
	 * 
	 * @param optionNamePrefix
	 * @param memberNameMatch
	 */
	public static List<RfField> getOptionsWithPrefix(RfProject project, String optionNamePrefix, int memberNameMatch) {
		// The arguments are ignored and a new mutable empty list is returned on every call, so
		// getOption never finds anything.
		List<RfField> result = new ArrayList<RfField>();
		return result;
	}
}
