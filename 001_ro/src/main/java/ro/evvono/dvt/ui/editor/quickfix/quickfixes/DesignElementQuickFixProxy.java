/*
 * Finds a language-specific contributor through the Eclipse extension registry and asks it for a
 * quick fix about a design instance. The constructor stores the marker, the viewer, the instance
 * and the two design elements, and every factory method forwards them unchanged. createQuickFix
 * and createQuickFixForHids pick the language from the design element's kind.
 * createQuickFixForOperators picks it from the language of the instance's declaration. Each then
 * uses the first registered contributor whose nature matches, or returns null when no language or
 * contributor is found.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DesignElementQuickFixProxy {
	/**
	 * Contributors register under this extension point, and each configuration element's class
	 * attribute names the contributor to instantiate.
	 */
	public static final String EXTENSION_POINT_ID = "ro.evvono.dvt.designElementQuickFixContributor";//$NON-NLS-1$
	public static final String ELEMENT_NAME = "designElementQuickFixContributor";//$NON-NLS-1$

	private IMarker marker;
	private ITextViewer viewer;
	private IRfInstanceElement instanceElement;
	private IRfDesignElement designElement;
	private IRfDesignElement otherElement;

	public DesignElementQuickFixProxy(IMarker marker, ITextViewer viewer, IRfInstanceElement instanceElement,
			IRfDesignElement designElement, IRfDesignElement otherElement) {
		super();
		// The constructor goes through the setters, so later setter calls change what the factory
		// methods pass to contributors.
		setMarker(marker);
		setViewer(viewer);
		setInstanceElement(instanceElement);
		setDesignElement(designElement);
		setOtherElement(otherElement);
	}

	/**
	 * Returns null when the design element's kind has no nature or no contributor serves it.
	 */
	public AbstractQuickFix createQuickFixForHids(Set<IHid> hids) {
		String natureId = getNatureId();

		IDesignElementQuickFixContributor designElementQuickFixContributor = findContributor(natureId);
		if (designElementQuickFixContributor == null)
			return null;

		return designElementQuickFixContributor.getAddPortQuickFix(marker, viewer, instanceElement, designElement, otherElement, hids);
	}
	
	public AbstractQuickFix createQuickFix() {
		String natureId = getNatureId();

		IDesignElementQuickFixContributor designElementQuickFixContributor = findContributor(natureId);
		if (designElementQuickFixContributor == null)
			return null;

		return designElementQuickFixContributor.getAddGenericQuickFix(marker, viewer, instanceElement, designElement, otherElement);
	}

	public AbstractQuickFix createQuickFixForOperators(List<IHidOperator> operators,
			Collection<? extends IRfPortElement> missingPorts) {
		// A null declaration or a null language kind ends the lookup with null.
		IRfDefElement defElement = instanceElement.getDeclaration();
		if (defElement == null)
			return null;
		
		LanguageKind lang = defElement.getLanguageKind();
		if (lang == null)
			return null;

		String natureId = lang.NATURE_ID;
		
		IDesignElementQuickFixContributor designElementQuickFixContributor = findContributor(natureId);
		if (designElementQuickFixContributor == null)
			return null;

		// A null missingPorts reaches the contributor as an empty list.
		return designElementQuickFixContributor.getUpdateInstanceQuickFix(marker, viewer, instanceElement, designElement, otherElement, operators, (missingPorts == null) ? Collections.emptyList() : missingPorts);
	}

	/**
	 * Reads the registry on every call and creates new contributor instances each time, in
	 * registry order. A CoreException, for example from createExecutableExtension, ends the scan
	 * and returns the contributors created before it.
	 */
	private List<IDesignElementQuickFixContributor> getContributors() {
		List<IDesignElementQuickFixContributor> contributors = new ArrayList<>();
		try {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID)
					.getExtensions();
			for (IExtension extension : extensions) {
				IConfigurationElement[] configurationElements = extension.getConfigurationElements();
				for (IConfigurationElement configurationElement : configurationElements) {
					if (!DesignElementQuickFixProxy.ELEMENT_NAME.equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError((new Exception("Invalid element: " + configurationElement + "for extension point: " + EXTENSION_POINT_ID)));
					}
					IDesignElementQuickFixContributor contributor = (IDesignElementQuickFixContributor) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
					contributors.add(contributor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return contributors;
	}

	/**
	 * A null or empty id matches nothing. Otherwise the first contributor, in registry order,
	 * whose getNature equals the id is returned.
	 */
	private IDesignElementQuickFixContributor findContributor(String natureId) {
		if(natureId == null || natureId.isEmpty()) {
			return null;
		}

		List<IDesignElementQuickFixContributor> contributors = getContributors();
		for (IDesignElementQuickFixContributor contributor : contributors) {
			if (natureId.equals(contributor.getNature()))
				return contributor;
		}

		return null;
	}

	public String getNatureId() {
		IRfDesignElement el = getDesignElement();
		// Only the VHDL_ENTITY and VLOG_MODULE kinds map to a nature id. Any other kind gives
		// null, which makes findContributor return null.
		switch (el.getKind()) {
		case VHDL_ENTITY:
			return "ro.evvono.vhdldt.VhdlNature";
		case VLOG_MODULE:
			return "ro.evvono.vlogdt.VlogNature";
		default:
			return null;
		}
	}

	public IMarker getMarker() {
		return marker;
	}

	public void setMarker(IMarker marker) {
		this.marker = marker;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public void setViewer(ITextViewer viewer) {
		this.viewer = viewer;
	}

	public IRfDesignElement getOtherElement() {
		return otherElement;
	}

	public void setOtherElement(IRfDesignElement otherElement) {
		this.otherElement = otherElement;
	}

	public IRfDesignElement getDesignElement() {
		return designElement;
	}

	public void setDesignElement(IRfDesignElement designElement) {
		this.designElement = designElement;
	}

	public IRfInstanceElement getInstanceElement() {
		return instanceElement;
	}

	public void setInstanceElement(IRfInstanceElement instanceElement) {
		this.instanceElement = instanceElement;
	}
}
