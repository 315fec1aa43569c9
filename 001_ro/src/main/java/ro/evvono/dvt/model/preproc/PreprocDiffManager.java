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
 * A singleton that keeps, for each p-file, its macro list and the previous document those offsets
 * refer to.
 */
public enum PreprocDiffManager implements IPreprocFileChangeListener
{
	INSTANCE;

	//=========================
	// MEMBERS
	//=========================

	//KEY: the p-file name | VALUE: the preprocessor macros of the file
	private Map<String, List<PreprocMacro>> replacementMap = new HashMap<>();

	//KEY: the p-file name | VALUE: the previous document
	private Map<String, IDocument> pPrevDocumentMap;

	//=========================
	// ON G-FILE-CHANGE
	//=========================

	@Override
	public void onGChange(PreprocDiffWrapper aWrapper, IProgressMonitor aMonitor)
	{
		// The p-file is derived from the changed g-file before diffing. A null result makes
		// applyFullDiff return without changes.
		aWrapper.withFilePath(PreprocUtils.getInstance().getSvpFromAbsolutePath(aWrapper.getSecondaryPath(), aWrapper.getProject()));
		applyFullDiff(aWrapper, aMonitor);
	}

	private void storeFullDiff(PreprocDiffWrapper aWrapper, IProgressMonitor aMonitor)
			throws BadLocationException
	{
		// get the algorithm
		IDiffAlgorithm algorithm = DiffAlgorithmFactory.INSTANCE.getAlgorithm(aWrapper.getAlgorithm());
		if(algorithm == null) {
			// no algorithm could be found
			return;
		}

		// compute the diff
		List<PreprocMacro> fullDiffs = algorithm.computeFullDiff(aWrapper, aMonitor);
		if(fullDiffs == null) {
			// nothing to store
			return;
		}

		// The map of previous documents is created lazily on the first stored diff or restore.
		if(pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}

		// store the document of the p-file
		pPrevDocumentMap.put(aWrapper.getFilePath(), aWrapper.getPreviousDocument());
		// store the results in the replacement-map (memory)
		replacementMap.put(aWrapper.getFilePath(), fullDiffs);

		// notify that the replacement-map was updated
		CursorPreprocMacroFinder.getInstance().invalidate(aWrapper.getFilePath());
	}

	//=========================
	// ON P-FILE-CHANGE
	//=========================

	@Override
	public void onPChange(PreprocDiffWrapper aWrapper, IProgressMonitor aMonitor)
	{
		applyIncrementalChange(aWrapper, aMonitor);
	}

	private void applyIncrementalDiff(PreprocDiffWrapper aWrapper, IProgressMonitor aMonitor)
			throws BadLocationException
	{
		// get the algorithm
		IDiffAlgorithm algorithm = DiffAlgorithmFactory.INSTANCE.getAlgorithm(aWrapper.getAlgorithm());
		if(algorithm == null) {
			// no algorithm could be found
			return;
		}
		// Without a stored baseline and macro list, no incremental diff is possible, so nothing is
		// updated.
		if(pPrevDocumentMap == null) {
			return;
		}

		// get the previous content
		IDocument oldDocument = pPrevDocumentMap.get(aWrapper.getFilePath());
		if(oldDocument == null) {
			return;
		}

		// convert the name to a Path
		ParserPath filePath = new ParserPath(aWrapper.getFilePath());
		// get the preproc-macro list
		List<PreprocMacro> preprocMacroList = replacementMap.get(filePath.path);
		if(preprocMacroList == null) {
			// no preprocessor macro list was computed for the p-file
			return;
		}

		// compute the differences
		List<DiffRegion> diffRegions = algorithm.computeIncrementalDiff(
				new PreprocDiffWrapper()
						.withDocument(oldDocument)
						.withPreviousDocument(aWrapper.getPreviousDocument()),
				aMonitor);
		// A null or empty region list leaves the macros and the previous document untouched.
		if(diffRegions == null || diffRegions.isEmpty()) {
			// no differences or an error has appeared
			return;
		}
		int size = diffRegions.size();

		// Walk the regions from last to first, so that shifting the macros for a later change
		// never moves the offsets that an earlier region still refers to.
		for(int i = size - 1; i >= 0; --i) {
			DiffRegion diffRegion = diffRegions.get(i);

			// shift all the preprocessor macros in order to fit the current document conditions
			applyRegionChange(filePath.path, diffRegion, aWrapper.getPreviousDocument());
		}

		// check if the changes were correctly applied in order to avoid Exceptions like BadLocationException
		validateMacroRange(preprocMacroList, aWrapper.getPreviousDocument().getLength());

		// update previous document of the p-file
		pPrevDocumentMap.put(filePath.path, aWrapper.getPreviousDocument());
	}

	private void validateMacroRange(List<PreprocMacro> aPreprocMacroList, int aDocumentLength)
			throws BadLocationException
	{
		// The check runs after all regions are applied, so one bad macro rejects the whole
		// incremental update.
		if(aPreprocMacroList.stream().anyMatch(aMacro -> isMacroOutOfRange(aMacro, aDocumentLength))) {
			throw new BadLocationException();
		}
	}

	private boolean isMacroOutOfRange(PreprocMacro aMacro, int aDocumentLength)
	{
		// An end equal to the document length is still valid, because an end offset is exclusive.
		return aMacro.pStartOffset < 0
				|| aMacro.pEndOffset < 0
				|| aMacro.pEndOffset < aMacro.pStartOffset
				|| aMacro.pEndOffset > aDocumentLength;
	}

	private void applyRegionChange(String aParsedFile, DiffRegion aRegion, IDocument aDocument)
			throws BadLocationException
	{
		int change = aRegion.getShift();
		// The sign of the displacement chooses the handler, and a zero displacement changes
		// nothing.
		if(change == 0) {
			// no change to be applied to the file
			return;
		}

		// preprocessor macros for the p-file
		List<PreprocMacro> preprocMacros = replacementMap.get(aParsedFile);
		if(preprocMacros == null) {
			// no preproc macros found for this file
			return;
		}

		if(change > 0) {
			// insert changes
			shiftMacrosOnInsert(preprocMacros, aRegion);
		}
		else {
			// remove changes
			shiftMacrosOnDelete(preprocMacros, aRegion, aDocument);
		}
	}

	private void shiftMacrosOnInsert(List<PreprocMacro> aPreprocMacros, DiffRegion aRegion)
	{
		// region bounds
		int offset = aRegion.getStart();
		int displacement = aRegion.getShift();

		for(PreprocMacro preprocMacro : aPreprocMacros)
		{
			// An insertion past the macro's end leaves the macro unchanged.
			if(offset > preprocMacro.getPEndOffset()) {
				continue;
			}

			// An insertion at or after the start stretches only the end. For example, the macro
			// [10,20] with 5 characters inserted at 15 becomes [10,25]. If the insertion is at 4,
			// the macro is shifted to [15,25] instead.
			if(offset >= preprocMacro.getPStartOffset()) {
				// the changes are made inside the preprocessor directive
				preprocMacro.pEndOffset += displacement;
			}
			else {
				// shifting macro offsets
				preprocMacro.shift(displacement);
			}
		}
	}

	private void shiftMacrosOnDelete(List<PreprocMacro> aPreprocMacros, DiffRegion aRegion, IDocument aDocument)
			throws BadLocationException
	{
		// region bounds
		int offset = aRegion.getStart();
		// Here the displacement is negative. The deleted range is [offset, whiteSpaceOffset) in
		// the previous document.
		int whiteSpaceOffset = aRegion.getEnd();
		int displacement = aRegion.getShift();

		// the list is modified while iterating,
		// so the index and the macroSize are updated manually

		for(int i = 0, macroSize = aPreprocMacros.size();
				i < macroSize; ++i)
		{
			PreprocMacro macro = aPreprocMacros.get(i);

			int pStartOffset = macro.getPStartOffset();
			int pEndOffset = macro.getPEndOffset();

			if(pEndOffset <= offset) {
				// the diff-region is after the macro
				// skip the macro
				continue;
			}

			// A macro that starts after the deleted range moves back by the removed length. For
			// example, [30,40] with [10,20] deleted becomes [20,30].
			if(pStartOffset >= whiteSpaceOffset) {
				// the diff-region is BEFORE the entire macro
				// shift the preprocessor-macro by the given amount
				macro.shift(displacement);
			}
			else if(pStartOffset >= offset && pEndOffset <= whiteSpaceOffset
					&& pEndOffset - offset + displacement <= 0) {
				// the entire directive is removed
				aPreprocMacros.remove(i); //this reduces macroSize
				// remove() moves the next macro into index i, so i and the cached size are both
				// decremented to visit it without skipping or overrunning.
				--i; //the next iteration must visit the same index
				--macroSize;
			}
			else if(pStartOffset <= offset && pEndOffset >= whiteSpaceOffset) {
				// the removal is inside the directive
				// only the end of the directive is moved
				macro.pEndOffset += displacement;
			}
			else if(pStartOffset >= offset) {
				// the begin of the directive was removed
				// it now starts at the begin of the line of the removal

				int newStartLineIndex = aDocument.getLineOfOffset(offset);
				int newStartLineOffset = aDocument.getLineOffset(newStartLineIndex);

				macro.pStartOffset = newStartLineOffset;
				macro.pEndOffset += displacement;

			}
			else {
				// the end of the macro was removed
				// it now ends at the end of the line of the removal

				int lineIndex = aDocument.getLineOfOffset(offset);
				int safeOffset = DiffAlgorithmUtils.getLineEndOffset(aDocument, lineIndex);

				macro.pEndOffset = safeOffset;
			}
		}
	}

	//=========================
	// PREPROC - FILE
	//=========================

	/**
	 * Finds the preprocessor macro at the given offset, in the p-file associated to the given g-file.
	 */
	public PreprocMacro computePVlogMacroAtOffset(IProject aWorkingProject, String aGFile, int aOffset)
	{
		PreprocFileType fileType = PreprocUtils.getInstance().getFileType(aWorkingProject, new ParserPath(aGFile));
		if(fileType == null) {
			//if there is no p-file associated for the g-file
			return null;
		}

		String pFile = fileType.getPFilePath(aWorkingProject, aGFile);
		if(pFile == null) {
			//the p-file for the given g-file has not been found
			return null;
		}

		return CursorPreprocMacroFinder.getInstance().findMacro(new ParserPath(pFile), aOffset, fileType);
	}

	private IDocument getPrevDocument(String aParsedFile)
	{
		if(aParsedFile == null) {
			return null;
		}
		if(pPrevDocumentMap != null && pPrevDocumentMap.containsKey(aParsedFile)) {
			return pPrevDocumentMap.get(aParsedFile);
		}

		return null;
	}

	public void setPrevDocument(String aPrepFile, IDocument aDocument)
	{
		if(aPrepFile == null) {
			return;
		}
		if(pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}
		pPrevDocumentMap.put(aPrepFile, aDocument);
	}

	//=========================
	// CLEAR ALL
	//=========================

	/*
	 * reset the replacement map
	 */
	public void clear(IProject aProject)
	{
		// clear here other components related to the cursor usage
		CompilationPreprocMacroFinder.getInstance().reset();
		CursorPreprocMacroFinder.getInstance().clearCache();

		// The p-files are read before PreprocUtils is cleared, so the keys to remove are still
		// known.
		Set<String> pFiles = PreprocUtils.getInstance().getAllSvps(aProject);

		PreprocUtils.getInstance().clearProject(aProject);

		if(pFiles == null) {
			return;
		}

		for(String pFile : pFiles) {
			replacementMap.remove(pFile);
			if(pPrevDocumentMap != null) {
				pPrevDocumentMap.remove(pFile);
			}
		}
	}

	public List<PreprocMacro> getPreprocMacros(String aParsedFile)
	{
		if(aParsedFile == null) {
			return null;
		}

		return replacementMap.get(aParsedFile);
	}

	public List<PreprocMacro> setPreprocMacros(String aParsedFile, List<PreprocMacro> aPreprocMacros)
	{
		if(aParsedFile == null) {
			return null;
		}

		return replacementMap.put(aParsedFile, aPreprocMacros);
	}

	public boolean hasPreprocMacros(ParserPath aPFile)
	{
		if(aPFile == null) {
			return false;
		}

		if(!replacementMap.containsKey(aPFile.path)) {
			return false;
		}

		List<PreprocMacro> preprocMacros = replacementMap.get(aPFile.path);

		if(preprocMacros == null || preprocMacros.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the preprocessor-macro replacement-map for a project.
	 *
	 * @param aProject	the project to which the p-files are associated
	 * @return the substitution-map, or an empty map
	 */
	public Map<String, List<PreprocMacro>> getReplacementMap(IProject aProject)
	{
		Map<String, List<PreprocMacro>> replacement = new HashMap<>();

		Set<String> pFiles = PreprocUtils.getInstance().getAllSvps(aProject);
		if(pFiles == null) {
			// no associated p-files
			return replacement;
		}

		// iterate and retrieve the preprocessor macros associated for each p-file
		for(String pFilePath : pFiles) {
			// A p-file without computed macros is put with a null value rather than skipped.
			replacement.put(pFilePath, replacementMap.get(pFilePath));
		}

		return replacement;
	}

	/**
	 * Restores the substitution.
	 *
	 * @param aReplacement the saved preprocessor-macro substitution
	 */
	public void restore(Map<String, List<PreprocMacro>> aReplacement)
	{
		// put all macros to the latest replacement map
		replacementMap.putAll(aReplacement);

		// initialise the previous documents for each p-file
		loadPrevDocuments(aReplacement.keySet());
	}

	/**
	 * Loads the initial documents for each p-file.
	 *
	 * @param aPFileSet the p-files whose documents are loaded
	 */
	private void loadPrevDocuments(Set<String> aPFileSet)
	{
		if(pPrevDocumentMap == null) {
			// initialise p-file contents
			pPrevDocumentMap = new HashMap<>();
		}

		// after loading the replacement map, load the document
		for(String pFilePath : aPFileSet) {

			// get its content
			String pFileContent = DVTFileUtils.getInstance().readFile(new File(pFilePath));

			//create a new IDocument for the p-file content
			Document pDocument = new Document(pFileContent);

			// store the document
			pPrevDocumentMap.put(pFilePath, pDocument);
		}

	}

	//=========================
	// UTILITY
	//=========================

	//Log the replacement map

	private void logComputation(IDocument aOldDocument, ParserPath aPFile, IProject aProject,
			PreprocDebugMode aType, long aComputationTime)
	{
		try
		{
			StringBuilder logs = new StringBuilder();

			// for start+end-offset

			logs.append("==============================").append(System.lineSeparator())
				.append(aType)
				.append(" for ").append(aPFile.toString())
				.append(System.lineSeparator())
				.append("COMPUTATION TIME: ").append(aComputationTime).append(" ms") //time is in ms
				.append(System.lineSeparator())
				.append("==============================").append(System.lineSeparator());

			List<PreprocMacro> preprocMacros = replacementMap.get(aPFile.path);
			if(preprocMacros == null || preprocMacros.isEmpty()) {
				//the associated file has no replacement lines
				logs.append("NO REGION ASSOCIATION!").append(System.lineSeparator());
			}
			else {
				//compute each region's start+end offsets
				for(PreprocMacro macro : preprocMacros)
				{
					int start = macro.getPStartOffset();
					int end = macro.getPEndOffset();

					//write Start Offset, Start Line, End Offset, End Line
					logs.append("Start Offset: ").append(start).append(System.lineSeparator())
						.append("Start Line: ").append(aOldDocument.getLineOfOffset(start) + 1)
						.append(System.lineSeparator())
						.append("End Offset: ").append(end).append(System.lineSeparator())
						.append("End Line: ").append(aOldDocument.getLineOfOffset(end) + 1)
						.append(System.lineSeparator())
						.append("==============================")
						.append(System.lineSeparator());
				}
			}

			StringBuilder configPath = new StringBuilder();
			// The log is appended under the project's .dvt folder, one block per computation.
			configPath.append(aProject.getLocation().toOSString())
					  .append("/.dvt/");

			//put the information into the corresponding location
			File file = new File(configPath.toString(), "dvt_compile_preproc.log");

			DVTFileUtils.getInstance().writeToFile(file, logs.toString(), true);
		}
		catch(Exception aExc) {
			DVTLogger.INSTANCE.logError(aExc);
		}
	}

	//=========================
	// BREAKPOINT FINDER
	//=========================

	/**
	 * Converts an offset of the requested file type into a region of the mapped file type.
	 * If the offset is inside a preprocessor macro, the region of that macro in the mapped file type is returned.
	 * Otherwise the offset is moved by the difference between the end offsets of the preceding macro
	 * in both file types, and an empty region is returned.
	 *
	 * @param aParsedFile the file to which the offset is related to
	 * @param aOffset the offset to be converted
	 * @param aRequestedType the file type of the given offset
	 * @return the region in the mapped file type, or null if the file has no preprocessor macros
	 */
	protected Region getMappedFileRegion(String aParsedFile, int aOffset,
			PreprocFileType aRequestedType)
	{
		if(aParsedFile == null || aRequestedType == null) {
			return null;
		}

		if(!replacementMap.containsKey(aParsedFile)) {
			//the file name does not exist
			return null;
		}

		//the PreprocFileType to which the conversion is made
		PreprocFileType baseFileType = aRequestedType.getMappedFileType();

		//end offsets of the last macro before the offset, in both file types
		int googlePadding = 0,
			cplexPadding = 0;

		// This relies on the macros being ordered by start offset. The first macro that starts
		// after the offset ends the search.
		for(PreprocMacro macro : replacementMap.get(aParsedFile))
		{
			int cplexRegionStart = macro.getStartOffset(aRequestedType),
				googleRegionEnd = macro.getEndOffset(baseFileType);

			if(aOffset < cplexRegionStart) {
				//the offset is before the current macro
				return new Region(googlePadding + (aOffset - cplexPadding), 0);
			}
			else if(aOffset <= macro.getEndOffset(aRequestedType)) {
				//the offset is in a preprocessor-directive

				//return the region of the macro in the mapped file type
				return getRegionForType(baseFileType, macro, aParsedFile);
			}
			else {
				//the offset is after the current replacement

				googlePadding = googleRegionEnd;
				// Both paddings become the end offsets of this macro, so the next gap is measured
				// from it.
				cplexPadding = macro.getEndOffset(aRequestedType);
			}
		}

		//there are no more replacements, so continue with an offset-integer conversion
		return new Region(googlePadding + (aOffset - cplexPadding), 0);
	}

	/**
	 * Computes the region of the macro in the given file type.
	 *
	 * @param aRegionType the file type of the region
	 * @param aMacro the macro
	 * @param aSourceFile the p-file of the macro
	 * @return the region, or null if the file type is unknown
	 */
	private Region getRegionForType(PreprocFileType aRegionType, PreprocMacro aMacro, String aSourceFile)
	{
		if(aRegionType == null || aMacro == null || aSourceFile == null) {
			return null;
		}

		// handle the case based on the invoked region type
		switch(aRegionType)
		{
		case P_FILE:
			// construct the p-file region using the known offsets
			return getPRegion(aMacro, aSourceFile);

		case G_FILE:
			// construct the g-file region using the known offsets
			return getGRegion(aMacro);

		default:
			break;
		}
		return null;
	}

	/**
	 * Computes the region of the macro in the p-file: it starts at the macro's start offset
	 * and spans the line of that offset, without its delimiter. An empty macro gives an empty region.
	 *
	 * @param aMacro the macro
	 * @param aParsedFile the p-file of the macro
	 * @return the computed line-region
	 */
	private Region getPRegion(PreprocMacro aMacro, String aParsedFile)
	{
		// A macro of zero length in the p-file gives an empty region at its start.
		return new Region(aMacro.getPStartOffset(), aMacro.getPLength() > 0 ? computePLineLength(aMacro, aParsedFile) : 0);
	}

	private int computePLineLength(PreprocMacro aMacro, String aParsedFile)
	{

		// get the line where the macro starts
		int line = 0;
		try {
			IDocument document = getPrevDocument(aParsedFile);
			if(document == null) {
				return 0;
			}

			line = document.getLineOfOffset(aMacro.getPStartOffset());
			int lineLength = document.getLineLength(line);
			String lineDelimiter = document.getLineDelimiter(line);
			if(lineDelimiter == null) {
				// the last line has no delimiter
				lineDelimiter = "";
			}
			// The length excludes the line delimiter, and the last line may have none.
			return lineLength - lineDelimiter.length();

		} catch (BadLocationException aExc) {
			// unable to determine location
			DVTLogger.INSTANCE.logError(aExc);
		}

		return 0;
	}

	/**
	 * Computes the region of the first line of the macro's replacement in the g-file.
	 *
	 * @param aMacro the macro
	 * @return the computed line-region
	 */
	private Region getGRegion(PreprocMacro aMacro)
	{
		// Only the first line of a multi-line replacement is covered.
		int length = aMacro.getReplacement().indexOf(DVTStringUtil.lineSeparator);
		if(length == -1) {
			length = aMacro.getReplacement().length();
		}

		return new Region(aMacro.getGStartOffset(), length);
	}

	public String getPreprocMacroCodeRegion(PreprocMacro aMacro,
			PreprocFileType aFileType, String aParsedFile)
	{
		if(aMacro == null || aFileType == null || aParsedFile == null) {
			//a valid region cannot be found
			return null;
		}

		if(aFileType == PreprocFileType.G_FILE) {
			//return the replacement content
			return aMacro.getReplacement();
		}
		else if(aFileType == PreprocFileType.P_FILE) {
			//return the original content
			try {
				IDocument pDocument = pPrevDocumentMap.get(aParsedFile);
				if(pDocument == null) {
					return null;
				}

				int pStartOffset = aMacro.getStartOffset(aFileType);
				// Uses the previous document, so the offsets must match that document's content.
				return pDocument.get(pStartOffset, aMacro.getEndOffset(aFileType) - pStartOffset);

			} catch (BadLocationException aExc) {
				DVTLogger.INSTANCE.logError(aExc);
			}
		}
		// bad conversion, return null as the file type is invalid
		return null;
	}

	//=========================
	//HOVER HELPERS
	//=========================

	/**
	 * Maps an offset of the given file to its compilation offset.
	 *
	 * @param aPreProcessor the file to which the offset is applied to
	 * @param aPosition the offset to be converted
	 * @return the new offset
	 */
	public int getCompilationOffset(ParserPath aPreProcessor, int aPosition)
	{
		return CompilationPreprocMacroFinder.getInstance().mapOffset(aPreProcessor, aPosition);
	}

	public int getCompilationLine(ParserPath aPreProcessor, int aPosition)
	{
		try {
			if(aPreProcessor == null) {
				return -1;
			}

			IDocument document = getPrevDocument(aPreProcessor.path);
			if(document == null) {
				return -1;
			}

			// Line numbers are returned 1-based, and -1 means unknown or failed.
			return document.getLineOfOffset(aPosition) + 1;

		} catch (Exception aExc) {
			DVTLogger.INSTANCE.logError(aExc);
			return -1;
		}
	}

	/**
	 * Builds the content of the file with the replacements of all its preprocessor macros applied.
	 *
	 * @param aPreProcessor the p-file
	 * @return the content, or null if the file has no preprocessor macros or no document
	 */
	public String getCompilationContent(ParserPath aPreProcessor)
	{
		List<PreprocMacro> preprocMacros = getPreprocMacros(aPreProcessor.path);
		if(preprocMacros == null || preprocMacros.isEmpty()) {
			// no preprocessor-macros exist; no need for additional computation
			return null;
		}

		IDocument document = getPrevDocument(aPreProcessor.path);
		if(document == null) {
			// no document was found
			return null;
		}

		// the content of the previous document
		StringBuilder sourceBuilder = new StringBuilder(document.get());

		/* Walk the list backwards to avoid offset shifting.
		 * Each processed replacement alters the content, so the walking starts from the last entry in the list,
		 * and stops at the first one; the replacements do not affect the segments before them.
		 */
		for(int i = preprocMacros.size() - 1; i >= 0; --i) {

			PreprocMacro preprocMacro = preprocMacros.get(i);
			if(preprocMacro == null) {
				continue;
			}

			String replacement = preprocMacro.getReplacement();
			// An empty replacement removes the directive together with its line separator, so no
			// blank line is left.
			if(replacement.isEmpty()) {
				// the replacement is empty
				// remove the text together with the following line separator
				int endOffset = preprocMacro.getPEndOffset();
				endOffset += DVTStringUtil.lineSeparator.length();

				// The end is clamped so that a directive on the last line without a separator
				// stays within range.
				if(endOffset > document.getLength()) {
					endOffset = document.getLength();
				}

				sourceBuilder.replace(preprocMacro.getPStartOffset(), endOffset, "");
			}
			else {
				// A zero-length macro is an insertion point, so a separator is added to keep the
				// inserted text on its own line.
				if(preprocMacro.getPLength() == 0) {
					//the macro has no text in the p-file
					// => append a line separator to the replacement content
					replacement += DVTStringUtil.lineSeparator;
				}

				// perform the replacement
				sourceBuilder.replace(preprocMacro.getPStartOffset(), preprocMacro.getPEndOffset(), replacement);
			}
		}

		return sourceBuilder.toString();
	}

	public boolean isInsidePreprocMacro(ParserPath aPreProcessor, int aPosition)
	{
		return CompilationPreprocMacroFinder.getInstance().isInsidePreprocMacro(aPreProcessor, aPosition);
	}

	public int computePreprocErrorLength(ParserPath aPreProcessor, int aPosition, int aDefLen)
	{
		if(aPreProcessor == null) {
			return aDefLen;
		}

		if(!hasPreprocMacros(aPreProcessor)) {
			return aDefLen;
		}

		// The error length is the directive's line length when the position is inside a macro, and
		// the default otherwise.
		PreprocMacro preprocMacro = CursorPreprocMacroFinder.getInstance().findMacro(aPreProcessor, aPosition, PreprocFileType.P_FILE);
		if(preprocMacro == null) {
			return aDefLen;
		}

		return computePLineLength(preprocMacro, aPreProcessor.path);
	}

	//=========================
	// INNER CLASSES
	//=========================

	/**
	 * Stores the offsets of a preprocessor macro in the p-file and in the g-file,
	 * together with its replacement.
	 */
	public static class PreprocMacro implements Serializable
	{
		///////////////////////////////////////////////////////////////
		// SERIAL VERSION UID for serialization in replacement save
		///////////////////////////////////////////////////////////////

		private static final long serialVersionUID = 1L;

		////////////////////////
		// Start and end locations in the p-file
		////////////////////////

		private int pStartOffset;

		private int pEndOffset;

		////////////////////////
		// Replacement
		////////////////////////

		private String replacement;

		////////////////////////
		// Start and end locations in the g-file
		////////////////////////

		private int gStartOffset;

		private int gEndOffset;

		////////////////////////
		// Constructor
		////////////////////////

		public PreprocMacro(
				int aPStartOffset, int aPEndOffset, String aReplacement,
				int aGStartOffset, int aGEndOffset)
		{
			pStartOffset = aPStartOffset;
			pEndOffset = aPEndOffset;

			replacement = aReplacement;

			gStartOffset = aGStartOffset;
			gEndOffset = aGEndOffset;
		}

		/**
		 * Copy constructor
		 *
		 * @param aPreprocMacro the PreprocMacro instance to be copied
		 */
		public PreprocMacro(PreprocMacro aPreprocMacro)
		{
			pStartOffset = aPreprocMacro.pStartOffset;
			pEndOffset = aPreprocMacro.pEndOffset;

			replacement = aPreprocMacro.replacement;

			gStartOffset = aPreprocMacro.gStartOffset;
			gEndOffset = aPreprocMacro.gEndOffset;
		}

		////////////////////////
		// Getters
		////////////////////////

		public int getPStartOffset()
		{
			return pStartOffset;
		}

		public int getPEndOffset()
		{
			return pEndOffset;
		}

		public String getReplacement()
		{
			return replacement;
		}

		public int getGStartOffset()
		{
			return gStartOffset;
		}

		public int getGEndOffset()
		{
			return gEndOffset;
		}

		public void setPEndOffset(int aNewOffset)
		{
			pEndOffset = aNewOffset;
		}

		////////////////////////
		// Methods
		////////////////////////

		/**
		 * Shifts the macro by the given amount of characters.
		 */
		public void shift(int aShift)
		{
			// Both ends move together. Edits inside a macro change only pEndOffset.
			pStartOffset += aShift;
			pEndOffset += aShift;
		}

		/**
		 * Get the begin-offset of the region from the specified type.
		 * <ul>
		 * <li>For {@code P_FILE}, the P_FILE-begin-offset is returned.</li>
		 * <li>For {@code G_FILE}, the G_FILE-begin-offset is returned.</li>
		 * <li>Otherwise, an invalid value of -1 is returned.</li>
		 * </ul>
		 *
		 * @param aFileType the file type from which the begin-offset is taken
		 * @return the begin-offset, or -1 if the specified file type is unknown
		 */
		public int getStartOffset(PreprocFileType aFileType)
		{
			if(aFileType == null) {
				return -1;
			}

			switch(aFileType)
			{
			case P_FILE:
				return pStartOffset;

			case G_FILE:
				return gStartOffset;
			default:
				break;
			}

			return -1;
		}

		/**
		 * Get the end-offset of the region from the specified type.
		 * <ul>
		 * <li>For {@code P_FILE}, the P_FILE-end-offset is returned.</li>
		 * <li>For {@code G_FILE}, the G_FILE-end-offset is returned.</li>
		 * <li>Otherwise, an invalid value of -1 is returned.</li>
		 * </ul>
		 *
		 * @param aFileType the file type from which the end-offset is taken
		 * @return the end-offset, or -1 if the specified file type is unknown
		 */
		public int getEndOffset(PreprocFileType aFileType)
		{
			if(aFileType == null) {
				return -1;
			}

			switch(aFileType)
			{
			case P_FILE:
				return pEndOffset;

			case G_FILE:
				return gEndOffset;
			default:
				break;
			}

			return -1;
		}

		protected int getGLength()
		{
			// The length in the g-file, from the stored start and end offsets.
			return gEndOffset - gStartOffset;
		}

		protected int getPLength()
		{
			// A length of zero marks a macro with no text in the p-file.
			return pEndOffset - pStartOffset;
		}

		/**
		 * Returns if the region is empty or not.
		 *
		 * @param aFileType	the file type from which the emptiness is considered
		 * @return {@code true} if the selected region is empty
		 */
		public boolean isEmptyRegion(PreprocFileType aFileType)
		{
			// An unknown or null type gives -1 for both ends, so it counts as empty.
			return getStartOffset(aFileType) == getEndOffset(aFileType);
		}
	}


	private PreprocDiffManager() {
		this.replacementMap = new HashMap<>();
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
			pDiffWrapper = pDiffWrapper.withSecondaryPath(PreprocUtils.getInstance().getSvpFromAbsolutePath(
					pDiffWrapper.getFilePath(), pDiffWrapper.getProject()));
			applyFullDiff(pDiffWrapper, pMonitor);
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

	private void shiftMacrosForInsert(List<PreprocMacro> pPreprocMacros, DiffRegion pDiffRegion) {
		int start = pDiffRegion.getStart();
		int delta = pDiffRegion.getShift();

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
		int delta = pDiffRegion.getShift();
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
			DVTFileUtils.getInstance().writeToFile(pLogFile, builder.toString(), true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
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
}
