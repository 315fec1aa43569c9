/*
 * Supplies a single lazily created instance of the shared semantic-errors manager whose reparse
 * and clean hooks take no action for a project.
 */
package ro.evvono.vhdldt.model.reflection.semantic;

import org.eclipse.core.resources.IProject;

public class SemanticErrorsManager extends SemanticErrorsManagerCommon {
	
	private static SemanticErrorsManager instance;
	
	public static SemanticErrorsManager getInstance() {
		if (instance == null) {
			instance = new SemanticErrorsManager();
		}
		return instance;
	}
	

	@Override
	protected void onReparsed(IProject project) {
		
	}

	@Override
	protected void onCleaned(IProject project) {
		
	}

}
