/*
 * Reports every field whose declared type resolves to a queue but whose name lacks the configured
 * suffix. runCheck hands a visitor lambda to the project's accept method. The lambda ignores
 * anything that is not a field and unwraps type aliases. It keeps only list types marked as queues
 * and reports names that do not end with the suffix.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("19.1.48")
@CheckID("SVTB.27.15")
@CheckName("SVTB.27.15")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Queue variables suffix")
@CheckDescription("All queue variables should have a <suffix> suffix.\n" +
				"\n" +
				"Examples for suffix='_q':\n" +
				"\n" +
				"int my_queue[$]; // not allowed\n" +
				"int my_queue_q[$]; // allowed\n" +
				"bit [7:0] data_q[$]; // allowed")
public class Check_SVTB_27_15 extends OVMComplianceCheck {

	// Compared with endsWith, so case matters; an empty suffix lets every queue name pass.
	@CheckParameter(defaultValue = "_q", description = "The suffix of the queue variable.", name = "suffix", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String suffix;

	public Check_SVTB_27_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The lambda returns true on every path, whether the element was skipped, accepted or
		// reported.
		project.getRfProject().accept(e ->  {
			if (!(e instanceof RfField)) {
				return true;
			}
		
			// Detect queues and check if the queue variable suffix matches the rule
			RfField queueField = (RfField) e;
			// The timeout is checked only for fields, after the non-field elements have been
			// filtered out.
			checkTimeout();
			IRfNamedElement associatedType = queueField.getAssociatedType();
			// Follows alias chains to the underlying type, so a field typed by an alias of an
			// alias of a queue is still found. A chain that ends in null stops the loop, and the
			// field is then skipped at the next test.
			while (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getAssociatedType(); 
			}
			if (!(associatedType instanceof RfListType)) {
				return true;
			}
			RfListType listType = (RfListType) associatedType;
			// List types other than queues pass without a hit.
			if (!listType.isQueue()) {
				return true;
			}
			// we found a queue
			String name = queueField.getName();
			if (name.endsWith(suffix)) {
				return true;
			}
			
			addHit(
					e,
					"Queue " + e.getFullName() + " should have a name that ends with the suffix " + "'" + suffix + "'"
							+ "!");
			return true;
		});
	}
}
