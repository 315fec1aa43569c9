/*
 * Exposes a diagram payload's text content and whether it is valid.
 */
package ro.evvono.dvt.diagrams.javascript;

public interface JavascriptDiagramPayload {

	public String getContent();
	
	public boolean isValid();

}
