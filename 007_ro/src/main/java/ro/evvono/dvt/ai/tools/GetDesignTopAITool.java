/*
 * Reports the name of the design top for a project, taken from the design hierarchy tops. No tops
 * gives the no-top message, more than one gives the dummy-root message, and a single top gives its
 * name.
 */
package ro.evvono.dvt.ai.tools;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.GetTopsResult;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDHUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

public class GetDesignTopAITool extends AbstractGetDesignTopAITool {

	@Override
	protected String invokeInternal(BooleanSupplier isCanceled, IProject iProject) {
		GetTopsResult tops = LazyDHUtils.getInstance().getTops(iProject);
		
		if (tops == null || tops.getTops().isEmpty()) {
			return noTopSet(iProject);
		}
		
		if (tops.getTops().size() > 1) {
			return dummyRootTopSelected(iProject);
		}
		
		// With a single top, a VHDL RfArchitecture reports its entity name rather than the
		// architecture's own name.
		IRfNamedElement rootElement = tops.getTops().get(0);
		
		if (rootElement == null) {
			return noTopSet(iProject);
		}
		
		// this is required for VHDL where we have architectures added to the tops
		return (rootElement instanceof RfArchitecture ? ((RfArchitecture) rootElement).getEntityName() : rootElement.getName());
	}
	
}
