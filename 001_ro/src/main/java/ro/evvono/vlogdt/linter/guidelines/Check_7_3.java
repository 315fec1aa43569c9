/*
 * Reports uses of known XVM library macros that no allowed-name pattern admits, in two passes over
 * the project. A definition visitor first walks every definition element and reports the ones
 * produced by a single-level expansion of a banned macro. A call visitor then walks the hidden
 * objects of each class the project returns and reports banned macro calls found there. Both
 * passes share the banned-name set, filled in the constructor from the UVM and OVM name lists, and
 * the allowed patterns given by the check parameter. Files waived for this check are left out of
 * both passes.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("3.1")
@CheckID("XVM.7.3")
@CheckName("XVM.7.3")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Only the following macros can be used")
@CheckDescription("XVM comes with a number of macros that are difficult to learn, use, and debug.\n "
		+ "However, the following macros have proven useful and are specifically allowed.\n "
		+ "Allowed:\n"
		+ "`xvm_object_utils\n"
		+ "`xvm_object_param_utils\n"
		+ "`xvm_declare_p_sequencer\n"
		+ "`xvm_component_utils\n"
		+ "`xvm_component_param_utils\n"
		+ "`xvm_fatal\n"
		+ "`xvm_error\n"
		+ "`xvm_warning\n"
		+ "`xvm_info\n"
		+ "\nCheck supports pre-waiving.")
public class Check_7_3 extends OVMComplianceCheck {
		
	// Holds the patterns from the comma separated parameter; they are tested against the macro
	// name without its backtick and must match the whole name, e.g. "xvm_field_int" matches
	// "xvm_field_.*" but "my_xvm_field_int" does not.
	@CheckParameter(name = "allowedMacrosPatterns",description = "Comma separated list of specifically allowed macro patterns, for example \"xvm_field_.*\"."
			, required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX,  defaultValue = "xvm_object_utils, xvm_object_param_utils, xvm_declare_p_sequencer,"+
					" xvm_component_utils, xvm_component_param_utils,xvm_fatal, xvm_error, xvm_warning, xvm_info")
	private HashSet<Pattern> allowedMacroPatterns;

	public Check_7_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Duplicates between the UVM and OVM lists collapse into a single entry of the set.
		bannedMacros = new  HashSet<String>();
		bannedMacros.addAll(Arrays.asList(XVMMacros.UVM_ALL_MACRO_NAMES));
		bannedMacros.addAll(Arrays.asList(XVMMacros.OVM_ALL_MACRO_NAMES));
	}

	// Entries are looked up with a backtick in front of the macro name, the form both visitors
	// build before testing.
	private HashSet<String> bannedMacros = new  HashSet<String>(); 
	
	@Override
	public void runCheck() {
		
		//macro definition visitor
		MacroDefVisitor macroDefVisitor = new MacroDefVisitor();
		
		RfProject rfp = project.getRfProject();	
		
		// A failure in the definition pass is reported to the project and logged, and the call
		// pass below still runs.
		try {
			rfp.accept(macroDefVisitor);			
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
		
		MacroCallVisitor macroCallVisitor = new MacroCallVisitor();
		
		// All classes share one visitor, and a class whose file is waived is skipped before its
		// walk starts.
		for (RfNamedElement class_ : project.getAllNonXVMClasses()) {
			
			checkTimeout();
			
			if(isExcludedFile(class_.getFile())){
				continue;
			}
			
			class_.visitHidObject(null, macroCallVisitor);
		}		
	}

	private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor{

		@Override
		protected void onStep() {
			Check_7_3.this.checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence occurrence) {

			// Only the first entry of the reparse stack is examined.
			ReparseInfo.ReparseElement topMacroCall = reparseInfo.getReparseStack()[0];

			String reparseMacroName = "`" + topMacroCall.getReparseMacroName();

			// A hit needs two tests to pass: the name is in the banned set and matches no allowed
			// pattern; e.g. a banned `xvm_info passes the first but is admitted by the default
			// pattern "xvm_info".
			if(!bannedMacros.contains(reparseMacroName)){
				//not a banned macro
				return true;
			}

			if(isAllowedMacro(topMacroCall.getReparseMacroName())){
				return true;
			}

			// currentPath is the file being walked, taken from the base visitor.
			addHit(currentPath, occurrence.getLine(), "Banned macro " + reparseMacroName + "!", null);

			return true;
		}

		@Override
		protected boolean isSkippedPath(ParserPath fileId) {

			// No path is skipped during the walk; waivers are applied per class in runCheck
			// instead.
			return false;
		}

	}

	private class MacroDefVisitor implements IRfDefElementVisitor {

		@Override
		public boolean preVisit(RfDefElement element) throws Exception {

			return false;
		}

		@Override
		public void visit(RfDefElement element) throws Exception {

			if(isExcludedFile(element.getDefFile())){
				return;
			}

			ReparseInfo topReparseInfo = element.getReparseInfo();

			if(topReparseInfo == null){
				return;
			}


			// Only elements from a single-level expansion are considered; deeper reparse stacks
			// are ignored by this pass.
			if(topReparseInfo.getReparseStackSize() > 1){
				return;
			}

			ReparseInfo.ReparseElement topMacroCall = topReparseInfo.getReparseStack()[0];

			String reparseMacroName = "`" + topMacroCall.getReparseMacroName();

			if(!bannedMacros.contains(reparseMacroName)){
				//not a banned macro
				return;
			}


			if(isAllowedMacro(topMacroCall.getReparseMacroName())){
				return;
			}

			// The hit is placed at the definition's own file and start line.
			addHit(element.getDefFile().getParserPath(), element.getStartLine(), "Banned macro " + reparseMacroName + "!", null);
		}

		@Override
		public void postVisit(RfDefElement element) throws Exception {
		}
	}

	private boolean isAllowedMacro(String reparseMacroName) {

		// With no patterns configured, null or empty, every banned macro counts as allowed and
		// nothing is reported.
		if(allowedMacroPatterns == null){
			return true;
		}

		if(allowedMacroPatterns.isEmpty()){
			return true;
		}

		// Null entries are skipped; the first full match returns true, and false means no pattern
		// covers the name.
		for (Pattern pattern : allowedMacroPatterns) {

			if(pattern == null){
				continue;
			}

			if(pattern.matcher(reparseMacroName).matches()){
				return true;
			}

		}

		return false;
	}
	
	private boolean isExcludedFile(RfFileDef file) {

		// A missing file is treated as not waived, so the element is still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
