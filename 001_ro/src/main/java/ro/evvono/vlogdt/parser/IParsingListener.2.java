package ro.evvono.vlogdt.parser;

/**
 * Receives parsing events; getKind on the info tells which kind arrived.
 */
public interface IParsingListener
{
	public void onParsingEvent(IParsingInfo info);
}
