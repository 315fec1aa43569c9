package ro.evvono.dvt.ui.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Opens text that has no file in a read-only text editor.
 */
public enum StringEditorUtils {
	INSTANCE;

	/**
	 * Opens the content in a text editor of the active page, titled with the given title. Must run
	 * on the UI thread; without an active page nothing opens.
	 */
	public void openString(String title, String content) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// getActiveWorkbenchWindow gives null off the UI thread or when no window is open.
		if (window == null || window.getActivePage() == null) {
			return;
		}
		try {
			// StringEditorInput keeps identity equality, so each call opens a new editor, even for
			// the same title and text.
			window.getActivePage().openEditor(new StringEditorInput(title, content), EditorsUI.DEFAULT_TEXT_EDITOR_ID);
		} catch (PartInitException e) {
			// A failure to open is only logged. The caller is not told.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Editor input over a string.
	 */
	private static final class StringEditorInput implements IStorageEditorInput {

		private final String fTitle;
		private final String fContent;

		StringEditorInput(String title, String content) {
			fTitle = title;
			// A null content opens as an empty editor.
			fContent = content == null ? "" : content;
		}

		@Override
		public IStorage getStorage() {
			return new IStorage() {
				@Override
				public InputStream getContents() {
					return new ByteArrayInputStream(fContent.getBytes(StandardCharsets.UTF_8));
				}

				@Override
				public IPath getFullPath() {
					// No path: the text exists as neither a workspace nor a file-system resource.
					return null;
				}

				@Override
				public String getName() {
					return fTitle;
				}

				@Override
				public boolean isReadOnly() {
					// The editor treats the text as read-only.
					return true;
				}

				@Override
				public <T> T getAdapter(Class<T> adapter) {
					return null;
				}
			};
		}

		@Override
		public boolean exists() {
			// An input that does not exist stays out of the recently opened list.
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return fTitle;
		}

		@Override
		public IPersistableElement getPersistable() {
			// Without a persistable element the editor is not restored on the next start.
			return null;
		}

		@Override
		public String getToolTipText() {
			return fTitle;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}
}
