/*
 * RfDefElement records the text range of one definition in a file and links it to the named
 * elements that this definition describes. The range is stored as start and end line, real start
 * and end offset, and an optional end-label offset. After connectPositionToDocument attaches a
 * tracked Position, the line and offset getters reload those cached fields from the Position on
 * each call, so the range follows later document edits. Child definitions are kept in a map keyed
 * by the children themselves; visit, cleanChildren and recursiveSetDefFile walk that map
 * recursively. The typed lookups such as getEntitiesWithPrefix forward to the first named element
 * and return null when none is attached. Equality and hashing rest on a hash computed once, at
 * construction, from a source string and the start offset.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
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
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.utils.Utils;

/**
 * Class that represents a range of text corresponding to a named element
 * definition.
 */
public class RfDefElement implements Serializable, IRfBreadcrumbElement, IRfDefElement, ListContainer<RfDefElement>, IDVTMapElement<RfDefElement>,
    IFileDocumentListener, IRfScope {

  private static final long serialVersionUID = 1L;

  /**
   * Start line in file
   */
  private int               fStartLine;

  /**
   * End line in file
   */
  private int               fEndLine;

  /**
   * Real offset corresponding to startLine
   */
  private int               fStartRealOffset;

  /**
   * Real offset corresponding to endLine
   */
  private int               fEndRealOffset;

  /**
   * Real offset of the end label
   */
  private int               fEndLabelOffset;

  /**
   * Being transient, this reference is not serialized and is null after Java deserialization until
   * recursiveSetDefFile or the constructor sets it. Until then, every getter that reads the file
   * returns null or false, and the position getters stop refreshing.
   */
  private transient RfFileDef defFile;

  /**
   * The comment string corresponding to the element
   */
  private CommentBlock       fDefComment;

  /**
   * The named element(s) corresponding to this definition range: either a
   * single RfNamedElement or a list of them
   */
  private transient Object   namedElementRefs;

  /**
   * Range of text corresponding to the definition contents of the symbol
   */
  private transient Position documentPosition;

  /**
   * Collection of the children definitions, if any
   */
  protected DVTLinkedHashMap<RfDefElement, RfDefElement> fChildrenDefs;

  /**
   * Hash code computed at construction time, used when stored in maps
   */
  protected int              fHashCode;

  /**
   * RfDefElement class constructor
   * 
   * @param defFile
   *          the file definition containing this element
   * @param hashSource
   *          the string used at hashCode computation
   * @param info
   *          the start line information, may be null
   * @param endInfo
   *          the end line information, may be null
   * @param fDefComment
   *          the comment associated to the named element
   */
  public RfDefElement(RfFileDef defFile, String hashSource, LineInfo info, LineInfo endInfo, CommentBlock fDefComment) {
    // A null LineInfo leaves both its line and its offset at -1, which the rest of the class reads
    // as unknown.
    super();
    this.defFile = defFile;
    this.fStartLine = info == null ? -1 : info.line;
    this.fEndLine = endInfo == null ? -1 : endInfo.line;
    this.fStartRealOffset = (info == null ? -1 : info.realOffset);
    this.fEndRealOffset = (endInfo == null ? -1 : endInfo.realOffset);
    // -1 is the "no end label" marker that hasEndLabel tests against; only setEndLabelOffset
    // changes it.
    this.fEndLabelOffset = -1;
    this.fDefComment = fDefComment;
    // The hash must be computed last, because it reads the start offset set just above. No
    // Position is attached yet, so getStartOffset returns fStartRealOffset unchanged. For example,
    // hashSource "foo" with start offset 120 hashes the string "foo@120"; with a null info it
    // hashes "foo@-1".
    internalComputeHashCode(hashSource);
  }

  /**
   * Appends the given named element as a definition holder.
   * 
   * @param named
   *          the named element being added
   */
  public void addNamedElement(RfNamedElement named) {
    // The first element is stored directly as a single reference; no list is created until a
    // second element arrives.
    if (namedElementRefs == null) {
      namedElementRefs = named;
    } else {
      // On the second addition, the single reference becomes a list that keeps insertion order.
      // The first element therefore stays at index 0, where getNamedElement reads it. Duplicates
      // are not checked, so adding the same element twice stores it twice.
      if (namedElementRefs instanceof RfNamedElement) {
        // conversion to list
        List<RfNamedElement> list = new ArrayList<RfNamedElement>(4);
        list.add((RfNamedElement) namedElementRefs);
        list.add(named);
        namedElementRefs = list;
      } else {
        // list
        ((List<RfNamedElement>) namedElementRefs).add(named);
      }
    }
  }

  /**
   * Start-label positions are not tracked separately; they are always the definition's own start
   * line and start offset, as refreshed by getStartLine and getStartOffset.
   */
  public int getStartLabelLine() {
    return getStartLine();
  }

  public int getStartLabelOffset() {
    return getStartOffset();
  }

  // intentionally a no-op; it won't affect the hashcode
  public void setStartLabelLine(int line) {
  }

  /**
   * Like setStartLabelLine, this setter ignores its argument, so getStartLabelOffset keeps
   * reporting getStartOffset.
   */
  public void setStartLabelOffset(int offset) {
  }

  /**
   * Updates the end label offset
   * 
   * @param label
   *          the new end label offset
   */
  public void setEndLabelOffset(int label) {
    fEndLabelOffset = label;
  }

  /**
   * Returns the real offset of the end label or -1 if no inline end label was
   * set
   * 
   * @return real offset of the end label or -1 if no inline end label was set
   */
  public int getEndLabelOffset() {
    return fEndLabelOffset;
  }

  /**
   * Checks whether an inline end label was successfully parsed
   * 
   * @return true if an inline end label was successfully parsed, false
   *         otherwise
   */
  public boolean hasEndLabel() {
    // Only the exact value -1 means absent; any other value, including another negative number,
    // counts as a parsed end label.
    if (fEndLabelOffset != -1) {
      return true;
    }
    return false;
  }

  @Override
  public RfDefElement getDefElement() {
    // A definition is its own definition element, so callers that accept either a named element or
    // a definition can ask for it uniformly.
    return this;
  }

  /**
   * Returns a named element that this definition refers
   * 
   * @return a named element that this definition refers
   */
  @Override
  public RfNamedElement getNamedElement() {
    // With several named elements, the first one added is the representative. An empty list yields
    // null, and the plain single-reference form is returned as is, which is null when nothing was
    // ever added.
    if (namedElementRefs instanceof List) {
      if (((List<?>) namedElementRefs).isEmpty()) {
        return null;
      }
      return (RfNamedElement) ((List<?>) namedElementRefs).get(0);
    }
    return (RfNamedElement) namedElementRefs;
  }

  @Override
  public RfNamedElement getLastNamedElement() {
    if (namedElementRefs instanceof List) {
      if (((List<?>) namedElementRefs).isEmpty()) {
        return null;
      }
      // This is the mirror of getNamedElement: it returns the most recently added element, or the
      // single reference when only one exists.
      return (RfNamedElement) ((List<?>) namedElementRefs).get(((List<?>) namedElementRefs).size() - 1);
    }
    return (RfNamedElement) namedElementRefs;
  }

  @Override
  public RfNamedElement getEnclosingScope() {
    // The enclosing scope of a definition is its own first named element, not that element's
    // parent.
    return getNamedElement();
  }

  @Override
  public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    // Scope searches by class or by type set start from the first named element, so a definition
    // with no named element answers null.
    return named.getEnclosingScope(clazz);
  }

  @Override
  public IRfScopeElement getEnclosingScope(Set<?> types) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getEnclosingScope(types);
  }

  public RfNamedElement[] getNamedElements() {
    // This returns null rather than an empty array when nothing is attached, so callers such as
    // cleanChildren must check for null. Each call builds a new array, so changing the array does
    // not change this element.
    if (namedElementRefs == null) {
      return null;
    }
    if (namedElementRefs instanceof List) {
      if (((List<?>) namedElementRefs).isEmpty()) {
        return null;
      }
      return ((List<RfNamedElement>) namedElementRefs).toArray(new RfNamedElement[((List<RfNamedElement>) namedElementRefs).size()]);
    }
    return new RfNamedElement[] {
      (RfNamedElement) namedElementRefs
    };
  }

  @Override
  public RfFileDef getDefFile() {
    return this.defFile;
  }

  @Override
  public ParserPath getParserPath() {
    // The parser path, language syntax, language kind and file adapter all come from the owning
    // file, and each is null when defFile is null.
    if (this.defFile == null) {
      return null;
    }
    return this.defFile.getParserPath();
  }

  public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
    if (this.defFile == null) {
      return null;
    }
    return this.defFile.getLanguageSyntax();
  }

  @Override
  public LanguageKind getLanguageKind() {
    if (this.defFile == null) {
      return null;
    }
    return this.defFile.getLanguageKind();
  }

  @Override
  public IResource getFileAdapter() {
    if (defFile == null) {
      return null;
    }
    return defFile.getFileAdapter();
  }

  @Override
  public void setDefComment(CommentBlock comment) {
    this.fDefComment = comment;
  }

  public String getDefComment() {
    // An absent comment reads as an empty string here and in getRawDefComment, whereas
    // getCommentBlock returns the possibly null block itself.
    return fDefComment == null ? "" : fDefComment.toString();
  }

  public String getRawDefComment() {
    return fDefComment == null ? "" : fDefComment.toRawString();
  }

  @Override
  public CommentBlock getCommentBlock() {
    return fDefComment;
  }

  /**
   * Reconnects the represented position to the given document. Returns true if
   * successful, false otherwise.
   * 
   * @param doc
   *          the document to connect to
   * @param positionCache
   *          cache of already created positions
   * @param positionList
   *          list collecting newly created positions
   * @return true if successful, false otherwise
   */
  @Override
  public boolean connectPositionToDocument(IDocument doc, Map<Position, Position> positionCache, List<Position> positionList) {
    try {
      if (doc == null) {
        return false;
      }
      // Only a non-negative start offset, an end not before the start, and an end within the
      // document length produce a position; anything else leaves the element without a tracked
      // range and reports false.
      if ((fStartRealOffset < 0) || (fEndRealOffset < fStartRealOffset) || (Utils.getDocumentLength(doc) < fEndRealOffset)) {
        return false;
      }
      // The stored end offset is inclusive, so the length is end minus start plus one. For
      // example, offsets 10 through 14 give a Position at 10 with length 5.
      DVTPosition newPos = new DVTPosition(fStartRealOffset, fEndRealOffset - fStartRealOffset + 1);
      // The cache is looked up by an equal DVTPosition, so definitions with identical ranges share
      // a single Position object. Only newly created positions are appended to positionList; a
      // cache hit adds nothing to it.
      Position existentPos = positionCache.get(newPos);
      if (existentPos == null) {
        documentPosition = newPos;
        positionList.add(documentPosition);
        positionCache.put(documentPosition, documentPosition);
      } else {
        documentPosition = existentPos;
      }

      return true;
    } catch (Exception e) {
      // Any exception thrown while building or caching the position is logged, and the method
      // falls through to report false, leaving documentPosition as it was.
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  @Override
  public void removePosition() {
    // Once detached, the getters stop refreshing and return whatever values were cached at the
    // last refresh.
    documentPosition = null;
  }

  @Override
  public boolean containsOffset(int lineOffset) {
    // A lineOffset of -1 always counts as contained, and an unknown end (-1) leaves the range open
    // above. For a range from 100 to 200, offset 150 gives true while 50 and 250 give false; with
    // end -1, offset 250 gives true.
    if ((lineOffset != -1) && ((fStartRealOffset > lineOffset) || ((fEndRealOffset != -1) && (lineOffset > fEndRealOffset)))) {
      return false;
    }
    return true;
  }

  @Override
  public int getStartLine() {
    // The cached fields are refreshed only when a Position is attached, has not been deleted, has
    // positive length and a file is known. Otherwise the values stored at construction or by
    // setters are returned.
    if ((documentPosition != null) && (!Utils.isPositionDeleted(documentPosition)) && (Utils.getPositionLength(documentPosition) > 0) && (defFile != null)) {
      int startOff = Utils.getPositionOffset(documentPosition);
      if (startOff >= 0) {
        fStartRealOffset = startOff;
        // The line is derived from the file's current document, so the start offset and start line
        // are updated together as a pair.
        fStartLine = Utils.getLineOfOffset(defFile.getDocument(), fStartRealOffset);
      }
    }
    return fStartLine;
  }

  @Override
  public int getEndLine() {
    if ((documentPosition != null) && (!Utils.isPositionDeleted(documentPosition)) && (Utils.getPositionLength(documentPosition) > 0) && (defFile != null)) {
      // The end is the last character covered by the Position, which inverts the length
      // computation in connectPositionToDocument. For example, offset 10 with length 5 gives end
      // offset 14.
      int endOff = Utils.getPositionOffset(documentPosition) + Utils.getPositionLength(documentPosition) - 1;
      if (endOff >= 0) {
        fEndRealOffset = endOff;
        fEndLine = Utils.getLineOfOffset(defFile.getDocument(), fEndRealOffset);
      }
    }
    return fEndLine;
  }

  @Override
  public int getStartOffset() {
    // This performs the same refresh as getStartLine, so calling either one updates both
    // fStartRealOffset and fStartLine.
    if ((documentPosition != null) && (!Utils.isPositionDeleted(documentPosition)) && (Utils.getPositionLength(documentPosition) > 0) && (defFile != null)) {
      int startOff = Utils.getPositionOffset(documentPosition);
      if (startOff >= 0) {
        fStartRealOffset = startOff;
        fStartLine = Utils.getLineOfOffset(defFile.getDocument(), fStartRealOffset);
      }
    }
    return fStartRealOffset;
  }

  public LineInfo getStartInfo() {
    // Unlike the getters above, this reads the cached fields without refreshing them, so the
    // values reflect the last getter call or setter. The same holds for getEndInfo.
    return new LineInfo(fStartLine, fStartRealOffset, -1);
  }

  public LineInfo getEndInfo() {
    return new LineInfo(fEndLine, fEndRealOffset, -1);
  }

  @Override
  public int getEndOffset() {
    // This performs the same refresh as getEndLine, so calling either one updates both
    // fEndRealOffset and fEndLine.
    if ((documentPosition != null) && (!Utils.isPositionDeleted(documentPosition)) && (Utils.getPositionLength(documentPosition) > 0) && (defFile != null)) {
      int endOff = Utils.getPositionOffset(documentPosition) + Utils.getPositionLength(documentPosition) - 1;
      if (endOff >= 0) {
        fEndRealOffset = endOff;
        fEndLine = Utils.getLineOfOffset(defFile.getDocument(), fEndRealOffset);
      }
    }
    return fEndRealOffset;
  }

  @Override
  public RfProject getRfProject() {
    // The project is taken from the first named element, so a definition with no named element
    // reports null.
    RfNamedElement named = getNamedElement();
    if (named != null) {
      return named.getRfProject();
    }
    return null;
  }

  /**
   * Appends a child definition element to the collection of children
   * definitions
   * 
   * @param def
   *          the child definition element
   */
  public void addChild(RfDefElement def) {
    // The map is created lazily on the first child. Children are keyed by themselves, so lookups
    // go through the equals and hashCode defined further down.
    if (fChildrenDefs == null) {
      fChildrenDefs = new DVTLinkedHashMap<RfDefElement, RfDefElement>();
    }
    fChildrenDefs.put(def, def);
  }

  /**
   * Removes a child definition element from the collection of children
   * definitions
   * 
   * @param def
   *          the child definition element
   */
  public void removeChild(RfDefElement def) {
    if (fChildrenDefs == null) {
      return;
    }
    fChildrenDefs.remove(def);
  }

  @Override
  public Collection<RfDefElement> getChildren() {
    // This returns null, not an empty collection, when no child was ever added; after
    // cleanChildren or deepClean it returns an empty collection instead.
    if (fChildrenDefs == null) {
      return null;
    }
    return fChildrenDefs.values();
  }

  @Override
  public String getName() {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getName();
  }

  @Override
  public String getQualifiedName() {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getQualifiedName();
  }

  /**
   * Sets the real offset and line for the end of the definition
   * 
   * @param info
   *          line information for the end of the definition, may be null
   */
  public void setEndOffset(LineInfo info) {
    // Only the cached end fields change here, and the hash is unaffected. If a live Position is
    // attached, the next getEndLine or getEndOffset call overwrites these values from the
    // Position.
    this.fEndRealOffset = info == null ? -1 : info.realOffset;
    this.fEndLine = info == null ? -1 : info.line;
  }

  @Override
  public List<RfArchitecture> getArchitecturesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getArchitecturesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfArchitecture getArchitectureWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getArchitectureWithPrefix(prefix, row);
  }

  @Override
  public List<RfConfiguration> getConfigurationsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getConfigurationsWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfConfiguration getConfigurationWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getConfigurationWithPrefix(prefix, row);
  }

  @Override
  public List<RfBlock> getBlocksWithPrefix(String prefix, int maxNumber, boolean canBeInstantiated) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getBlocksWithPrefix(prefix, maxNumber, canBeInstantiated);
  }

  @Override
  public RfBlock getBlockWithPrefix(String prefix, int row, boolean canBeInstantiated) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getBlockWithPrefix(prefix, row, canBeInstantiated);
  }

  @Override
  public List<RfLibrary> getLibrariesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getLibrariesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfLibrary getLibraryWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getLibraryWithPrefix(prefix, row);
  }

  @Override
  public List<RfComponent> getComponentsWithPrefix(String prefix, int maxNumber, boolean checkDuplicates) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getComponentsWithPrefix(prefix, maxNumber, checkDuplicates);
  }

  @Override
  public RfComponent getComponentWithPrefix(String prefix, int row, boolean withSuper) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getComponentWithPrefix(prefix, row, withSuper);
  }

  @Override
  public List<RfEntity> getEntitiesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getEntitiesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfEntity getEntityWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getEntityWithPrefix(prefix, row);
  }

  @Override
  public List<RfFunction> getFunctionsWithPrefix(String prefix, int maxNumber, boolean stripParameters) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getFunctionsWithPrefix(prefix, maxNumber, stripParameters);
  }

  @Override
  public RfFunction getFunctionWithPrefix(String prefix, int row, boolean stripParameters) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getFunctionWithPrefix(prefix, row, stripParameters);
  }

  @Override
  public List<RfFunctionsHolder> getFunctionHoldersWithPrefix(String prefix, int maxNumber, boolean stripParameters) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getFunctionHoldersWithPrefix(prefix, maxNumber, stripParameters);
  }

  @Override
  public RfFunctionsHolder getFunctionHolderWithPrefix(String prefix, int row, boolean stripParameters) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getFunctionHolderWithPrefix(prefix, row, stripParameters);
  }

  @Override
  public List<RfInstance> getInstancesWithPrefix(String prefix, int maxNumber, boolean stripParameters) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getInstancesWithPrefix(prefix, maxNumber, stripParameters);
  }

  @Override
  public RfInstance getInstanceWithPrefix(String prefix, int row, boolean specificToComponents) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getInstanceWithPrefix(prefix, row, specificToComponents);
  }

  @Override
  public List<RfContext> getContextsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getContextsWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfContext getContextWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getContextWithPrefix(prefix, row);
  }

  @Override
  public List<RfPackage> getPackagesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPackagesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfPackage getPackageWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPackageWithPrefix(prefix, row);
  }

  @Override
  public List<RfPackageBody> getPackageBodiesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPackageBodiesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfPackageBody getPackageBodyWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPackageBodyWithPrefix(prefix, row);
  }

  @Override
  public List<RfTypeBody> getTypeBodiesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypeBodiesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfTypeBody getTypeBodyWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypeBodyWithPrefix(prefix, row);
  }

  @Override
  public List<RfPort> getPortsWithPrefix(String prefix, int maxNumber, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPortsWithPrefix(prefix, maxNumber, startsWithMatch);
  }

  @Override
  public RfPort getPortWithPrefix(String prefix, int row, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPortWithPrefix(prefix, row, startsWithMatch);
  }

  @Override
  public List<RfProcess> getProcessesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getProcessesWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfProcess getProcessWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getProcessWithPrefix(prefix, row);
  }

  @Override
  public List<RfVariable> getVariablesWithPrefix(String prefix, int row, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getVariablesWithPrefix(prefix, row, startsWithMatch);
  }

  @Override
  public RfVariable getVariableWithPrefix(String prefix, int row, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getVariableWithPrefix(prefix, row, startsWithMatch);
  }

  @Override
  public List<RfEnum> getEnumsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getEnumsWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfEnum getEnumWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getEnumWithPrefix(prefix, row);
  }

  @Override
  public List<RfType> getTypesWithPrefix(String prefix, int maxNumber, boolean containmentSpecific) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypesWithPrefix(prefix, maxNumber, containmentSpecific);
  }

  @Override
  public RfType getTypeWithPrefix(String prefix, int row, boolean containmentSpecific) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypeWithPrefix(prefix, row, containmentSpecific);
  }

  @Override
  public List<RfActionBlock> getSequentialStatementsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getSequentialStatementsWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfActionBlock getSequentialStatementWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getSequentialStatementWithPrefix(prefix, row);
  }

  @Override
  public List<RfVUnit> getVUnitsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getVUnitsWithPrefix(prefix, maxNumber);
  }

  @Override
  public RfVUnit getVUnitWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getVUnitWithPrefix(prefix, row);
  }

  @Override
  public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String prefix, int maxNumber, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPropertiesSequencesWithPrefix(prefix, maxNumber, startsWithMatch);
  }

  @Override
  public RfPropertySequence getPropertySequenceWithPrefix(String prefix, int row, boolean startsWithMatch) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getPropertySequenceWithPrefix(prefix, row, startsWithMatch);
  }

  @Override
  public List<IRfNamedElement> getOtherLangMembersWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getOtherLangMembersWithPrefix(prefix, maxNumber);
  }

  @Override
  public IRfNamedElement getOtherLangMemberWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getOtherLangMemberWithPrefix(prefix, row);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Only exact same-class instances can be equal. The check then compares the precomputed hash,
    // the start offset and the start line; the end range and the named elements play no part.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    RfDefElement other = (RfDefElement) obj;
    if (fHashCode != other.fHashCode) {
      return false;
    }
    if (fStartRealOffset != other.fStartRealOffset) {
      return false;
    }
    if (fStartLine != other.fStartLine) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return fHashCode;
  }

  protected void internalComputeHashCode(String str) {
    // The text hashed is the source string, an '@' and the start offset. Two definitions built
    // from the same string at different offsets, such as "x@10" and "x@40", therefore get
    // different hashes.
    fHashCode = new StringBuilder(str).append('@').append(getStartOffset()).toString().hashCode();
  }

  /**
   * Searches for a child def equal to the given reference and of the same
   * class
   * 
   * @param defReference
   *          the definition to look for
   * @return a child def found or null
   */
  public RfDefElement findDefElement(RfDefElement defReference) {
    if (fChildrenDefs == null) {
      return null;
    }
    // exact match
    RfDefElement child = fChildrenDefs.get(defReference);
    if ((child != null) && (child.getClass() != defReference.getClass())) {
      return null;
    }
    return child;
  }

  protected void cleanChildren(IncrementalDeltaContainer delta, boolean refreshOverriddenMembers) {
    // detach this definition from its named elements
    RfNamedElement[] refs = getNamedElements();
    if (refs != null) {
      for (RfNamedElement ref : refs) {
        ref.removeDef(this);
      }
    }
    if (fChildrenDefs == null) {
      return;
    }
    for (RfDefElement def : getChildren()) {
      // A child that holds this very same map instance is skipped, because recursing into it would
      // iterate and clear the map currently being walked.
      if (def.fChildrenDefs == fChildrenDefs) {
        // avoid circular dependency
        continue;
      }
      // Without a delta, each child is cleaned with the refresh flag set to true. With a delta,
      // the flag comes from collectElementsInFileBeforeIncremental, evaluated for each child
      // before that child's subtree is cleaned.
      def.cleanChildren(delta, delta == null ? true : delta.collectElementsInFileBeforeIncremental(def, refreshOverriddenMembers));
    }
    // The map is emptied but kept, so later addChild calls reuse the same object.
    fChildrenDefs.clear();
  }

  @Override
  public String getContextType() {
    return "ro.evvono.vhdldt.templates.contextType.unknown";
  }

  public boolean isPredefined() {
    // A definition with no known file is never reported as predefined.
    if (defFile != null) {
      return defFile.isPredefined();
    }
    return false;
  }

  /**
   * Reports if this definition element is contained in another one.
   * 
   * @param other
   *          another definition element
   * @return true if it is a inner definition, false otherwise
   */
  public boolean isInsideOtherDef(RfDefElement other) {
    // The other definition must be non-null whenever defFile is set, because its file is read.
    // Containment is inclusive and uses the cached offsets without a refresh. For example, 20 to
    // 30 counts as inside 10 to 40, and an identical range counts as inside as well.
    if ((defFile != null) && defFile.equals(other.getDefFile())) {
      if ((fStartRealOffset >= other.fStartRealOffset) && (fEndRealOffset <= other.fEndRealOffset)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public RfDefElement getKey() {
    // In DVT maps the element serves as its own key, consistent with addChild storing children as
    // key and value.
    return this;
  }

  @Override
  public void deepClean() {
    // This also deep-cleans the whole owning file, not just this element. Afterwards fHashCode is
    // 0, so any hash-based container still holding this element no longer finds it under its
    // previous hash.
    if (defFile != null) {
      defFile.deepClean();
    }
    this.fDefComment = null;
    if (fChildrenDefs != null) {
      fChildrenDefs.clear();
    }
    namedElementRefs = null;
    documentPosition = null;
    fHashCode = 0;
  }

  @Override
  public IRfNamedElement getSignalWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getSignalWithPrefix(prefix, maxNumber);
  }

  @Override
  public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getSignalsWithPrefix(prefix, maxNumber);
  }

  /**
   * This two-argument overload returns an IRfInstanceElement and is separate from the
   * three-argument getInstanceWithPrefix above, though both forward in the same way.
   */
  @Override
  public IRfInstanceElement getInstanceWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getInstanceWithPrefix(prefix, row);
  }

  @Override
  public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getDesignsWithPrefix(prefix, maxNumber);
  }

  @Override
  public IRfDesignElement getDesignWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getDesignWithPrefix(prefix, row);
  }

  @Override
  public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxNumber) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypesWithPrefix(prefix, maxNumber);
  }

  @Override
  public IRfNamedElement getTypeWithPrefix(String prefix, int row) {
    RfNamedElement named = getNamedElement();
    if (named == null) {
      return null;
    }
    return named.getTypeWithPrefix(prefix, row);
  }

  public boolean visit(RfDefElementVisitorAdapter adapter) throws Exception {
    // The walk is depth-first: entering this element, then its children in map order, then leaving
    // it. A false from any callback, at any depth, stops the entire walk and propagates false up
    // to the root, so later siblings and leaving callbacks are not called.
    if (!adapter.visitEntering(this)) {
      return false;
    }
    if (fChildrenDefs != null) {
      for (RfDefElement child : fChildrenDefs.values()) {
        if (!child.visit(adapter)) {
          return false;
        }
      }
    }
    if (!adapter.visitLeaving(this)) {
      return false;
    }
    return true;
  }

  /**
   * Sets the def file on this element and, recursively, on all its children
   * 
   * @param newDefFile
   *          the new def file
   */
  protected void recursiveSetDefFile(RfFileDef newDefFile) {
    // The file is set on this element before its children, and each child receives the same file
    // through recursion down the whole subtree.
    defFile = newDefFile;
    Collection<RfDefElement> children = getChildren();
    if ((children == null) || children.isEmpty()) {
      return;
    }
    for (RfDefElement child : children) {
      child.recursiveSetDefFile(defFile);
    }
  }

  @Override
  public void getElementsWithPrefix(Collection<IRfNamedElement> target, String prefix, int row, int column, boolean requiresInstantiation, IRfNamedElement.AccessModifier modifier, IRfElementFilter filter) {
    // Unlike the typed lookups, this has no null guard, so a named element must be attached before
    // calling it or before calling getEnclosingLibrary.
    getNamedElement().getElementsWithPrefix(target, prefix, row, column, requiresInstantiation, modifier, filter);
  }

  @Override
  public IRfLibraryElement getEnclosingLibrary() {
    return getNamedElement().getEnclosingLibrary();
  }

  @Override
  public boolean isPredefinedDef() {
    // The result is false only when a named element exists and is not predefined. When no named
    // element is attached, the definition counts as predefined.
    if (getNamedElement() != null) {
      if (!getNamedElement().isPredefined()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public RfDefElement internalThis() {
    // Returns the concrete RfDefElement, so code that holds an interface type can reach the class
    // without a cast.
    return this;
  }

}
