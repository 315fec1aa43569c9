/*
 * Holds a per-response token budget, set to the medium 2000 by default, and works out how many
 * results of a given estimated size fit in it.
 */
package ro.evvono.dvt.ai.tools;

public enum TokensUsageManager {
    INSTANCE;

    private static final double TOOL_CALL_RESPONSE_MAX_TOKENS_HIGH   = 4000;
    private static final double TOOL_CALL_RESPONSE_MAX_TOKENS_MEDIUM = 2000;
    private static final double TOOL_CALL_RESPONSE_MAX_TOKENS_LOW    = 1000;

   private double toolCallResponseMaxTokens;

    private TokensUsageManager() {
        toolCallResponseMaxTokens = TOOL_CALL_RESPONSE_MAX_TOKENS_MEDIUM;
    }

    /**
     * For example, 300 tokens per result allows floor(2000 / 300) = 6 results.
     */
    int getMaxNumberOfResults(int estimatedResultTokens) {
        return (int) Math.floor(toolCallResponseMaxTokens / estimatedResultTokens);
    }
}
