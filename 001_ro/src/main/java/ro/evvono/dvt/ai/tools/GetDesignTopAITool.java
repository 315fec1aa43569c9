/*
 * Names the design top for a project. It prefers the top kept in memory for that project when it
 * holds a named element, and otherwise falls back to the base class's getDesignTopName.
 */
package ro.evvono.dvt.ai.tools;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ls.lazyTree.DHInMemoryTopSaver;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

public class GetDesignTopAITool extends AbstractGetDesignTopAITool {
	@Override
	protected String getTopResult(BooleanSupplier isCanceled, IProject targetProject) {
		NamedElementAndConfigInfo savedTop = DHInMemoryTopSaver.INSTANCE.restoreTop(targetProject);
		IRfNamedElement selected = savedTop == null ? null : savedTop.getNamedElement();
		String topResult;
		if (selected == null) {
			topResult = getDesignTopName(targetProject);
		} else {
			topResult = getElementName(selected);
		}
		return topResult;
	}

	/**
	 * A VHDL architecture is reported by its entity's name; every other element by its own name.
	 */
	private String getElementName(IRfNamedElement element) {
		return element instanceof RfArchitecture ? ((RfArchitecture) element).getEntityName() : element.getName();
	}
}
