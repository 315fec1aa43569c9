package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Defines the content of the reflection for a {@link IRfSingleLangProject}.
 *
 */
public interface IRfProjectContent extends Serializable {

	/**
	 * Sets the enclosing scope of the project content.
	 *
	 * @param enclScope
	 *            the actual enclosing scope.
	 * @throws Exception
	 */
	void setEnclosingScope(IRfSingleLangProject enclScope) throws Exception;

	/**
	 * Returns null unless an implementation overrides it, so callers must handle a missing map.
	 */
	public default Map<ParserPath, Set<Integer>> getInvocationIndicesByPath() {
		return null;
	}

}
