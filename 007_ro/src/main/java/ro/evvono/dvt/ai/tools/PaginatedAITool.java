/*
 * Base class for tools whose results are split into pages, cached per request in a
 * PaginatedResultStore, and sized by the token budget.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResultStore;

public abstract class PaginatedAITool extends AITool {

	private static final int CACHE_RECOMPUTE_TIMEOUT_SECONDS = 30;

	/**
	 * getCacheRecomputeTimeout runs during field initialization, before a subclass constructor
	 * body. Overrides should therefore return a value that does not depend on subclass fields.
	 */
	private final PaginatedResultStore<JsonObject, String> store = new PaginatedResultStore<>(getCacheRecomputeTimeout());

	protected PaginatedResult<String> computePaginatedResult(BooleanSupplier isCanceled, JsonObject input, BiFunction<BooleanSupplier, JsonObject, List<String>> computeFunc) {

		int page = 0;
		try {
			// A missing or non-numeric page makes this line throw. The exception is swallowed,
			// page stays 0, and it then becomes 1.
			page = input.get("page").getAsInt();
		} catch (Exception e) {
		}
		if (page <= 0) {
			page = 1;
		}
		// Removing page leaves the other members as the cache key, so every page of one query
		// shares a store entry. This changes the caller's object.
		input.remove("page");

		return store.getPage(isCanceled, input, page, getPageSize(), computeFunc);
	}
	
	public void invalidateCache() {
		store.invalidateCache();
	}

	protected abstract int getEstimatedResultTokensOnSingleEntry();

	protected int getPageSize() {
		// The page size shrinks as the estimated tokens per entry grow.
		return TokensUsageManager.INSTANCE.getMaxNumberOfResults(getEstimatedResultTokensOnSingleEntry());
	}

	protected int getCacheRecomputeTimeout() {
		return CACHE_RECOMPUTE_TIMEOUT_SECONDS;
	}
}
