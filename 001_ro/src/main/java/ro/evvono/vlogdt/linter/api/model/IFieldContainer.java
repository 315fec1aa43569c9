/*
 * Container role exposing the fields it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IFieldContainer extends IContainer {

	public Set<IField> getFields();
}
