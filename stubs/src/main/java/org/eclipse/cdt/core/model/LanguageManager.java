package org.eclipse.cdt.core.model;

import java.util.Locale;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's LanguageManager (org.eclipse.cdt.core, not on Maven Central): tells
 * the language of a file from its name, as CDT's default content types do (C sources, C++ sources,
 * headers parsed as C++).
 */
public class LanguageManager {

	private static final LanguageManager INSTANCE = new LanguageManager();

	/** GNU C, CDT's language id "org.eclipse.cdt.core.gcc". */
	public static final ILanguage GCC = new Language("org.eclipse.cdt.core.gcc", "GNU C");

	/** GNU C++, CDT's language id "org.eclipse.cdt.core.g++". */
	public static final ILanguage GPP = new Language("org.eclipse.cdt.core.g++", "GNU C++");

	public static LanguageManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the language of the file, or null for a file that is neither C nor C++
	 */
	public ILanguage getLanguageForFile(IFile file, ICConfigurationDescription configuration) throws CoreException {
		return getLanguageForFileName(file.getName());
	}

	/**
	 * @return the language of a file with this name, or null for a file that is neither C nor C++
	 */
	public ILanguage getLanguageForFileName(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String extension = name.substring(dot + 1);
		if (extension.equals("c")) {
			return GCC;
		}
		switch (extension.toLowerCase(Locale.ROOT)) {
			case "cpp": case "cc": case "cxx": case "c++":
			case "h": case "hh": case "hpp": case "hxx": case "h++": case "inl": case "ipp": case "tcc":
				return GPP;
			default:
				// an upper-case ".C" is C++
				return extension.equals("C") ? GPP : null;
		}
	}

	private static final class Language implements ILanguage {
		private final String fId;
		private final String fName;

		Language(String id, String name) {
			fId = id;
			fName = name;
		}

		@Override
		public String getId() {
			return fId;
		}

		@Override
		public String getName() {
			return fName;
		}
	}
}
