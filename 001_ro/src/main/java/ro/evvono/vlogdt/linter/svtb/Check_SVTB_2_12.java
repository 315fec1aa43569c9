/*
 * Checks that each selected SystemVerilog file is wrapped in an `ifndef/`define/`endif guard whose
 * macro name is built from the file name plus a configured prefix, suffix, case and dot
 * replacement. onElement picks the candidate files, either by the kind of element they declare or
 * all imported files, and can drop files included under several scopes in one library; shouldCheck
 * then filters them by path regex. The hooks overridden from AbstractIfndefGuardsCheck verify the
 * `ifndef identifier, the following `define, the `endif comment and the absence of a second
 * top-level conditional block. Failures go through reportMissingGuard, which attaches autofix info
 * naming the expected define and directive.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_2_12;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

@CheckVersion("3.1")
@CheckID("SVTB.2.12")
@CheckName("SVTB.2.12")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD  })
@CheckTitle("Use `include guards")
@CheckDescription("Use `include guards.\n\n" +
"Example my_agent.sv:\n" +
" ... // header here (only comments or spaces allowed)\n" +
"`ifndef PREFIX_MY_AGENT_SV_SUFFIX\n" +
"`define PREFIX_MY_AGENT_SV_SUFFIX\n" +
" ... // code here\n" +
"`endif // PREFIX_MY_AGENT_SV_SUFFIX\n" +
"\nCheck supports pre-waiving.\n" +
"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_2_12.class)
public class Check_SVTB_2_12 extends AbstractIfndefGuardsCheck {

	// Matches a single whitespace character; reportMissingGuard uses it to cut the `endif hit
	// message down to its leading directive for the autofix info.
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

	@CheckParameter(name="definePrefix", type=CheckParameterType.STRING, required=CheckParameterRequired.OPTIONAL, 
			defaultValue="", description = "PREFIX_ above.")
	private String pPrefixValue;

	@CheckParameter(name="defineSuffix", type=CheckParameterType.STRING, required=CheckParameterRequired.OPTIONAL, 
			defaultValue="", description = "_SUFFIX above.")
	private String pSuffixValue;

	// Only "filenameUpper" and "filenameLower" change case in getDefineName; any other value,
	// including "filenameAsIs", keeps the file name's case.
	@CheckParameter(name="defineBasename", type=CheckParameterType.STRING, required=CheckParameterRequired.OPTIONAL, 
	defaultValue="filenameUpper", description = "filenameUpper, filenameLower, or filenameAsIs. All dots '.' in the file name are replaced with underscore '_'.")
	private String pBasenameValue;

	@CheckParameter(name="ignoreExtension", type=CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, 
			defaultValue="false", description = "Do not use the file extension in the define name.")
	private boolean pIgnoreExtensionValue;

	// onElement recognizes only the words module, package, class and interface; a non-empty set
	// containing none of them selects no files at all.
	@CheckParameter(name="iffFileContains", type=CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, 
	defaultValue="", description = "Apply only if file contains module, package, class, interface. When empty, check all files.")
	private Set<String> pFileContainsValue;
	
	@CheckParameter(name="checkEndIfComment", type=CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, 
	defaultValue="true", description = "Check endif comment.")
	private boolean pCheckEndIfCommentValue;

	// getDefineName replaces every dot still left in the name with this text, not only the one
	// before the extension, after the extension has optionally been removed.
	@CheckParameter(name="dotReplacement", type=CheckParameterType.STRING, required=CheckParameterRequired.OPTIONAL, 
			defaultValue="_", description = "Replacement for the dot before the file extension.")
	private String pDodReplacementValue;
	
	/** used for check if rule should check the entire comment of the endif */
	@CheckParameter(name="endIfComment", type=CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, 
			defaultValue="define", description = "Specify the format for the `endif comment. Comma separated list of define, `ifndef define.")
	private Set<String> pEndIfCommentValue;	

	/** used to specify files to check */
	@CheckParameter(name="filePatterns", type=CheckParameterType.CSL_REGEX, required=CheckParameterRequired.OPTIONAL, 
			defaultValue=".*", description = "Specify files to check. Comma separated list of patterns.")
	private Set<Pattern> pFilePatternsValue;

	// Relies on computeNrOfDiffIncludingScopes: a file counts as included in different scopes
	// when, for at least one library, its include instances have two or more distinct semantic
	// scopes.
	@CheckParameter(name="skipFilesIncludedInDifferentScopes", type=CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, 
	defaultValue="true", description = "When true, if a file is included in different scopes in the same library, it will not be checked.")
	private boolean pSkipFilesIncludedInDifferentScopes;

	public Check_SVTB_2_12(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	// The whole path must match (matches, not find), so with the default ".*" every file passes;
	// null patterns are skipped, a pattern that throws counts as no match, and an empty pattern
	// set rejects every file.
	@Override
	public boolean shouldCheck(ParserPath fileName) {
		for (Pattern pattern : pFilePatternsValue) {
			try {
				if (pattern != null && pattern.matcher(fileName.path).matches() == true) {
					return true;
				}
			} catch (Exception e) {
			}
		}

		return false;
	}

	// Builds the guard macro name, e.g. "my_agent.sv" with prefix "P_", suffix "_S",
	// dotReplacement "_" and filenameUpper gives "my_agent_sv" and then "P_MY_AGENT_SV_S", or
	// "P_MY_AGENT_S" when ignoreExtension is true; a null file yields null.
	private String getDefineName(File file, String prefix, String basename, String suffix, String dotReplacement,
			boolean ignoreExtension) {
		if (file != null) {
			String fileName = file.getName();

			// Only the last extension is dropped: "a.b.sv" becomes "a.b", whose remaining dot is
			// then replaced, giving "a_b" with the default replacement.
			if (ignoreExtension && fileName.contains(".")) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}

			fileName = fileName.replace(".", dotReplacement);

			if ("filenameUpper".equals(basename)) {
				fileName = fileName.toUpperCase();
			} else if ("filenameLower".equals(basename)) {
				fileName = fileName.toLowerCase();
			}
			return prefix + fileName + suffix;
		}

		return null;
	}

	// Adds the parser path of the file declaring each element; the set keeps one entry when
	// several elements share a file.
	private void collectFiles(HashSet<ParserPath> filesToCheck, Collection<? extends RfNamedElement> elementList) {
		for (RfNamedElement element : elementList) {
			ParserPath newKey = element.getFile().getParserPath();
			if (!filesToCheck.contains(newKey)) {
				filesToCheck.add(newKey);
			}
		}
	}

	// Builds the candidate set in insertion order from the files declaring the requested element
	// kinds, or from every imported file when iffFileContains is empty, then optionally removes
	// files that have several include scopes in one library.
	@Override
	public Set<ParserPath> onElement() {
		LinkedHashSet<ParserPath> filesToCheck = new LinkedHashSet<>();
		if (pFileContainsValue.contains("module")) {
			collectFiles(filesToCheck, project.getAllModules());
		}
		if (pFileContainsValue.contains("package")) {
			collectFiles(filesToCheck, project.getAllPackages());
		}
		if (pFileContainsValue.contains("class")) {
			collectFiles(filesToCheck, project.getAllNonXVMClasses());
		}
		if (pFileContainsValue.contains("interface")) {
			collectFiles(filesToCheck, project.getAllInterfaces());
		}
		// With an empty parameter none of the keyword branches ran, so the still-empty set is
		// replaced by all imported files.
		if (pFileContainsValue.isEmpty()) {
			filesToCheck = new LinkedHashSet<>(project.getAllImportedFiles());
		}
		
		if (pSkipFilesIncludedInDifferentScopes) {
			Map<ParserPath, Map<RfLibrary, Set<RfNamedElement>>> nrOfDiffIncludingScopesByLibrary = computeNrOfDiffIncludingScopes();
			
			Set<ParserPath> filesWithDiffIncludeScopes = new HashSet<>();
			// A null map means no top file instance was found, so no file is removed.
			if (nrOfDiffIncludingScopesByLibrary != null) {
				for(Map.Entry<ParserPath, Map<RfLibrary, Set<RfNamedElement>>> parserEntry : nrOfDiffIncludingScopesByLibrary.entrySet()) {
					for (Map.Entry<RfLibrary, Set<RfNamedElement>> libEntry : parserEntry.getValue().entrySet()) {
						// Example: a file included once inside package A and once inside package B
						// of the same library has a set of size 2 for that library and is skipped;
						// the same file included once in each of two libraries has sets of size 1
						// and is kept.
						if (libEntry.getValue().size() > 1) {
							filesWithDiffIncludeScopes.add(parserEntry.getKey());
							break;
						}
					}
				}
			}
			filesToCheck.removeAll(filesWithDiffIncludeScopes);
		}
		
		return filesToCheck;
	}
	
	// Walks the include tree breadth-first below the top file instance, mapping each file path to
	// the semantic scopes it is included under, grouped by the library enclosing each scope. The
	// list grows while it is scanned, so an index loop is used; an iterator would throw
	// ConcurrentModificationException on the additions.
	private Map<ParserPath, Map<RfLibrary, Set<RfNamedElement>>> computeNrOfDiffIncludingScopes() {
		
		Map<ParserPath, Map<RfLibrary, Set<RfNamedElement>>> diffLibraryScopes = new HashMap<>();
		
		VlogPreprocessingInfo preprocessingTable = project.getRfProject().getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		if (topFile == null) {
			return null;
		}
		
		List<VlogFileInstance> includedfiles = new ArrayList<>();
		includedfiles.addAll(topFile.getIncludedInstances());
		
		for (int i = 0; i < includedfiles.size(); i++) {
			VlogFileInstance instance = includedfiles.get(i);
			String name = instance.getShortFileName();
			List<VlogFileInstance> includedInstances = instance.getIncludedInstances();
			// Children of instances named "__vlog__*.libfile" are queued even when that instance's
			// path does not exist on disk.
			if (name.startsWith("__vlog__") && name.endsWith(".libfile")) {
				includedfiles.addAll(includedInstances);
			}
			
			
			ParserPath parserPath = instance.getParserPath();
			File file = new File(parserPath.path);
			// Only instances whose file exists on disk are recorded and have their children
			// queued; checkTimeout is called once per recorded instance.
			if (file.exists()) {
				includedfiles.addAll(includedInstances);
			
				Map<RfLibrary, Set<RfNamedElement>> libraryScopes = diffLibraryScopes.get(parserPath);
				if (libraryScopes == null) {
					libraryScopes = new HashMap<>();
					diffLibraryScopes.put(parserPath, libraryScopes);
				}
			
			
				// The scope set holds distinct elements, so repeated inclusion under the same
				// scope keeps its size at 1.
				RfNamedElement semanticScope = instance.getSemanticScope();
				RfLibrary libraryScope = semanticScope.getEnclosingLibrary();
				Set<RfNamedElement> includeScopes = libraryScopes.get(libraryScope);
				if (includeScopes == null) {
					includeScopes = new HashSet<>();
					libraryScopes.put(libraryScope, includeScopes);
				}
			
				includeScopes.add(instance.getSemanticScope());
			
				checkTimeout();
			}
		}
		
		return diffLibraryScopes;
	}

	// Joins the accepted `endif forms with " or " and trims the trailing " or " (4 characters);
	// with both formats and define X the result is "`endif // X or `endif // `ifndef X", and with
	// neither format it is empty.
	private String getEndifHitMessage(String defineName) {
		String patternMessage = "";
		if (pEndIfCommentValue.contains("define")) {
			patternMessage += "`endif // " + defineName + " or ";
		}
		if (pEndIfCommentValue.contains("`ifndef define")) {
			patternMessage += "`endif // `ifndef " + defineName + " or ";
		}
		if (patternMessage.length() > 4) {
			patternMessage = patternMessage.substring(0,patternMessage.length() - 4);
		}
		return patternMessage;
	}
	
	// Delegates to getDefineName with the configured parameters; the other hooks compare tokens
	// against this name.
	@Override
	public String computeGuardName(File file) {
		return getDefineName(file, pPrefixValue, pBasenameValue, pSuffixValue, pDodReplacementValue, pIgnoreExtensionValue);
	}

	// The `define and `ifndef cases report the directive with the expected name, `endif builds its
	// message from the accepted comment formats, and any other guard string is ignored.
	@Override
	public void reportMissingGuard(String guard, ParserPath fileName, int line, String defineName) {
		switch (guard) {
		case "`define":
			addHit(fileName, line, "Expecting " + guard + " " + defineName + " !", null, new VerissimoAutofixAdditionalInfo(defineName, guard));
			break;
		case "`ifndef":
			addHit(fileName, line, "Expecting " + guard + " " + defineName + " !", null, new VerissimoAutofixAdditionalInfo(defineName, guard));
			break;
		case "`endif":
			String hitMessage = getEndifHitMessage(defineName);
			int firstWhitespaceIndex = hitMessage.indexOf("\\s");
			String guardText = hitMessage;
			if (firstWhitespaceIndex != -1) {
				guardText = guardText.substring(0, firstWhitespaceIndex);
			}
			// guardText ends up as the text before the first whitespace, e.g. "`endif" from
			// "`endif // X", so the autofix info names the directive; a message with no whitespace
			// is used whole.
			Matcher matcher = WHITESPACE_PATTERN.matcher(hitMessage);
			if (matcher.find()) {// Get the index of the first whitespace character
				guardText = hitMessage.substring(0, matcher.start());
			}
			addHit(fileName, line, "Expecting " + hitMessage + "!", null, new VerissimoAutofixAdditionalInfo(defineName, guardText));
			break;
		default:
			break;
		}
	}

	// When enabled, the two tokens after `endif must be on the same line and outside the code
	// zone, the first being "//", i.e. a line comment; anything else reports the `endif.
	@Override
	protected void checkEndifDirective(LiteralToken endifToken, ParserPath parserPath, String defineName) {
		if (pCheckEndIfCommentValue == true) {
			LiteralToken token1 = getWhitespaceParser().getNextToken(endifToken, parserPath);
			LiteralToken token2 = getWhitespaceParser().getNextToken(token1, parserPath);
			if (token1 == null || token2 == null || token1.getStringToken().equals("//") == false ||
					token1.getLineNumber() != endifToken.getLineNumber() ||
					token2.getLineNumber() != endifToken.getLineNumber() ||
					token1.getZone() == SVTBWhitespaceParser.ZoneType.CODE || token2.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {
				reportMissingGuard("`endif", parserPath, endifToken.getLineNumber(), defineName);
				return;
			}
			// In the "define" form only the first comment word is compared, so "`endif // X extra"
			// is accepted.
			if (pEndIfCommentValue.contains("define") && token2.getStringToken().equals(defineName)) {
				// OK
				return;
			}
			// The "`ifndef define" form needs "`ifndef" and then the name as the rest of the line,
			// so a fourth token on the same line, as in "`endif // `ifndef X more", is rejected.
			if (pEndIfCommentValue.contains("`ifndef define")) {
				LiteralToken token3 = getWhitespaceParser().getNextToken(token2, parserPath);
				LiteralToken token4 = getWhitespaceParser().getNextToken(token3, parserPath);
				if (token2.getStringToken().equals("`ifndef") && token3.getStringToken().equals(defineName) && 
						token3.getLineNumber() == endifToken.getLineNumber() &&
						(token4 == null || token4.getLineNumber() != token3.getLineNumber())) {
					// OK
					return;
				}
			}

			reportMissingGuard("`endif", parserPath, endifToken.getLineNumber(), defineName);
		}
	}

	// Expects the next code token after the `ifndef identifier to be `define followed by the same
	// name; a missing `define is reported on the line after the identifier, and a wrong name on
	// the `define line.
	@Override
	protected void checkDefineDirective(ParserPath parserPath, String defineName, LiteralToken ifndefIdentifier) {
		LiteralToken defineToken = getWhitespaceParser().getNextCodeToken(ifndefIdentifier, parserPath);
		if (defineToken == null || defineToken.getStringToken().equals("`define") == false) {
			reportMissingGuard("`define", parserPath, ifndefIdentifier.getLineNumber() + 1, defineName);
		} else {
			LiteralToken defineIdentifier = getWhitespaceParser().getNextCodeToken(defineToken, parserPath);
			if (defineIdentifier == null || defineIdentifier.getStringToken().equals(defineName) == false) {
				reportMissingGuard("`define", parserPath, defineToken.getLineNumber(), defineName);
			}
		}
	}

	// Returns the code token after `ifndef when it equals the expected name; otherwise reports the
	// `ifndef at that directive's line and returns null.
	@Override
	protected LiteralToken findDefineDirective(LiteralToken ifndefToken, ParserPath parserPath, String defineName) {
		LiteralToken ifndefIdentifier = getWhitespaceParser().getNextCodeToken(ifndefToken, parserPath);
		if (ifndefIdentifier == null || ifndefIdentifier.getStringToken().equals(defineName) == false) {
			reportMissingGuard("`ifndef", parserPath, ifndefToken.getLineNumber(), defineName);
			return null;
		}
		return ifndefIdentifier;
	}

	// Scans preprocessor directive lines in order, tracking nesting depth over code-zone tokens,
	// and reports an `ifdef or `ifndef that opens at depth 0 after an earlier one was seen.
	// Example: `ifndef A moves depth 0 to 1, `endif brings it back to 0, then `ifndef B at depth 0
	// triggers the hit.
	@Override
	protected void checkPreprocInfo(CodePreprocFileInfo preprocInfo, ParserPath parserPath, String defineName) {
		if (preprocInfo != null) {
			TreeSet<Integer> lines = preprocInfo.getLines();
			if (lines == null) {
				return;
			}
			List<Integer> linesList = new ArrayList<>(lines);
			int level = 0;
			boolean hasIfndefGuard = false;
			for (Integer line : linesList) {
				for (LiteralToken token : getWhitespaceParser().getTokensOnLine(parserPath, line)) {
					String tokenString = token.getStringToken();
					if (token.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
						continue;
					}
					// Tokens are matched by substring against guardKeywords, and the break stops
					// at the first match so one token changes the depth at most once.
					for (String directiveType : guardKeywords) {
						if (tokenString.contains(directiveType)) {
							if (directiveType.equals("`ifdef") || directiveType.equals("`ifndef")) {
								if (level == 0 && hasIfndefGuard == true) {
									addHit(parserPath, line.intValue(), "Multiple `ifndef guards in the same file!", null, null);
								}
								level++;
								hasIfndefGuard = true;
								break;
							}

							if (directiveType.equals("`endif")) {
								level--;
								break;
							}
						}
					}
				}
			}
		}
	}
}
