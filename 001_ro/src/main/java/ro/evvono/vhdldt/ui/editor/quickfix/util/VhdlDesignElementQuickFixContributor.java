/*
 * Supplies VHDL quick-fix objects for design-element problems reported through markers. Each
 * factory method builds a new fix from the marker, the text viewer and the elements involved, and
 * keeps no state between calls. The caller chooses which fix it needs; this class only maps that
 * request to a concrete fix type.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.util;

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
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddGenericQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.UpdateEntityInstanceQuickFix;

/**
 * IDesignElementQuickFixContributor for Vhdl
 * 
 */
public class VhdlDesignElementQuickFixContributor implements IDesignElementQuickFixContributor {

	@Override
	public String getNature() {
		// Returns the same constant nature identifier on every call.
		return "ro.evvono.vhdldt.VhdlNature";
	}

	@Override
	public AbstractQuickFix getAddPortQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instanceElement,
			IRfDesignElement designElement, IRfDesignElement triggerDesignScope,
			Set<IHid> undeclaredPortConnections) {
		// The constructor takes its arguments in a different order from this method: the
		// undeclared connections come before the design element and the trigger scope.
		return new AddPortQuickFix(marker, viewer, instanceElement, undeclaredPortConnections, designElement,
				triggerDesignScope);
	}

	@Override
	public AbstractQuickFix getAddGenericQuickFix(IMarker marker, ITextViewer viewer,
			IRfInstanceElement instanceElement, IRfDesignElement designElement,
			IRfDesignElement triggerDesignScope) {
		// Arguments pass through in the same order they arrive.
		return new AddGenericQuickFix(marker, viewer, instanceElement, designElement, triggerDesignScope);
	}

	@Override
	public AbstractQuickFix getUpdateInstanceQuickFix(IMarker marker, ITextViewer viewer,
			IRfInstanceElement instanceElement, IRfDesignElement designElement,
			IRfDesignElement triggerDesignScope, List<IHidOperator> instancePortConnections,
			Collection<? extends IRfPortElement> designElementPorts) {
		// Only the instance, its port connections and the design element's ports reach the fix;
		// designElement and triggerDesignScope are not passed on.
		return new UpdateEntityInstanceQuickFix(marker, viewer, instanceElement, instancePortConnections,
				designElementPorts);
	}
}
