/*
 * Shared helper for breadcrumb-driven menu actions: it fetches a host's design hierarchy
 * breadcrumb input, computes the breadcrumb segments leading to an element in an editor, maps an
 * element to the elaborated instance named by the last segment, and finds an element's enclosing
 * scope. None of its methods keep state between calls; results depend on the project's elaboration
 * manager and memory from RfMixedLangManager.
 */
package ro.evvono.dvt.ui.actions;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

public class AMenuCommandDelegateUtils {
	
	private static AMenuCommandDelegateUtils instance;
	
	private final static Object lock = new Object();
	
	/**
	 * Created on the first call and returned afterwards.
	 */
	public static AMenuCommandDelegateUtils getInstance () {
		if (instance == null) {
			synchronized (lock) {
				instance = new AMenuCommandDelegateUtils();
			}
		}
		return instance;
	}
	
	public BreadcrumbInput getBreadcrumbInput (final IDVTBreadcrumbHost breadcrumbHost) {
		return AbstractBreadcrumbUtils.forViewer(
			DHBreadcrumbViewer.class, breadcrumbHost
		);
	}
	
	/**
	 * Returns the element unchanged unless the project has an elaboration manager, segments is
	 * non-empty, the last segment is an ElementPath, memory holds an instance at its elaboration
	 * form and the element is a design element; then the instance's element is returned, a
	 * DummyInstance unwrapped to its design.
	 */
	public IRfNamedElement resolveElement (
		final IProject project,
		final IRfNamedElement element, final List<BreadcrumbSegment> segments
	) {
		final ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return element;
		}
		if (segments == null || segments.isEmpty()) {
			return element;
		}
		
		final BreadcrumbSegment lastSegment = segments.get(segments.size() - 1);
		final IRfBreadcrumbElement lastSegmentElement = lastSegment.getElement();
		
		if (!(lastSegmentElement instanceof ElementPath)) {
			return element;
		}
		
		final ELInstance elInstance = elManager.getMemory().getInstance(
			((ElementPath)lastSegmentElement).toElaborationForm()
		);
		
		if (elInstance == null) {
			return element;
		}
		
		if (!(element instanceof IRfDesignElement)) {
			return element;
		}
		
		IRfNamedElement bestMatch = elInstance.getElement();
		if (bestMatch instanceof DummyInstance) {
			bestMatch = ((DummyInstance)bestMatch).design;
		}
		
		return bestMatch;
	}
	
	public List<BreadcrumbSegment> computeBreadcrumbSegments (
		final IEditorPart editor, 
		final IRfNamedElement rfDefElement, final IRfNamedElement rfNamedElement,
		final boolean launchedFromBreadcrumb
	) {
		// Returns null when the editor is not a breadcrumb host, has no breadcrumb input or no
		// project, or when anything throws, which is logged.
		try {
			if (!(editor instanceof IDVTBreadcrumbHost)) {
				return null;
			}
			
			final IDVTBreadcrumbHost breadcrumbHost = (IDVTBreadcrumbHost)editor;
			final BreadcrumbInput breadcrumbInput = 
				AMenuCommandDelegateUtils.getInstance().getBreadcrumbInput(breadcrumbHost);
			
			if (breadcrumbInput == null) {
				return null;
			}
			
			final IProject project = breadcrumbHost.getProject();
			if (project == null) {
				return null;
			}
			final IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
			
			// When launched from the breadcrumb, without elaboration memory the segments up to
			// rfDefElement are taken, else those computed for it.
			if (launchedFromBreadcrumb) {
				if (elMemory == null) {
					return breadcrumbInput.getSegmentsUpTo(rfDefElement);
				}
				else {
					return breadcrumbInput.getSegmentsForElement(rfDefElement);
				}
			}
			else {
				// Otherwise a segment matching rfDefElement is searched in the current input; if
				// found, the path up to it is used, else segments are built from the memory, which
				// may be null here, and rfNamedElement.
				final IRfBreadcrumbElement bestMatch = DHBreadcrumbUtils.findSegmentElement(
					breadcrumbInput, rfDefElement,
					breadcrumbHost.getUtils(DHBreadcrumbViewer.class)
				);
				if (bestMatch != null) {
					return breadcrumbInput.getSegmentsUpTo(bestMatch);
				}
				else {
					return DHBreadcrumbUtils.getSegments(
						breadcrumbHost, breadcrumbInput, elMemory, rfNamedElement
					);
				}
			}
		}
		catch (final Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
		return null;
	}
	
	public IRfNamedElement getScopeElement (
		final IRfNamedElementAndScope rfElem, boolean canReturnModuleDeclaration
	) {
		if (rfElem == null) {
			return null;
		}
		
		final IRfScopeElement scope = rfElem.getScope();
		// A definition scope gives its named element; a named scope only when
		// canReturnModuleDeclaration is set; anything else, including no scope, gives null.
		if (scope instanceof IRfDefElement) {
			return ((IRfDefElement)scope).getNamedElement();
		}
		else if (canReturnModuleDeclaration && scope instanceof IRfNamedElement) {
			return (IRfNamedElement)scope;
		}
		else {
			return null;
		}
	}
	
}
