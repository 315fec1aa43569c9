package ro.evvono.dvt.ui.editor.quick.proposals;

/**
 * Only the declaration order of the constants is shown here, so any use of their ordinal for
 * ranking depends on that order being kept.
 */
public enum QuickProposalPriorityByType {
	VERISSIMO_REAPPLY_CHECK,
	VERISSIMO_AI_EXPLAIN_HIT,
	VERISSIMO_AUTOFIX_ALL,
	VERISSIMO_AUTOFIX_HIT,
	VERISSIMO_AI_AUTOFIX_HIT,
	VERISSIMO_WAIVE_ALL,
	VERISSIMO_WAIVE_HIT,
	VERISSIMO_WAIVE_HIT_INLINE,
	VERISSIMO_OPEN_CHECK_DESCRIPTION,
	QUICK_FIX,
	AI_FIX_AND_EXPLAIN,
	QUICK_ASSIST,
	CREATE_WAIVER,
	CREATE_LINT_WAIVER;
}
