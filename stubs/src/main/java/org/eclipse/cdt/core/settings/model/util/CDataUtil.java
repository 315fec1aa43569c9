package org.eclipse.cdt.core.settings.model.util;

import java.util.Objects;

import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;

/**
 * Stand-in for Eclipse CDT's CDataUtil (org.eclipse.cdt.core, not on Maven Central): makes language
 * setting entries.
 */
public class CDataUtil {

	public static ICLanguageSettingEntry createCIncludePathEntry(String path, int flags) {
		return new Entry(ICLanguageSettingEntry.INCLUDE_PATH, path, "", flags);
	}

	public static ICLanguageSettingEntry createCIncludeFileEntry(String path, int flags) {
		return new Entry(ICLanguageSettingEntry.INCLUDE_FILE, path, "", flags);
	}

	public static ICLanguageSettingEntry createCMacroEntry(String name, String value, int flags) {
		return new Entry(ICLanguageSettingEntry.MACRO, name, value == null ? "" : value, flags);
	}

	public static ICLanguageSettingEntry createCMacroFileEntry(String path, int flags) {
		return new Entry(ICLanguageSettingEntry.MACRO_FILE, path, "", flags);
	}

	public static ICLanguageSettingEntry createCLibraryPathEntry(String path, int flags) {
		return new Entry(ICLanguageSettingEntry.LIBRARY_PATH, path, "", flags);
	}

	public static ICLanguageSettingEntry createCLibraryFileEntry(String path, int flags) {
		return new Entry(ICLanguageSettingEntry.LIBRARY_FILE, path, "", flags);
	}

	/**
	 * Entries are values: equal kind, name, value and flags make equal entries.
	 */
	private static final class Entry implements ICLanguageSettingEntry {
		private final int fKind;
		private final String fName;
		private final String fValue;
		private final int fFlags;

		Entry(int kind, String name, String value, int flags) {
			fKind = kind;
			fName = name;
			fValue = value;
			fFlags = flags;
		}

		@Override
		public int getKind() {
			return fKind;
		}

		@Override
		public String getName() {
			return fName;
		}

		@Override
		public String getValue() {
			return fValue;
		}

		@Override
		public int getFlags() {
			return fFlags;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Entry)) {
				return false;
			}
			Entry other = (Entry) obj;
			return fKind == other.fKind && fFlags == other.fFlags && Objects.equals(fName, other.fName)
					&& Objects.equals(fValue, other.fValue);
		}

		@Override
		public int hashCode() {
			return Objects.hash(fKind, fName, fValue, fFlags);
		}

		@Override
		public String toString() {
			return fKind == MACRO ? fName + "=" + fValue : fName;
		}
	}
}
