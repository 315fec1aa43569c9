/*
 * Wraps a java.io.File as an Eclipse editor input, so a PSS file can be opened by its disk path.
 * Name, tooltip and existence all come from the file, and the input offers no image, persistence
 * or adapters.
 */
package ro.evvono.pssdt.ui.editor;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for PSS files given by their path on disk (also outside the workspace).
 */
public class PSSFileEditorInput implements IEditorInput {

	private final File file;

	public PSSFileEditorInput(File absoluteFile) {
		this.file = absoluteFile;
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return file.getAbsolutePath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Two inputs are equal when their File objects are equal, so the workbench can match an
	 * already open editor for the same path; hashCode uses the same File.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PSSFileEditorInput)) {
			return false;
		}
		return file.equals(((PSSFileEditorInput) obj).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
