/*
 * Problem description for an explain request that adds no state to ProblemInfo. It is built either
 * from raw fields or by copying each field out of an existing ProblemInfo.
 */
package ro.evvono.dvt.ai.model;

public class ProblemExplainArgs extends ProblemInfo {
	
	public ProblemExplainArgs(
		String message,
		String filePath,
		int startLine,
		int endLine,
		String surroundingCode,
		String severity
	) {
		super(
			message, 
			filePath, 
			startLine, 
			endLine, 
			surroundingCode, 
			severity
		);
	}
	
	public ProblemExplainArgs(
		ProblemInfo problemInfo
	) {
		super(
				problemInfo.getMessage(),
				problemInfo.getFilePath(),
				problemInfo.getStartLine(),
				problemInfo.getEndLine(),
				problemInfo.getSurroundingCode(),
				problemInfo.getSeverity()
				);
	}

}
