package ro.evvono.dvt.ai.tools;

public enum TokensUsageManager {
	INSTANCE;

	// The estimated maximum number of tokens a tool call's response should have
	private static final double largeTokenBudget = 4000;
	@SuppressWarnings("unused") private static final double mediumTokenBudget = largeTokenBudget / 2;
	@SuppressWarnings("unused") private static final double smallTokenBudget = mediumTokenBudget / 2;

	/**
	 * Defaults to the medium budget, which is half of the large one, i.e. 2000 tokens.
	 */
	private double toolCallResponseMaxTokens = mediumTokenBudget;

	/**
	 * Example: with 2000 tokens and 75 tokens per result this gives 26. A zero average divides by
	 * zero, and the double result becomes a huge int.
	 */
	int getMaxNumberOfResults(int avgNumberOfTokensPerResult) {
		return (int) Math.floor(toolCallResponseMaxTokens / avgNumberOfTokensPerResult);
	}
}
