package ro.evvono.dvt.customdialog.widgets.sv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.customdialog.widgets.BaseSelector;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.TypesViewLabelProvider;

/**
 * A class selector for SystemVerilog
 *
 */
public class ClassSelector extends BaseSelector {
	
	private String fBaseClassName;
	private boolean fExcludeVirtual;
	private boolean fShowDefaultParams;
	
	/**
	 * @param parent
	 * @param style
	 */
	public ClassSelector(Composite parent, int style) {
		super(parent, style);
	}

	/** Default elements
	 * @see ro.evvono.dvt.customdialog.widgets.BaseSelector#getDefaultElements()
	 */
	@Override
	protected RfTreeElementWrapper[] getDefaultElements() {
		// Placeholder rows for the selector when no real project data is in use.
		return new RfTreeElementWrapper[] {
				new RfTreeElementWrapper("Class_A"),
				new RfTreeElementWrapper("Class_B"),
				new RfTreeElementWrapper("Class_C")
		};
	}

	static class NoParamsViewLabelProvider extends TypesViewLabelProvider {

		@Override
		public String getText(Object object) {
			String text = super.getText(object);
			
			// Cuts the label at the first '#', dropping the parameter list, so "Fifo#(8)" is shown
			// as "Fifo"; a label without '#' is returned unchanged.
			int index = text.indexOf('#');
			return index < 0 ? text : text.substring(0, index);
		}
		
	}

	/** Select the appropriate label provider
	 * @see ro.evvono.dvt.customdialog.widgets.BaseSelector#getLabelProvider()
	 */
	@Override
	public TypesViewLabelProvider getLabelProvider() {
		// The provider is chosen on every call, so a change to the flag takes effect on the next
		// request.
		if (getShowDefaultParams()) {
			return new TypesViewLabelProvider();
		} else {
			return new NoParamsViewLabelProvider();
		}
	}
	
	
	/**
	 * Compute the elements
	 * @see ro.evvono.dvt.customdialog.widgets.BaseSelector#computeElements()
	 */
	@Override
	public Object[] computeElements() {
		// get the project
		IProject project = getProject();
		
		// Each failed check returns a single message element in place of class entries, so the
		// tree shows why nothing is listed.
		if (project == null) {
			return makeMessageElements("Unable to infer project from current selection");
		} 
		
		//now check the nature
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) {
			return makeMessageElements("Project '" + project.getName() + "' does not have the Verilog nature!");
		}
		
		// get the reflection project
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return makeMessageElements("Project '" + project.getName() + "' is not properly configured!");
		}
		
		// get the children list
		List<RfNamedElement> list = null;
		if (fBaseClassName != null) {
			// must get for a base class
			final RfClass rc = rfProject.getClass(fBaseClassName, false);
			// Only a miss is reported here; the name is looked up with the second argument false,
			// and the instanceof test adds nothing beyond the null check.
			if ((rc == null) || !(rc instanceof RfClass)) {
				return makeMessageElements("No class called " + getBaseClassName() + " in project '" + project.getName() + "'");
			}

			// list of children
			list = new ArrayList<RfNamedElement>();
			getRecursiveClassChildren(list, (RfClass) rc);
		} else {
			// no base class, return all the classes defined
			list = Arrays.asList(rfProject.getAllClasses());
		}
		
		List<IDVTElementWrapper> wrapperList = new ArrayList<IDVTElementWrapper>();
		
		// create the tree element wrapper
		if (list.isEmpty()) {
			// This message names the base class even when none was set, so with no classes in the
			// project it reads "No children for class called null".
			return makeMessageElements("No children for class called " + getBaseClassName() + " in project '" + project.getName() + "'");
		} else {
			for (RfNamedElement clazz : list) {
				wrapperList.add(new RfTreeElementWrapper(clazz));
			}
		}
		
		return wrapperList.toArray();
	}

	/**
	 * Walks every descendant of clazz depth-first, appending into the caller's list; clazz itself
	 * is never added.
	 */
	private void getRecursiveClassChildren(List<RfNamedElement> list,
			RfClass clazz) {
		Collection<RfClass> children = clazz.getChildren();
		
		// A class with no children yields null here rather than an empty collection, which ends
		// the recursion.
		if (children == null) {
			return;
		}
		
		// Matching children are added before any recursion, so the list is ordered level by level
		// within each subtree: all direct children of a class come before their descendants.
		for (RfClass rc : children) {
			// With fExcludeVirtual set, a virtual class is left out of the list, but its children
			// are still visited by the recursive pass.
			if (!fExcludeVirtual || !rc.isVirtual()) {
				list.add(rc);
			}
		}
		
		for (RfClass rc : children) {
			getRecursiveClassChildren(list, rc);
		}
		
	}

	/**
	 * Helper function to create a message wrapper array
	 * @param message
	 * @return
	 */
	private RfTreeElementWrapper[] makeMessageElements(String message) {
		return new RfTreeElementWrapper[] {
				new RfTreeElementWrapper(message)
		};
	}
	
	/**
	 * Sets the base class with the given name 
	 * @param value
	 */
	public void setBaseClassName(String value) {
		fBaseClassName = value;
	}
	
	/**
	 * Returns the base class name
	 * @return
	 */
	public String getBaseClassName() {
		return fBaseClassName;
	}
	
	/**
	 * Sets the excludeVirtual flag
	 * @param excludeVirtual
	 */
	public void setExcludeVirtual(boolean excludeVirtual) {
		this.fExcludeVirtual = excludeVirtual;
	}
	
	/**
	 * Returns the excludeVirtual field
	 * @return
	 */
	public boolean getExcludeVirtual() {
		return fExcludeVirtual;
	}
	
	
	public void setShowDefaultParams(boolean showDefaultParams) {
		this.fShowDefaultParams = showDefaultParams;
	}
	
	public boolean getShowDefaultParams() {
		return this.fShowDefaultParams;
	}
}
