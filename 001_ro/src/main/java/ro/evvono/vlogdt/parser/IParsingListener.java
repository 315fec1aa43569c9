package ro.evvono.vlogdt.parser;

/**
 * Handles parsing info messages. Receives parsing events; getKind on the info tells which kind
 * arrived.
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
