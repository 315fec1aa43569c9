/*
 * Chooses which source definitions of a class member a comment check should inspect.
 * collectDeclarations returns the declaration and, for functions, tasks, constructors and
 * constraints with a separate out-of-body implementation, possibly that implementation too. Which
 * of these are included depends on the kind strings the caller passes in memberTypes, using the
 * constants declared here.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractCommentCheck extends OVMComplianceCheck {
	/**
	 * Kind names that are matched against memberTypes; each *_extern_implementation kind selects
	 * the separate implementation instead of the declaration.
	 */
	protected static final String constraintKind = "constraint";
	protected static final String taskKind = "task";
	protected static final String functionKind = "function";
	protected static final String constructorKind = "constructor";
	protected static final String constraintExternKind = "constraint_extern_implementation";
	protected static final String taskExternKind = "task_extern_implementation";
	protected static final String functionExternKind = "function_extern_implementation";
	protected static final String constructorExternKind = "constructor_extern_implementation";

	protected AbstractCommentCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	protected List<RfDefElement> collectDeclarations(RfNamedElement member, HashSet<String> memberTypes) {
		List<RfDefElement> declarations = new ArrayList<RfDefElement>();

		RfDefElement declaration = member.getDeclaration();
		// A member with no declaration yields an empty list, even if it has an implementation.
		if (declaration == null) {
			return declarations;
		}
		RfDefElement implementation = member.getImplementation();

		// True when there is no implementation, or when the implementation is the same object as
		// the declaration, meaning the member has no separate body.
		boolean declImplEmpty = (implementation != null && declaration != implementation) ? false : true;
		boolean elementIsNotFunctionOrConstraint = !(member instanceof RfFunction || member instanceof RfConstraint)
						? true : false;
		// Members other than methods and constraints that have no separate body get their
		// declaration whatever memberTypes contains.
		if (declImplEmpty && elementIsNotFunctionOrConstraint) {
			// if we don't have a definition we just add the declaration
			// but only if it's not a method or constraint
			// because a method can have an external implementation as well(check bellow)
			declarations.add(declaration);
			return declarations;
		}

		// if member it's a constraint or a method....
		if (member instanceof RfFunction) {
			// For example, a function with an extern body and memberTypes {"function",
			// "function_extern_implementation"} yields [declaration, implementation]; with only
			// "function" it yields [declaration]; with only the extern kind and no separate body
			// it yields an empty list.
			if (((RfFunction) member).isFunction()) {
				if (memberTypes.contains(functionKind)) {
					declarations.add(declaration);
				}
				if (memberTypes.contains(functionExternKind) && !declImplEmpty) {
					declarations.add(implementation);
				}
			} else if (((RfFunction) member).isTask()) {
				if (memberTypes.contains(taskKind)) {
					declarations.add(declaration);
				}
				if (memberTypes.contains(taskExternKind) && !declImplEmpty) {
					declarations.add(implementation);
				}
			} else if (((RfFunction) member).isConstructor()) {
				if (memberTypes.contains(constructorKind)) {
					declarations.add(declaration);
				}
				if (memberTypes.contains(constructorExternKind) && !declImplEmpty) {
					declarations.add(implementation);
				}
			}
		} else if (member instanceof RfConstraint) {
			if (memberTypes.contains(constraintKind)) {
				declarations.add(declaration);
			}
			if (memberTypes.contains(constraintExternKind) && !declImplEmpty) {
				declarations.add(implementation);
			}

		}
		// Declaration, when included, always comes before implementation in the list.
		return declarations;
	}
}
