package ro.evvono.vlogdt.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.reflection.ICommentBlockElement;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.HeaderCommentBlock;
import ro.evvono.vlogdt.model.reflection.IFileDocumentListener;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.views.VlogMacrosViewContributor;

/**
 * Holds information about a Verilog macro definition, including the macro text
 * and a few other details. Instances should be created using the static
 * methods. One macro definition or undefinition, with its source span, attached comment and a link
 * to the definition it shadows; it can track a live document position so that line and offset
 * follow edits.
 */
public final class VlogMacroInfo extends RfNamedElement implements ICommentBlockElement, IMacroInfo,
                                                                   IFileDocumentListener
{
  public static final int REPLACEMENT_MACRO = 0;

  public static final int IFNDEF_GUARD = 1;

  public static final int CONFIG_DEFINED = 2;

  public static final int CONFIG_UNDEF = 3;

  /******************************************************************************************/
  // serialized

  private static final long serialVersionUID = 2L;

  /**
   * This tells if the macro is defined or undefined. In the second case we'll
   * use this just to remove the macro.
   */
  private boolean fIsUndef;

  /**
   * The macro text: name, parameters, replacement text.
   */
  private VlogMacroText fMacroText;

  /**
   * The initial line in the file where the macro definition starts.
   */
  private LineInfo fStartLine;

  /**
   * The initial line in the file where the macro definition ends.
   */
  private LineInfo fEndLine;

  /**
   * The file instance that contains the macro definition.
   */
  private VlogFileInstance fInstance;

  /**
   * Here we store the doc comment associated to the macro definition.
   */
  private CommentBlock fComment;

  /**
   * In this field we store the macro zone info that we overwrite here if the
   * macro is already defined. We'll restore all these previous macro infos in
   * this chain. Null if we don't have one.
   */
  private VlogMacroInfo fPrevMacroInfo;

  /**
   * Specifies the kind of macro: replacement, ifndef guard, defined or undefined configuration
   */
  private int fMacroKind;

  /**
   * Store information related to the element for which
   * the reference must be reparsed on character move
   */
  private ReparseInfo.ReparseElement fReparseElement;

  /**
   * Position of the macro definition in the connected document
   */
  private transient Position position;

  private transient IDocument document;

  /**
   * True if the macro is defined inside an encrypted region
   */
  private boolean fIsInsideEncrypted;

  /**
   * flag is true if macro is used
   */
  private boolean fIsUsed;

  /******************************************************************************************/
  // constructors

  private VlogMacroInfo(RfProject aRfProject, VlogFileInstance aInstance, String aMacroName, boolean aIsUndef, VlogMacroText aMacroText,
      LineInfo aStartLine, LineInfo aEndLine, ReparseInfo reparseInfo, boolean aIsInsideEncrypted)
  {
    super("", false);
    String strippedName = DVTStringUtil.stripMarker(aMacroName, true);
    // The second argument records whether stripMarker changed the name, by comparing the lengths
    // before and after.
    setName(strippedName, strippedName != null && (strippedName.length() != aMacroName.length()));
    fIsUndef = aIsUndef;
    // Macro text with neither parameters nor replacement is dropped, so a bare define such as
    // `define FOO stores null and every text accessor falls back to empty or false.
    if (aMacroText != null && (aMacroText.hasParams() || aMacroText.hasReplacement()))
      fMacroText = aMacroText;
    fStartLine = aStartLine;
    fEndLine = aEndLine;
    fReparseElement = (reparseInfo != null ? reparseInfo.getLastReparseElement() : null);
    fInstance = aInstance;
    // The start line is passed as both bounds, so the comment is looked up around the definition's
    // first line only.
    fComment = VlogUtil.extractCommentFor(fInstance, aStartLine.line, true, aStartLine.line, true);
    setDefComment(fComment);
    setEnclosingScope(aRfProject);
    fIsInsideEncrypted = aIsInsideEncrypted;
  }

  /**
   * @param aRfProject
   * @param aInstance
   * @param aMacroName
   * @param aMacroText
   * @param aStartLine
   * @param aEndLine
   * @return a VlogMacroInfo
   */
  protected static VlogMacroInfo createDefineVlogMacroInfo(RfProject aRfProject, VlogFileInstance aInstance, String aMacroName,
      VlogMacroText aMacroText, LineInfo aStartLine, LineInfo aEndLine, ReparseInfo reparseInfo,
      boolean aIsInsideEncrypted)
  {
    return new VlogMacroInfo(aRfProject, aInstance, aMacroName, false, aMacroText, aStartLine, aEndLine, reparseInfo,
        aIsInsideEncrypted);
  }

  /**
   * @param aRfProject
   * @param aInstance
   * @param aMacroName
   * @param aStartLine
   * @param aEndLine
   * @return a VlogMacroInfo
   */
  protected static VlogMacroInfo createUndefVlogMacroInfo(RfProject aRfProject, VlogFileInstance aInstance, String aMacroName,
      LineInfo aStartLine, LineInfo aEndLine, ReparseInfo reparseInfo, boolean aIsInsideEncrypted)
  {
    return new VlogMacroInfo(aRfProject, aInstance, aMacroName, true, null, aStartLine, aEndLine, reparseInfo,
        aIsInsideEncrypted);
  }

  public static VlogMacroInfo createDummyMacroInfo(RfProject aRfProject, String aMacroName, String aComment)
  {
    // A line of -1 marks a macro with no source location, and connectPositionToDocument rejects it
    // because its offsets are not positive.
    LineInfo dummyLine = new LineInfo(-1, -1, -1);
    VlogMacroInfo macroInfo = new VlogMacroInfo(aRfProject, null, aMacroName, false, null, dummyLine, dummyLine, null, false);
    // The comment is replaced after construction because the constructor's extraction has no file
    // instance to read from.
    macroInfo.fComment = new CommentBlock(null, aComment, dummyLine.line, false);
    return macroInfo;
  }

  /******************************************************************************************/
  // general accessors

  /**
   * For the old implementation of C like preprocessing
   * Create undef macro in an vlog instance
   *
   * @param aInstance
   * @param aMacroName
   */
  public static VlogMacroInfo ppCreateUndef(VlogFileInstance aInstance, String aMacroName, boolean aIsInsideEncrypted)
  {
    LineInfo info = new LineInfo(-1, -1, -1);
    return VlogMacroInfo.createUndefVlogMacroInfo(aInstance.getRfProject(), aInstance, aMacroName, info, info, null,
        aIsInsideEncrypted);
  }

  /**
   * @return The macro text holder
   */
  @Override
  public final VlogMacroText getMacroText()
  {
    return fMacroText;
  }

  /**
   * @return True if the macro was undefined using `undef and false if it was
   *         defined
   */
  public final boolean isUndef()
  {
    return fIsUndef;
  }

  /**
   * Tells if a macro has parameters
   *
   * @return true if the macro has parameters or false otherwise
   */
  public final boolean hasParams()
  {
    return fMacroText == null ? false : fMacroText.hasParams();
  }

  /**
   * Tells if a macro is a preprocessor macro of a variable
   *
   * @return true if the macro is a preprocessor macro or false if is just a
   *         variable
   */
  @Override
  public final boolean hasReplacement()
  {
    return fMacroText == null ? false : fMacroText.hasReplacement();
  }

  /**
   * Get line instead of line info
   *
   * @return aLine where this macro is defined
   */
  @Override
  public final int getLine()
  {
    // A tracked position overrides the parsed line only while it is live and non-empty; a deleted
    // or zero-length position leaves the last known line and offset in place.
    if (position != null && !position.isDeleted() && position.getLength() > 0)
    {
      if (document != null)
      {
        int offset = position.getOffset();
        if (offset >= 0)
        {
          // This writes the live offset back into the shared LineInfo, so later reads without a
          // document still see the last edited location.
          fStartLine.realOffset = offset;
          fStartLine.line = DVTDocumentUtils.getOneBasedLineNumber(document, offset);
        }
      }
    }
    return fStartLine.line;
  }

  /**
   * Get end line instead of line info
   *
   * @return aLine where this macro ends
   */
  @Override
  public final int getEndLine()
  {
    if (position != null && !position.isDeleted() && position.getLength() > 0)
    {
      if (document != null)
      {
        int endOffset = position.getOffset() + position.getLength();
        if (endOffset >= 0)
        {
          fEndLine.realOffset = endOffset;
          fEndLine.line = DVTDocumentUtils.getOneBasedLineNumber(document, endOffset);
        }
      }
    }
    return fEndLine.line;
  }

  @Override
  public ParserPath getMacroParserPath()
  {
    return fInstance.getParserPath();
  }

  @Override
  public final int getOffset()
  {
    return getRealOffset();
  }

  /**
   * get real offset instead of line info
   *
   * @return real offset in document where this macro is defined
   */
  public final int getRealOffset()
  {
    // Called only for its side effect of refreshing fStartLine from the tracked position before
    // the offset is read.
    getLine();
    return fStartLine.realOffset;
  }

  /**
   * get real offset instead of line info
   *
   * @return real offset in document where this macro ends
   */
  public final int getEndRealOffset()
  {
    // Called only for its side effect of refreshing fEndLine.realOffset from the tracked position.
    getEndLine();
    return fEndLine.realOffset;
  }

  /**
   * Returns the comment for the macro, without the leading macro name
   */
  @Override
  public final String getComment()
  {
    if (fComment == null)
      return "";
    // The comment may begin with the macro name, with or without a backtick; for macro FOO, "`FOO
    // adds one" becomes "adds one". The name is used as a regex unquoted, so regex metacharacters
    // in the name are interpreted as part of the pattern.
    return fComment.toString().replaceFirst("^[`]?" + getName() + "\\s*", "");
  }

  @Override
  public final boolean hasInlineComment()
  {
    if (fComment == null)
      return false;
    return fComment.hasInlineComment();
  }

  @Override
  public CommentBlock getCommentBlock()
  {
    return fComment;
  }

  /**
   * Get the vlog file instance that contains this macro definition
   *
   * @return File instance where the macro is defined
   */
  public final VlogFileInstance getFileInstance()
  {
    return fInstance;
  }

  public final void setFileInstance(VlogFileInstance aInstance)
  {
    fInstance = aInstance;
  }

  /**
   * Store information related to the element for which
   * the reference must be reparsed on character move
   */
  public final ReparseInfo.ReparseElement getReparseElement()
  {
    return fReparseElement;
  }

  @Override
  public final String getSignature(RfTypesResolver resolver)
  {
    return getSignature(true, false);
  }

  /**
   * Create the signature for this macro
   *
   * @param aAddPrecedingBacktick -- add ` before the macro name
   * @param aChangeDollarSign -- change $X to ${X} in macro name and parameter names
   * @return Macro signature
   */
  @Override
  public final String getSignature(boolean aAddPrecedingBacktick, boolean aChangeDollarSign)
  {
    StringBuilder result = new StringBuilder();
    // Every $ in the name is doubled, so "a$b" becomes "a$$b", unlike the parameters, which go
    // inside ${...}.
    final String name = aChangeDollarSign ? getName().replace("$", "$$") : getName();
    if (aAddPrecedingBacktick)
      result.append("`").append(name);
    else
      result.append(name);
    if (fMacroText == null)
      return result.toString();
    String[] parameters = fMacroText.getParameters();
    if (parameters == null || parameters.length == 0)
      return result.toString();
    String changedDollar1 = aChangeDollarSign ? "${" : "";
    String changedDollar2 = aChangeDollarSign ? "}" : "";
    result.append('(');
    // All parameters except the last are handled in this loop so that ", " goes only between them;
    // only these have $ replaced with _, and the last one is appended unchanged below.
    for (int i = 0; i < parameters.length - 1; i++)
      result.append(changedDollar1).append(aChangeDollarSign ? parameters[i].replace('$', '_') : parameters[i])
          .append(changedDollar2).append(", ");
    result.append(changedDollar1).append(parameters[parameters.length - 1]).append(changedDollar2).append(')');
    return result.toString();
  }

  /**
   * Sets the document and the position of macro on it
   *
   * @param aDoc -- the document
   * @param existingPositions
   * @param positionVector
   * @return true if a position could be connected
   */
  @Override
  public final boolean connectPositionToDocument(IDocument aDoc, Map<Position, Position> existingPositions,
      List<Position> positionVector)
  {
    try{
      if (aDoc == null) return false;
      // The document is kept even when no position is connected, so a later getLine call finds a
      // document but no position and falls back to the stored line.
      document = aDoc;
      // A real offset of zero or less is rejected here, so a macro starting at the very first
      // character of a document, or one built with the -1 placeholder lines, never gets a tracked
      // position.
      if (fStartLine.realOffset <= 0 || fEndLine.realOffset <= 0)
        return false;
      int start = fStartLine.realOffset;
      int end = fEndLine.realOffset;
      if (start < 0 || end < start)
        return false;
      Position position = new DVTPosition(start, end - start);
      // Positions are shared through this map, which uses DVTPosition equality as its key, so two
      // macros spanning the same range share one Position object and the document updates it only
      // once.
      Position realPosition = existingPositions.get(position);
      if (realPosition == null)
      {
        this.position = position;
        positionVector.add(this.position);
        existingPositions.put(this.position, this.position);
      }
      else
        this.position = realPosition;
      return true;
    }catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }

  /**
   * Removes connection to document
   */
  @Override
  public final void removePosition()
  {
    position = null;
    document = null;
  }

  /**
   * Checks if macro is predefined macro
   */
  @Override
  public boolean isPredefined()
  {
    String macroName = getName();
    return (macroName.equals("__FILE__") || macroName.equals("__LINE__")
        || macroName.equals("DVT_PATCH") || macroName.equals("__VAMS_ENABLE__") ||
        macroName.equals("__VAMS_COMPACT_MODELING__"));
  }

  /**
   * Sets the previous macro info for scope mechanism
   *
   * @param aPrevMacroInfo -- the value to set
   */
  protected final void setPrevMacroInfo(VlogMacroInfo aPrevMacroInfo)
  {
    fPrevMacroInfo = aPrevMacroInfo;
  }

  /**
   * just for old implementation of C like preprocessing
   *
   * @param aPrevMacroInfo
   */
  public final void ppSetPrevMacroInfo(VlogMacroInfo aPrevMacroInfo)
  {
    setPrevMacroInfo(aPrevMacroInfo);
  }

  /**
   * Recursive method that gets all the layers of macro information starting
   * with the bottom most layer, the oldest one, and ending with this layer,
   * the most recent
   *
   * @param aLayers -- a worklist where to add the layers
   */
  private final void containsChangedImport(List<VlogMacroInfo> aLayers)
  {
    // The recursion runs before the add, so the oldest layer comes first and this one comes last;
    // a very long redefinition chain grows the stack by one frame per layer.
    if (fPrevMacroInfo != null)
      fPrevMacroInfo.containsChangedImport(aLayers);
    aLayers.add(this);
  }

  /**
   * Gets all the macro layers starting with the oldest one and ending with
   * this layer
   *
   * @return The layers of macro information combined in one list
   */
  public final List<VlogMacroInfo> getMacroZoneLayers()
  {
    List<VlogMacroInfo> result = new ArrayList<>();
    containsChangedImport(result);
    return result;
  }

  @Override
  public void setEnclosingScope(RfNamedElement anEnclosingScope)
  {
    super.setEnclosingScope(anEnclosingScope);
    // set all previous macro info the same context
    if (fPrevMacroInfo != null)
      fPrevMacroInfo.setEnclosingScope(anEnclosingScope);
  }

  /*******************************************************************************/
  /********************* Overridden methods ****************************************/
  /*******************************************************************************/

  @Override
  public boolean checkEquals(Object obj)
  {
    // The superclass check is tried first; failing that, macros count as equal when both the name
    // and the project instance match, regardless of file or line.
    if (super.checkEquals(obj))// test if names are the same
      return true;
    if (obj instanceof VlogMacroInfo)
    {
      VlogMacroInfo macro = (VlogMacroInfo) obj;
      String macroName = macro.getName();
      if ((macroName != null))
      {
        if (macroName.equals(getName()))
        {
          if (macro.getRfProject() == getRfProject())
            return true;
        }

      }
    }
    return false;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof VlogMacroInfo))
      return false;
    VlogMacroInfo other = (VlogMacroInfo) obj;
    if (fStartLine == null || other.fStartLine == null)
      return false;
    if (getName() == null || other.getName() == null)
      return false;
    if (fInstance == null || other.getFileInstance() == null)
      return false;
    // equals needs the same start line, name and parser path, while hashCode uses the name only,
    // which is consistent because equal macros always share a name. Comparing with other.getLine()
    // can refresh the other macro's line from its document.
    if (fStartLine.line == other.getLine() && getName().equals(other.getName()))
    {
      ParserPath path = fInstance.getParserPath();
      // A file instance without a parser path is never equal to anything else, not even to a macro
      // at the same location.
      if (path != null)
        if (path.equals(other.getFileInstance().getParserPath()))
          return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    String macroName = getName();
    // Only the name is hashed, so every redefinition of one macro falls into the same bucket.
    return macroName == null ? 0 : macroName.hashCode();
  }

  @Override
  public Image getImage()
  {
    return DVTImages.imageCache.get(DVTImages.PREPROC_DEFINE);
  }

  public String getReplacement(IDefinesProvider aDefinesProvider, String[] someExpansionParams, IIdentifierIndexerExtension indexerExtension, boolean expandNestedMacros,
    boolean aKeepQuotes) throws VlogException
  {
    return getReplacement(aDefinesProvider, false, someExpansionParams, true, 0, null, indexerExtension, expandNestedMacros, aKeepQuotes);
  }

  public String getReplacement(IDefinesProvider aDefinesProvider, String[] someExpansionParams, int aLine, ParserPath parserPath,
      IIdentifierIndexerExtension indexerExtension, boolean expandNestedMacros, boolean aKeepQuotes) throws VlogException
  {
    return getReplacement(aDefinesProvider, false, someExpansionParams, true, aLine, parserPath, indexerExtension, expandNestedMacros, aKeepQuotes);
  }

  /**
   * Expands a macro and returns its replacement. If the macro check macro
   * comment it will return the comments. If the macro expands a macro call it
   * will call recursively
   *
   * @param aDefinesProvider
   * @param aCheckMacroComment <b>true</b> if macro search is for comment.
   *        replaces nested macros that have comments in replacement text.
   *        <b>false</b> to replace macro with its actual replacement.
   * @param someExpansionParams
   * @param aCheckParams
   * @return The string where the macro call is expanded
   */
  public String getReplacement(IDefinesProvider aDefinesProvider, boolean aCheckMacroComment,
                String[] someExpansionParams, boolean aCheckParams, int aLine, ParserPath parserPath,
                IIdentifierIndexerExtension indexerExtension, boolean expandNestedMacros, boolean aKeepQuotes) throws VlogException
  {
    if (fMacroText == null)
      return "";
    // __LINE__ and __FILE__ expand from the caller's line and path rather than from stored text,
    // but only once fMacroText is non-null, since the check above returns first.
    String fileLineMacroReplacement = getReplacementForFileLineMacro(getName(), aLine, parserPath);
    if (fileLineMacroReplacement != null)
      return fileLineMacroReplacement;
    return fMacroText
        .getReplacement(aDefinesProvider, aCheckMacroComment, someExpansionParams, aCheckParams, aLine, parserPath, indexerExtension, expandNestedMacros, aKeepQuotes);
  }

  /**
   * Get the replacement text for a predefined macro.
   * 
   * @param aMacroName the macro name for which to return the replacement text
   * @param aLine the current file line
   * @param aParserPath the current file parser path
   * @return the replacement text, or <code>null</code> if aMacroName is not a predefined macro
   */
  public static String getReplacementForFileLineMacro(String aMacroName, int aLine, ParserPath aParserPath)
  {
    if ("__LINE__".equals(aMacroName))
      return String.valueOf(aLine);
    else
      if ("__FILE__".equals(aMacroName))
        return "\"" + (aParserPath == null ? "" : aParserPath.path == null ? "" : aParserPath.path) + "\"";
    return null;
  }

  public String getLabelProviderReplacement()
  {
    if (fMacroText == null)
      return "";
    return fMacroText.getLabelProviderReplacement();
  }

  /**
   * Returns position where macro is defined in document
   *
   * @return Position in document where macro is defined
   */
  public Position getPosition()
  {
    return position;
  }

  public void setIfndefGuard()
  {
    // fMacroKind starts at 0, which is REPLACEMENT_MACRO, so a macro counts as a replacement until
    // one of these setters changes it.
    fMacroKind = IFNDEF_GUARD;
  }

  public void setUndefConfigMacro()
  {
    fMacroKind = CONFIG_UNDEF;
  }

  public void setDefinedConfigMacro()
  {
    fMacroKind = CONFIG_DEFINED;
  }

  public void setReplacementMacro()
  {
    fMacroKind = REPLACEMENT_MACRO;
  }

  public boolean isIfndefGuard()
  {
    if (fMacroKind == IFNDEF_GUARD)
      return true;
    return false;
  }

  public boolean isUndefConfigMacro()
  {
    if (fMacroKind == CONFIG_UNDEF)
      return true;
    return false;
  }

  public boolean isDefinedConfigMacro()
  {
    if (fMacroKind == CONFIG_DEFINED)
      return true;
    return false;
  }

  public boolean isReplacementMacro()
  {
    if (fMacroKind == REPLACEMENT_MACRO)
      return true;
    return false;
  }

  @Override
  public void setDefComment(CommentBlock aComment)
  {
    // A header comment block gets a back-reference to this macro so it can find its owner.
    if (aComment instanceof HeaderCommentBlock)
      ((HeaderCommentBlock) aComment).setTransientReference(this);
    fComment = aComment;
  }

  @Override
  public String getFullNameLabel(RfTypesResolver aResolver)
  {
    return "`" + getName();
  }

  @Override
  public boolean isAutoDefined()
  {
    if (fMacroText != null)
      return fMacroText.isAutoDefined();
    // Without macro text the macro never counts as auto-defined, so undef entries and dummy
    // entries always report false.
    return false;
  }

  @Override
  public VlogMacrosViewContributor.CategoryWrapper getCategory()
  {
    if (isIfndefGuard())
      return VlogMacrosViewContributor.VlogMacroType.IFNDEF_GUARD.getCategoryWrapper();

    if (isUndefConfigMacro() || isDefinedConfigMacro())
      return VlogMacrosViewContributor.VlogMacroType.DEF_CONFIGURATION.getCategoryWrapper();
    return VlogMacrosViewContributor.VlogMacroType.REPLACEMENT.getCategoryWrapper();
  }

  @Override
  public IProject getProject()
  {
    if (getRfProject() == null)
      return null;
    return getRfProject().getProject();
  }

  public int getMacroKind()
  {
    return fMacroKind;
  }

  @Override
  public boolean isInsideEncrypted()
  {
    return fIsInsideEncrypted;
  }

  public boolean isUsed()
  {
    return fIsUsed;
  }

  public void setUsed()
  {
    fIsUsed = true;
  }
}
