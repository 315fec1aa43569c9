/*
 * Records a Verification Hierarchy View history entry as a project name plus an element path.
 * Instances are made only through the static factories, which return null for null input, for path
 * strings that are not valid and for projects with no batch project. The display name is the
 * class's factory register id when the path resolves to a class that has one, and the path's
 * stored element name otherwise. copy() keeps the path, project, timestamp, registration flag and
 * elaboration status, and takes new interpreter and elaboration-model flags. Equality compares the
 * path, the project name and the elaboration-model flag.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.actions.history.IVHHistoryItem;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;

public class VHHistoryItem extends HistoryItem implements IVHHistoryItem {

    /**
     * The superclass label is "[project] " followed by the path's nice string; the fallback
     * element name is taken from the path once, here.
     */
    private VHHistoryItem(String projectName, RfElementPath objectQName) {
        super("[" + projectName + "] " + objectQName.toNiceString());
        this.objectQName = objectQName;
        this.projectName = projectName;

        this.elementName = objectQName.getElementName();
    }

    /**
     * Returns null instead of throwing when an input is null or no batch project matches; the
     * stored name comes from the resolved project.
     */
    public static HistoryItem fromProjectAndPath(String projectName,
                                                 RfElementPath objectQName) {
        if (projectName == null || objectQName == null) {
            return null;
        }

        final IProject project = Utils.getBatchProjectFor(projectName);
        if (project == null) {
            DVTLogger.INSTANCE.logInfo(
                    "Unexpected history item for the Verification Hierarchy View: [" +
                            projectName + "] " + objectQName.toNiceString());
            return null;
        }

        return new VHHistoryItem(project.getName(), objectQName);
    }

    public static HistoryItem fromProjectAndPathString(String projectName,
                                                       String objectQNameStr) {
        if (projectName == null || objectQNameStr == null) {
            return null;
        }

        // Parses the string form; invalid paths are logged and dropped, and valid ones go through
        // fromProjectAndPath for the project check.
        final RfElementPath objectQName = RfElementPath.fromString(objectQNameStr, VHHistoryItem.class);
        if (!RfElementPath.isValid(objectQName)) {
            DVTLogger.INSTANCE.logInfo(
                    "Unexpected history item for the Verification Hierarchy View: [" +
                            projectName + "] " + objectQNameStr);
            return null;
        }

        return fromProjectAndPath(projectName, objectQName);
    }

    @Override
    public boolean equals(Object obj) {
        // Items with the same path and project but a different elaboration-model flag are not
        // equal; the interpreter flag, timestamp and status are not compared.
        if (obj instanceof VHHistoryItem) {
            VHHistoryItem other = (VHHistoryItem) obj;
            if (objectQName.equals(other.getObjectQName())
                    && projectName.equals(other.getProjectName())
                    && uvmElabModel == other.uvmElabModel) {
                return true;
            }

            return false;

        } else {
            return false;
        }
    }

    @Override
    public RfElementPath getObjectQName() {
        return objectQName;
    }

    @Override
    public LanguageKind getLanguage() {
        return LanguageKind.VLOG;
    }

    @Override
    public HistoryItem copy(boolean interpreterActive, boolean uvmElabModel) {
        // The copy is built through the private constructor, so its label and element name are
        // recomputed from the same project and path.
        final VHHistoryItem hi = new VHHistoryItem(projectName, objectQName);
        hi.interpreterActive = interpreterActive;
        hi.uvmElabModel = uvmElabModel;
        // The timestamp, registration flag and elaboration status are carried over by hand,
        // because the constructor does not set them.
        hi.addTimestamp(this.getTimestamp());
        if (this.isXvmAlreadyRegistered()) {
            hi.markAsXVMAlreadyRegistered();
        }

        hi.setUvmElabStatus(this.getUvmElabStatus());

        return hi;
    }

    @Override
    public boolean isInterpreterActive() {
        return interpreterActive;
    }

    @Override
    public boolean hasUVMElabModel() {
        return uvmElabModel;
    }

    public VHHistoryItemUVMElabStatus getUvmElabStatus() {
        return uvmElabStatus;
    }

    public void setUvmElabStatus(VHHistoryItemUVMElabStatus uvmElabStatus) {
        this.uvmElabStatus = uvmElabStatus;
    }

    /**
     * Resolves the path against the current project on each call; a null path gives null.
     */
    public IRfNamedElement getNamedElement() {
        if (objectQName == null) {
            return null;
        }

        return objectQName.toNamedElement(getProject());
    }

    @Override
    public int hashCode() {
        // Adds the superclass hash to the project and path hashes; items that differ only in the
        // elaboration-model flag share a hash.
        return super.hashCode() + projectName.hashCode() + objectQName.hashCode();
    }

    @Override
    public String toString() {
        return objectQName.toString();
    }

    /**
     * Both flags start false and are set only through copy().
     */
    private boolean interpreterActive;
    private boolean uvmElabModel;

    private VHHistoryItemUVMElabStatus uvmElabStatus;

    private RfElementPath objectQName;
    private String projectName;
    private String elementName;
    /**
     * Set by markAsXVMAlreadyRegistered and carried by copy(); nothing in this class clears it.
     */
    private boolean xvmAlreadyRegistered;

    public String getProjectName() {
        return projectName;
    }

    @Override
    public IProject getProject() {
        // The project is looked up by name on every call, so it follows the current workspace
        // rather than a cached handle.
        if (projectName == null) {
            return null;
        }

        return Utils.getBatchProjectFor(projectName);
    }

    @Override
    public String getElementName() {
        // Resolves the element on every call; non-class elements and classes with no factory
        // register id fall back to the stored name.
        final IRfNamedElement elem = objectQName.toNamedElement(getProject());
        if (!(elem instanceof RfClass)) {
            return elementName;
        }
        
        final String xvmFactoryRegisterId = ((RfClass) elem).computeXVMFactoryRegisterId();
        if (xvmFactoryRegisterId != null) {
            return xvmFactoryRegisterId;
        }
        
        return elementName;
    }
    
    @Override
    public String getDisplayText() {
        return getElementName();
    }

    @Override
    public void markAsXVMAlreadyRegistered() {
        this.xvmAlreadyRegistered = true;
    }

    public boolean isXvmAlreadyRegistered() {
        return xvmAlreadyRegistered;
    }
    
}
