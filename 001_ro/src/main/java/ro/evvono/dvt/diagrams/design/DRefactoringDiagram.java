/*
 * Implements the diagram contract with a constructor that keeps none of its arguments. Every
 * accessor returns null except getDepth, which returns -1, and refresh and clear do nothing.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInfo;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInstanceInfo;

public class DRefactoringDiagram implements DDiagram {

	public DRefactoringDiagram(IProject project, PreviewDiagramInfo value, NLConfig config) {
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return null;
	}

	public NLConfig getConfig() {
		return null;
	}

	@Override
	public IProject getProject2() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getLabel() {
		return null;
	}

	public PreviewDiagramInstanceInfo getInstanceInfo() {
		return null;
	}

	/**
	 * Callers get the fixed value -1 here, not a depth taken from the preview info passed to the
	 * constructor.
	 */
	public int getDepth() {
		return -1;
	}

	public List<PreviewDiagramInstanceInfo> getInstances() {
		return null;
	}

	public String getLabel2() {
		return null;
	}

	public void refresh() {	}

	public void clear() {	}

	public IRfNamedElement getElement() {
		return null;
	}
	
	

}
