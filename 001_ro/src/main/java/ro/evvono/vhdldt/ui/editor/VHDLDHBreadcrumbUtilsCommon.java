/*
 * Maps VHDL design elements to the form the design-hierarchy breadcrumb needs. resolveElement
 * turns an architecture into its entity and a component into an entity looked up through
 * getEntityWithPrefix, and returns any other element unchanged. normalizeElement goes the other
 * way, turning an entity into its architecture and leaving every other element to the base class.
 * Subclasses decide how a breadcrumb host maps to a file.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;

public abstract class VHDLDHBreadcrumbUtilsCommon extends DHBreadcrumbUtils {

	@Override
	public IRfNamedElement resolveElement(IRfNamedElement element) {
		// The design kind is checked before each cast, so the casts to RfArchitecture and
		// RfComponent only run on matching elements.
		if (DesignUtils.getDesignKind(element) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
			return ((RfArchitecture) element).getEntity();
		}
		
		if (DesignUtils.getDesignKind(element) == IRfNamedElement.ElementKind.VHDL_COMPONENT) {
			// The lookup result is returned as is, so a component with no matching entity gives
			// null.
			RfEntity entity = ((RfComponent) element).getEntityWithPrefix("", 2);
			return entity;
		}
		
		return element;
	}
	
	protected abstract IFile resolveFile(IDVTBreadcrumbHost host);
		
	@Override
	public IRfNamedElement normalizeElement(IRfNamedElement element) {
		// Only entities are changed here; any other element uses the base class behavior.
		if (!(element instanceof RfEntity)) {
			return super.normalizeElement(element);
		}
		
		return ((RfEntity) element).getArchitecture(); 
	}
}
