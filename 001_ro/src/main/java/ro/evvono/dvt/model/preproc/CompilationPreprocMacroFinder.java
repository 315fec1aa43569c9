/*
 * Maps offsets between two text layouts of one file. In the first layout each macro spans its G
 * length, and in the second it spans its P length. A single shared instance keeps a cursor over
 * the current path's sorted macro list. Each macro the cursor passes adds its length difference to
 * a running shift, so lookups on one path should come in rising offset order. A lower offset
 * restarts the scan, and a different path reloads the list.
 */
package ro.evvono.dvt.model.preproc;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CompilationPreprocMacroFinder {

	private ParserPath sourcePath;
	private List<PreprocDiffManager.PreprocMacro> macros; //sorted by file offset
	private int macroIndex;
	private int lastOffset;
	private int mappedOffset;
	private int shift;

	private CompilationPreprocMacroFinder() {
	}
	
	private static class InstanceHolder {
		private static final CompilationPreprocMacroFinder instance = new CompilationPreprocMacroFinder();
	}

	protected static CompilationPreprocMacroFinder getInstance() {
		return InstanceHolder.instance;
	}


	protected int mapOffset(ParserPath path, int offset) {
		// Asking again for the last offset returns the cached result without scanning.
		if (path == sourcePath && offset == lastOffset) {
			return mappedOffset;
		}
		// The cursor only moves forward, so a lower offset restarts from the first macro with zero
		// shift.
		if (path == sourcePath && offset < lastOffset) {
			switchPath(path);
		}
		lastOffset = offset;
		PreprocDiffManager.PreprocMacro macro = findMacro(path, offset);
		if (macro != null) {
			mappedOffset = macro.getPStartOffset();
			return mappedOffset;
		}
		// For example, after passing a macro with P length 3 and G length 8, the shift is 5, so
		// offset 20 maps to 15.
		mappedOffset = offset - shift;
		return mappedOffset;
	}

	protected boolean isMacroStart(ParserPath path, int offset) {
		if (path != sourcePath) return false;
		// Only the macro at the cursor is checked, against its unshifted start, so the result
		// depends on an earlier lookup for this path.
		if (macros != null && macroIndex < macros.size()) {
			PreprocDiffManager.PreprocMacro macro = macros.get(macroIndex);
			if (macro == null) return false;
			if(offset == macro.getPStartOffset()){
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}
	protected boolean isInsidePreprocMacro(ParserPath path, int offset) {
		return findMacro(path, offset) != null;
	}

	/**
	 * @return the function finds and returns a macro within the given offset range. Returns null as default value.
	 * @param path
	 * @param offset
	 * Move macroIndex for every macro skipped over.
	 */
	private PreprocDiffManager.PreprocMacro findMacro(ParserPath path, int offset) {
		if (sourcePath != path) {
			switchPath(path);
		}
		if (macros == null) return null;
		for (int i = macroIndex; i < macros.size
				(); i++) {
			PreprocDiffManager.PreprocMacro macro = macros.get(i);
			if(macro == null) continue;
			int pStartOffset = macro.getPStartOffset() + shift;
			// On a negative start all state is cleared, so the next mapping subtracts no shift.
			if (pStartOffset < 0) {
				// consider the shift is wrong and reset it
				DVTLogger.INSTANCE.logError("Preprocessed Files: Error while collecting the position of a preprocessed token!");
				reset();
				return null;
			}
			if (offset > pStartOffset + macro.getGLength()) {
				macroIndex = i + 1;
				shift += getLengthDelta(macro);
				continue;
			}
			if (offset >= pStartOffset) {
				return macro;
			}
			// The list is sorted, so an offset before this macro lies in no later macro.
			if (offset < pStartOffset) {
				return null;
			}
		}
		return null;
	}

	// empty lengths are counted as one line separator
	private int getLengthDelta(PreprocDiffManager.PreprocMacro macro) {
		int pLength = macro.getPLength();
		int gLength = macro.getGLength();
		// For example, with a one-character separator, P length 0 and G length 4 give a delta of
		// 5.
		if (pLength == 0) {
			gLength += DVTStringUtil.lineSeparator.length();
		}
		if (gLength == 0) {
			pLength += DVTStringUtil.lineSeparator.length();
		}
		return gLength - pLength;
	}

	private void switchPath(ParserPath path) {
		sourcePath = path;
		macros = path != null ? PreprocDiffManager.INSTANCE.getPreprocMacros(path.path) : null;
		macroIndex = 0;
		lastOffset = 0;
		mappedOffset = 0;
		shift = 0;
	}

	protected void reset() {
		switchPath((ParserPath) null);
	}
}
