package ro.evvono.dvt.precompiled;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-project precompiled database statistics; hitCount is atomic so concurrent lookups can bump
 * it without a lock, while the other fields are plain.
 */
public class PrecompiledDbStats {
	public String projectName;
	public long loadTime;
	/** Time spent merging the loaded database into the project, in ms. */
	public long mergeTime;
	public long compileTime;
	public AtomicLong hitCount = new AtomicLong();
	public long size;
	public long lastUpdate;
	
	public PrecompiledDbStats() {}
	
	public PrecompiledDbStats(String projectName) {
		this.projectName = projectName;
	}
	
}
