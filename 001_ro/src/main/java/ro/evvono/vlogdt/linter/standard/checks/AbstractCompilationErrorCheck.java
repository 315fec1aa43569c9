/*
 * Turns the problems supplied by reportTimeouts() into check hits: runCheck either adds one
 * summary hit carrying the onElement() message, or one hit per problem with its path, line and
 * trimmed message. filterProblems selects problems by lint kind, file and enabled severity, orders
 * them errors first, then warnings, info and disabled, and caps the count at maxNofHits.
 * enabledSeverities starts empty, so filterProblems keeps no problem until that set is filled. A
 * hit's status is getStatus() when set, otherwise the status constant whose name matches the
 * problem's severity.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

/**
 * Base check reporting compilation problems.
 */
public abstract class AbstractCompilationErrorCheck extends OVMComplianceCheck {
    /**
     * Holds the configured severity names from the "show" parameter; the shown code filters on
     * enabledSeverities, not on this set.
     */
    @CheckParameter(
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "ERROR",
            description = "Comma separated list of syntactic problem kinds: ERROR, WARNING, INFO, DISABLED.",
            name = "show"
    )
    public HashSet<String> showSeverities;

    /**
     * Severities of the problems to show.
     */
    public Set<Severity> enabledSeverities = EnumSet.noneOf(Severity.class);

    @CheckParameter(
            type = CheckParameterType.BOOLEAN,
            defaultValue = "true",
            description = "When true, show each syntactic compilation problem, when false, only show that there are problems.",
            name = "showFailureDetails",
            required = CheckParameterRequired.OPTIONAL
    )
    public boolean showFailureDetails;

    @CheckParameter(
            type = CheckParameterType.INTEGER,
            defaultValue = "0",
            description = "Maximum number of hits to be reported. Use 0 to show all.",
            name = "maxNofHits",
            required = CheckParameterRequired.OPTIONAL
    )
    public int maxNofHits;

    /**
     * Instantiates a new Abstract compilation error check.
     *
     * @param project  the project
     * @param category the category
     */
    public AbstractCompilationErrorCheck(final OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Gets the message reported when the problem details are not shown.
     *
     * @return the string
     */
    public abstract  String onElement();

    /**
     * Gets the problems to report.
     *
     * @return a list of problems
     */
    public abstract List<DVTProblem>reportTimeouts();

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void runCheck() {
        // An empty list adds no hits at all, not even the summary one.
        List<DVTProblem> dvtProblems = reportTimeouts();
        if (dvtProblems.isEmpty())
            return;
        if (!showFailureDetails) {
            // Only the first problem is read here, and only to derive the status when getStatus()
            // is null; for example, a first problem of severity WARNING gives the status named
            // WARNING through valueOf.
            DVTProblem dvtProblem = dvtProblems.get(0);
            addHit(new ParserPath("none"), 0, onElement(), null, false,
                    (getStatus()==null?CheckStatus.valueOf(dvtProblem.getSeverity().toString()):getStatus()));
        } else {
            for (DVTProblem dvtProblem : dvtProblems) {
                addHit(new ParserPath(dvtProblem.getPath()), dvtProblem.getLine(), extractMessage(dvtProblem), null, false,
                        (getStatus()==null?CheckStatus.valueOf(dvtProblem.getSeverity().toString()):getStatus()) );
            }
        }
    }

    /**
     * Filter problems by their kind and order them by severity.
     * Problems in excluded files are not reported.
     *
     * @param syntaxErrors          input list
     * @param reportNonStandardLint filter
     * @return the list of syntax errors
     */
    public List<DVTProblem> filterProblems(List<DVTProblem> syntaxErrors, boolean reportNonStandardLint) {
        List<DVTProblem> errors = new ArrayList<>();
        List<DVTProblem> warn = new ArrayList<>();
        List<DVTProblem> info = new ArrayList<>();
        List<DVTProblem> disabled = new ArrayList<>();
        List<DVTProblem> syntaxProblems = new ArrayList<>();

        // The label lets each switch branch jump straight to the next problem instead of leaving
        // the switch.
        QE:
        for (DVTProblem problem : syntaxErrors) {
            Severity severity = problem.getSeverity();
            if (severity == null)
                continue QE;
            String message = problem.getMessage();
            // A problem passes only when its prefix matches the flag: with true, only
            // NON_STANDARD_ or UNSPECIFIED_STANDARD_ messages are kept; with false, only messages
            // without either prefix.
            if (reportNonStandardLint != (message.startsWith("NON_STANDARD_") || message.startsWith("UNSPECIFIED_STANDARD_")))
                continue QE;

            // Problems located in files the project reports as OVM files are skipped.
            if (project.isOVMFile(problem.getPath())) {
                continue QE;
            }

            // A severity outside these four reaches the empty default branch and is not added to
            // any bucket, so it is dropped.
            switch (severity) {
                case DISABLED:
                    if (enabledSeverities.contains(Severity.DISABLED)) {
                        disabled.add(problem);
                    }
                    continue QE;
                case ERROR:
                    if (enabledSeverities.contains(Severity.ERROR))
                        errors.add(problem);
                    continue QE;
                case WARNING:
                    if (enabledSeverities.contains(Severity.WARNING))
                        warn.add(problem);
                    continue QE;
                case INFO:
                    if (enabledSeverities.contains(Severity.INFO))
                        info.add(problem);
                    continue QE;
                default:
            }
        }

        // Each bucket is sorted on its own and the buckets are then joined, so severity order
        // always outranks UID_COMPARATOR order.
        errors.sort(DVTProblem.UID_COMPARATOR);
        warn.sort(DVTProblem.UID_COMPARATOR);
        info.sort(DVTProblem.UID_COMPARATOR);
        disabled.sort(DVTProblem.UID_COMPARATOR);

        syntaxProblems.addAll(errors);
        syntaxProblems.addAll(warn);
        syntaxProblems.addAll(info);
        syntaxProblems.addAll(disabled);

        // For example, maxNofHits 3 with 5 problems keeps the first 3, maxNofHits 3 with 2
        // problems keeps both, and 0 keeps every problem.
        if (maxNofHits != 0) {
            syntaxProblems = syntaxProblems.subList(0, Math.min(maxNofHits, syntaxProblems.size()));
        }

        return syntaxProblems;
    }

    /**
     * Extract the message of a problem
     *
     * @param problem the problem object extracted from DVTProbem
     * @return the message
     */
    public String extractMessage(DVTProblem problem) {

        String message = problem.getMessage();
        // A prefixed message returns with only its prefix removed; the ": " trimming below is not
        // applied to it.
        if (message.startsWith("NON_STANDARD_")) {
            return message.replaceFirst("NON_STANDARD_", "");
        }
        if (message.startsWith("UNSPECIFIED_STANDARD_")) {
            return message.replaceFirst("UNSPECIFIED_STANDARD_", "");
        }

        // Otherwise everything up to and including the first ": " is cut, so "E12: missing
        // semicolon" becomes "missing semicolon"; a message without ": " is returned unchanged.
        int separatorPos = message.contains(": ") ? message.indexOf(": ") : -1;
        if (separatorPos != -1) {
            message = message.substring(separatorPos + 2);

        }
        return message;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public CheckStatus getDefaultStatus() {
        return null;
    }
}
