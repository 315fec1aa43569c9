/*
 * Enumerates three kinds: BIN, IGNORE and ILLEGAL.
 */
package ro.evvono.pssdt.parser;

public enum BinKind {
	BIN, IGNORE, ILLEGAL;
	
}
