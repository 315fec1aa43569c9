/*
 * Pairs one language-server quick-fix entry with a priority value; both are set once in the
 * constructor and only read afterwards, as no setters exist.
 */
package ro.evvono.dvt.ls.codeActions;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;

public class QuickFixCommmandsPriority {
	/**
	 * The lsp4j Either holds one side: a plain Command or a full CodeAction.
	 */
	private Either<Command, CodeAction> either;
	private QuickProposalPriorityByType priority;

	/**
	 * No null checks: both arguments are stored exactly as given.
	 */
	public QuickFixCommmandsPriority(Either<Command, CodeAction> either, QuickProposalPriorityByType priority) {
		this.either = either;
		this.priority = priority;
	}

	public Either<Command, CodeAction> getEither() {
		return either;
	}

	public QuickProposalPriorityByType getPriority() {
		return priority;
	}

}
