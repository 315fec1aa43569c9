/*
 * Holds the path of an imported file, always ending in ".e", together with the source position of
 * the import taken from a LineInfo.
 */
package ro.evvono.edt.base.model.reflection;

import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.LineInfo;

public class ImportFilePath implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private IPath fFilePath;
	private LineInfo fLine;
	
	public ImportFilePath(String s, LineInfo l) {
		// "lib" becomes "lib.e", while "lib.e" is kept as it is.
		if (!s.endsWith(".e")) {
			s +=".e";
		}
		// Parsed with the platform's own separator rules.
		fFilePath = Path.fromOSString(s);
		fLine = l;
	}
	
	public IPath getFilePath() {
		return fFilePath;
	}
	
	/**
	 * Each position getter reads straight from the LineInfo, so a null one fails here.
	 */
	public int getLineNumber() {
		return fLine.line;
	}
	
	public int getOffset() {
		return fLine.realOffset;
	}
	
	public int getVirtualOffset() {
		return fLine.virtOffset;
	}
	
}
