/*
 * Base state for a design-element refactoring. setProject resolves an Eclipse project to its
 * Verilog model project, and hasProject reports whether that lookup found one, so check it before
 * using project. Instances to process build up across addInstances calls, next to factories for
 * input wrappers and text changes.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class VlogRefactorDesignElementAlgorithm {

	protected List<IRfInstanceElement> instances = new ArrayList<IRfInstanceElement>();
	protected RfProject project;

	protected VlogRefactorInputWrapperFactory inputWrapperFactory = new VlogRefactorInputWrapperFactory();

	protected VlogRefactorTextChangeFactory textChangeFactory = new VlogRefactorTextChangeFactory();

	public VlogRefactorDesignElementAlgorithm() {
	}

	/**
	 * The start index is fixed at 0.
	 */
	public int getStartIndex() {
		return 0;
	}

	public void setProject(IProject project) {
		// The manager lookup can yield null, which hasProject then reports as false.
		this.project = RfManager.getInstance().getVlogProject(project);
	}

	public boolean hasProject() {
		if (project != null) {
			return true;
		}
		return false;
	}

	public TextFileChange createTextFileChange(IFile file) {
		// Every change created here carries the same label, RefactorPortChange.
		return new VlogTextFileChange("RefactorPortChange", file);
	}

	public void addInstances(List<IRfInstanceElement> instanceIn) {
		// Appends to what is already held, so repeated calls build up and duplicates are kept.
		this.instances.addAll(instanceIn);
	}
}
