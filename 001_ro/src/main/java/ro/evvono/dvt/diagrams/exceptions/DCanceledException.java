/*
 * Checked exception that carries no message or cause of its own.
 */
package ro.evvono.dvt.diagrams.exceptions;

public class DCanceledException extends Exception {

	private static final long serialVersionUID = -5349626764454487569L;

}
