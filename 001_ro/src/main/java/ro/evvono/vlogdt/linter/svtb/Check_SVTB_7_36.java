/*
 * Reports fields, functions and tasks that are neither protected nor local in classes below a
 * configured base class. runCheck starts at the direct children of the base class and hands each
 * to checkClassTree, which walks that subtree depth first. All subtrees share one visited set, so
 * no class is checked twice. For each class that is not waived by file path and not an OVM
 * element, reportMembers drops allowed members and the configured exceptions via isSkippedFunction
 * and isSkippedField, then records a hit with the text from buildMessage.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * OVM Compliance Check that searches for classes, class hierarchies, or class fields and tasks or functions
 * which do not match certain requirements.
 */
@CheckVersion("20.1.4")
@CheckID("SVTB.7.36")
@CheckName("SVTB.7.36")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Members of classes must be protected or local")
@CheckDescription("All classes that extend from <baseClass> must have all fields and methods protected or local.\n\n" +
				  "Examples for baseClass='parent':\n\n" +
				  "class parent;\n" +
				  "\tlocal int a;\n" +
				  "\tprotected int b;\n" +
				  "\tint c;\n" +
				  "endclass\n\n" +
				  "class child extends parent\n" +
				  "\tlocal int a; // allowed\n" +
				  "\tprotected int b; // allowed\n" +
				  "\tint c; // not allowed\n" +
				  "endclass\n\n" +
				  "Check supports pre-waiving.")
public class Check_SVTB_7_36 extends OVMComplianceCheck {

	// Full name of the class whose descendants are checked; the base class itself is never
	// checked, and an empty value turns the check off.
	@CheckParameter(type = CheckParameterType.STRING, name = "baseClass", required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "Check only classes that inherit from <baseClass>.")
	private String baseClassName;

	// Full class names whose whole subtree, the named class included, is left out of the walk.
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "skipBaseClasses", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list to filter inheritance subtrees out of the <baseClass> inheritance tree.")
	private Set<String> skipBaseClassNames;

	// Compared exactly with the text of a field's data type, so the spelling must agree with
	// DataType.toString().
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "skipFieldsOfTypes", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of field types that will be skipped.")
	private Set<String> skipFieldTypes;

	// A field is skipped when its class, or any ancestor reached through getParent, has one of
	// these full names.
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "skipFieldsOfInheritedClasses", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of full class names. If a field has a class type that inherints from a class specified in the list, it will be skipped.")
	private Set<String> skipFieldInheritedClasses;
	
	// Each pattern must match the whole method name, not just part of it.
	@CheckParameter(type = CheckParameterType.CSL_REGEX, name = "skipMethodPatterns", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of method name patterns that will be skipped.")
	private Set<Pattern> skipMethodPatterns;
	
	/**
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#OVMComplianceCheck(OVMProject, OVMComplianceCategory)
	 */
	public Check_SVTB_7_36(OVMProject p, OVMComplianceCategory oc) {
		super(p, oc);
	}

	@Override
	public void runCheck() {
		// With no base class there is nothing to anchor the walk, so the check does nothing
		// instead of reporting an error.
		if (baseClassName == null || baseClassName.isEmpty()) {
			return;
		}

		RfClass rc = project.getRfProject().getClass(baseClassName, true);
		if (rc == null) {
			// A base class name that does not resolve is reported as a configuration error rather
			// than treated as a pass.
			addConfigError("Class '" + baseClassName + "' is not defined in the project!", true);
			return;
		}
		if (rc.getChildren() == null) {
			// No children
			return;
		}
		// Shared across all subtrees so that a class reachable more than once is visited only
		// once; each child is marked before the recursive call.
		Set<RfClass> checked = new HashSet<>();
		for(RfClass child : rc.getChildren()) {
			if (checked.contains(child)) {
				continue;
			}
			checked.add(child);
			checkClassTree(child, checked);
		}
	}
	
	private void checkClassTree(RfClass rc, Set<RfClass> checked) {
		if (rc == null) {
			return;
		}
		// Returning here prunes the whole subtree, so descendants of a skipped class are not
		// checked either.
		if (skipBaseClassNames.contains(rc.getFullName())) {
			return;
		}
		// Called once per visited class so that a long hierarchy can be cut off by the timeout.
		checkTimeout();
		
		boolean isWaived = false;
		RfFileDef file = rc.getFile();
		// A waived file only suppresses this class's own members; its children are still walked
		// below.
		if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
			isWaived = true;
		}
		
		// Classes that the project marks as OVM elements are not reported, but their children are
		// still walked.
		if (!isWaived && !project.isOVMElement((RfNamedElement) rc)) {
			// Check all fields, functions and tasks
			reportMembers(rc.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			reportMembers(rc.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
			reportMembers(rc.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		}
		
		Collection<? extends RfClass> children = rc.getChildren();
		if (children == null || children.isEmpty()) {
			// No children
			return;
		}
		for(RfClass child : children) {
			if (checked.contains(child)) {
				continue;
			}
			checked.add(child);
			checkClassTree(child, checked);
		}
	}
	
	private void reportMembers(List<? extends RfNamedElement> members) {
		// Access is tested first, so a protected or local member is never reported and the skip
		// lists only ever apply to the remaining members.
		for(RfNamedElement m : members) {
			if (m.isProtected() || m.isPrivate()) {
				// Protected or local members are fine.
				continue;
			}
			if (m instanceof RfFunction) {
				// Tasks also take this branch because they are RfFunction instances; a member for
				// which isParentVirtual holds, or whose name matches a skip pattern, is not
				// reported.
				if (((RfFunction) m).isParentVirtual() || isSkippedFunction((RfFunction) m)) {
					continue;
				}
			}
			if (m instanceof RfField) {
				if (isSkippedField((RfField) m)) {
					continue;
				}
			}
			addHit(m, buildMessage(m));
		}
	}
	
	private boolean isSkippedFunction(RfFunction f) {
		if (skipMethodPatterns == null || skipMethodPatterns.isEmpty()) {
			return false;
		}
		for(Pattern p : skipMethodPatterns) {
			// matches() needs the whole name to fit, so the pattern get_.* skips get_id but not
			// do_get_id.
			if (p.matcher(f.getName()).matches()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isSkippedField(RfField field) {
		// The type list is tested first; a field with no data type returns false here without the
		// inherited-class list being consulted.
		if (!skipFieldTypes.isEmpty()) {
			DataType fieldDataType = field.getDataType();
			if (fieldDataType == null) {
				return false;
			}
			String name = fieldDataType.toString();
			if (containsName(skipFieldTypes, name)) {
				return true;
			}
		}
		if (!skipFieldInheritedClasses.isEmpty()) {
			RfClass fieldParentClass = LintUtils.getClassOfField(field);
			if (fieldParentClass == null) {
				return false;
			}
			RfClass curClass = fieldParentClass;
			// Walks from the field's class up through its ancestors; with base_item in the list, a
			// field of class my_item whose parent is base_item matches on the second step.
			while(curClass != null) {
				String name = curClass.getFullName();
				if (containsName(skipFieldInheritedClasses, name)) {
					return true;
				}
				curClass = curClass.getParent();
			}
			return false;
		}
		return false;
	}
	
	private boolean containsName(Set<String> names, String name) {
		// Null names never match, so a type or class without a name is not skipped.
		if (name == null) {
			return false;
		}
		return names.contains(name);
	}

	private String buildMessage(RfNamedElement elem) {
		// Stays empty for members that are neither fields nor functions, so the message then
		// begins with a space.
		String elemType = "";
		if (elem instanceof RfField) {
			elemType = "Field";
		} else if (elem instanceof RfFunction) {
			// A task named run yields "Task 'run' should be protected or local!".
			if (((RfFunction) elem).isTask()) {
				elemType = "Task";
			} else {
				elemType = "Function";
			}
		}
		return elemType + " '" + elem.getName() + "' should be protected or local!";
	}
}
