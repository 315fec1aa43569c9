/*
 * Scans the raw text of every project file line by line and reports a hit for each match of each
 * configured regular expression. Each hit carries the 1-based line number and the 0-based offset
 * of the match. Paths containing "__vlog__" and paths waived for this check are skipped before
 * reading, and the timeout is checked once per file. A read or close error is reported to the
 * project and logged, and the loop then goes on to the next path. Matching works on single lines,
 * so a pattern can never match across a line break.
 */
package ro.evvono.vlogdt.linter.rules;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * <check label="R.1140" check=="R.1140" title="Do not use banned patterns"
 *        labels="BANNED_API">
 * 
 * <description>
 *   This check flags lines with used banned patterns.
 * 
 *   Check supports pre-waiving.
 * </description>
 * 
 * <parameter name="bannedPatterns" type="CSL_REGEX" defaultValue=""
 *            required="OPTIONAL" description="Comma separated list of banned
 *            patterns. Multi-line patterns are not checked.">
 * </parameter>
 * 
 * </check>
 */

@CheckVersion("22.1.9")
@CheckID("R.1140")
@CheckName("R.1140")
@CheckLabel(labels = { RuleLabel.BANNED_API })
@CheckTitle("Do not use banned patterns")
@CheckDescription(""
  + "This check flags lines with used banned patterns.\n"
  + "\n"
  + "Check supports pre-waiving.")
public class Check_R_1140 extends OVMComplianceCheck {
  // Filled from the comma-separated parameter; when it is empty, runCheck returns before reading
  // any file.
  @CheckParameter(defaultValue = "", type = CheckParameterType.CSL_REGEX,
                  name = "bannedPatterns", required = CheckParameterRequired.OPTIONAL,
                  description = "Comma separated list of banned patterns. Multi-line patterns are not checked.")
  private Set<Pattern> bannedPatterns;

  // constructor
  public Check_R_1140(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // With no patterns there is nothing to match, so no file is opened at all.
    if (bannedPatterns.isEmpty())
      return;

    // One reader variable serves every file; the finally block closes the reader that the current
    // iteration left in it.
    BufferedReader reader = null;

    for (ParserPath path : project.getAllFilesInOrder()) {
      // skip paths marked with __vlog__
      if (path.path.indexOf("__vlog__") != -1)
        continue;

      if (isExcluded(path))
        continue;

      // The timeout is checked once per file, before the file is opened.
      checkTimeout();

      // try to read the file
      try {
        reader = new BufferedReader(new FileReader(path.path));

        String line = null;
        int lineCount = 0;

        while ((line = reader.readLine()) != null) {
          lineCount++;

          // Each pattern is tested on its own, so a line that matches two patterns produces two
          // hits.
          for (Pattern pattern : bannedPatterns) {
            Matcher matcher = pattern.matcher(line);

            // Looping on find() reports every match on the line, not just the first. For example,
            // pattern foo on the line "foo foo" gives hits at offsets 0 and 4.
            while (matcher.find()) {
              addHit(path,
                            lineCount,
                            "Banned pattern '" + pattern.pattern() + "' used on line at offset " + matcher.start() + "!",
                            null);
            }
          }
        }
      }
      // an IO error occurred
      catch (IOException e) {
        // The error is reported and logged, and the loop carries on with the next path.
        project.notifyCheckException(this, e);
        DVTLogger.INSTANCE.logError(e);
      }
      // close the stream
      finally {
        // This runs whether reading succeeded or failed.
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
          }
        }
      }
    }
  }

  // Delegates to the project's waivers for this check, using the file's parser path.
  public boolean isExcluded(ParserPath pPath) {
    return this.project.getProjectWaivers().isPathWaived(pPath, this);
  }

}
