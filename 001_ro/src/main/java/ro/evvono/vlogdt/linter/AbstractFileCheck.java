package ro.evvono.vlogdt.linter;

import java.io.File;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Base class for checks that verify the existence and the kind (file or
 * directory) of entries inside a directory.
 */
abstract public class AbstractFileCheck extends OVMComplianceCheck {

  public AbstractFileCheck(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);

  }

  /**
   * Verifies if a file/directory exists in a directory. Returns the
   * file/directory if exists and reports a message in the output if it doesn't
   * exist, the process continuing execution.
   * 
   * @param fileName must be a simple filename for locating it inside the given
   *                 directory
   * @param dir must be an existing directory
   * @param dirMode true if the wanted file is a directory, false otherwise
   * @param silent true to suppress errors if the searched file/directory doesn't
   *          exist
   * @return the searched file/directory if it is found or null otherwise
   * 
   */
  protected File findFile(String fileName, File dir, boolean dirMode, boolean silent) {
    // The child is resolved relative to dir, so a fileName with separators would point below dir
    // rather than directly inside it.
    File file = new File(dir, fileName);
    if (!file.exists()) {
      if (!silent) {
        // Failure is reported at line 0 against the directory, since no line of a source file
        // applies here.
        addHit(new ParserPath(dir.getAbsolutePath()),
            0, "'" + fileName + "' " + (dirMode ? "directory" : "file") + " doesn't exist in '"
                + createLink(dir.getAbsolutePath(),
                    dir.getAbsolutePath(), 0) + "'.",
            null);
      }
      return null;
    }
    // An existing entry of the wrong kind is treated like a missing one: null is returned and,
    // unless silent, a separate message is reported.
    boolean directory = file.isDirectory();
    if (directory != dirMode) {
      if (!silent) {
        addHit(new ParserPath(file.getAbsolutePath()),
            0, "'" + createLink(file.getAbsolutePath(), file.getAbsolutePath(), 0)
                + "' should be a " + (dirMode ? "directory" : "file") + ".",
            null);
      }
      return null;
    }
    return file;
  }
}
