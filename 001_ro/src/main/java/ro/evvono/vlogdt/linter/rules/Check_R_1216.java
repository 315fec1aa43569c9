/*
 * Reports fields of classes derived from the configured baseClass when no macro call inside the
 * class names the field as a parameter. runCheck resolves baseClass and walks its descendants
 * depth first through checkClassFields, which uses the shared visited set so that each class is
 * handled once. For each class that is neither waived nor an OVM element, getMacroRefsInClass
 * gathers the macro references inside the class body, and each field name is looked up among their
 * parameters. Only unregisterCache clears visited.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.1.11")
@CheckID("R.1216")
@CheckName("R.1216")
@CheckLabel(labels = {RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.FIELD, RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckTitle("Use field macros on all fields from a class")
@CheckDescription(//
		"All classes that inherit from <baseClass> must have all their fields registered by field macros `xvm_field_*.\n" + //
				"All fields of type class are ignored.\n\n" + //
				"Example when <baseClass> is class_parent:\n" + //
				"\n" + //
				"class class_child extends class_parent;\n" + //
				"  int aa;\n" + //
				"  int bb;   // not allowed\n" + //
				"  `xvm_field_utils_begin(class_child)\n" + //
				"    `xvm_field_int(aa, XVM_ALL_ON);\n" + //
				"  `xvm_field_utils_end\n" + //
				"endclass\n" + //
				"\n" + //
				"Check supports pre-waiving." //
)
public class Check_R_1216 extends OVMComplianceCheck {
	
	@CheckParameter(name = "baseClass", type = CheckParameterType.STRING, required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "Check all classes that inherit from <baseClass> full name.")
	protected String baseClass;
	
	// Classes already handled. base goes in first, so a hierarchy that loops back to it stops
	// there.
	private Set<RfClass> visited = new HashSet<>();

	public Check_R_1216(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A class that cannot be found is reported through a hit with a null macro, and the check
		// ends there.
		RfClass base = project.getRfProject().getClass(baseClass, true);
		if(base == null) {
			addMacroHit((VlogMacroInfo)null, "Class '" + baseClass + "' not found!");
			return;
		}
		visited.add(base);
		Collection<RfClass> children = base.getChildren();
		if(children == null || children.isEmpty()) {
			return;
		}
		// The base class's own fields are never checked; only its descendants are.
		for(RfClass child: children) {
			checkClassFields(child);
		}
			
	}
	
	private void checkClassFields(RfClass child) {
		
		if(child == null) {
			return;
		}
		
		if(visited.contains(child)) {//Avoid loops
			return;
		} else {
			visited.add(child);
		}
		
		// Children are recursed into before the waiver test below, so the descendants of a waived
		// or OVM class are still checked.
		Collection<RfClass> children = child.getChildren();
		if(children != null && !children.isEmpty()) {
			for(RfClass c: children) {
				checkClassFields(c);
			}
		}
		
		//Waivers
		if(project.isOVMElement((RfNamedElement) child) || isElementWaived(child)) {
			return;
		} 
		
		// Reaching here means the class is neither an OVM element nor waived. A class whose file
		// or parser path is missing counts as waived through isElementWaived.
		checkTimeout();
		
		List<RfMacroRefInfo> macroRefs = getMacroRefsInClass(child);
		// No macro references in the file: no field is registered
		if(macroRefs == null) {
			macroRefs = new ArrayList<>();
		}
		
		List<RfField> fields = child.getFields();
		if(fields == null || fields.isEmpty()) {
			return;
		}
		for(RfField field: fields) {
			
			// Fields whose associated type is a class are exempt, as the check description states.
			if(field.getAssociatedType() instanceof RfClass) {
				continue;
			}
			
			boolean found = false;
			
			// Any macro reference counts, not only field macros. For example, with
			// `xvm_field_int(aa, XVM_ALL_ON) in the class, field aa equals a parameter and passes,
			// while bb matches none and gets a hit. The comparison is exact and case-sensitive.
			for(RfMacroRefInfo refInfo: macroRefs) {
				String[] params = refInfo.getParams();
				for(String param: params) {
					if(field.getName().equals(param)) {
						found = true;
						break;
					}
				}
			}
			
			if(!found) {
				addHit(field, "Field '" + ((RfNamedElement) field).getName()
				+ "' is not registered by any field macro calls!");
			}
		}
		
		
	}
	
	private List<RfMacroRefInfo> getMacroRefsInClass(RfClass rfClass) {
		// References come from the preprocessing-table entry for the file that declares the class.
		// Only those starting strictly inside the class offsets are kept: with the class spanning
		// 100 to 500, a reference at 250 is kept and those at 100 or 500 are dropped. Returns null
		// when the file has no entry and an empty list when nothing falls inside.
		List<RfMacroRefInfo> refs = project.getRfProject().
				getPreprocessingTable().getMacroRefsMapByFile().get(rfClass.getDeclaration().getParserPath());
		if(refs == null) {
			return null;
		}
		List<RfMacroRefInfo> ret = new ArrayList<>();
		for(RfMacroRefInfo info: refs) {
			if(info.getStartOffset() > rfClass.getStartOffset()
				&& 	info.getStartOffset() < rfClass.getEndOffset()) {
				ret.add(info);
			}
		}
		return ret;
	}
	
	// Returns true, treating the element as waived, when it has no file or its file has no parser
	// path, so such classes are never checked.
	public boolean isElementWaived(RfNamedElement element) {
		if(element.getFile() == null || element.getFile().getParserPath() == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(element.getFile().getParserPath(), this);		
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		visited.clear();
	}

}
