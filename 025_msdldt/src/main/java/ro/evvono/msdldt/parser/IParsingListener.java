/*
 * Callback that receives IParsingInfo progress events through parsing.
 */
package ro.evvono.msdldt.parser;

public interface IParsingListener {

    public void parsing(IParsingInfo info);
}
