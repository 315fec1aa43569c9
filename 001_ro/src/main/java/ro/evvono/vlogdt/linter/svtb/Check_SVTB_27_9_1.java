/*
 * Reports data declarations whose associated type is a modport when the declared name lacks the
 * "_mp" suffix. runCheck hands this object to DataDeclarationChecker, which calls back checkField
 * for each field and onElement between elements. Each hit stores the field itself as autofix info.
 * getFixFailureDetail later reads that field back to name it when a fix fails.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_9_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("SVTB.27.9.1")
@CheckName("SVTB.27.9.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.MODPORT, RuleLabel.VIRTUAL_INTERFACE})
@CheckTitle("Name all modport virtual interfaces with the _mp suffix")
@CheckDescription("Name all modport virtual interfaces with the _mp suffix.\n" +
                  "Do not confuse this rule with modport definition naming conventions.\n" +
                  "\n" +
                  "Example:\n" +
                  "virtual my_bus_if.bfm_mp my_bus_mp; // Virtual interface to the bfm modport of my bus interface\n" +
                  "\n" +
                  "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_27_9_1.class)
public class Check_SVTB_27_9_1 extends OVMComplianceCheck implements IDataDeclarationCheck {
	
	public Check_SVTB_27_9_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// The checker drives the walk. This class only reacts through its IDataDeclarationCheck
		// callbacks.
		new DataDeclarationChecker(project, this).checkAll();
	}
	
	@Override
	public void checkField(RfField dataElement) {
		// Fields without an associated type cannot be modport-typed, so they are skipped.
		IRfNamedElement parent = dataElement.getAssociatedType();
		if (parent == null) {
			return;
		}
		if (parent instanceof RfModport) {
			String fieldName = dataElement.getName();
			// The suffix test is case-sensitive: "bus_MP" is reported, while "bus_mp" is accepted.
			if (!fieldName.endsWith("_mp")) {
				// The field is wrapped as autofix info so getFixFailureDetail can recover its name
				// from the hit.
				addHit(dataElement,
								"Virtual modport '" + fieldName + "' of '" + ((RfModport)parent).getFullName() +
									"' does not end with _mp!",
								new VerissimoAutofixAdditionalInfo(dataElement));
			}
		}
	}
	
	@Override
	public void onElement() {
		// Only lets the run stop on timeout. The per-field work happens in checkField.
		checkTimeout();
	}
	
	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		// Returns null unless the stored element is an RfNamedElement. Otherwise it returns text
		// such as "virtual modport 'bus'".
		VerissimoAutofixAdditionalInfo data = hit.getAutofixInfo();
		if(data == null) {
			return null;
		} else {
			Object firstObj = data.getElement();
			if(!(firstObj instanceof RfNamedElement)) {
				return null;
			} else {
				return "virtual modport '" + ((RfNamedElement)firstObj).getName() + "'";
			}
		}
	}
}
