/*
 * Checks that the project's fixed "docs" directory holds a release notes file under one of three
 * exact names. Finding one produces a positive hit on that file and stops the search. A missing
 * project location reports nothing. A missing docs directory gives a project-level hit. A docs
 * directory without a match gives a hit on the directory path.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.io.File;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * This class implements "Release Notes" (DCRN) check
 */
@CheckVersion("3.1")
@CheckID("DCRN")
@CheckName("DCRN")
@CheckLabel(labels = {RuleLabel.DOCUMENTATION, RuleLabel.FILE})
@CheckTitle("Release Notes")
@CheckDescription("Verify that release notes are provided in the \"docs\" directory. Check the "
        + "existence of RELEASE_NOTES.TXT, release_notes.txt or release-notes.txt.")
public class CheckDCRN extends OVMComplianceCheck {
    public CheckDCRN(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    // Names are compared exactly and case-sensitively, so "Release_Notes.txt" would not match any
    // entry.
    String[] releaseNoteFiles = new String[] { "RELEASE_NOTES.TXT", "release_notes.txt", "release-notes.txt" };

    @Override
    public void runCheck() {
        File proj = OVMUtils.getProjectLocation(project.getProject());

        if (proj == null || !proj.exists() || !proj.isDirectory()) {
            return;
        }
        // Unlike CheckDCDC, the directory name here is fixed rather than taken from a parameter.
        File doc = new File(proj, "docs");
        if (!doc.isDirectory()) {
            addMacroHit((VlogMacroInfo) null, "'docs' directory doesn't exist!");
            return;
        }
        checkTimeout();
        boolean found = false;
        File[] files = doc.listFiles();
        if (files != null && files.length != 0) {
            // The labelled break leaves both loops at the first match, so at most one release
            // notes file is reported.
            outerloop: for (int i = 0; i < files.length; i++) {
                for (int j = 0; j < releaseNoteFiles.length; j++) {
                    if (files[i].getName().equals(releaseNoteFiles[j])) {
                        // A matching file is reported as a hit too, anchored at offset 0 of the
                        // file's absolute path.
                        addHit(new ParserPath(files[i].getAbsolutePath()), 0,
                                "docs directory contains release notes file: " + files[i].getName(), null);
                        found = true;
                        break outerloop;
                    }
                }
            }
        }
        // This covers an unreadable directory (null from listFiles) and an empty one as well as a
        // directory without a matching name.
        if (!found) {
            addHit(new ParserPath(doc.getAbsolutePath()), 0, "docs directory doesn't contain release notes file", null);
        }
    }
}
