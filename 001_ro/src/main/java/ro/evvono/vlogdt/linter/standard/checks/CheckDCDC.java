/*
 * Checks that a documentation directory exists under the project location and contains at least
 * one file with an accepted extension. The directory name and the extension list come from the two
 * check parameters. A missing project location ends the check silently. A missing directory gives
 * a project-level hit. A directory with no matching file gives a hit on the directory path.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.io.File;
import java.util.HashSet;
import java.util.Optional;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * This class implements "Docs Directory Contents" (DCDC) check
 */
@CheckVersion("3.1")
@CheckID("DCDC")
@CheckName("DCDC")
@CheckLabel(labels = {RuleLabel.DOCUMENTATION, RuleLabel.FILE})
@CheckTitle("Docs Directory Contents")
@CheckDescription("Verify that documentation files exist in the \"docs\" directory. Check the"
        + " docs directory for .txt, .doc, .pdf, .fm, .html, .htm.")
public class CheckDCDC extends OVMComplianceCheck {

    @CheckParameter(name = "fileExtensions", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = ".txt, .doc, .pdf, .fm, .html, .htm, .TXT, .DOC, .PDF, .FM, .HTML, .HTM", description = "Comma separated list of valid file extensions.")
    HashSet<String> fileExtensions;

    // The directory is resolved relative to the project location, so a value such as "doc/manual"
    // names a nested directory.
    @CheckParameter(name = "documentationDirectory", type = CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "docs", description = "Specify the directory path, relative to the current project, for the location of the documentation files.")
    String documentationDirectory;

    public CheckDCDC(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        File proj = OVMUtils.getProjectLocation(project.getProject());

        // When the project has no usable location on disk, the check produces no hit at all.
        if (proj == null || !proj.exists() || !proj.isDirectory()) {
            return;
        }
        File doc = new File(proj, documentationDirectory);

        // A path that exists but is a plain file is also reported as a missing directory.
        if (!doc.isDirectory()) {
            addMacroHit((VlogMacroInfo) null, "'" + documentationDirectory + "' " + "directory doesn't exist!");
            return;
        }
        checkTimeout();
        boolean found = false;
        File[] files = doc.listFiles();
        // listFiles returns null when the directory cannot be read, and that case is treated the
        // same as an empty directory.
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Every entry is tested, including subdirectories. An entry named "notes.txt"
                // counts whether it is a file or a directory.
                Optional<String> find = fileExtensions.stream().filter(ext -> file.getName().endsWith(ext)).findFirst();
                if (find.isPresent()) {
                    found = true;
                }
            }
        }
        if (!found) {
            // The hit is anchored at offset 0 of the directory's absolute path rather than at a
            // source element.
            addHit(new ParserPath(doc.getAbsolutePath()), 0, "'" + documentationDirectory + "' directory doesn't contain "
                    + "any documentation files", null);
        }
    }
}
