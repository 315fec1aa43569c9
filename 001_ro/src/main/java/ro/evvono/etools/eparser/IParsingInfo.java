package ro.evvono.etools.eparser;

/**
 * Parsing event payload handed to an IParsingListener; getKind tells which event it is
 * (3: a module was loaded, 4: a module was loaded again after a reset).
 */
public interface IParsingInfo
{
	int getKind();
}
