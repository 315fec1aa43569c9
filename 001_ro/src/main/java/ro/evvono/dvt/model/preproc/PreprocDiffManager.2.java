package ro.evvono.dvt.model.preproc;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Process-wide singleton that keeps, per file path, the list of preprocessor macro regions and the
 * P-file document those offsets were computed against. The two maps must stay in step: incremental
 * updates need both entries for a path and do nothing when either is missing.
 */
public enum PreprocDiffManager implements IPreprocFileChangeListener {
	INSTANCE;

	private Map<String, List<PreprocMacro>> replacementMap;
	/**
	 * Created lazily on the first full diff or restore, so it is null until then. setPrevDocument,
	 * clear and getPreprocMacroCodeRegion read it without a null check.
	 */
	private Map<String, IDocument> pPrevDocumentMap;

	private PreprocDiffManager() {
		this.replacementMap = new HashMap<>();
	}

	@Override
	public void onGChange(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor) {
		DiffAlgorithmType contextAlgorithm = PreprocUtils.getInstance().resolveAlgorithm(
				pDiffWrapper.getSecondaryPath(), pDiffWrapper.getProject());
		// The wrapper is mutable and returns itself, so this sets the algorithm on the caller's
		// object rather than producing a copy.
		pDiffWrapper = pDiffWrapper.withAlgorithm(contextAlgorithm);

		applyFullDiff(pDiffWrapper, pMonitor);
	}

	private void applyFullDiff(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor) {
		try {
			if (pDiffWrapper.getProject() == null || pDiffWrapper.getFilePath() == null
					|| pDiffWrapper.getSecondaryPath() == null) {
				return;
			}

			// The file at the main path becomes the "previous" document, the one the P offsets
			// refer to. The secondary path supplies the content it is compared against.
			String fileContent = DVTFileUtils.getInstance().readFile(new File(pDiffWrapper.getFilePath()));
			IDocument prevDocument = new Document(fileContent);

			String secondaryContent = DVTFileUtils.getInstance().readFile(new File(pDiffWrapper.getSecondaryPath()));
			IDocument currentDocument = new Document(secondaryContent);

			// Cancellation is only checked after both files are read. A cancel here leaves the
			// stored macros and documents for this path unchanged.
			if (pMonitor.isCanceled()) {
				return;
			}

			// A fresh wrapper keeps the project, debug flag and secondary path out of the
			// algorithm call. Only the path, the two documents and the algorithm are passed on.
			PreprocDiffWrapper diffWrapper = new PreprocDiffWrapper().withFilePath(pDiffWrapper.getFilePath())
					.withPreviousDocument(prevDocument)
					.withCurrentDocument(currentDocument)
					.withAlgorithm(pDiffWrapper.getAlgorithm());

			if (!pDiffWrapper.isDebug()) {
				storeFullDiff(diffWrapper, pMonitor);
			} else {
				long beforeTime = System.currentTimeMillis();
				storeFullDiff(diffWrapper, pMonitor);
				long elapsedTime = System.currentTimeMillis() - beforeTime;

				logComputationTime(prevDocument, new ParserPath(pDiffWrapper.getFilePath()),
						pDiffWrapper.getProject(), PreprocDebugMode.FULL, elapsedTime);
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Stores the result only when both an algorithm and a non-null macro list exist. Otherwise the
	 * previous state for the path stays as it was.
	 */
	private void storeFullDiff(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor)
			throws BadLocationException {
		IDiffAlgorithm algorithm = DiffAlgorithmFactory.INSTANCE.getAlgorithm(pDiffWrapper.getAlgorithm());

		if (algorithm == null) {
			return;
		}

		List<PreprocMacro> preprocMacros = algorithm.computeFullDiff(pDiffWrapper, pMonitor);

		if (preprocMacros == null) {
			return;
		}

		if (pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}

		// The document is stored together with its macros so later offsets, line lookups and
		// compilation content all refer to the same text.
		pPrevDocumentMap.put(pDiffWrapper.getFilePath(),
				pDiffWrapper.getPreviousDocument());
		this.replacementMap.put(pDiffWrapper.getFilePath(), preprocMacros);
		// Cached cursor lookups for this path refer to the old macro list and have to be dropped
		// after it is replaced.
		CursorPreprocMacroFinder.getInstance().invalidate(pDiffWrapper.getFilePath());
	}

	@Override
	public void onPChange(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor) {
		applyIncrementalChange(pDiffWrapper, pMonitor);
	}

	private void applyIncrementalChange(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor) {
		try {
			// When the event carries editor content it is used directly. Otherwise the file on
			// disk is read as the new text.
			String content = pDiffWrapper.getContent();

			if (content == null) {
				content = DVTFileUtils.getInstance().readFile(new File(pDiffWrapper.getFilePath()));
			}

			IDocument currentDocument = new Document(content);

			// Here the "previous document" slot carries the new text. applyIncrementalDiff treats
			// it as the current document and compares it with the stored one.
			PreprocDiffWrapper diffWrapper = new PreprocDiffWrapper()
					.withFilePath(pDiffWrapper.getFilePath())
					.withPreviousDocument(currentDocument)
					.withAlgorithm(pDiffWrapper.getAlgorithm());

			if (!pDiffWrapper.isDebug()) {
				applyIncrementalDiff(diffWrapper, pMonitor);
			} else {
				long beforeTime = System.currentTimeMillis();
				applyIncrementalDiff(diffWrapper, pMonitor);
				long elapsedTime = System.currentTimeMillis() - beforeTime;

				logComputationTime(currentDocument, new ParserPath(pDiffWrapper.getFilePath()),
						pDiffWrapper.getProject(), PreprocDebugMode.INCREMENTAL, elapsedTime);
			}
		} catch (BadLocationException e) {
			// Any offset inconsistency, including the range check after shifting, falls back to a
			// full diff. That requires resolving the secondary path, which the incremental event
			// did not provide.
			DVTLogger.INSTANCE.logError(e);
			// In case of error, fallback to the full reparse
			pDiffWrapper = pDiffWrapper.withSecondaryPath(PreprocUtils.getInstance().resolveSecondaryPath(
					pDiffWrapper.getFilePath(), pDiffWrapper.getProject()));
			applyFullDiff(pDiffWrapper, pMonitor);
		}
	}

	private void applyIncrementalDiff(PreprocDiffWrapper pDiffWrapper, IProgressMonitor pMonitor)
			throws BadLocationException {
		IDiffAlgorithm algorithm = DiffAlgorithmFactory.INSTANCE.getAlgorithm(pDiffWrapper.getAlgorithm());

		if (algorithm == null) {
			return;
		}

		if (pPrevDocumentMap == null) {
			return;
		}

		IDocument prevDocument = pPrevDocumentMap.get(pDiffWrapper.getFilePath());

		if (prevDocument == null) {
			return;
		}

		ParserPath filePath = new ParserPath(pDiffWrapper.getFilePath());
		// The stored macro list is shifted in place, so it must be fetched before the regions are
		// applied.
		List<PreprocMacro> preprocMacros = this.replacementMap.get(filePath.path);

		if (preprocMacros == null) {
			return;
		}

		// In this wrapper, document is the stored old text and previousDocument is the new text,
		// which is the pair the incremental diff compares.
		PreprocDiffWrapper wrapper = new PreprocDiffWrapper().withDocument(prevDocument)
				.withPreviousDocument(pDiffWrapper.getPreviousDocument());

		List<DiffRegion> diffRegions = algorithm.computeIncrementalDiff(wrapper, pMonitor);

		if (diffRegions == null || diffRegions.isEmpty()) {
			return;
		}

		// Regions are applied from last to first so that shifting for a later change does not move
		// the start offsets of earlier regions still to be processed.
		for (int i = diffRegions.size() - 1; i >= 0; i--) {
			applyRegionChange(filePath.path, diffRegions.get(i), pDiffWrapper.getPreviousDocument());
		}

		// After shifting, every macro must lie within the new text. If any does not, the thrown
		// exception triggers the full-diff fallback in applyIncrementalChange.
		validateMacroRange(preprocMacros, pDiffWrapper.getPreviousDocument().getLength());

		// The stored document is replaced only after the shift succeeded. On failure the old
		// document stays, matching the old offsets until the full diff runs.
		pPrevDocumentMap.put(filePath.path, pDiffWrapper.getPreviousDocument());
	}

	private void validateMacroRange(List<PreprocMacro> pPreprocMacros, int pDLength) throws BadLocationException {
		if (pPreprocMacros.stream().anyMatch(macro -> isMacroOutOfBounds(macro, pDLength))) {
			throw new BadLocationException();
		}
	}

	private boolean isMacroOutOfBounds(PreprocMacro pMacro, int pDLength) {
		// A macro is valid when 0 <= start <= end <= document length. Empty macros, where start
		// equals end, are allowed.
		if (pMacro.pStartOffset < 0 || pMacro.pEndOffset < 0 || pMacro.pEndOffset < pMacro.pStartOffset
				|| pMacro.pEndOffset > pDLength) {
			return true;
		}

		return false;
	}

	private void applyRegionChange(String pCanonicalPath, DiffRegion pDiffRegion, IDocument pCurrentDocument)
			throws BadLocationException {
		int delta = pDiffRegion.getDelta();

		// A zero delta means an equal-length replacement, which leaves macro offsets unchanged
		// even though the text differs.
		if (delta == 0) {
			return;
		}

		List<PreprocMacro> preprocMacros = this.replacementMap.get(pCanonicalPath);

		if (preprocMacros == null) {
			return;
		}

		if (delta > 0) {
			shiftMacrosForInsert(preprocMacros, pDiffRegion);
		} else {
			shiftMacrosForRemoval(preprocMacros, pDiffRegion, pCurrentDocument);
		}
	}

	private void shiftMacrosForInsert(List<PreprocMacro> pPreprocMacros, DiffRegion pDiffRegion) {
		int start = pDiffRegion.getStart();
		int delta = pDiffRegion.getDelta();

		for (PreprocMacro macro : pPreprocMacros) {
			// An insertion exactly at a macro's end extends that macro rather than leaving it
			// unchanged. For example, macro [10,20] with an insert of 5 at 20 becomes [10,25].
			if (start > macro.getPEndOffset()) {
				continue;
			} else if (start >= macro.getPStartOffset()) {
				// The shift is positive, the difference is added at the end of the macro
				macro.setPEndOffset(macro.pEndOffset + delta);
			} else {
				// The insertion is strictly before the macro, so both ends move. For example,
				// [10,20] with +5 at 3 becomes [15,25].
				macro.shift(delta);
			}
		}
	}

	private void shiftMacrosForRemoval(List<PreprocMacro> pPreprocMacros, DiffRegion pDiffRegion,
			IDocument pCurrentDocument) throws BadLocationException {
		int start = pDiffRegion.getStart();
		int end = pDiffRegion.getEnd();
		int delta = pDiffRegion.getDelta();
		// The size is tracked by hand because removing an element shrinks the list. The index and
		// the size are both decremented to stay in step.
		int pPreprocMacrosSize = pPreprocMacros.size();

		for (int i = 0; i < pPreprocMacrosSize; i++) {
			PreprocMacro pMacro = pPreprocMacros.get(i);
			int macroStart = pMacro.getPStartOffset();
			int macroEnd = pMacro.getPEndOffset();

			// A macro ending at or before the removal start is unaffected, including one that
			// touches the start exactly.
			if (macroEnd <= start) {
				continue;
			}

			if (macroStart >= end) {
				// macro is located after the change region, so we shift it
				pMacro.shift(delta);
			} else if (macroStart >= start && macroEnd <= end && macroEnd - start + delta <= 0) {
				// macro is completely inside the change region and is removed,
				// so remove it from the list and also get back by 1 the index
				pPreprocMacros.remove(i);
				i--;
				pPreprocMacrosSize--;
			} else if (macroStart <= start && macroEnd >= end) {
				// the change region is completely inside the macro region
				pMacro.setPEndOffset(macroEnd + delta);
			} else if (macroStart >= start) {
				// the change region start is before the macro start,
				// so the macro starts at the line start of the change region
				pMacro.pStartOffset = pCurrentDocument.getLineOffset(pCurrentDocument.getLineOfOffset(start));

				// and ends after the change region + delta
				pMacro.setPEndOffset(macroEnd + delta);
			} else {
				// the change region start is after the macro start,
				// so the end offset is placed at the end of the change region start line
				int lineNumber = pCurrentDocument.getLineOfOffset(start);
				// The macro partly overlaps the removal from the left, so its end is cut back to
				// the end of the line where the removal starts.
				pMacro.pEndOffset = DiffAlgorithmUtils.getLineEndOffset(pCurrentDocument,
						lineNumber);
			}
		}
	}

	/**
	 * The offset is resolved against the P file that matches the given file. The result is null
	 * when the file type or P path cannot be found.
	 */
	public PreprocMacro computePVlogMacroAtOffset(IProject pProject, String pFilePath, int pOffset) {
		// first we need to retrieve the P-file that corresponds to the G-file to use for region locating
		PreprocFileType pFileType = PreprocUtils.getInstance().findFileType(pProject, new ParserPath(pFilePath));

		if (pFileType == null) {
			return null;
		}

		String pPath = pFileType.getPFilePath(pProject, pFilePath);

		if (pPath == null) {
			return null;
		}

		// we compute the macro that surrounds the offset found on pPath
		return CursorPreprocMacroFinder.getInstance().findMacro(
				new ParserPath(pPath), pOffset, pFileType);
	}

	private IDocument getPrevDocument(String pCanonicalizedPath) {
		if (pCanonicalizedPath == null) {
			return null;
		}

		IDocument prevDocument = null;

		if (pPrevDocumentMap != null && pPrevDocumentMap.containsKey(pCanonicalizedPath)) {
			prevDocument = pPrevDocumentMap.get(pCanonicalizedPath);
		}

		return prevDocument;
	}

	public void setPrevDocument(String pCanonicalizedPath, IDocument pDocument) {
		if (pCanonicalizedPath == null) {
			return;
		}

		// Throws if no full diff or restore has created the map yet.
		pPrevDocumentMap.put(pCanonicalizedPath, pDocument);
	}

	public void clear(IProject pProject) {
		// get all project related files within the current preprocessor context
		CompilationPreprocMacroFinder.getInstance().reset();
		CursorPreprocMacroFinder.getInstance().clearCache();
		Set<String> projectFiles = PreprocUtils.getInstance().getProjectFiles(pProject);
		// Project entries are removed from PreprocUtils only after its file list has been read,
		// because that list drives the removals below.
		PreprocUtils.getInstance().removeProjectEntries(pProject);

		if (projectFiles == null) {
			return;
		}

		for (String file : projectFiles) {
			this.replacementMap.remove(file);
			// pPrevDocumentMap may still be null here if nothing was computed or restored, and the
			// call then throws.
			this.pPrevDocumentMap.remove(file);
		}
	}

	public List<PreprocMacro> getPreprocMacros(String pCanonicalizedPath) {
		if (pCanonicalizedPath == null) {
			return null;
		}

		return this.replacementMap.get(pCanonicalizedPath);
	}

	public List<PreprocMacro> setPreprocMacros(String pCanonicalizedPath, List<PreprocMacro> pPreprocMacros) {
		if (pCanonicalizedPath == null) {
			return null;
		}

		return this.replacementMap.put(pCanonicalizedPath, pPreprocMacros);
	}

	public boolean hasPreprocMacros(ParserPath filePath) {
		if (filePath == null) {
			return false;
		}

		if (!this.replacementMap.containsKey(filePath.path)) {
			return false;
		}

		List<PreprocMacro> replacements = this.replacementMap.get(filePath.path);

		if (replacements == null || replacements.isEmpty()) {
			return false;
		}

		return true;
	}

	public Map<String, List<PreprocMacro>> getReplacementMap(IProject pProject) {
		// Prepare the given map containing the macros of all the files that belong to the given context
		Map<String, List<PreprocMacro>> map = new HashMap<String, List<PreprocMacro>>();

		Set<String> projectFiles = PreprocUtils.getInstance().getProjectFiles(pProject);

		if (projectFiles == null) {
			return map;
		}

		for (String file : projectFiles) {
			// A file with no stored macros is still put into the map, with a null value, so
			// restore puts a null list back for it.
			map.put(file, this.replacementMap.get(file));
		}

		return map;
	}

	/**
	 * The given replacement map contains the macros of all the files within the selected context.
	 * 
	 * @param pReplacementMap Map containing the macros of all the files that belong to a certain context
	 */
	public void restore(Map<String, List<PreprocMacro>> pReplacementMap) {
		// The lists are put into the map as given, so later incremental shifts change the caller's
		// lists as well.
		this.replacementMap.putAll(pReplacementMap);

		reloadPrevDocuments(pReplacementMap.keySet());
	}

	private void reloadPrevDocuments(Set<String> pFiles) {
		// Defensive code after restore (in case the context was never computed)
		if (pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}

		for (String pFile : pFiles) {
			// Documents are re-read from disk, so the restored offsets are only right if the files
			// are unchanged since the macros were saved.
			String content = DVTFileUtils.getInstance().readFile(new File(pFile));
			IDocument document = new Document(content);
			pPrevDocumentMap.put(pFile, document);
		}
	}

	private void logComputationTime(IDocument pDocument, ParserPath pFilePath, IProject pProject,
			PreprocDebugMode pMode, long pElapsedTime) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("==============================").append(System.lineSeparator())
					.append(pMode).append(" for ").append(pFilePath.toString()).append(System.lineSeparator())
					.append("COMPUTATION TIME: ").append(pElapsedTime).append(" ms").append(System.lineSeparator())
					.append("==============================").append(System.lineSeparator());

			List<PreprocMacro> replacements = this.replacementMap.get(pFilePath.path);

			if (replacements == null || replacements.isEmpty()) {
				builder.append("NO REGION ASSOCIATION!").append(System.lineSeparator());
			} else {
				for (PreprocMacro pMacro : replacements) {
					int startOff = pMacro.getPStartOffset();
					int endOff = pMacro.getPEndOffset();

					builder.append("Start Offset: " + startOff).append(System.lineSeparator())
							.append("Start Line: " + (pDocument.getLineOfOffset(startOff) + 1))
							.append(System.lineSeparator())
							.append("End Offset: " + endOff).append(System.lineSeparator())
							.append("End Line: " + (pDocument.getLineOfOffset(endOff) + 1))
							.append(System.lineSeparator())
							.append("==============================").append(System.lineSeparator());
				}
			}

			StringBuilder path = new StringBuilder();
			// The log is appended to a file under the project's .dvt folder. Any failure, such as
			// a missing location, is only logged.
			path.append(pProject.getLocation().toOSString()).append("/.dvt/");

			File pLogFile = new File(path.toString(), "dvt_compile_preproc.log");
			DVTFileUtils.getInstance().writeFile(pLogFile, builder.toString(), true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected Region getMappedFileRegion(String pCanonicalizedPath, int pInitOffset,
			PreprocFileType pInitContext) {
		// Several cases: 
		// 1. the initial offset doesn't belong to any preprocessor macro (plain file content)
		// 2. the initial offset belongs to a macro region of the initial file type
		// -> the macro region on the mapped file type is returned
		if (pCanonicalizedPath == null || pInitContext == null) {
			return null;
		}

		if (!this.replacementMap.containsKey(pCanonicalizedPath)) {
			// no macros are known for this file, so there is no mapping
			return null;
		}

		// Both values start at 0, so an offset before the first macro maps to itself. For example,
		// init 7 before a macro at 12 gives 0 + (7 - 0) = 7.
		int lastEnd = 0;
		int lastParentEnd = 0;

		PreprocFileType pContext = pInitContext.getMappedFileType();
		List<PreprocMacro> replacements = this.replacementMap.get(pCanonicalizedPath);

		// This relies on the macros being sorted by start offset in the initial context. The first
		// macro starting after the offset ends the search.
		for (PreprocMacro pMacro : replacements) {
			// compute selected offsets based on context
			int parentStart = pMacro.getStartOffset(pInitContext);
			int parentEnd = pMacro.getEndOffset(pInitContext);
			int replacementEnd = pMacro.getEndOffset(pContext);

			// The region falls between two macros: the distance from the previous source macro's
			// end is applied from the previous mapped end. Example: lastParentEnd 10, lastEnd 30,
			// init 14 gives an offset of 34.
			if (pInitOffset < parentStart) {
				// we reached a cursor that is just before current parent region start
				// => it is located between the previous macro and the current one
				// compute delta since the end of last parent region
				int deltaOffsetParent = pInitOffset - lastParentEnd;
				// apply that same delta on end offset of last replacement region
				Region pRegion = new Region(lastEnd + deltaOffsetParent, 0);
				return pRegion;
			} else if (pInitOffset <= parentEnd) {
				return regionForFileType(pContext, pMacro, pCanonicalizedPath);
			} // otherwise we continue with the other macros from the list

			// update last regions info (needed for any cursor past the last macro region)
			lastParentEnd = parentEnd;
			lastEnd = replacementEnd;
		}

		// if iterator reached the end (all processed) and no hit on any region
		// -> map the initial offset to last replacement region end and add the same delta
		// Eg. lastParentEnd = 10 lastEnd = 9999 init = 54
		// region.offset = 9999 + (54 - 10) = 10043
		Region pRegion = new Region(lastEnd + (pInitOffset - lastParentEnd), 0);

		return pRegion;
	}

	private Region regionForFileType(PreprocFileType pFileType, PreprocMacro pMacro,
			String pCanonicalizedPath) {
		if (pFileType == null || pMacro == null || pCanonicalizedPath == null) {
			return null;
		}

		switch (pFileType) {
			case P_FILE:
				return getPRegion(pMacro, pCanonicalizedPath);
			case G_FILE:
				return getGRegion(pMacro);
		}

		return null;
	}

	private Region getPRegion(PreprocMacro pMacro, String pCanonicalizedPath) {
		Region pRegion;

		// the region covers the first line of the macro, or is empty for an empty macro
		pRegion = new Region(pMacro.getPStartOffset(),
				pMacro.getPLength() > 0 ? computeMacroLineLength(pMacro, pCanonicalizedPath) : 0);

		return pRegion;
	}

	private int computeMacroLineLength(PreprocMacro pMacro, String pCanonicalizedPath) {
		try {
			IDocument prevDocument = getPrevDocument(pCanonicalizedPath);
			if (prevDocument == null) {
				return 0;
			}

			int lineNumber = prevDocument.getLineOfOffset(pMacro.getPStartOffset());
			String delimiter;
			int lineLength = prevDocument.getLineLength(lineNumber);
			delimiter = prevDocument.getLineDelimiter(lineNumber);
			if (delimiter == null) {
				delimiter = "";
			}

			// The delimiter is removed so that the length counts only visible characters. A last
			// line with no delimiter keeps its full length.
			return lineLength - delimiter.length();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	private Region getGRegion(PreprocMacro pMacro) {
		Region pRegion;
		// the replacement region can contain more lines so just compute the first line length
		int newLineOff = pMacro.getReplacement().indexOf(DVTStringUtil.NEW_LINE);
		if (newLineOff == -1) {
			newLineOff = pMacro.getReplacement().length();
		}
		pRegion = new Region(pMacro.getGStartOffset(), newLineOff);

		return pRegion;
	}

	public String getPreprocMacroCodeRegion(PreprocMacro pMacro, PreprocFileType pFileType,
			String pCanonicalizedPath) {
		if (pMacro == null || pFileType == null || pCanonicalizedPath == null) {
			return null;
		}

		if (pFileType == PreprocFileType.G_FILE) {
			return pMacro.getReplacement();
		} else if (pFileType == PreprocFileType.P_FILE) {

			try {
				// Throws if the documents map was never created.
				IDocument pDocument = pPrevDocumentMap.get(pCanonicalizedPath);

				if (pDocument == null) {
					return null;
				}

				int startOffset = pMacro.getStartOffset(pFileType);
				return pDocument.get(startOffset, pMacro.getEndOffset(pFileType) - startOffset);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return null;
	}

	public int getCompilationOffset(ParserPath pParserPath, int pOffset) {
		// retrieve mapper instance
		return CompilationPreprocMacroFinder.getInstance().mapOffset(pParserPath, pOffset);
	}

	/**
	 * Returns a 1-based line number in the stored document, or -1 when the path, the document or
	 * the offset is not available.
	 */
	public int getCompilationLine(ParserPath pParserPath, int pOffset) {
		try {
			if (pParserPath == null) {
				return -1;
			}

			IDocument prevDocument = getPrevDocument(pParserPath.path);

			if (prevDocument == null) {
				return -1;
			}

			int line = prevDocument.getLineOfOffset(pOffset);

			return line + 1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	public String getCompilationContent(ParserPath pParserPath) {
		// Get the list of replacements macros from the given file
		List<PreprocMacro> preprocMacros = getPreprocMacros(pParserPath.path);
		
		if (preprocMacros == null || preprocMacros.isEmpty()) { 
			return null;
		}

		String compilationContent;

		IDocument prevDocument = getPrevDocument(pParserPath.path);
		
		if (prevDocument == null) {
			return null; 
		}
		
		compilationContent = prevDocument.get();
		
		StringBuilder builder = new StringBuilder(compilationContent);

		// Macros are replaced from last to first so that earlier start offsets stay valid while
		// the text is edited.
		for (int i = preprocMacros.size() - 1; i >= 0; i--) {
			PreprocMacro macro = preprocMacros.get(i);
			if (macro != null) {
				String replacement = macro.getReplacement();
				if (replacement.isEmpty()) {
					
					// An empty replacement also removes the line break after the macro, so no
					// blank line is left. The end is capped at the document length for a macro at
					// the end of the file.
					int macroEnd = macro.getPEndOffset() + DVTStringUtil.NEW_LINE.length();
					if (macroEnd > prevDocument.getLength()) {
						macroEnd = prevDocument.getLength();
					}
					builder.replace(macro.getPStartOffset(),
							macroEnd, "");
				} else {
					// An empty P region is an insertion point, so the replacement gets its own
					// line by adding a newline.
					if (macro.getPLength() == 0) {
						replacement = replacement + DVTStringUtil.NEW_LINE;
					}
					builder.replace(macro.getPStartOffset(), macro.getPEndOffset(), replacement);
				}
			}
		}

		compilationContent = builder.toString();

		return compilationContent;
	}

	public boolean isInsidePreprocMacro(ParserPath pParserPath, int pOffset) {
		// retrieve finder instance and check the offset
		return CompilationPreprocMacroFinder.getInstance().isMacroStart(pParserPath, pOffset);
	}

	public int computePreprocErrorLength(ParserPath pParserPath, int pOffset, int pDefaultLength) {
		if (pParserPath == null) {
			return pDefaultLength;
		}

		if (!hasPreprocMacros(pParserPath)) {
			return pDefaultLength;
		}

		PreprocMacro macro = CursorPreprocMacroFinder.getInstance().findMacro(
				pParserPath, pOffset, PreprocFileType.P_FILE);

		if (macro == null) {
			return pDefaultLength;
		}

		// The error marker covers the first line of the enclosing macro. It can be 0 when the
		// document is missing or an offset is bad.
		return computeMacroLineLength(macro, pParserPath.path);
	}

	/**
	 * Offsets are half-open ranges, start inclusive and end exclusive, in two texts: the P offsets
	 * are shifted on edits, while the G offsets and the replacement are never changed here.
	 */
	public static class PreprocMacro implements Serializable {
		private static final long serialVersionUID = 1L;

		// start and end offsets can differ between G and P files
		private int pStartOffset;
		private int pEndOffset;
		private String replacement;
		private int gStartOffset;
		private int gEndOffset;

		public PreprocMacro(int pStartOffset, int pEndOffset, String replacement, int gStartOffset,
				int gEndOffset) {
			this.pStartOffset = pStartOffset;
			this.pEndOffset = pEndOffset;
			this.replacement = replacement;
			this.gStartOffset = gStartOffset;
			this.gEndOffset = gEndOffset;
		}

		public PreprocMacro(PreprocMacro other) {
			this.pStartOffset = other.pStartOffset;
			this.pEndOffset = other.pEndOffset;
			this.replacement = other.replacement;
			this.gStartOffset = other.gStartOffset;
			this.gEndOffset = other.gEndOffset;
		}

		public int getPStartOffset() {
			return this.pStartOffset;
		}

		public int getPEndOffset() {
			return this.pEndOffset;
		}

		public String getReplacement() {
			return this.replacement;
		}

		public int getGStartOffset() {
			return this.gStartOffset;
		}

		public int getGEndOffset() {
			return this.gEndOffset;
		}

		public void setPEndOffset(int pEndOffset) {
			this.pEndOffset = pEndOffset;
		}

		/**
		 * Moves only the P offsets. The G side stays fixed when the P file is edited.
		 */
		public void shift(int pDelta) {
			this.pStartOffset += pDelta;
			this.pEndOffset += pDelta;
		}

		// context is selecting between operations with either G or P offsets
		public int getStartOffset(PreprocFileType pContext) {
			if (pContext == null) {
				return -1;
			}

			switch (pContext) {
				case G_FILE:
					return this.gStartOffset;
				case P_FILE:
					return this.pStartOffset;
			}

			return -1;
		}

		public int getEndOffset(PreprocFileType pContext) {
			if (pContext == null) {
				return -1;
			}

			switch (pContext) {
				case G_FILE:
					return this.gEndOffset;
				case P_FILE:
					return this.pEndOffset;
			}

			return -1;
		}

		protected int getGLength() {
			return this.gEndOffset - this.gStartOffset;
		}

		protected int getPLength() {
			return this.pEndOffset - this.pStartOffset;
		}

		public boolean isEmptyRegion(PreprocFileType pContext) {
			int start = getStartOffset(pContext);
			int end = getEndOffset(pContext);

			if (start == end) {
				return true;
			} else {
				return false;
			}
		}
	}
}
