/*
 * Marks files in projects of the nature given by the subclass with one of four top-left test-file
 * overlays. The choice depends on the test and active-test properties and on whether the build
 * configuration skips the file. decorate turns the object into a resource through getResource,
 * then applies its guards in order, and any failure or thrown exception leaves the label
 * undecorated. refresh lets callers ask viewers to re-query decorations for given elements.
 */
package ro.evvono.edt.base.ui.decorators;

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
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;

/**
 * Lightweight decorator that marks (active / ignored) test files of projects having the nature returned by
 * {@link #getNature()}.
 */

public abstract class AbstractTestFileDecorator extends LabelProvider implements ILightweightLabelDecorator {

	/**
	 * Nature id passed to hasNature; resources in projects without it are never decorated.
	 */
	public abstract String getNature();

	@Override
	public void decorate(Object object, IDecoration decoration) {

		try {

			// skip wrappers that have the access decorator enabled
			if(object instanceof AbstractRfTreeElementWrapper && ((AbstractRfTreeElementWrapper)object).getAccessDecoratorEnable()) {
				return;
			}
			
			IResource objectResource = getResource(object);
			if (objectResource == null) {
				return;
			}

			// Tested before the nature check, since hasNature throws for a closed or missing
			// project.
			if (!objectResource.isAccessible()) {
				return;
			}

			IProject project = objectResource.getProject();
			if (project == null) {
				return;
			}

			// check project nature
			if (!project.hasNature(getNature())) {
				return;
			}

			// check file type - only for files
			if (!(objectResource instanceof IFile)) {
				return;
			}

			// imported file
			if (PropertiesManager.getProperty(objectResource, PropertyTypes.IMPORTED_FILE_KEY) != null) {
				// Imported files get no overlay even when they carry the test property.
				return;
			}

			// test file
			if (PropertiesManager.getProperty(objectResource, PropertyTypes.TEST_FILE_KEY) != null) {

				// Four outcomes: active and skipped gives ignored-active, active alone gives
				// active, skipped alone gives ignored, and neither gives the plain test overlay.
				if(PropertiesManager.getProperty(objectResource, PropertyTypes.ACTIVE_TEST_FILE_KEY) != null) {
					// active test file
					if (BuildConfigManager.isSkip(objectResource)) {
						//ignored active test file
						decoration.addOverlay(DVTImages.DESC_OVR_IGNORED_ACTIVE_TEST_FILE, IDecoration.TOP_LEFT);
						return;
					} else {
						decoration.addOverlay(DVTImages.DESC_OVR_ACTIVE_TEST_FILE, IDecoration.TOP_LEFT);
						return;
					}
				}else{		
					// test file
					if (BuildConfigManager.isSkip(objectResource)) {
						//ignored test file
						decoration.addOverlay(DVTImages.DESC_OVR_IGNORED_TEST_FILE, IDecoration.TOP_LEFT);
						return;
					} else {
						decoration.addOverlay(DVTImages.DESC_OVR_TEST_FILE, IDecoration.TOP_LEFT);
						return;
					}
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Detect element type
	 */
	private IResource getResource(Object object) {

		// A wrapper recurses once on its reflection element. Modules resolve through getAdapter,
		// named and definition elements through getInternalAdapter, and any other adaptable is
		// tried last. A null result makes decorate skip the object.
		if (object instanceof AbstractRfTreeElementWrapper) {
			return getResource(((AbstractRfTreeElementWrapper) object).getRfElement());
		} else if (object instanceof RfModule) { // rf module
			return (IResource) ((RfModule) object).getAdapter(IResource.class);
		} else if (object instanceof RfNamedElement) {
			return (IResource) ((RfNamedElement) object).getInternalAdapter(IResource.class);
		} else if (object instanceof RfDefElement) {
			return (IResource) ((RfDefElement) object).getInternalAdapter(IResource.class);
		} else if (object instanceof IResource) {
			return (IResource) object;
		} else if (object instanceof IAdaptable) {
			return ((IAdaptable) object).getAdapter(IResource.class);
		}
		return null;
	}

	/**
	 * The change event marks the given elements' labels stale. asyncExec posts it to the display
	 * thread and returns without waiting.
	 */
	public void refresh(final Object[] elements) {

		//refresh in UI thread
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			fireLabelProviderChanged(new LabelProviderChangedEvent(AbstractTestFileDecorator.this, elements));
		});
	}

}
