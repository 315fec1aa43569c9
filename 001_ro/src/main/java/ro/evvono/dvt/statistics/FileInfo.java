/*
 * Holds the per-file line and character counts that analyzeFile fills and that are then summed
 * into project totals.
 */
package ro.evvono.dvt.statistics;

public class FileInfo {
    private String fileName;
    public int lineCount;
    public int commentLines;
    public int codeLines;
    public int emptyLines;
    public int codeChars;

    public FileInfo(String file) {
        fileName = file;
    }
    
    public String getFileName() {
        return fileName;
    }
}
