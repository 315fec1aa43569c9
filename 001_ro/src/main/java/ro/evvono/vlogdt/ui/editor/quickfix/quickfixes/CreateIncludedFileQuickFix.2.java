package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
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

/**
 * The quick fix for generating a new included file.
 *
 */
public class CreateIncludedFileQuickFix extends BaseAbstractQuickFix implements ICreateFileQuickFixProposal {

    /** The empty string. */
    private static final String emptyText = "";

    /** The new file to be created. */
    private File file2;

    /** The Eclipse IPath object of the file to be created. */
    private Path path;

    /** The image displayed in the quick proposal list. */
    private Image image;

    /** Location of the line from where the new file should be created. */
    private int line;

    /** Location of the column from where the new file should be created. */
    private int column;

    /** The workspace dir. */
    private java.nio.file.Path workspaceDir;

    /**
     * Instantiates a quick fix for generating a file from an include directive that does not point to an existing file.
     *
     * @param marker
     *            the marker associated to the error that triggered this quick fix.
     * @param viewer
     *            the text viewer
     * @param file
     *            a {@link java.io.File} object representing the new file to be created
     * @param image
     *            image Image object associated to the new file Eclipse type
     * @param line
     *            the line
     * @param column
     *            the column
     * @param workspaceDir
     *            the workspace dir
     */
    public CreateIncludedFileQuickFix(IMarker marker, ITextViewer viewer, File file, Image image, int line, int column,
            java.nio.file.Path workspaceDir) {
        // The path is taken from the absolute file location once here, so every later prefix test,
        // relative path and display string uses the same absolute path.
        super(marker, viewer);
        this.file2 = file;
        this.path = new Path(file.getAbsolutePath());
        this.image = image;
        this.line = line;
        this.column = column;
        this.workspaceDir = workspaceDir;
    }

    @Override
    public void initDocument(IDocument document) throws Exception {
        super.initDocument(document);
        // The editor is looked up for the marker's resource after the base class has bound the
        // document, so later steps have a source editor to work with.
        sourceEditor = getOrInitEditor(resource);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        // No existing workspace file is edited by this fix, so the array returned is always empty.
        List<IFile> affectedFiles = new ArrayList<IFile>();
        return affectedFiles.toArray(new IFile[0]);
    }

    @Override
    public void finishChange(IDocument document, boolean force) throws Exception {

        // Each missing project, or a project with no local location, ends the change quietly and
        // creates no file.
        IRfSingleLangProject rfProject = defElement.getRfProject();
        if (rfProject == null) {
            return;
        }
        IProject project = rfProject.getProject();
        if (project == null) {
            return;
        }

        IPath projectLocation = project.getLocation();
        if (projectLocation == null) {
            return;
        }

        // The file is written to disk first, because the workspace refresh below and the auto link
        // both need the file to be there.
        createIncludedFile(file2, project);

        // Files under the project location become ordinary project members; any other path has to
        // be linked into the project.
        boolean newFileIsinProject = projectLocation.isPrefixOf(path);

        if (newFileIsinProject) {
            IFile file = project.getFile(path.makeRelativeTo(projectLocation));
            // A depth one refresh brings the new file into the workspace before properties are set
            // on it or an editor is opened.
            file.refreshLocal(IResource.DEPTH_ONE, null);
            PropertiesManager.setSessionProperty(file, PropertyTypes.IMPORTED_FILE_KEY,
                    IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012.id);
            resetModule();
            openEditor(file);
        } else {
            // files outside the project are linked into it
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // The link is created inside a workspace operation so that the resource changes run as
            // one batch.
            workspace.run(new IWorkspaceRunnable() {
                @Override
                public void run(IProgressMonitor monitor) throws CoreException {
                    DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, "QUICK_FIX",
                            new DVTAutoLinkManager.IAutoLinkOperation() {
                                @Override
                                public void apply(Map<IPath, LinkDescription> map) throws CoreException {

                                    Map<String, String> fileMappings = BuildConfigManager.getFileMappings(project);

                                    IFile file = DVTAutoLinkManager.getInstance().createAutoLink(project, path,
                                            fileMappings, null, false);

                                    // If no link could be created, the module is not reloaded and
                                    // no editor is opened.
                                    if (null == file) {
                                        return;
                                    }

                                    resetModule();
                                    openEditor(file);
                                }
                            }, false);
                }
            }, null);
        }
    }

    /**
     * Reset module.
     */
    public void resetModule() {
        // The module of the including file is reloaded so that the include directive resolves now
        // that the file exists. If there is no module, nothing is done.
        IVlogModule module = VlogModelManager.getInstance().getProjectModel().getModule(((IFile) resource));

        if (null == module) {
            return;
        }

        IPath filePath = Path.fromOSString(file2.getPath());

        // Cached link data for the new path is dropped before the reload, so the reload does not
        // use stale information.
        DVTAutoLinkManager.getInstance().removeFileInfo(filePath);

        ((VlogModule) module).reload();
    }

    /**
     * Creates the included file.
     * 
     * @param file
     *            to be included
     * @param project
     *            the project
     */
    public void createIncludedFile(File file, IProject project) {

        try {
            IPath rawLocation = project.getRawLocation();
            File parentFile;
            // A file outside the raw project location, or in a project with no raw location, is
            // written straight to disk together with any missing parent folders.
            if (rawLocation == null || !rawLocation.isPrefixOf(new Path(file.getAbsolutePath()))) {

                if (file.getParentFile() == null) {
                    return;
                }

                parentFile = file.getParentFile();
                Files.createDirectories(parentFile.toPath());
                DVTFileUtils.getInstance().writeToFile(file, emptyText, false);

                return;
            }

            // Inside the project the file is created through the workspace API, so parent folders
            // also become workspace resources.
            IFile fileInProject = project.getFile(new Path(file.getAbsolutePath()).makeRelativeTo(rawLocation));

            createResource(fileInProject, emptyText);

        } catch (Exception e) {
            // Any failure is logged, not rethrown; finishChange goes on to refresh or link even
            // when nothing was written.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Creates the resource.
     *
     * @param resource
     *            the resource
     * @param contents
     *            the contents
     * @throws CoreException
     *             the core exception
     */
    private void createResource(IResource resource, String contents) throws CoreException {

        // A null or already existing resource is left untouched, so existing content is never
        // overwritten.
        if (resource == null || resource.exists()) {
            return;
        }
        // Missing parents are created first, recursively, because a workspace file or folder
        // cannot be created under a parent that does not exist.
        if (!resource.getParent().exists()) {
            createResource(resource.getParent(), contents);
        }
        switch (resource.getType()) {
        case IResource.FILE:
            // resource is a file
            ByteArrayInputStream src = new ByteArrayInputStream(contents.getBytes());

            ((IFile) resource).create(src, IResource.NONE, null);
            break;

        case IResource.FOLDER:
            // resource is a folder
            ((IFolder) resource).create(IResource.NONE, true, null);
            break;

        // Projects and the workspace root are never created here; the recursion stops at them.
        case IResource.PROJECT:
            // resource is a project
        case IResource.ROOT:
            // resource is the workspace root
        default:
        }
    }

    /**
     * Open editor for the new created file.
     *
     * @param newFile
     *            the new file
     */
    public void openEditor(IFile newFile) {

        IEditorPart editorPart = VlogQuickFixUtil.getInstance().getEditor(newFile);
        // Only DVT editors are handled. Any other editor, or none, leaves the fields unchanged.
        if (!(editorPart instanceof DVTEditor)) {
            return;
        }
        editor = (DVTEditor) editorPart;
        if (null == editor) {
            return;
        }
        document = editor.getDocument();
        // make new file saved
        editor.doSave(null);
        editor.setRevision(0);

        editor.refresh();
    }

    @Override
    public String getAdditionalProposalInfo() {
        StringBuilder toShowB = new StringBuilder();
        toShowB.append("Create file '").append(path.lastSegment()).append("' in '")
                .append(path.removeLastSegments(1)).append("'");
        return toShowB.toString();
    }

    @Override
    public Image getImage() {
        // Without an image supplied by the caller, the generic file outline icon is used.
        if (image == null) {
            return DVTImages.imageCache.get(DVTImages.OUTLINE_FILE);
        }
        return image;
    }

    @Override
    public void prepareChange(IDocument document, boolean force) throws Exception {

        IRfSingleLangProject rfProject = defElement.getRfProject();
        if (rfProject == null) {
            return;
        }
        IProject project = rfProject.getProject();
        if (project == null) {
            return;
        }

        IPath projectLocation = project.getLocation();
        if (projectLocation == null) {
            return;
        }

        boolean fileExists = file2.exists();

        // If the file is already on disk, nothing is created. The file is opened only once the
        // lookup finishes, and only if it is found in the build configuration.
        if (fileExists) {

            VlogQuickFixUtil.getInstance().getFile(project, path).thenAccept(fileExistsInBC -> {

                if (!fileExistsInBC) {
                    return;
                }

                IFile fileByPath = DVTFileUtils.getInstance().getFile(project, path.toOSString());
                if (null == fileByPath) {
                    return;
                }

                openEditor(fileByPath);
            });

        } else {

            // For a new file, only a placeholder change is recorded here; the file is actually
            // written in finishChange.
            textChange = new DVTDummyCreateFileChange(resource.getName(), (IFile) resource, path);
        }
    }

    /**
     * Gets the absolute OS path.
     *
     * @return the absolute OS path
     */
    public String getAbsoluteOsPath() {
        // A null path gives an empty string instead of throwing.
        return path == null ? emptyText : path.makeAbsolute().toOSString();
    }

    /**
     * Gets the line.
     *
     * @return the line
     */
    public int getLine() {
        return line;
    }

    /**
     * Gets the column.
     *
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    @Override
    public String getDisplayString() {
        StringBuilder toShowB = new StringBuilder();
        // Example: for path /w/inc/a.svh and workspaceDir inc, the text is "Create 'a.svh' in
        // '.../inc' (/w/inc)".
        toShowB.append("Create '").append(path.lastSegment()).append("' in '.../").append(workspaceDir.toString())
                .append("' (").append(path.removeLastSegments(1)).append(")");
        return toShowB.toString();
    }

    @Override
    public String getFileAbsolutePath() {
        return file2.getAbsolutePath();
    }
}
