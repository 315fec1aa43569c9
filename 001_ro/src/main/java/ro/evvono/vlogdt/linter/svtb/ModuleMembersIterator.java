package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Iterator through module members
 */
public class ModuleMembersIterator implements Iterator {

	List<RfNamedElement> members;
	int cursor;

	/**
	 * Skip predefined fields and methods
	 */
	boolean skipPredefined;

	/**
	 * Skip members declared inside macros whose names start with one of these prefixes
	 */
	HashSet<String> excludedNames;

	/**
	 * Skip members declared inside classes whose full names start with one of these prefixes
	 */
	HashSet<String> excludedKinds;

	public static final String KIND_FIELD = "field";
	public static final String KIND_INSTANCE = "instance";
	public static final String KIND_FUNCTION = "function";
	public static final String KIND_TASK = "task";
	public static final String KIND_EVENT = "event";
	public static final String KIND_COVERGROUP = "covergroup";

	/**
	 * Constructor for ModuleMembersIterator
	 * 
	 * @param module         module to iterate its members
	 * @param kinds          member kinds to iterate; empty selects all kinds
	 * @param skipPredefined if true, skip predefined methods and fields
	 */
	public ModuleMembersIterator(RfModule module, HashSet<String> kinds, boolean skipPredefined) {
		// The kinds set must not be null here; unlike the class iterator, it is dereferenced
		// directly.
		this.skipPredefined = skipPredefined;
		members = new ArrayList<RfNamedElement>();
		// Empty kinds selects every group; the list keeps group order: fields, instances,
		// functions, tasks, events, covergroups.
		if (kinds.isEmpty() || kinds.contains(KIND_FIELD))
			members.addAll(module.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (kinds.isEmpty() || kinds.contains(KIND_INSTANCE))
			members.addAll(module.getInstancesWithPrefix("", 2, 1));
		if (kinds.isEmpty() || kinds.contains(KIND_FUNCTION))
			members.addAll(module.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (kinds.isEmpty() || kinds.contains(KIND_TASK))
			members.addAll(module.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (kinds.isEmpty() || kinds.contains(KIND_EVENT))
			members.addAll(module.getEventsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (kinds.isEmpty() || kinds.contains(KIND_COVERGROUP))
			members.addAll(module.getCovergroupsWithPrefix("", 2, 1));
		cursor = 0;
	}

	/**
	 * Constructor for ModuleMembersIterator
	 * 
	 * @param module         module to iterate its members
	 * @param kinds          member kinds to iterate; empty selects all kinds
	 * @param skipPredefined if true, skip predefined methods and fields
	 * @param excludedNames  prefixes of macros whose members are skipped
	 * @param excludedKinds  prefixes of classes whose members are skipped
	 */
	public ModuleMembersIterator(RfModule module, HashSet<String> kinds, boolean skipPredefined,
			HashSet<String> excludedNames, HashSet<String> excludedKinds) {
		this(module, kinds, skipPredefined);
		this.excludedNames = excludedNames;
		this.excludedKinds = excludedKinds;
	}

	@Override
	public boolean hasNext() {
		// This counts members that nextMember may still skip, so next() can return null while
		// hasNext is true.
		if (cursor < members.size())
			return true;
		return false;
	}

	public RfNamedElement nextMember() {
		while (cursor >= 0 && cursor < members.size()) {
			RfNamedElement member = members.get(cursor);
			cursor++;
			if (member == null)
				continue;

			if ((skipPredefined)
					&& ((member instanceof RfPredefinedFunction) || (member instanceof RfPredefinedField)))
				continue;

			if (LintUtils.hasReparseMacroPrefix(member, excludedNames) || LintUtils.classHierarchyMatches(member, excludedKinds)) {
				continue;
			}

			// Instances, fields and every other member that survives the filters are all returned;
			// the kind was already applied when the list was built.
			if (member instanceof RfInstance)
				return member;

			if ((member instanceof RfField) && ((RfField) member).isField())
				return member;
			
			return member;
		}
		return null;
	}

	@Override
	public void remove() {
	}

	@Override
	public Object next() {
		return nextMember();
	}

}
