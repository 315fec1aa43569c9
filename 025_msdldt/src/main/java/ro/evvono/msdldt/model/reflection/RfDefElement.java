/*
 * Models one definition layer of a named element: a range of a source file bounded by a start and
 * an end LineInfo, together with its comment, its optional child layers and the named element it
 * belongs to. Once connectPositionToDocument attaches a document Position, the offset and line
 * getters refresh the stored LineInfo values from that Position, so ranges follow later edits.
 * Nearly all scope and lookup queries forward to the named element set through addNamedElement,
 * and return null or do nothing while none is set. Child layers form a tree that visit walks depth
 * first and that cleanChildren and deepClean tear down.
 */
package ro.evvono.msdldt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.utils.Utils;

public class RfDefElement implements IFileDocumentListener, IRfScope, IRfDefElement, Comparable<RfDefElement>, IRfBreadcrumbElement {

    /**
     * Both LineInfo objects come from the caller and are overwritten in place by the offset and
     * line getters whenever a live position is attached; the realOffset of endLine is an inclusive
     * end.
     */
    private LineInfo startLine;
    private LineInfo endLine;

    private RfFileDef fileDef;
    private CommentBlock comment;
    private RfNamedElement namedElement;

    /**
     * Created lazily by addChild, so it stays null for layers without children, and getChildren
     * returns it as is, null included.
     */
    private List<RfDefElement> childrenDefs;

    /**
     * Tracked document range set by connectPositionToDocument and cleared by removePosition or
     * deepClean; it may be the same instance held by other layers with an equal range.
     */
    private Position position;
    private boolean isIsLayer;

    private RfDefElement enclosingStructDef;
    private String packageName;

    /**
     * Memoized AST node of this definition
     */
    private AST nodeAST;

    private Determinant determinant;

    /**
     * The named element is not set here; until addNamedElement runs, every delegating method
     * returns null.
     */
    public RfDefElement(RfFileDef fileDef, Determinant detreminant,
                        RfDefElement enclosingStructDef, String packageName,
                        LineInfo startInfo, LineInfo endInfo, boolean isIs,
                        CommentBlock comment) {
        super();
        this.fileDef = fileDef;
        this.startLine = startInfo;
        this.endLine = endInfo;
        this.comment = comment;

        this.isIsLayer = isIs;
        this.determinant = detreminant;
        this.enclosingStructDef = enclosingStructDef;
        this.packageName = DVTStringUtil.intern(packageName);
    }

    /**
     * Replaces any earlier named element; this link is what getName, getRfProject and all the
     * forwarding lookups use.
     */
    public void addNamedElement(RfNamedElement namedElem) {
        this.namedElement = namedElem;
    }

    public String getPackageName() {
        return packageName;
    }

    public RfDefElement getEnclosingStructDef() {
        return enclosingStructDef;
    }

    public boolean isIs() {
        return isIsLayer;
    }

    @Override
    public RfNamedElement getNamedElement_2() {
        return namedElement;
    }

    @Override
    public RfNamedElement getLastNamedElement() {
        return getNamedElement_2();
    }

    @Override
    public RfNamedElement getEnclosingScope() {
        return getNamedElement_2();
    }

    /**
     * Both this overload and the Set overload below return null without a named element; otherwise
     * the named element resolves the scope.
     */
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> cls) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getEnclosingScope(cls);
    }

    public IRfScopeElement getEnclosingScope(Set<?> set) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getEnclosingScope(set);
    }

    @Override
    public RfFileDef getDefFile() {
        return fileDef;
    }

    /**
     * The file-derived getters (parser path, language syntax, language kind, resource) all return
     * null when the layer has no file.
     */
    public ParserPath getParserPath() {
        if (fileDef == null) {
            return null;
        }

        return fileDef.getParserPath();
    }

    public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
        if (fileDef == null) {
            return null;
        }

        return fileDef.getLanguageSyntax();
    }


    public LanguageKind getLanguageKind() {
        if (fileDef == null) {
            return null;
        }

        return fileDef.getLanguageKind();
    }

    @Override
    public IResource getFileAdapter() {
        if (fileDef == null) {
            return null;
        }

        return fileDef.getFileAdapter();
    }

    public void setDefComment(CommentBlock comment) {
        this.comment = comment;
    }

    /**
     * A missing comment yields an empty string rather than null; getRawDefComment keeps the same
     * rule but returns the raw text.
     */
    public String getDefComment() {
        return comment == null ? "" : comment.toString();
    }

    public String getRawDefComment() {
        return comment == null ? "" : comment.toRawString();
    }

    public CommentBlock getCommentBlock() {
        return comment;
    }

    /**
     * Returns true once this layer holds a position, and false for a null document, an
     * out-of-range stored range or any exception, which is logged. The cache map, keyed by
     * Position equality, lets layers with an equal range share one instance.
     */
    @Override
    public boolean connectPositionToDocument(IDocument document,
                                             Map<Position, Position> cachedPositions,
                                             List<Position> sourceFilePositions) {
        try {

            if (document == null) {
                return false;
            }

            // Rejects ranges that start before offset 0, end before they start, or end past
            // the document; such layers stay unconnected and keep their stored offsets.
            if (startLine.realOffset < 0 || endLine.realOffset < startLine.realOffset
                || Utils.documentLength(document) < endLine.realOffset) {
                return false;
            }

            // The length counts the end offset inclusively: start 10 and end 19 give offset 10 and
            // length 10.
            Position p = new DVTPosition(startLine.realOffset,
                                           endLine.realOffset - startLine.realOffset + 1);

            Position cachePosition = cachedPositions.get(p);
            if (cachePosition == null) {
                this.position = p;

                // Clip the position to the end of the document
                if(p.offset + p.length > document.getLength() && p.offset < document.getLength() ) p.length = document.getLength() - p.offset;

                // Only new positions reach the shared list and cache, so the caller's list holds
                // each distinct range once.
                sourceFilePositions.add(p);
                cachedPositions.put(p, p);
            } else {
                this.position = cachePosition;
            }

            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    @Override
    public void removePosition() {
        this.position = null;
    }

    /**
     * An offset of -1 always counts as contained, and an endLine.realOffset of -1 leaves the end
     * open. The stored offsets are used without refreshing them from the position. Example: with
     * start 5 and end 20, offsets 4 and 21 give false and 5 through 20 give true.
     */
    public boolean containsOffset(int offset) {
        if (offset != -1 && (startLine.realOffset > offset ||
                             (endLine.realOffset != -1 && offset > endLine.realOffset))) {
            return false;
        }
        return true;
    }

    /**
     * Refreshes startLine from the position only when it is attached, not deleted, non-empty and
     * the layer has a file; otherwise the last stored line is returned. The same guard repeats in
     * getEndLine, getStartOffset and getEndOffset, so calling any of them can rewrite the shared
     * LineInfo.
     */
    @Override
    public int getStartLine() {
        if (this.position != null && !Utils.positionDeleted(position) && Utils.positionLength(position) > 0 && fileDef != null) {
            int offset = Utils.positionOffset(position);
            if (offset >= 0) {
                startLine.realOffset = offset;
                startLine.line = Utils.convertPositionToLine(fileDef.getDocument(), startLine.realOffset);
            }
        }
        return startLine.line;
    }

    public int getEndLine() {
        if (this.position != null && !Utils.positionDeleted(position) && Utils.positionLength(position) > 0 && fileDef != null) {
            // The position end is exclusive, so one is subtracted to get back the inclusive end
            // offset: offset 10 with length 10 gives 19.
            int offset = Utils.positionOffset(position) + Utils.positionLength(position) - 1;
            if (offset >= 0) {
                endLine.realOffset = offset;
                endLine.line = Utils.convertPositionToLine(fileDef.getDocument(), endLine.realOffset);
            }
        }
        return endLine.line;
    }

    @Override
    public int getStartOffset() {
        if (this.position != null && !Utils.positionDeleted(position) && Utils.positionLength(position) > 0 && fileDef != null) {
            int offset = Utils.positionOffset(position);
            if (offset >= 0) {
                startLine.realOffset = offset;
                startLine.line = Utils.convertPositionToLine(fileDef.getDocument(), startLine.realOffset);
            }
        }
        return startLine.realOffset;
    }

    /**
     * Returned without refreshing; call getStartOffset or getStartLine first if the values must
     * follow the document.
     */
    public LineInfo getStartInfo() {
        return startLine;
    }

    public LineInfo getEndInfo() {
        return endLine;
    }

    @Override
    public int getEndOffset() {
        if (position != null && !Utils.positionDeleted(position) && Utils.positionLength(position) > 0 && fileDef != null) {
            int offset = Utils.positionOffset(position) + Utils.positionLength(position) - 1;
            if (offset >= 0) {
                endLine.realOffset =  offset;
                endLine.line = Utils.convertPositionToLine(fileDef.getDocument(), endLine.realOffset);
            }
        }
        return endLine.realOffset;
    }

    @Override
    public RfProject getRfProject() {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getRfProject();
    }

    /**
     * Duplicates are not checked, so adding the same layer twice lists it twice.
     */
    public void addChild(RfDefElement anotherDef) {
        if (childrenDefs == null) {
            childrenDefs = new ArrayList<>();
        }
        childrenDefs.add(anotherDef);
    }

    public void removeChild(RfDefElement anotherDef) {
        if (childrenDefs == null) {
            return;
        }

        childrenDefs.remove(anotherDef);
    }

    @Override
    public Collection<RfDefElement> getChildren() {
        return childrenDefs;
    }

    @Override
    public String getName() {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getName();
    }

    /**
     * Detaches this layer from its named element, then recursively cleans every child and empties
     * the list, which stays allocated.
     */
    protected void cleanChildren() {
        if (namedElement != null) {
            namedElement.removeLayer(this);
        }

        if (childrenDefs == null) {
            return;
        }

        for (RfDefElement ch : childrenDefs) {
            // A child that shares this very list would walk and clear the list being iterated
            // here, so it is skipped.
            if (ch.childrenDefs == this.childrenDefs) {
                continue;
            }

            ch.cleanChildren();
        }

        childrenDefs.clear();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    public boolean isPredefined() {
        if (fileDef != null) {
            return fileDef.isPredefined();
        }
        return false;
    }

    /**
     * candidateParent must not be null. Files are compared with equals and the stored offsets are
     * used as they are, unlike contains, which compares file identity and refreshes offsets
     * through the getters. Bounds are inclusive, so a layer with exactly the candidate's range
     * counts as inside.
     */
    public boolean isInsideOtherDef(RfDefElement candidateParent) {
        if (fileDef == null || !fileDef.equals(candidateParent.getDefFile())) {
            return false;
        }

        if (startLine.realOffset >= candidateParent.startLine.realOffset &&
            endLine.realOffset <= candidateParent.endLine.realOffset) {
            return true;
        }

        return false;
    }

    /**
     * TODO: make sure that this method is implemented correctly wherever it is used
     */
    public RfDefElement getKey() {
        return this;
    }

    /**
     * Drops the comment, children, named element and position of this layer. For each child it
     * deep-cleans the child's named element, skipping children that share this list or that belong
     * to this layer's own named element; the child layers' own fields are left as they are.
     */
    public void deepClean() {
        comment = null;

        if (childrenDefs != null && !childrenDefs.isEmpty()) {
            for (RfDefElement layer : childrenDefs) {
                if (layer.getChildren() == this.childrenDefs) {
                    continue;
                }

                RfNamedElement rfNe = layer.getNamedElement_2();
                if (rfNe != null && rfNe != this.namedElement) {
                    rfNe.deepClean();
                }
            }
            childrenDefs.clear();
        }

        childrenDefs = null;
        this.namedElement = null;

        position = null;
    }

    /**
     * The signal, instance, design, configuration and type prefix lookups below all forward to the
     * named element and return null when none is set.
     */
    public IRfNamedElement getSignalWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getSignalWithPrefix(prefix, local);
    }

    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getSignalsWithPrefix(prefix, local);
    }

    public IRfInstanceElement getInstanceWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getInstanceWithPrefix(prefix, local);
    }

    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getDesignsWithPrefix(prefix, local);
    }

    public IRfDesignElement getDesignWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getDesignWithPrefix(prefix, local);
    }

    public IRfPackageElement getPackageWithPrefix(String prefix, int local) {
        //No functionality here
        return null;
    }

    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int local) {
        //No functionality here
        return null;
    }

    public IRfConfiguration getConfigurationWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getConfigurationWithPrefix(prefix, local);
    }

    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getTypesWithPrefix(prefix, local);
    }

    public IRfNamedElement getTypeWithPrefix(String prefix, int local) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getTypeWithPrefix(prefix, local);
    }

    /**
     * Walks in pre-order: visitEntering runs before the children and visitLeaving after them. A
     * false from either hook, at any depth, stops the whole walk and makes every enclosing call
     * return false; a false from visitEntering also skips visitLeaving for that layer.
     */
    public boolean visit(RfDefElementVisitorAdapter visitor) throws Exception {
        if (!visitor.visitEntering(this)) {
            return false;
        }

        if (this.childrenDefs != null) {
            for (RfDefElement def : this.childrenDefs) {
                if (!def.visit(visitor)) {
                    return false;
                }
            }
        }

        if (!visitor.visitLeaving(this)) {
            return false;
        }

        return true;
    }

    public void getElementsWithPrefix(Collection<IRfNamedElement> namedElements,
                                      String prefix, int property, int local,
                                      boolean invertFind,
                                      IRfNamedElement.AccessModifier accessModifier,
                                      IRfElementFilter elementFilter) {
        //Unused method
        DVTLogger.INSTANCE.logError("Unused API");
    }

    /**
     * Forwards det and every filter to the named element, which adds its matches to namedElements;
     * without a named element the collection is left untouched.
     */
    public void getElementsWithPrefix(Collection<IRfNamedElement> namedElements,
                                      Determinant det,
                                      String prefix, int property, int local,
                                      boolean invertFind,
                                      IRfNamedElement.AccessModifier accessModifier,
                                      IRfElementFilter elementFilter) {
        if (namedElement == null) {
            return;
        }

        namedElement.getElementsWithPrefix(namedElements, det, prefix, property,
                                           local, invertFind, accessModifier, elementFilter);
    }

    public IRfLibraryElement getEnclosingLibrary() {
        if (namedElement == null) {
            return null;
        }
        return namedElement.getEnclosingLibrary();
    }

    public boolean isPredefinedDef() {
        return false;
    }

    /**
     * Orders layers of one file by start offset, and layers of different files by file index, with
     * a missing file counting as index 0. When only one index is negative, that layer sorts last.
     * Example: indexes 3 and 1 give 2, 3 and -1 give -1, and -1 and 3 give 1.
     */
    @Override
    public int compareTo(RfDefElement otherDef) {
        RfFileDef fl = this.getDefFile();
        RfFileDef file = otherDef.getDefFile();
        if (fl != null && fl == file) {
            return this.getStartOffset() - otherDef.getStartOffset();
        }

        int idxFL = (fl == null)? 0 : fl.getIndex();
        int idxOtherFL = (file == null)? 0 : file.getIndex();
        if (idxFL >= 0 && idxOtherFL >= 0) {
            return idxFL - idxOtherFL;
        }

        if (idxOtherFL < 0) {
            return -1;
        }

        return 1;
    }

    /**
     * True when otherDef is in the very same file object and its range lies within this one,
     * bounds inclusive; both ranges are read through the getters, so they reflect the latest
     * tracked positions.
     */
    public boolean contains(RfDefElement otherDef) {
        if (otherDef == null) {
            return false;
        }

        if (otherDef.getDefFile() != this.getDefFile()) {
            return false;
        }

        if (this.getStartOffset() > otherDef.getStartOffset() ||
                this.getEndOffset() < otherDef.getEndOffset()) {
            return false;
        }

        return true;
    }

    public RfNamedElement getMember(Determinant det, String name,
                                    boolean ambiguousLookup, boolean safeComposites,
                                    Set<Class<? extends IRfNamedElement>> namesp,
                                    IRfElementFilter elemntFilter) {
        if (namedElement == null) {
            return null;
        }

        return namedElement.getMember(det, name, ambiguousLookup, safeComposites,
                                      namesp, elemntFilter);
    }

    /**
     * Takes effect only when this layer's named element is a block and the scope is an enum type;
     * any other combination is ignored.
     */
    public void setMatchScope(RfNamedElement scp) {
        if (namedElement instanceof RfBlock) {
            if (scp instanceof RfEnumType) {
                ((RfBlock)namedElement).setMatchScope(scp);
            }
        }
    }

    /**
     * Stored as given and returned by getNodeAST; nothing in this class derives or clears it,
     * deepClean included.
     */
    public void setNodeAST(AST nodeAST) {
        this.nodeAST = nodeAST;
    }

    public AST getNodeAST() {
        return nodeAST;
    }

    public boolean isNonScopeLayer() {
        return false;
    }

    public Determinant getDeterminant() {
        return determinant;
    }

    @Override
    public IRfNamedElement getNamedElement() {
        return getNamedElement_2();
    }
}
