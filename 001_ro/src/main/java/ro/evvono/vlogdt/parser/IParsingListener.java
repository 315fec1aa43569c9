package ro.evvono.vlogdt.parser;

/**
 * Handles parsing info messages.
 */
public interface IParsingListener {

    /**
     * Handle an {@link IParsingInfo}
     * 
     * @param parsingInfo
     *            the parsing info object
     */
    void onParsingInfo(IParsingInfo parsingInfo);
}
