/*
 * Describes one parsing progress event. getKind returns one of the four codes 0 to 3.
 */
package ro.evvono.msdldt.parser;

public interface IParsingInfo {

    public final static int PRE_LOAD = 0;
    public final static int MODULE_STARTED = 1;
    public final static int MODULE_LOADED = 2;
    public final static int MODULE_SKIPED = 3;
    
    public int getKind();
}
