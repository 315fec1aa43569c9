/*
 * Plain data holder with three public mutable fields and no behavior.
 */
package ro.evvono.dvt.precompiled;

public class PrecompiledLoadStats {

	public long durationMillis;
	public long sizeBytes;
	public String libraryName;

}
