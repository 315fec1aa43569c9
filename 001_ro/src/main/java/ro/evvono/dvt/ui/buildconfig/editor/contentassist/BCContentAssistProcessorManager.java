/*
 * Computes completion proposals for the build-config editor. computeCompletionProposals stores the
 * document and cursor offset in fields and reads the token before the cursor with getPrefix.
 * addProposals then picks generators by that token: init flavours, external-include modes,
 * language names, or a general set of file paths, environment variables, keywords and enum
 * directive values. getConfigPath and getEnvironment read the stored document and offset, so they
 * only work during a proposal request. Results are sorted by where the prefix occurs in each
 * display string, then alphabetically; the completion-listener callbacks and context-information
 * hooks do nothing.
 */
package ro.evvono.dvt.ui.buildconfig.editor.contentassist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigEnum;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IEnumProvider;
import ro.evvono.dvt.buildconfig.ShallowCompileMode;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.IBCConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BCContentAssistProcessorManager implements ICompletionListener, IContentAssistProcessor, IBCConstants {

	/**
	 * Used in addInitProposals in this order: the longer "_auto" and "_from_simlog" forms are
	 * removed before plain "+dvt_init", which would otherwise leave "_auto" or "_from_simlog"
	 * behind in the text.
	 */
	private static final Pattern PATTERN_INIT_AUTO = Pattern.compile("\\+dvt_init_auto");
	private static final Pattern PATTERN_INIT_FROM_SIMLOG = Pattern.compile("\\+dvt_init_from_simlog");
	private static final Pattern PATTERN_INIT = Pattern.compile("\\+dvt_init");
	/**
	 * Group 1 is the directive word without its sign and without any "+..." tail, e.g.
	 * "+dvt_skip_compile+" gives "dvt_skip_compile"; toDirectiveName uses it as the help-text key.
	 */
	private static final Pattern PATTERN_DIRECTIVE = Pattern.compile("^(?:[+-])?(\\w+)(?:\\+.*)?$");

	// for 'dvt_shallow_compile'
	private static final String SHALLOW_COMPILE_NAME = "dvt_shallow_compile";

	/**
	 * editor supplies the project, the editor text and the default line and column used when
	 * BuildConfigManager is not initialized.
	 */
	private BCEditor editor;
	private IProject project;
	private ContentAssistant contentAssistant;
	/**
	 * document and offset are overwritten on every proposal request and read later by
	 * getConfigPath and getEnvironment.
	 */
	private IDocument document;
	private int offset;

	/**
	 * Returned instead of null when proposal computation throws.
	 */
	private ICompletionProposal[] EMPTY_PROPOSALS = new ICompletionProposal[0];

	/**
	 * Delimiter between entries of the keyword lists built in addKeywordProposals.
	 */
	private static final String SEPARATOR = ";";

	/**
	 * The project is read from the editor once, here, and is used for every later request.
	 */
	public BCContentAssistProcessorManager(BCEditor editor, ContentAssistant contentAssistant) {
		this.editor = editor;
		this.contentAssistant = contentAssistant;
		this.project = editor.getProject();
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}

	/**
	 * Returns null only when the viewer has no document; any exception is logged and gives an
	 * empty array.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			// Must be stored before addProposals runs, because the environment and config-path
			// lookups read these fields instead of taking parameters.
			this.offset = offset;
			document = viewer.getDocument();
			if (document == null) {
				return null;
			}

			ArrayList<ICompletionProposal> list = new ArrayList<ICompletionProposal>();

			final String prefix = getPrefix(document, offset);
			contentAssistant.setStatusMessage("Build config directives");
			addProposals(viewer, offset, prefix, list);

			ICompletionProposal[] proposals = new ICompletionProposal[list.size()];
			list.toArray(proposals);
			// Proposals whose display string contains the prefix earlier sort first; a missing
			// prefix counts as Integer.MAX_VALUE so those sort last. Both indexes are
			// non-negative, so the subtraction cannot overflow. E.g. with prefix "inc", "+incdir+"
			// (index 1) precedes "+dvt_incr" (index 5). Ties fall back to
			// DISPLAY_STRING_COMPARATOR.
			Arrays.sort(proposals, new Comparator() {

				@Override
				public int compare(Object o1, Object o2) {
					return compareByPosition((ICompletionProposal) o1, (ICompletionProposal) o2);
				}

				public int compareByPosition(ICompletionProposal s1, ICompletionProposal s2) {
					String ds1 = s1.getDisplayString();
					int i1 = ds1.indexOf(prefix);
					i1 = i1 == -1 ? Integer.MAX_VALUE : i1;
					String ds2 = s2.getDisplayString();
					int i2 = ds2.indexOf(prefix);
					i2 = i2 == -1 ? Integer.MAX_VALUE : i2;
					return i1 - i2;
				}
			}.thenComparing(DISPLAY_STRING_COMPARATOR));

			return proposals;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return EMPTY_PROPOSALS;
		}
	}

	/**
	 * Scans backwards from the cursor. A space or newline ends the token, which is the text after
	 * it. A '+', '-' or '$' at document start or after a space or newline starts the token,
	 * including that char. E.g. "foo -I/tmp" with the cursor at the end gives "-I/tmp". Tabs are
	 * not delimiters.
	 */
	private String getPrefix(IDocument document, int offset) {
		String result = "";
		try {
			for (int i = offset - 1; i >= 0; i--) {
				char ch = document.getChar(i);
				if (ch == ' ' || ch == '\n') {
					return document.get(i + 1, offset - i - 1);
				}
				if (ch == '+' || ch == '-' || ch == '$') {
					if (i > 0) {
						if (document.getChar(i - 1) == ' ' || document.getChar(i - 1) == '\n') {
							return document.get(i, offset - i);
						}
					} else {
						return document.get(i, offset - i);
					}
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached when the scan hits the document start without a delimiter, or after a
		// BadLocationException; the whole text up to the cursor becomes the prefix.
		try {
			result = document.get(0, offset);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * The init check is separate from the chain below, so a "+dvt_init..." prefix gets init
	 * proposals and also the file, variable, keyword and directive proposals from the final else.
	 */
	private void addProposals(ITextViewer viewer, int offset, String prefix, ArrayList<ICompletionProposal> list) {
		if (prefix.equals("+dvt_init") || prefix.startsWith("+dvt_init")) {
			addInitProposals(viewer, offset, prefix, list);
		}
		if (prefix.equals("+dvt_ext_included+") || prefix.startsWith("+dvt_ext_included+")) {
			addExtIncludedProposals(viewer, offset, prefix, list);
		} else if (prefix.equals("+dvt_ext_map+") || prefix.startsWith("+dvt_ext_map+")) {
			addLanguageProposals(viewer, offset, prefix, list, "\\+dvt_ext_map\\+");
		} else if (prefix.equals("+dvt_ext_unmapped_syntax+") || prefix.startsWith("+dvt_ext_unmapped_syntax+")) {
			addLanguageProposals(viewer, offset, prefix, list, "\\+dvt_ext_unmapped_syntax\\+");
		} else {
			// At most 128 file-system entries are turned into proposals.
			addFileProposals(viewer, offset, prefix, list, 128);
			addSystemVariableProposals(viewer, offset, prefix, list);
			addKeywordProposals(viewer, offset, prefix, list);
			addDirectiveProposals(viewer, offset, prefix, list);
		}
	}

	/**
	 * Add proposals for enum directives
	 */
	private void addDirectiveProposals(ITextViewer viewer, int offset, String prefix, ArrayList<ICompletionProposal> list) {
		if (!prefix.startsWith("+")) {
			return;
		}
		String withoutPlus = prefix.substring(1);
		String directiveName = withoutPlus;
		/*
		 * Prefix is the "value" (or part of the value) that will be proposed as
		 * a proposal name.
		 */
		String prefixValue = "";
		/*
		 * Special case for directives of the form: "+mydir+MY-DIR-VALUE"
		 */
		boolean userPlusOnValue = true;
		if (withoutPlus.contains("+")) {
			/*
			 * The directive contains a plus; this means it is of the form
			 * "+mydir+mydirvalue".
			 */
			directiveName = withoutPlus.substring(0, withoutPlus.indexOf("+"));
			prefixValue = withoutPlus.substring(withoutPlus.lastIndexOf("+") + 1, withoutPlus.length());
			userPlusOnValue = false;
		}
		/*
		 * Find the directive by name.
		 */
		IBuildConfigParserConstants.Directive d = IBuildConfigParserConstants.Directive.findByName2(directiveName);
		if (d == null) {
			/*
			 * There is no directive with this name!
			 */
			return;
		}

		Class<?> enumerationType = null;

		// The directive's value type decides which enum is listed: a single enum constant, an
		// IEnumProvider's enum class, or the component type of an enum array.
		if (d.getValue() instanceof Enum<?>) {
			enumerationType = d.getValue().getClass();
		} else if (d.getValue() instanceof IEnumProvider) {
			enumerationType = ((IEnumProvider) d.getValue()).getEnumClass();
		} else if (d.getValue() instanceof Enum<?>[]) {
			enumerationType = d.getValue().getClass().getComponentType();
		}

		if (enumerationType == null) {
			/*
			 * There are no values associated with this directive, so no value
			 * proposals should be returned.
			 */
			return;
		}
		/*
		 * Proceed to fill proposals
		 */
		Object[] enumConstants = enumerationType.getEnumConstants();
		for (Object enumConstant : enumConstants) {
			String enumConstantStr = enumConstant.toString();

			/*
			 * Skip some "hidden" proposals
			 */
			if (enumConstant instanceof IBuildConfigEnum && ((IBuildConfigEnum) enumConstant).isDeprecated()) {
				continue;
			}
			/*
			 * If this value starts with the prefix, then put a proposal with
			 * the value.
			 */
			if (enumConstantStr.startsWith(prefixValue.toUpperCase())) {
				String proposalString = (userPlusOnValue ? "+" : "") + enumConstantStr;
				String displayString = enumConstantStr;
				// Only the typed value part is replaced; in the "+name" form prefixValue is empty,
				// so the proposal is inserted at the cursor.
				int replacementOffset = offset - (prefixValue.length());
				int replacementLength = (prefixValue.length());
				int cursorPosition = proposalString.length();
				Image image = null;
				IContextInformation contextInformation = null;

				BCCompletionProposal bcCompletionProposal = new BCCompletionProposal(viewer, proposalString, replacementOffset,
						replacementLength, cursorPosition, image, displayString,
						contextInformation, IBCConstants.helpTexts.get(d.toString()));
				list.add(bcCompletionProposal);
			}
		}
	}

	/**
	 * Keyword sources are concatenated and split on ";". The LinkedHashSet drops duplicates, e.g.
	 * when several natures append the same eDirectives string, while keeping first-seen order.
	 * With an empty prefix every keyword is proposed.
	 */
	private void addKeywordProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list) {
		String keywords = commonDirectives.concat(getNatureLanguages());

		String[] split = keywords.split(SEPARATOR);
		LinkedHashSet<String> linkedHashSet = new LinkedHashSet<String>();
		Arrays.asList(split).forEach(v -> linkedHashSet.add(v));

		for (String keyword : linkedHashSet) {
			// The shallow-compile keyword gets its own mode-aware proposals and never goes through
			// the generic matching below.
			if ("+dvt_shallow_compile+".equals(keyword)) {
				addShallowCompileProposals(viewer, offset, prefix, keyword, list);
				continue;
			}

			// A keyword identical to the typed text is not offered again.
			if (keyword.equals(prefix)) {
				continue;
			}
			if ((prefix.length() == 0 || keyword.toLowerCase().indexOf(prefix.toLowerCase()) == 0)) {
				// These three variants are looked up with their own help keys, because
				// toDirectiveName would reduce all of them to "dvt_skip_compile".
				if ("+dvt_skip_compile+not+".equals(keyword)) {
					list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
							keyword, null, IBCConstants.helpTexts.get("dvt_skip_compile+not")));
				} else if ("+dvt_skip_compile+regex+".equals(keyword)) {
					list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
							keyword, null, IBCConstants.helpTexts.get("dvt_skip_compile+regex")));
				} else if ("+dvt_skip_compile+regex+not+".equals(keyword)) {
					list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
							keyword, null, IBCConstants.helpTexts.get("dvt_skip_compile+regex+not")));
				} else {
					list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
							keyword, null, IBCConstants.helpTexts.get(toDirectiveName(keyword))));
				}
			} else if (prefix.length() > 0) {
				boolean match = false;
				try {
					match = DVTStringUtil.matchesWithFlags(keyword, prefix, 4);
				} catch (PatternSyntaxException ex) {
					// Ignore regex syntax error
				}
				if (match) {
					list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
							keyword, null, IBCConstants.helpTexts.get(toDirectiveName(keyword))));
				}
			}
		}
	}

	/**
	 * Applies while the typed text is a prefix of "+dvt_shallow_compile+", including empty text,
	 * or extends it. Shorter text only gets the bare keyword. Once the keyword is complete, mode
	 * variants follow.
	 */
	private void addShallowCompileProposals(ITextViewer viewer, int offset, String prefix, String keyword,
			List<ICompletionProposal> list) {
		if ("+dvt_shallow_compile+".startsWith(prefix) || prefix.startsWith("+dvt_shallow_compile+")) {
			if (prefix.length() < keyword.length()) {
				list.add(new BCCompletionProposal(viewer, keyword, offset - prefix.length(), prefix.length(), keyword.length(), null,
						keyword, null, IBCConstants.helpTexts.get(SHALLOW_COMPILE_NAME)));
				return;
			}
			// E.g. prefix "+dvt_shallow_compile+" lists every "+dvt_shallow_compile+MODE+". After
			// one of those is typed in full, its own simple entry is skipped for equal length, so
			// the "+not+", "+regex+" and "+not+regex+" variants of matching modes are shown
			// instead.
			List<String> simpleProposals = new ArrayList<>();
			List<String> complexProposals = new ArrayList<>();
			// proposal for mode
			for (ShallowCompileMode m : ShallowCompileMode.values()) {
				simpleProposals.add(keyword + m.toString() + "+");
				complexProposals.add(keyword + m.toString() + "+not+");
				complexProposals.add(keyword + m.toString() + "+regex+");
				complexProposals.add(keyword + m.toString() + "+not+regex+");
			}
			// simple proposals first; complex ones only when no simple one matched
			boolean hasProposal = false;
			for (String proposalString : simpleProposals) {
				if (proposalString.toLowerCase().startsWith(prefix.toLowerCase()) && proposalString.length() != prefix.length()) {
					hasProposal = true;
					list.add(new BCCompletionProposal(viewer, proposalString, offset - prefix.length(), prefix.length(),
							proposalString.length(), null, proposalString, null, IBCConstants.helpTexts.get(SHALLOW_COMPILE_NAME)));
				}
			}
			if (hasProposal) {
				return;
			}
			for (String proposalString : complexProposals) {
				if (proposalString.toLowerCase().startsWith(prefix.toLowerCase()) && proposalString.length() != prefix.length()) {
					hasProposal = true;
					list.add(new BCCompletionProposal(viewer, proposalString, offset - prefix.length(), prefix.length(),
							proposalString.length(), null, proposalString, null, IBCConstants.helpTexts.get(SHALLOW_COMPILE_NAME)));
				}
			}
		}
	}

	/**
	 * E.g. "+incdir+" becomes "incdir"; text the pattern does not match is presumably returned as
	 * is by replaceAll2.
	 */
	private String toDirectiveName(String s) {
		return DVTStringUtil.replaceAll2(PATTERN_DIRECTIVE, (CharSequence) s, "$1");
	}

	/**
	 * Defaults to the project location and switches to the directive value BuildConfigManager
	 * reports for the cursor line when that value is non-empty. The line is one-based from the
	 * document if the manager is initialized, otherwise the editor default. Returns null on a bad
	 * offset, which makes addFileProposals stop.
	 */
	private IPath getConfigPath() {
		try {
			IPath fileProjectPath = project.getLocation();
			int atLineNumber = BuildConfigManager.isInitialized() ? document.getLineOfOffset(offset) + 1 : editor.getDefaultOffset();
			String configPath = BuildConfigManager.getStringDirectiveAN(project, atLineNumber);
			if (configPath != null && !configPath.isEmpty()) {
				fileProjectPath = Path.fromOSString(configPath);
			}
			return fileProjectPath;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	// possible options preceding a path in a build config directive parameter list
	private static final List<String> INCLUDE_OPTIONS = Arrays.asList("-I", "-L");
	/**
	 * Together with INCLUDE_OPTIONS, text up to the last occurrence of any of these is cut from
	 * the prefix.
	 */
	private static final List<String> ASSIGN_OPTIONS = Arrays.asList("=", "+");

	/**
	 * Add file proposals if the prefix is directive and a path.
	 *
	 * @param viewer
	 *            current text viewer
	 * @param offset
	 *            offset in the file
	 * @param prefix
	 *            the directive with preceding text if any; expected forms:
	 *
	 *            <pre>
	 * +directive
	 * +directive file
	 * +directive -option file
	 * </pre>
	 *
	 * @param list
	 *            proposals list
	 * @param limit
	 *            maximum number of file proposals allowed
	 */
	private void addFileProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list, int limit) {
		// E.g. "-I/usr/inc" becomes "/usr/inc".
		for (String option : INCLUDE_OPTIONS) {
			if (prefix.startsWith(option)) {
				prefix = prefix.substring(option.length());
			}
		}

		List<String> optionsList = new ArrayList<>(ASSIGN_OPTIONS);
		optionsList.addAll(INCLUDE_OPTIONS);

		// Cuts one char past the start of the last occurrence, e.g. "+incdir+src/ab" with "+" at
		// index 7 becomes "src/ab".
		for (String option : optionsList) {
			if (prefix.contains(option)) {
				prefix = prefix.substring(prefix.lastIndexOf(option) + 1);
			}
		}

		// Variables are expanded with the environment at the cursor; names it cannot resolve stay
		// in the text.
		prefix = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(prefix, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				new DVTUtilsCommon.IEnvironmentProvider() {
			@Override
			public String getenv(String name) {
				Map<String, String> environment = getEnvironment();
				if (environment == null || environment.isEmpty()) {
					return null;
				}
				return environment.get(name);
			}
		});

		String filePrefix = "";
		// Splits into a directory part and a file-name fragment at the last separator. On a "/"
		// platform, "src/ab" gives directory "src/" and fragment "ab". Text ending in a separator
		// keeps an empty fragment, so the whole directory is listed.
		if (!prefix.isEmpty() && !prefix.endsWith(File.separator)) {
			int sepIndex = prefix.lastIndexOf(File.separator);
			if (sepIndex == -1) {
				filePrefix = prefix;
				prefix = "";
			} else {
				filePrefix = prefix.substring(sepIndex + 1);
				prefix = prefix.substring(0, sepIndex + 1);
			}
		}

		// Make path - treat prefix relative to config, or absolute
		IPath path = Path.fromOSString(prefix);
		if (!path.isAbsolute()) {
			IPath configPath = getConfigPath();
			if (configPath == null) {
				return;
			}
			path = configPath.append(path);
		}

		// Actual retrieval of candidate files
		String prefixName = filePrefix; // FilenameFilter needs final or effectively final variable
		File directory = path.toFile();
		// File.list returns null when the path is not a readable directory; then no file proposals
		// and no status message are produced.
		String[] candidates = directory.list((dir, nextFileName) -> {
			// only include names starting with prefixName
			if (prefixName.length() == 0 || nextFileName.startsWith(prefixName)) {
				return true;
			}
			return false;
		});

		// Compose proposals from candidate files
		if (candidates != null) {
			// Only the first limit entries are considered. An entry equal to the fragment is
			// skipped but still counts toward the limit.
			for (int i = 0; i < Math.min(candidates.length, limit); i++) {
				String candidate = candidates[i];
				if (candidate.equals(prefixName)) {
					continue;
				}
				File candidateFile = new File(directory, candidate);
				Image fileImage = candidateFile.isDirectory()
						? DVTImages.imageCache.getImage(DVTImages.DESC_FOLDER)
								: DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
				// The replacement covers only the fragment, so the directory part already typed
				// stays in place.
				list.add(new BCCompletionProposal(viewer, candidate, offset - prefixName.length(), prefixName.length(), candidate.length(),
						fileImage, null, null, null));
			}
			// Equality means every listed entry fitted under the limit.
			if (Math.min(candidates.length, limit) == candidates.length) {
				contentAssistant.setStatusMessage("Showing " + candidates.length + " files");
			} else {
				contentAssistant.setStatusMessage("Only the first 128 file matches are shown");
			}
		}
	}

	/**
	 * Group 1 is the variable opener ("$(", "$env(", "$::env(", "${", a bare "$" or "%") and group
	 * 2 the partly typed name at the end of the prefix, e.g. "$(HO" gives "$(" and "HO".
	 */
	private static final Pattern SYSVAR_PATTERN = Pattern.compile("(\\$(?:env|::env)?\\(|\\$\\{?|%)([a-zA-Z0-9_-]*)$");

	private void addSystemVariableProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list) {
		try {
			Matcher matcher = SYSVAR_PATTERN.matcher(prefix);
			if (!matcher.find()) {
				return;
			}

			String proposalSuffix = "";
			// The closing char is appended to each proposal. A bare "$" matches no case, so its
			// proposals get no suffix.
			switch (matcher.group(1)) {
			case "$(": proposalSuffix = ")"; break;
			case "$env(": proposalSuffix = ")"; break;
			case "$::env(": proposalSuffix = ")"; break;
			case "${": proposalSuffix = "}"; break;
			case "%": proposalSuffix = "%"; break;
			}

			String filterPrefix = matcher.group(2);

			Map<String, String> environment = getEnvironment();
			if (environment == null || environment.isEmpty()) {
				return;
			}

			// "_", "module" and a name equal to the typed text are never proposed.
			for (String candidateEnv : environment.keySet()) {
				if (   "_".equals(candidateEnv)
						|| "module".equals(candidateEnv)
						|| candidateEnv.equals(filterPrefix)) {
					continue;
				}

				boolean match = false;
				try {
					match = DVTStringUtil.matchesWithFlags(candidateEnv, filterPrefix, 4);
				} catch (PatternSyntaxException ex) {
					// Ignore regex syntax error
				}
				if (match) {
					String proposedValue = candidateEnv + proposalSuffix;
					// Only the typed part of the name is replaced; the opener stays and the
					// closing char is added.
					list.add(new BCCompletionProposal(viewer, proposedValue, offset - matcher.group(2).length(),
							matcher.group(2).length(), proposedValue.length()));
				}
				contentAssistant.setStatusMessage("System Variables");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Asks BuildConfigManager for the variables in effect at the cursor, using the editor's
	 * current text. The line is one-based and the column is the offset from the line start, e.g.
	 * offset 25 on a line starting at 20 gives column 5. Without an initialized manager, the
	 * editor's defaults are used. A bad offset is logged and gives null.
	 */
	private Map<String, String> getEnvironment() {
		try {
			String content = DVTFileUtils.getInstance().getEditorContent(editor);
			int atLineNumber = 0;
			int atColumnNumber = 0;
			if (BuildConfigManager.isInitialized()) {
				atLineNumber = document.getLineOfOffset(offset) + 1;
				atColumnNumber = offset - document.getLineOffset(atLineNumber - 1);
			} else {
				atLineNumber = editor.getDefaultOffset();
				atColumnNumber = editor.getNoIndex();
			}
			return BuildConfigManager.getEnvVarsAtLocation(project, content, atLineNumber, atColumnNumber, true);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private void addInitProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list) {
		if (prefix.startsWith("+dvt_init_xilinx")) {
			String text = prefix.replaceAll("\\+dvt_init_xilinx", "");
			// Removes every "+word" that is not the last one and upper-cases the rest, e.g.
			// "+unisim+xp" after the directive becomes "+XP". Only library names starting with
			// that last segment are proposed, and the replacement covers just that segment.
			text = text.replaceAll("(?!\\+\\w+$)\\+\\w+", "").toUpperCase();
			for (IBuildConfigParserConstants.XilinxLibName libname : IBuildConfigParserConstants.XilinxLibName.values()) {
				String proposal = "+" + libname.name();
				if (!proposal.equals(text) && (proposal.length() == 0 || proposal.indexOf(text) == 0)) {
					list.add(new BCCompletionProposal(viewer, proposal, offset - text.length(), text.length(), proposal.length()));
				}
			}
			return;
		}

		if (prefix.startsWith("+dvt_init_altera")) {
			String text = prefix.replaceAll("\\+dvt_init_altera", "");
			text = text.replaceAll("(?!\\+\\w+$)\\+\\w+", "").toUpperCase();
			for (IBuildConfigParserConstants.AlteraLibName libname : IBuildConfigParserConstants.AlteraLibName.values()) {
				String proposal = "+" + libname.name();
				if (!proposal.equals(text) && (proposal.length() == 0 || proposal.indexOf(text) == 0)) {
					list.add(new BCCompletionProposal(viewer, proposal, offset - text.length(), text.length(), proposal.length()));
				}
			}
			return;
		}

		String[] infos = new String[] {
				"+dvt",
				"+vcs.vlogan",
				"+vcs.vhdlan",
				"+ius.irun",
				"+xcelium.xrun",
				"+questa.vlog",
				"+questa.vcom",
				"+questa.qrun",
				"+gcc",
				"+ius.perspec",
		};
		// E.g. "+dvt_init_auto+vcs" leaves "+vcs", which proposes "+vcs.vlogan" and "+vcs.vhdlan".
		// Plain "+dvt_init" leaves empty text, so every flavour is listed.
		String text = DVTStringUtil.replaceAll2(PATTERN_INIT_AUTO, (CharSequence) prefix, "");
		text = DVTStringUtil.replaceAll2(PATTERN_INIT_FROM_SIMLOG, (CharSequence) text, "");
		text = DVTStringUtil.replaceAll2(PATTERN_INIT, (CharSequence) text, "");
		for (int i = 0; i < infos.length; i++) {
			String info = infos[i];
			if (!info.equals(text)) {
				if (text.length() == 0 || info.indexOf(text) == 0) {
					list.add(new BCCompletionProposal(viewer, info, offset - text.length(), text.length(), info.length()));
				}
			}
		}
	}

	/**
	 * Offers the two inclusion modes that start with the text typed after "+dvt_ext_included+"; an
	 * exact match is not repeated.
	 */
	private void addExtIncludedProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list) {
		String[] infos = new String[] {
				"by_ext",
				"by_parent",
		};
		String text = prefix.replace("+dvt_ext_included+", "");
		for (int i = 0; i < infos.length; i++) {
			String info = infos[i];
			if (!info.equals(text)) {
				if (text.length() == 0 || info.indexOf(text) == 0) {
					list.add(new BCCompletionProposal(viewer, info, offset - text.length(), text.length(), info.length()));
				}
			}
		}
	}

	/**
	 * pattern is the escaped directive to strip, e.g. "+dvt_ext_unmapped_syntax+VHDL_2" leaves
	 * "VHDL_2" and proposes "VHDL_2000", "VHDL_2002" and "VHDL_2008". Matching is case-sensitive
	 * and anchored at the start.
	 */
	private void addLanguageProposals(ITextViewer viewer, int offset, String prefix, List<ICompletionProposal> list, String pattern) {
		String[] infos = new String[] {
				"Verilog_95",
				"Verilog_2001_noconfig",
				"Verilog_2001",
				"Verilog_2005",
				"Verilog_AMS_23",
				"SystemVerilog_2005",
				"SystemVerilog_2009",
				"SystemVerilog_2012",
				"SystemVerilog_2023",
				"SystemVerilog",
				"SystemVerilog_AMS",
				"e_2011",
				"e",
				"VHDL_87",
				"VHDL_93",
				"VHDL_AMS_99",
				"VHDL_2000",
				"VHDL_2002",
				"VHDL_AMS_2007",
				"VHDL_2008",
				"VHDL",
				"SKIP",
				"C",
				"SDL",
		};
		String text = prefix.replaceAll(pattern, "");
		for (int i = 0; i < infos.length; i++) {
			String info = infos[i];
			if (!info.equals(text)) {
				if (text.length() == 0 || info.indexOf(text) == 0) {
					list.add(new BCCompletionProposal(viewer, info, offset - text.length(), text.length(), info.length()));
				}
			}
		}
	}

	/**
	 * Tie-breaker after the position comparison: plain String order, so upper-case letters sort
	 * before lower-case.
	 */
	private static final Comparator DISPLAY_STRING_COMPARATOR = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return ((ICompletionProposal) o1).getDisplayString().compareTo(((ICompletionProposal) o2).getDisplayString());
		}
	};

	/**
	 * No context information is offered; the null validator and null activation chars below match
	 * this.
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	/**
	 * Null means no character triggers assist automatically.
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	/**
	 * Fixed text handed to the content assistant as this processor's error message.
	 */
	@Override
	public String getErrorMessage() {
		return "No proposals available";
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Adds each project nature's directive list; several natures append the same eDirectives, and
	 * addKeywordProposals removes those duplicates. A CoreException from hasNature is logged, and
	 * the lists gathered before it are kept.
	 */
	private String getNatureLanguages() {
		StringBuilder sb = new StringBuilder();
		try {
			if (project.hasNature("ro.evvono.slndt.slnnature")) {
				sb.append(eDirectives);
			}
			if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
				sb.append(eDirectives);
			}
			if (project.hasNature("ro.evvono.pssdt.pssnature")) {
				sb.append(eDirectives);
			}
			if (project.hasNature("ro.evvono.edt.enature")) {
				sb.append(eDirectives);
			}
			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				sb.append(vhdlDirectives);
			}
			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				sb.append(verilogDirectives);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return sb.toString();
	}

}
