/*
 * Wizard entry for overriding a class's parent-class functions and tasks within a project. It
 * shows a fixed title and returns a fixed description as its signature.
 */
package ro.evvono.vlogdt.r2lparser;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class R2LOverrideWizardMethod extends  R2LOverrideWizardElementCommon {
	private static final String methodTitle = "Override Methods...";
	private static final String methodDescription = "Allows you to override functions and tasks of the parent classes";
	private static final long serialVersionUID = 1L;
	
	public R2LOverrideWizardMethod(RfProject inProject, RfClass rc) {
		super(inProject, rc, methodTitle, false);
	}
		
	@Override
	public String getSignature(RfTypesResolver optionalResolver) {
		// The resolver is ignored, so every instance reports the same text.
		return methodDescription;
	}
	
}
