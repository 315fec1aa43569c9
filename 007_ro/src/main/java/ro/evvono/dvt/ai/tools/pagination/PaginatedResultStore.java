/*
 * Serves fixed-size pages from a full result list that is computed once per input and cached with
 * an idle timeout, so later page requests reuse it instead of recomputing.
 */
package ro.evvono.dvt.ai.tools.pagination;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

public class PaginatedResultStore<I, R> {

	private final PaginationCache<I, List<R>> cache;

	public PaginatedResultStore(long inactivitySeconds) {
		cache = new PaginationCache<>(inactivitySeconds);
	}

	public PaginatedResult<R> getPage(BooleanSupplier isCanceled, I input, int page, int pageSize,
			BiFunction<BooleanSupplier, I, List<R>> computeFunc) {
		List<R> full;

		try {
			full = cache.get(input);
		} catch (CacheExpireException | CacheMissException e) {
			// On a miss or expiry the full list is recomputed and stored again, which restarts its
			// idle timer.
			full = computeFunc.apply(isCanceled, input);

			cache.put(input, full);
		}

		final int totalElements = full.size();
		// Pages are 1-based: 25 elements with pageSize 10 give 3 pages, and page 3 spans indices
		// 20 to 24.
		final int totalPages = (int) Math.ceil((double) totalElements / pageSize);
		final int start = (page - 1) * pageSize;
		final int end = Math.min(start + pageSize, totalElements);

		// A start past the end yields an empty page instead of a subList error.
		List<R> pageContent = (start >= totalElements) ? List.of() : full.subList(start, end);

		return new PaginatedResult<>(pageContent, totalElements, totalPages, page, pageSize);
	}

	public void invalidateCache() {
		cache.invalidate();
	}
}
