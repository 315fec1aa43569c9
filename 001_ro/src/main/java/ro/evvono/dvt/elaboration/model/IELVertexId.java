/*
 * Declares an empty interface, so implementing types gain only a shared type.
 */
package ro.evvono.dvt.elaboration.model;

public interface IELVertexId
{
}
