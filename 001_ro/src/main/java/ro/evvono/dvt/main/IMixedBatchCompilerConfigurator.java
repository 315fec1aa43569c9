/*
 * Declares a single method that supplies a set of LanguageKind values.
 */
package ro.evvono.dvt.main;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public interface IMixedBatchCompilerConfigurator {
	
	public Set<LanguageKind> getLanguages();
	
}
