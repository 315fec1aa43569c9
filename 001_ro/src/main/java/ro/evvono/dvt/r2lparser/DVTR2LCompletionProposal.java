package ro.evvono.dvt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;

/**
 * A completion proposal of the right-to-left parser: the proposed element and its relevance. The
 * relevance is the sum of the scores that the proposal's strategies give the element (how well it
 * matches what was typed, its kind, its scope...), which each language then refines in
 * {@link #computeRelevance()}.
 */
public class DVTR2LCompletionProposal {

	protected IRfNamedElement element;

	protected int relevance;

	private final List<DVTR2LBaseStrategy> strategies = new ArrayList<>();

	private DVTR2LBaseStrategy matchStrategy;

	public DVTR2LCompletionProposal(IRfNamedElement element) {
		this.element = element;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	public void setElement(IRfNamedElement element) {
		this.element = element;
	}

	public void addStrategy(DVTR2LBaseStrategy strategy) {
		strategies.add(strategy);
	}

	/**
	 * Sets the strategy that scores how well the element matches the typed text.
	 */
	public void setMatchStrategy(DVTR2LBaseStrategy strategy) {
		matchStrategy = strategy;
	}

	/**
	 * Computes the relevance from the match strategy alone.
	 */
	public void applyMatchStrategy() {
		relevance = matchStrategy != null ? matchStrategy.score(element) : 0;
		computeRelevance();
	}

	/**
	 * Computes the relevance from all the strategies, the match strategy included.
	 */
	public void prepare() {
		relevance = 0;
		for (DVTR2LBaseStrategy strategy : strategies) {
			relevance += strategy.score(element);
		}
		if (matchStrategy != null) {
			relevance += matchStrategy.score(element);
		}
		// Runs after the sum is complete, so overrides see the final strategy score.
		computeRelevance();
	}

	/**
	 * Refines the relevance the strategies gave; the languages weigh in the kind of the element.
	 */
	public void computeRelevance() {
	}

	public int getRelevance() {
		return relevance;
	}

	public String getDisplayString() {
		return element != null ? element.getName() : "";
	}
}
