/*
 * A parsing event that reports its kind as one of four integer constants.
 */
package ro.evvono.vlogdt.parser;

public interface IParsingInfo
{
	static final int KIND_FIRST = 0;
	static final int KIND_SECOND = 1;
	static final int KIND_THIRD = 2;
	static final int KIND_FOURTH = 3;
	
	int getKind();
}
