/*
 * Reports hierarchical references that cross module boundaries, and leaves the final decision to
 * the subclass hook isIllegalXmr. runCheck builds an elaboration manager from the project's memory
 * and turns moduleReferenceTypes into the full, upward and downward flags. When details or access
 * filters are requested, it first walks every hid object with LocalHidObjectVisitor to fill
 * per-file read and write occurrence sets. A second walk with LocalHidVisitor filters each RfHid
 * and emits hits by looking up those sets, so the first walk must run first. Elaborated instance
 * lookups are cached across both walks and cleared in unregisterCache.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class AbstractUnallowedCrossModuleReferenceCheck extends OVMComplianceCheck {
  /**
   * Patterns are matched as whole strings against the full name label of the module, instance,
   * program or interface that encloses a reference; any match makes isCrossModuleReference return
   * false for it.
   */
  @CheckParameter(defaultValue = "", description = "Comma separated list of module or interface name patterns where cross module references are allowed.", name = "allowedXMRScopes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX)
  private HashSet<Pattern> allowedScopePatterns;

  /**
   * Only the exact words full, upward and downward have an effect; runCheck reads them into the
   * three scope flags and ignores other words.
   */
  @CheckParameter(defaultValue = "full, upward, downward", description = "Comma separated list of module reference types that are going to be checked: full, upward, downward.", name = "moduleReferenceTypes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
  protected HashSet<String> moduleReferenceTypes;

  /**
   * When true, checkHid builds the longer message with column offset, type name and width, and
   * runCheck runs the occurrence-collecting pass.
   */
  @CheckParameter(defaultValue = "false", description = "Include details for the XMRs like offset, full declaration type and signal width.", name = "includeXMRDetails", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  protected boolean includeDetails;

  /**
   * Each pattern must match the whole dotted path built by resolveReferencePath; while this set is
   * non-empty, a reference whose path cannot be resolved is not reported.
   */
  @CheckParameter(defaultValue = "", description = "Comma separated list containing hierarchical path patterns of banned XMRs. If empty, all hierarchical paths will be checked.", name = "bannedXMRPatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX)
  private HashSet<Pattern> bannedXMRPatterns;

  /**
   * Validated in initParameters against read and write. A non-empty set turns on the
   * occurrence-collecting pass and makes checkHid drop references whose access kind is unknown or
   * not listed.
   */
  @CheckParameter(defaultValue = "", description = "Comma separated list of access types that are going to be checked. Possible values: read, write.", name = "accessTypes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
  private HashSet<String> accessTypes;

  /**
   * Checked after the cross-module test; isInterfaceReference decides what counts as an interface
   * reference.
   */
  @CheckParameter(defaultValue = "false", description = "If true, skips references done through interfaces.", name = "skipInterfaceReferences", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  private boolean skipInterfaceReferences;

  private static final String READ_ACCESS = "read";
  private static final String WRITE_ACCESS = "write";
  /**
   * Label used when an occurrence sits in both the read and the write set; it equals neither
   * single value, so the accessTypes filter in checkHid never drops it.
   */
  private static final String READ_WRITE_ACCESS = "read and write";

  /**
   * Accepted values for accessTypes; the combined label is not among them.
   */
  private static final Set<String> VALID_ACCESS_TYPES = new HashSet<String>(Arrays.asList(READ_ACCESS, WRITE_ACCESS));
  /**
   * Built-in container method names used to classify a method call on a field as a read, a write
   * or both. The static block folds the shared base sets into per-container sets.
   */
  private static final Set<String> ARRAY_MODIFY_METHODS = new HashSet<String>();
  private static final Set<String> ARRAY_QUERY_METHODS = new HashSet<String>();
  private static final Set<String> ARRAY_DELETE_WRITE_METHODS = new HashSet<String>();
  private static final Set<String> ARRAY_READ_METHODS = new HashSet<String>();
  private static final Set<String> DYNAMIC_ARRAY_WRITE_METHODS = new HashSet<String>();
  private static final Set<String> DYNAMIC_ARRAY_READ_METHODS = new HashSet<String>();
  private static final Set<String> QUEUE_WRITE_METHODS = new HashSet<String>();
  private static final Set<String> QUEUE_READ_METHODS = new HashSet<String>();
  private static final Set<String> ENUM_READ_METHODS = new HashSet<String>();

  static {
    // A name may be in both a read set and a write set of one container kind; pop_back and
    // pop_front on a queue, for example, are recorded as both, and checkHid later reports them as
    // read and write.
    ARRAY_MODIFY_METHODS.add("reverse");
    ARRAY_MODIFY_METHODS.add("sort");
    ARRAY_MODIFY_METHODS.add("rsort");
    ARRAY_MODIFY_METHODS.add("shuffle");

    ARRAY_QUERY_METHODS.add("and");
    ARRAY_QUERY_METHODS.add("find");
    ARRAY_QUERY_METHODS.add("find_first");
    ARRAY_QUERY_METHODS.add("find_first_index");
    ARRAY_QUERY_METHODS.add("find_index");
    ARRAY_QUERY_METHODS.add("find_last");
    ARRAY_QUERY_METHODS.add("find_last_index");
    ARRAY_QUERY_METHODS.add("max");
    ARRAY_QUERY_METHODS.add("min");
    ARRAY_QUERY_METHODS.add("or");
    ARRAY_QUERY_METHODS.add("product");
    ARRAY_QUERY_METHODS.add("sum");
    ARRAY_QUERY_METHODS.add("unique");
    ARRAY_QUERY_METHODS.add("unique_index");
    ARRAY_QUERY_METHODS.add("xor");
    ARRAY_QUERY_METHODS.add("map");

    // Associative arrays: the reordering methods plus delete count as writes.
    ARRAY_DELETE_WRITE_METHODS.addAll(ARRAY_MODIFY_METHODS);
    ARRAY_DELETE_WRITE_METHODS.add("delete");

    // Associative array reads add existence, iteration and size queries to the reduction and
    // locator methods.
    ARRAY_READ_METHODS.addAll(ARRAY_QUERY_METHODS);
    ARRAY_READ_METHODS.add("empty");
    ARRAY_READ_METHODS.add("exists");
    ARRAY_READ_METHODS.add("first");
    ARRAY_READ_METHODS.add("last");
    ARRAY_READ_METHODS.add("next");
    ARRAY_READ_METHODS.add("num");
    ARRAY_READ_METHODS.add("prev");
    ARRAY_READ_METHODS.add("size");

    // Dynamic arrays also treat new as a write.
    DYNAMIC_ARRAY_WRITE_METHODS.addAll(ARRAY_MODIFY_METHODS);
    DYNAMIC_ARRAY_WRITE_METHODS.add("delete");
    DYNAMIC_ARRAY_WRITE_METHODS.add("new");

    DYNAMIC_ARRAY_READ_METHODS.addAll(ARRAY_QUERY_METHODS);
    DYNAMIC_ARRAY_READ_METHODS.add("size");

    QUEUE_WRITE_METHODS.addAll(ARRAY_MODIFY_METHODS);
    QUEUE_WRITE_METHODS.add("delete");
    QUEUE_WRITE_METHODS.add("insert");
    QUEUE_WRITE_METHODS.add("pop_back");
    QUEUE_WRITE_METHODS.add("pop_front");
    QUEUE_WRITE_METHODS.add("push_back");
    QUEUE_WRITE_METHODS.add("push_front");

    QUEUE_READ_METHODS.addAll(ARRAY_QUERY_METHODS);
    QUEUE_READ_METHODS.add("empty");
    QUEUE_READ_METHODS.add("size");
    QUEUE_READ_METHODS.add("pick");
    QUEUE_READ_METHODS.add("pop_back");
    QUEUE_READ_METHODS.add("pop_front");

    // Enum methods only read the variable, so there is no enum write set.
    ENUM_READ_METHODS.add("first");
    ENUM_READ_METHODS.add("last");
    ENUM_READ_METHODS.add("next");
    ENUM_READ_METHODS.add("prev");
    ENUM_READ_METHODS.add("num");
    ENUM_READ_METHODS.add("name");
  }

  /**
   * Set from moduleReferenceTypes at the start of runCheck and read by isCrossModuleReference.
   */
  protected boolean fullScope;
  protected boolean upwardScope;
  protected boolean downwardScope;
  /**
   * Elements that count as cross-module roots under the full type. The set is left empty when full
   * is not selected, so resolveReferencePath then never takes its direct-path branch.
   */
  protected Set<RfNamedElement> crossModuleElements;

  /**
   * Keyed by an elaborated instance path; holds the elements of the instances whose paths are
   * direct children of it. Filled lazily by isCrossModuleReference and resolveReferencePath and
   * shared between them.
   */
  private Map<ElementPath, Set<IRfInstanceElement>> pathInstanceCache = new HashMap<ElementPath, Set<IRfInstanceElement>>();
  /**
   * Keyed by a scope element; holds the result of elMemory.findInstancesOf for it, of which only
   * the first entry is used.
   */
  private Map<RfNamedElement, List<ELInstance>> elementInstanceCache = new HashMap<RfNamedElement, List<ELInstance>>();


  /**
   * Occurrences per source file that LocalHidObjectVisitor judged to be reads or writes, and an
   * occurrence can sit in both maps. Sets are created on first insert, so a file with no recorded
   * access has no entry, which checkHid treats as no access kind.
   */
  Map<ParserPath, Set<HidOccurrence>> readOccurrences = new HashMap<ParserPath, Set<HidOccurrence>>();
  Map<ParserPath, Set<HidOccurrence>> writeOccurrences = new HashMap<ParserPath, Set<HidOccurrence>>();

  /**
   * Activated only while the two walks in runCheck run; checkHid uses it to open documents for
   * offset computation.
   */
  DocumentManager documentManager;
  /**
   * Elaborated memory used for instance lookups; when it is null, every instance-rooted reference
   * is treated as not cross-module and gets no resolved path.
   */
  protected IELMemory elMemory;
  protected ELManager elManager;

  protected AbstractUnallowedCrossModuleReferenceCheck(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Calls the superclass first; then each accessTypes value other than read or write is reported
   * as a configuration error.
   */
  @Override
  public void initParameters() {
    super.initParameters();
    if (!accessTypes.isEmpty()) {
      for (String accessType : accessTypes) {
        if (!VALID_ACCESS_TYPES.contains(accessType)) {
          addConfigError("'" + accessType + "' is not a valid value for 'accessTypes' parameter!", true);
        }
      }
    }
  }

  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    final ELManager currentManager = rfProject.getELManager();
    final RfMixedLangProject mixedLangProjectParent = rfProject.getMixedLangProjectParent();
    // A separate expression-only manager with no control flags or debug zones, seeded below with
    // the memory of the project's current manager.
    elManager = new ELManager(mixedLangProjectParent, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
        ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), new HashSet<>(), false),
        mixedLangProjectParent.getNonElabConstantsManager(),
        EnumSet.noneOf(ElaborationDebugZone.class));
    // Passes null when the project has no manager.
    IELMemory memory = currentManager == null ? null : currentManager.getMemory();
    elManager.mergeMemory(memory);
    // Memory for the instance lookups in isCrossModuleReference and resolveReferencePath; it comes
    // from the mixed-language manager, not from the manager built above.
    elMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());

    // Exact set lookups, so a reference type written any other way sets no flag.
    fullScope = moduleReferenceTypes.contains("full");
    upwardScope = moduleReferenceTypes.contains("upward");
    downwardScope = moduleReferenceTypes.contains("downward");

    // Without full, crossModuleElements is empty, so the top-module shortcut in
    // isCrossModuleReference never applies.
    if (fullScope) {
      crossModuleElements = LintUtils.findModulesByProperty(this.project);
    } else {
      crossModuleElements = new HashSet<>();
    }
    documentManager = new DocumentManager();
    documentManager.activate();
    // The occurrence maps are only needed for details or access filtering, and this pass must
    // finish before the reporting pass below, which reads them.
    if (includeDetails || !accessTypes.isEmpty()) {
      // Visit all HidObjects to get read and write accesses.
      rfProject.visitHidObject(rfProject, new LocalHidObjectVisitor());
    }
    // Runs for every configuration; each RfHid in the project goes through checkHid.
    rfProject.visitHidObject(rfProject, new LocalHidVisitor());
    documentManager.deactivate();
  }

  /**
   * Evaluates the bit size of a hid object in the given scope with no parameter overrides and
   * returns its width. It returns -1 when evaluation yields an empty scope or a number that is not
   * a bit vector, and callers read -1 as no known width.
   */
  protected int computeXmrWidth(IHidObject scalar, IRfNamedElement scope, ELManager manager) {
    ELParamValueScope valueScope = ELUtils.evaluateHidObjectForSize(scalar, ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(scope, null, manager), scope,
        ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, null, true, manager));
    if (ELUtils.isEmptyScope(valueScope)) {
      return -1;
    }
    DVTNumber size = valueScope.getNumber();
    if (!(size instanceof VlogBitVector)) {
      return -1;
    }
    return size.width();
  }

  /**
   * Adds an occurrence to the per-file read set, creating the set on first use. Implicit result
   * variables and predefined fields are never recorded, and repeated occurrences collapse because
   * the store is a set.
   */
  private void recordRead(final RfField field, final HidOccurrence occurrence, final ParserPath parserPath) {
    if (field instanceof RfResultImplicitVariable || field.isPredefined()) {
      return;
    }
    Set<HidOccurrence> pathOccurrences = readOccurrences.get(parserPath);
    if (pathOccurrences == null) {
      pathOccurrences = new HashSet<>();
      pathOccurrences.add(occurrence);
      readOccurrences.put(parserPath, pathOccurrences);
    } else {
      pathOccurrences.add(occurrence);
    }
  }

  /**
   * Write counterpart of recordRead with the same filters; an occurrence that is both here and in
   * the read map is later labelled read and write.
   */
  private void recordWrite(final RfField field, final HidOccurrence occurrence, final ParserPath parserPath) {
    if (field instanceof RfResultImplicitVariable || field.isPredefined()) {
      return;
    }
    Set<HidOccurrence> pathOccurrences = writeOccurrences.get(parserPath);
    if (pathOccurrences == null) {
      pathOccurrences = new HashSet<>();
      pathOccurrences.add(occurrence);
      writeOccurrences.put(parserPath, pathOccurrences);
    } else {
      pathOccurrences.add(occurrence);
    }
  }

  /**
   * Reporting pass. visit relies on parserPath and holderScope having been set for the current
   * holder through setParserPath and setHolder. Every visit returns true, so the walk never stops
   * early.
   */
  private final class LocalHidVisitor implements IHidVisitor {

    private RfNamedElement holderScope;
    private ParserPath parserPath;

    @Override
    public void setParserPath(final ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    @Override
    public void setHolder(final IHidHolder holder) {
      // Assumes each holder is an RfHidHolder; any other type would throw ClassCastException.
      RfHidHolder rfHidHolder = (RfHidHolder) holder;
      holderScope = (RfNamedElement) rfHidHolder.getScope();
    }

    @Override
    public boolean enterBindInstances() {
      return true;
    }

    @Override
    public boolean enterDataTypes() {
      return true;
    }

    @Override
    public boolean visit(final IHidObject hidObject) {
      // getType names RfHid as the visited type, and the cast relies on visits matching it.
      RfHid rfHid = (RfHid) hidObject;
      return checkHid(rfHid);
    }

    @Override
    public Class<RfHid> getType() {
      return RfHid.class;
    }

    /**
     * Filters a reference through a fixed sequence and emits at most one hit. Processing ends
     * without a hit, in this order, for a waived file, any access that is neither a select nor a
     * method call, a reference that is not cross-module, an interface reference when those are
     * skipped, no banned-pattern match, and a true result from isIllegalXmr. The return value is
     * always true.
     */
    public boolean checkHid(final RfHid rfHid) {
      if (isAllowedPath(parserPath)) {
        return true;
      }
      final ListContainer<HidAccess> hidAccesses = rfHid.getAccesses();
      if (hidAccesses != null) {
        // A single access of another kind excludes the whole reference, even when its other
        // accesses are selects.
        for (HidAccess hidAccess : hidAccesses) {
          // skip references with accesses other than selects and method calls
          if (!hidAccess.isSelect() && !hidAccess.isMethodCall(false)) {
            return true;
          }
        }
      }

      // Called once for each reference that passes the cheaper filters, before the instance
      // lookups below.
      checkTimeout();
      if (!isCrossModuleReference(rfHid, holderScope)) {
        return true;
      }

      if (skipInterfaceReferences && isInterfaceReference(rfHid)) {
        return true;
      }

      // When banned patterns are configured, only references whose resolved dotted path fully
      // matches one of them go on; the pattern top\.u1\..* matches top.u1.sig but not top.u2.sig.
      if (!bannedXMRPatterns.isEmpty()) {
        ElementPath resolvedPath = resolveReferencePath(rfHid, holderScope);
        if (resolvedPath == null || resolvedPath.isEmpty()) {
          return true;
        }
        String referencePath = resolvedPath.toString();
        boolean bannedMatch = false;
        for (Pattern bannedXMRPattern : bannedXMRPatterns) {
          if (bannedXMRPattern.matcher(referencePath).matches()) {
            bannedMatch = true;
            break;
          }
        }
        if (!bannedMatch) {
          return true;
        }
      }

      // The subclass hook runs last among the filters; a true result ends processing of this
      // reference with no hit.
      if (isIllegalXmr(rfHid)) {
        return true;
      }

      // Short form: one hit on the whole reference, with no offset, type or width.
      if (!includeDetails && accessTypes.isEmpty()) {
        addHits(parserPath, rfHid, "Illegal XMR access: '" + HidUtils.toNiceString(rfHid) + "'!");
        return true;
      }

      // if full details are requested or access types are checked
      final IRfNamedElement element = rfHid.getElement();
      final String typeName;
      // The type name comes from the referenced field. For a predefined function, such as an array
      // method on a field, it comes from the field in the parent hid, which must itself pass the
      // cross-module and isIllegalXmr tests. Any other element kind is not reported in detailed
      // mode.
      if (element instanceof RfField || element instanceof RfPredefinedFunction) {
        if (element instanceof RfField) {
          if (((RfField) element).isParameterNoDataType()) {
            typeName = "parameter with no type";
          } else {
            typeName = ((RfField) element).getAssociatedTypeName();
          }
        } else {
          Hid parentHid = rfHid.getParentHid();
          if (!(parentHid instanceof RfHid)) {
            return true;
          }
          if (!isCrossModuleReference((RfHid) parentHid, holderScope)) {
            return true;
          }
          if (isIllegalXmr((RfHid) parentHid)) {
            return true;
          }
          if (!(parentHid.getElement() instanceof RfField)) {
            return true;
          }
          typeName = ((RfField) parentHid.getElement()).getAssociatedTypeName();
        }
      } else {
        return true; // abort for other types
      }
      // get access type
      final HidOccurrence occurrence = rfHid.getOccurrence();
      // Raw sets from the first pass; either may be null when no access was recorded for this
      // file.
      final Set readAccessSet = readOccurrences.get(parserPath);
      final Set writeAccessSet = writeOccurrences.get(parserPath);
      String accessType = "";
      // An occurrence in both sets is labelled read and write, which neither single-value filter
      // below excludes.
      if ((readAccessSet != null && writeAccessSet != null) && readAccessSet.contains(occurrence) && writeAccessSet.contains(occurrence)) {
        accessType = READ_WRITE_ACCESS;
      } else if (readAccessSet != null && readAccessSet.contains(occurrence)) {
        accessType = READ_ACCESS;
      } else if (writeAccessSet != null && writeAccessSet.contains(occurrence)) {
        accessType = WRITE_ACCESS;
      }
      // With filters set, an occurrence missing from both maps is dropped; with accessTypes
      // {read}, a write-only occurrence is dropped but a read-and-write one is kept.
      if (!accessTypes.isEmpty()) {
        if (accessType.isEmpty()) {
          // no access type, skip
          return true;
        } else {
          if (READ_ACCESS.equals(accessType) && !accessTypes.contains(READ_ACCESS)) {
            return true;
          }
          if (WRITE_ACCESS.equals(accessType) && !accessTypes.contains(WRITE_ACCESS)) {
            return true;
          }
        }
      }
      final IDocument document = documentManager.getDocument(parserPath, project.getProject());
      try {
        // Climbs to the outermost access of the reference, so the offset points at where the whole
        // hierarchical name starts.
        HidAccess hidAccess = rfHid.getParentAccess();
        while (hidAccess.getParentHid().getParentAccess() != null) {
          hidAccess = hidAccess.getParentHid().getParentAccess();
        }
        final HidOccurrence firstOccurrencePart = hidAccess.getOccurrence();
        if (firstOccurrencePart == null) {
          return true;
        }
        // The occurrence line is lowered by one before the zero-based IDocument lookup, and the
        // result is a column: a name starting at document offset 52 on a line that begins at 40
        // gives offset 12.
        final int lineOffset = document.getLineOffset(firstOccurrencePart.getLine() - 1);
        final int offset = HidUtils.getStartOffset(firstOccurrencePart) - lineOffset;
        // get select type
        String selects = "";
        // Whenever any access is a select, the message names the first access rather than the
        // whole reference.
        boolean seenSelect = false;
        if (hidAccesses != null) {
          for (HidAccess access : hidAccesses) {
            if (access.isSelect()) {
              seenSelect = true;
              selects = "Illegal XMR " + accessType + ": '" + HidUtils.toNiceString((IHidObject) hidAccesses.get(0)) + "' ";
            }
          }
        }
        if (!seenSelect) {
          selects = "Illegal XMR " + accessType + ": '" + HidUtils.toNiceString(rfHid) + "' ";
        }
        final String fullTypeName = "Type name: '" + typeName + "'. ";
        // get xmr width
        int xmrWidth = -1;
        // This local hides the field of the same name, so widths are evaluated with the project's
        // own manager.
        final ELManager elManager = project.getRfProject().getELManager();
        // Width from the first access is tried only when that access has selects and the
        // referenced field's type is unresolved or not named string. Otherwise, or when that
        // attempt gives -1, the whole reference is evaluated.
        if (hidAccesses != null && hidAccesses.get(0).getSelects() != null) {
          // compute from the first access unless the type is string
          final IRfNamedElement selectElement = rfHid.getElement();
          if (selectElement != null && selectElement instanceof RfField) {
            final RfNamedElement selectType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) selectElement);
            if (selectType == null || !"string".equals(selectType.getName())) {
              xmrWidth = computeXmrWidth((IHidObject) rfHid.getAccesses().get(0), holderScope, elManager);
            }
          }
        }
        if (xmrWidth == -1) {
          xmrWidth = computeXmrWidth(rfHid, holderScope, elManager);
        }
        String xmrWidthString = "";
        if (xmrWidth != -1) {
          xmrWidthString = "XMR width: " + xmrWidth + ".";
        }
        // The hit sits at the reference's own occurrence, while the offset text refers to the
        // start of the outermost access.
        addHit(parserPath, occurrence, selects + "at offset: " + offset + ". " + fullTypeName + xmrWidthString);
      } catch (BadLocationException e) {
        DVTLogger.INSTANCE.logError(e);
      }
      return true;
    }

  }

  /**
   * Collection pass that fills readOccurrences and writeOccurrences for the current file. It
   * classifies plain references, method calls and their arguments, operator operands and select
   * chains. Each classification is carried up the chain of parent hids through markHidAccess,
   * markOperand and markObjectAccess.
   */
  private final class LocalHidObjectVisitor implements IHidVisitor<IHidObject> {

    private RfNamedElement holderScope;
    private ParserPath parserPath;

    @Override
    public void setParserPath(final ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    @Override
    public void setHolder(final IHidHolder holder) {
      RfHidHolder rfHidHolder = (RfHidHolder) holder;
      holderScope = (RfNamedElement) rfHidHolder.getScope();
    }

    @Override
    public boolean visit(final IHidObject object) {
      if (object instanceof RfHid) {
        visitHid((RfHid) object);
      } else if (object instanceof RfHidOperator) {
        visitOperator((RfHidOperator) object);
      } else if (object instanceof RfHidAccess && ((RfHidAccess) object).isSelect()) {
        visitAccess((RfHidAccess) object);
      }
      return true;
    }

    /**
     * A plain field reference is recorded as a read only inside an assert or expect holder;
     * elsewhere, plain references are left to operator and select handling. A method call
     * classifies each argument and then the callee chain.
     */
    private void visitHid(final RfHid hid) {
      if (!hid.isMethodCall(false)) {
        // simple access
        if (hid.getElement() instanceof RfField) {
          final RfField field = (RfField) hid.getElement();
          if (holderScope instanceof RfAssertExpect) {
            recordRead(field, hid.getOccurrence(), parserPath);
            markHidAccess(hid, false, false, false);
          }
          return;
        }
        return;
      }
      // access in method call
      final List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
      if (methodCalls == null || methodCalls.isEmpty()) {
        return;
      }
      for (MethodCall methodCall : methodCalls) {
        markMethodCallArgs(methodCall);
      }
      // isMethodCall true lets markHidAccess classify container methods, such as push_back, by
      // name.
      markHidAccess(hid, true, false, false);
      return;
    }

    /**
     * Classifies the field that owns parent, found through the parent access, by the type
     * associated with that access. isWriteOnly forces a write. A class type records a read, or a
     * write when isWriteAccess is set. An enum, or a list type during a method call, is classified
     * by the method name held in parent: for q.push_back(x) on a queue q, push_back is only in the
     * queue write set, so q is recorded as written.
     */
    private void markHidAccess(final RfHid parent, final boolean isMethodCall, final boolean isWriteOnly, final boolean isWriteAccess) {
      Hid parentHid1;
      final RfHid parentHid2;
      IRfNamedElement element;
      final String elementName;
      final IRfNamedElement associatedType;

      final HidAccess parentAccess = parent.getParentAccess();
      if (!(parentAccess instanceof RfHidAccess)) {
        return;
      }
      associatedType = ((RfHidAccess) parentAccess).getAssociatedType();
      if (!((parentHid1 = ((RfHidAccess) parentAccess).getParentHid()) instanceof RfHid)) {
        return;
      }
      parentHid2 = (RfHid) parentHid1;
      element = parentHid2.getElement();

      elementName = parent.getName();
      // The loop moves parentHid1 up the chain of parent accesses and ends as soon as an access or
      // parent hid is not an Rf type.
      while (element instanceof RfField) {
        if (isWriteOnly) {
          recordWrite((RfField) element, parentHid2.getOccurrence(), parserPath);
        } else if (associatedType instanceof RfClass) {
          if (!isWriteAccess) {
            recordRead((RfField) element, parentHid2.getOccurrence(), parserPath);
          } else {
            recordWrite((RfField) element, parentHid2.getOccurrence(), parserPath);
          }
        } else if (associatedType instanceof RfStruct && ((RfStruct) associatedType).isEnum()) {
          markEnumAccess((RfField) element, elementName, parent.getOccurrence());
        } else if (associatedType instanceof RfListType && isMethodCall) {
          if (((RfListType) associatedType).isAssociativeArray()) {
            markAssocArrayAccess((RfField) element, elementName, parent.getOccurrence());
          } else if (((RfListType) associatedType).isDynamicArray()) {
            markDynamicArrayAccess((RfField) element, elementName, parent.getOccurrence());
          } else if (((RfListType) associatedType).isQueue()) {
            markQueueAccess((RfField) element, elementName, parent.getOccurrence());
          } else if (associatedType instanceof RfListType) {
            markArrayReduceAccess((RfField) element, elementName, parent.getOccurrence());
          }
        }
        final HidAccess nextAccess = parentHid1.getParentAccess();
        if (!(nextAccess instanceof RfHidAccess)) {
          return;
        }
        if (!((parentHid1 = ((RfHidAccess) nextAccess).getParentHid()) instanceof RfHid)) {
          return;
        }
        element = parentHid2.getElement();
      }
    }

    /**
     * A non-const ref argument can be modified by the callee, so it counts as a write.
     */
    private boolean isOutputOrRef(final RfField field) {
      return field.isOutput() || (field.isRef() && !field.isConstRef());
    }

    /**
     * Any ref, const or not, counts as a read, so a plain ref argument is both read and written,
     * and an output-only argument is only written.
     */
    private boolean isInputLike(final RfField field) {
      return field.isInput() || field.isConstRef() || field.isRef() || field.isParameter();
    }

    /**
     * Walks the formal-to-actual argument map of one call. Each actual value that resolves to a
     * field is recorded as read for input-like formals and as written for output or non-const ref
     * formals; inout is both.
     */
    private void markMethodCallArgs(final MethodCall methodCall) {
      final Map<IRfFieldElement, Set<IHid>> argumentValuesMap = methodCall.argumentValuesMap;
      if (argumentValuesMap == null || argumentValuesMap.isEmpty()) {
        return;
      }
      final Set<Map.Entry<IRfFieldElement, Set<IHid>>> entrySet = argumentValuesMap.entrySet();
      if (entrySet == null || entrySet.isEmpty()) {
        return;
      }
      for (Map.Entry<IRfFieldElement, Set<IHid>> entry : entrySet) {
        final IRfNamedElement arg = entry.getKey();
        if (!(arg instanceof RfField)) {
          continue;
        }
        final RfField field = (RfField) arg;
        final Set<IHid> values = entry.getValue();
        if (values == null || values.isEmpty()) {
          continue;
        }
        boolean isReading = isInputLike(field) || field.isInout();
        boolean isWriting = isOutputOrRef(field) || field.isInout();
        for (IHid argValue : values) {
          if (!(argValue instanceof RfHid) || !(argValue.getElement() instanceof RfField)) {
            continue;
          }
          final IRfNamedElement element = argValue.getElement();
          if (isReading) {
            recordRead((RfField) element, argValue.getOccurrence(), parserPath);
            markHidAccess((RfHid) argValue, false, false, false);
          }
          // $cast assigns into dest_var, so its actual is treated as written whatever the formal's
          // direction flags say.
          if (isWriting || (methodCall.getMethodName().equals("$cast") && arg.getName().equals("dest_var"))) {
            recordWrite((RfField) element, argValue.getOccurrence(), parserPath);
            markHidAccess((RfHid) argValue, false, false, true);
          }
        }
      }
    }

    /**
     * With the current sets, the reordering methods and delete are writes, and the query,
     * iteration and size methods are reads.
     */
    private void markAssocArrayAccess(final RfField field, final String methodCall, final HidOccurrence hidOccurrence) {

      if (ARRAY_READ_METHODS.contains(methodCall)) {
        recordRead(field, hidOccurrence, parserPath);
      }
      if (ARRAY_DELETE_WRITE_METHODS.contains(methodCall)) {
        recordWrite(field, hidOccurrence, parserPath);
      }
    }

    private void markDynamicArrayAccess(final RfField field, final String methodCall, final HidOccurrence hidOccurrence) {
      if (DYNAMIC_ARRAY_READ_METHODS.contains(methodCall)) {
        recordRead(field, hidOccurrence, parserPath);
      }
      if (DYNAMIC_ARRAY_WRITE_METHODS.contains(methodCall)) {
        recordWrite(field, hidOccurrence, parserPath);
      }
    }

    /**
     * pop_back and pop_front are in both queue sets, so they are recorded as read and write.
     */
    private void markQueueAccess(final RfField field, final String methodCall, final HidOccurrence hidOccurrence) {
      if (QUEUE_READ_METHODS.contains(methodCall)) {
        recordRead(field, hidOccurrence, parserPath);
      }
      if (QUEUE_WRITE_METHODS.contains(methodCall)) {
        recordWrite(field, hidOccurrence, parserPath);
      }
    }

    /**
     * Only reduction, locator and reordering methods are classified here; other names record
     * nothing.
     */
    private void markArrayReduceAccess(final RfField field, final String methodCall, final HidOccurrence hidOccurrence) {
      if (ARRAY_QUERY_METHODS.contains(methodCall)) {
        recordRead(field, hidOccurrence, parserPath);
      }
      if (ARRAY_MODIFY_METHODS.contains(methodCall)) {
        recordWrite(field, hidOccurrence, parserPath);
      }
    }

    private void markEnumAccess(final RfField field, final String methodCall, final HidOccurrence hidOccurrence) {
      if (ENUM_READ_METHODS.contains(methodCall)) {
        recordRead(field, hidOccurrence, parserPath);
      }
    }

    /**
     * For an assignment, the left operand is classified as written. For other operators it is
     * read, and also written for ++ and --. Every right operand is then read, and markOperand
     * carries the same classification up to the parent hids of each operand.
     */
    private void visitOperator(final RfHidOperator operator) {
      IHidObject lhValue = operator.getLHValue();
      if (lhValue == null) {
        return;
      }
      final ISDataAbstract type = operator.getOperatorResolvedType();
      if (operator.isAssignment() && lhValue instanceof RfHid) {
        // A resolved variable target goes through markVariableWrite, which prefers the variable
        // named by the type over the hid's element.
        if (type instanceof SDataVariable) {
          markVariableWrite((SDataVariable) type, ((RfHid) lhValue).getOccurrence(), (RfHid) lhValue);
        }
        // Unresolved non-debug variable.
        if (type instanceof DummyDataType) {
          // An unresolved non-debug target has no RfField, so its occurrence is added to the write
          // map directly rather than through recordWrite.
          IRfNamedElement element = ((DummyDataType) type).getType();
          if ((element instanceof DummyElement) && !((DummyElement) element).isUnresolvedDebugVariable()) {
            final HidOccurrence occurrence = ((RfHid) lhValue).getOccurrence();
            Set<HidOccurrence> pathOccurrences = writeOccurrences.get(parserPath);
            if (pathOccurrences == null) {
              pathOccurrences = new HashSet<>();
              pathOccurrences.add(occurrence);
              writeOccurrences.put(parserPath, pathOccurrences);
            } else {
              pathOccurrences.add(occurrence);
            }
          }
        }
      }

      // handle non assignment reading accesses
      if (!operator.isAssignment()) {
        if (lhValue instanceof RfHid) {
          final IRfNamedElement element = ((RfHid) lhValue).getElement();
          if (element instanceof RfField) {
            final RfField field = (RfField) element;
            recordRead(field, ((RfHid) lhValue).getOccurrence(), parserPath);
            markHidAccess((RfHid) lhValue, false, false, false);
            // Increment and decrement both read and write the same occurrence, so it ends up
            // labelled read and write.
            if (operator.isIncrementOrDecrement()) {// variable ++ or variable --
              recordWrite(field, ((RfHid) lhValue).getOccurrence(), parserPath);
              markHidAccess((RfHid) lhValue, false, false, true);
            }
          }
        } else if (lhValue instanceof RfHidAccess) {
          // For a select chain on the left, only its first element is recorded as read.
          if (((RfHidAccess) lhValue).isSelect()) {
            final List<IHidObject> selectChain = ((RfHidAccess) lhValue).getSelects();
            if (selectChain != null && !selectChain.isEmpty()) {
              final IHidObject element = selectChain.get(0); // get the first element in select chain
              if (element instanceof RfHid && ((RfHid) element).getElement() instanceof RfField) {
                recordRead((RfField) ((RfHid) element).getElement(), ((RfHid) element).getOccurrence(), parserPath);
                markHidAccess((RfHid) element, false, false, false);
              }
            }
          }
        }
      }
      markOperand(lhValue, operator, true);

      // for the operands, mark all accesses
      final ListContainer<IHidObject> rhValues = operator.getRHValues();
      if (rhValues == null || rhValues.isEmpty()) {
        return;
      }
      // Plain field operands are read; for an access operand, the field at the start of the access
      // is read.
      for (IHidObject hidObject : rhValues) {
        if (hidObject instanceof RfHid) {
          final RfHid hid = (RfHid) hidObject;
          final IRfNamedElement resolved = hid.getElement();
          if (resolved == null || resolved.isPredefined()) {
            return;
          }
          if (resolved instanceof RfField) {
            final RfField field = (RfField) resolved;
            recordRead(field, hid.getOccurrence(), parserPath);
            markHidAccess(hid, false, false, false);
          }
        } else if (hidObject instanceof RfHidAccess) {
          final RfHidAccess access = (RfHidAccess) hidObject;
          final Hid beginAccessHid = access.getParentHid();
          if (beginAccessHid instanceof RfHid) {
            final RfHid hid = (RfHid) beginAccessHid;
            final IRfNamedElement resolved = hid.getElement();
            if (resolved == null) {
              return;
            }
            // Predefined functions other than constructors end processing here. For a constructor,
            // the hid before it is classified with the dynamic-array sets when it resolves to a
            // field.
            if (resolved.isPredefined()) {
              if (resolved instanceof RfPredefinedFunction && !((RfPredefinedFunction) resolved).isConstructor()) {
                return;
              }
            }
            if (resolved instanceof RfField) {
              final RfField field = (RfField) resolved;
              recordRead(field, hid.getOccurrence(), parserPath);
              markHidAccess((RfHid) beginAccessHid, false, false, false);
            } else if (resolved instanceof RfPredefinedFunction) {
              final Hid beginFieldAccess = beginAccessHid.getParentAccess().getParentHid();
              if (beginFieldAccess instanceof RfHid && beginFieldAccess.getElement() instanceof RfField) {
                final RfHid field = (RfHid) beginFieldAccess;
                markDynamicArrayAccess((RfField) field.getElement(), field.getName(), field.getOccurrence());
              }
            }
          }
        }
        markOperand(hidObject, operator, false);
      }
    }

    /**
     * Climbs parent hids recursively from an operand. Each field found is written when the operand
     * is the left side of an assignment, with markHidAccess forcing a write, and read otherwise.
     * Recursion stops when an object is neither an Rf hid nor an Rf access or has no parent hid.
     * For a.b.c = 0, a and b are recorded as written.
     */
    private void markOperand(final IHidObject lhValue, final RfHidOperator operator, final boolean isLhs) {
      Hid parentHid = null;

      if (lhValue instanceof RfHidAccess) {
        final RfHidAccess access = (RfHidAccess) lhValue;
        parentHid = access.getParentHid();
      } else if (lhValue instanceof RfHid) {
        final RfHid hid = (RfHid) lhValue;
        parentHid = hid.getParentHid();
      }
      if (parentHid == null) {
        return;
      }
      if (parentHid instanceof RfHid) {
        final RfHid hid = (RfHid) parentHid;
        final IRfNamedElement element = hid.getElement();
        if (element instanceof RfField) {
          if (isLhs && operator.isAssignment()) {
            recordWrite((RfField) element, hid.getOccurrence(), parserPath);
            markHidAccess((RfHid) parentHid, false, true, true);
          } else {
            recordRead((RfField) element, hid.getOccurrence(), parserPath);
            markHidAccess((RfHid) parentHid, false, false, false);
          }
        }
      }
      markOperand(parentHid, operator, isLhs);
    }

    /**
     * Prefers the variable resolved for the operator's type, and falls back to the element of the
     * left-hand hid when that variable is not a field.
     */
    private void markVariableWrite(final SDataVariable type, final HidOccurrence hidOccurrence, final RfHid lhsValueHid) {
      final IRfNamedElement dest = type.getVariable();
      if (dest instanceof RfField) {
        recordWrite((RfField) dest, hidOccurrence, parserPath);
        return;
      }
      final IRfNamedElement variable;
      if (lhsValueHid == null) {
        return;
      }
      variable = lhsValueHid.getElement();
      if (variable instanceof RfField) {
        recordWrite((RfField) variable, hidOccurrence, parserPath);
      }
    }

    /**
     * Handles a select access: the field at the start of its chain is read, then every field above
     * the access is read through markObjectAccess. When the chain starts with something other than
     * an RfHid, only the upward walk is done.
     */
    private void visitAccess(final RfHidAccess access) {
      final List<IHidObject> selectChain = access.getSelects();
      if (selectChain == null || selectChain.isEmpty()) {
        return;
      }
      final IHidObject beginAccessElement = selectChain.get(0); // get the first element in select chain
      if (!(beginAccessElement instanceof RfHid)) {
        markObjectAccess(access);
        return;
      }
      final RfHid beginAccessHid = (RfHid) beginAccessElement;
      final IRfNamedElement element = beginAccessHid.getElement();
      if (!(element instanceof RfField)) {
        return;
      }
      recordRead((RfField) beginAccessHid.getElement(), beginAccessHid.getOccurrence(), parserPath);
      markHidAccess(beginAccessHid, false, false, false);
      markObjectAccess(access);
    }


    /**
     * Same upward walk as markOperand, but it always records reads; it stops when no parent hid is
     * found.
     */
    private void markObjectAccess(final IHidObject access1) {
      Hid parentHid = null;
      if (access1 instanceof RfHidAccess) {
        final RfHidAccess access = (RfHidAccess) access1;
        parentHid = access.getParentHid();
      } else if (access1 instanceof RfHid) {
        final RfHid hid = (RfHid) access1;
        parentHid = hid.getParentHid();
      }
      if (parentHid == null) {
        return;
      }
      if (parentHid instanceof RfHid) {
        final IRfNamedElement resolved = ((RfHid) parentHid).getElement();
        if (resolved instanceof RfField) {
          recordRead((RfField) resolved, ((RfHid) parentHid).getOccurrence(), parserPath);
          markHidAccess((RfHid) parentHid, false, false, false);
        }
      }
      markObjectAccess(parentHid);
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }
  }

  /**
   * Only hierarchical references with both a parent access and a parent hid can qualify, and their
   * root hid must resolve to an instance holder or an instance. Under full, a root in
   * crossModuleElements is cross-module. An instance root is downward when it is a direct child of
   * the first elaborated instance of the enclosing scope, and upward otherwise. Each kind counts
   * only when its flag is set.
   */
  protected boolean isCrossModuleReference(RfHid hid, RfNamedElement scopeElement) {
    if (hid == null) {
      return false;
    }
    // hierarchical reference
    if (!(hid.getParentAccess() == null || hid.getParentHid() == null)) {
      Hid root = hid.getParentHid();
      while (root.getParentHid() != null) {
        root = root.getParentHid();
      }
      IRfNamedElement rootElement = root.getElement();
      if (!(rootElement instanceof RfInstanceHolder) && !(rootElement instanceof RfInstance)) {
        return false;
      }
      // This enclosing scope is used both for allowed-scope matching and for the
      // elaborated-instance lookup.
      Set scopeTypes = new HashSet(Arrays.asList(new Class[] {RfModule.class, RfInstance.class, RfProgram.class, RfInterface.class}));
      Object parentElement = scopeElement.getEnclosingScope(scopeTypes);
      if (!(parentElement instanceof RfNamedElement)) {
        return false;
      }
      RfNamedElement parentNamedElement = (RfNamedElement) parentElement;

      // allowed scopes are those that have hierarchical access
      if (!allowedScopePatterns.isEmpty()) {
        // An allowed enclosing scope clears the reference before any scope flag is checked,
        // including for top-module roots.
        for (Pattern pattern : allowedScopePatterns) {
          if (pattern.matcher(parentNamedElement.getFullNameLabel()).matches()) {
            return false;
          }
        }
      }
      // reference to/from the top module
      if (fullScope && crossModuleElements.contains(rootElement)) {
        return true;
      }
      // reference to/from a downward module
      if (rootElement instanceof RfInstance) {
        // check upward and downward semantics
        boolean statementIsInInstance = false;
        // for elaboration parameters we are working with BRF instances
        if (elMemory == null) {
          return false;
        }
        // Only the first elaborated instance is examined, so for a module instantiated several
        // times the decision follows its first instance.
        List<ELInstance> elInstances = elementInstanceCache.get(parentNamedElement);
        if (elInstances == null) {
          elInstances = elMemory.findInstancesOf(parentNamedElement, false, 1);
          elementInstanceCache.put(parentNamedElement, elInstances);
        }
        if (elInstances.isEmpty()) {
          return false;
        }
        final ElementPath containingElPath = elInstances.get(0).getPath();
        Set<IRfInstanceElement> instancesUnder = pathInstanceCache.get(containingElPath);
        if (instancesUnder == null) {
          // find all instances under this path
          Map<ElementPath, ELInstance> allInstances = this.elMemory.getInstancesUnder(containingElPath, false);
          instancesUnder = new HashSet<>();
          for (Map.Entry<ElementPath, ELInstance> entry : allInstances.entrySet()) {
            // Only direct children count: with the scope at tb.dut, tb.dut.u1 adds the element of
            // u1, while tb.dut.u1.u2 is ignored.
            if (containingElPath.isDirectParentOf(entry.getKey())) {
              instancesUnder.add(entry.getValue().getElement());
            }
          }
          pathInstanceCache.put(containingElPath, instancesUnder);
        }
        if (instancesUnder != null && !instancesUnder.isEmpty() && instancesUnder.contains(rootElement)) {
          statementIsInInstance = true;
        }
        // A root among the direct children means the reference goes down into a child instance;
        // any other instance root is treated as upward.
        if (downwardScope && statementIsInInstance) {
          return true;
        } else if (upwardScope && !statementIsInInstance) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds the absolute dotted path of a reference for banned-pattern matching. The names from the
   * root hid down to hid form the reference text, such as top.u1.sig. A root in
   * crossModuleElements is already absolute. For an instance root, the elaborated path of the
   * nearest instance holder is trimmed or climbed, then joined with the reference text. Other
   * roots give null.
   */
  private ElementPath resolveReferencePath(final RfHid hid, final RfNamedElement scope) {
    Hid root = hid;
    DVTStringBuilder path = new DVTStringBuilder();
    path.append(root.getName());
    Set<String> refNameSegments = new HashSet<>();
    refNameSegments.add(root.getName());
    while (root.getParentHid() != null) {
      root = root.getParentHid();
      path.prepend(root.getName() + ".");
      refNameSegments.add(root.getName());
    }
    IRfNamedElement rootElement = root.getElement();
    if (!(rootElement instanceof RfInstanceHolder) && !(rootElement instanceof RfInstance)) {
      return null;
    }
    String originalRef = path.toString();
    if (crossModuleElements.contains(rootElement)) {
      return ElementPath.from(originalRef, ".");
    }

    if (rootElement instanceof RfInstance) {
      if (elMemory == null) {
        return null;
      }
      RfNamedElement currentScope = scope;
      // Climbs from the statement's scope to the nearest instance holder, whose first elaborated
      // instance gives the starting path.
      while (currentScope != null && !(currentScope instanceof RfInstanceHolder)) {
        currentScope = currentScope.getEnclosingScope();
      }
      List<ELInstance> elInstances = elementInstanceCache.get(currentScope);
      if (elInstances == null) {
        elInstances = elMemory.findInstancesOf(currentScope, false, 1);
        elementInstanceCache.put(currentScope, elInstances);
      }
      if (elInstances.isEmpty()) {
        return null;
      }
      ElementPath currentPath = elInstances.get(0).getPath();
      // remove reference instance part from path
      boolean stripped = false;
      // A scope elaborated at tb.dut.u1 and the reference u1.x share the segment u1, so u1 is
      // removed and the remaining tb.dut is joined with u1.x, giving tb.dut.u1.x.
      while (refNameSegments.contains(currentPath.lastSegment())) {
        stripped = true;
        currentPath = currentPath.removeLastSegment();
      }
      // keep searching upwards until we find the full reference
      while (!stripped && !currentPath.isEmpty()) {
        // Runs only when nothing was trimmed. Each pass checks whether the root instance is a
        // direct child of the current path, and drops one segment otherwise. Reaching the empty
        // path ends the climb, and the reference text is then joined to an empty prefix.
        Set<IRfInstanceElement> instancesUnder = pathInstanceCache.get(currentPath);
        if (instancesUnder == null) {
          // find all instances under this path
          Map<ElementPath, ELInstance> allInstances = this.elMemory.getInstancesUnder(currentPath, false);
          instancesUnder = new HashSet<>();
          for (Map.Entry<ElementPath, ELInstance> entry : allInstances.entrySet()) {
            if (currentPath.isDirectParentOf(entry.getKey())) {
              instancesUnder.add(entry.getValue().getElement());
            }
          }
          pathInstanceCache.put(currentPath, instancesUnder);
        }
        if (instancesUnder != null && !instancesUnder.isEmpty() && instancesUnder.contains(rootElement)) {
          stripped = true;
        } else {
          currentPath = currentPath.removeLastSegment();
        }
      }
      // join
      return ElementPath.join(currentPath, ElementPath.from(originalRef, "."));
    }
    return null;
  }

  /**
   * True when the ancestor hid resolves to an interface, or to an instance whose associated type
   * is an interface; a reference without an ancestor is not an interface reference.
   */
  private boolean isInterfaceReference(RfHid hid) {
    Hid ancestor = hid.getAncestorHid();
    if (ancestor == null) {
      return false;
    }
    final IRfNamedElement rootElement = ancestor.getElement();
    if (rootElement instanceof RfInterface) {
      return true;
    }
    if (rootElement instanceof RfInstance) {
      RfInstance instance = (RfInstance) rootElement;
      if (instance.getAssociatedType() instanceof RfInterface) {
        return true;
      }
    }
    return false;
  }

  /**
   * A file waived for this check skips all of its references in the reporting pass.
   */
  private boolean isAllowedPath(ParserPath parserPath) {
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }

  /**
   * Subclass hook that checkHid calls for the reference and, for predefined-function references,
   * also for its parent hid; returning true suppresses the hit.
   */
  protected abstract boolean isIllegalXmr(RfHid hid);

  /**
   * runCheck never clears these maps itself, so entries from an earlier run remain until this is
   * called.
   */
  @Override
  public void unregisterCache() {
    super.unregisterCache();
    pathInstanceCache.clear();
    elementInstanceCache.clear();
    readOccurrences.clear();
    writeOccurrences.clear();
  }


}
