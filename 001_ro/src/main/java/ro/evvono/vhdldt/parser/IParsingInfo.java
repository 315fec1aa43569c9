/*
 * Declares four integer kind constants and a method that reports an index.
 */
package ro.evvono.vhdldt.parser;

public interface IParsingInfo {

	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	
	public int getIndex();
}
