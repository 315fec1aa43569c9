package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Iterator through class members
 *
 */
public class ClassMembersIterator implements Iterator {

	/**
	 * Member kinds to collect; empty means the default kinds, which leave out constructors.
	 */
	HashSet<String> kinds;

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

	List<RfNamedElement> members;
	int cursor;

	public static final String KIND_FIELD = "field";
	public static final String KIND_CONSTRUCTOR = "constructor";
	public static final String KIND_FUNCTION = "function";
	public static final String KIND_TASK = "task";
	public static final String KIND_CONSTRAINT = "constraint";
	public static final String KIND_FUNCTION_EXTERN = "function_extern_implementation";
	public static final String KIND_TASK_EXTERN = "task_extern_implementation";
	public static final String KIND_CONSTRAINT_EXTERN = "constraint_extern_implementation";
	public static final String KIND_CONSTRUCTOR_EXTERN = "constructor_extern_implementation";
	public static final String KIND_EVENT = "event";
	public static final String KIND_COVERGROUP = "covergroup";
	public static final String KIND_TYPE_PARAMETER = "type_parameter";

	/**
	 * Constructor for ClassMembersIterator
	 * 
	 * @param cls            class to iterate its members
	 * @param kinds          member kinds to iterate; null or empty selects the
	 *                       default kinds
	 * @param skipPredefined if true, skip predefined methods and fields
	 */
	public ClassMembersIterator(RfClass cls, HashSet<String> kinds, boolean skipPredefined) {
		// A null set is replaced with an empty one, so callers may pass null to get the default
		// kinds.
		this.kinds = kinds;
		if (this.kinds == null)
			this.kinds = new HashSet<String>();

		this.skipPredefined = skipPredefined;
		members = new ArrayList<RfNamedElement>();

		// Each group is added once even when several kinds select it, such as both function kinds;
		// the list keeps group order: fields, constructors, functions, tasks, constraints, events,
		// covergroups, parameters.
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_FIELD))
			members.addAll(cls.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (this.kinds.contains(KIND_CONSTRUCTOR) || this.kinds.contains(KIND_CONSTRUCTOR_EXTERN))
			members.addAll(cls.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_FUNCTION) || this.kinds.contains(KIND_FUNCTION_EXTERN))
			members.addAll(cls.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_TASK) || this.kinds.contains(KIND_TASK_EXTERN))
			members.addAll(cls.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_CONSTRAINT) || this.kinds.contains(KIND_CONSTRAINT_EXTERN))
			members.addAll(cls.getConstraintsWithPrefix("", 2, 1));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_EVENT))
			members.addAll(cls.getEventsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_COVERGROUP))
			members.addAll(cls.getCovergroupsWithPrefix("", 2, 1));
		if (this.kinds.isEmpty() || this.kinds.contains(KIND_TYPE_PARAMETER))
			members.addAll(cls.getParametersWithPrefix("", 384, 2, 1));
		cursor = 0;
	}

	/**
	 * Constructor for ClassMembersIterator
	 * 
	 * @param cls            class to iterate its members
	 * @param kinds          member kinds to iterate; null or empty selects the
	 *                       default kinds
	 * @param skipPredefined if true, skip predefined methods and fields
	 * @param excludedNames  prefixes of macros whose members are skipped
	 * @param excludedKinds  prefixes of classes whose members are skipped
	 */
	public ClassMembersIterator(RfClass cls, HashSet<String> kinds, boolean skipPredefined,
			HashSet<String> excludedNames, HashSet<String> excludedKinds) {
		this(cls, kinds, skipPredefined);
		this.excludedNames = excludedNames;
		this.excludedKinds = excludedKinds;
	}

	@Override
	public boolean hasNext() {
		// This may return true while nextMember later returns null, because skipped members are
		// counted here; callers must check next() for null.
		if (cursor < members.size())
			return true;
		return false;
	}

	public RfNamedElement nextMember() {
		// The cursor moves past each inspected element, so filtered elements are consumed and
		// never revisited.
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

			// Non-field members pass once their group has been collected; fields are filtered
			// again, since fields, events and type parameters are all RfField.
			if (!(member instanceof RfField))
				return member;

			RfField field = (RfField) member;
			// A field that is none of the selected kinds is dropped silently and the loop goes on
			// to the next member.
			if ((kinds.isEmpty() || kinds.contains(KIND_FIELD)) && field.isField())
				return member;
			else if ((kinds.isEmpty() || kinds.contains(KIND_EVENT)) && field.isEvent())
				return member;
	
			else if ((kinds.isEmpty() || kinds.contains(KIND_TYPE_PARAMETER)) && field.isTypeParameter())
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
