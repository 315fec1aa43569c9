package ro.evvono.pssdt.ui.search.instances;

/**
 * Search of the instances of a PSS type.
 */
public class InstancesSearchQuery
{
}
