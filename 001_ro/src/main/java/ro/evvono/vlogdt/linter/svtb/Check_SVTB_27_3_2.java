/*
 * Reports class fields whose type is, or inherits from, a class matching baseClassPattern when
 * their names fail namePattern. runCheck makes two passes over one class list. The first collects,
 * keyed by full name, classes matching the base pattern and those matching the optional skip
 * pattern. The second walks the fields of every non-waived class, resolves each field's type, and
 * keeps class types tied to a collected base class but not to a collected skip class. An optional
 * type parameter test narrows the fields further before the name is matched.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Checks the naming patterns of class fields that are classes themselves.<br>
 * Example: all fields of type uvm_sequencer#(scoreboard_data#(metric)) could be required to start with score_sqr_<br>
 *
 */
@CheckVersion("3.1.6")
@CheckID("SVTB.27.3.2")
@CheckName("SVTB.27.3.2")
@CheckLabel(labels={RuleLabel.NAME,RuleLabel.STYLING, RuleLabel.CLASS, RuleLabel.FIELD})
@CheckTitle("Class field naming pattern if field type is class")
@CheckDescription("All class fields of type class that inherit from baseClassPattern should have a name that matches namePattern.\n\n"+
"Check supports pre-waiving.")
public class Check_SVTB_27_3_2 extends OVMComplianceCheck {

	// Matched with matches() against each class's full name, so the whole full name must match,
	// not just a part of it.
	@CheckParameter(name="baseClassPattern", type= CheckParameterType.REGEX, required = CheckParameterRequired.MANDATORY, defaultValue = "", description = "For all classes that inherit from a class that has a name matching baseClassPattern.")
	private Pattern baseClassPattern;

	// An empty pattern collects no skip classes, so the skip test never excludes a field.
	@CheckParameter(name="skipBaseClassPattern", type= CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Skip classes that inherit from a class that has a name matching skipBaseClassPattern.")
	private Pattern skipBaseClassPattern;

	// When empty, fields pass every filter but no hit is ever raised.
	@CheckParameter(name="namePattern", type=CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="Check the namePattern.")
	private Pattern namePattern;
	
	// Null is turned into an empty string at the start of runCheck; empty disables the type
	// parameter test.
	@CheckParameter(name="typeParamName", type=CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="", description="If specified, the pattern is checked only if typeParamName typeParamEquals typeParamValue. For example to distinguish between physical and virtual uvm_sequencers.")
	private String typeParamName;

	// true: check only when the parameter exists and equals typeParamValue; false: check when it
	// is absent or differs.
	@CheckParameter(name="typeParamEquals", type=CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue="true", description="Relevant only if typeParamName is specified.")
	private boolean typeParamEquals;
	
	@CheckParameter(name="typeParamValue", type=CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL, defaultValue="true", description="Relevant only if typeParamName is specified.")
	private String typeParamValue;

	public Check_SVTB_27_3_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		if(typeParamName == null) {
			typeParamName = "";
		}
		
		// A parameter name without a value cannot be compared, so a configuration hit is raised
		// and nothing is checked.
		if(!typeParamName.isEmpty() && (typeParamValue == null || typeParamValue.isEmpty())) {
			addMacroHit((VlogMacroInfo) null, "Rule parameter 'typeParamValue' not specified!");
			return;
		}

		NullProtectedList<RfClass> allClasses = project.getAllClasses();
		if(allClasses.isEmpty()) return;

		// Both maps must be complete before the second pass, because a field's type may be
		// declared in any class of the list.
		HashMap<String, RfClass> classesThatInheritBase = new HashMap<>();
		HashMap<String, RfClass> classesThatInheritSkipBase = new HashMap<>();
		for(RfClass theClass : allClasses){
			// collect the classes whose names match the base and skip patterns
			if(baseClassPattern.matcher(theClass.getFullName()).matches()) {
				classesThatInheritBase.put(theClass.getFullName(), theClass);
			}
			
			if(!skipBaseClassPattern.pattern().isEmpty() && skipBaseClassPattern.matcher(theClass.getFullName()).matches()) {
				classesThatInheritSkipBase.put(theClass.getFullName(), theClass);
			}
		}

		// No base class means no field can qualify, so the second pass is skipped.
		if(classesThatInheritBase.isEmpty()) return;
		
		// Only fields are iterated; methods and other member kinds are ignored.
		HashSet<String> memberTypes = new HashSet<>();
		memberTypes.add("field");
		
		// Check all classes
		for(RfClass theClass : allClasses) {
			
			checkTimeout();
			
			RfFileDef file = theClass.getFile();
			// A class with no file is still checked; only a waived path skips it.
			if(file != null)
				if(project.getProjectWaivers().isPathWaived(file.getParserPath(), this))
					continue;
			
			ClassMembersIterator iterator = new ClassMembersIterator(theClass, memberTypes, true);
			while(iterator.hasNext()) {
				RfNamedElement rfNamedElement = iterator.nextMember();
				if(rfNamedElement == null) continue;
				
				if(rfNamedElement instanceof RfField) {
					RfField field = (RfField) rfNamedElement;
					
					// get the type of the field; for a parameterized class this is the class itself
					RfNamedElement obj = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)field);
					// Fields of non-class types, or whose type cannot be resolved, are outside
					// this rule.
					if(!(obj != null && obj instanceof RfClass)) {
						continue;
					}
					// isOrHasAncestorInMap is matched against the matched classes themselves, so a
					// field typed directly with a base class also counts.
					if(!LintUtils.isOrHasAncestorInMap((RfClass)obj, classesThatInheritBase)) {
						// this field is not of the wanted base type
						continue;
					}
					
					// check the skip case
					if(!classesThatInheritSkipBase.isEmpty() && LintUtils.isOrHasAncestorInMap((RfClass) obj, classesThatInheritSkipBase)) {
						continue;
					}
					
					if(typeParamName != null && !typeParamName.isEmpty()) {
						// The parameter is looked up on the field's type, so fields whose types
						// differ in that parameter get separate verdicts.
						RfField typeParam = ((RfClass) obj).getParameterWithPrefix(typeParamName, 256, 1, 2);
						
						boolean checkType = false;
						
						// With typeParamValue 'X', a field whose type has the parameter set to 'X'
						// is checked only here; when typeParamEquals is false it would be skipped
						// instead.
						if(typeParamEquals) {
							// A missing parameter cannot equal the value, so the field is skipped.
							if(typeParam == null) continue;
							String foundParamValue = typeParam.getAssociatedTypeName();
							
							checkType = typeParamValue.equals(foundParamValue);
						} else {
							if(typeParam != null) {
								String foundParamValue = typeParam.getAssociatedTypeName();
								
								checkType = !typeParamValue.equals(foundParamValue);
							} else {
								// A missing parameter counts as different from the value, so the
								// field is checked.
								checkType = true;
							}
						}						
						
						
						if(!checkType) {
							continue;
						}
					}
					
					String name = rfNamedElement.getName();
					if(name == null) {
						continue;
					}
					
					if(!namePattern.pattern().isEmpty() && !namePattern.matcher(name).matches()) {
						// The message names the declaring class by its simple name, not its full
						// name.
						addHit(rfNamedElement, "Illegal class field name for '" + theClass.getName() + "." + rfNamedElement.getName() + "'!");
						continue;
					}
				}
			}
		}
	}	
}
