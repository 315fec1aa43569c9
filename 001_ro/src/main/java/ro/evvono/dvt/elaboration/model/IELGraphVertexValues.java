package ro.evvono.dvt.elaboration.model;

/**
 * Marker type only; it declares no methods.
 */
public interface IELGraphVertexValues
{
	//marker interface for vertex results
}
