/*
 * Checks that warning, error and fatal reporting macros use only message IDs that the IDs file
 * allows for the calling file's path. loadIdsFile reads the file line by line into
 * pathPatternsById, which maps each ID to the path regexes it is allowed in. If that map is empty,
 * runCheck stops. Otherwise it walks each class from getAllNonXVMClasses and each assert or
 * expect, and MacroCallVisitor reports every matching macro call whose ID is not allowed at its
 * path. The constructor chooses the UVM or OVM macro set once, and unregisterCache clears both
 * maps.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("17.1.2")
@CheckID("XVM.5.1.2")
@CheckName(value = "XVM.5.1.2")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Legal message IDs")
@CheckDescription("Use only IDs specified in <idsFile> when calling `xvm_warning*, `xvm_error* and `xvm_fatal* macros.\n\n"
		+ "Path can be absolute, relative to working dir or with system variables.\n"
		+ "The idsFile structure is:\n"
		+ "\n"
		+ "\"path_pattern11\",\"path_pattern12\",...,\"path_pattern1N\" : \"id1\", \"id2\", ... \"idN\"\n"
		+ "\"path_pattern21\",\"path_pattern22\",...,\"path_pattern2N\" : \"id1\", \"id2\", ... \"idN\"\n"
		+ "\"path_pattern31\",\"path_pattern32\",...,\"path_pattern3N\" : \"id1\", \"id2\", ... \"idN\"\n"
		+ "\n"
		+ "Implementation Notes: Only direct macro calls are checked, calling `xvm_warning*, `xvm_error* and `xvm_fatal* macros "
		+ "with wrong IDs from another macro will not be reported.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_5_1_2 extends OVMComplianceCheck {

	public Check_5_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		// Library kind 1 selects the three OVM macros; any other value selects the twelve UVM
		// variants.
		if (project.getLibraryKind() == 1) {
			macroNames = ovmMacroNames;
		} else {
			macroNames = uvmMacroNames;
		}
	}

	/** legal macro names for uvm */
	private static final HashSet<String> uvmMacroNames;
	/** legal macro names for ovm */
	private static final HashSet<String> ovmMacroNames;

	static {
		// The _begin and _context forms of each severity are included, so those calls are checked
		// too.
		uvmMacroNames = new HashSet<String>();
		uvmMacroNames.add("`uvm_warning");
		uvmMacroNames.add("`uvm_warning_begin");
		uvmMacroNames.add("`uvm_warning_context");
		uvmMacroNames.add("`uvm_warning_context_begin");

		uvmMacroNames.add("`uvm_fatal");
		uvmMacroNames.add("`uvm_fatal_begin");
		uvmMacroNames.add("`uvm_fatal_context");
		uvmMacroNames.add("`uvm_fatal_context_begin");

		uvmMacroNames.add("`uvm_error");
		uvmMacroNames.add("`uvm_error_begin");
		uvmMacroNames.add("`uvm_error_context");
		uvmMacroNames.add("`uvm_error_context_begin");

		ovmMacroNames = new HashSet<String>();
		ovmMacroNames.add("`ovm_warning");
		ovmMacroNames.add("`ovm_fatal");
		ovmMacroNames.add("`ovm_error");
	}

	/** a quoted string containing a possible delimiter (a comma for patterns list or a colon for the list of IDs) */
	public static final Pattern quotedStringPattern = Pattern.compile("\\s*\"([^\"]*)\"\\s*(,|:|)");

	private HashSet<String> macroNames;
	// Maps each unquoted, trimmed ID to its compiled path patterns; an ID that is not in the map
	// is illegal everywhere.
	private Map<String, Set<Pattern>> pathPatternsById = new HashMap<String, Set<Pattern>>();
	// Keyed by the pattern text after variable expansion, so a path pattern listed for several IDs
	// is compiled once and the same Pattern is shared.
	private HashMap<String, Pattern> compiledPatterns = new HashMap<String, Pattern>();

	@CheckParameter(name = "idsFile", type = CheckParameterType.STRING, defaultValue = "", description = "Path to message IDs mapping file.", required = CheckParameterRequired.MANDATORY)
	private String idsFile;

	// When true, a missing file just leaves pathPatternsById empty, so runCheck ends without hits
	// or errors.
	@CheckParameter(name = "ignoreNonexistentIdsFile", type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "Ignore non-existent IDs file, otherwise add a configuration failure.", required = CheckParameterRequired.OPTIONAL)
	private boolean ignoreNonexistentIdsFile;

	@Override
	public void runCheck() {
		// Loading runs on every call and adds to any entries left from an earlier run, until
		// unregisterCache clears them.
		loadIdsFile();

		// An empty map (no file, an unreadable file, or no usable line) means nothing is reported,
		// rather than every ID being flagged.
		if (pathPatternsById.isEmpty()) {
			return;
		}

		MacroCallVisitor macroCallVisitor = new MacroCallVisitor();

		// visit all classes
		for (RfNamedElement rfNamedElement : project.getAllNonXVMClasses()) {
			if (rfNamedElement == null || !(rfNamedElement instanceof RfClass)) {
				continue;
			}
			checkTimeout();
			// Elements with no declaration are skipped; a waived declaration path excludes the
			// whole class, not individual calls.
			if (rfNamedElement.getDeclaration() == null || isPathWaived(rfNamedElement.getDeclaration().getParserPath())) {
				continue;
			}

			rfNamedElement.visitHidObject(null, macroCallVisitor);
		}

		// visit all asserts and expects
		for (RfNamedElement rfNamedElement : project.getAllAssertsExpects()) {
			if (!(rfNamedElement instanceof RfAssertExpect)) {
				continue;
			}
			checkTimeout();
			// Same declaration and waiver test as for classes.
			if (rfNamedElement.getDeclaration() == null || isPathWaived(rfNamedElement.getDeclaration().getParserPath())) {
				continue;
			}
			rfNamedElement.visitHidObject(null, macroCallVisitor);
		}

	}

	private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {

		public MacroCallVisitor() {
			visitMacroCalls = false;
		}

		@Override
		protected void onStep() {
			// Polled at each visitor step, so a long walk through one large class is also
			// interrupted.
			checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence occurrence) {
			// Only the outermost macro of the reparse stack counts. A reporting macro expanded
			// inside another macro is judged by the outer macro's name, and is not reported unless
			// that outer macro is itself in the set.
			ReparseInfo.ReparseElement topMostMacro = reparseInfo.getReparseStack()[0];
			// The reparse name has no backtick, so one is prepended to match the set entries.
			String topMacroName = "`" + topMostMacro.getReparseMacroName();

			// Check macro name from reparse stack.
			if (!macroNames.contains(topMacroName)) {
				return true;
			}

			// The first macro parameter is taken as the ID, e.g. "CFG" in `uvm_error("CFG", msg).
			if (isIllegalId(topMostMacro.getReparseMacroParams()[0], currentPath)) {
				addHit(currentPath, occurrence.getLine(), "Illegal ID '" + topMostMacro.getReparseMacroParams()[0]
						+ "' specified for " + topMacroName + "!", null);
			}

			return true;
		}

		@Override
		protected boolean isSkippedPath(ParserPath callPath) {
			// No path is skipped at visitor level; waivers were already applied per element in
			// runCheck.
			return false;
		}
	}

	private boolean isIllegalId(String id, ParserPath callPath) {
		if (pathPatternsById.isEmpty()) {
			return false;
		}
		// remove quotes
		id = unquote(id);
		// A parameter that LintUtils.isQuoted rejects counts as illegal.
		if (id == null) {
			return true;
		}

		if (!matchesIdPattern(id, callPath)) {
			return true;
		}
		return false;
	}

	private String unquote(String id) {
		if (!LintUtils.isQuoted(id)) {
			return null;
		}
		// Drops the first and last characters, the quotes, keeping the inner text as is.
		return id.substring(1, id.length() - 1);
	}

	private boolean matchesIdPattern(String id, ParserPath callPath) {
		Set<Pattern> idPatterns = pathPatternsById.get(id);
		// An ID that never appeared after a colon in the file has no set and is illegal at every
		// path.
		if (idPatterns == null || idPatterns.isEmpty()) {
			return false;
		}

		// check if callPath matches any pattern for current ID
		for (Pattern pathPattern : idPatterns) {
			if (pathPattern.matcher(callPath.path).matches()) {

				return true;
			}
		}

		return false;
	}

	// Example: "a/.*","b/.*" : "ID1", "ID2". Both paths are collected up to and including the
	// string followed by the colon. Each later quoted string is then an ID, so ID1 and ID2 each
	// get both patterns.
	private void parseIdsLine(String line) {
		// Lines without a colon are ignored entirely.
		if (line == null || line.isEmpty() || !line.contains(":")) {
			return;
		}

		// file has colon, so its expected that its a valid line

		Set<String> paths = new HashSet<String>();
		boolean patternMode = true; // first we find patterns
		Matcher quotedStringMatcher = quotedStringPattern.matcher(line);
		while (quotedStringMatcher.find()) {
			if (quotedStringMatcher.groupCount() != 2) {
				continue;
			}
			if (patternMode) {
				// Pattern strings are stored untrimmed here and trimmed later in addPathPattern;
				// IDs are trimmed when read.
				paths.add(quotedStringMatcher.group(1));

			} else {
				for (String pattern : paths) {
					try {
						addPathPattern(quotedStringMatcher.group(1).trim(), pattern);
					} catch (PatternSyntaxException e) {
						// The error names the pattern text, not the ID; patterns already
						// registered from this line stay in the map.
						addConfigError("Invalid pattern '" + pattern + "' in " + " '" + idsFile + "'", false);
						//stop processing file
						return;
					}
				}
			}

			// Once ID mode starts it stays on for the rest of the line, even if another quoted
			// string is followed by a colon.
			if (":".equals(quotedStringMatcher.group(2))) {
				patternMode = false;
				if (paths.isEmpty()) {
					return;
				}
			}

		}
	}

	private void addPathPattern(String id, String pathPatternString) {
		pathPatternString = pathPatternString.trim();
		// System variables in the pattern are expanded with the LEAVE_UNREPLACED policy before
		// compiling.
		String message = LintUtils.replaceSystemVariables(project.getProject(), pathPatternString, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED);
		Set<Pattern> idPatterns = this.pathPatternsById.get(id);
		if (idPatterns == null) {
			idPatterns = new HashSet<Pattern>();
			this.pathPatternsById.put(id, idPatterns);
		}
		// A PatternSyntaxException from compilePattern propagates to parseIdsLine, which reports
		// it.
		idPatterns.add(compilePattern(message));
	}

	private void loadIdsFile() {
		// Variables are expanded first. A relative name is tried against the working directory by
		// File.exists, and then against the project location.
		String fileName = LintUtils.replaceSystemVariables(project.getProject(), this.idsFile, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED);
		// if we are absolute we should have the complete path. otherwise take the relative path to project
		File idsDirFile = new File(fileName);
		if (!idsDirFile.exists()) {
			idsDirFile = new File(project.getProject().getLocation().toFile(), fileName);
		}

		// A directory counts as missing.
		if (!idsDirFile.exists() || idsDirFile.isDirectory()) {
			if (!ignoreNonexistentIdsFile) {
				addConfigError("'" + this.idsFile + "' does not exist", false);
			}
			return;
		}

		// FileReader uses the platform default charset; try-with-resources closes the reader even
		// when a read fails.
		try (BufferedReader reader = new BufferedReader(new FileReader(idsDirFile))) {
			String sCurrentLine;

			while ((sCurrentLine = reader.readLine()) != null) {
				parseIdsLine(sCurrentLine);
			}
		} catch (IOException e) {
			// Lines parsed before the failure keep their entries, so the check can still run on a
			// partial map.
			project.notifyCheckException(this, e);
			addConfigError("Can't read '" + this.idsFile + "'", false);
		}

	}

	private Pattern compilePattern(String regex) {
		Pattern pattern = compiledPatterns.get(regex);
		if (pattern != null) {
			return pattern;
		}
		// Pattern.compile may throw PatternSyntaxException, in which case nothing is cached, so
		// the same bad text fails again if it is listed again.
		pattern = Pattern.compile(regex);
		compiledPatterns.put(regex, pattern);
		return pattern;
	}

	/**
	 * Return <code>true</code> if the path of hid occurrence is waived.
	 *
	 */
	protected boolean isPathWaived(ParserPath callPath) {
		return this.project.getProjectWaivers().isPathWaived(callPath, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		// Clearing both maps lets the next run rebuild them from the IDs file instead of adding to
		// old entries.
		pathPatternsById.clear();
		compiledPatterns.clear();
	}
}
