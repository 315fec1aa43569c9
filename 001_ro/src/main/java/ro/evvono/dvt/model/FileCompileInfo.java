/*
 * Pairs a file with an enabled flag and a line-limit flag; a null file can never be enabled,
 * either at construction or through setEnabled.
 */
package ro.evvono.dvt.model;

import java.util.Objects;

import org.eclipse.core.resources.IFile;

public class FileCompileInfo {

	private IFile file;
	public boolean enabled;
	/**
	 * Set by the line-count check: false when the file has more lines than the project's limit.
	 */
	private boolean withinLineLimit = true;

	public FileCompileInfo(IFile file) {
		this.file = file;
		this.enabled = (this.file == null ? false : true);
	}

	public IFile getFile() {
		return file;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = (this.file == null ? false : enabled);
	}

	public void setWithinLineLimit(boolean withinLineLimit) {
		this.withinLineLimit = withinLineLimit;
	}

	/**
	 * Only file and enabled take part in hashCode and equals, so withinLineLimit never affects
	 * equality; flipping enabled on an instance already held in a hash set changes its hash and
	 * strands it under the old one.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(file, enabled);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FileCompileInfo other = (FileCompileInfo) obj;
		if (Objects.equals(file, other.file) && (enabled == other.enabled)) {
			return true;
		}
		return false;
	}
}
