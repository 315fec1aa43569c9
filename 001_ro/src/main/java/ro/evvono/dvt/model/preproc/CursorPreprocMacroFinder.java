package ro.evvono.dvt.model.preproc;

import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Singleton that remembers the last matched macro, so repeated cursor queries inside it skip the
 * scan.
 */
public class CursorPreprocMacroFinder {
	private ParserPath sourcePath;
	private PreprocDiffManager.PreprocMacro cachedMacro;
	
	private CursorPreprocMacroFinder() {
	}
	
	private static class InstanceHolder {
		private static final CursorPreprocMacroFinder instance = new CursorPreprocMacroFinder();
	}

	public static CursorPreprocMacroFinder getInstance() {
		return InstanceHolder.instance;
	}

	protected PreprocDiffManager.PreprocMacro findMacro(ParserPath path, int offset, PreprocConstCommon.PreprocFileType fType) {
		if (path == null) return null;
		List<PreprocDiffManager.PreprocMacro> macros = PreprocDiffManager.INSTANCE.getPreprocMacros(path.path);
		// Returning here keeps cachedMacro from being read while sourcePath is still null.
		if (macros==null || macros.isEmpty()) return null;
		/*
		 * Check if it is the same file as the previous and the offset is within the previous macro returns it
		 */
		if (isCachedMacro(path, offset, fType)){
			return cachedMacro;
		}
		for(Iterator<PreprocDiffManager.PreprocMacro> iterator = macros.iterator(); iterator.hasNext();){
			PreprocDiffManager.PreprocMacro macro = iterator.next();
			// Macros are taken as sorted by offset, so the first macro that does not end before
			// offset decides the result.
			if (offset>macro.getEndOffset(fType)){
				/*
				 * If offset is bigger then the current macro's end offset, continue while
				 */
				continue;
			}
			if (offset>=macro.getStartOffset(fType)){
				/*
				 * If offset is within the current macro's start and end offset, cache and return macro
				 */
				sourcePath=path;
				cachedMacro = macro;
				return macro;
			}
			else {
				// offset lies before this macro and all later ones, so no macro contains it.
				break;
			}
		}
		return null;
	}

	private boolean isCachedMacro(ParserPath path, int offset, PreprocConstCommon.PreprocFileType fType){
		// sourcePath is set only together with cachedMacro, so cachedMacro is non-null whenever
		// this check passes.
		if (!path.equals(sourcePath)){
			return false;
		}
		if (offset<cachedMacro.getStartOffset(fType)){
			return false;
		}
		if (offset>cachedMacro.getEndOffset(fType)){
			return false;
		}
		return true;
	}
	
	protected void clearCache(){
		sourcePath = null;
		cachedMacro = null;
	}
	
	protected void invalidate(String path){
		if (sourcePath==null){
			return;
		}
		// A null path clears the cache whatever file is cached.
		if (path != null && !path.equals(sourcePath.path)){
			return;
		}
		clearCache();
	}
}
