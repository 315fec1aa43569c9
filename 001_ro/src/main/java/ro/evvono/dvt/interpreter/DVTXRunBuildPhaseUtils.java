/*
 * Holds the names, messages and file names used by the run-build-phase launch, and manages the
 * workspace copy of its custom dialog. getOrCreateUserDialogFile looks for the dialog in the user
 * folder of the DVT-Settings project. It keeps that file only while its first XML node matches
 * DVT_DETAILS_MARKER, and otherwise writes a fresh copy from a resource bundled next to this
 * interface.
 */
package ro.evvono.dvt.interpreter;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.settings.DVTSConstants;

public interface DVTXRunBuildPhaseUtils {
    public static final String UVM_ROOT = "uvm_root";
    public static final String OVM_ROOT = "ovm_root";
    public static final String UVM_PKG_ROOT = "uvm_pkg::uvm_root";
    public static final String OVM_PKG_ROOT = "ovm_pkg::ovm_root";

    /**
     * Lists both the bare and the package-qualified forms of the two root class names, so a lookup
     * in this list matches either spelling.
     */
    public static final List<String> ROOT_NAMES = Arrays.asList(UVM_ROOT, OVM_ROOT, UVM_PKG_ROOT, OVM_PKG_ROOT);

    public static final String RUN_BUILD_PHASE_CONFIG_TYPE = "ro.evvono.dvt.launch.DVTRunBuildPhaseConfigurationType";
    public static final String DEFAULT_DIALOG_FILE = "RunAllDefaultCustomDialog.swtxml"; 
    public static final String RUNTIME_ARGS_LABEL = "Runtime arguments:";

    public static final String DIALOG_VERSION = "4";
    public static final String SWTXML_EXTENSION = ".swtxml";
    
    public static final String ERROR_TITLE = "DVT Run Build Phase Error";
    public static final String MISSING_TEST_NAME_MESSAGE = "Must provide test name!";
    public static final String TEST_CLASS_NOT_FOUND_MESSAGE = "Could not find test class with name %s!";
    public static final String CUSTOM_DIALOG_TEST_NAME_MESSAGE =
            "Custom dialog should include at least the test name";
    
    public static final String DVT_EXTENSION = ".dvt";
    /**
     * Because the marker embeds DIALOG_VERSION, changing that constant makes every existing user
     * dialog fail the version check below and get replaced on its next lookup.
     */
    public static final String DVT_DETAILS_MARKER = 
            "[dvt_details: build_phase_dialog_version=\"" + DIALOG_VERSION + "\"]";

    public static IFolder getDvtFolder(final String projectName) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(".dvt");
    }
    
    // Copies the bundled dialog into the workspace if it does not exist or its version is outdated.
    public static IFile getOrCreateUserDialogFile(final String fileName) throws Exception {
        IFolder folder = ResourcesPlugin.getWorkspace().getRoot()
                .getProject("DVT-Settings").getFolder("user");
        // Refreshing one level deep lets exists() see dialog files that were added or removed on
        // disk outside the workspace.
        folder.refreshLocal(IResource.DEPTH_ONE, null);
        IFile userDialog = folder.getFile(fileName);
        
        if(userDialog.exists()) {
            // The check is an exact string match between the parsed document's first child node
            // and the marker; any other first node counts as outdated and the file is deleted and
            // recreated.
            final String currentVersion = XVMBuildPhaseXMLParser
                    .getDocument(new File(userDialog.getLocation().toOSString()))
                    .getFirstChild().toString();
            final boolean versionChanged = !DVT_DETAILS_MARKER.equals(currentVersion);
            
            if(versionChanged) {
                userDialog.delete(true, null);
            } else {
                return userDialog;
            }
        }

        
        // Any file name other than DEFAULT_DIALOG_FILE gets the UVM elaboration dialog as its
        // source, while the workspace file keeps the requested name.
        final String dialog = fileName.equals(DEFAULT_DIALOG_FILE) ? "RunAllDefaultCustomDialog.swtxml" : "UVM_Elaboration_CustomDialog.swtxml";

        try (InputStream stream = DVTXRunBuildPhaseUtils.class.getResource(dialog).openStream()) {
            userDialog.create(stream, DVTSConstants.enabled, null);
        }
        
        return userDialog;
    }
}
