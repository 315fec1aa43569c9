/*
 * Holds what a custom build report shows for one compiled file: its path, syntax, line count,
 * compilation index and compilation time.
 */
package ro.evvono.dvt.model.customreport;

public class CRFile {
	private String path;
	private int nofLines=0;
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
	 * Returns the line count as a string for the template; countLines in the report generator
	 * parses it back to an int to sum it.
	 */
	public String getNofLines() {
		return Long.toString(nofLines);
	}
	
	public String getCompilationIndex() {
		return Long.toString(compilationIndex);
	}
	
	public void setCompilationIndex(int compilationIndex){
		this.compilationIndex = compilationIndex;
	}
	
	public long getCompilationTime() {
		return compilationTime;
	}
	
	
	
}
