/*
 * A DVTPosition that also records the file and the line it refers to, with getters and setters for
 * both; position and column go to the superclass.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.editor.DVTPosition;

public class InspectViewPosition extends DVTPosition {
	private IFile file;
	private int line;

	public InspectViewPosition(int position, int column, IFile source, int line) {
		super(position, column);
		this.file = source;
		this.line = line;
	}

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}
}
