/*
 * Enumerates six single-letter severity codes; declaration order fixes each constant's ordinal.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum IusSeverity {
	F, 
	E, 
	W, 
	I, 
	N,
	S;
}
