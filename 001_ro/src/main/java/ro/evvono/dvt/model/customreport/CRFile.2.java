package ro.evvono.dvt.model.customreport;

/**
 * Report-side view of one compiled file; counts and index are exposed as strings so a Freemarker
 * template can print them directly.
 */
public class CRFile {
	private String path;
	private int nofLines = 0;
	private String syntax;
	private int compilationIndex = -1;
	private long compilationTime = 0;
	
	public CRFile(String path, int nofLines, String syntax, int compilationIndex, long compilationTime) {
		this.path = path;
		this.nofLines = nofLines;
		this.syntax = syntax;
		this.compilationIndex = compilationIndex;
		this.compilationTime = compilationTime;
	}

	public String getPath() {
		return path;
	}
	
	public String getSyntax() {
		return syntax;
	}
		
	/**
	 * Returns text, so callers that need a number must parse it back, as countLines does.
	 */
	public String getNofLines() {
		return Long.toString(nofLines);
	}
	
	public String getCompilationIndex() {
		return Long.toString(compilationIndex);
	}

	public void setCompilationIndex(int compilationIndex) {
		this.compilationIndex = compilationIndex;
	}
	
	public long getCompilationTime() {
		return compilationTime;
	}	
}
