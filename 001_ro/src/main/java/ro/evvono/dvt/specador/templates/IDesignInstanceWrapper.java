/*
 * Gives templates a design instance's name and its parameters as strings.
 */
package ro.evvono.dvt.specador.templates;

public interface IDesignInstanceWrapper extends IFreeMarkerWrapper {

	String getInstanceName();

	String getInstanceParams();

}
