/*
 * Walks hierarchical identifiers (hids) of a parsed file and reports where one field is used in
 * constraints, in randomize calls, or as the target of rand_mode and constraint_mode calls. Each
 * visited hid goes through checkHid, which picks a case and hands it to reportHit or
 * reportModeCall. Both of these end in reportHitAt, which builds a ConstraintSearchHit and passes
 * it to the listener. reportHitAt reads the document for the path last given to setParserPath.
 * Occurrences that come from macro expansion are located in the call text with a regex matcher
 * cached per offset and per hid in macroCallStatuses. Because each find advances that matcher,
 * repeated hits at one offset land on successive matches, and the cache is dropped when the parser
 * path changes.
 */
package ro.evvono.vlogdt.ui.search.constraints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;

/**
 * Class used for finding in a Constraint definition direct and indirect
 * accesses to a certain field.
 */
public class ConstraintsVisitor extends RfHidVisitor
{

  /**
   * Depth levels for prependHidPattern: level two names the accessed hid, level one names its
   * parent, and lower levels only add a "." separator.
   */
  private static final int LEVEL_ONE = 1;

  private static final int LEVEL_TWO = 2;

  /**
   * Compared with the called function's full name to detect std::randomize calls.
   */
  private static final String RANDOMIZE_FUNCTION = "std::randomize";

  /**
   * Mode marker for field-reference hits inside calls; reportHitAt treats it like null when
   * choosing text and context info, but it is still stored as the hit's mode.
   */
  private static final String RANDOMIZE_WITH = "randomize_with";

  public static final String CONSTRAINT_MODE = "constraint_mode";

  public static final String RAND_MODE = "rand_mode";

  /**
   * A hid with one of these names is handled by checkHid as a mode call before the field-reference
   * checks.
   */
  public static final Set<String> MODE_NAMES = new HashSet<String>(
      Arrays.asList(CONSTRAINT_MODE, RAND_MODE));
  /**
   * Upper bound passed to RfBatchUtils.getCallRegion when fetching the macro call text around an
   * occurrence.
   */
  private static final int MAX_REGION_LENGTH = 1000;
  private RfField field;
  private IReportHitsListener<ConstraintSearchHit> hitsListener;
  private IProject project;
  private RfProject rfProject;
  private IProgressMonitor progressMonitor;
  private ParserPath parserPath;
  private DocumentManager documentManager;
  /**
   * Keyed by occurrence offset, then by hid; each stored matcher keeps its position, so successive
   * lookups at the same offset and hid return successive matches.
   */
  private Map<Integer, Map<Hid, MacroCallSearchStatus>> macroCallStatuses;

  /**
   * @param field
   *          the searched field from which to start the search
   */
  public ConstraintsVisitor(RfField field, IProgressMonitor progressMonitor,
      IReportHitsListener<ConstraintSearchHit> hitsListener,
      DocumentManager documentManager)
  {
    super();
    this.field = field;
    // Both projects come from the searched field and are used for every document lookup and type
    // resolution below.
    this.rfProject = this.field.getRfProject();
    this.project = rfProject.getProject();
    this.progressMonitor = progressMonitor;
    this.hitsListener = hitsListener;
    this.documentManager = documentManager;
    macroCallStatuses = new HashMap<Integer, Map<Hid, MacroCallSearchStatus>>(
        4);
  }

  @Override
  public void setParserPath(ParserPath parserPath)
  {
    super.setParserPath(parserPath);
    // Offsets cached in macroCallStatuses belong to one document, so the cache is replaced when
    // moving from one non-null path to a different one; the first call finds the map still empty.
    if (!parserPath.equals(this.parserPath))
    {
      if (this.parserPath != null)
        macroCallStatuses = new HashMap<Integer, Map<Hid, MacroCallSearchStatus>>(
            4);
    }
    this.parserPath = parserPath;
  }

  public boolean checkHid(RfHid currentHid)
  {
    // Each hid counts as one unit of work; cancellation is the only case in this method that
    // returns false, and every other path returns true.
    progressMonitor.worked(1);
    if (progressMonitor.isCanceled())
      return false;

    if (currentHid.getName() == null)
      return true;

    // A mode call is split by what it is applied to: the field itself, a constraint, or a value
    // whose type is a class.
    if (MODE_NAMES.contains(currentHid.getName()))
    {
      Hid parentHid = currentHid.getParentHid();
      if (parentHid == null)
        return true;

      IRfScopeElement source = ((RfHidHolder) holder).getScope();
      // E.g. f.rand_mode(0) on the searched field f. The reported position is the first access
      // with non-empty arguments; if there is none, the occurrence is null and reportHitAt drops
      // the hit.
      if (parentHid.getElement() == field)
        reportModeCall(new ModeCallInfo(findArgumentsOccurrence(currentHid),
            source,
            RAND_MODE.equals(currentHid.getName()) ? RAND_MODE
                : CONSTRAINT_MODE));
      else if (parentHid.getElement() instanceof RfConstraint)
      {
        // On a constraint receiver, the call is reported only if that constraint's body references
        // the field.
        reportModeCalls(source, currentHid, parentHid.getElement());
      } else if (parentHid.getElement() instanceof RfAssociatedType)
      {
        // On a class-typed receiver, the call counts only when the field belongs to a class and
        // the receiver's class passes isSameOrSubClass against it.
        if (!(field.getEnclosingScope() instanceof RfClass))
          return true;
        IRfNamedElement type = ((RfAssociatedType) parentHid.getElement())
            .getAssociatedType();
        if (!(type instanceof RfClass))
          return true;
        RfClass associatedClass = (RfClass) type;
        RfClass fieldClass = (RfClass) field.getEnclosingScope();
        if (!isSameOrSubClass(associatedClass, fieldClass))
          return true;

        // constraint_mode on an object is reported once for each constraint of the receiver's
        // class and its parents that mentions the field; rand_mode is reported once.
        if (CONSTRAINT_MODE.equals(currentHid.getName()))
        {
          reportInheritedConstraintModeCalls(associatedClass, currentHid,
              source);
        } else if (RAND_MODE.equals(currentHid.getName()))
        {
          reportModeCall(new ModeCallInfo(findArgumentsOccurrence(currentHid),
              source, RAND_MODE));
        }
      }
    }
    // A mode-call hid also falls through to here; from this point only hids resolving to the
    // searched field matter.
    if (!field.checkEquals(currentHid.getElement()))
      return true;

    IRfScopeElement source = ((RfHidHolder) holder).getScope();
    // A reference inside a constraint, or inside an action block nested in one, is reported at the
    // hid itself with a null mode.
    if (source instanceof RfConstraint
        || ((source instanceof RfActionBlock) && source
            .getEnclosingScope(RfConstraint.class) != null))
    {
      reportHit(currentHid, source, false);
      return true;
    }

    // direct access: reported only when inside a function call
    if (currentHid.getParentAccess() == null)
    {
      if (source == null)
        return true;
      // A direct access counts only inside a function call, and that call becomes the hit's
      // described scope.
      IRfScopeElement fCallScope = source.getEnclosingScope(RfFunctionCall.class);
      if (fCallScope == null)
        return true;
      reportHit(currentHid, fCallScope, true);
      return true;
    }

    // For a.b.f, where the current hid is f, getRootHid returns b and parentHid is a, the top of
    // the chain.
    Hid rootHid = getRootHid(currentHid);
    if (rootHid == null)
      return true;
    Hid parentHid = rootHid.getParentHid();
    if (parentHid == null)
      return true;
    IRfNamedElement parentElement = parentHid.getElement();
    if (parentElement == null)
      return true;

    IRfScopeElement secondaryScope = rootHid.getSecondaryScope();
    if (secondaryScope == null)
      return true;

    // The root hid's secondary scope must lie inside a function call, which then serves as the
    // described scope of every hit below.
    IRfScopeElement fScope = secondaryScope.getEnclosingScope(RfFunctionCall.class);
    if (!(fScope instanceof RfFunctionCall))
      return true;
    RfFunctionCall fCall = (RfFunctionCall) fScope;
    if (fCall != fScope)
      return true;

    RfFunction function = fCall.getFunction();
    if (function == null)
      return true;

    // For std::randomize(a) with access a.b.f, the searched argument is a. If the top hid has the
    // HIDDEN qualifier, the root's own name b is searched instead. An argument must equal it
    // exactly.
    if (RANDOMIZE_FUNCTION.equals(function.getFullName()))
    {
      RfFunctionCall randomizeCall = (RfFunctionCall) fScope;
      @SuppressWarnings("unchecked")
      List<String> arguments = randomizeCall.getArguments();
      String argumentToSearch = parentHid.hasQualifier(HidQualifierCache.HIDDEN) ? rootHid.getName()
          : parentElement.getName();
      for (String argument : arguments)
      {
        if (argument.equals(argumentToSearch))
        {
          reportHit(currentHid, fScope, true);
          return true;
        }
      }
      return true;
    }

    IRfNamedElement rootElement = rootHid.getElement();

    // When the root hid resolves to the same element as the top hid, the hit is reported without a
    // type check.
    if (rootElement == parentElement)
    {
      reportHit(currentHid, fScope, true);
      return true;
    }

    // find the class in which the root element is declared
    IRfScopeElement parentHidClass = rootElement.getEnclosingScope();
    // Resolves the parent field's type with resolver depth 8. Parent elements that are not an
    // RfField are skipped.
    if (!(parentElement instanceof RfField))
      return true;
    // The class declaring the root element is compared with the parent field's resolved type.
    // Specialized classes are reduced to their generic class on both sides, so different
    // parameterizations compare equal.
    RfTypesResolver resolver = RfTypesResolver.forProject(source, rfProject, 8);
    IRfNamedElement searchElementType = ((RfField) parentElement).getAssociatedType(resolver);
    if (searchElementType instanceof RfSpecializedClass)
      searchElementType = ((RfSpecializedClass) searchElementType).getGenericClass();
    if (parentHidClass instanceof RfSpecializedClass)
      parentHidClass = (IRfScopeElement) ((RfSpecializedClass) parentHidClass).getGenericClass();

    if (parentHidClass == searchElementType)
      reportHit(currentHid, fScope, true);
    // Use case: source of hit is a RfField declared in super class
    else if (parentHidClass instanceof RfClass
        && searchElementType instanceof RfClass
        && ((RfClass) searchElementType).isChildOfClass((RfClass) parentHidClass))
    {
      reportHit(currentHid, fScope, true);
    }

    return true;
  }

  /**
   * Two classes with the same generic class count as the same, regardless of specialization;
   * otherwise the decision is left to isSubClass.
   */
  private boolean isSameOrSubClass(RfClass class1, RfClass testedClass)
  {
    if (class1.getGenericClass() == testedClass.getGenericClass())
      return true;
    return class1.isSubClass(testedClass);
  }

  /**
   * The inner checkHid shadows the outer one, so only field references are looked for in the body
   * and nothing else is reported. The first hid that is the field reports one mode call at
   * modeHid's argument occurrence and returns false.
   */
  private void reportModeCalls(final IRfScopeElement scope,
      final RfHid modeHid, IRfNamedElement constraintBody)
  {
    constraintBody.visitHidObject(null, new RfHidVisitor()
    {

      @Override
      public boolean visit(IHidObject h)
      {
        return checkHid((RfHid) h);
      }

      public boolean checkHid(RfHid currentHid)
      {
        if (currentHid.getElement() != field)
          return true;
        reportModeCall(new ModeCallInfo(findArgumentsOccurrence(modeHid),
            scope, RAND_MODE.equals(modeHid.getName()) ? RAND_MODE
                : CONSTRAINT_MODE));
        return false;
      }
    });
  }

  /**
   * Recurses through getParent until it yields null, so constraints declared in every ancestor
   * class are checked too.
   */
  private void reportInheritedConstraintModeCalls(final RfClass rfClass,
      RfHid hid, IRfScopeElement source)
  {
    if (rfClass == null)
      return;

    for (RfNamedElement element : rfClass.getMembers())
      if (element instanceof RfConstraint)
        reportModeCalls(source, hid, element);

    reportInheritedConstraintModeCalls(rfClass.getParent(), hid, source);
  }

  /**
   * Climbs the parent chain and returns the hid just below the top one; a hid with no parent gives
   * null.
   */
  private Hid getRootHid(RfHid currentHid)
  {
    Hid rootHid = null;
    Hid tempCurrentHid = currentHid;
    while (tempCurrentHid.getParentHid() != null)
    {
      rootHid = tempCurrentHid;
      tempCurrentHid = tempCurrentHid.getParentHid();
    }
    return rootHid;
  }

  /**
   * Returns the occurrence of the first access carrying a non-empty argument list, or null when
   * the hid has no such access.
   */
  private HidOccurrence findArgumentsOccurrence(RfHid hid)
  {
    if (!hid.hasAccesses())
      return null;
    for (HidAccess access : (List<HidAccess>) hid.getAccesses())
    {
      if (access instanceof IHidAccessArgs
          && !((IHidAccessArgs) access).getArgumentValues().isEmpty())
        return access.getOccurrence();
    }
    return null;
  }

  /**
   * Builds the hit description. A constraint gives "[ full name ]". A scope inside a function
   * gives "[ kind name() ]". Otherwise the outermost action block with its qualifiers and its
   * enclosing element is used, and "" is returned if there is no block.
   */
  private String describeScope(IRfScopeElement scope)
  {
    if (scope instanceof RfConstraint)
      return "[ " + ((RfConstraint) scope).getFullName() + " ]";
    if (scope.getEnclosingScope(RfFunction.class) != null)
    {
      return "[ "
          + RfKind.of(scope.getEnclosingScope(RfFunction.class)).getName()
          + " "
          + scope.getEnclosingScope(RfFunction.class).getFullName()
          + "() ]";
    }
    RfActionBlock actionBlock = findEnclosingActionBlock(scope);
    if (actionBlock == null)
      return "";

    String prefix = describeBlockQualifiers(actionBlock);

    return "[ "
        + prefix
        + "block inside "
        + RfKind.of(actionBlock.getEnclosingScope()).getName()
        + " "
        + actionBlock.getEnclosingScope().getFullName() + " ]";

  }

  /**
   * Appends the block name, if any, then each set qualifier in enum order, lower-cased. BEGIN_END,
   * IS_COMBINATIONAL and IS_SEQUENTIAL are skipped. Every part ends with a space so "block inside"
   * can follow directly.
   */
  private String describeBlockQualifiers(RfActionBlock actionBlock)
  {
    StringBuilder sb = new StringBuilder();
    if (actionBlock.isNamedBlock())
      sb.append(actionBlock.getName()).append(" ");
    long qualifiers = actionBlock.getBlockQualifiers();
    for (IRfActionBlockElement.BlockQualifier qualifier : IRfActionBlockElement.BlockQualifier.values())
    {
      if (qualifier == IRfActionBlockElement.BlockQualifier.BEGIN_END)
        continue;
      if (qualifier == IRfActionBlockElement.BlockQualifier.IS_COMBINATIONAL)
        continue;
      if (qualifier == IRfActionBlockElement.BlockQualifier.IS_SEQUENTIAL)
        continue;
      if ((qualifiers & qualifier.value()) != 0)
        sb.append(qualifier.toString().toLowerCase()).append(" ");
    }
    return sb.toString();
  }

  /**
   * Keeps the last block seen while walking to the top, so it returns the outermost action block,
   * not the nearest one.
   */
  private RfActionBlock findEnclosingActionBlock(IRfScopeElement scope)
  {
    IRfScopeElement currentScope = scope;
    RfActionBlock currentBlock = null;
    while (currentScope != null)
    {
      if (currentScope instanceof RfActionBlock)
        currentBlock = ((RfActionBlock) currentScope);
      currentScope = currentScope.getEnclosingScope();
    }
    return currentBlock;
  }

  /**
   * reportOccurrence selects the randomize_with marker instead of null as the hit's mode.
   */
  private void reportHit(RfHid currentHid, IRfScopeElement scope,
      boolean reportOccurrence)
  {
    reportHitAt(currentHid, currentHid.getOccurrence(), scope,
        reportOccurrence ? RANDOMIZE_WITH : null);
  }

  private void reportModeCall(ModeCallInfo callOccurrence)
  {
    reportHitAt(null, callOccurrence.occurrence, callOccurrence.scope,
        callOccurrence.mode);
  }

  /**
   * A null occurrence is dropped. For macro-expanded text, the offset moves to the field name
   * inside the matched text when found; otherwise the whole match is highlighted, and the line is
   * recomputed from the new offset. For mode calls, the highlighted text becomes the mode name, so
   * constraint_mode gives a length of 15.
   */
  private void reportHitAt(RfHid hid, HidOccurrence occurrence,
      IRfScopeElement fullScope, String scope)
  {
    if (occurrence == null)
      return;
    IDocument doc = documentManager.getDocument(parserPath, project);

    try
    {
      int line = occurrence.getLine();
      int offset = occurrence.getOffset();
      IRegion region = null;
      TextOffset reportInfo = findTextOffset(hid, occurrence);
      String text = field.getName();
      if (reportInfo != null)
      {
        int index = reportInfo.text.indexOf(field.getName());
        offset = reportInfo.offset;
        if (index != -1)
        {
          offset += index;
        } else
          text = reportInfo.text;
        line = DVTDocumentUtils.getOneBasedLineNumber(doc, offset);
        region = doc.getLineInformation(line - 1);
      } else
      {
        if (scope != null && !scope.equals(RANDOMIZE_WITH))
          text = scope;
        region = doc.getLineInformation(line - 1);
      }
      String linePreview = doc.get(region.getOffset(), region.getLength());
      ConstraintSearchHit searchHit = new ConstraintSearchHit(parserPath, line,
          offset, linePreview, text.length(), project, scope);
      searchHit.setDescription(describeScope(fullScope));
      if (scope == null || scope.equals(RANDOMIZE_WITH))
      {
        // Context offset is measured from the first non-blank character. For "    x.f = 1;", f
        // sits 6 from the line start, minus 4 spaces, giving 2. This is done only for field
        // references, not mode calls.
        int lineOffset = DVTDocumentUtils.getLineOffset(doc, line);
        int offsetFromLineStart = offset - lineOffset;
        int spacesCount = VlogRfReferencesUtils.countStartWS(linePreview);
        searchHit.setContextInfo(text, offsetFromLineStart - spacesCount, false);
      }
      hitsListener.addMatch(searchHit);
    } catch (BadLocationException e)
    {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * A virtual offset of -1 means the occurrence is plain source, so null is returned. Otherwise
   * match positions in the region text are added to the occurrence offset. Once no further match
   * exists, the whole region text is returned at the occurrence offset.
   */
  private TextOffset findTextOffset(Hid hid, HidOccurrence occurrence)
  {
    if (occurrence.getVirtualOffset() == -1)
      return null;
    int offset = occurrence.getOffset();
    Map<Hid, MacroCallSearchStatus> createdStatuses = macroCallStatuses.get(offset);
    if (createdStatuses == null)
    {
      createdStatuses = new HashMap<Hid, ConstraintsVisitor.MacroCallSearchStatus>(
          4);
      macroCallStatuses.put(offset, createdStatuses);
    }

    MacroCallSearchStatus searchStatus = createdStatuses.get(hid);

    if (searchStatus == null)
    {
      IDocument document = documentManager.getDocument(this.parserPath, project);
      if (document == null)
        return null;
      // If the call region cannot be read, no status is cached, so the next lookup for this offset
      // and hid tries again.
      searchStatus = createMacroCallSearchStatus(document, createdStatuses, hid,
          offset);
    }
    if (searchStatus == null)
      return null;
    int start = 0;
    int end = 0;
    Matcher matcher = searchStatus.matcher;
    if (matcher.find())
    {
      start = matcher.start();
      end = matcher.toMatchResult().end();
      return new TextOffset(searchStatus.text.substring(start, end), offset
          + start);
    } else
      return new TextOffset(searchStatus.text, offset);
  }

  private MacroCallSearchStatus createMacroCallSearchStatus(
      IDocument document, Map<Hid, MacroCallSearchStatus> createdStatuses,
      Hid hid, int offset)
  {
    // Gets the macro call text around the offset, limited by MAX_REGION_LENGTH; null means there
    // is nothing to match against.
    IRegion callRegion = RfBatchUtils.getCallRegion(rfProject, this.parserPath,
        document, offset, MAX_REGION_LENGTH);
    if (callRegion == null)
      return null;
    String regionText = null;
    try
    {
      regionText = document.get(callRegion.getOffset(), callRegion.getLength());
    } catch (BadLocationException e)
    {
      return null;
    }

    if (regionText == null)
      return null;

    StringBuilder builder = new StringBuilder();
    prependHidPattern(hid, builder, LEVEL_TWO);

    // If no pattern could be built, the region text itself is used as the pattern, matched
    // literally.
    if (builder.length() == 0)
      builder.append(Pattern.quote(regionText));

    // Word boundaries keep the pattern from matching inside longer identifiers, e.g. f inside ff.
    Matcher matcher = Pattern.compile("\\b" + builder.toString() + "\\b",
        Pattern.MULTILINE).matcher(regionText);

    MacroCallSearchStatus status = new MacroCallSearchStatus(matcher,
        regionText);
    createdStatuses.put(hid, status);
    return status;
  }

  /**
   * For hid f whose parent access leads to b, which has no parent access, this builds "b\s*.\s*f".
   * An access of kind 3 ends the chain: the name is inserted bare and no parent is added.
   */
  private void prependHidPattern(Hid hid, StringBuilder builder, int level)
  {
    if (hid == null || builder == null)
      return;
    HidAccess parentAccess = hid.getParentAccess();
    if (level == LEVEL_TWO)
    {
      if (parentAccess == null
          || parentAccess.getAccessKind() == 3)
        builder.insert(0, hid.getName());
      else
        builder.insert(0, "\\s*" + hid.getName());
    } else if (level == LEVEL_ONE)
    {
      builder.insert(0, hid.getName() + "\\s*");
    }

    if (parentAccess != null
        && parentAccess.getAccessKind() != 3)
    {
      builder.insert(0, ".");
      prependHidPattern(parentAccess.getParentHid(), builder, level - 1);
    }
  }

  /**
   * Region text paired with a matcher over it; the matcher's position persists across
   * findTextOffset calls.
   */
  private static class MacroCallSearchStatus
  {
    private String text;
    private Matcher matcher;

    public MacroCallSearchStatus(Matcher matcher, String text)
    {
      super();
      this.matcher = matcher;
      this.text = text;
    }
  }

  /**
   * Matched text and its absolute document offset.
   */
  private static class TextOffset
  {
    private int offset;
    private String text;

    public TextOffset(String string, int offset)
    {
      super();
      this.text = string;
      this.offset = offset;
    }
  }

  /**
   * Argument occurrence, scope used for the description, and mode name of one mode call.
   */
  private static class ModeCallInfo
  {
    HidOccurrence occurrence;
    IRfScopeElement scope;
    String mode;

    public ModeCallInfo(HidOccurrence occurrence, IRfScopeElement scope,
        String mode)
    {
      this.occurrence = occurrence;
      this.scope = scope;
      this.mode = mode;
    }
  }

  /**
   * Entry point for the visitor framework: every visited hid goes through checkHid.
   */
  @Override
  public boolean visit(IHidObject h)
  {
    return checkHid((RfHid) h);
  }

}
