/*
 * Adds a bottom-left encrypted overlay to the labels of files that carry an encrypted-file
 * property, but only for accessible resources in projects with the subclass's nature. Elements are
 * resolved to resources directly or through adaptation. Any exception leaves the label
 * undecorated. refresh asks viewers to decorate the given elements again on the UI thread.
 */
package ro.evvono.edt.base.ui.encrypted;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.core.IEPluginConfig;

public abstract class AbstractEncryptedLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
	
	/**
	 * Subclasses supply the config whose nature id decides which projects get decorated.
	 */
	public abstract IEPluginConfig getPluginConfig();
		
	@Override
	public void decorate(Object element, IDecoration decoration) {
		try {
			IResource objectResource = getResource(element);

			if (objectResource == null) {
				return;
			}

			if (!objectResource.isAccessible()) {
				return;
			}

			IProject project = objectResource.getProject();

			if (project == null) {
				return;
			}

			if (!project.hasNature(getPluginConfig().getNatureId())) {
				return;
			}

			// Encrypted artifacts
			if (objectResource instanceof IFile) {
				// Any non-null property value marks the file as encrypted; folders and projects
				// never get the overlay.
				if (PropertiesManager.getProperty(objectResource, PropertyTypes.ENCRYPTED_FILE_KEY) != null) {
					decoration.addOverlay(DVTImages.DESC_OVR_ENCRYPTED, IDecoration.BOTTOM_LEFT);
				}
			}
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Returns null for unadaptable elements or adapters without a resource, making decorate return
	 * early.
	 */
	private IResource getResource(Object object) {
		if (object instanceof IResource) {
			return (IResource) object;
		}
		if (object instanceof IAdaptable) {
			return ((IAdaptable) object).getAdapter(IResource.class);
		}

		return null;
	}

	public void refresh(final Object[] elements) {
		// asyncExec posts the event to the display thread, so callers on any thread return without
		// waiting.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> fireLabelProviderChanged(new LabelProviderChangedEvent(AbstractEncryptedLabelDecorator.this, elements)));
	}
}
