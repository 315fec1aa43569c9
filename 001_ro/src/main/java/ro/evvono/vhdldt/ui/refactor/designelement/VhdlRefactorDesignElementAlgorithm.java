package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class VhdlRefactorDesignElementAlgorithm {
	protected List<IRfInstanceElement> instances = new ArrayList<IRfInstanceElement>();
	protected RfProject project; 
	protected VhdlRefactorInputWrapperFactory inputWrapperFactory = new VhdlRefactorInputWrapperFactory();
	protected VhdlRefactorTextChangeFactory   textChangeFactory = new VhdlRefactorTextChangeFactory();
		
	/**
	 * 
	 * @param outputFile - the file for which we want to add the action
	 * @return the change for the file
	 */
	public TextFileChange createTextFileChange(IFile outputFile) {
		// Every change is created with the same fixed label, whichever file it targets.
		return new VhdlTextFileChange("change 1", outputFile);
	}

	/**
	 * Returns the number of passes for this refactoring engine.
	 */
	public int getStartIndex() {
		// A single pass is always reported.
		return 1;
	}
	
	/**
	 * Sets the project corresponding to the given project resource
	 * @param jproject
	 */
	public void setProject(IProject jproject) {
		// The result is null when the resource has no model project; hasProject reports this case.
		project = RfManager.getInstance().getRfProject(jproject);
	}
	
	public boolean hasProject() {
		if (project != null) {
		  return (true);
		} else {
		  return (false);
		}
	}
	
	/**
	 * Instances are appended, so repeated calls accumulate them and can add duplicates.
	 */
	public void addInstances(List<IRfInstanceElement> list_instances) {
		
		for (IRfInstanceElement i: list_instances) {
			this.instances.add(i);
		}
	}
	
	
}
