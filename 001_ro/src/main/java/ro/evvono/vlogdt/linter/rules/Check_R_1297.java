/*
 * Reports calls to the methodology's port_base connect function whose "provider" argument is
 * reached through a field whose class derives from the methodology's TLM FIFO class. runCheck
 * builds the full names of that connect function and of the FIFO class from the project's library
 * kind and resolves the FIFO class into a field. It then walks every hierarchical identifier in
 * the project with an anonymous visitor. The visitor skips library files and waived paths, keeps
 * only method calls that resolve to that exact connect function, and examines the arguments of
 * each call. fifoClass must be resolved before the walk because the visitor reads it.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * 
 * @ID R.1297
 * @description Analyse all calls to *_port_base.connect() and see if the port
 *              is connected to a TLM FIFO port (*_tlm_fifo)
 * 
 *              E.g:
 * 
 *              vip.ap.connect(adp.get_ap); // allowed
 * 
 *              vip.port.connect(tlm_fifo.get_export); // not allowed
 * 
 *              Rule supports pre-waiving.
 *
 */
@CheckVersion("23.2.26")
@CheckID(value = "R.1297")
@CheckName(value = "R.1297")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.COMPONENT, RuleLabel.ANALYSIS_PORT, RuleLabel.VERIFICATION })
@CheckTitle(value = "When making connections between components connect a port directly to an export without any intermediate FIFO")
@CheckDescription(value = "The connection between two components should be a direct port-to-export connection. " + 
		"Connecting any port or analysis port to a fifo port (uvm_tlm_fifo family) is not recommended.\n" + 
		"\n" + 
		"Examples:\n" + 
		"my_agent.port.connect(tlm_fifo.get_export);     // not allowed\n" + 
		"my_agent.ap.connect(adp.get_ap);                // allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_R_1297 extends OVMComplianceCheck {
	
	// FIFO base class resolved at the start of each runCheck; every provider field's class is
	// tested against it.
	private RfClass fifoClass;
	

	public Check_R_1297(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Pre-waiving works through this test: a file whose path the project waivers cover for this
	// check contributes no hits.
	public boolean isIgnoredPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void runCheck() {
		// This has the form "<prefix>_pkg::<prefix>_port_base.connect" and is compared with
		// RfFunction.getFullName by equals, so a connect function with any other full name is
		// skipped.
		String connectFullName = OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_port_base.connect");
		
		String fifoClassName = OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_tlm_fifo");
		fifoClass = project.getRfProject().getClass(fifoClassName, true);
		// Without the FIFO class there is nothing to test against, so the check reports one hit
		// with no macro info and examines no calls.
		if (fifoClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + fifoClassName + "' not found!");
			return;
		}

		RfHidVisitor visitor = new RfHidVisitor() {
			public boolean checkFifoConnection(RfHid hid) {
				// parserPath is visitor state that gives the file of the identifier being visited;
				// identifiers in the methodology library's own files are skipped.
				String s = LintUtils.normalizePath(parserPath.path);
				if (project.isOVMFile(s)) {
					return true;
				}
				if(isIgnoredPath(parserPath)) {
					return true;
				}

				if (!hid.isMethodCall(false)) {
					return true;
				}

				IRfNamedElement element = hid.getElement();
				
				if (!(element instanceof RfFunction)) {
					return true;
				}
				
				// The timeout is checked only for identifiers that resolve to a function, after
				// the cheaper filters above.
				checkTimeout();
				
				if (!((RfFunction) element).getFullName().equals(connectFullName)) {
					return true;
				}
				
				// A single identifier can yield several method calls, and each call's argument map
				// is scanned separately.
				for (MethodCall mc : MethodCallUtils.getMethodCalls(hid)) {
					if (mc.argumentValuesMapRaw == null || mc.argumentValuesMapRaw.isEmpty()) {
						continue;
					}
					for (Map.Entry<IRfFieldElement, IHidObject> entry : mc.argumentValuesMapRaw.entrySet()) {
						IRfNamedElement key = entry.getKey();
						if (!(key instanceof RfField)) {
							continue;
						}
						// Only the argument bound to the parameter named "provider" matters. A map
						// holds each key once, so the breaks below end the scan as soon as that
						// entry has been handled.
						if (!((RfField) key).getName().equals("provider")) {
							continue;
						}
						
						IHidObject value = entry.getValue();
						if (!(value instanceof RfHid)) {
							break;
						}
						
						// For tlm_fifo.get_export the value identifier is get_export and its
						// parent is tlm_fifo, so the class tested is the one
						// LintUtils.getClassOfField returns for the tlm_fifo field.
						Hid parentHid = ((RfHid) value).getParentHid();
						if (!(parentHid instanceof RfHid)) {
							break;
						}
						IRfNamedElement element2 = parentHid.getElement();
						if (!(element2 instanceof RfField)) {
							break;
						}
						
						RfClass rc = LintUtils.getClassOfField((RfField) element2);
						if (rc != null && LintUtils.hasAncestor(rc, fifoClass)) {
							// The message names the parent of the connect identifier, i.e. the
							// port being connected, such as vip.port in vip.port.connect(...).
							addHits(parserPath, hid, "Connecting the '" + LintUtils.getHidPath(hid.getParentHid()) + "' port to a FIFO port is not allowed!");
						}
						break;
					}
				}	
				return true;
			}

			@Override
			public boolean visit(IHidObject object) {
				return checkFifoConnection((RfHid) object);
			}
		};

		project.getRfProject().visitHidObject(null, visitor);
	}
}
