/*
 * Reports OVM or UVM reporting macros used inside final blocks. One definition visitor walks the
 * whole project. For each element produced by a single-level macro expansion, it climbs the
 * enclosing scopes of the element's named element, looking for an action block marked final. Only
 * then does it check the expanded macro's name against the reporting set built in the constructor.
 * Waived files are excluded before the scope climb, and a failure during the walk is reported to
 * the project and logged instead of propagating.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("18.1.30")
@CheckID("XVM.7.5")
@CheckName("XVM.7.5")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.REPORTING_MACRO, RuleLabel.FINAL, RuleLabel.VERIFICATION})
@CheckTitle("Do not use XVM reporting macros inside final blocks")
@CheckDescription("Do not use XVM reporting macros inside final blocks, because they will not appear "
		+ "in the report summary.\n"
		+ "\nCheck supports pre-waiving.")
public class Check_7_5 extends OVMComplianceCheck {

	// Names with a leading backtick, matching the buffer built in visit.
	private HashSet<String> reportingMacros; 
	
	public Check_7_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		reportingMacros = new  HashSet<String>();
		reportingMacros.addAll(XVMMacros.OVM_REPORT_MACRO_NAMES);
		reportingMacros.addAll(XVMMacros.UVM_REPORT_MACRO_NAMES);
	}
	
	@Override
	public void runCheck() {

		MacroDefVisitor visitor = new MacroDefVisitor();
		
		try {
			project.getRfProject().accept(visitor);
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private class MacroDefVisitor implements IRfDefElementVisitor {
		
		/**
		 * Reused for every visited element; it is cleared at the start of each visit so a previous
		 * name never carries over.
		 */
		private StringBuilder macroNameBuffer = new StringBuilder();
		
		@Override
		public boolean preVisit(RfDefElement element) throws Exception {
			
			return false;
		}

		@Override
		public void visit(RfDefElement element) throws Exception {

			macroNameBuffer.setLength(0);
			
			ReparseInfo topReparseInfo = element.getReparseInfo();

			if(topReparseInfo == null){
				return;
			}

			// Elements from nested expansions are not checked.
			if(topReparseInfo.getReparseStackSize() > 1){
				return;
			}
			
			RfNamedElement namedElement = element.getNamedElement();
			
			if(namedElement == null){
				return;
			}
			
			RfFileDef fileDef = namedElement.getFile();
			
			if(fileDef == null){
				return;
			}
			
			// The timeout is checked once per element that has a file, before the waiver lookup.
			checkTimeout();
			
			if(isExcludedFile(fileDef)){
				return;
			}
			
			boolean isFinalBlock = false;
			
			// The climb starts at the named element itself, treated as a scope.
			IRfScopeElement scope = (IRfScopeElement) namedElement;
			
			while(scope != null){
				
				// A non-final action block does not stop the climb, so a final block enclosing a
				// non-final one is still found; the loop ends at the first final block or when no
				// enclosing scope remains.
				if(scope instanceof RfActionBlock){
					isFinalBlock = ((RfActionBlock) scope).isFinal();
					
					if(isFinalBlock){
						break;
					}
				}
				
				scope = scope.getEnclosingScope();
				
			}
			
			if(!isFinalBlock){
				return;
			}
			
			// The last macro name gets a backtick in front, e.g. xvm_error becomes `xvm_error, the
			// form stored in the reporting set.
			String lastReparseMacroName = topReparseInfo.getLastReparseMacroName();
			
			macroNameBuffer.append('`').append(lastReparseMacroName);
			
			if(!reportingMacros.contains(macroNameBuffer.toString())){
				return;
			}
			
			String info = "XVM reporting macro '" + macroNameBuffer +"' used in a final block!";
			
			// The hit is placed at the element's definition file and start line.
			addHit(element.getDefFile().getParserPath(), element.getStartLine(), info, null);
		}

		@Override
		public void postVisit(RfDefElement element) throws Exception {
			
		}
	}
	
	private boolean isExcludedFile(RfFileDef file) {

		// A null file counts as not waived.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
	
}
