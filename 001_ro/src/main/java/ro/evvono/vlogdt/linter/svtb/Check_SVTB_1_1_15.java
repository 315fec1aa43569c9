/*
 * Reports every line that is non-empty but consists only of whitespace, one hit per line. runCheck
 * goes through the project's files in order, skipping repeats, waived paths, paths containing the
 * marker text and files with no file definition, then reads each remaining file line by line.
 * Scanning a file stops once the inherited per-file hit limit is reached.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_15;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Checks if a line contains only whitespaces.
 */
@CheckVersion("18.1.33")
@CheckID("SVTB.1.1.15")
@CheckName("SVTB.1.1.15")
@CheckLabel(labels = RuleLabel.STYLING)
@CheckTitle("Lines with only whitespaces are not allowed.")
@CheckDescription("Lines with only whitespaces are not allowed.\n\nExamples:\n        // not allowed\nwire a; // allowed\n\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckParametersOverrides({
        @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
        @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
@CheckAutofix(Autofix_SVTB_1_1_15.class)
public class Check_SVTB_1_1_15 extends AbstractMaxHitsPerFileCheck {
    public Check_SVTB_1_1_15(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        List<ParserPath> allParserPaths = project.getAllFilesInOrder();
        if (allParserPaths == null || allParserPaths.isEmpty())
        {
            return;
        }

        // A path listed more than once is checked only once.
        Set<ParserPath> visitedPaths = new HashSet<>();
        for (ParserPath path : allParserPaths)
        {
            try {
                if (visitedPaths.contains(path)) {
                    continue;
                }
                visitedPaths.add(path);

                if (shouldSkip(path)) {
                    continue;
                }
                if (path.path.indexOf("__vlog__") != -1) // skip paths containing the "__vlog__" marker
                {
                    continue;
                }

                // Files with no file definition in the model are skipped.
                if (project.getRfProject().getFileDefUsingParserPath(path) == null) {
                    continue;
                }

                checkTimeout();
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path.path))) {
                    String line = null;
                    int i = 0;
                    int hitCount = 0;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        // i holds the 1-based number of the line just read, used as the hit's
                        // line.
                        ++i;
                        // Stop reading the file once its hit limit is reached.
                        if (isHitLimitReached(hitCount)) {
                            break;
                        }
                        // Empty lines pass; a line is flagged only if it has characters and trim,
                        // which strips everything up to the space character, leaves nothing, as
                        // with a line of four spaces.
                        if (!line.isEmpty() && line.trim().isEmpty()) {
                            String message = "Line with only whitespaces found!";
                            // Only hits that addHit accepts count toward the file's limit.
                            if (addHit(path, i, message, null, false, null, isHitLimitExceeded(hitCount)) != null)
                            {
                                hitCount++;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception while handling one file is reported and the loop moves on to the
                // next file.
                project.notifyCheckException(this, e);
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    // A null path is always skipped; otherwise the project waivers decide whether this check is
    // waived for the path.
    public boolean shouldSkip(final ParserPath parserPath) {
        if (parserPath == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
