package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.universalchardet.UniversalDetector;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * <pre>
 * // Class: Check_SVTB_2_20
 * // Labels: FILE
 * // Title:  File encoding must be the same in all files
 * // Description: All files must have the same encoding. Some tools may have issues processing files with different encodings.
 *
 * Implementation Notes:
 * This check finds the most frequently used file encoding in the project and considers it as reference.
 *
 * Check supports pre-waiving.
 * </pre>
 */
@CheckVersion("20.1.36")
@CheckID("SVTB.2.20")
@CheckName("SVTB.2.20")
@CheckLabel(labels = {RuleLabel.FILE})
@CheckTitle("File encoding must be the same in all files")
@CheckDescription("All files must have the same encoding. Some tools may have issues processing files with different encodings.\n\n" + "Implementation Notes:\n" + "This check finds the most frequently used file encoding in the project and considers it as reference.\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_2_20 extends OVMComplianceCheck {

    public Check_SVTB_2_20(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /*********************************************************************************************************
     *	EVALUATE
     *********************************************************************************************************/

    /**
     * Get the paths from project.
     * 
     * For each path store the corresponding encoding using universalchardet. 
     * If the encoding is found in the hashmap, increment the counter, otherwise set it to 1.
     * 
     */

    @Override
    public void runCheck() {

        List<ParserPath> paths = project.getAllFilesInOrder();

        // Maps each analysed file to its detected charset; files whose charset cannot be detected
        // are left out, so they are never reported.
        HashMap<ParserPath, String> fileEncodings = new HashMap<ParserPath, String>();
        // Number of files per detected charset; the charset with the highest count becomes the
        // reference.
        HashMap<String, Integer> encodingsCount = new HashMap<String, Integer>();

        for (ParserPath path : paths) {

            // Called once per path, before any skip, so it runs even for skipped or failing files.
            checkTimeout();

            try {

                // Paths containing "__vlog__" are skipped before the waiver lookup and are neither
                // counted nor reported.
                if (path.path.indexOf("__vlog__") != -1)
                    continue;

                if (isExcluded(path))
                    continue;

                File file = new File(path.getCanonicalPath());
                // A null result means no charset could be told apart; such a file takes no part in
                // the vote.
                String encoding = UniversalDetector.detectCharset(file);

                if (encoding != null) {

                    fileEncodings.put(path, encoding);

                    encodingsCount.putIfAbsent(encoding, 0);

                    // Example: three files detected as UTF-8 give the entry UTF-8 -> 3.
                    encodingsCount.put(encoding, (encodingsCount.get(encoding) + 1));

                }

            } catch (FileNotFoundException e) {
                // An unreadable file is recorded as a check error and logged, and the loop goes on
                // with the next path.
                this.project.notifyCheckException(this, e);
                DVTLogger.INSTANCE.logError(e);
            } catch (IOException e) {
                this.project.notifyCheckException(this, e);
                DVTLogger.INSTANCE.logError(e);
            }

        }

        /*

        The reference encoding is the one that was found most often

        */

        Integer mostOftenFound = 0;
        Integer totalFound = 0;
        String mostOftenFoundEncoding = "";

        // Only a strictly greater count replaces the leader, so on a tie the entry met first in
        // HashMap iteration wins, and that order is not defined. Example: UTF-8 -> 2 and
        // ISO-8859-1 -> 2 can give either one as the reference.
        for (Map.Entry<String, Integer> entry : encodingsCount.entrySet()) {

            totalFound += entry.getValue();

            if (entry.getValue() > mostOftenFound) {
                mostOftenFound = entry.getValue();
                mostOftenFoundEncoding = entry.getKey();
            }

        }

        // With no detected charsets the reference stays "", but fileEncodings is then empty as
        // well, so nothing is reported.
        for (Map.Entry<ParserPath, String> entry : fileEncodings.entrySet()) {

            String foundEncoding = entry.getValue();

            if (!foundEncoding.equals(mostOftenFoundEncoding)) {
                // The hit is placed on line 0 because it concerns the whole file, not any one
                // line.
                addHit(entry.getKey(), 0, "Encoding: " + foundEncoding + " is differrent than the most frequently used " + mostOftenFoundEncoding + "!", null);
            }

        }

    }

    // A null path counts as excluded, so it is skipped without a waiver lookup.
    public boolean isExcluded(ParserPath pp) {
        if (pp == null)
            return true;

        return this.project.getProjectWaivers().isPathWaived(pp, this);
    }

}
