package ro.evvono.etools.eparser.ascomputed;

/**
 * The reflection model as the as_computed code of a module sees it (rf_manager).
 */
public interface IRfManager
{
}
