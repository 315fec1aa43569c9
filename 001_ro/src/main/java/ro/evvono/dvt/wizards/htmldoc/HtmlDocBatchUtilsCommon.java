package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class HtmlDocBatchUtilsCommon {

  /**
   * Puts together the output file name and the path from models.
   * @param model the model for which the output file is searched
   * @return the absolute path of location where the output file is witten.
   */
  public static File resolveOutputFile(SpecadorModel model) {

    final String loc = model.getLocation();

    // A blank location falls back to the output folder under the project location.
    if (loc == null || loc.trim().isEmpty()) {
      return new File(HtmlDocBatchUtils.getProjectLocation(model) + File.separator
          + model.getOutputFolderName());
    }

    // System variables are expanded before the absolute check, so a variable may yield either an
    // absolute or a relative path.
    final String absoluteLoc = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(loc);

    final File locationFile = new File(absoluteLoc);

    // Absolute locations are used as they are; relative ones are joined to the project location
    // below.
    if (locationFile.isAbsolute()) {
      return locationFile;
    }

    /*
     * Location not absolute: resolve it against the project location
     */
    return new File(HtmlDocBatchUtils.getProjectLocation(model) + File.separator + absoluteLoc);
  }

}
