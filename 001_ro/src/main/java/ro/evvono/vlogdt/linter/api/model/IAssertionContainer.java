/*
 * Container role exposing the assertions it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IAssertionContainer extends IContainer {

	public Set<IAssertion> getAssertions();
}
