package org.eclipse.ui.part;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Editor input of a file; an editor's input is made from its parser path and project.
 */
public class FileEditorInput implements IFileEditorInput, IEditorInput {
	private final IFile file;

	public FileEditorInput(IFile file) {
		this.file = file;
	}

	/**
	 * The file already knows its project.
	 */
	public FileEditorInput(IFile file, IProject project) {
		// The project is ignored; the input is built from the file alone.
		this(file);
	}

	public FileEditorInput(ParserPath parserPath, IProject project) {
		// Builds the workspace's File from the parser path and project, so the parser path must
		// not be null.
		this(new File(parserPath.path, project));
	}

	@Override
	public IFile getFile() {
		return file;
	}

	@Override
	public boolean exists() {
		// The file must not be null: exists, getName and getToolTipText all call it directly.
		return file.exists();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getToolTipText() {
		return file.getPath();
	}

	/**
	 * No image and no persisting here.
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only the file itself adapts. Any type it is an instance of (IFile, IResource ...) gets
		// the file, and any other type gets null. A null adapter class throws
		// NullPointerException.
		return adapter.isInstance(file) ? adapter.cast(file) : null;
	}
}
