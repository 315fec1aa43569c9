/*
 * Reports unresolved hierarchical identifiers whose name equals the target's name as potential
 * references. visit casts each object to RfHid and handleHid filters it; processHid then checks
 * that the file at parserPath is available and has a document. addOccurrenceHits decides between a
 * hit inside a macro call and a hit in plain text, and addHit builds the VlogSearchHit, with
 * replace info, and passes it to the hits listener. One operation counter is shared by handleHid
 * and addOccurrenceHits to poll the progress monitor for cancellation, and the macroCallHits map
 * is handed on to VlogRfReferencesUtils.getMacroCallHitsInfo.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class ReferencePotentialHidVisitor extends RfHidVisitor {

	public static final int MATCH_FLAG = 1 << 19;

	private IRfNamedElement target;

	private IProject project;

	private RfProject rfProject;

	private boolean checkAvailable;

	/**
	 * Passed unchanged to VlogRfReferencesUtils.getMacroCallHitsInfo for each occurrence found
	 * inside a macro call.
	 */
	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits;

	private DocumentManager documentManager;

	private IProgressMonitor progressMonitor;

	/**
	 * Shared by handleHid and addOccurrenceHits, so a hid that reaches addOccurrenceHits advances
	 * it twice.
	 */
	private int operationCounter = 0;

	private IReportHitsListener<SearchHit> hitsListener;

	private FileSynchedAndAvailableManager fileManager;

	private RfTypesResolver typesResolver;

	private boolean resolveMacros;

	/**
	 * 
	 * @param progressMonitor
	 *            An IProgressMonitor used to check for cancellation
	 * @param fileManager
	 *            Manager that determines if the file is available or not
	 * @param target
	 *            The element whose references are searched
	 * @param project
	 *            The IProject the search runs in
	 * @param checkAvailable
	 *            set it to check for available files only
	 */
	public ReferencePotentialHidVisitor(IProgressMonitor progressMonitor,
			FileSynchedAndAvailableManager fileManager, IRfNamedElement target, IProject project,
			boolean checkAvailable,
			Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits, DocumentManager documentManager,
			IReportHitsListener<SearchHit> hitsListener, RfTypesResolver typesResolver, boolean resolveMacros) {
		this.target = target;
		this.project = project;
		this.rfProject = RfManager.getInstance().getRfProject(this.project);
		this.checkAvailable = checkAvailable;
		this.macroCallHits = macroCallHits;
		this.fileManager = fileManager;
		this.hitsListener = hitsListener;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;
		this.typesResolver = typesResolver;
		this.resolveMacros = resolveMacros;

	}

	/**
	 * Handles an unresolved HierarchicalIdentifier. If its name matches the searched element,
	 * a search hit is reported
	 * 
	 * @param hid
	 * @return false if an error occurred
	 */
	public boolean handleHid(RfHid hid) {
		try {
			// The counter is compared before it is incremented and then reset to 0, so the monitor
			// is polled once every 21 increments: on the 21st the value 20 matches, and the next
			// call starts again from 0.
			if (operationCounter++ == 20) {
				if (progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				}
				operationCounter = 0;
			}

			// Only hids with no resolved element are considered here; resolved ones are skipped.
			if (hid.getElement() != null) {
				return true;
			}
			String name = hid.getName();
			if (name == null) {
				return true;
			}

			if (!name.equals(target.getName())) {
				return true;
			}

			// Hids with the pattern-key qualifier are skipped unless they have a parent access
			// whose access kind is 2.
			if (hid.hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)
					&& (hid.getParentAccess() == null
							|| hid.getParentAccess().getAccessKind() != 2)) {
				return true;
			}

			processHid(hid);

			return true;
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	private void processHid(RfHid hid) throws Exception {
		if (fileManager.isAvailable(parserPath, project) == false) {
			return;
		}

		IDocument document = documentManager.getDocumentForPath(parserPath, project);

		if (document == null) {
			return;
		}

		addOccurrenceHits(document, hid);

	}

	/**
	 * @param hid
	 * @param document
	 * @throws Exception
	 */
	private void addOccurrenceHits(IDocument document, RfHid hid) throws Exception {
		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence == null) {
			return;
		}
		if (operationCounter++ == 20) {

			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}
			operationCounter = 0;
		}

		int offset = occurrence.getOffset();
		int inmacroOffset = occurrence.getVirtualOffset();
		// A virtual offset other than -1 marks an occurrence inside a macro call; its hits come
		// from the macro info rather than from the occurrence offset.
		if (inmacroOffset != -1) {// in macro call
			MacroCallHitsInfo mri = VlogRfReferencesUtils.getMacroCallHitsInfo(true, target,
					typesResolver, rfProject, macroCallHits, occurrence.getOffset(), parserPath, document, null,
					this.resolveMacros);
			if (mri == null) {
				return;
			}

			// Add the hit if it's a macro def name
			if (mri.isMacroName()) {
				// A macro-name hit passes -1 as the line so addHit derives it from the offset, and
				// passes the macro name as the replacement alias.
				addHit(true, offset, document, -1, mri.getMacroName());
			} else {
				List<MacroCallParameterHit> listParams = mri.getParameterHits();
				if (listParams != null && !listParams.isEmpty()) {
					// Only parameter hits with at least one match are reported.
					for (MacroCallParameterHit mph : listParams) {
						if (!mph.getMatches().isEmpty()) {
							addHit(false, mph.getOffset(), document, -1, null);
						}
					}
				}
			}

		} else
			// in normal file
			addHit(false, offset, document, occurrence.getLine(), null);
	}

	/**
	 * Reports a search hit at the given offset.
	 * 
	 * @param isLHSMatch
	 * @param offset
	 * @param document
	 * @param line
	 *            1-based line of the hit, or -1 to compute it from the offset
	 * @param alias
	 */
	private void addHit(boolean isLHSMatch, int offset, IDocument document, int line, String alias)
			throws Exception {
		int actualLine = line;
		// IDocument lines are 0-based, so the computed line gets +1 to match the 1-based
		// occurrence line.
		if (actualLine == -1) {
			actualLine = document.getLineOfOffset(offset) + 1;
		}
		IRegion lineInformation = document.getLineInformation(actualLine - 1);
		String lineTxt = document.get(lineInformation.getOffset(), lineInformation.getLength());
		int originalLineoffset = document.getLineOffset(actualLine - 1);
		// A macro-name hit spans the whole trimmed line; any other hit spans the target name.
		int length = (isLHSMatch) ? lineTxt.trim().length() : target.getName().length();

		// An escaped identifier starts with a backslash at the hit offset; the extra character is
		// counted in the length, e.g. "\foo" gives 3 + 1 = 4.
		boolean isEscapedSearch = lineTxt.charAt((offset - originalLineoffset)) == '\\';

		String nameToReplaceWith = target.getName();

		if (isEscapedSearch) {
			length++;
		}

		VlogSearchHit hit = new VlogSearchHit(parserPath, actualLine, offset, lineTxt, length, null, isLHSMatch,
				true, null, target, this.project, null);

		hit.setScopeInfo(RfSearchUtils.getScopeInfo(project, parserPath, actualLine, offset, true));
		int startWS = -1;
		// If counting leading whitespace fails, startWS stays -1 and no replace info is set on the
		// hit.
		try {
			startWS = VlogRfReferencesUtils.countStartWS(document, lineInformation);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (isLHSMatch && startWS >= 0) {
			nameToReplaceWith = alias;
			length = alias.length();
		}
		int replaceOffset = offset;
		if (isEscapedSearch) {
			// Replacement starts after the backslash so the escape character is kept.
			replaceOffset = offset + 1;
		}
		if (startWS >= 0) {
			// The replace offset is relative to the first non-whitespace character of the line:
			// for a line starting at 100 with 4 leading spaces and a hit at 104, it is 0, or 1
			// when the name is escaped.
			hit.setReplaceInfo(nameToReplaceWith, (replaceOffset - originalLineoffset - startWS), true);
		}

		hit.setEscaped(isEscapedSearch);

		hitsListener.addMatch(hit);
	}

	/**
	 * Handles an IHidObject by casting it to RfHid and calling {@link #handleHid(RfHid)}
	 */
	@Override
	public boolean visit(IHidObject o) {
		return handleHid((RfHid) o);
	}

}
