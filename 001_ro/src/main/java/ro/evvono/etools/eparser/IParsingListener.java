package ro.evvono.etools.eparser;

/**
 * Receives the parser's progress events.
 */
public interface IParsingListener
{
	void parsing(IParsingInfo parsingInfo);
}
