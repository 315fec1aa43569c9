/*
 * ProblemInfo under a separate type, adding no fields. Both constructors only fill the six
 * inherited fields; the second copies them from another ProblemInfo.
 */
package ro.evvono.dvt.ai.model;

public class ProblemExplainArgs extends ProblemInfo {

    public ProblemExplainArgs(String message, String filePath, int startLine, int endLine, String surroundingCode,
            String severity) {
        super(message, filePath, startLine, endLine, surroundingCode, severity);
    }

    public ProblemExplainArgs(ProblemInfo problemInfo) {
        super(problemInfo.getMessage(),
                problemInfo.getFilePath(),
                problemInfo.getStartLine(),
                problemInfo.getEndLine(),
                problemInfo.getSurroundingCode(),
                problemInfo.getSeverity());
    }


}
