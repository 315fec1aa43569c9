package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.core.resources.IResource;

/**
 * Interface marking elements on which "Jump to TL Manager" in project view can
 * be invoked.
 *
 */
public interface IJumpToTLMPathNode {

	/**
	 * The resource that the jump acts on.
	 */
	IResource getResource();
}
