/*
 * Holds public static counters, totals and two shared object references that any code can read or
 * write for test and debug statistics; nothing shown here resets them. skipToken is a hook that
 * accepts a token and leaves it untouched.
 */
package ro.evvono.vlogdt.test;

import antlr.Token;

import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;

@ForTestingOrDebuggingOnly
public class TestHelper extends ro.evvono.dvt.test.TestHelper {
	public @ProductSafe static long totalCount;
	public @ProductSafe static long failureCount;
	public @ProductSafe static long byteCount;
	public @ProductSafe static long cacheHits;
	public @ProductSafe static long elapsedTime;
	public static int retryLimit;
	/** build time totals, in the units the parser reports */
	public @ProductSafe static long totalParseTime;
	public @ProductSafe static long totalPreprocessTime;
	public @ProductSafe static long totalSemanticTime;
	public @ProductSafe static long totalMergeTime;
	public @ProductSafe static long loadTime;
	public @ProductSafe static long parseCount;

	public @ProductSafe static PrecompiledDbStats dbStats;
	public @ProductSafe static IncrementalDeltaContainer deltaContainer;

    @ProductSafe
    public static void skipToken( Token token ) {
        // don't really skip the token
    }
}
