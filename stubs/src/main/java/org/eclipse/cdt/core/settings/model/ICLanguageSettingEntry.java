package org.eclipse.cdt.core.settings.model;

/**
 * Stand-in for Eclipse CDT's ICLanguageSettingEntry (org.eclipse.cdt.core, not on Maven Central):
 * one compiler setting of a language (include path, macro, ...), of the kind given by the
 * constants.
 */
public interface ICLanguageSettingEntry {

	int INCLUDE_PATH = 1;
	int INCLUDE_FILE = 1 << 1;
	int MACRO = 1 << 2;
	int MACRO_FILE = 1 << 3;
	int LIBRARY_PATH = 1 << 4;
	int LIBRARY_FILE = 1 << 5;

	/** Flag: the entry is built into the compiler. */
	int BUILTIN = 1;

	int getKind();

	String getName();

	/**
	 * @return the value of a macro, "" for the other kinds
	 */
	String getValue();

	int getFlags();
}
