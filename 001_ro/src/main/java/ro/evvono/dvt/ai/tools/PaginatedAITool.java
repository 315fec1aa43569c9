package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResultStore;

/**
 * Extension of AITool to be used with tools which return paginated results
 */
public abstract class PaginatedAITool extends AITool {
	private static final int DEFAULT_PAGE_SIZE = 30;

	/**
	 * Runs during field initialization, before any subclass fields are assigned. An override of
	 * getDefaultPageSize must therefore not depend on subclass state.
	 */
	private final PaginatedResultStore<JsonObject, String> resultStore = new PaginatedResultStore<>(getDefaultPageSize());
	
	/**
	 * Wrapper for
	 * {@link PaginatedResultStore#fetchPage(java.util.function.BooleanSupplier, Object, int, int, BiFunction)}
	 * where <code>maxResults</code> is read from
	 * {@link TokensUsageManager#getMaxNumberOfResults(int)} and the page number
	 * is taken from <code>page</code> member of the <code>arguments</code> object
	 * (defaulting to 1 when missing, invalid or not positive).
	 * The <code>page</code> member is also removed from the <code>arguments</code>
	 * object.
	 */
	protected PaginatedResult<String> paginate(
			BooleanSupplier isInterrupted, 
			JsonObject arguments, 
			BiFunction<BooleanSupplier, JsonObject, List<String>> function
	) {
		// A missing, non-numeric or non-positive page falls back to 1. For example, -3 becomes 1
		// and 2.5 becomes 2.
		int page = 0;
		try {
			page = arguments.get("page").getAsInt();
		} catch(Exception ex) {}
		if(page <= 0) {
			page = 1;
		}
		// Removed before the arguments reach the store, so requests that differ only in page
		// number pass identical arguments.
		arguments.remove("page");
		return resultStore.fetchPage(
			isInterrupted, 
			arguments, 
			page, 
			getMaxResults(), 
			function
		);
	}
	
	/**
	 * Drops every stored result, so the next paginate call computes the results afresh.
	 */
	public void clearResults() {
		resultStore.clear();
	}
	
	/**
	 * @return maximum number of results to be returned within a page
	 */
	protected int getMaxResults() {
		return TokensUsageManager.INSTANCE.getMaxNumberOfResults(getTokenUsageKey());
	}
	
	/**
	 * @return the default page size
	 */
	protected int getDefaultPageSize() {
		return DEFAULT_PAGE_SIZE;
	}

	/**
	 * @return the key associated with the token usage profile to define
	 *         <code>maxNumberOfResults</code>
	 * @see TokensUsageManager#getMaxNumberOfResults(int)
	 */
	protected abstract int getTokenUsageKey();
}
