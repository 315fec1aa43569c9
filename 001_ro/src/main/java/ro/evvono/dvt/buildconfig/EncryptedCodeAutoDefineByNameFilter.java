package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Names (wildcards allowed) of macros that are defined automatically when encrypted code uses them
 * without a definition (+dvt_encrypted_code_auto_macro+name).
 */
public class EncryptedCodeAutoDefineByNameFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<StringMatcher> names = new ArrayList<StringMatcher>();
	/**
	 * Transient, so a deserialized filter counts defined macros from zero.
	 */
	private transient int nOfDefinedMacros;
	private final boolean debug;

	public EncryptedCodeAutoDefineByNameFilter(IProject project) {
		// A null project turns debugging off without consulting the build configuration.
		this.debug = project != null && BuildConfigManager.isEncryptedCodeDebugEnabled(project);
	}

	public void add(String name) {
		// Null and empty names are ignored.
		if (name != null && !name.isEmpty())
			names.add(new StringMatcher(name, false, false));
	}

	public void addEncryptedCodeAutoFilter(EncryptedCodeAutoDefineByNameFilter other) {
		// The other filter's matchers are appended, and duplicates are kept.
		if (other != null)
			names.addAll(other.names);
	}

	public boolean hasEnabledEncryptedCodeAuto() {
		return !names.isEmpty();
	}

	/**
	 * @return true if the macro is one to define automatically
	 */
	public boolean hasEncryptedCodeAutoPath(String macroName) {
		// The first matching name is enough.
		for (StringMatcher m : names) {
			if (m.match(macroName))
				return true;
		}
		return false;
	}

	public boolean isDebug() {
		return debug;
	}

	public void incrementDefinedMacros() {
		++nOfDefinedMacros;
	}

	public int getNofDefinedMacros() {
		return nOfDefinedMacros;
	}

	/**
	 * Hash and equality use the names only. The defined-macro count and the debug flag do not
	 * affect them.
	 */
	@Override
	public int hashCode() {
		return names.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EncryptedCodeAutoDefineByNameFilter && ((EncryptedCodeAutoDefineByNameFilter) obj).names.equals(names);
	}
}
