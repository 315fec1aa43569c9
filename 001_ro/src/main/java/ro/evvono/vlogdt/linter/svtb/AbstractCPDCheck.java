/*
 * Finds duplicated code with PMD's copy-paste detector, fed from the token lists the project's
 * whitespace parser already holds instead of from re-tokenized files, and turns each duplicate
 * into lint hits. runCpd asks the subclass to transform each file's tokens and hands them to
 * LocalCPD, whose LocalTokenizer turns them into TokenEntry objects and mirrors them per file in
 * tokenEntriesByFile. Matches are sorted largest first, filtered by the subclass and reported
 * until maxHits runs out. buildHit assumes the i-th mirrored entry of a file matches the i-th
 * token in fileTokens, and unregisterCache drops all of this per-run state.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pmd.PMD;
import net.sourceforge.pmd.cpd.CPD;
import net.sourceforge.pmd.cpd.CPDConfiguration;
import net.sourceforge.pmd.cpd.CPDListener;
import net.sourceforge.pmd.cpd.Mark;
import net.sourceforge.pmd.cpd.Match;
import net.sourceforge.pmd.cpd.Renderer;
import net.sourceforge.pmd.cpd.SourceCode;
import net.sourceforge.pmd.cpd.TokenEntry;
import net.sourceforge.pmd.cpd.Tokenizer;
import net.sourceforge.pmd.cpd.Tokens;
import net.sourceforge.pmd.util.StringUtil;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserIdentifiersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;

public abstract class AbstractCPDCheck extends OVMComplianceCheck implements IWhitespaceParserIdentifiersCheck
{
	/**
	 * Passed to CPD as the minimum tile size, so shorter repeated runs are never reported;
	 * protected so subclasses can read it.
	 */
	@CheckParameter(name = "minNofTokens", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "75", description = "Number of consecutive tokens required to report duplicate code.")
	protected int minTokens;

	
	/**
	 * Budget for the whole run: runCpd subtracts each match's hits from it and stops once it
	 * reaches zero.
	 */
	@CheckParameter(name = "maxNofHits", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "100", description = "Maximum number of duplicates to report.")
	private int maxHits;

	
	@CheckParameter(name = "showDuplicateCode", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true", description = "Show duplicate code in the failure message.")
	private boolean showDuplicateCode;

	
	@CheckParameter(name = "trimLeadingWhitespace", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true", description = "Trim duplicate code leading whitespace for readability.")
	private boolean trimLeadingWhitespace;

	
	/**
	 * When false, reportMatch stops after the first mark of a match that produces a hit.
	 */
	@CheckParameter(name = "reportEachDuplicate", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "By default only one hit is reported per duplicate code. For example if duplicate code is found in file1 and file2, only one hit in file1 is reported. Set this parameter to true to get a hit both in file1 and file2.")
	private boolean reportEachDuplicate;

	
	/**
	 * Read by tokenImage, which gives every non-keyword identifier the same image so renamed
	 * variables still compare equal.
	 */
	@CheckParameter(name = "ignoreIdentifiers", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, all identifiers are considered equal and duplication is detected even when renaming for example variables. It is recommended to set a higher value (over 100) for minNofTokens in order to pinpoint significantly large patterns when ignoring identifiers.")
	private boolean ignoreIdentifiers;
	
	/**
	 * Has effect only while showDuplicateTokens is false; buildHit then prints just the first and
	 * last matched tokens.
	 */
	@CheckParameter(name = "showBoundaryDuplicateTokens", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "FOR DEBUG")
	private boolean showBoundaryDuplicateTokens;
	
	@CheckParameter(name = "showDuplicateTokens", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "FOR DEBUG")
	private boolean showDuplicateTokens;

	
	/**
	 * Keywords used by removeExternPrototypes; they count only on tokens in the CODE zone.
	 */
	private static final String FUNCTION = "function";
	private static final String ENDFUNCTION = "endfunction";
	private static final String TASK = "task";
	private static final String ENDTASK = "endtask";
	private static final String EXTERN = "extern";
	private static final String WITH = "with";

	protected AbstractCPDCheck(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	/**
	 * Transformed tokens per path, exactly as given to CPD; buildHit reads them by the same index
	 * as tokenEntriesByFile to get token columns.
	 */
	private Map<String, List<LiteralToken>> fileTokens = new HashMap<>();
	/**
	 * Turns the filename in a CPD mark back into the ParserPath that addHit needs.
	 */
	private Map<String, ParserPath> pathsByFile = new HashMap<>();
	/**
	 * Filled by LocalTokenizer with the TokenEntry objects made for each file, in order and
	 * without the end-of-file entry.
	 */
	protected Map<String, List<TokenEntry>> tokenEntriesByFile = new HashMap<>();
	/**
	 * The last Tokens collection CPD gave the tokenizer, kept only so clearState can empty it.
	 */
	private Tokens tokens;
	/**
	 * Source lines read by LocalCodeLoader; soft references let the collector reclaim them under
	 * memory pressure.
	 */
	private HashMap<String, SoftReference<List<String>>> sourceCache = new HashMap<>();

	@Override
	public void runCheck()
	{
		runCpd();
	}

	private void runCpd()
	{
		LocalCPDConfiguration cpdConfig = new LocalCPDConfiguration();
		// Must run before CPD is built so the empty LocalRenderer is installed in place of a named
		// one.
		cpdConfig.postContruct();
		cpdConfig.setMinimumTileSize(minTokens);

		LocalCPD cpd = new LocalCPD(cpdConfig);
		cpd.setCpdListener(new LocalCPDListener());

		if (project.getRfProject() == null) {
			return;
		}

		Map<ParserPath, List<LiteralToken>> tokensByParserPath = getTokensByPath();
		if (tokensByParserPath == null) {
			return;
		}
		Set<ParserPath> keys = tokensByParserPath.keySet();
		if (keys == null) {
			return;
		}

		for (ParserPath parserPath : keys) {
			// Waived paths never reach CPD, so they can neither get hits nor be matched against
			// other files.
			if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
				continue;
			}

			checkTimeout();

			try {
				List<LiteralToken> tks = tokensByParserPath.get(parserPath);
				if (tks != null && !tks.isEmpty()) {

					// The subclass gets a copy, so changes it makes never touch the parser's own
					// list.
					List<LiteralToken> transformedTokens = transformTokens(new ArrayList<>(tokensByParserPath.get(parserPath)));

					// Both maps use the plain path string, the same name the tokenizer and marks
					// use for lookups.
					fileTokens.put(parserPath.path, transformedTokens);
					pathsByFile.put(parserPath.path, parserPath);

					cpd.addSource(parserPath, transformedTokens);
				}
			} catch (IOException e) {
				project.notifyCheckException(this, e);
				addHit(parserPath, 0, "Failed to read " + parserPath.path + "!\n" + e.toString(), null);
			}
		}

		checkTimeout();

		cpd.go();

		checkTimeout();

		Iterator<Match> iterator = cpd.getMatches();
		if (iterator == null) {
			return;
		}
		List<Match> list = new LinkedList<>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}

		checkTimeout();

		// Descending token count, so a 120-token match is reported before an 80-token one and the
		// biggest duplicates use up maxHits first.
		Collections.sort(list, (o1, o2) -> {
			if (o1.getTokenCount() < o2.getTokenCount()) {
				return 1;

			} else if (o1.getTokenCount() > o2.getTokenCount()) {
				return -1;

			} else {
				return 0;
			}
		});

		checkTimeout();

		List<Match> filteredMatches = filterMatches(list);

		checkTimeout();

		int hitsLeft = maxHits;
		for (Match match : filteredMatches) {
			// reportMatch gets the remaining budget so it can stop partway through a match's
			// marks.
			hitsLeft -= reportMatch(hitsLeft, match);
			if (hitsLeft <= 0) {
				break;
			}
		}
	}

	private Map<ParserPath, List<LiteralToken>> getTokensByPath()
	{
		return getIdentifiersWhitespaceParser().getFlatTokens();
	}

	/**
	 * Builds one header that lists every location of the match, then turns marks into hits;
	 * returns how many hits were added.
	 */
	private int reportMatch(int maxHitsRemaining, Match match)
	{
		int hitsReported = 0;

		if (match == null) {
			return hitsReported;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(match.getLineCount()).append(" lines (").append(match.getTokenCount()).append(" tokens) duplication in the following files: ").append(PMD.EOL);

		checkTimeout();

		LinkedList<Mark> marks = new LinkedList<>();
		for (Iterator<Mark> matchIte = match.iterator(); matchIte.hasNext();) {
			Mark mark = matchIte.next();

			checkTimeout();

			if (mark != null) {
				marks.add(mark);
			}
		}

		// Orders marks by filename, then by begin line; a null filename compares equal to
		// anything.
		Collections.sort(marks, (m1, m2) -> {
			if (m1.getFilename() == null || m2.getFilename() == null) {
				return 0;
			}

			int i = m1.getFilename().compareTo(m2.getFilename());
			if (i != 0) {
				return i;
			}

			if (m1.getBeginLine() > m2.getBeginLine()) {
				return 1;

			} else if (m1.getBeginLine() < m2.getBeginLine()) {
				return -1;

			} else {
				return 0;
			}
		});

		for (Mark mark : marks) {
			String textLink = createLink("at line " + mark.getBeginLine() + " of " + LintUtils.getFileName(mark.getFilename()), mark.getFilename(), mark.getBeginLine());
			sb.append("Starting ").append(textLink).append(PMD.EOL);
		}

		checkTimeout();

		for (Mark mark : marks) {
			checkTimeout();

			if (mark == null) {
				continue;
			}

			OVMComplianceHit hit = buildHit(sb, match.getTokenCount(), mark);
			if (hit == null) {
				continue;
			}

			hitsReported++;

			// Without reportEachDuplicate only one hit is made per match; with it, hits stop when
			// the budget runs out, e.g. 2 remaining and 3 marks gives 2 hits.
			if (!reportEachDuplicate || maxHitsRemaining - hitsReported == 0) {
				break;
			}
		}
		return hitsReported;
	}

	/**
	 * Each hit starts from a copy of the shared header, so appending file-specific text never
	 * changes the other marks' messages.
	 */
	private OVMComplianceHit buildHit(StringBuilder parentSb, int matchTokensCount, Mark mark)
	{
		if (mark == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(parentSb);

		String filename = mark.getFilename();
		ParserPath parserPath = pathsByFile.get(filename);

		int beginLine = mark.getBeginLine();

		TokenEntry sourceToken = mark.getToken();
		StringBuilder duplicateTokens = new StringBuilder();
		if (showDuplicateTokens) {
			duplicateTokens.append("Duplicate Tokens: ").append("--->");
		}

		LiteralToken firstDuplicate = null;
		LiteralToken lastDuplicate = null;

		if (sourceToken != null) {
			List<TokenEntry> tks = tokenEntriesByFile.get(filename);
			List<LiteralToken> flatTokens = fileTokens.get(filename);
			if (tks != null) {
				int leftCount = matchTokensCount;
				TokenEntry prevEntry = null;
				TokenEntry currentEntry = null;
				boolean reportStarted = false;
				LiteralToken lToken = null;

				// Walks the mirrored entries to the one equal to the mark's token on the same
				// begin line, then counts down matchTokensCount entries from there.
				for (int i = 0; i < tks.size(); i++) {
					checkTimeout();
					currentEntry = tks.get(i);
					// Same index into the literal tokens; this gives the columns that TokenEntry
					// does not carry.
					lToken = flatTokens.get(i);

					if (!reportStarted && currentEntry != null && currentEntry.equals(sourceToken)) {
						if (currentEntry.getBeginLine() == sourceToken.getBeginLine()) {
							reportStarted = true;
						}
					}

					if (reportStarted) {
						// With matchTokensCount 3, entries are taken at leftCount 3, 2 and 1; the
						// first is the first duplicate, the last is the last, and at 0 the window
						// is done.
						if (leftCount == 0) {
							break;
						}
						if (currentEntry != null) {
							if (leftCount == matchTokensCount) {
								firstDuplicate = lToken;
							}
							if ((!showDuplicateTokens && showBoundaryDuplicateTokens) && leftCount == matchTokensCount) {
								duplicateTokens.append("First Duplicate Token:").append("--->").append(currentEntry.toString()).append("<---").append(PMD.EOL);
							}
							if (leftCount == 1) {
								lastDuplicate = lToken;
							}
							if ((!showDuplicateTokens && showBoundaryDuplicateTokens) && leftCount == 1) {
								duplicateTokens.append("Last Duplicate Token:").append("--->").append(currentEntry.toString()).append("<---").append(PMD.EOL);
							}
							if (showDuplicateTokens) {
								// A line break is printed where the begin line changes, otherwise
								// a space between tokens, but none before the first.
								if (prevEntry != null && prevEntry.getBeginLine() != currentEntry.getBeginLine()) {
									duplicateTokens.append(PMD.EOL);

								} else if (leftCount != matchTokensCount) {
									duplicateTokens.append(" ");
								}
								duplicateTokens.append(currentEntry.toString());
							}
						}
						leftCount--;
					}
					prevEntry = currentEntry;
				}
			}
			if (showDuplicateTokens) {
				duplicateTokens.append("<---").append(PMD.EOL);
			}
			sb.append(duplicateTokens);
		}

		if (showDuplicateCode) {
			StringBuilder duplicateCode = new StringBuilder();
			duplicateCode.append("Duplicate Code:").append(PMD.EOL);

			checkTimeout();

			String slice = mark.getSourceCodeSlice();

			checkTimeout();

			// The square brackets make each character of PMD.EOL its own separator.
			String[] codeFragment = slice.split("[" + PMD.EOL + "]");

			// Blanks the first line up to the first duplicate's column, so with column 7 the first
			// seven characters become spaces and alignment is kept.
			if (firstDuplicate != null) {
				StringBuilder newFirstLine = new StringBuilder();
				for (int i = 0; i < codeFragment[0].length(); i++) {
					if (i < firstDuplicate.getColumn()) {
						newFirstLine.append(" ");
					} else {
						newFirstLine.append(codeFragment[0].charAt(i));
					}
				}
				codeFragment[0] = newFirstLine.toString();
			}
			// Keeps the last line only up to the end of the last duplicate token: with column 2
			// and a 3-character token, characters 0 to 4 stay and the rest become spaces.
			if (lastDuplicate != null) {
				StringBuilder newLastLine = new StringBuilder();
				for (int i = 0; i < codeFragment[codeFragment.length - 1].length(); i++) {
					if (i < lastDuplicate.getColumn() + lastDuplicate.toString().length()) {
						newLastLine.append(codeFragment[codeFragment.length - 1].charAt(i));
					} else {
						newLastLine.append(" ");
					}
				}
				codeFragment[codeFragment.length - 1] = newLastLine.toString();
			}

			checkTimeout();

			// Runs after the blanking, so the spaces put in above are trimmed along with real
			// indentation.
			if (trimLeadingWhitespace) {
				int len = StringUtil.maxCommonLeadingWhitespaceForAll(codeFragment);

				checkTimeout();

				if (len > 0) {
					codeFragment = StringUtil.trimStartOn(codeFragment, len);
				}
			}

			checkTimeout();

			for (int i = 0; i < codeFragment.length; i++) {
				duplicateCode.append(codeFragment[i]);
				if (i < codeFragment.length - 1) {
					duplicateCode.append(PMD.EOL);
				}
			}

			sb.append(duplicateCode);
		}

		String hitMessage = sb.toString();

		// If addHit returns null, reportMatch does not count this mark.
		return addHit(parserPath, beginLine, hitMessage, null);
	}

	/**
	 * Lists are emptied in place before the maps are cleared, so any other holder of the same list
	 * object sees it empty too.
	 */
	private void clearState()
	{
		if (pathsByFile != null) {
			pathsByFile.clear();
		}
		if (tokenEntriesByFile != null) {
			Set<String> keys = tokenEntriesByFile.keySet();
			if (keys != null) {
				for (String path : keys) {
					List<TokenEntry> list = tokenEntriesByFile.get(path);
					if (list != null) {
						list.clear();
					}
				}
			}
			tokenEntriesByFile.clear();
		}
		if (fileTokens != null) {
			Set<String> keys = fileTokens.keySet();
			if (keys != null) {
				for (String key : keys) {
					List<LiteralToken> list = fileTokens.get(key);
					if (list != null) {
						list.clear();
					}
				}
			}
			fileTokens.clear();
		}

		if (sourceCache != null) {
			Set<String> keys = sourceCache.keySet();
			if (keys != null) {
				for (String key : keys) {
					SoftReference<List<String>> ref = sourceCache.get(key);
					if (ref != null) {
						List<String> list = ref.get();
						if (list != null) {
							list.clear();
						}
					}
				}
			}
			sourceCache.clear();
		}

		// Also resets the token-image table that TokenEntry keeps across instances.
		TokenEntry.clearImages();

		if (tokens != null) {
			List<TokenEntry> list = tokens.getTokens();
			if (list != null) {
				list.clear();
			}
		}
	}

	/**
	 * Hook that lets a subclass change a file's tokens before detection, for example with
	 * removeExternPrototypes.
	 */
	protected abstract List<LiteralToken> transformTokens(List<LiteralToken> transformedTokens);

	/**
	 * Hook applied to the sorted matches; its result is reported in the order it is returned.
	 */
	protected abstract List<Match> filterMatches(List<Match> list);

	private String tokenImage(LiteralToken lt)
	{
		if (ignoreIdentifiers && lt != null && isIdentifierToken(lt)) {
			// Every identifier gets this one fixed image, while keywords and other tokens keep
			// their text.
			return String.valueOf(542);
		}

		return lt != null ? lt.toString() : null;
	}

	/**
	 * A token counts as an identifier only if its text has Java identifier form and is not in
	 * LintUtils.KEYWORDS.
	 */
	private boolean isIdentifierToken(LiteralToken lt)
	{
		if (!DVTStringUtil.isJavaIdentifier(lt.getText())) {
			return false;
		}

		if (LintUtils.KEYWORDS.contains(lt.getText())) {
			return false;
		}

		return true;
	}

	class LocalCPD extends CPD
	{
		LocalCPDConfiguration cpdConfig;

		public LocalCPD(LocalCPDConfiguration cpdConfig)
		{
			super(cpdConfig);
			this.cpdConfig = cpdConfig;
		}

		/**
		 * Adds a file as a LocalSourceCode that carries its tokens, so CPD tokenizes the list
		 * instead of the file text; with no config it does nothing.
		 */
		public void addSource(ParserPath parserPath, List<LiteralToken> tokens) throws IOException
		{
			if (cpdConfig != null) {
				add(cpdConfig.createSourceCode(parserPath, tokens));
			}
		}
	}

	/**
	 * CPD's progress callbacks are used only to poll the check's timeout during long runs.
	 */
	class LocalCPDListener implements CPDListener
	{
		@Override
		public void addedFile(int count, File file)
		{
			checkTimeout();
		}

		@Override
		public void phaseUpdate(int phase)
		{
			checkTimeout();
		}
	}

	class LocalCPDConfiguration extends CPDConfiguration
	{
		private Tokenizer tokenizerInstance;

		@Override
		public void postContruct()
		{
			setRendererName("NoRenderer");
			setRenderer(new LocalRenderer());

			super.postContruct();
		}

		@Override
		public Tokenizer tokenizer()
		{
			// One tokenizer is made lazily and reused for every file.
			if (tokenizerInstance == null) {
				tokenizerInstance = new LocalTokenizer();
			}
			return tokenizerInstance;
		}

		public LocalSourceCode createSourceCode(ParserPath parserPath, List<LiteralToken> list)
		{
			// The loader still reads the file when PMD asks for its lines, which is how the source
			// slices in buildHit get their text.
			LocalCodeLoader codeLoader = new LocalCodeLoader(parserPath, getSourceEncoding().name());
			LocalSourceCode sourceCode = new LocalSourceCode(codeLoader);
			sourceCode.setParserPath(parserPath);
			sourceCode.setTokens(list);
			return sourceCode;
		}
	}

	static class LocalSourceCode extends SourceCode
	{
		private ParserPath parserPath;
		private List<LiteralToken> tokens;

		public LocalSourceCode(CodeLoader codeLoader)
		{
			super(codeLoader);
		}

		public List<LiteralToken> getTokens()
		{
			return tokens;
		}

		public void setTokens(List<LiteralToken> tokens)
		{
			this.tokens = tokens;
		}

		public ParserPath getParserPath()
		{
			return parserPath;
		}

		public void setParserPath(ParserPath parserPath)
		{
			this.parserPath = parserPath;
		}
	}

	class LocalCodeLoader extends SourceCode.FileCodeLoader
	{
		private ParserPath parserPath;

		public LocalCodeLoader(ParserPath parserPath, String sourceEncoding)
		{
			super(new File(parserPath.path), sourceEncoding);
			this.parserPath = parserPath;
		}

		/**
		 * Keeps the lines it returns in sourceCache under the file's path.
		 */
		@Override
		public List<String> getCode()
		{
			List<String> sourceIntoLines = super.getCode();
			if (sourceIntoLines != null && parserPath != null) {
				sourceCache.put(parserPath.path, new SoftReference<List<String>>(sourceIntoLines));
			}

			return sourceIntoLines;
		}
	}

	static class LocalRenderer implements Renderer
	{
		@Override
		public String render(Iterator<Match> matches)
		{
			// Gives empty output, since runCpd reads the matches straight from CPD.
			return "";
		}
	}

	class LocalTokenizer implements Tokenizer
	{
		@Override
		public void tokenize(SourceCode sourceCode, Tokens tokens) throws IOException
		{
			// Kept so clearState can empty this collection later.
			AbstractCPDCheck.this.tokens = tokens;

			// Other kinds of source produce no tokens.
			if (!(sourceCode instanceof LocalSourceCode)) {
				return;
			}
			String fileName = sourceCode.getFileName();
			if (fileName == null) {
				return;
			}

			List<LiteralToken> list = ((LocalSourceCode) sourceCode).getTokens();
			if (list == null || list.isEmpty()) {
				return;
			}

			List<TokenEntry> mirrorTokens = tokenEntriesByFile.get(fileName);
			if (mirrorTokens == null) {
				mirrorTokens = new ArrayList<>();
				tokenEntriesByFile.put(fileName, mirrorTokens);
			}

			for (LiteralToken lt : list) {
				if (lt == null) {
					continue;
				}

				String tokenStr = tokenImage(lt);
				// Only the line is carried over, so columns must come from the LiteralToken list.
				TokenEntry token = new TokenEntry(tokenStr, fileName, lt.getLine());

				tokens.add(token);
				mirrorTokens.add(token);
			}

			if (tokens.size() != 0) {
				// Closes this file's run of tokens; it is not added to mirrorTokens, so the mirror
				// stays index-aligned with the literal tokens.
				tokens.add(TokenEntry.getEOF());
			}
		}
	}

	/**
	 * Keeps only function and task bodies, from the keyword through endfunction or endtask, and
	 * drops the rest. A keyword after extern or with, or two tokens after extern, opens no body,
	 * so for extern function void f(); function void g(); endfunction only g's tokens are kept.
	 * Each kept body begins with a marker token whose text is random, so no two markers match and
	 * no duplicate can run across the start of a body.
	 */
	protected List<LiteralToken> removeExternPrototypes(List<LiteralToken> flatTokens)
	{
		List<LiteralToken> list = new ArrayList<>();
		boolean copyFunTaskContent = false;

		LiteralToken current = null;
		LiteralToken last = null;
		LiteralToken lastLast = null;

		for (LiteralToken lt : flatTokens) {
			lastLast = last;
			last = current;
			current = lt;
			if (current.getZone().equals(ZoneType.CODE) && (FUNCTION.equals(current.getText()) || TASK.equals(current.getText()))) {
				//is a function or task keyword
				if (last == null || !last.getZone().equals(ZoneType.CODE) || (!EXTERN.equals(last.getText()) && !WITH.equals(last.getText())
						&& (lastLast == null || !lastLast.getZone().equals(ZoneType.CODE) || !EXTERN.equals(lastLast.getText())))) {
					//is a function or task instance NOT of type extern or with
					copyFunTaskContent = true;
					LiteralToken copy = LiteralToken.create(true, "@@f@@" + Math.random(), 0, 0, current.getLine());
					copy.setZone(ZoneType.CODE);
					list.add(copy);
				}
			} else if (current.getZone().equals(ZoneType.CODE) && (ENDFUNCTION.equals(current.getText()) || ENDTASK.equals(current.getText()))) {
				// Added here since the flag is cleared before the general copy below, so the end
				// keyword is kept only once.
				list.add(current);
				copyFunTaskContent = false;
			}
			if (copyFunTaskContent) {
				// The keyword that opened a body reaches this line too, so it follows its marker
				// token.
				list.add(current);
			}
		}

		return list;
	}

	@Override
	public void unregisterCache()
	{
		super.unregisterCache();
		// Runs after the parent's cleanup, so this check's token and source maps do not stay in
		// memory between runs.
		clearState();
	}
}
