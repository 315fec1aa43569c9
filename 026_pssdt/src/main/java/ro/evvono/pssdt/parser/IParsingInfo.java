/*
 * Reports one step of loading: getKind returns one of four integer stage codes.
 */
package ro.evvono.pssdt.parser;

public interface IParsingInfo
{
	public static final int PRE_LOAD = 0;
	public static final int MODULE_STARTED = 1;
	public static final int MODULE_LOADED = 2;
	public static final int MODULE_SKIPED = 3;

	public int getKind();

}
