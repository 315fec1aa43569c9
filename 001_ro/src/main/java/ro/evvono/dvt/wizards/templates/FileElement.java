/*
 * Holds one template entry: its source path, the target path computed for it later, and whether it
 * is a symbolic link to be recreated rather than copied.
 */
package ro.evvono.dvt.wizards.templates;

public class FileElement {
	private String path;
	private String target;
	private boolean symbolic;
	
	public FileElement(String path) {
		this.path = path;
		this.target = null;
		this.symbolic = false;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public boolean isSymbolic() {
		return symbolic;
	}

	public void markSymbolic() {
		this.symbolic = true;
	}
}
