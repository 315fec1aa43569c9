package ro.evvono.vlogdt.ui.search;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor that searches for calls to a given Macro on the project and report the usage of those calls.
 */
public class MacroSearchVisitor {

	/**
	 * Upper bound on how many characters the backward backtick scan may step over.
	 */
	private static final int MAX_SCAN_DISTANCE = 10000;
	private static final int SCANNER_BUFFER_SIZE = 100;
	
	private static final String IFNDEF = "ifndef";
	private static final String IFDEF = "ifdef";
	private static final String UNDEF = "undef";
	private static final String DEFINE = "define";
	private static final Set<String> DIRECTIVES = new HashSet<>(Arrays.asList(DEFINE, UNDEF, IFNDEF, IFDEF));
	
	private Matcher matcher;

	private IProgressMonitor monitor;
	private IReportHitsListener<SearchHit> hitListener;
	private IRfNamedElement rootElement;
	private boolean definesEnabled;
	private String language;
	
	private FileSynchedAndAvailableManager fileManager;
	

	public MacroSearchVisitor(IRfNamedElement seedElement, Pattern searchPattern, boolean definesEnabled, String language,
			IReportHitsListener<SearchHit> hitListener, FileSynchedAndAvailableManager fileManager) {
		this.language= language;
		this.rootElement= seedElement;
		
		// The pattern is wrapped in word boundaries so a macro name is not matched inside a longer
		// identifier; an empty pattern leaves the matcher null.
		if (searchPattern.pattern().length() != 0) {
			String pat = searchPattern.pattern();
			this.matcher = Pattern.compile("\\b" + pat + "\\b", searchPattern.flags()).matcher("");
		} else {
			this.matcher = null;
		}
		this.definesEnabled= definesEnabled;
		this.hitListener = hitListener;
		this.fileManager = fileManager;
	}

	/**
	 * Entry point for search in Macros.
	 * 
	 * @param monitor progress monitor, may be {@code null}
	 * @param files the files to search, grouped by project
	 * @return the OK status
	 */
	public IStatus search(IProgressMonitor monitor, Map<IProject, Set<ParserPath>> files) {
		// A null monitor is replaced so later cancel checks need no null test.
		this.monitor = monitor == null ? new NullProgressMonitor() : monitor;

		// -- fix matcher pattern (remove backtick inserted directly into search query)
		String pattern= matcher.pattern().pattern();
		// The replacement pattern is compiled without the original flags, so case insensitivity
		// set on the incoming pattern is not kept here.
		if (pattern.startsWith("\\b`")) {
			matcher= Pattern.compile("\\b" + pattern.substring(3)).matcher("");
		}
		
		DocumentManager docMgr = new DocumentManager();
		try {
			// The document manager is always deactivated in the finally block, even when the
			// search is cancelled or throws.
			docMgr.activate();

			searchProjects(files, docMgr);

			return Status.OK_STATUS;

		} finally {
			docMgr.deactivate();
			this.monitor.done();
		}
	}
	
	/**
	 * Files are grouped by project; projects without a model and empty file sets are skipped.
	 */
	private void searchProjects(Map<IProject, Set<ParserPath>> files, DocumentManager docMgr) {
		for (Iterator<Entry<IProject, Set<ParserPath>>> it = files.entrySet().iterator(); it.hasNext();) {

			Entry<IProject, Set<ParserPath>> entry = it.next();

			IProject project = entry.getKey();
			RfProject rfProj = RfManager.getInstance().getRfProject(project);

			if (rfProj == null) {
				continue;
			}

			Set<ParserPath> filePaths = entry.getValue();
			if (filePaths == null || filePaths.isEmpty()) {
				continue;
			}

			for (ParserPath fp : filePaths) {
				if (fp == null) {
					continue;
				}

				// skip paths that are not files of the project
				if ((rfProj.getFile(fp) == null) && (rfProj.getMixedLangProjectParent().getFile(rfProj, fp) == null)) {
					continue;
				}
				// Cheap pre-filter: files with no hit for this language and matcher are never
				// opened as documents.
				if (!RfMixedLangManager.getInstance().hasHits(fp, project, new String[] {language}, matcher, false)) {
					continue;
				}

				// A failed file stops the scan of the remaining files of this project only; other
				// projects are still searched.
				if (!searchFile(fp, matcher, project, docMgr)) {
					break;
				}

			}
		}
	}

	/**
	 * Returns false only when an exception was logged; missing, unavailable or unopened files
	 * count as success and are skipped.
	 */
	private boolean searchFile(ParserPath fp, Matcher matcher, IProject prj, DocumentManager docMgr) {
		try {
			// first of all verify that the file exists in the given scope
			if (DVTFileUtils.getInstance().getFile(prj, fp.path) == null) {
				return true;
			}
			
			// ignore files that are not synched and available
			if (!fileManager.isAvailable(fp,prj)) {
				return true;
			}
			IDocument doc = docMgr.getDocumentForPath(fp, prj);
			if (doc == null) {
				return true;
			}

			DocumentCharSequence docText = new DocumentCharSequence(doc, true);
			searchDocument(fp, prj, doc, docText, matcher);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		// Cancellation is checked after each file and escapes as an exception instead of a return
		// value.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException("Operation Canceled");
		}
		return true;
	}

	private void searchDocument(ParserPath fp, IProject prj, IDocument doc, DocumentCharSequence docText,
			Matcher matcher) {
		try {

			RfProject rfProj = RfManager.getInstance().getRfProject(prj);
			matcher.reset(docText);

			while (matcher.find()) {

				int offset = matcher.start();
				int endOffset = matcher.end();

				int index = doc.getLineOfOffset(offset);
				int offsetLineStart = doc.getLineOffset(index);			

				// -- we inspected the project and this file is not in the project
				if ((rfProj.getFile(fp) == null) && (rfProj.getMixedLangProjectParent().getFile(rfProj, fp) == null)) {
					return; // stop file inspection
				}

				// check that it matched in the valid ContentType;
				// is not a comment or a literal string
				if (!RfSearchUtils.validContentType(prj, doc, endOffset - 1)) {
					continue;
				}

				// if we found the macro call like `<macro>
				int backtickPosition= offset - 1 >= 0 ? offset - 1: 0;
				// With the pair check, a name preceded by two backticks is not reported as a macro
				// call.
				if (isPrecededByBacktick(doc, backtickPosition, true)) {
					addHit(fp, prj, offset, endOffset, index, offsetLineStart, doc);
				} else {
					// otherwise see if it's a define/undef directive that contains it
					Map<String, List<Integer>> res = DVTDocumentUtils.findWordOccurrences(doc, DIRECTIVES, offsetLineStart,
							offset, false, true);

					// A define is reported only when defines are enabled; otherwise the chain
					// falls through to undef, ifdef and ifndef.
					if (res.containsKey(DEFINE) && definesEnabled) {
						reportDirective(res, DEFINE, fp, prj, offset, endOffset, index, offsetLineStart, doc);
					} else if (res.containsKey(UNDEF)) {
						reportDirective(res, UNDEF, fp, prj, offset, endOffset, index, offsetLineStart, doc);
					} else if (res.containsKey(IFDEF)) {
						reportDirective(res, IFDEF, fp, prj, offset, endOffset, index, offsetLineStart, doc);
					} else if (res.containsKey(IFNDEF)) {
						reportDirective(res, IFNDEF, fp, prj, offset, endOffset, index, offsetLineStart, doc);
					}
				}
				// Cancellation is polled from inside the match loop so large files can be
				// interrupted.
				checkCancel();
			}

		} catch (RuntimeException e) {
			// Runtime exceptions, including cancellation, are rethrown rather than logged so they
			// reach the caller.
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private int checkCounter;

	private void checkCancel() {
		// The monitor is consulted only on every 20th call (counter values 0, 20, 40...) to keep
		// polling cheap; the counter persists across files.
		if (checkCounter++ % 20 == 0) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}
		}
	}

	/**
	 * Check backwards if matched text starts with backtick "`".
	 * If check for pair is required, pair of backticks is searched, and when pair ending is found, early exit is made.
	 * 
	 * @param doc the document to scan
	 * @param startOffset the offset from which the backward scan starts
	 * @param doPairCheck whether a second, preceding backtick is also checked
	 * @return {@code true} if startOffset is positioned at the beginning of 
	 * 			a macro, i.e. after the starting backtick.
	 */
	private boolean isPrecededByBacktick(IDocument doc, int startOffset, boolean doPairCheck) {
	
		// Whitespace between the backtick and the name is skipped; each skipped character uses up
		// part of MAX_SCAN_DISTANCE.
		int currOffset = startOffset;

		DVTCharacterScanner sc = new DVTCharacterScanner(SCANNER_BUFFER_SIZE, doc, startOffset, false);
		
		boolean foundBacktick = false;
		while (startOffset - currOffset < MAX_SCAN_DISTANCE) {

			char c = (char) sc.read();

			if (Character.isWhitespace(c) && !foundBacktick) {
				currOffset--;
				continue;
			}

			if (c == '`' && !foundBacktick) {
				if (!doPairCheck) {
					return true; // we found backtick, no need for paired backtick checking
				}
				foundBacktick = true;
				currOffset--;
				continue;
			}

			if (c == '`' && foundBacktick) {
				return false; // we found both backticks, macro enclosed within a macro name
			}

			// Any other character ends the scan: true only if exactly one backtick was seen before
			// it.
			return foundBacktick; // only one backtick found
		}

		return false;
	}

	/**
	 * Reports a hit for a match found in the given directive, if the first occurrence of the directive is
	 * preceded by a backtick.
	 * 
	 * @param matches
	 *            matching occurrences on the document
	 * 
	 */
	private void reportDirective(Map<String, List<Integer>> matches, String directive, ParserPath fp, IProject prj, int offset,
			int endOffset, int line, int lineStartOffset, IDocument doc) throws BadLocationException {

		List<Integer> defOccurs = matches.get(directive);
		if (defOccurs == null || defOccurs.isEmpty()) {
			return;
		}

		// Only the first occurrence of the directive on the line is checked for a preceding
		// backtick.
		int defineOccur = defOccurs.get(0);

		//-- the directive must be preceded by a backtick
		if (!isPrecededByBacktick(doc, defineOccur + 1, false)) {
			return;
		}

		// add search hit
		addHit(fp, prj, offset, endOffset, line, lineStartOffset, doc);
	}


	private void addHit(ParserPath file, IProject prj, int offset, int endOffset, int lineIndex, int offsetLineStart, IDocument doc) throws BadLocationException {
		
		IRegion lineInfo = doc.getLineInformation(lineIndex);
		String line = doc.get (lineInfo.getOffset(), lineInfo.getLength());
		// Line numbers in the hit are 1-based, while document lines are 0-based.
		VlogSearchHit hit = new VlogSearchHit(file, lineIndex + 1, offset, line, endOffset - offset, prj, null);

		hit.setDescription(RfSearchUtils.getScopeInfo(prj, file, lineIndex + 1, endOffset, false));
		
		int pos = RfReferencesUtils.countStartWS (line);
		if (pos >= 0) {
			String rep = rootElement.getName();
			// The replace column is relative to the line text with leading whitespace removed,
			// e.g. match at 12, line start 4, 2 leading spaces gives 6.
			hit.setContextInfo(rep, offset - offsetLineStart - pos, false);
		}
		
		hitListener.addMatch(hit);
	}
}
