package org.eclipse.cdt.managedbuilder.language.settings.providers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;

/**
 * Stand-in for Eclipse CDT's GCCBuiltinSpecsDetector (org.eclipse.cdt.managedbuilder.core, not on
 * Maven Central): reads the include directories GCC searches ("gcc -v" between "#include ... search
 * starts here:" and "End of search list.") and the macros it defines ("-dD") as built-in entries.
 */
public class GCCBuiltinSpecsDetector extends AbstractBuiltinSpecsDetector {

	private static final Pattern DEFINE = Pattern.compile("^#define\\s+(\\S+)\\s*(.*)$");

	private boolean fInSearchList;

	@Override
	protected String getSpecFileExtension(String languageId) {
		return LanguageManager.GCC.getId().equals(languageId) ? "c" : "cpp";
	}

	@Override
	protected void parseLine(String line, List<ICLanguageSettingEntry> entries) {
		if (line.startsWith("#include \"...\" search starts here:") || line.startsWith("#include <...> search starts here:")) {
			fInSearchList = true;
			return;
		}
		if (line.startsWith("End of search list.")) {
			fInSearchList = false;
			return;
		}
		if (fInSearchList && line.startsWith(" ")) {
			// Framework directories become plain include paths, without CDT's framework flag.
			String directory = line.trim().replaceFirst(" \\(framework directory\\)$", "");
			entries.add(CDataUtil.createCIncludePathEntry(directory, ICLanguageSettingEntry.BUILTIN));
			return;
		}
		Matcher define = DEFINE.matcher(line);
		if (define.matches()) {
			entries.add(CDataUtil.createCMacroEntry(define.group(1), define.group(2), ICLanguageSettingEntry.BUILTIN));
		}
	}
}
