package ro.evvono.dvt.ui.refactor.add;

import java.util.Set;

import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.IRefactorDesignElementAlgorithm;

/**
 * The interface that must be implemented by the algorithm that provides data for the Add Design
 * Element refactor Wizard.
 * 
 */
public interface IRefactorAddAlgorithm extends IRefactorDesignElementAlgorithm {

	/**
	 * Returns all the Design Elements from which the user can choose
	 */
	Set<RefactorInputWrapper> getInputs();

	/**
	 * Returns the title for the Wizard page.
	 * 
	 * @param addableElements
	 */
	String buildTitle(Set<RefactorInputWrapper> addableElements);

}
