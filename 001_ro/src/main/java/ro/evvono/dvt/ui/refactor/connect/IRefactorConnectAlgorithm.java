/*
 * Declares the contract for algorithms that compute and validate the RefactorInputWrapper entries
 * needed to connect a source port to a destination port. Each operation comes in two forms: one
 * takes DVTNode tree nodes, and the other takes string arrays together with an Eclipse project and
 * a progress monitor.
 */
package ro.evvono.dvt.ui.refactor.connect;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.refactor.designelement.IRefactorDesignElementAlgorithm;

public interface IRefactorConnectAlgorithm extends IRefactorDesignElementAlgorithm {

	public void setRefactorInput(DVTRefactorConnectWizardInput dvtRefactorConnectWizardInput);

	Set<RefactorInputWrapper> computeChangeWrappers(DVTNode source, IRfPortElement sourcePort,
			DVTNode target, IRfPortElement destPort);

	Set<RefactorInputWrapper> computeChangeWrappers(String[] source, IRfPortElement sourcePort,
			String[] dest, IRfPortElement destPort, IProject project, IProgressMonitor monitor);

	Set<RefactorInputWrapper> computeDirectChangeWrappers(String[] source, IRfPortElement sourcePort, String[] dest,
			IRfPortElement destPort, IProject project, IProgressMonitor monitor);

	Set<RefactorInputWrapper> computeIndirectChangeWrappers(String[] source, IRfPortElement sourcePort, String[] dest,
			IRfPortElement destPort, IProject project, IProgressMonitor monitor);

	/**
	 * Returns a String result for the given endpoints and the wizard input passed here.
	 */
	String validateWrappers(DVTNode source, IRfPortElement sourcePort, DVTNode target, IRfPortElement destPort,
			DVTRefactorConnectWizardInput input);

	/**
	 * String-array form of the validation, which also reports progress through the monitor.
	 */
	String validateWrappers(String[] source, IRfPortElement sourcePort, String[] target, IRfPortElement destPort,
			IProject project, DVTRefactorConnectWizardInput input, IProgressMonitor monitor);


}
