/*
 * Sorts source files into design and verification groups so that an invocation can be split
 * between them. isSplitFile and onFileEnd classify each file from its reflection definitions and
 * store the result per parser path. onFileEnd also promotes a file to verification when a file it
 * includes was already stored as verification. beginPath, processPath and endPath then walk paths
 * against that map, keeping the type of the group being built in currentType, which
 * appendSplitHeader turns into a label. The invocation-building and remainder hooks add nothing.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Class for design-verification management.
 */
class SplitInvocationDVStrategy implements SplitInvocationStrategy {

    private static final String VERIFICATION_LABEL = "VERIFICATION INVOCATION";
    private static final String DESIGN_LABEL = "DESIGN INVOCATION";

    private RfProject project;

    /**
     * Classification per parser path. isSplitFile stores only VERIFICATION, onFileEnd stores every
     * ended file, and the path hooks read it afterwards.
     */
    private Map<ParserPath, FileType> fileTypes;

    /**
     * Type of the group currently being assembled, starting as NONE.
     */
    private FileType currentType;

    private enum FileType {
        DESIGN, VERIFICATION, DONT_CARE, NONE;
    }

    public SplitInvocationDVStrategy(RfProject project) {
        this.project = project;
        this.fileTypes = new HashMap<>();
        this.currentType = FileType.NONE;
    }

    @Override
    public boolean isSplitFile(VlogFileInstance file) {
        ParserPath path = file.getParserPath();
        RfFileDef fileDef = project.getFileDefUsingParserPath(path);
        FileType type = classifyElement(fileDef);

        // A verification file is stored at once and reported as not a split file; any other type
        // returns true without being stored here.
        if (type == FileType.VERIFICATION) {
            fileTypes.put(path, type);
            return false;
        }

        return true;
    }

    @Override
    public boolean shouldSplitFile(VlogFileInstance file) {
        ParserPath path = file.getParserPath();
        // True once any type, DONT_CARE and DESIGN included, has been stored for the path.
        return fileTypes.get(path) != null;
    }

    @Override
    public boolean matchesInvocation(String option, int line) {
        return false;
    }

    @Override
    public void onFileEnd(VlogFileInstance file) {
        ParserPath path = file.getParserPath();
        RfFileDef fileDef = project.getFileDefUsingParserPath(path);
        FileType type = classifyElement(fileDef);

        // A file that is not verification by its own definitions inherits it from an included file
        // whose stored type is VERIFICATION, e.g. a DONT_CARE file including a VERIFICATION file
        // is stored as VERIFICATION.
        if (type != FileType.VERIFICATION) {
            Collection<VlogFileInstance> includedInstances = file.getIncludedInstances();

            for (VlogFileInstance instance: includedInstances) {
                if (instance == null) {
                    continue;
                }

                FileType includedType = fileTypes.get(instance.getParserPath());
                if (includedType == FileType.VERIFICATION) {
                    type = FileType.VERIFICATION;
                    break;
                }
            }
        }

        fileTypes.put(path, type);
    }

    @Override
    public void beginPath(ParserPath path) {
        currentType = fileTypes.get(path);
    }

    @Override
    public void appendSplitHeader(StringBuilder invocationBuilder) {
        switch(currentType) {
            case DESIGN:
                invocationBuilder.append(DESIGN_LABEL);
                break;
            case VERIFICATION:
                invocationBuilder.append(VERIFICATION_LABEL);
                break;
        }
        // The separator is appended even for DONT_CARE or NONE, which add no label.
        invocationBuilder.append(" --- ");
    }

    @Override
    public boolean processPath(ParserPath path, OriginalInvocationState state) throws Exception {
        FileType pathType = fileTypes.get(path);

        // Returns true when nothing is pending or when the path's type conflicts with the group's
        // type, e.g. a DESIGN path while currentType is VERIFICATION, or the reverse. NONE paths
        // and pending DONT_CARE paths return false.
        switch(pathType) {
            case DESIGN:
                if (!state.pending || currentType == FileType.VERIFICATION) {
                    return true;
                }
                break;
            case VERIFICATION:
                if (!state.pending || currentType == FileType.DESIGN) {
                    return true;
                }
                break;
            case DONT_CARE:
                if (!state.pending) {
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public StringBuilder buildInvocation(OriginalInvocationState state, int endInvocationId) throws Exception {
        return new StringBuilder("");
    }

    @Override
    public boolean hasPendingInvocations() {
        return false;
    }

    @Override
    public StringBuilder buildRemainder() throws Exception {
        return new StringBuilder("");
    }

    @Override
    public void reset() {
        // Do nothing
    }

    @Override
    public void endPath(ParserPath path) {
        FileType pathType = fileTypes.get(path);
        // A DONT_CARE path keeps the type of the group it joins, so DESIGN followed by DONT_CARE
        // leaves currentType at DESIGN.
        this.currentType = pathType == FileType.DONT_CARE ? currentType : pathType;
    }

    /**
     * A class, package, program or checker child makes the element VERIFICATION and stops the
     * scan. A design element or bind instance child is classified recursively: a VERIFICATION
     * result ends the scan, and a DONT_CARE result counts as DESIGN. Null or unmatched children
     * leave DONT_CARE. Example: a module whose children include a class returns VERIFICATION
     * through the recursive call.
     */
    private FileType classifyElement(RfDefElement def) {
        FileType defType = FileType.DONT_CARE;
        Collection<RfDefElement> defChildren = def.getChildren();

        if (defChildren == null) {
            return defType;
        }

        for (RfDefElement child: defChildren) {
            RfNamedElement named = child.getNamedElement();

            if (named instanceof IRfDesignElement || named instanceof RfInstance.RfBindInstance) {
                defType = classifyElement(child);

                if (defType == FileType.VERIFICATION) {
                    break;
                }
                if (defType == FileType.DONT_CARE) {
                    defType = FileType.DESIGN;
                }
            } else if (named instanceof RfClass || named instanceof RfPackage ||
                named instanceof RfProgram || named instanceof RfChecker) {
                defType = FileType.VERIFICATION;
                break;
            }
        }
        return defType;
    }
}
