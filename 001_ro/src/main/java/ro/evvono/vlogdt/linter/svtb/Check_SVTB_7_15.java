/*
 * Reports member variables that reuse the name of a field declared in an ancestor class. runCheck
 * goes through all non-XVM classes outside waived files. For each one it uses ClassMembersIterator
 * with a "field" filter and the macro and class prefix skip lists, and passes each RfField it
 * yields to checkFieldOverride. That method searches every ancestor up to the root. For each
 * same-named field it finds, it asks isOverrideAllowed whether the pair is exempt, and it adds one
 * hit for each pair that is not.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion(value = "3.1.6")
@CheckID(value = "SVTB.7.15")
@CheckName(value = "SVTB.7.15")

@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.FIELD, RuleLabel.SHADOWING, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not override member variables from parent class")
@CheckDescription(value = //
		"Although SystemVerilog allows it, it is not recommended to override a member variable from a parent class.\n\n" + //
		"Examples:\n\n" + //
		"class c1;\n" + //
		"	local int x;\n" + //
		"	protected int x2;\n" + //
		"	int a;\n" + //
		"endclass\n\n" + //
		"class c2 extends c1;\n" + //
		"	local int x; // not allowed\n" + //
		"	protected int x2; // not allowed\n" + //
		"	int b; // allowed\n" + //
		"endclass\n\n" + //
		"Check supports pre-waiving.")

public class Check_SVTB_7_15 extends OVMComplianceCheck {

	// This looks at the ancestor's field: redefining a private parent field is exempt, while
	// redefining a protected or public one is still flagged.
	@CheckParameter(name = "allowLocalMemberOverride", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, local member variables can be overridden.")
	boolean allowLocalMemberOverride;

	// Passed unchanged to ClassMembersIterator along with the class prefix list.
	@CheckParameter(name = "skipFieldsDeclaredInsideMacrosWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of macro prefixes, for example uvm_ .")
	HashSet<String> skipFieldsDeclaredInsideMacrosWithPrefixes;

	@CheckParameter(name = "skipFieldsDeclaredInsideClassesWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_ .")
	HashSet<String> skipFieldsDeclaredInsideClassesWithPrefixes;

	// A pattern must match the whole full name of the redefining field, not the parent field, for
	// that field to be exempt.
	@CheckParameter(name = "skipFieldsByFullNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of class member variable patterns to skip, for example uvm_pkg::.*.type_name .")
	HashSet<Pattern> skipFieldsByFullNamePatterns;

	public Check_SVTB_7_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A single-entry set built once and passed to the iterator for every class.
		HashSet<String> fieldComparison = new HashSet<String>();
		fieldComparison.add("field");
		for (RfNamedElement e : project.getAllNonXVMClasses()) {
			checkTimeout();
			if (e == null) {
				continue;
			}
			if (!(e instanceof RfClass)) {
				continue;
			}
			if (isSkippedFile(e.getFile())) {
				continue;
			}
			ClassMembersIterator it = new ClassMembersIterator((RfClass) e, fieldComparison, true, skipFieldsDeclaredInsideMacrosWithPrefixes,
					skipFieldsDeclaredInsideClassesWithPrefixes);
			while (it.hasNext()) {
				RfNamedElement member = it.nextMember();
				if (member == null) {
					continue;
				}
				// Only RfField members are compared; any other member is dropped here.
				if (!(member instanceof RfField)) {
					continue;
				}
				checkFieldOverride((RfClass) e, (RfField) member);
			} // members while cycle

		} // classes FOR CYCLE

	}

	private void checkFieldOverride(RfClass rf_class, RfField f) {
		if (rf_class == null) {
			return;
		}
		if (f == null) {
			return;
		}

		RfClass parent = rf_class.getParent();
		// The walk does not stop at the first ancestor with a match; every ancestor up to the root
		// is queried, so one field can collect hits against several ancestors.
		while (parent != null) {
			Collection<RfField> overridenFields = parent.getFieldsWithPrefix(f.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			for (RfField parent_f : overridenFields) {
				// Only entries that report isField are compared; anything else the prefix lookup
				// returns is ignored.
				if (!parent_f.isField()) {
					continue;
				}
				if (isOverrideAllowed(f, parent_f)) {
					continue;
				}
				// The message names the ancestor being searched together with the name of its
				// matching field.
				addHit(f,
						"Class member variable '" + f.getFullName() + "' redefines member variable '" + parent.getFullName() + "." + parent_f.getName() + "' from a parent class!");
			}
			parent = parent.getParent();
		}
	}

	private boolean isOverrideAllowed(RfField field, RfField overriddenField) {
		// Returning true means the pair is exempt and gets no hit.
		if (field == null) {
			// no field, no override
			return true;
		}

		// check if the overridden field is private
		if (allowLocalMemberOverride && overriddenField != null && overriddenField.isPrivate()) {
			return true;
		}

		String full_name = field.getFullName();
		// A field with no full name cannot be tested against the patterns, so it is treated as
		// exempt rather than reported.
		if (full_name == null) {
			return true;
		}
		// With no patterns configured, every override that is not exempt under the private-field
		// rule is reported.
		if (skipFieldsByFullNamePatterns == null) {
			return false;
		}
		for (Pattern regex : skipFieldsByFullNamePatterns) {
			if (regex == null) {
				continue;
			}
			// matches() needs the whole full name to match, so a pattern made of just the field
			// name does not exempt a longer qualified name.
			if (regex.matcher(full_name).matches()) {
				return true;
			}
		}
		return false;
	}

	private boolean isSkippedFile(RfFileDef fd) {
		// A class with no file is never treated as waived.
		if (fd == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fd.getParserPath(), this);
	}

}
