package de.cau.cs.kieler.core.alg;

/**
 * Stand-in for the old KIELER progress monitor (not served from Maven Central).
 */
public interface IKielerProgressMonitor
{
	boolean begin(String name, float totalWork);

	void done();

	boolean isCanceled();

	/**
	 * @return the seconds between begin and done
	 */
	double getExecutionTime();
}
