package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.guidelines.AbstractReportMacroIDCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Tracks two things: string literal IDs per class hierarchy, and banned-method IDs per class.
 */
@CheckVersion("24.2.28")
@CheckID("R.1365")
@CheckName("R.1365")

@CheckLabel(labels = {RuleLabel.MESSAGING,RuleLabel.VERIFICATION,RuleLabel.REPORTING_MACRO})

@CheckTitle("Use unique IDs for XVM report macros")

@CheckDescription("XVM report macro IDs must be unique per each class hierarchy to be tracked easily.\n"+
		"Functions that always return the same string for a given class, specified by <pBannedMethods>, should also be used at most once as a reporting macro ID inside said class.\n" + 
		"\n" + 
		"Examples:\n" + 
		"\n" + 
		"class a;\n" + 
		"  `uvm_warning(\"ID1\", \"MSG\")  \t\t// allowed\n" + 
		"  `uvm_warning(get_full_name(), \"MSG\")  // allowed\n" + 
		"  `uvm_info(\"ID2\", \"MSG\")     \t\t// allowed\n" + 
		"  `uvm_error(\"ID1\", \"MSG\")    \t\t// not allowed\n" + 
		"  `uvm_warning(get_full_name(), \"MSG\")  // not allowed\n" + 
		"\n" + 
		"class b extends a;\n" + 
		"  `uvm_warning(\"ID2\", \"MSG\")  \t\t// not allowed; used in class a\n" + 
		"  `uvm_warning(get_full_name(), \"MSG\")  // allowed\n" + 
		"\n" + 
		"class c;\n" + 
		"  `uvm_warning(\"ID1\", \"MSG\")  // allowed\n" + 
		"  `uvm_info(\"ID2\", \"MSG\")     // allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")

public class Check_R_1365  extends AbstractReportMacroIDCheck{
	
	@CheckParameter(required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.CSL_STRING, defaultValue="get_full_name, get_name, get_type_name"
			, description="Comma separated list of method names that should not be used more than once as IDs for reporting macros.", name="bannedMethods")
	protected Set<String> bannedMethods;
	
	
	// Top non-excluded ancestor, then ID, then the classes that first used that ID under that
	// ancestor, each with its first call.
	private Map<RfClass, Map<String, Map<RfClass, MacroCall>>> macroIdsByClass;
	
	// First call of each banned method used as an ID, keyed by enclosing class and method name.
	private Map<DVTPair<RfClass,String>,MacroCall> firstCallByClassAndId;
	
	public Check_R_1365(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		macroIdsByClass = new HashMap<>();
		firstCallByClassAndId = new HashMap<>();
	}
	
	
	@Override
	public void runCheck() {

		//hits are created from checkReportId instead of the default reporting
		reportEnabled = false;
		// reportEnabled is set before the base run so the default hits are switched off and only
		// the hits built below are reported.
		super.runCheck();
	}


	@Override
	protected void checkReportId( IHidObject hidObject, HidOccurrence occurrence, String nonQuoted, RfNamedElement element) {
		//if we are here, we found a string literal or a method call used as an ID
		 
		RfClass elementClass = element.getEnclosingScope(RfClass.class);
		
		
		// IDs outside a class, or in elements with no file, are not tracked.
		if( elementClass == null || element.getFile() == null) {
			return;
		}
		
		//the ID is either a string literal or a method call; for a call with arguments the occurrence is the RfHidAccessArgs of the call
		RfHid methodCall = null; 
		Hid parentHid;
		if(hidObject instanceof RfHidAccessArgs 
				&& (parentHid = ((RfHidAccessArgs)hidObject).getParentHid()) instanceof RfHid) {
			methodCall = (RfHid) parentHid;
		}
		else if(hidObject instanceof RfHid) {
			methodCall = (RfHid) hidObject;
		}
		
		if(methodCall != null) { //we have a method call
			IRfNamedElement counterpartElement = methodCall.getElement();
			String name = counterpartElement == null ? null : counterpartElement.getName();

			if(counterpartElement != null && counterpartElement instanceof RfFunction && bannedMethods.contains(name)) {
				Hid parent = methodCall.getParentHid();
				// Only calls with no prefix or an explicit this prefix are tracked; calls through
				// another object may return something else.
				if(parent != null && ! "this".equals(parent.getName())) {
					return; //calls through another object are ignored, only pure methods are tracked
				}
				MacroCall macroCall = new MacroCall(element.getFile().getParserPath(), occurrence.getLine(), occurrence.getOffset());
				DVTPair<RfClass, String> key = new DVTPair<RfClass, String>(elementClass, name);
				if(!firstCallByClassAndId.containsKey(key)) {
					firstCallByClassAndId.put(key, macroCall);
				}
				//there is a previous call but it's different from current one; create an error
				else {
					MacroCall firstMacroCall = firstCallByClassAndId.get(key);
					// Paths are compared by reference. The same occurrence seen twice is not
					// reported; every later distinct use is reported at its own line.
					if( !(macroCall.getPath() == firstMacroCall.getPath() 
							&& macroCall.getLine() == firstMacroCall.getLine() 
							&& macroCall.getOffset() == firstMacroCall.getOffset())) {
						//path, line or offset are different so we can create the hit now
						this.addHit(macroCall.getPath(), macroCall.getLine(), new StringBuilder("Method '").append(name)
								.append("' is used as ID for reporting macros multiple times in the class '")
								.append(((RfNamedElement) elementClass).getFullName())
								.append("' !").toString(), null);
					}
				}
				// A tracked banned method is never also treated as a string literal ID.
				return;
			}
		}
		else if(hidObject instanceof RfHidImplicit && ((RfHidImplicit) hidObject).isStringLiteral()) {
			
			RfHidImplicit strObj = (RfHidImplicit) hidObject;
			
			String id = unquote(strObj.getName());
			
			if(id == null) { //IDs that cannot be unquoted are not tracked
				return;
			}
			
			//keep the current class and climb to the topmost non-excluded ancestor, to be able to track subclasses of a common superclass
			RfClass baseClass = elementClass;

			// For example, with classes c extends b extends a and a not excluded, an ID in c is
			// stored under a, so b and c share the ID table.
			while(elementClass.getParent() != null 
					&& project.isOVMElement(elementClass.getParent()) == false) 
			{
				elementClass = elementClass.getParent();
			}
			
			macroIdsByClass.putIfAbsent(elementClass, new HashMap<>());
			Map<String, Map<RfClass, MacroCall>> map = macroIdsByClass.get(elementClass);
			if(map.containsKey(id)) {
				Map<RfClass, MacroCall> mapByClass = map.get(id);
				
				//now iterate through the stored classes and check if there is a parent child relationship with them. if not, make a new entry on same level
				RfClass currentClass = null;
				// Takes the first stored class that is not a sibling of baseClass, meaning it is
				// an ancestor, a descendant or the class itself.
				for(RfClass storedClass : mapByClass.keySet()) {
					if(!areSiblingClasses(storedClass, baseClass, elementClass)) {
						currentClass = storedClass;
						break;
					}
				}
				// Only unrelated classes under the same ancestor hold this ID, so baseClass gets
				// its own first-use entry.
				if(currentClass == null) {
					//we didn't find anything related with the same id so we add a new entry for baseClass
					mapByClass.put(baseClass, new MacroCall(element.getFile().getParserPath(), occurrence.getLine(), occurrence.getOffset()));
				}
				else {
					//we found an entry with the same id in the hierarchy of baseClass
					MacroCall call = mapByClass.get(currentClass);
					// The same occurrence visited again; paths are compared by reference.
					if(call.getPath() == element.getFile().getParserPath()
							&& call.getLine() == occurrence.getLine()
							&& call.getOffset() == occurrence.getOffset()) {
						//this is the same record, ignore it
						return;
					}
					// The hit is on the current use; the stored first use is not reported.
					addHit(element.getFile().getParserPath(), occurrence.getLine(), new StringBuilder("Duplicate ID \"")
							.append(id)
							.append("\" found in the hierarchy of class '")
							.append(((RfNamedElement) baseClass).getFullName())
							.append("' !").toString(), null);
				}
			}
			else {
				//this is the first entry with this top parent
				map.put(id, new HashMap<>());
				// The first use of this ID under this ancestor is recorded for baseClass, not for
				// the ancestor.
				map.get(id).put(baseClass, new MacroCall(element.getFile().getParserPath(), occurrence.getLine(), occurrence.getOffset()));
			}
 		}
 		
	}
	
	// True only if both classes inherit from topParent and neither inherits from the other. The
	// inline comment states that inheritsFrom also counts a class as inheriting from itself, so a
	// class is never its own sibling.
	private boolean areSiblingClasses(RfClass class1, RfClass class2, RfClass topParent) {
		//both classes must descend from topParent and be unrelated to each other
		
		if(! (LintUtils.hasAncestor(class1, topParent))) { // check that class1 inherits topParent or is topParent itself
			return false;
		}
		
		if(! (LintUtils.hasAncestor(class2, topParent))) {
			return false;
		}
		
		if(LintUtils.hasAncestor(class1, class2)
				|| LintUtils.hasAncestor(class2, class1)) {
			return false;
		}
	
		return true;
	}


	@Override
	public void beforeExecute() {
		// Both maps are per run; clearing them keeps IDs from one run from raising hits in the
		// next.
		super.beforeExecute();
		macroIdsByClass.clear();
		firstCallByClassAndId.clear();
	}

	// Identifies one macro use by file, line and offset.
	private static class MacroCall{
		
		private ParserPath path;
		private int line;
		private int offset;
		
		public ParserPath getPath() {
			return path;
		}

		public int getLine() {
			return line;
		}
		
		public int getOffset() {
			return offset;
		}

		public MacroCall(ParserPath path, int line, int offset) {
			this.path = path;
			this.line = line;
			this.offset = offset;
		}
		
		@Override
		public boolean equals(Object otherMacroCall) {
			if(otherMacroCall == null) {
				return false;
			}
			if( !(otherMacroCall instanceof MacroCall)) {
				return false;
			}
			//same path, line and offset means we have the same macro call
			MacroCall other = (MacroCall) otherMacroCall; 
			// The path must not be null.
			if(this.path.equals(other.path)
				&& this.line == other.line
				&& this.offset == other.offset) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// hashCode comes from Object, so equal MacroCalls may hash differently. The code above
			// compares fields directly instead of using equals.
			return super.hashCode();
		}
	}
	
	
}
