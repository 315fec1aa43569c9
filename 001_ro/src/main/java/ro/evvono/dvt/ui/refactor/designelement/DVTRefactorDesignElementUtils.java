/*
 * Static helpers for design-element refactorings that work on two views of one instance hierarchy:
 * DVTNode trees linked through parent, and String array paths whose parent is the same array
 * without its last entry. Path-based helpers reach reflection elements through the project's
 * elaboration memory, one lookup per path. The tree helpers find the lowest common ancestor of a
 * source and a destination, the child of that ancestor on each side, and the instances in between,
 * stepping over VHDL blocks and Verilog generate blocks. Text helpers read runs of whitespace from
 * an IDocument, and the predicates decide which elements or ports are excluded and whether a port
 * is connected on an instance.
 */
package ro.evvono.dvt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.refactor.connect.DVTNode;
import ro.evvono.dvt.utils.DVTDocumentUtils;

/**
 * Holds only static members and no state, so every call depends only on its arguments and on the
 * project's elaboration data.
 */
public class DVTRefactorDesignElementUtils {

    /**
     * Shared string constants; EMPTY_VALUE also fills the wrapper arguments that an operation
     * leaves unset in DVTRefactorInputWrapperFactory and starts the whitespace buffer in
     * readWhitespaceAfterDelimiter.
     */
    public static final String OUT_PORT_TYPE = "out_port";
    public static final String IN_PORT_TYPE = "in_port";
    public static final String CONNECT_ROOT_TYPE = "connect_root";
    public static final String WIRE_TYPE = "wire";
    public static final String EMPTY_VALUE = "";
    public static final String OUT_PORT_LABEL = "out_port";
    public static final String IN_PORT_LABEL = "in_port";
    public static final String CONNECT_ROOT_LABEL = "connect_root";
    public static final String STD_LOGIC_TYPE = "std_logic";
    public static final String EMPTY_DEFAULT = "";
    public static final String NEW_PORT_NAME = "new_port";
    public static final String NEW_PARAMETER_NAME = "new_parameter";
    public static final String NEW_GENERIC_NAME = "new_generic";

    /**
     * Climbs parent links while the node holds a VHDL block or a Verilog generate block, returning
     * the first node that holds neither (possibly the node itself). Returns null when the chain
     * runs out while still inside blocks.
     */
    public static DVTNode unwrapBlockNode(DVTNode node) {
        if(node == null) return null;

        
        if((node.rfElement instanceof IRfBlockElement) && 
                (((IRfBlockElement)node.rfElement).getKind() == ElementKind.VHDL_BLOCK ||
                ((IRfBlockElement)node.rfElement).getKind() == ElementKind.VLOG_GENERATE)) {
                
            return unwrapBlockNode(node.parent);
        }
        
        return node;
    }

    /**
     * Path form of unwrapBlockNode: each step looks up the element in the elaboration, and the
     * recursion climbs to the parent path while that element is a block.
     */
    public static String[] unwrapBlockPath(String[] path, IProject project) {
        if(path == null) return null;
        
        IRfNamedElement element = findNamedElement(path, project);
        // A DummyInstance is judged by the design it wraps, so its kind is checked in place of the
        // instance's own.
        if(element instanceof DummyInstance) {
                element = ((DummyInstance)element).design;
        }
        
        if((element instanceof IRfBlockElement) &&
                (((IRfBlockElement)element).getKind() == ElementKind.VHDL_BLOCK ||
                ((IRfBlockElement)element).getKind() == ElementKind.VLOG_GENERATE)) {
                    
            // For a one-entry path parentPath gives null, so a top-level block ends the recursion
            // with a null result.
            String parentPathList[] = parentPath(path);                    
            return unwrapBlockPath(parentPathList, project);
        }

        return path;            
    }

    /**
     * Returns null when the project has no elaboration manager or when no elaborated instance
     * matches the path, so callers must accept null for any path.
     */
    public static IRfNamedElement findNamedElement(String[] path, IProject project) {
        ELManager elabManager = RfMixedLangManager.getInstance().getELManager(project);
        
        if (elabManager == null) {
            return null;
        }
        
        // Converts the raw path into the key form that the elaboration memory expects before the
        // lookup.
        ElementPath elPath = ElementPath.create(path);
        ELInstance elabInstance = elabManager.getMemory().getInstance(elPath.toElaborationForm());
        
        if(elabInstance == null) {
            return null;
        }
        
        return elabInstance.getElement();
    }

    /**
     * Lowest common ancestor by identity: each ancestor of the source, nearest first, is checked
     * against every ancestor of the destination, so the first match is the deepest shared node.
     * This costs source depth times destination depth comparisons.
     */
    public static DVTNode findCommonNode(DVTNode sourceNode, DVTNode destNode) {
        DVTNode aux;
        DVTNode aux2;
        aux = sourceNode;
        while (aux != null) {
            
            aux2 = destNode;
            while (aux2 != null) {
                if (aux == aux2) {
                    return aux;
                }
                
                aux2 = aux2.parent;
            }

            aux = aux.parent;
        }
        // Reached only when the two parent chains never meet, i.e. the nodes are in different
        // trees.
        throw new RuntimeException("Source and Destination are not on the same tree!");
    }

    /**
     * Same search as findCommonNode but on paths compared by content; e.g. ["top","a","b"] and
     * ["top","c"] give ["top"], while ["x"] and ["y"] share no prefix and throw.
     */
    public static String[] findCommonPath(String[] sourcePath, String[] destPath) {
        String[] aux;
        String[] aux2;
        aux = sourcePath;
        while (aux != null) {

            aux2 = destPath;
            while (aux2 != null) {

                if (Arrays.equals(aux, aux2)) {
                    return aux;
                }

                aux2 = parentPath(aux2);
            }

            aux = parentPath(aux);
        }
        throw new RuntimeException("Source and Destination are not on the same tree!");
    }

    /**
     * Returns the path one level below path on the way to the other side; e.g. with path and the
     * source side both ["top"] and the target side ["top","c","d"], the walk tries
     * ["top","c","d"], then ["top","c"], whose parent is ["top"], so ["top","c"] is returned.
     */
    public static String[] findAncestorPath(String[] path, String[] pathOfCommonNodeSource, String[] pathOfCommonNodeTarget) {
        String[] aux;
        
        // When path is the source side, the step toward the target is wanted; the next block
        // covers the reverse case.
        if (Arrays.equals(path, pathOfCommonNodeSource)) {
            aux = pathOfCommonNodeTarget;
            while (aux != null) {
                if (Arrays.equals(parentPath(aux), path)) {
                    return aux;
                }
                aux = parentPath(aux);
            }
        }

        if (Arrays.equals(path, pathOfCommonNodeTarget)) {
            aux = pathOfCommonNodeSource;
            while (aux != null) {
                if (Arrays.equals(parentPath(aux), path)) {
                    return aux;
                }
                aux = parentPath(aux);
            }
        }

        // When path equals neither side, the step below it is searched only on the source chain.
        aux = pathOfCommonNodeSource;
        while (aux != null) {
            if (Arrays.equals(parentPath(aux), path)) {
                return aux;
            }

            aux = parentPath(aux);
        }

        throw new RuntimeException("Source and Destination are not on the same tree!");        
    }

    /**
     * Null and one-entry paths have no parent; otherwise a shortened copy is returned, so callers
     * may keep both arrays.
     */
    public static String[] parentPath(String[] path) {
        if ((path == null) || (path.length <= 1)) {
            return null;
        } else {
            return Arrays.copyOf(path, path.length - 1);
        }        
    }

    /**
     * Starts from the enclosing scope of elem, so elem itself is never returned even if it
     * matches. The walk stops after 1000 steps and returns null, which bounds it if scope links
     * ever form a cycle.
     */
    public static <T> T getEnclosingScopeOfType(IRfScopeElement elem, Class<T> type) {
        IRfScopeElement cur = elem;
        for (int i = 0; i < 1000; i++) {
            cur = cur.getEnclosingScope();
            if (cur == null) {
                return null;
            }
            
            if (type.isInstance(cur)) {
                return (T)cur;
            }            
        }
        return null;
    }

    /*
     * Collects the instance elements met while walking up from the source and the destination nodes
     * to the common ancestor node (which is itself not included).
     */
    public static List<IRfInstanceElement> collectInstancesBetween(DVTNode lcaNode, DVTNode sourceNode, DVTNode destNode) {
        List<IRfInstanceElement> retValue = new ArrayList<IRfInstanceElement>();

        for (int i = 0; i < 2; i++) {
            DVTNode aux;
            if (i == 0) {
                aux = sourceNode;
            } else {
                aux = destNode;
            }
            
            // Nodes are compared by identity, so lcaNode must be the same object found on both
            // parent chains.
            while (aux != lcaNode) {
                if (aux.rfElement instanceof IRfInstanceElement) {
                    retValue.add((IRfInstanceElement) aux.rfElement);
                }
                
                aux = aux.parent;
            }
        }
        
        return retValue;
    }

    /**
     * Path form of collectInstancesBetween; pathOfLcaNode must be a prefix of both other paths so
     * that each walk ends on it.
     */
    public static List<IRfInstanceElement> collectInstancesOnPaths(String[] pathOfLcaNode, String[] pathOfSourceNode, String[] pathOfDestNode,
                                                                   IProject prj, IProgressMonitor monitor) {
        List<IRfInstanceElement> retValue = new ArrayList<IRfInstanceElement>();

        for (int i = 0; i < 2; i++) {
            String[] aux;
            if (i == 0) {
                aux = pathOfSourceNode;
            } else {
                aux = pathOfDestNode;
            }

            while (!Arrays.equals(aux, pathOfLcaNode)) {
                // Checked once per path step, so a cancel takes effect before the next elaboration
                // lookup.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                IRfNamedElement elem = DVTRefactorDesignElementUtils.findNamedElement(aux, prj);

                // Paths with no elaborated instance give null, which fails this test and is
                // skipped like any other non-instance.
                if (elem instanceof IRfInstanceElement) {
                    IRfInstanceElement instance = (IRfInstanceElement) elem;
                    retValue.add(instance);
                }

                aux = parentPath(aux);
            }
        }

        return retValue;
    }
    
    /**
     * Finds a delimiter near offset and returns the whitespace that follows it, with comment text
     * skipped, or an empty string when no delimiter is found at or after stopOffset. Verilog
     * partitioning looks for ',' and VHDL partitioning for ';'; any other partitioning goes
     * straight to the '(' search.
     */
    public static String readWhitespaceAfterDelimiter(IDocument document, int offset, int stopOffset, String projectPartitioning) throws BadLocationException {
      try {
        if (document == null) {
            return "";
        }
        
        // An offset equal to the document length is still accepted, since it marks the end of the
        // text.
        if((offset < 0) || (offset > document.getLength())) {
            return "";
        }
        
        int commaOffset = -1;
        int parOffset = -1;
        
        if("__vlog_partitioning".equals(projectPartitioning)) {
            commaOffset = DVTDocumentUtils.scanForChar(',',
                    offset, false, 100, document, projectPartitioning);
        } else
        if("__vhdl_partitioning".equals(projectPartitioning)) {
            commaOffset = DVTDocumentUtils.scanForChar(';',
                    offset, false, 100, document, projectPartitioning);
        }
        
        int winnerOffset = -1;
        // The list delimiter wins only if found at or after stopOffset; otherwise an opening
        // parenthesis is searched for from the same offset.
        if((commaOffset >= 0) && (commaOffset >= stopOffset)) {
            winnerOffset = commaOffset;
        } else {
            parOffset = DVTDocumentUtils.scanForChar('(',
                    offset, false, 100, document, projectPartitioning);
            winnerOffset = parOffset;
        }
        
        if((winnerOffset < 0) || (winnerOffset < stopOffset)) {
            return "";
        }
        
        // Gathers line breaks and other whitespace from the delimiter on; the first non-whitespace
        // character outside a comment ends the scan and returns what was gathered.
        String resetType = EMPTY_VALUE;
        DVTCharacterScanner cs = new DVTCharacterScanner(
                100, document, winnerOffset, true);

        // characters inside comments are skipped
        int ch;
        while ((ch = cs.read()) != -1) {

            // The partition type at the scanner's current position tells whether the character
            // lies inside a VHDL or Verilog comment.
            String contentType =
                    ((IDocumentExtension3) document).getContentType(projectPartitioning, cs.getOffset(), false);
            if (!contentType.equals("__vhdl_ml_comment") &&
                    !contentType.equals("__vhdl_sl_comment") &&
                    !contentType.equals("__vlog_ml_comment") &&
                    !contentType.equals("__vlog_sl_comment")) {

                // Line breaks count as whitespace here too; they are kept in the result.
                if (((char) ch == '\n') || ((char) ch == '\r')) {
                    resetType += (char) ch;
                    continue;
                }

                if (Character.isWhitespace(ch)) {
                    resetType += (char) ch;
                    continue;
                } else {
                    return resetType;
                }
            }
        }
        return resetType;
        
    } catch (Exception e) {
        // Any failure, including a document without partition support, is logged and turned into
        // the empty string below, so callers never see the exception.
        DVTLogger.INSTANCE.logError(e);
    }
    
    return "";
}
    
/**
 * Trims the text and wraps it only where needed, e.g. "a, b" with "(" and ")" gives "(a, b)", and
 * " (x) " gives "(x)". Null or blank input gives "" with no prefix or suffix.
 */
public static String ensurePrefixSuffix(String isWithPar, String prefix, String suffix) {
        if (isWithPar == null) {
                isWithPar = "";
        } else {
                isWithPar = isWithPar.trim();
        }
        
        if (isWithPar.isEmpty()) {
                return "";
        }
                
        if (!isWithPar.startsWith(prefix)) {
                isWithPar = prefix + isWithPar;
        }
        if (!isWithPar.endsWith(suffix)) {
                isWithPar = isWithPar + suffix;
        }
        
        return isWithPar;
    }
    
    /**
     * Collects the whitespace run that the scanner reads from offset until the first
     * non-whitespace character, such as an indent. Each character goes in front of those already
     * gathered, so the result is in the reverse of the reading order.
     */
    public static String getWhitespaceBefore(int offset, IDocument document) {
        String ident = "";
        if (document == null) {
            return ident;
        }
        
        if((offset < 0) || (offset > document.getLength())) {
            return ident;
        }

        DVTCharacterScanner cs = new DVTCharacterScanner(500, document, offset, false);

        int ch;
        while ((((ch = cs.read()) != -1)) ) {
            if(Character.isWhitespace(ch)) {
                ident = (char)ch + ident;
            } else
            if (((char)ch == '\n') || ((char)ch == '\r')) {
                ident = (char)ch + ident;
            } else {
                break;
            }
        }

        return ident;
    }
    
    /**
     * Returns true when path is the source or one of its ancestors and false when it is the
     * destination or an ancestor of the destination only. Because the source chain is checked
     * first, a shared ancestor such as the common root gives true, as does a path on neither
     * chain.
     */
    public static boolean isBeforeInTree(String[] path, String[] pathOfSourceNode, String[] pathOfDestNode) {
        if (Arrays.equals(path, pathOfSourceNode)) {
            return true;
        }
        if (Arrays.equals(path, pathOfDestNode)) {
            return false;
        }
        
        {
            String aux[] = pathOfSourceNode;
            while (aux != null) {
                if (Arrays.equals(aux, path)) {
                    return true;
                }
                aux = parentPath(aux);
            }
        }
        
        {
            String aux[] = pathOfDestNode;
            while (aux != null) {
                if (Arrays.equals(aux, path)) {
                    return false;
                }
                aux = parentPath(aux);
            }
        }
        
        return true;
    }
    
    /**
     * Returns false when path is either node or an ancestor of either; e.g. ["top"] is inside for
     * the source ["top","a"], while ["top","b"] is outside both of ["top","a"] and ["top","c"].
     */
    public static boolean isOutsideBothTrees(String[] path, String[] pathOfSrcNode, String[] pathOfDestNode) {
        {
            String aux[] = pathOfSrcNode;
            while (aux != null) {
                if (Arrays.equals(aux, path)) {
                    return false;
                }
                aux = parentPath(aux);
            }
        }
        
        {
            String aux[] = pathOfDestNode;
            while (aux != null) {
                if (Arrays.equals(aux, path)) {
                    return false;
                }
                aux = parentPath(aux);
            }
        }

        return true;
    }
    
    /**
     * Returns false only when path1 is a non-empty prefix of path2 or equal to it; e.g.
     * ["top","a"] against ["top","a","b"] gives false, while ["top","b"] against it, or any null
     * or empty path, gives true.
     */
    public static boolean isDifferentPath(String[] path1, String[] path2) {
        if((path1 == null) || (path1.length == 0) || (path2 == null) || (path2.length == 0)) {
            return true;
        }
        
        if(path1.length > path2.length) {
            return true;
        }
        
        for(int i = 0; i < path1.length; i++) {
            if(!path1[i].equals(path2[i])) {
                return true;
            }
        }
        
        return false;
    }

    public static boolean isBlockElement(IRfNamedElement element) {
        if((element instanceof IRfBlockElement) && (
                (((IRfBlockElement)element).getKind() == ElementKind.VLOG_GENERATE) ||
                (((IRfBlockElement)element).getKind() == ElementKind.VHDL_BLOCK))) {
                    
            return true;
        }

        return false;
    }

    /**
     * Looks up at most one elaborated instance for the element and checks whether it resolves to a
     * predefined gate. Non-instances and projects without elaboration memory give false.
     */
    public static boolean isPredefinedGateInstance(IRfNamedElement element, IProject project) {
        if(!(element instanceof IRfInstanceElement)) {
            return false;
        }

        IELMemory mem = RfMixedLangManager.getInstance().getELMemory(project);
        if(mem == null) {
            return false;
        }

        List<ELInstance> listElabInst = mem.findInstancesFor((IRfInstanceElement)element, 1);
        if((listElabInst == null) || listElabInst.isEmpty()) {
            return false;
        }
        
        ELInstance ei = listElabInst.get(0);
        if(ei == null) {
            return false;
        }
        
        IRfNamedElement named = ei.getNamedElement(true);
        return (named instanceof IRfPredefinedGate);
    }

    /**
     * Excludes anything other than a design, instance or port, and also VHDL or Verilog generate
     * blocks and instances of predefined gates.
     */
    public static boolean isExcludedElement(IRfNamedElement element, IProject project) {
        if(!((element instanceof IRfDesignElement) || (element instanceof IRfInstanceElement) || (element instanceof IRfPortElement))) {
            return true;
        }

        if(isBlockElement(element)) {
            return true;
        }

        if(isPredefinedGateInstance(element, project)) {
            return true;
        }

        return false;
    }

    /**
     * A port is also excluded when its enclosing scope is an excluded element, e.g. a port of a
     * block or of a predefined gate.
     */
    public static boolean isExcludedPort(IRfNamedElement element, IProject project) {
        if(isExcludedElement(element, project)) {
            return true;
        }

        if((element instanceof IRfPortElement) &&
                (element.getEnclosingScope() instanceof IRfNamedElement) &&
                (isExcludedElement((IRfNamedElement)element.getEnclosingScope(), project))) {
                    
            return true;
        }

        return false;
    }

    /**
     * Visits the operator expressions under the instance and sets the single array slot to true
     * once an operator whose left side refers to the port is not reported as unconnected by
     * PortConnectionUtils. The one-element array lets the anonymous visitor write the result, and
     * the slot starts at false so an unmatched port reads as not connected.
     */
    public static Boolean[] isPortConnected(final IRfPortElement port, final IRfInstanceElement inst) {
        final Boolean out[] = new Boolean[1];
        out[0] = false;

        inst.visitHidObject(null, new IHidVisitor() {

            public boolean markIfConnected(HidOperator hid) {

                IHidObject left = hid.getLHValue();
                // Operators whose left side is not a plain Hid cannot name the port and are passed
                // over.
                if (!(left instanceof Hid)) {
                    return true;
                }

                Hid leftHid = (Hid) left;
                IRfNamedElement elem = leftHid.getElement();
                
                if (port.equals(elem)) {
                    Boolean unconnected = PortConnectionUtils.isUnconnected(hid);                    
                    if(!unconnected) {
                        out[0] = true;
                    }
                }
                // Every call returns true, including after a match is found.
                return true;
            }

            public Class<HidOperator> getType() {
                return HidOperator.class;
            }

            public boolean visit(IHidObject object) {
                HidOperator operator = (HidOperator) object;
                return markIfConnected(operator);
            }
        });
        return out;
    }
}
