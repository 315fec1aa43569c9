/*
 * Reads and writes custom dialog snapshots that are kept as XML files in several places: common
 * settings directories, the user settings directory, the project's .dvt folder and an optional
 * user-defined directory. The constructor collects the candidate files in order, and getSnapshots
 * parses each existing one into a model keyed by snapshot name. Later files override same-named
 * snapshots from earlier files and replace the recorded last-run name. Writes go to the one file
 * picked by the current save location type, either as a full rewrite through the XML parser or by
 * splicing text into the existing file. load, handleOk, overwriteSnapshot and remove read the
 * model, so getSnapshots is expected to run first.
 */
package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.Tag;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.customdialog.core.DVTDialogSnapshotXMLParser;
import ro.evvono.dvt.customdialog.core.DVTDialogSnapshots;
import ro.evvono.dvt.customdialog.core.DVTSnapshot;
import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTDialogSerdes2 implements IDVTDialogSerdes {

  private static final String CANNOT_ADD_SNAPSHOT_TITLE = "Cannot add snapshot";

  /**
   * {0} receives the path of the file that has no closing root tag.
   */
  private static final String CANNOT_ADD_SNAPSHOT_MESSAGE_FORMAT =
      "Cannot add snapshot to {0} because the file seems to be corrupted";

  /**
   * Regex pattern to find a named snapshot element in the file; group 4 is the closing tag.
   */
  private static final String OVERWRITE_SNAPSHOT_PATTERN_FORMAT =
      "(?s)(<snapshot\\s+name=\\\"{0}\\\"(?:\\s+timestamp=\\\"\\w+\\\")?)(.*?>)(.*?)(</snapshot>?)";

  private static final String XML_HEADER_FORMAT =
      "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
          " <dialog-snapshots last-snapshot=\"{0}\" version=\"1\">\n" +
          "</dialog-snapshots>";

  private static final String READ_ONLY_SNAPSHOT_TITLE = "Snapshot File is Read-Only";

  private static final String READ_ONLY_SNAPSHOT_MESSAGE_FORMAT = "Your snapshot file: \n{0} \nis read-only.\n\n";

  /**
   * Group 1 captures the value of the root element's last-snapshot attribute; (?s) lets the lazy
   * gap before it span line breaks.
   */
  private static final String LAST_SNAPSHOT_PATTERN_STRING = "(?s)<dialog-snapshots.*?last-snapshot=\"(.*?)\"";

  /**
   * {0} is the file path shown as a link, and {1} is the first parser message or the exception
   * message.
   */
  private static final String CANNOT_LOAD_FORMAT = "Cannot load Custom Dialog snapshots from:\n\n"
      + "    <a href=\"link\">{0}</a>\n\n"
      + "The file cannot be parsed because:\n\n"
      + "    {1}\n\n"
      + "If you launch the run configuration, the snapshots file will be overwritten.\n\n"
      + "Do you want to continue?";

  /**
   * The project file <project>/.dvt/<name>; it stays null when there is no project or the project
   * has no location.
   */
  private File fSerdesFile;
  /**
   * Insertion order is read order, so entries put later win name clashes and supply the last-run
   * name; putting a key that is already present keeps its original position.
   */
  private Map<File, SnapshotFileType> fSerdesFiles;

  private IProject fProject;
  private String fSnapshotFileName;
  /**
   * Overwritten by every file that parses, so it ends up holding the value from the last file
   * read.
   */
  private String fLastRunSnapshotName = "";
  /**
   * Decides which file save, appendNewSnapshot and updateLastRunSnapshot write; the constructor
   * sets it.
   */
  private SnapshotFileType fSnapshotSaveLocationType = SnapshotFileType.LOCAL;
  private boolean fIsSnapshotFileParsedCorectly = true;
  /**
   * Set when the user closes a load-problem dialog with anything other than OK.
   */
  private boolean fCancelled;
  /**
   * Null until getSnapshots runs, which rebuilds it on every call.
   */
  private Map<String, DVTSnapshot> fSnapshotsModel;
  /**
   * Directory used only by the DEFINED save location type.
   */
  private String fSnapshotSaveLocation;


  public DVTDialogSerdes2(String snapshotFileName, IProject project) {
    fSerdesFiles = new LinkedHashMap<>();
    fProject = project;
    fSnapshotFileName = snapshotFileName;
    File dotDVTDir = null;

    // Without a project location, fSerdesFile stays null and the save type below falls back to
    // USER.
    if (project != null && project.getLocation() != null
    ) {
      fSerdesFile = new File(project.getLocation().toFile(),
          new StringBuilder(".dvt").append(File.separator).append(fSnapshotFileName).toString());
      dotDVTDir = new File(project.getLocation().toFile(), ".dvt");
    }

    if (DVTSConstants.commonSettingsDirs != null
    ) {
      // Only common files that exist are registered, in the order the directories are listed.
      for (String path : DVTSConstants.commonSettingsDirs) {
        File commonFile = new File(path, fSnapshotFileName);
        if (commonFile.exists()) {
          fSerdesFiles.put(commonFile, SnapshotFileType.COMMON);
        }
      }
    }

    if (DVTSConstants.userSettingsDir != null
    ) {
      File userFile = new File(DVTSConstants.userSettingsDir, fSnapshotFileName);
      if (userFile.exists()) {
        fSerdesFiles.put(userFile, SnapshotFileType.USER);
      }
    }

    // The project file is the default target only when the project's .dvt directory already
    // exists.
    if (dotDVTDir != null && dotDVTDir.exists()) {
      fSnapshotSaveLocationType = SnapshotFileType.LOCAL;
    } else {
      fSnapshotSaveLocationType = SnapshotFileType.USER;
    }
    // The project file is registered last even if it is missing or null, so its snapshots and
    // last-run name take priority; getSnapshots skips it in those cases.
    fSerdesFiles.put(fSerdesFile, SnapshotFileType.LOCAL);
  }

  @Override
  public List<DVTSnapshot> getSnapshots(boolean printMessages) {
    // State is reset on each call, so the flags describe only the latest read.
    fIsSnapshotFileParsedCorectly = true;
    fCancelled = false;
    fSnapshotsModel = new HashMap<>();
    // read the snapshots
    for (Map.Entry<File, SnapshotFileType> entry : fSerdesFiles.entrySet()) {
      File file = entry.getKey();

      if ((file != null) && file.exists()) {
        try {
          DVTDialogSnapshotXMLParser parser = DVTDialogSnapshotXMLParser.newParser(file, true);
          DVTDialogSnapshots dialogSnapshots = parser.load();

          // Add the snapshots first, then take this file's last-snapshot value.
          addToModel(dialogSnapshots, entry.getValue());
          fLastRunSnapshotName = dialogSnapshots.getLastSnapshot();

          // Messages mean the file loaded only partly; the dialog shows the first message, and
          // every message also goes to the project's build console.
          if (printMessages && !parser.getMessages().isEmpty()) {
            IFile iFile = getIFile(file);
            DVTCustomDialogConfirmDialog dialog = new DVTCustomDialogConfirmDialog(
                Utils.getActiveShell(),
                MessageFormat.format(CANNOT_LOAD_FORMAT, file.getPath(), parser.getMessages().get(0)),
                iFile
            );

            int result = dialog.open();
            // A later file with problems can reset fCancelled, so the last dialog answered decides
            // its value.
            if (result == IDialogConstants.OK_ID) {
              fCancelled = false;
            } else {
              fCancelled = true;
            }
            fIsSnapshotFileParsedCorectly = false;

            if (fProject != null) {
              for (String message : parser.getMessages()) {
                DVTBuildConsoleRegistry.getConsole(fProject).print(message);
              }
            }
          }
        } catch (Exception e) {
          // A failure is always logged and marks the read as bad, but the dialog appears only when
          // printMessages is set.
          DVTLogger.INSTANCE.logError(e);
          fIsSnapshotFileParsedCorectly = false;
          if (printMessages ) {
            DVTCustomDialogConfirmDialog dialog = new DVTCustomDialogConfirmDialog(
                Utils.getActiveShell(),
                MessageFormat.format(CANNOT_LOAD_FORMAT, file.getPath(), e.getMessage()),
                getIFile(file)
            );

            int result = dialog.open();
            if (result == IDialogConstants.OK_ID) {
              fCancelled = false;
            } else {
              fCancelled = true;
            }
          }
        }
      }
    }

    // The list follows HashMap iteration order, not file or document order.
    return new ArrayList<>(fSnapshotsModel.values());
  }

  private IFile getIFile(File file) {
    // Maps a filesystem path to a workspace file; a path can match several resources, and the
    // first one is used. Returns null when the file is outside the workspace.
    IFile[] files = ResourcesPlugin.getWorkspace()
                                   .getRoot()
                                   .findFilesForLocationURI(
                                       URIUtil.toURI(Path.fromOSString(file.getAbsolutePath())));
    IFile iFile = null;
    if (files != null && files.length > 0) {
      iFile = files[0];
    }
    return iFile;
  }

  private void addToModel(DVTDialogSnapshots dialogSnapshots, SnapshotFileType snapshotFileType) {

    for (DVTSnapshot snapshot : dialogSnapshots.getSnapshots()) {
      // Timestamp snapshots are kept only from files whose type matches the save location type.
      // For example, when the save type is LOCAL, a timestamp snapshot read from the user file is
      // dropped. Types are compared rather than files, so two COMMON files both contribute.
      if (snapshotFileType != fSnapshotSaveLocationType && snapshot.isTimestamp()) {
        continue; // ignore timestamp snapshots not stored in the current save location
      }
      snapshot.setSnapshotFileType(snapshotFileType);
      fSnapshotsModel.put(snapshot.getName(), snapshot);
    }
  }

  @Override
  public void load(Tag root, File dialogFile) {
    // For LOCAL, the last-run snapshot is applied only when the project file exists; other types
    // apply it without checking the file.
    if ((fSnapshotSaveLocationType == SnapshotFileType.LOCAL && fSerdesFile != null && fSerdesFile.exists()) ||
                (fSnapshotSaveLocationType != SnapshotFileType.LOCAL)
    ) {
      if (fSnapshotsModel.containsKey(fLastRunSnapshotName)) {
        DVTCustomDialogSnapshotUtils.loadFromSnapshot(root, dialogFile, fSnapshotsModel.get(fLastRunSnapshotName));
      }
    }
  }

  @Override
  public void save(Tag root, String snapshotName, boolean timestampSnapshot) {
    // The snapshot is built from the dialog tree and then written by the parser, which rewrites
    // the whole target file.
    DVTSnapshot snapshot = DVTCustomDialogSnapshotUtils.getSnapshotFromRoot(root);
    File saveFile = getFileLocationFromSnapshotSaveLocationType(fSnapshotSaveLocationType);
    if (saveFile != null) {
      try {
        DVTDialogSnapshotXMLParser parser = DVTDialogSnapshotXMLParser.newParser(saveFile, true);
        snapshot.setName(snapshotName);
        snapshot.setIsTimestamp(timestampSnapshot);
        parser.save(snapshot, snapshotName);

        // A newly written non-local file is registered so the next getSnapshots reads it; the
        // project file is already registered.
        if (fSnapshotSaveLocationType != SnapshotFileType.LOCAL) {
          fSerdesFiles.put(saveFile, fSnapshotSaveLocationType);
        }

        // refresh the workspace resource, if any
        IFile snapshotFile = getIFile(saveFile);
        if (snapshotFile != null) {
          snapshotFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
      } catch (Exception e) {
        // Failures are only logged, so callers get no signal that the save did not happen.
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  /**
   * Writes the given snapshot with its own name and timestamp flag, without registering the target
   * file.
   */
  public void saveSnapshot(DVTSnapshot snapshot) {
    File saveFile = getFileLocationFromSnapshotSaveLocationType(fSnapshotSaveLocationType);
    if (saveFile != null) {
      try {
        DVTDialogSnapshotXMLParser parser = DVTDialogSnapshotXMLParser.newParser(saveFile, true);
        parser.save(snapshot, snapshot.getName());
        IFile snapshotFile = getIFile(saveFile);
        if (snapshotFile != null) {
          snapshotFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  private File getFileLocationFromSnapshotSaveLocationType(SnapshotFileType snapshotFileSaveLocationType) {
    // Each case falls back to the project file when its directory setting is missing. For example,
    // USER with no user settings directory returns fSerdesFile, which can itself be null.
    File saveFile = fSerdesFile;
    if (snapshotFileSaveLocationType == null) {
      return saveFile;
    }
    switch (snapshotFileSaveLocationType) {

      case DEFINED:
        if (fSnapshotSaveLocation != null) {
          saveFile = new File(fSnapshotSaveLocation, fSnapshotFileName);
        }
        break;
      case LOCAL:
        saveFile = fSerdesFile;
        break;
      case USER:
        if (DVTSConstants.userSettingsDir != null
        ) {
          saveFile = new File(DVTSConstants.userSettingsDir, fSnapshotFileName);
        }
        break;
      case COMMON:
        if (DVTSConstants.commonSettingsDirs != null
            && DVTSConstants.commonSettingsDirs.length != 0
        ) {
          // save to the first common settings location
          saveFile = new File(DVTSConstants.commonSettingsDirs[0], fSnapshotFileName);
        }
        break;
    }
    return saveFile;
  }

  @Override
  public void appendNewSnapshot(Tag root, String snapshotName, boolean timestampSnapshot, boolean updateLastSnapshot) {
    File saveFile = getFileLocationFromSnapshotSaveLocationType(fSnapshotSaveLocationType);
    // Try to minimize the modifications to the original file => recreate and append some text.

    // this is the case where the snapshot file exists - we perform a different way of saving to avoid creating a corrupted file
    // in case there are issues with the xml
    if (saveFile != null && saveFile.exists()) {
      // A read-only file triggers a warning and the method returns with nothing changed.
      if (!saveFile.canWrite()) {
        MessageDialog.openWarning(Utils.getActiveShell(),
            READ_ONLY_SNAPSHOT_TITLE,
            MessageFormat.format(READ_ONLY_SNAPSHOT_MESSAGE_FORMAT, saveFile.getPath()) +
                "The " + snapshotName + " snapshot cannot be added");

        return;
      }
      // create the added snapshot xml
      String snapshotContent = DVTCustomDialogSnapshotUtils.getSnapshotString(
          DVTCustomDialogSnapshotUtils.getSnapshotFromRoot(root), snapshotName, timestampSnapshot) + "\n";

      // read the file content
      String currentContent = DVTFileUtils.getInstance().readFile(saveFile);
      StringBuilder sb = new StringBuilder(currentContent);

      // find where to insert the added snapshot
      int idxInsert = sb.indexOf("</dialog-snapshots>");
      if (idxInsert < 0) { // corrupted file?
        MessageDialog.openError(Utils.getActiveShell(),
            CANNOT_ADD_SNAPSHOT_TITLE,
            MessageFormat.format(CANNOT_ADD_SNAPSHOT_MESSAGE_FORMAT, saveFile.getPath())
        );
        return;
      }
      // insert snapshot xml
      sb.insert(idxInsert, snapshotContent);

      // The attribute is updated in the same buffer, so the file is written once.
      if (updateLastSnapshot) {
        // update last snapshot
        updateLastRunSnapshot(sb, snapshotName);
      }

      // write final file
      writeSnapshotFile(saveFile, sb);
    } else {
      // create a new file
      save(root, snapshotName, updateLastSnapshot);
      // When the caller does not ask for an update, the last-snapshot attribute is set to the
      // literal name default.
      if (!updateLastSnapshot) {
        updateLastRunSnapshot("default");
      }
    }
  }

  @Override
  public void overwriteSnapshot(DVTSnapshot snapshot, String oldSnapshotName, String newSnapshotName,
      boolean timestampSnapshot, boolean updateLastSnapshot) {

    // The element text is built with the new name, then spliced over the element named
    // oldSnapshotName in the file that snapshot came from.
    String snapshotContent = DVTCustomDialogSnapshotUtils.getSnapshotElementString(snapshot, newSnapshotName,
        timestampSnapshot);

    overwriteSnapshot(oldSnapshotName, snapshotContent);

    // The last-run name is changed by a second read and write of the save-location file.
    if (updateLastSnapshot) {
      updateLastRunSnapshot(newSnapshotName);
    }
  }

  @Override
  public void updateLastRunSnapshot(StringBuilder sb, String snapshotName) {
    // Only the first match is replaced; if the attribute is missing, the buffer is left as it is.
    Pattern pattern = Pattern.compile(LAST_SNAPSHOT_PATTERN_STRING);
    Matcher matcher = pattern.matcher(sb.toString());
    if (matcher.find()) {
      sb.replace(matcher.start(1), matcher.end(1), DVTStringUtil.escapeXml(snapshotName, true));
    }
  }

  @Override
  public void updateLastRunSnapshot(String snapshotName) {
    File saveFile = getFileLocationFromSnapshotSaveLocationType(fSnapshotSaveLocationType);
    try {
      StringBuilder sb = new StringBuilder();
      // The existing save file is read when the project file exists or the save type is not LOCAL.
      // Otherwise, a new document holding only an empty root is built around the name.
      if ((fSerdesFile != null && fSerdesFile.exists()) || fSnapshotSaveLocationType != SnapshotFileType.LOCAL) {
        sb = new StringBuilder(DVTFileUtils.getInstance().readFile(saveFile));
        updateLastRunSnapshot(sb, snapshotName);
      } else {
        sb.append(MessageFormat.format(XML_HEADER_FORMAT, DVTStringUtil.escapeXml(snapshotName, true)));
      }

      // The LOCAL path goes through the workspace and needs a non-null project; it creates the
      // file if absent and otherwise replaces its contents, using UTF-8 and keeping local history.
      if (fSnapshotSaveLocationType == SnapshotFileType.LOCAL) {
        IFile snapshotFile = fProject.getFile(new StringBuilder(".dvt").append(File.separator)
            .append(fSnapshotFileName)
            .toString());
        if (!snapshotFile.exists()) {
          snapshotFile.create(
              new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)),
              IResource.FORCE | IResource.KEEP_HISTORY, null);
        } else {
          snapshotFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
          snapshotFile.setContents(
              new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)),
              IResource.FORCE | IResource.KEEP_HISTORY, null);
        }
      } else {
        // Other types are written directly with the platform default charset, unlike the UTF-8
        // workspace path.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(saveFile));
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));) {
          bw.write(sb.toString());
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public String getLastRunSnapshotName() {
    return fLastRunSnapshotName;
  }

  @Override
  public boolean isSnapshotFileParsedCorectly() {
    return fIsSnapshotFileParsedCorectly;
  }

  @Override
  public void loadFromString(Tag root, String stringRepresentation) {
  }

  @Override
  public String getStringRepresentation(Tag root) {
    return null;
  }

  @Override
  public boolean isCancelled() {
    return fCancelled;
  }

  @Override
  public void handleOk(Tag root, DVTSnapshot snapshot, DVTSnapshot defaultSnapshot) {
    // Only the project file is checked for read-only status, whatever the save location type is.
    if (fSerdesFile != null && fSerdesFile.exists() && !fSerdesFile.canWrite()) {
      MessageDialog.openWarning(Utils.getActiveShell(),
          READ_ONLY_SNAPSHOT_TITLE,
          MessageFormat.format(READ_ONLY_SNAPSHOT_MESSAGE_FORMAT, fSerdesFile.getPath()) +
              "The last runned snapshot cannot be updated");

      return;
    }
    // overwrite the last run snapshot
    String userDefinedSnapshotName = snapshot.getName();

    // For a timestamp snapshot, the base name is worked out from its name, with the existing
    // snapshots and the default snapshot passed as context.
    if (snapshot.isTimestamp()) {
      // We want to create a new timestemped snapshot
      List<DVTSnapshot> snapshots = new ArrayList<>(fSnapshotsModel.values());
      snapshots.add(defaultSnapshot);
      userDefinedSnapshotName = DVTCustomDialogSnapshotUtils.getUserDefinedSnapshotName(snapshot.getName(),
          snapshots);
    }
    boolean found = false;
    // The new name is the base name followed by the current time formatted with the shared date
    // format.
    final String newTimestampSnapshotName = userDefinedSnapshotName +
        DVTCustomDialogSnapshotUtils.getDateFormat().format(new Date());
    // Overwrite an existing writable timestamped snapshot of the same name, if any
    if (fSnapshotsModel != null) {
      // The first writable timestamp snapshot for this base name is replaced and renamed; with
      // several matches, HashMap order decides which one.
      for (DVTSnapshot snp : fSnapshotsModel.values()) {
        if (DVTCustomDialogSnapshotUtils.isTimestampSnapshotNameFor(userDefinedSnapshotName, snp.getName())
            && !snp.isReadOnly()) {
          overwriteSnapshot(DVTCustomDialogSnapshotUtils.getSnapshotFromRoot(root), snp.getName(),
              newTimestampSnapshotName, true, true);
          found = true;
          break;
        }
      }
    }
    // If none matches, the snapshot is appended as a timestamp snapshot and becomes the last-run
    // one.
    if (!found) {
      appendNewSnapshot(root, newTimestampSnapshotName, true, true);
    }
  }

  private void overwriteSnapshot(String snapshotName, String snapshotContent) {
    // update the file
    File file = new File(fSnapshotsModel.get(snapshotName).getFilePath());

    String currentContent = DVTFileUtils.getInstance().readFile(file);

    // The name is quoted so characters such as dots or brackets in a snapshot name match literally
    // instead of acting as regex syntax; it is written XML-escaped, but older files may hold it raw.
    String patternString = MessageFormat.format(OVERWRITE_SNAPSHOT_PATTERN_FORMAT,
        "(?:" + Pattern.quote(DVTStringUtil.escapeXml(snapshotName, true)) + "|" + Pattern.quote(snapshotName) + ")");
    // when removing, also consume the whitespace preceding the snapshot
    patternString = ((snapshotContent != null) && !snapshotContent.isEmpty() ? "" : "\\s*") + patternString;
    // The replacement spans from the match start to the end of group 4, the whole element. If
    // nothing matches, the file is left untouched and no error is reported.
    Pattern pattern = Pattern.compile(patternString);
    Matcher matcher = pattern.matcher(currentContent);
    if (matcher.find()) {
      StringBuilder sb = new StringBuilder(currentContent);
      // With empty content, the element and the whitespace before it are deleted. For example,
      // removing "a" also deletes the newline and indentation before its element.
      sb.replace(matcher.start(), matcher.end(4), snapshotContent);

      // The rewritten content is written back to the file the snapshot was read from.
      writeSnapshotFile(file, sb);
    }
  }

  /**
   * Replaces the content of a snapshot file. The project file is written through the workspace API
   * so the resource stays in sync and keeps local history; other files are written directly with
   * the platform default charset.
   */
  private void writeSnapshotFile(File file, StringBuilder sb) {
    try {
      // File.equals compares abstract paths, so only the exact project path takes the workspace
      // branch.
      if (file.equals(fSerdesFile)) {
        IFile snapshotFile = fProject.getFile(".dvt" + File.separator + fSnapshotFileName);
        // The workspace is refreshed from disk before setContents writes the new text.
        snapshotFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        snapshotFile.setContents(
            new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)),
            IResource.FORCE | IResource.KEEP_HISTORY, null);
      } else {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os))) {
          bw.write(sb.toString());
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public void remove(String snapshotName) {
    // Removal is an overwrite with empty content, which also removes the leading whitespace.
    overwriteSnapshot(snapshotName, "");

  }

  @Override
  public void setSnapshotFileLocationType(SnapshotFileType snapshotFileSaveLocationType) {
    fSnapshotSaveLocationType = snapshotFileSaveLocationType;
  }

  @Override
  public SnapshotFileType getSnapshotFileLocationType() {
    return fSnapshotSaveLocationType;
  }

  @Override
  public void setSnapshotFileLocation(String snapshotFileLocation) {
    // This records the directory for DEFINED and registers its file for reading, but does not
    // change the save location type; earlier defined files stay registered.
    fSnapshotSaveLocation =  snapshotFileLocation;
    fSerdesFiles.put(new File(snapshotFileLocation + File.separator + fSnapshotFileName), SnapshotFileType.DEFINED);
  }

  @Override
  public String getSnapshotFileLocation() {
    return fSnapshotSaveLocation;
  }


  public enum SnapshotFileType {
    DEFINED, LOCAL, USER, COMMON;

    /**
     * Matching trims the input and ignores case, so " user " gives USER; null or an unknown name
     * gives null.
     */
    public static SnapshotFileType from(String n) {
      if (n == null) {
        return null;
      }
      for (SnapshotFileType result : SnapshotFileType.values()) {
        if (result.toString()
                  .equalsIgnoreCase(n.trim())
        ) {
          return result;
        }
      }
      return null;
    }


    public static String valuesList() {
      // The constant names are joined with commas by the project's string utility, in declaration
      // order.
      return DVTStringUtil.joinIterable(Arrays.asList(SnapshotFileType.values()), ",");
    }
  }


}
