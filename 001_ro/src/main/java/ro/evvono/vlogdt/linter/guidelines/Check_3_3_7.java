/*
 * Flags banned sequence API methods in every sequence class that is not null, not an OVM element
 * and not in a waived file. For each locally declared method that has a declaration, a hit is made
 * when its own name is in the banned set, reported as an override. Another hit is made for each
 * hid in its body that resolves to a function with a banned name. Matching is by bare name only,
 * so any function called lock is flagged whatever class owns it.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * XVM.3.3.7 - Specific sequence APIs methods shall not be called
 */
@CheckVersion("3.1")
@CheckID("XVM.3.3.7")
@CheckName("XVM.3.3.7")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.BANNED_API, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Disallowed Methods")
@CheckDescription("The following methods are specifically not allowed and shall not be utilized or overridden: post_body(), get_current_item(), start_default_sequence(), get_num_reqs_sent(), get_num_rsps_received(), set_num_last_reqs(), get_num_last_reqs(), last_req(), set_num_last_rsps(), get_num_last_rsps(), last_rsp(), execute_item(), lock().\n\n"
		+ "Check supports pre-waiving.")
public class Check_3_3_7 extends OVMComplianceCheck {

	public Check_3_3_7(OVMProject p, OVMComplianceCategory c) {
		super(p, c); 
	}

	// Exact, case-sensitive names with no parentheses, compared against RfFunction.getName().
	private static final Set<String> disallowedMethods = new HashSet<>(Arrays.asList(
			"post_body",
			"get_current_item",
			"start_default_sequence",
			"get_num_reqs_sent",
			"get_num_rsps_received",
			"set_num_last_reqs",
			"get_num_last_reqs",
			"last_req",
			"set_num_last_rsps",
			"get_num_last_rsps",
			"last_rsp",
			"execute_item",
			"lock"
	));

	@Override
	public void runCheck() {
		for (RfClass rfClass : project.sequenceClasses.values()) {

			if (rfClass == null) {
				continue;
			}

			if (project.isOVMElement(rfClass)) {
				continue;
			}

			if (isFileWaived(rfClass.getFile())) {
				continue;
			}

			// Copying into a fresh list turns a null result from getLocalMembers into an empty
			// loop.
			ArrayList<RfFunction> methodsToCheck = new ArrayList<>();
			List<RfFunction> declaredMethods = rfClass.getLocalMembers(RfFunction.class);
			if (declaredMethods != null) {
				methodsToCheck.addAll(declaredMethods);
			}

			checkTimeout();
			for (RfFunction method : methodsToCheck) {
				// Methods without a declaration are skipped because the declaration's parser path
				// is where call hits are placed.
				if ((method == null) || (method.getDeclaration() == null) ) {
					continue;
				}
				// Every hid is kept, so two calls to lock() in one method give two hits.
				final Collection<RfHid> methodCalls = LintUtils.collectHids(method, LintUtils.HidVisitorContext::getHid, this);

				// A method whose name is in the set is reported as overridden simply because the
				// class declares it, whether or not a parent declares it.
				if(disallowedMethods.contains(method.getName())){
					addHit(method, "'"+ method.getName() +"()' is overridden in '" + rfClass.getName()+"'");	
				}

				for (RfHid mc : methodCalls) {
					IRfNamedElement ele = mc.getElement();
					if (ele instanceof RfFunction) {
						RfFunction calledTask = (RfFunction) ele;
						if (calledTask != null && disallowedMethods.contains(calledTask.getName())) {
							// The hit is placed in the method's declaration file at the occurrence
							// of the calling hid.
							addHit(method.getDeclaration().getParserPath(), mc.getOccurrence(), "'" + calledTask.getName() + "()' is used in '" + rfClass.getName() + "'!");
						}
					}
				}
			}
		}
	}

	// A class with no file is never treated as waived; otherwise the project waivers decide by
	// parser path.
	private boolean isFileWaived(RfFileDef fileDef) {
		if (fileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

}
