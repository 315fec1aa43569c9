/*
 * Gives access to the configuration rules an implementer declares locally, typed by wildcard.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IRfRulesContainer {
	Collection<? extends IRfConfigurationRule> getLocalRules();
}
