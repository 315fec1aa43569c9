/*
 * Unchecked exception carrying a message plus a growing list of throwables, so several failures
 * can be reported as one.
 */
package ro.evvono.dvt.diagrams.exceptions;

import java.util.ArrayList;
import java.util.List;

public class DAggregateException extends RuntimeException{

	private static final long serialVersionUID = 831722180742631251L;

	private final List<Throwable> throwableList = new ArrayList<Throwable>();
	
	public DAggregateException(String message) {
		super(message);
	}

	public void addException(Throwable aThrowable) {
		throwableList.add(aThrowable);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Throwable> getExceptions() {
		return throwableList;
	}
}
