/*
 * Gets a callback for each parsing step, with its stage read through getKind.
 */
package ro.evvono.pssdt.parser;

public interface IParsingListener
{
	public void parsing(IParsingInfo info);
}
