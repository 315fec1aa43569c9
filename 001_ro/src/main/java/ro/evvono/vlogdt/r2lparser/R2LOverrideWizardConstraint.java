/*
 * Wizard entry for overriding a class's parent-class constraints within a project. It shows a
 * fixed title and returns a fixed description as its signature.
 */
package ro.evvono.vlogdt.r2lparser;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LOverrideWizardConstraint extends R2LOverrideWizardElementCommon {
	private static final String constraintTitle = "Override Constraints...";
	private static final String constraintDescription = "Allows you to override constraints of the parent classes";
	private static final long serialVersionUID = 1L;
	
	public R2LOverrideWizardConstraint(RfProject inProject, RfClass rc) {
		super(inProject, rc, constraintTitle, false);
	}
		
	@Override
	public String getSignature(RfTypesResolver optionalResolver) {
		// The resolver is ignored, so every instance reports the same text.
		return constraintDescription;
	}
	
}
