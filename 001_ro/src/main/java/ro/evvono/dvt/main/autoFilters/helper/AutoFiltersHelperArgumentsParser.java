/*
 * Registers the helper's two command-line options, -print_bc_dirs and -working_dir, through
 * addDefinition in the constructor.
 */
package ro.evvono.dvt.main.autoFilters.helper;

import ro.evvono.dvt.main.ArgumentsParser;

public class AutoFiltersHelperArgumentsParser extends ArgumentsParser {

	public AutoFiltersHelperArgumentsParser() {
		addDefinition(new ArgumentDefinition("-print_bc_dirs", false, false, true, "", ""));
		addDefinition(new ArgumentDefinition("-working_dir", false, true, false, "", ""));
	}
}
