/*
 * Offers a job filter that accepts every job. syncJobs and setDebugDestination do nothing, and
 * getErrors always returns an empty map.
 */
package ro.evvono.dvt.test;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;

@ForTestingOrDebuggingOnly
public final class EclipseJobsSyncer {
	public static final Predicate<Job> ACCEPT_ALL = (job) -> true;

	public static Map<String, Collection<RuntimeException>> getErrors() {
		return Collections.emptyMap();
	}

	public void syncJobs() {
	}

	public static void setDebugDestination(DebugDestinations debugDestination) {
	}
}
