/*
 * Tells the shared quick-fix framework which Vlog classes build the design-element quick fixes. It
 * ties itself to the Vlog project nature through getNature. Each of the three factory methods
 * returns a new fix object built from its arguments, so no state is kept between calls.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.util;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IDesignElementQuickFixContributor;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddParameterQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateModuleInstanceQuickFix;

/**
 * Vlog quick fix contributor for DVTExtensions.  
 */
public class VlogDesignElementQuickFixContributor implements IDesignElementQuickFixContributor {

	/**
	 * @return extension's nature
	 */
	public String getNature() {
		// This is the nature identifier that links the contributor to Vlog projects.
		return "ro.evvono.vlogdt.VlogNature";
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IDesignElementQuickFixContributor#getAddPortQuickFix(org.eclipse.core.resources.IMarker, org.eclipse.jface.text.ITextViewer, ro.evvono.dvt.model.reflection.IRfInstanceElement, ro.evvono.dvt.model.reflection.IRfDesignElement, ro.evvono.dvt.model.reflection.IRfDesignElement, java.util.Set)
	 */
	public AbstractQuickFix getAddPortQuickFix(IMarker qfMarker, ITextViewer textViewer,
			IRfInstanceElement instance, IRfDesignElement destinationMethodParentDE,
			IRfDesignElement triggerDesignScope, Set<IHid> unconnectedPorts) {
		// The unconnected ports are passed before the two design elements, which is not the order
		// the interface method takes them in.
		return new AddPortQuickFix(qfMarker, textViewer, instance, unconnectedPorts, destinationMethodParentDE, triggerDesignScope);
	}

	public AbstractQuickFix getAddGenericQuickFix(IMarker qfMarker, ITextViewer textViewer,
			IRfInstanceElement instance, IRfDesignElement destinationMethodParentDE,
			IRfDesignElement triggerDesignScope) {
		// A request for a generic quick fix is answered with a parameter-adding fix. That fix gets
		// every argument except the port set.
		return new AddParameterQuickFix(qfMarker, textViewer, instance, destinationMethodParentDE,
				triggerDesignScope);
	}

	public AbstractQuickFix getUpdateInstanceQuickFix(IMarker qfMarker, ITextViewer textViewer,
			IRfInstanceElement instance, IRfDesignElement destinationMethodParentDE,
			IRfDesignElement triggerDesignScope, List<IHidOperator> instanceConnections,
			Collection<? extends IRfPortElement> modulePorts) {
		// Only the instance, its existing connections and the module ports are passed on. The two
		// design-scope arguments are not used here.
		return new UpdateModuleInstanceQuickFix(qfMarker, textViewer, instance, instanceConnections, modulePorts);
	}
	
}
