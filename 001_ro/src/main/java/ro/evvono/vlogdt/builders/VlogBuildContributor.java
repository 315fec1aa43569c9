package ro.evvono.vlogdt.builders;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Hook for contributions to the build parse cycle.
 * The implementation below is currently empty.
 * 
 */
public class VlogBuildContributor {

	/**
	 * Empty hook: it performs no contribution for any project, parser path, syntax or abort
	 * setting.
	 */
	public static void contribute(IProject project, ParserPath parserPath, IBuildConfigParserConstants.LanguageSyntax syntax, int abortOnParseError) {
	}
}
