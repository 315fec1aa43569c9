/*
 * Creates a missing included file and opens it in the editor. prepareChange either just opens the
 * file when it already exists, or sets a placeholder create-file change; finishChange then writes
 * an empty file to disk. A file under the project's location is refreshed as a workspace file,
 * marked with a language syntax and opened, while any other file is made reachable through an auto
 * link created inside a workspace operation. Both paths rebuild the module of the marker's file
 * before opening, so the new file is resolved by the model.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DVTDummyCreateFileChange;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ICreateFileQuickFixProposal;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.VlogModule;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class CreateIncludedFileQuickFix extends BaseAbstractQuickFix
    implements ICreateFileQuickFixProposal {

  /**
   * The file to create on disk and its absolute path as an Eclipse path, used for both the
   * location checks and the display strings.
   */
  private File file;
  private Path eclipsePath;
  private static final String EMPTY_CONTENT = "";
  private Image icon;
  private int markerStart;
  private int markerEnd;
  /**
   * Shown as the folder hint in the display string, after a leading "...".
   */
  private java.nio.file.Path relativePath;

  public CreateIncludedFileQuickFix(IMarker lintMarker, ITextViewer viewer, File f,
      Image icon, int markerStart, int markerEnd, java.nio.file.Path relativePath) {
    super(lintMarker, viewer);
    file = f;
    eclipsePath = new Path(file.getAbsolutePath());
    this.icon = icon;
    this.markerStart = markerStart;
    this.markerEnd = markerEnd;
    this.relativePath = relativePath;
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    super.initDocument(document);
    // Caches the editor of the quick fix's resource after the base initialization.
    sourceEditor = getOrInitEditor(resource);

  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // Always an empty array; no file is reported as changed by this fix.
    ArrayList<IFile> temp = new ArrayList<>();
    return temp.toArray(new IFile[0]);
  }

  @Override
  public void finishChange(IDocument document, boolean mightNeedImports) throws Exception {
    IRfSingleLangProject rfProject = defElement.getRfProject();
    if (rfProject == null) {
      return;
    }

    IProject iProject = rfProject.getProject();
    if (iProject == null) {
      return;
    }

    IPath location = iProject.getLocation();
    if (location == null) {
      return;
    }

    // The file is written before the branch, so both the workspace file and the auto link point at
    // existing content.
    createFileOnDisk(file, iProject);
    // Only a path under the project's location maps to a workspace file by making it relative; any
    // other path needs a link.
    if (location.isPrefixOf(eclipsePath)) {
      IFile iFile = iProject.getFile(eclipsePath.makeRelativeTo(location));
      // The refresh lets the workspace see the file just written to disk.
      iFile.refreshLocal(IResource.DEPTH_ONE, null);
      // A session property lives only in memory, so the syntax mark is not stored with the file.
      PropertiesManager.setSessionProperty(iFile, PropertyTypes.LANGUAGE_SYNTAX,
          IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012.id);
      refreshModule();
      openInEditor(iFile);
    } else {

      // Running inside a workspace runnable batches the resource changes of the link creation into
      // one operation.
      ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
        @Override

        public void run(IProgressMonitor monitor) throws CoreException {

          // manually create a link to the external file or folder

          DVTAutoLinkManager.IAutoLinkOperation operation = new DVTAutoLinkManager.IAutoLinkOperation() {

            @Override
            public void apply(Map<IPath, LinkDescription> linksToCreate) throws CoreException {

              Map roots = BuildConfigManager.getAutoLinkRoots(iProject);
              // A null result means no link was created, and then the module is neither rebuilt
              // nor opened.
              IFile iFile = DVTAutoLinkManager.getInstance().createAutoLink(iProject, eclipsePath,
                  roots, null, false);

              if (iFile == null) {
                return;
              }
              refreshModule();
              openInEditor(iFile);
            }
          };
          DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(iProject, "QUICK_FIX",
              operation, false);
        }
      }, null);

    }

  }

  public void refreshModule() {

    IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule((IFile) marker);
    if (module == null) {
      return;
    }

    // refresh the file model for the created file to allow to open it from its model
    // clear cache from auto link manager to allow new links to be parsed
    IPath path = Path.fromOSString(file.getPath());
    DVTAutoLinkManager.getInstance().removeFileInfo(path);

    // rebuild the file module
    ((VlogModule) module).rebuildNow();

  }

  /**
   * Errors are logged, not thrown, so finishChange goes on to refresh and open even if writing
   * failed.
   */
  public void createFileOnDisk(File file, IProject project) {
    try {
      IPath rawLocation = project.getRawLocation();
      // Under the project's raw location the file is created through the workspace API, which also
      // creates missing parent folders; elsewhere java.nio creates the directories and the empty
      // file is written directly.
      if (rawLocation != null && rawLocation.isPrefixOf(new Path(file.getAbsolutePath()))) {
        createResource(project.getFile(new Path(file.getAbsolutePath()).makeRelativeTo(rawLocation)),
            EMPTY_CONTENT);
      } else if (file.getParentFile() != null) {
        Files.createDirectories(file.getParentFile().toPath());
        DVTFileUtils.getInstance().writeToFile(file, EMPTY_CONTENT, false);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Does nothing for a resource that already exists; missing parents are created first,
   * recursively, so a file in two new folders creates both folders before the file.
   */
  private void createResource(IResource resource, String content) throws CoreException {
    if (resource == null || resource.exists()) {
      return;
    }
    if (!resource.getParent().exists()) {
      createResource(resource.getParent(), content);
    }
    switch (resource.getType()) {
      case IResource.FILE:
        ByteArrayInputStream source = new ByteArrayInputStream(content.getBytes());
        ((IFile) resource).create(source, IResource.NONE, null);
        break;
      case IResource.FOLDER:
        ((IFolder) resource).create(IResource.NONE, true, null);
        break;
      // Types other than file and folder, such as a project, are left as they are.
      default:
    }
  }

  public void openInEditor(IFile file) {
    IEditorPart editorPart = VlogQuickFixUtil.getInstance().getEditorPart(file);
    if (!(editorPart instanceof DVTEditor)) {
      return;
    }
    editor = (DVTEditor) editorPart;
    if (editor == null) {
      return;
    }
    document = editor.getDocument();
    // Saves, moves the last offset to the start and resets the editor, so the new file is shown
    // from its top.
    editor.doSave(null);
    editor.setLastOffset(0);
    editor.reset();
  }

  @Override
  public String getAdditionalProposalInfo() {
    return "Create file '" + eclipsePath.lastSegment() + "' in '"
        + eclipsePath.removeLastSegments(1) + "'";
  }

  @Override
  public Image getImage() {
    if (icon == null) {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
    } else {
      return icon;
    }
  }

  @Override
  public void prepareChange(IDocument document, boolean iScanOnly) throws Exception {
    IRfSingleLangProject rfProject = defElement.getRfProject();
    if (rfProject == null) {
      return;
    }

    IProject iProject = rfProject.getProject();
    if (iProject == null) {
      return;
    }

    if (iProject.getLocation() == null) {
      return;
    }

    // An existing file is only opened, and only when it resolves to a workspace file; no change is
    // built, so textChange stays unset.
    if (file.exists()) {
      // The prompt result is handled asynchronously; the file is only opened when the prompt
      // reports it exists and it maps to a workspace file.
      VlogQuickFixUtil.getInstance().promptRebuildForObsoleteFile(iProject, eclipsePath)
          .thenAccept(exists -> {
            if (!exists) {
              return;
            }
            IFile path = DVTFileUtils.getInstance().getFile(iProject,
                eclipsePath.toOSString());
            if (path == null) {
              return;
            }
            openInEditor(path);
          });
    } else {
      // The placeholder change carries the target path; the file itself is only written in
      // finishChange.
      textChange = new DVTDummyCreateFileChange(resource.getName(), (IFile) resource, eclipsePath);
    }
  }

  public String getTargetPath() {
    if (eclipsePath == null) {
      return "";
    }
    // Returns an empty string instead of failing when no path is set.
    return eclipsePath.makeAbsolute().toOSString();
  }

  public int getMarkerStart() {
    return markerStart;
  }

  public int getMarkerEnd() {
    return markerEnd;
  }

  @Override
  public String getDisplayString() {
    // E.g. a path "/a/b/c.sv" with relative path "b" gives "Create 'c.sv' in '.../b' (/a/b)".
    return "Create '" + eclipsePath.lastSegment() + "' in '.../" + relativePath.toString() + "' ("
        + eclipsePath.removeLastSegments(1) + ")";
  }

  @Override
  public String getFilePath() {
    return file.getAbsolutePath();
  }

}
