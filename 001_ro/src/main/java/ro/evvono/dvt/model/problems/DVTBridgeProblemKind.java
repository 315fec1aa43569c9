/*
 * Defines a problem kind, registered under the name "DVTBridgeProblemKind", whose message detail
 * is the problem's first message parameter, or empty when none exist.
 */
package ro.evvono.dvt.model.problems;

public class DVTBridgeProblemKind extends DVTProblemKind {
	public DVTBridgeProblemKind(String id, DVTProblemCategory category, Severity defaultSeverity) {
		super(id, category, defaultSeverity, "DVTBridgeProblemKind");
	}

	@Override
	public String getMessageDetail(DVTProblem problem) {
		if (problem.getMessageParameters() == null || problem.getMessageParameters().length == 0) {
			return "";
		}
		// Any further parameters are ignored.
		return problem.getMessageParameters()[0];
	}
}
