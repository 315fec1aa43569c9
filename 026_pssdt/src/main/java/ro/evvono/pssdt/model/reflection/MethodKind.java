/*
 * Two plain constants, METHOD and SYMBOL, with no behaviour of their own.
 */
package ro.evvono.pssdt.model.reflection;

public enum MethodKind {
	METHOD, SYMBOL;
}
