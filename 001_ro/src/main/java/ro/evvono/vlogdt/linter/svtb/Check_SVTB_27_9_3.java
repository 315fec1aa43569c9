/*
 * Checks the names of module and class fields whose type resolves to an interface, matching them
 * against namePattern with optional exceptions. runCheck walks all modules and all non-XVM classes
 * and builds member iterators restricted to "field" members. checkMembers first collects the
 * interface-typed fields of one parent, then judges each name. Collecting them first is required
 * because allowExceptionsForSingleMember depends on how many such fields the parent has.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1.6")
@CheckID("SVTB.27.9.3")
@CheckName("SVTB.27.9.3")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.VIRTUAL_INTERFACE})
@CheckTitle("Virtual interface members naming pattern")
@CheckDescription("All virtual interface members must match the namePattern pattern.\n" +
				"\n" +
				"Implementation Notes:\n" +
				"Virtual interface members inside modules and classes are checked.\n" +
				"\n" +
				"Examples for namePattern='intf\\d':\n" +
				"interface my_intf;\n" +
				"endinterface\n" +
				"\n" +
				"class a;\n" +
				"\tprotected virtual my_intf a; // not allowed\n" +
				"\tprotected virtual my_intf intf1; // allowed\n" +
				"endclass")
public class Check_SVTB_27_9_3 extends OVMComplianceCheck {
	
	// Mandatory. An empty pattern accepts every name, because checkMembers tests
	// pattern().isEmpty() before matching.
	@CheckParameter(
			name = "namePattern",
			description = "The member name pattern.",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.REGEX,
			defaultValue = "")
	private Pattern namePattern;
	
	// Names here are compared whole and case-sensitively through HashSet.contains.
	@CheckParameter(
			name = "nameExceptions",
			description = "Comma separated list of legal name exceptions.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "")
	private HashSet<String> nameExceptions;
	
	// When true, an exception name is honoured only if its parent holds exactly one
	// interface-typed field.
	@CheckParameter(
			name = "allowExceptionsForSingleMember",
			description = "Allow name exceptions only if there is a single virtual interface in the component",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN,
			defaultValue = "false")
	private boolean allowExceptionsForSingleMember;
	
	
	public Check_SVTB_27_9_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		//MODULES
		HashSet<String> instTypeFilters = new HashSet<>();
		// Restricts the module iterator to members classified as "field".
		instTypeFilters.add("field");
		
		for (RfNamedElement m : project.getAllModules()) {
			checkTimeout();
			
			// The instanceof test already excludes null. The cast is needed because
			// ModuleMembersIterator takes an RfModule.
			if (m!=null && m instanceof RfModule) {
				checkMembers(m, new ModuleMembersIterator((RfModule) m, instTypeFilters, true), namePattern, nameExceptions);
			}
		}
		//CLASSES
		HashSet<String> instTypeFilters2 = new HashSet<>();
		instTypeFilters2.add("field");
		
		for (RfNamedElement c : project.getAllNonXVMClasses()) {
			checkTimeout();
			if(c!=null && c instanceof RfClass) {
				checkMembers(c, new ClassMembersIterator((RfClass) c, instTypeFilters2, true), namePattern, nameExceptions);
			}
		}
	}
	
	private void checkMembers(RfNamedElement parent,Iterator<RfNamedElement> fieldIterator, Pattern pattern, HashSet<String> exceptionList) {
		// Returns silently if any argument is null, so an unset parameter produces no hits for
		// that parent.
		if( (parent == null) || (fieldIterator == null) || (pattern == null) || (exceptionList == null)) {
			return;
		}
		NullProtectedList<RfNamedElement> virtualIntfList = new NullProtectedList<>();
		
		while(fieldIterator.hasNext()) {
			RfNamedElement field = fieldIterator.next();
			
			if((field == null) || (!(field instanceof RfField)) ) {
				continue;
			}
			// Follows the field's associated type. Only fields whose resolved target is an
			// RfInterface are collected.
			RfNamedElement target = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)field);
			if((target == null) || (!(target instanceof RfInterface))) {
				continue;
			}
			// Unnamed fields are dropped here, so the later contains and matcher calls never
			// receive a null name.
			if(field.getName() == null){
			continue;}
			virtualIntfList.add((RfField)field);
		}
		
		// Runs only after collection finishes, because the decision needs the final list size.
		for (RfNamedElement vif : virtualIntfList) {
			String fieldName = vif.getName();
			boolean isException = exceptionList.contains(fieldName);
			boolean moreThanOneVirtualInterface = virtualIntfList.size() > 1;
			// A name passes if it is an exception and the flag is off, or it is an exception, the
			// flag is on and it is the only such field, or the pattern is empty, or matches()
			// accepts the whole name. For example, with the flag on, exception "vif" and pattern
			// intf\d, the fields "vif" and "x_if" are both reported: having two fields disables
			// the exception, and neither name matches.
			if ( (!allowExceptionsForSingleMember && isException)
						|| (allowExceptionsForSingleMember && !moreThanOneVirtualInterface && isException)
						|| (pattern.pattern().isEmpty()) || (pattern.matcher(fieldName).matches()) ) {
				// allowed exception or matching name, nothing to report
			} else {
				addHit(vif,
							"Illegal name for virtual interface member '" + parent.getName() + "." + fieldName + "'!");
			}
		}
	}
}
