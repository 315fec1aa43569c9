package ro.evvono.dvt.main.autoFilters.helper;

import ro.evvono.dvt.main.ArgumentsParser;

public class AutoFiltersHelperArgumentsParser extends ArgumentsParser {

    public AutoFiltersHelperArgumentsParser() {
        super();

        // Registers the two options that execute() reads; -working_dir supplies the value later
        // written to user.dir.
        addArgument(new ArgumentDefinition("-print_bc_dirs",
                false, false, true, "", ""));

        addArgument(new ArgumentDefinition("-working_dir",
                false, true, false, "", ""));

    }

}
