package ro.evvono.dvt.ai.tools.pagination;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

/**
 * Caches already-computed result lists and serves them page by page.
 * <p>
 * Tools use this helper to compute one full result list, store it under a
 * stable key, and then return bounded pages of that result without rerunning
 * the underlying query for every pagination request.
 *
 * @param <I> the key type used to identify cached result sets
 * @param <R> the result item type served from the store
 */
public class PaginatedResultStore<I, R> {
    private final PaginationCache<I, List<R>> cache;

    /**
     * Creates a result store whose cache entries expire after the given TTL.
     *
     * @param cacheTTL cache entry time-to-live in seconds
     */
    public PaginatedResultStore(long cacheTTL) {
        // The TTL is given in seconds; PaginationCache converts it to milliseconds.
        this.cache = new PaginationCache<>(cacheTTL);
    }

    /**
     * Returns one page of results for the specified key, computing and caching
     * the full result list when necessary.
     *
     * @param interruptedFlag supplier passed through to the fetcher
     * @param key cache key identifying the logical result set
     * @param page one-based page number to return
     * @param pageSize number of items to include in the page
     * @param fetcher function that computes the full result list on cache miss or expiry
     * @return the requested page wrapped in a {@link PaginatedResult}
     */
    public PaginatedResult<R> fetchPage(
            BooleanSupplier interruptedFlag,
            I key,
            int page,
            int pageSize,
            BiFunction<BooleanSupplier, I, List<R>> fetcher) {

        List<R> all;
        try {
            // A hit also refreshes the entry's timestamp, so pages read regularly keep the list
            // cached past its TTL.
            all = cache.get(key);
        } catch (CacheExpireException | CacheMissException e) {
            // Both miss and expiry recompute the full list; two concurrent callers may both run
            // the fetcher, and the last put wins.
            all = fetcher.apply(interruptedFlag, key);

            cache.put(key, all);
        }

        int total = all.size();
        // Ceiling division, e.g. 25 items with size 10 gives 3 pages; a pageSize of 0 gives
        // total/0.0, which casts to Integer.MAX_VALUE or 0 when total is 0.
        int pageCount = (int) Math.ceil(total / (double) pageSize);
        // Page is one-based, so page 1 starts at index 0.
        int from = (page - 1) * pageSize;
        int to = Math.min(from + pageSize, total);

        // A page past the end gives an empty list instead of throwing; subList returns a view
        // backed by the cached list.
        List<R> pageContent = from >= total ? List.of() : all.subList(from, to);
        return new PaginatedResult<>(pageContent,
                total,
                pageCount,
                page,
                pageSize);
    }

    /**
     * Clears all cached result sets.
     */
    public void clear() {
        cache.clear();
    }
}
