/*
 * Models one source file as a node in a tree of file instances, keeping its absolute path, file
 * name, an index and a display label built from the name and index. Children are attached through
 * addChild, which also sets the child's parent link. The child list is created lazily, so
 * getChildren can return null. Several interface methods return fixed values.
 */
package ro.evvono.dvt.cdt.model.reflection;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class CDTFileInstance implements IDVTFileInstance, Serializable {

    private static final long serialVersionUID = 18125L;

    /**
     * Stays null until the first addChild call, so callers should test with hasChildren rather
     * than reading getChildren directly.
     */
    protected List<CDTFileInstance> children;

    private CDTFileInstance parent;

    private String fullPath;

    private String shortName;

    private int index;

    private String treeName;
    
    private ParserPath parserPath;

    /**
     * All fields stay null or zero here, so the path, name and label getters return null for an
     * instance built this way.
     */
    public CDTFileInstance() {
    }

    /**
     * For example, "/src/main.c" with index 2 gives shortName "main.c" and treeName "main.c [2]";
     * a root path such as "/" has no file name, so getFileName() returns null and the call throws
     * NullPointerException.
     */
    public CDTFileInstance(String absolutePath, int index) {
        fullPath = absolutePath;
        parserPath = new ParserPath(absolutePath);
        shortName = Paths.get(absolutePath).getFileName().toString();
        this.index = index;
        treeName = shortName + " [" + index + ']'; //$NON-NLS-1$
    }

    protected void setParent(CDTFileInstance parent) {
        this.parent = parent;
    }

    public CDTFileInstance getParent() {
        return parent;
    }

    public List<CDTFileInstance> getChildren() {
        return children;
    }

    /**
     * Duplicates are not checked, so adding the same child twice lists it twice.
     */
    public void addChild(CDTFileInstance child) {
        if (children == null) {
            children = new ArrayList<CDTFileInstance>();
        }

        child.setParent(this);
        children.add(child);
    }

    /**
     * The parameter hides the field of the same name; a null or empty list leaves this node
     * unchanged.
     */
    public void addChildren(List<CDTFileInstance> children) {
        if ((children == null) || children.isEmpty()) {

            return;
        }

        for (CDTFileInstance child : children) {
            addChild(child);
        }
    }

    public boolean hasChildren() {
        if ((children == null) || children.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Only drops the child from the list; the child's parent link keeps pointing at this node.
     */
    public void removeChild(CDTFileInstance child) {
        if (children != null) {
            children.remove(child);
        }
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getShortName() {
        return shortName;
    }

    public int getIndex() {
        return index;
    }

    public String getTreeName() {
        return treeName;
    }

    @Override
    public String toString() {
        return treeName;
    }

    /**
     * The path is turned into the '/'-separated portable form before the project lookup.
     */
    public IFile getFile(IProject proj) {
        return DVTFileUtils.getInstance().getFile(proj, new Path(fullPath).toPortableString());
    }

    public CommentsTable getComments() {
        return null;
    }

    public ParserPath getParserPath() {
        return parserPath;
    }

    /**
     * not required for C/C++
     */
    public void endDefElement(IRfDefElement defElement) {
    }

    /**
     * not applicable for C/C++ needed by general API
     */
    public int getInvocNumber() {
        return -1;
    }

    /**
     * not applicable for C/C++ needed by general API
     */
    public boolean isInstanceInScope(IRfNamedElement target) {
        return false;
    }

    /**
     * not applicable for now for C/C++ needed by general API
     */
    public boolean isValid() {
        return true;
    }
}
