/*
 * Assertion data for templates; being an IFreeMarkerWrapper, FreeMarkerAdapter wraps it as a bean
 * model.
 */
package ro.evvono.dvt.specador.templates;

public interface IAssertWrapper extends IFreeMarkerWrapper {

	boolean isConcurrentAssertion();

	String getCompleteAssertionName();

	String getAssertionName();

	String getAssertionExpression();

	String getAssertionKind(boolean includeSynch);

}
