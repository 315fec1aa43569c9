/*
 * Walks every hid object in the project and picks out calls to the library reporting functions
 * that come from one of the configured reporting macros. For each such call it looks for an
 * argument named id in the resolved call chain. A found, non-null id is handed to the subclass
 * through checkReportId; otherwise a "No ID specified" hit is added at the call's line.
 * initParameters has to run before runCheck, since it fills the set of function names the visitor
 * matches against.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractReportMacroIDCheck extends OVMComplianceCheck {
	/**
	 * Entries keep their leading backtick; checkHid prepends one to the bare macro name before the
	 * lookup.
	 */
	@CheckParameter(name = "reportingMacros", type = CheckParameterType.CSL_STRING, description = """
Comma separated list of reporting macros to be checked.""", defaultValue = "`xvm_info, `xvm_warning, `xvm_error, `xvm_fatal", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<String> reportingMacros;
	
	private class MethodCallVisitor extends RfHidVisitor {
		/**
		 * Set by setScope only for RfNamedElement declarations; for any other kind the previous
		 * value is kept and passed on to checkReportId.
		 */
		RfNamedElement scopeElement;
		
		@Override
		public void setScope(IRfNamedElement declElement) {
			if (declElement instanceof RfNamedElement) {
				scopeElement = (RfNamedElement) declElement;
			}
		}
		
		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}
		
		/**
		 * Every path returns true. Library files and waived paths are dropped before any element
		 * is resolved, and checkTimeout runs only once the hid is known to name a function.
		 */
		public boolean checkHid(RfHid hid) {
			String workingFile = LintUtils.normalizePath(parserPath.path);

			if (project.isOVMFile(workingFile)) {
				return true;
			}
			if (isPathSkipped(parserPath)) {
				return true;
			}
			
			IRfNamedElement hidElement = hid.getElement();
			if (hidElement == null || !(hidElement instanceof RfFunction)) {
				return true;
			}
			
			checkTimeout();
			
			if (!allowedMethods.contains(LintUtils.getElementFullName((IHid) hid))) {
				return true;
			}

			IReparseInfo reparseInfo = hid.getReparseInfo();
			if (!(reparseInfo instanceof ReparseInfo)) {
				return true;
			}
			
			// The macro name comes from the first entry of the reparse stack; a call written
			// through `xvm_info gives xvm_info here, which becomes `xvm_info for the lookup.
			String macroName = ((ReparseInfo) reparseInfo).getReparseStack()[0].getReparseMacroName();
			if (!reportingMacros.contains("`" + macroName)) {
				return true;
			}
			
			HidOccurrence occurrence = hid.getOccurrence();
			if (occurrence == null) {
				return true;
			}
			
			List<MethodCall> chain = MethodCallUtils.getMethodCalls(hid);
			if (chain == null || chain.isEmpty()) {
				return true;
			}
			
			// The first argument named id in any call of the chain wins; a null value for it moves
			// on to the remaining arguments and calls instead of counting as found.
			for (MethodCall call : chain) {
				if (call.argumentValuesMapRaw == null) {
					continue;
				}
				
				for (Map.Entry<IRfFieldElement, IHidObject> param : call.argumentValuesMapRaw.entrySet()) {
					if (param.getKey().getName().equals("id")) {
						if (param.getValue() == null) {
							continue;
						}
						
						// Returning here keeps checkReportId to at most one call per hid and skips
						// the missing-ID hit below.
						AbstractReportMacroIDCheck.this.checkReportId(param.getValue(), occurrence, macroName, scopeElement);
						return true;
					}
				}
			}
			
			addHit(parserPath, occurrence.getLine(),
					"No ID specified for " + macroName + "!",
					null);
			
			return true;
		}
		
	}

	protected AbstractReportMacroIDCheck(OVMProject project, OVMComplianceCategory lintChkCat) {
		super(project, lintChkCat);
	}
	
	protected boolean reportEnabled = true;
	
	private HashSet<String> allowedMethods;
	
	@Override
	public void initParameters() {
		super.initParameters();
		allowedMethods = new HashSet<>();
		// Kind 1 allows the ovm names and kind 2 the uvm names; any other kind leaves the set
		// empty, so no call matches and nothing is reported.
		if (project.getLibraryKind() == 1) {
			allowedMethods.add("ovm_pkg::ovm_report_object.ovm_report_info");
			allowedMethods.add("ovm_pkg::ovm_report_object.ovm_report_warning");
			allowedMethods.add("ovm_pkg::ovm_report_object.ovm_report_error");
			allowedMethods.add("ovm_pkg::ovm_report_object.ovm_report_fatal");
			
			allowedMethods.add("ovm_pkg::ovm_report_info");
			allowedMethods.add("ovm_pkg::ovm_report_warning");
			allowedMethods.add("ovm_pkg::ovm_report_error");
			allowedMethods.add("ovm_pkg::ovm_report_fatal");
		} else if (project.getLibraryKind() == 2) {
			allowedMethods.add("uvm_pkg::uvm_report_info");
			allowedMethods.add("uvm_pkg::uvm_report_warning");
			allowedMethods.add("uvm_pkg::uvm_report_error");
			allowedMethods.add("uvm_pkg::uvm_report_fatal");

			allowedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
			allowedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_warning");
			allowedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_error");
			allowedMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");
			
			allowedMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
			allowedMethods.add("uvm_pkg::uvm_report_object.uvm_report_warning");
			allowedMethods.add("uvm_pkg::uvm_report_object.uvm_report_error");
			allowedMethods.add("uvm_pkg::uvm_report_object.uvm_report_fatal");
			
			allowedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");
			allowedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_warning");
			allowedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_error");
			allowedMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");
			
			allowedMethods.add("uvm_pkg::uvm_report_message.set_report_message");
		}
	}

	@Override
	public void runCheck() {
		MethodCallVisitor methodCallVisitor = new MethodCallVisitor();
		
		RfProject project = this.project.getRfProject();
		try {
			// Any exception thrown during the walk ends it; the exception is reported to the
			// project against this check and also logged.
			project.visitHidObject(null, methodCallVisitor);
		} catch (Exception ex) {
			this.project.notifyCheckException(this, ex);
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	protected abstract void checkReportId(IHidObject id, HidOccurrence occurrence, String macroName,
			RfNamedElement scopeElement);
	
	/**
	 * Strips the first and last characters when LintUtils considers the string quoted, so ID1
	 * written with its surrounding quotes becomes ID1; an unquoted string gives null.
	 */
	protected String unquote(String str) {
		if (!LintUtils.isQuoted(str)) {
			return null;
		}
		return str.substring(1, str.length() - 1);
	}
	
	private boolean isPathSkipped(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
