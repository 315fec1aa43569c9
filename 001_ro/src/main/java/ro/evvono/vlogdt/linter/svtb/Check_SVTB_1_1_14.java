/*
 * Reports runs of blank lines, empty or whitespace-only, longer than maxBlankLines, one hit per
 * run. runCheck rejects a negative limit, then goes through the project's files in order, skipping
 * repeats, waived paths, paths containing the marker text and files with no file definition. Each
 * remaining file is scanned line by line with a running count of consecutive blank lines. Hits for
 * a file stop once the inherited per-file hit limit is reached.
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
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_14;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Checks if consecutive lines are not blank.
 * By blank we mean only whitespaces on the line.
 */
@CheckVersion("18.1.33")
@CheckID("SVTB.1.1.14")
@CheckName("SVTB.1.1.14")
@CheckLabel(labels = RuleLabel.STYLING)
@CheckTitle("Consecutive blank lines are not allowed.")
@CheckDescription("Consecutive blank lines are not allowed. Lines with only whitespaces are considered to be blank.\n\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckParametersOverrides({
        @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
        @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
@CheckAutofix(Autofix_SVTB_1_1_14.class)
public class Check_SVTB_1_1_14 extends AbstractMaxHitsPerFileCheck {

    public Check_SVTB_1_1_14(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Configured as "maxNofLines"; a run is reported only when its length is strictly greater than
    // this value, so 0 flags every blank line run.
    @CheckParameter(defaultValue = "1", name = "maxNofLines", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, description = "Maximum number of blank lines.")
    public int maxBlankLines;

    @Override
    public void runCheck() {
        // A negative limit is reported as a configuration error and no file is checked.
        if (maxBlankLines < 0) {
            addConfigError("'maxNofLines' is less than 0!", false);
            return;
        }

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
                    int blankLineCount = 0;
                    int hitCount = 0;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        // i holds the 1-based number of the line just read.
                        ++i;
                        // Stop reading the file once its hit limit is reached.
                        if (isHitLimitReached(hitCount)) {
                            break;
                        }
                        // trim removes all leading and trailing characters up to the space
                        // character, so empty and whitespace-only lines both count.
                        if (line.trim().isEmpty())  //found a blank line
                        {
                            blankLineCount++;
                        }

                        if (blankLineCount > maxBlankLines && !line.trim().isEmpty())
                        {
                            String message = blankLineCount + " blank lines found!";
                            // Only hits that addHit accepts count toward the file's limit.
                            if (addHit(path, i - 1, message, null, false, null, isHitLimitExceeded(hitCount)) != null) {
                                hitCount++;
                            }
                            blankLineCount = 0;
                        }
                        // Resets runs that ended without exceeding the limit.
                        if (!line.trim().isEmpty() && blankLineCount != 0)
                        {
                            blankLineCount = 0;
                        }
                    }

                    // A run reaching the end of the file is reported on the last line read, if the
                    // limit still allows it.
                    if (!isHitLimitReached(hitCount))
                    {
                        if (blankLineCount > maxBlankLines)
                        {
                            String message = blankLineCount + " blank lines found!";
                            addHit(path, i, message, null, false, null, isHitLimitExceeded(hitCount));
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
