/*
 * Puts a test-file overlay on the top-left of a resource's icon. decorate resolves the element to
 * a resource through getResource, keeps only accessible resources in projects with the
 * ro.evvono.vlogdt.VlogNature nature, then picks one of four overlays from the file's test,
 * active-test and skip state. refresh makes viewers re-query labels for given elements on the UI
 * thread.
 */
package ro.evvono.vlogdt.ui.decorators;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

public class TestFileDecorator extends LabelProvider implements
		ILightweightLabelDecorator {
	
	public static final String ID = "ro.evvono.vlogdt.TestFileDecorator"; //$NON-NLS-1$
	
	/**
	 * Add the test file overlays to the image of the resource.
	 */
	public void decorate(Object element, final IDecoration decoration) {
		try {
			// Wrappers whose access decorator flag is set get no test-file overlay.
			if ((element instanceof RfTreeElementWrapper && ((RfTreeElementWrapper)element).getAccessDecoratorEnable()))
				return;			
			
			IResource objectResource = getResource(element);
			
			if (objectResource == null)
				return;
			
			if (!objectResource.isAccessible())
				return;
			
			IProject project = objectResource.getProject();
			if (!project.hasNature("ro.evvono.vlogdt.VlogNature")) //$NON-NLS-1$
			    return;
			
			// Only files marked as test files and not marked as imported qualify; folders,
			// projects and imported test files get no overlay.
			if ((objectResource instanceof IFile) && (PropertiesManager.getProperty(objectResource, PropertyTypes.TEST_FILE_KEY) != null)			
					&& (PropertiesManager.getProperty(objectResource, PropertyTypes.IMPORTED_FILE_KEY) == null)) {
				
				// The active flag and skip state select the overlay: active and skipped gives the
				// ignored-active icon, active only gives the active icon, skipped only gives the
				// ignored icon, and neither gives the plain test icon.
				if (PropertiesManager.getProperty(objectResource, PropertyTypes.ACTIVE_TEST_FILE_KEY) != null) {
					if (BuildConfigManager.isSkip(objectResource))
						decoration.addOverlay(DVTImages.DESC_OVR_IGNORED_ACTIVE_TEST_FILE, IDecoration.TOP_LEFT);	
					else								
						decoration.addOverlay(DVTImages.DESC_OVR_ACTIVE_TEST_FILE, IDecoration.TOP_LEFT);			
				} else {
					
					if (BuildConfigManager.isSkip(objectResource))
						decoration.addOverlay(DVTImages.DESC_OVR_IGNORED_TEST_FILE, IDecoration.TOP_LEFT);	
					else					
						decoration.addOverlay(DVTImages.DESC_OVR_TEST_FILE, IDecoration.TOP_LEFT);	
				}										
			}			
	
		} catch (Exception e) { } // consume this exception
	}
	
	/**
	 * Maps a view element to its workspace resource: wrappers recurse on their reflection element,
	 * named and definition elements return their file adapter, resources return themselves, and
	 * adaptables are asked for an IResource; anything else yields null.
	 */
	private IResource getResource(Object object) {
		
	
		if (object instanceof RfTreeElementWrapper) {
			return getResource(((RfTreeElementWrapper)object).getRfElement());
		} else
			if (object instanceof RfNamedElement) {
				return ((RfNamedElement)object).getFileAdapter();
			} else 
				if (object instanceof RfDefElement) {
					return ((RfDefElement)object).getFileAdapter();
				} else {	
					if (object instanceof IResource)
						return (IResource) object;
					else {
						
						if (object instanceof IAdaptable)						
							return ((IAdaptable) object).getAdapter(IResource.class);	
						else
							return null;
					}			
				}													
	}
		

	/**
	 * Refresh the labels for the given elements.
	 * 
	 * @param elements
	 *            the objects that need to refresh
	 */
	
	public void refresh(final Object[] elements) {
		// Label change events must reach viewers on the UI thread, so the event is posted with
		// asyncExec and this method can be called from any thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(
						TestFileDecorator.this, elements));
			}
		});
	}
}
