package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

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

/**
 * A language's quick fixes on the instances of its design elements (modules, entities...): the
 * language is picked by the nature of the design element.
 */
public interface IDesignElementQuickFixContributor {

	/**
	 * @return the nature of the projects of the contributor's language
	 */
	String getNature();

	/**
	 * The fix that adds to the instantiated design element the ports the instance connects but it
	 * lacks.
	 */
	AbstractQuickFix getAddPortQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance,
			IRfDesignElement destinationDesignElement, IRfDesignElement triggerDesignScope, Set<IHid> unconnectedPorts);

	/**
	 * The fix that adds to the instantiated design element the parameters (generics) the instance
	 * sets but it lacks.
	 */
	AbstractQuickFix getAddGenericQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance,
			IRfDesignElement destinationDesignElement, IRfDesignElement triggerDesignScope);

	/**
	 * The fix that rewrites the connections of the instance to the ports of the design element.
	 */
	AbstractQuickFix getUpdateInstanceQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance,
			IRfDesignElement destinationDesignElement, IRfDesignElement triggerDesignScope,
			List<IHidOperator> instanceConnections, Collection<? extends IRfPortElement> modulePorts);
}
