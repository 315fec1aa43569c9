package ro.evvono.dvt.model.compilewaivers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;

/**
 * Singleton holding the waivers file tree and the name of the project it was built for.
 */
public class CompileWaiversUtil {

    //
    // Constructor
    //
    private static final CompileWaiversUtil instance = new CompileWaiversUtil();

    private CompileWaiversUtil() {
    }

    public static CompileWaiversUtil getInstance() {
        return instance;
    }

    /*
        This class implements the common functions for the 
        "compile waivers" files hierarchy.
    
        It holds the root node and the name of the project whose 
        waivers were loaded.
    
        A waiver file node added without a parent path, or whose parent 
        is not found, is attached to the root node.
    
        The label does not hold the full path, only the file name, 
        preceded by its parent directory name when both are short enough.
        The label also marks read-only files and files that will be created.
    */
    private CompileWaiversTreeNode rootNode = new CompileWaiversTreeNode();

    public void resolveWaiversPath(IProject project) {
        IFile waiversPathFile = project.getFile(CompileWaiversConstants.waiversFilePath);
        if (waiversPathFile == null) {
            return;
        }
        IPath waiversPathIPath = waiversPathFile.getLocation();
        if (waiversPathIPath == null) {
            return;
        }
        setWaiversPath(waiversPathIPath.toFile().getAbsolutePath());
    }

    public void setWaiversPath(String waiversPath) {
        this.waiversPath = waiversPath;
    }

    public String getWaiversPath() {
        return this.waiversPath;
    }

    public CompileWaiversTreeNode getRootNode() {
        return this.rootNode;
    }

    private String waiversPath;
    private String loadedProjectName;

    public void setLoadedProjectName(String projectName) {
        loadedProjectName = projectName;
    }

    /**
     * Rebuilds the tree from scratch; every file becomes a direct child of the root since no
     * parent is given.
     */
    public Set<File> collectWaiverFiles(IProject project, List<File> preferenceFiles) {

        Set<File> waiverFiles = gatherWaiverFiles(project, preferenceFiles);

        resetTree(project.getName());

        for (File file : waiverFiles) {
            addWaiverFile(file, null);
        }

        return waiverFiles;
    }

    private Set<File> gatherWaiverFiles(IProject project, List<File> preferenceFiles) {
        // LinkedHashSet keeps preference files first, then build config files, and drops
        // duplicates.
        Set<File> waiverFiles = new LinkedHashSet<>(preferenceFiles);
        Set<File> filesFromBuildConfig = BuildConfigManager.getWaiverFiles(project);
        if (filesFromBuildConfig != null) {
            waiverFiles.addAll(filesFromBuildConfig);
        }
        return waiverFiles;
    }

    private void resetTree(String projectName) {
        setLoadedProjectName(projectName);
        clearTree(rootNode);
    }

    private void clearTree(CompileWaiversTreeNode rNode) {
        for (CompileWaiversTreeNode child : rNode.getChildren()) {
            clearTree(child);
        }
        rNode.clear();
    }
    
    public void addWaiverFile(File file, String parentNodePath) {
        CompileWaiversTreeNode parentNode = findNode(parentNodePath);
        CompileWaiversTreeNode newNode = new CompileWaiversTreeNode(buildLabel(file), file.getAbsolutePath());
        parentNode.addChild(newNode);
    }

    /**
     * Breadth-first search by exact path; falls back to the root when the path is null or not
     * found.
     */
    private CompileWaiversTreeNode findNode(String path) {

        // if parent is null, then the node we search for is a main node = root child
        if (path == null) {
            return rootNode;
        }

        // load a queue = breadth first search
        Queue<CompileWaiversTreeNode> queue = new LinkedList<>();
        queue.add(rootNode);
        CompileWaiversTreeNode tempNode = queue.remove();

        // pop objects from the queue and check if their path is the parent path
        while (tempNode != null) {

            if (path.equals(tempNode.getPath())) {
                return tempNode;
            }
            queue.addAll(tempNode.getChildren());
            // poll returns null once the queue is empty, which ends the loop.
            tempNode = queue.poll();
        }

        // if we come here, then we haven't found the parent
        // lets hook the new waiverFile node to the root node
        return rootNode;
    }

    private String buildLabel(File file) {

        if (file == null) {
            return "";
        }

        List<String> components = pathComponents(file);
        if (components.isEmpty()) {
            return "";
        }

        StringBuilder label = new StringBuilder(CompileWaiversConstants.abbreviationPrefix);
        // Example: "cfg" and "waivers.xml" total 14 characters, at most 58, giving
        // ".../cfg/waivers.xml".
        if (components.size() == 2 && components.get(0).length() + components.get(1).length() <= CompileWaiversConstants.maxPathLength) {
            label.append(components.get(1)).append(System.getProperty("file.separator")).append(components.get(0));
        } else {
            label.append(components.get(0));
        }

        // Read-only takes precedence, so a missing file in an unwritable directory is labelled
        // read-only, not to be created.
        if (isReadOnly(file)) {
            label.append(CompileWaiversConstants.readonlyFileMarker);
        } else if (!file.exists()) {
            label.append(CompileWaiversConstants.createdFileMarker);
        }

        return label.toString();
    }

    private List<String> pathComponents(File file) {

        List<String> components = new ArrayList<>(2);

        String baseName = file.getName();
        if (baseName == null) {
            return components;
        }
        components.add(baseName);

        File parent = file.getParentFile();
        if (parent == null) {
            return components;
        }

        String parentName = parent.getName();
        if (parentName == null) {
            return components;
        }
        components.add(parentName);

        return components;
    }

    private boolean isReadOnly(File file) {

        if (file.exists()) {
            return !file.canWrite();
        }

        // a missing file is writable if a temporary file can be created in its directory
        try {
            // Creating and deleting a temp file tests write access to the directory; any IO
            // failure counts as read-only.
            Files.delete(File.createTempFile(tempFilePrefix, tempFileSuffix, file.getParentFile()).toPath());
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    private static final String tempFilePrefix = "temp";
    private static final String tempFileSuffix = ".tmp";

    public void ensureLoaded(IProject project) {

        // Reloads only when a different project, or none yet, was loaded.
        if (loadedProjectName == null || !loadedProjectName.equals(project.getName())) {
            CompileWaiversManager.INSTANCE.loadWaivers(project);
            setWaiversPath(project.getFile(CompileWaiversConstants.waiversFilePath).getLocation().toFile().getAbsolutePath());
        }

    }
}
