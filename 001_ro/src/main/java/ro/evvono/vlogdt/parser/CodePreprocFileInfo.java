/*
 * Records preprocessor markers per source line, keyed by line number, and turns them into regions
 * of a document. Markers are sorted and read in consecutive start/end pairs.
 * getCodePreprocLineInfo first prunes redundant ENTER and SKIP markers, while the raw sorted list
 * feeds the `ifdef/`ifndef/`endif folding search. addPositions attaches the pruned pairs to the
 * document as DVTPosition objects, and getPreprocLinesRangesForDocument returns them as zero-based
 * line pairs. An odd marker count yields null, so no pairs are produced.
 */
package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.OptimizedHashMap;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

public class CodePreprocFileInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private static final String ENDIF_DIRECTIVE = "`endif"; //$NON-NLS-1$
	private static final String IFNDEF_DIRECTIVE = "`ifndef"; //$NON-NLS-1$
	private static final String IFDEF_DIRECTIVE = "`ifdef"; //$NON-NLS-1$
	/**
	 * Markers keyed by the line passed to putInfo; created lazily, so it stays null until the
	 * first putInfo.
	 */
	private Map<Integer, CodePreprocLineInfo> fLineInfos;
	/**
	 * While false, getCodePreprocLineInfo rebuilds reducedLineInfos before reading it.
	 */
	private boolean fReduced;
	/**
	 * Pruned copy of fLineInfos; being transient it is not serialized and is null after
	 * deserialization until getCodePreprocLineInfo rebuilds it.
	 */
	private transient Map<Integer, CodePreprocLineInfo> reducedLineInfos;
	
	
	public CodePreprocFileInfo()
	{
		super();
	}
	
	public void putInfo(final int line, final CodePreprocLineInfo info)
	{
		if (fLineInfos == null)
			fLineInfos = new OptimizedHashMap<Integer, CodePreprocLineInfo>();
		
		// A second marker for the same line replaces the first.
		fLineInfos.put(line, info);
		// Marks the pruned copy stale so the next getCodePreprocLineInfo recomputes it from the
		// new map.
		this.fReduced = false;
	}
	
	public CodePreprocLineInfo getInfo(final int line)
	{
		return fLineInfos == null ? null : fLineInfos.get(line);
	}
	
    public TreeSet<Integer> getLines()
    {
        return fLineInfos == null ? null : new TreeSet<Integer>(fLineInfos.keySet());
    }
	
	/**
	 * Works on a copy so fLineInfos keeps every marker. Each test looks at the previous marker in
	 * the full sorted array, not the pruned map. A leading ENTER is dropped, as is an ENTER not
	 * preceded by a SKIP, a SKIP that follows a SKIP, and a trailing SKIP. Example: sorted types
	 * SKIP, SKIP, ENTER, ENTER leave only the first SKIP and the first ENTER, which is one pair.
	 */
	private void reduceLineInfos()
	{
		if (fLineInfos == null || fLineInfos.size() == 0)
		{
			reducedLineInfos = null;
			return;
		}
		reducedLineInfos = new HashMap<Integer, CodePreprocLineInfo>(fLineInfos);
		CodePreprocLineInfo[] infos = reducedLineInfos.values().toArray(new CodePreprocLineInfo[reducedLineInfos.size()]);
		Arrays.sort(infos);
		if (infos[0].getType() == CodePreprocLineInfo.ENTER)
		{
			reducedLineInfos.remove(infos[0].getLine());
		}
		for (int i = 1; i < infos.length; i ++)
		{
			if (infos[i].getType() == CodePreprocLineInfo.ENTER)
				if (infos[i - 1].getType() != CodePreprocLineInfo.SKIP)
					reducedLineInfos.remove(infos[i].getLine());
			if (infos[i].getType() == CodePreprocLineInfo.SKIP)
				if (infos[i - 1].getType() == CodePreprocLineInfo.SKIP)
					reducedLineInfos.remove(infos[i].getLine());
		}
		if (infos[infos.length - 1].getType() == CodePreprocLineInfo.SKIP)
			reducedLineInfos.remove(infos[infos.length - 1].getLine());
	}

	
	public CodePreprocLineInfo[] getCodePreprocLineInfo()
	{
		if (!fReduced)
			reduceLineInfos();
		if (reducedLineInfos == null || reducedLineInfos.size() == 0)
			return null;
		// An odd count cannot be split into start/end pairs, so callers get null rather than a
		// dangling marker.
		if (reducedLineInfos.size() % 2 != 0)
			return null;
		
		CodePreprocLineInfo[] infos = reducedLineInfos.values().toArray(new CodePreprocLineInfo[reducedLineInfos.size()]);
		
		Arrays.sort(infos);
		return infos;
	}
	
	public void addPositions(IDocument document, String filename)
	{
		CodePreprocLineInfo[] codePreprocLineInfo = getCodePreprocLineInfo();
		if (codePreprocLineInfo == null)
			return;
		
		if (document.getLength() == 0)
			return;
	
		try 
		{
			int lines = document.getNumberOfLines();
			for (int i = 0; i < codePreprocLineInfo.length; i += 2)
			{
				// Markers hold one-based lines, while IDocument lines are zero-based.
				int start = codePreprocLineInfo[i].getLine() - 1;
				int end = codePreprocLineInfo[i + 1].getLine() - 1;
				
				// Only documents other than DVTSynchronizableDocument are bounds-checked here. An
				// out-of-range pair ends the whole loop, so later pairs get no position either.
				if (!(document instanceof DVTSynchronizableDocument))
				{
					if (start > lines || end > lines)
					{
						// lines beyond the document end cannot be positioned
						return;
					}
				}
				
				int startOffset = document.getLineOffset(start);
				// The extra character extends the region into the first character of the end line.
				// Example: a start offset of 40 and an end-line offset of 100 give offset 40 and
				// length 61.
				int endOffset = document.getLineOffset(end) + 1;
				
				DVTPosition position = new DVTPosition(startOffset, endOffset - startOffset);
				DVTDocumentUtils.addPositionOf(document, filename, position);
			}
		} 
		catch (Exception e) 
		{
			// A failing pair aborts the remaining pairs, and positions already added stay on the
			// document.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	/**
	 * Scans the unpruned markers and reads the directive word at each marker's column. It tracks
	 * nesting so that only outermost `ifdef/`ifndef … `endif spans form a range, and each range
	 * holds the two marker offsets. Example: `ifdef at 10, `ifdef at 30, `endif at 50 and `endif
	 * at 70 give one range, [10, 70]. Returns null when the raw marker list is null.
	 */
	public List<List<Integer>> getPreprocUsageOffsetRangesForDocument(final IDocument document)
	{
		final List<List<Integer>> preprocSuggestedFoldingRanges = new ArrayList<List<Integer>>();
		
		try
		{
			final CodePreprocLineInfo[] preprocs = getSortedRawPreprocLineInfo();
			if (preprocs == null)
			{
				return null;
			}
			
			int lines = document.getNumberOfLines();
			
			int ifDeepLevel = 0;
			List<Integer> preprocFoldPosition = new ArrayList<Integer>(2);
			for (int i = 0; i < preprocs.length; i++) 
			{
				CodePreprocLineInfo preprocInfo = preprocs[i];
				
				int startLineNumber = preprocInfo.getLine() - 1;
				int startColumn = preprocInfo.getColumn();
				if (startLineNumber > lines)
				{
					continue;
				}
				
				// Offset of the marker's column within its line, where the directive word is
				// looked up.
				int startOffset = document.getLineOffset(startLineNumber) + startColumn;
				IRegion preprocStartWordRegion = VlogWordFinder.getInstance().findWordRegion(document, startOffset);
				if (preprocStartWordRegion != null)
				{
					String preprocStartWord = document.get(preprocStartWordRegion.getOffset(), preprocStartWordRegion.getLength()).trim();
					// A blank word means the offset sits on whitespace, so the lookup retries one
					// character earlier to catch a word that ends just before it.
					if (preprocStartWord.isEmpty())
					{
						preprocStartWordRegion = VlogWordFinder.getInstance().findWordRegion(document, startOffset - 1);
						preprocStartWord = document.get(preprocStartWordRegion.getOffset(), preprocStartWordRegion.getLength()).trim();
					}
					
					boolean isStartDirective = IFNDEF_DIRECTIVE.equals(preprocStartWord) || IFDEF_DIRECTIVE.equals(preprocStartWord);
					boolean isEndDirective = ENDIF_DIRECTIVE.equals(preprocStartWord);
					
					if (isStartDirective)
					{
						if (ifDeepLevel == 0)
						{
							// outermost directive opens a new range
							preprocFoldPosition.add(startOffset);
						}
						ifDeepLevel++;
					}
					else
					if (isEndDirective)
					{
						ifDeepLevel--;						
						if (ifDeepLevel == 0)
						{
							preprocFoldPosition.add(startOffset);
							preprocSuggestedFoldingRanges.add(preprocFoldPosition);
							preprocFoldPosition = new ArrayList<Integer>(2);
						}						
					}
				}
			}			
		}
		catch (BadLocationException e)
		{
			// A bad offset stops the scan, but ranges completed so far are still returned.
			DVTLogger.INSTANCE.logError(e);
		}			
		
		return preprocSuggestedFoldingRanges;
	}
	
	public CodePreprocLineInfo[] getSortedRawPreprocLineInfo()
	{
		if (fLineInfos == null || fLineInfos.size() == 0)
		{
			return null;
		}
		// Applies the same even-count rule as the pruned list, but before any pruning.
		if (fLineInfos.size() % 2 != 0) {
			return null;
		}
		CodePreprocLineInfo[] infos = fLineInfos.values().toArray(new CodePreprocLineInfo[fLineInfos.size()]);
		Arrays.sort(infos);
		return infos;
	}
	
	/**
	 * Returns the pruned pairs as zero-based [start, end] line lists. Unlike addPositions, a pair
	 * beyond the document is skipped and the loop goes on, so the result can be an empty list.
	 * Returns null when there are no pairs.
	 */
	public List<List<Integer>> getPreprocLinesRangesForDocument(IDocument document)
	{
		CodePreprocLineInfo[] preprocLineInfo = getCodePreprocLineInfo();
		if (preprocLineInfo == null) {
			return null;
		}
		List<List<Integer>> ret = new ArrayList<List<Integer>>();		
		
		int lines = document.getNumberOfLines();
		for (int i = 0; i < preprocLineInfo.length; i += 2)
		{
			int startPair = preprocLineInfo[i].getLine() - 1;
			int endPair = preprocLineInfo[i + 1].getLine() - 1;
			
			if (startPair > lines || endPair > lines)
				continue;
			
			List<Integer> range = new ArrayList<Integer>(2);
			range.add(startPair);
			range.add(endPair);
			
			ret.add(range);
		}
			
		return ret;
	}
}
