package ro.evvono.pssdt.parser;

/**
 * Tree walker of the PSS semantic highlighting.
 */
public class HighlightWalker
{
}
