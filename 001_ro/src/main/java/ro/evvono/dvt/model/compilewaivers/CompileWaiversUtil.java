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
 * Single shared instance; the tree and the path hold state for one project at a time.
 */
public class CompileWaiversUtil {

	private static final CompileWaiversUtil instance = new CompileWaiversUtil();

	private CompileWaiversUtil() {
		
	}
	
	public static CompileWaiversUtil getInstance() {
		return instance;
	}
	
	private static final String tempFilePrefix = "temp";
	private static final String tempFileSuffix = ".tmp";
	
	private CompileWaiversTreeNode root = new CompileWaiversTreeNode();

	private String path;
	private String projectName;
	
	/**
	 * Sets the initial waiver file path for a project
	 */
	public void setWaiversFile(IProject project) {
		IFile waiversFile = project.getFile(CompileWaiversConstants.waiversFilePath);
		if(waiversFile==null) {
			return;
		}
		IPath waiversPath = waiversFile.getLocation();
		if(waiversPath==null) {
			return;
		}
		setPath(waiversPath.toFile().getAbsolutePath());
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public CompileWaiversTreeNode getRoot() {
		return root;
	}

	public void setProjectName(String name2) {
		projectName = name2;		
	}

	/**
	 * Rebuilds the whole compile waivers tree for the given project.
	 * @param project the project
	 * @param filesFromSettings the waiver files collected so far
	 * @return the set of all top compile waivers files
	 */
	public Set<File> collectWaiverFiles(IProject project, List<File> filesFromSettings) {
		// Must compute the merge of the given files and
		// the BJ ones.
		Set<File> waiversFiles = mergeWaiverFiles(project, filesFromSettings);
		// Rebuild the compile waivers tree with the updated search path 
		rebuildTree(project.getName());
		for(File file: waiversFiles) {
			addNode(file, null);
		}
		return waiversFiles;
	}
	
	/**
	 * Computes an union between the given waiver files and the ones collected from the batch project (BJ)
	 * 
	 * @param project the project
	 * @param filesFromSettings the waiver files collected so far
	 * @return the merged set of waiver files
	 */
	private Set<File> mergeWaiverFiles(IProject project, List<File> filesFromSettings) {
		// use LinkedHashSet to maintain the same order
		Set<File> merged = new LinkedHashSet<>(filesFromSettings);
		//files from BJ
		Set<File> fileSetBj = BuildConfigManager.getFileSetBj(project);
		if(fileSetBj!=null) {
			merged.addAll(fileSetBj);
		}
		return merged;
	}

	/**
	 * Rebuilds the compile waivers tree
	 * @param projName the new project name
	 */
	private void rebuildTree(String projName) {
		// set the new project name
		setProjectName(projName);
		// clear previous nodes
		clearNodes(root);
	}
	
	private void clearNodes(CompileWaiversTreeNode node) {
		List<CompileWaiversTreeNode> children = node.getChildren();
		// Children are cleared depth-first before the node itself, so no subtree keeps references.
		for (CompileWaiversTreeNode child : children) {
			clearNodes(child);
		}
		node.clear();
	}
	
	public void addNode(File waiversFile, String parentPath) {
		// add the node
		findNode(root, parentPath).addChild(new CompileWaiversTreeNode(buildNodeLabel(waiversFile), waiversFile.getAbsolutePath()));
	}

	/**
	 * Breadth-first search by absolute path under top; an unknown or null path falls back to top,
	 * so the node is attached at the top level.
	 */
	private CompileWaiversTreeNode findNode(CompileWaiversTreeNode top, String pathToChild) {
		if (pathToChild == null) {
			return top;
		}
		Queue<CompileWaiversTreeNode> queue = new LinkedList<CompileWaiversTreeNode>();
		queue.add(top);
		// The queue is never empty here because top was just added.
		CompileWaiversTreeNode node = queue.remove();
		while (node != null) {
			if(pathToChild.equals(node.getPath())) {
				return node;
			}
			queue.addAll(node.getChildren());
			node = queue.poll();
		}
		return top;
	}
	
	// Build a description for a child node starting with the file name
	private String buildNodeLabel(File waiversFile) {
		if (waiversFile == null) {
			return ""; //$NON-NLS-1$
		}
		// get a list with 1 or 2 elements
		// file name and maybe parent folder name
		List<String> elements = getPathParts(waiversFile);
		if (elements.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		// build label
		StringBuilder builder= new StringBuilder(CompileWaiversConstants.abbreviationPrefix);
		if (elements.size() == 2) {
			// add also parent folder, unless the label gets too long
			if(elements.get(0).length() + elements.get(1).length() > 58) {
				// name too long; just display file name
				builder.append(elements.get(0));
			}
			else {
				// show also parent folder name, followed by file name
				builder.append(elements.get(1)).append(System.getProperty("file.separator")).append(elements.get(0)); //$NON-NLS-1$
			}
		}
		else {
			builder.append(elements.get(0));
		}
		//check readonly
		if (isReadOnly(waiversFile)) {
			builder.append(" [readonly]");
		} else if (!waiversFile.exists()) {
			builder.append(" [file will be created]");
		}
		return builder.toString();
	}

	/**
	 * Gets a list that contains the parted file path
	 * @param file a file
	 * @return the parts of the path of the file
	 */
	private List<String> getPathParts(File file) {
		List<String> parts = new ArrayList<>(2);
		String fileName = file.getName();
		if(fileName==null) {
			return parts;
		}
		// add the file name as the first segment
		parts.add(fileName);
		File parent = file.getParentFile();
		if(parent==null) {
			return parts;
		}
		String parentName = parent.getName();
		if(parentName==null) {
			return parts;
		}
		// add the parent name as the second segment
		parts.add(parentName);
		return parts;
	}

	private boolean isReadOnly(File f) {
		if (f.exists()) {
			return !f.canWrite();
		}
		// the file does not exist; check whether a file can be created in its folder
		try {
			// A non-existent file counts as writable only if a temporary file can be created and
			// deleted in its folder; any IOException, including a missing folder, counts as
			// readonly.
			File tempFile = File.createTempFile(tempFilePrefix, tempFileSuffix, f.getParentFile());
			Files.delete(tempFile.toPath());
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	public void reloadIfChanged(IProject project) {
		// Reloads only when the project differs from the last collected one; edits to the files of
		// the same project do not trigger a reload here.
		if (projectName == null || !projectName.equals(project.getName())) {
			CompileWaiversManager.INSTANCE.loadWaivers(project);
			setPath(project.getFile(CompileWaiversConstants.waiversFilePath).getLocation().toFile().getAbsolutePath());
		}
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
        CompileWaiversTreeNode parentNode = findNode(rootNode, parentNodePath);
        CompileWaiversTreeNode newNode = new CompileWaiversTreeNode(buildLabel(file), file.getAbsolutePath());
        parentNode.addChild(newNode);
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

    public void ensureLoaded(IProject project) {

        // Reloads only when a different project, or none yet, was loaded.
        if (loadedProjectName == null || !loadedProjectName.equals(project.getName())) {
            CompileWaiversManager.INSTANCE.loadWaivers(project);
            setWaiversPath(project.getFile(CompileWaiversConstants.waiversFilePath).getLocation().toFile().getAbsolutePath());
        }

    }
}
