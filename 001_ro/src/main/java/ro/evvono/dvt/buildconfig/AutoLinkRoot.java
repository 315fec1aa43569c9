/*
 * Holds one AutoLink root variable as a name, its configured path and its OS-expanded path, with
 * both paths kept as Eclipse IPath objects built from OS-style strings. Identity for equals and
 * hashCode rests only on the expanded path. Custom serialization writes the three values as
 * strings and reads them back in the same fixed order.
 */
package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Holder for info about an AutoLink Root variable.
 */
public class AutoLinkRoot implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of variable
	 */
	private String alias;
	/**
	 * Config value of variable
	 */
	private IPath path;
	/**
	 * OS-expanded path of variable
	 */
	private IPath expandedPath;

	/**
	 * Both path strings go through Path.fromOSString, so separators are read by the rules of the
	 * running operating system.
	 */
	public AutoLinkRoot(String alias, String path, String expandedPath) {
		this.alias = alias;
		this.path = Path.fromOSString(path);
		this.expandedPath = Path.fromOSString(expandedPath);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public IPath getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = Path.fromOSString(path);
	}

	public IPath getExpandedPath() {
		return expandedPath;
	}

	public void setExpandedPath(String expandedPath) {
		this.expandedPath = Path.fromOSString(expandedPath);
	}

	/**
	 * Only expandedPath is compared, so roots with different aliases or configured paths are equal
	 * when they expand to the same location, and two null expanded paths also match.
	 */
	@Override
	public boolean equals(Object checkedObject) {
		if (checkedObject == null)
			return false;
		if (this == checkedObject)
			return true;
		if (getClass() != checkedObject.getClass())
			return false;
		AutoLinkRoot other = (AutoLinkRoot) checkedObject;
		if (expandedPath == null) {
			if (other.expandedPath != null)
				return false;
		} else if (!expandedPath.equals(other.expandedPath))
			return false;
		return true;
	}

	/**
	 * Uses only expandedPath to stay consistent with equals: the result is 31 * 1 +
	 * expandedPath.hashCode(), or 31 when it is null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((expandedPath == null) ? 0 : expandedPath.hashCode());
		return result;
	}

	/**
	 * Produces text such as "AutoLinkRoot [ROOT => $HOME/src # /home/u/src]", with alias,
	 * configured path and expanded path in that order.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AutoLinkRoot [");
		sb.append(alias);
		sb.append(" => ");
		sb.append(path);
		sb.append(" # ");
		sb.append(expandedPath);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Each IPath is stored as its portable string; readObject must read the values in exactly this
	 * order of alias, path, then expanded path.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(alias);
		out.writeObject(path.toPortableString());
		out.writeObject(expandedPath.toPortableString());
	}

	/**
	 * Rebuilds the paths with fromPortableString, the counterpart of toPortableString used when
	 * writing, so the paths come back in the form they were saved in.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		alias = (String) in.readObject();
		path = Path.fromPortableString((String) in.readObject());
		expandedPath = Path.fromPortableString((String) in.readObject());
	}

}
