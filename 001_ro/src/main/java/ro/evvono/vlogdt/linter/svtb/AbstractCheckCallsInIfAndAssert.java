package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrenceBounds;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractCheckCallsInIfAndAssert extends OVMComplianceCheck {

  @CheckParameter(name = "checkCondition", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
  protected boolean checkCondition;

  @CheckParameter(name = "skipCallsCastedToVoid", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
  protected boolean skipCallsCastedToVoid;

  @CheckParameter(name = "allowOnlyIfChecking", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
  protected boolean allowOnlyIfChecking;

  @CheckParameter(name = "allowTempVariableChecking", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
  protected boolean allowTempVariableChecking;

  @CheckParameter(name = "analyzeTypeParameterAccess", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
  private boolean analyzeTypeParameterAccess;

  @CheckParameter(name = "checkFailureMacros", description = "", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "")
  protected HashSet<String> checkFailureMacros;

  private String checkName;
  /**
   * Objects inside selects are ignored while flattening, so that calls used only as select
   * operands are not taken as the checked value.
   */
  private final EnumSet<HidFlatteningOption> flattenOptions = EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);

  protected AbstractCheckCallsInIfAndAssert(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void onProjectLoaded(final RfProject rfProject) {
    // This must run at project load, before any visiting, so that the project tracks the
    // information the hid visits rely on.
    rfProject.lintTrackP2LInfo(1001);
  }

  protected abstract void reportOperator(ParserPath parserPath, HidOperatorOccurrence occurrence, String message, VerissimoAutofixAdditionalInfo autofixInfo);

  protected abstract void reportFailureMacro(ParserPath parserPath, int line, String message, ReparseInfo autofixInfo, VerissimoAutofixAdditionalInfo autofixAdditionalInfo);

  protected void runCheck(String checkNameParam) {
    checkName = checkNameParam;

    final RfProject rfProject = project.getRfProject();

    // Two passes are needed. The first collects every if and assert bound and every recorded
    // assignment project-wide, and the second uses them to judge each call. Merging the passes
    // would judge calls whose enclosing condition has not been recorded yet.
    BlocksAndAssignmentsVisitor blockFinder = new BlocksAndAssignmentsVisitor(this);
    rfProject.visitHidObject(rfProject, blockFinder);

    checkTimeout();

    Map<RfFileDef, Map<IHidOperator, RfField>> fieldOperatorsByFile = blockFinder.getFieldOperatorsByFile();
    Map<RfHid, List<HidOccurrenceBounds>> ifBounds = blockFinder.getIfBounds();
    Map<RfHid, List<HidOccurrenceBounds>> assertBounds = blockFinder.getAssertBounds();

    LocalHidOperatorVisitor hidVisitor = new LocalHidOperatorVisitor(fieldOperatorsByFile, ifBounds, assertBounds, this);
    rfProject.visitHidObject(rfProject, hidVisitor);

    // Unchecked assignments are reported only after the second pass has filled checkedOperators.
    // Before that, every recorded assignment would look unchecked.
    if (!allowTempVariableChecking) return;

    reportUncheckedOperators(fieldOperatorsByFile, hidVisitor.getCheckedOperators());
  }


  private enum BlockType {
    IF, ASSERT
  }

  /**
   * When the "allowTempVariableChecking" option is set to true, the rule will also match assigned methods.
   * If we detect such and assigned value is not checked in the rest of its scope we should report it
   */
  private void reportUncheckedOperators(Map<RfFileDef, Map<IHidOperator, RfField>> fieldOperatorsByFile, Set<IHidOperator> operatorsChecked) {
    if (fieldOperatorsByFile == null) return;

    for (final Entry<RfFileDef, Map<IHidOperator, RfField>> fileToOperators : fieldOperatorsByFile.entrySet()) {
      final Map<IHidOperator, RfField> operatorMap = fileToOperators.getValue();
      if (operatorMap == null) continue;
      final Set<Entry<IHidOperator, RfField>> operatorsEntries = operatorMap.entrySet();
      if (operatorsEntries == null) continue;

      final ParserPath parserPath = fileToOperators.getKey().getParserPath();

      for (Entry<IHidOperator, RfField> operatorEntry : operatorsEntries) {
        reportUncheckedEntry(operatorEntry, operatorsChecked, parserPath);
      }
    }
  }

  private void reportUncheckedEntry(Entry<IHidOperator, RfField> operatorEntry, Set<IHidOperator> operatorsChecked, ParserPath parserPath) {
    final IHidOperator operator = operatorEntry.getKey();
    if (operatorsChecked != null && operatorsChecked.contains(operator)) return;

    final ListContainer<IHidObject> hidListContainer = operator.getRHValues();
    if (hidListContainer == null || hidListContainer.isEmpty()) return;

    final IHidObject hidObject = hidListContainer.get(0);
    IHidObject ancestorHid = hidObject instanceof RfHidAccessArgs ? ((RfHidAccessArgs) hidObject).getParentHid() : hidObject;

    if (!(ancestorHid instanceof RfHid)) return;
    final IRfNamedElement namedElement = ((RfHid) ancestorHid).getElement();
    if (namedElement == null) return;
    Set<IRfNamedElement> checkedFunctions = new HashSet<>();
    checkedFunctions.add(namedElement);

    if (!matchesCheckName(checkedFunctions)) return;

    reportOperator(parserPath, operator.getOccurrence(),
      HidUtils.toNiceString(operatorEntry.getKey().getRHValues().get(0)) + " is not properly checked!", new VerissimoAutofixAdditionalInfo(ancestorHid));
  }

  /**
   * Predefined functions are matched on their plain name and user functions on their full name. A
   * null set, an empty set or a set holding a null element all give false.
   */
  private boolean matchesCheckName(Set<IRfNamedElement> elements) {
    if (elements == null) return false;
    boolean result = false;
    for (IRfNamedElement el : elements) {
      if ((el instanceof RfPredefinedFunction && checkName.equals(el.getName()))
        || (el instanceof RfFunction && checkName.equals(((RfFunction) el).getFullName()))) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Will collect all hids that will be used at a later time to check if they are inside the inspected block.
   *
   * @param hidObject  the left hand value of the operator
   * @param thisIsThen the kind of block (if or assert) the operator belongs to
   */
  private List<RfHid> collectHidsForBlock(IHidObject hidObject, BlockType thisIsThen) {
    // With checkCondition set, a plain call as an if condition is not collected; only a
    // logical-not of the call counts. Assert conditions are collected the same way in either mode.
    boolean thisIsIf = thisIsThen.equals(BlockType.IF);
    if ((!checkCondition || !thisIsIf) && hidObject instanceof RfHid) {
      return Collections.singletonList((RfHid) hidObject);
    } else if ((!checkCondition || !thisIsIf) && hidObject instanceof RfHidAccessArgs) {
      Hid hid = ((RfHidAccessArgs) hidObject).getParentHid();
      if (hid instanceof RfHid) return Collections.singletonList((RfHid) hid);
      return null;
    } else if (hidObject instanceof RfHidOperator) {
      final RfHidOperator hidOperator = (RfHidOperator) hidObject;
      List<RfHid> hidStructuralChain = null;

      if (checkCondition && thisIsIf) {
        hidStructuralChain = collectLogicalNotHids(hidOperator);
      } else {
        hidStructuralChain = collectFlattenedHids(hidOperator);
      }
      return hidStructuralChain;
    }

    return null;
  }

  private List<RfHid> collectLogicalNotHids(RfHidOperator hidOperator) {
    final boolean isLogicalNot = hidOperator.isLogicalNot();
    if (!isLogicalNot) return null;

    final IHidObject logicalNotHidObject = hidOperator.getLHValue();

    IHidObject lHValue = logicalNotHidObject instanceof RfHidAccessArgs ? ((RfHidAccessArgs) logicalNotHidObject).getParentHid() : logicalNotHidObject;
    if (!(lHValue instanceof RfHid)) return null;
    return Collections.singletonList((RfHid) lHValue);
  }

  private List<RfHid> collectFlattenedHids(RfHidOperator hidOperator) {
    List<RfHid> hidChain = new ArrayList<>();

    HidUtils.flattenToObjects(chainObject -> {
      if (chainObject instanceof RfHid) hidChain.add((RfHid) chainObject);
      if (chainObject instanceof RfHidAccessArgs) {
        Hid parent = ((RfHidAccessArgs) chainObject).getParentHid();
        if (parent instanceof RfHid) hidChain.add((RfHid) parent);
      }
      return true;
    }, hidOperator, flattenOptions);

    return hidChain;
  }

  /**
   * The hid visitor collects the bounds of the if and assert conditions that call the checked function and,
   * inside functions and action blocks, the assignments of the checked function's return value to fields.
   */
  class BlocksAndAssignmentsVisitor implements IHidVisitor {

    RfNamedElement scope;
    ParserPath parserPath;
    RfFileDef file;
    Map<RfFileDef, Map<IHidOperator, RfField>> fieldOperatorsByFile;
    Map<RfHid, List<HidOccurrenceBounds>> ifBounds;
    Map<RfHid, List<HidOccurrenceBounds>> assertBounds;
    OVMComplianceCheck check;

    public BlocksAndAssignmentsVisitor(OVMComplianceCheck check) {
      fieldOperatorsByFile = new HashMap<>();

      // These maps are IdentityHashMap because there can be multiple calls to the
      // same method in the same if block.
      // We must track all calls, not just one.
      ifBounds = new IdentityHashMap<>();
      assertBounds = new IdentityHashMap<>();

      this.check = check;
    }

    public void setParserPath(final ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    /**
     * For an extern method the assignments are keyed by the file of its implementation. The second
     * visitor looks operators up by that file.
     */
    public void setHolder(final IHidHolder holder) {
      this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
      this.file = scope.getFile();

      // handle extern methods
      if (!(this.scope instanceof RfFunction)) {
        return;
      }
      final RfFunction f = (RfFunction) this.scope;
      if (!f.isExtern()) {
        return;
      }
      final RfDefElement impl = f.getImplementation();
      if (impl == null) {
        return;
      }
      final RfFileDef defFile = impl.getDefFile();
      if (defFile == null) {
        return;
      }
      this.file = defFile;
    }

    /**
     * Checks to see if the operator is an if or assert condition and if so records the bounds of the checked calls
     * found in it. Inside functions and action blocks, assignments of the checked function's return value are recorded too.
     *
     * @return always true so the Hid Visitor continues
     */
    public boolean processOperator(final IHidOperator hidOperator) {
      // Excluded files and waived paths are skipped but still return true, so the traversal keeps
      // going.
      if (scope != null && this.file != null && project.isOVMFile(this.file.getName())) {
        return true;
      }
      if (isExcludedPath(this.parserPath)) return true;

      //handle if
      if (hidOperator.isIfCondition()) {
        recordOccurrence(hidOperator, BlockType.IF);
        return true;
      }
      if (hidOperator.hasOccurrence(HidOperatorQualifier.IS_ASSERT_EXPRESSION)) {
        recordOccurrence(hidOperator, BlockType.ASSERT);
        return true;
      }

      //Handle declaration assign to implicit with assign to field
      if (scope instanceof RfFunction || scope instanceof RfActionBlock) {
        //monitor assign to a field for later checking
        if (hidOperator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
          recordDeclarationAssign(hidOperator);
          return true;
        }
        if (hidOperator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN)) {
          recordBlockingAssign(hidOperator);
          return true;
        }
      }
      return true;
    }

    public void recordOccurrence(IHidOperator hidOperator, BlockType ifOrAssert) {
      final IHidObject hidObject = hidOperator.getLHValue();
      final List<RfHid> hidChain = collectHidsForBlock(hidObject, ifOrAssert);
      if (hidChain == null || hidChain.isEmpty()) return;

      final Map<RfHid, List<HidOccurrenceBounds>> checkBounds = ifOrAssert.equals(BlockType.IF) ? ifBounds : assertBounds;

      for (RfHid hid : hidChain) {
        final IRfNamedElement namedElement = hid.getElement();
        Set<IRfNamedElement> checkedFunctions = new HashSet<>();
        if (namedElement != null) {
          checkedFunctions.add(namedElement);
        } else {
          //if we might have type parameters resolve it
          if (analyzeTypeParameterAccess) {
            //TODO should we still call .deepCopy() on the hid ?
            checkedFunctions = resolveCheckedFunctions(hid, check, parserPath, scope);
          }
        }

        if (!matchesCheckName(checkedFunctions)) continue;
        final HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
        if (occurrence == null) continue;
        final HidOccurrenceBounds bounds = occurrence.getBounds();
        if (bounds == null) continue;
        // Bounds are listed per hid identity. The IdentityHashMap keeps two calls that are equal
        // but distinct as separate keys.
        checkBounds.putIfAbsent(hid, new ArrayList<>());
        checkBounds.get(hid).add(bounds);
      }
    }

    /**
     * When the "allowTempVariableChecking" option is set to true, the rule will also match assigned methods.
     * This method records when a RfField like `my_packet` has been assigned with the return value of a check function
     */
    public void recordBlockingAssign(final IHidOperator hidOperator) {
      final ListContainer<IHidObject> hidListContainer = hidOperator.getRHValues();
      if (hidListContainer == null || hidListContainer.isEmpty()) return;

      final IHidObject lHValue = hidOperator.getLHValue();
      if (!(lHValue instanceof RfHid)) return;

      final IRfNamedElement namedElement = ((RfHid) lHValue).getElement();
      if (!(namedElement instanceof RfField)) return;

      final IHidObject hidObject = hidListContainer.get(0);
      IHidObject ancestorHid = hidObject instanceof RfHidAccessArgs ? ((RfHidAccessArgs) hidObject).getParentHid() : hidObject;

      if (!(ancestorHid instanceof RfHid)) return;
      final IRfNamedElement element = ((RfHid) ancestorHid).getElement();

      Set<IRfNamedElement> checkedFunctions = new HashSet<>();
      if (element != null) {
        checkedFunctions.add(element);
      } else {
        //if we might have type parameters resolve it
        if (analyzeTypeParameterAccess) {
          //TODO should we still call .deepCopy() on the hidObject ?
          checkedFunctions = resolveCheckedFunctions((RfHid) ancestorHid, check, parserPath, scope);
        }
      }

      if (!matchesCheckName(checkedFunctions)) return;

      //We are assigning to a field here
      if (this.file == null) return;
      fieldOperatorsByFile.putIfAbsent(this.file, new HashMap<>());
      fieldOperatorsByFile.get(this.file).put(hidOperator, (RfField) namedElement);
    }

    /**
     * When the "allowTempVariableChecking" option is set to true, the rule will also match assigned methods.
     * This method records when a declaration assign to local variable is done with a return value from a check function
     */
    public void recordDeclarationAssign(final IHidOperator hidOperator) {
      final ListContainer<IHidObject> hidListContainer = hidOperator.getRHValues();
      if (hidListContainer == null || hidListContainer.isEmpty()) return;

      final IHidObject firstRHValue = hidListContainer.get(0);
      final IHidObject ancestorHid = (firstRHValue instanceof RfHidAccessArgs) ? ((RfHidAccessArgs) firstRHValue).getParentHid() : firstRHValue;

      if (!(ancestorHid instanceof RfHid)) return;
      final IRfNamedElement element = ((RfHid) ancestorHid).getElement();
      Set<IRfNamedElement> checkedFunctions = new HashSet<>();
      if (element != null) {
        checkedFunctions.add(element);
      } else {
        //if we might have type parameters resolve it
        if (analyzeTypeParameterAccess) {
          //TODO should we still call .deepCopy() on the hidObject ?
          checkedFunctions = resolveCheckedFunctions((RfHid) ancestorHid, check, parserPath, scope);
        }
      }

      if (!matchesCheckName(checkedFunctions)) return;


      //The declared variable is looked up as a local field of the scope so that later checks of it can be matched
      final IHidObject lHValue = hidOperator.getLHValue();
      // Only an implicit left-hand side, the declared name, is looked up. The lookup goes through
      // the scope's local members, so a declaration that does not resolve to a field is not
      // tracked.
      if (!(lHValue instanceof RfHidImplicit)) return;

      final RfField field = scope.getLocalMember(
        RfField.class,
        ((RfHidImplicit) lHValue).getName(), true
      );

      if (field == null) return;
      if (this.file == null) return;
      fieldOperatorsByFile.putIfAbsent(this.file, new HashMap<>());
      fieldOperatorsByFile.get(this.file).put(hidOperator, field);
    }

    public Map<RfHid, List<HidOccurrenceBounds>> getIfBounds() {
      return ifBounds;
    }

    public Map<RfHid, List<HidOccurrenceBounds>> getAssertBounds() {
      return assertBounds;
    }

    public Map<RfFileDef, Map<IHidOperator, RfField>> getFieldOperatorsByFile() {
      return fieldOperatorsByFile;
    }

    @Override
    public Class<IHidOperator> getType() {
      return IHidOperator.class;
    }

    @Override
    public boolean visit(IHidObject IHidObject) {
      return processOperator(((IHidOperator) IHidObject));
    }
  }

  /**
   * This visitor reports the calls of the checked function that are not properly checked. While visiting it
   * collects the bounds of the operators casted to void and the assignment operators whose values are checked later.
   */
  class LocalHidOperatorVisitor implements IHidVisitor<IHidObject> {

    private ParserPath parserPath;
    private RfNamedElement scope;
    private OVMComplianceCheck check;
    private Set<HidOccurrenceBounds> voidCastBounds = new HashSet<>();
    private Map<RfFileDef, Map<IHidOperator, RfField>> fieldOperatorsByFile;
    private Set<IHidOperator> checkedOperators;
    private Map<RfHid, List<HidOccurrenceBounds>> ifBounds;
    private Map<RfHid, List<HidOccurrenceBounds>> assertBounds;
    Map<RfHid, RfAssertExpect> macroExpects;

    public LocalHidOperatorVisitor(Map<RfFileDef, Map<IHidOperator, RfField>> fieldOperatorsByFile, Map<RfHid, List<HidOccurrenceBounds>> ifBounds, Map<RfHid, List<HidOccurrenceBounds>> assertBounds, OVMComplianceCheck check) {
      this.fieldOperatorsByFile = fieldOperatorsByFile;
      this.checkedOperators = new HashSet<>();
      this.ifBounds = ifBounds;
      this.assertBounds = assertBounds;
      this.check = check;

      // The assert map is built only when failure macros are configured. Otherwise macroExpects
      // stays null, and hasFailureMacro must not be reached.
      if (!checkFailureMacros.isEmpty()) {
        macroExpects = mapHidsToExpects(project.getAllAssertsExpects());
      }
    }

    public Set<IHidOperator> getCheckedOperators() {
      return checkedOperators;
    }

    public void setHolder(final IHidHolder holder) {
      scope = (RfNamedElement) ((RfHidHolder) holder).getScope();

      // Void-cast bounds hold only for the current holder and are cleared whenever the holder
      // changes.
      if (voidCastBounds == null || voidCastBounds.isEmpty()) return;

      voidCastBounds.clear();
    }

    public void setParserPath(final ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    /**
     * This method maps all the top level hids in asserts to the corresponding ast asserts. This is done to be able
     * to verify later if each failing check had a report with the failure_macros set or not
     *
     * @param assertsAndExpects list of asserts and expects to map
     * @return a map with the top level hid as keys and the ast assert expects as values
     */
    private Map<RfHid, RfAssertExpect> mapHidsToExpects(NullProtectedList<RfNamedElement> assertsAndExpects) {
      final Map<RfHid, RfAssertExpect> result = new IdentityHashMap<>();

      for (RfNamedElement namedElement : assertsAndExpects) {
        final ParserPath elementPath = namedElement.getFile().getParserPath();
        if (isExcludedPath(elementPath)) {
          continue;
        }
        final RfAssertExpect assertOrExpect = (RfAssertExpect) namedElement;
        final Map<?, ?> hidToObjectMap = assertOrExpect.getHidHolder().getHidObjectsMap();
        if (hidToObjectMap == null) continue;
        for (Object hidObjects : hidToObjectMap.values()) {
          for (IHidObject hid : (ListContainer<IHidObject>) hidObjects) {
            if (!(hid instanceof RfHid)) continue;
            final IRfNamedElement element = ((RfHid) hid).getElement();
            Set<IRfNamedElement> checkedFunctions = new HashSet<>();
            if (element != null) {
              checkedFunctions.add(element);
            } else {
              if (analyzeTypeParameterAccess) {
                //TODO should we still call .deepCopy() on the hidObject ?
                checkedFunctions = resolveCheckedFunctions((RfHid) hid, check, elementPath, assertOrExpect);
              }
            }
            // Field hids are mapped as well as direct calls, so that an assert testing a variable
            // holding the result can still be linked to its macros.
            if ((element instanceof RfField) || matchesCheckName(checkedFunctions)) {
              result.put((RfHid) hid, assertOrExpect);
            }
            //If the top level hid is a variable we should inspect it to see if it returned from a function call.
            ListContainer<HidAccess> accesses = ((RfHid) hid).getAccesses();
            if (accesses == null) continue;
            for (HidAccess hidAccess : accesses) {
              ListContainer<Hid> chain = hidAccess.getHids();
              if (chain == null) continue;
              for (Hid chainHid : chain) {
                if (!(chainHid instanceof RfHid)) continue;
                IRfNamedElement elementInHidAccessChain = ((RfHid) chainHid).getElement();
                if (elementInHidAccessChain instanceof RfField) {
                  result.put((RfHid) chainHid, assertOrExpect);
                } else {
                  Set<IRfNamedElement> namedElementSet = new HashSet(Arrays.asList(elementInHidAccessChain));
                  if (matchesCheckName(namedElementSet)) {
                    result.put((RfHid) chainHid, assertOrExpect);
                  }
                }
              }
            }
          }
        }
      }
      return result;
    }

    /**
     * The entry point of the Hid Visitor to be used in the hid tree traversal
     * Each occurrence of IHidObject will be passed to this method.
     * <p>
     * This method distributes the IHidObject to the proper method
     *
     * @param IHidObject the object the hid visitor is walking through
     */
    @Override
    public boolean visit(IHidObject IHidObject) {
      if (scope != null && scope.getFile() != null && project.isOVMFile(scope.getFile().getName())) return true;
      if (isExcludedPath(this.parserPath)) return true;

      // Operators are grouped by file, so a hid whose path has no file definition is skipped.
      RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(this.parserPath);
      if (fileDef == null) return true;

      if (IHidObject instanceof RfHidOperator) visitOperator(fileDef, (RfHidOperator) IHidObject);
      if (IHidObject instanceof RfHid) visitHid(fileDef, (RfHid) IHidObject);
      return true;
    }

    /**
     * Checks every HID that calls the checked function to see if it is inside an if or assert condition,
     * casted to void or assigned inside an operator that was recorded for temporary variable checking.
     * Otherwise the HID is reported.
     *
     * @param fileDef the file where the HID is declared
     * @param hid     the HID to be analyzed
     */
    private void visitHid(RfFileDef fileDef, RfHid hid) {
      final IRfNamedElement resolvedElement = HidUtils.getResolvedElement(hid);
      Set<IRfNamedElement> checkedFunctions = new HashSet<>();
      if (resolvedElement != null) {
        checkedFunctions.add(resolvedElement);
      } else {
        if (analyzeTypeParameterAccess) {
          checkedFunctions = resolveCheckedFunctions(hid, check, parserPath, scope);
        }
      }
      if (!matchesCheckName(checkedFunctions)) return;

      checkTimeout();

      final HidOccurrence occurrence = hid.getOccurrence();
      if (occurrence == null) return;
      final ReparseInfo reparseInfo = occurrence.getReparseInfo(ReparseInfo.class);
      final int occurrenceVirtualOffset = occurrence.getVirtualOffset();
      final int occurrenceRealOffset = occurrence.getOffset();

      // Check to see if found hid belongs to a if/case block. If it does the check passes
      // However if checkFailureMacros is set extra check must be made for this hid
      if (ifBounds.containsKey(hid) && containsOffset(occurrenceRealOffset, occurrenceVirtualOffset, ifBounds.get(hid))) {
        if (checkFailureMacros.isEmpty()) return;
        if (hasMacroInIfBlock(hid)) return;
        reportFailureMacro(parserPath, occurrence.getLine(), HidUtils.toNiceString(hid) + " does not have potential failures reported with the report macros!", reparseInfo, new VerissimoAutofixAdditionalInfo(hid));
        return;
      }
      // Same check is done for assert bounds with the only extra restriction that if allowOnlyIfChecking is set to true
      // All asserts should fail because that means no checking is done inside ifs
      if (!allowOnlyIfChecking && assertBounds.containsKey(hid) && containsOffset(occurrenceRealOffset, occurrenceVirtualOffset, assertBounds.get(hid))) {
        if (checkFailureMacros.isEmpty()) return;
        if (hasFailureMacro(hid)) return;
        reportFailureMacro(parserPath, occurrence.getLine(), HidUtils.toNiceString(hid) + " does not have potential failures reported with the report macros!", reparseInfo, new VerissimoAutofixAdditionalInfo(hid));
        return;
      }

      // By default, a call inside any if, case or loop expression counts as checked even when no
      // if bound was recorded for it.
      if (!checkCondition && !allowOnlyIfChecking) {
        if (occurrence.hasQualifier(HidQualifier.HID_IS_IF_CASE_LOOP_EXPR)) return;
      }
      if (skipCallsCastedToVoid) {
        if (containsOffset(occurrenceRealOffset, occurrenceVirtualOffset, voidCastBounds)) return;
      }

      // Check to see if hid is inside a recorded assignment operator when allowTempVariableChecking
      // is set to true. If the hid is not in such a block at this point the hid is missing some kind of check
      if (fieldOperatorsByFile != null && allowTempVariableChecking) {
        final Map<IHidOperator, RfField> operators = fieldOperatorsByFile.get(fileDef);
        if (operators != null && !operators.isEmpty()) {
          for (IHidOperator operator : operators.keySet()) {
            final HidOperatorOccurrence occurrence1 = operator.getOccurrence();
            if (occurrence1 == null) continue;
            final HidOccurrenceBounds bounds = occurrence1.getBounds();
            if (bounds != null && bounds.contains(occurrenceRealOffset, occurrenceVirtualOffset)) return;
          }
        }
      }
      reportFailureMacro(parserPath, occurrence.getLine(), HidUtils.toNiceString(hid) + " is not properly checked!", reparseInfo, new VerissimoAutofixAdditionalInfo(hid));
    }

    /**
     * Determines if the input hid has a report macro in the assert failing branch
     */
    private boolean hasFailureMacro(RfHid hid) {
      final RfAssertExpect assertOrExpect = macroExpects.get(hid);
      if (assertOrExpect == null) return false;

      MacroCallVisitor hidVisitor = new MacroCallVisitor();
      assertOrExpect.visitHidObject(project.getRfProject(), hidVisitor);
      if (hidVisitor.hasMacroCall()) {
        return true;
      }
      return false;
    }

    /**
     * This method visits a hid that has resulted from a check (assert or if/case)
     * The hid is from a if/case block. We search for a report macros in the block
     *
     * @param hid the top level hid that is inside an if/case block
     * @return true if a report macro has been found
     */
    private boolean hasMacroInIfBlock(RfHid hid) {
      final List<HidOccurrenceBounds> occurrenceBounds = ifBounds.get(hid);
      for (HidOccurrenceBounds occurrenceBound : occurrenceBounds) {
        MacroCallVisitor hidVisitor = new MacroCallVisitor();
        // The block is found at the first offset past the condition's close boundary, which is
        // taken to be the if's action block. Only if blocks are searched for macros.
        final RfDefElement defElement = scope.getFile().getScope(occurrenceBound.closeBoundary + 1, true);
        if (defElement == null) continue;

        final RfNamedElement namedElement = defElement.getNamedElement();
        if (namedElement != null && namedElement instanceof RfActionBlock) {
          final RfActionBlock actionBlock = (RfActionBlock) namedElement;
          if (!actionBlock.isIf()) continue;
          namedElement.visitHidObject(project.getRfProject(), hidVisitor);
          if (hidVisitor.hasMacroCall()) return true;
        }
      }
      return false;
    }

    /**
     * Determines it the occurrences of the hid is inside one of the input bounds. Basically checks if the current hid is inside an if
     *
     * @param occurrenceRealOffset    real offset in the source code where the hid occurrence is declared
     * @param occurrenceVirtualOffset virtual offset in the source code where the hid occurrence is declared
     * @param occurrenceBounds        the IF/CASE full bounds
     * @return true if the positional offsets are inside "occurrenceBounds"
     */
    private boolean containsOffset(final int occurrenceRealOffset, final int occurrenceVirtualOffset, final Collection<HidOccurrenceBounds> occurrenceBounds) {
      if (occurrenceBounds == null || occurrenceBounds.isEmpty()) return false;
      return occurrenceBounds.stream().anyMatch(
        bound -> bound.contains(occurrenceRealOffset, occurrenceVirtualOffset)
      );
    }

    /**
     * This method searches if and assert conditions that test a field assigned earlier with the return value of the
     * checked function and records the assignment operators that are checked this way. It also records the bounds
     * of operators casted to void that call the checked function.
     *
     * @param fileDef     the file where the operator is declared
     * @param hidOperator the operator that needs to be analyzed
     */
    private void visitOperator(RfFileDef fileDef, RfHidOperator hidOperator) {
      final HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
      if (occurrence == null) return;

      checkTimeout();

      final Map<IHidOperator, RfField> operators = fieldOperatorsByFile.get(fileDef);

      // Conditional expressions mark recorded assignments as checked, but only when the tested
      // value is a field that a recorded assignment wrote in this file.
      if (occurrence.hasQualifier(HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION)) {
        //only search for checking if we have recorded field assignments earlier
        if (!allowTempVariableChecking || operators == null) return;

        final boolean isIf = hidOperator.isIfCondition();
        if (checkCondition && !isIf) return;

        if (!checkFailureMacros.isEmpty()) {
          if (!isIf) return;
          //only an if block that calls one of the report macros counts as a check
          MacroCallVisitor macroVisitor = new MacroCallVisitor();
          if (scope == null) return;
          if (!(scope instanceof RfActionBlock)) return;
          final RfActionBlock block = ((RfActionBlock) scope);
          if (!block.isIf()) return;
          scope.visitHidObject(project.getRfProject(), macroVisitor);
          if (!macroVisitor.hasMacroCall()) return;
        }

        //Here we take the left hand side operand from the conditional operator in an if statement
        final IHidObject ifCondition = hidOperator.getLHValue();

        final List<RfHid> hidFromIfChain = collectHidsForBlock(ifCondition, BlockType.IF);
        if (hidFromIfChain == null || hidFromIfChain.isEmpty()) return;

        //We extract the ancestor single RfHid

        final IHidObject ifAncestorHid = hidFromIfChain.get(0);
        if (!(ifAncestorHid instanceof RfHid)) return;
        final IRfNamedElement ifFieldValue = ((RfHid) ifAncestorHid).getElement();

        if (!(ifFieldValue instanceof RfField)) return;

        if (!operators.containsValue(ifFieldValue)) return;
        // An action block is replaced by its enclosing scope, because the assignment lives outside
        // the block that tests it.
        final List<IHidOperator> checkingOperatorsInScope = findCheckingOperators(ifFieldValue, occurrence, (scope instanceof RfActionBlock ? scope.getEnclosingScope() : scope), fileDef, operators);
        checkedOperators.addAll(checkingOperatorsInScope);
      }

      Set<IHid> flattenedExpression = HidUtils.flattenToHids(hidOperator, flattenOptions);
      if (flattenedExpression == null || flattenedExpression.isEmpty()) return;

      if (!allowOnlyIfChecking && occurrence.hasQualifier(HidOperatorQualifier.IS_ASSERT_EXPRESSION)) {
        if (allowTempVariableChecking && operators != null) {

          List<RfHid> assertHids = collectHidsForBlock(hidOperator.getLHValue(), BlockType.ASSERT);
          if (assertHids == null || assertHids.isEmpty()) return;

          final IHidObject assertAncestorHid = assertHids.get(0);
          if (!(assertAncestorHid instanceof RfHid)) return;

          // When report macros are required, an assert marks assignments as checked only if it
          // calls one of those macros.
          if (!checkFailureMacros.isEmpty() && !hasFailureMacro((RfHid) assertAncestorHid)) return;
          final IRfNamedElement assertElement = ((RfHid) assertAncestorHid).getElement();
          if (!(assertElement instanceof RfField)) return;
          if (!operators.containsValue(assertElement)) return;
          RfNamedElement enclosingScope = scope;
          if (scope instanceof RfAssertExpect) enclosingScope = scope.getEnclosingScope();

          List<IHidOperator> operators1 = findCheckingOperators(assertElement, occurrence, enclosingScope, fileDef, operators);
          checkedOperators.addAll(operators1);
        }
      }

      // The bounds of a void cast are stored only if the cast wraps a call to the checked
      // function. visitHid later skips calls inside these bounds.
      if (skipCallsCastedToVoid && hidOperator.isVoidCast()) {
        boolean checkFound = flattenedExpression.stream().anyMatch(hid -> {
          Set<IRfNamedElement> namedElemSet = new HashSet<>(Arrays.asList(HidUtils.getResolvedElement(hid)));
          if (!matchesCheckName(namedElemSet)) return false;
          return true;
        });
        if (!checkFound) return;

        voidCastBounds.add(occurrence.getBounds());
      }
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }
  }

  class MacroCallVisitor implements IHidVisitor {
    private boolean macroFound;

    /**
     * Continues visiting the file hid tree only if the process is not completed
     *
     * @param hid the hid that is visited
     * @return true to continue visiting the hid tree
     */
    public boolean checkMacroCall(final RfHid hid) {
      final IReparseInfo reparseInfo = hid.getReparseInfo();
      if (reparseInfo == null) return true;
      // Configured macro names carry the leading backtick, while the reparse macro name does not.
      // Returning false stops the visit at the first match.
      if (checkFailureMacros.contains("`" + reparseInfo.getLastReparseMacroName())) {
        macroFound = true;
        return false;
      }
      return true;
    }

    public boolean hasMacroCall() {
      return macroFound;
    }

    @Override
    public Class<RfHid> getType() {
      return RfHid.class;
    }

    @Override
    public boolean visit(IHidObject IHidObject) {
      return checkMacroCall(((RfHid) IHidObject));
    }
  }

  /**
   * Resolves the called function through a type parameter when the hid has no element of its own.
   * Returns null when there is no parent access, no ancestor element, or the ancestor is not (or
   * does not lead to) a type parameter field. Callers pass the result straight to
   * matchesCheckName, which treats null as no match.
   */
  private Set<IRfNamedElement> resolveCheckedFunctions(final RfHid rootHid, final OVMComplianceCheck check, final ParserPath parserPath, final IRfNamedElement scope) {
    if (rootHid.getParentAccess() == null) return null;

    final RfHid ancestorHid = (RfHid) rootHid.getAncestorHid();
    if (ancestorHid == null) return null;
    final IRfNamedElement ancestorNamedElement = ancestorHid.getElement();
    if (ancestorNamedElement == null) return null;

    IRfNamedElement resolvedTypeParameterHid = null;
    if (ancestorNamedElement instanceof RfField && ((RfField) ancestorNamedElement).isTypeParameter()) {
      resolvedTypeParameterHid = ancestorNamedElement;
    } else if (ancestorNamedElement instanceof RfAssociatedType) {
      resolvedTypeParameterHid = ((RfAssociatedType) ancestorNamedElement).getAssociatedTypeNoLastLevelParams();
    }
    if (!(resolvedTypeParameterHid instanceof RfField && ((RfField) resolvedTypeParameterHid).isTypeParameter())) return null;

    // The ancestor is deep-copied so that resolving it against a class specialization does not
    // alter the hid tree that the visitors are still walking.
    final RfHid cloneOfHid = (RfHid) rootHid.getAncestorHid().deepCopy();

    ConfigInfo conf = new ConfigInfo(false, project.getRfProject(), null, true, null);

    IRfNamedElement namedElement = scope;
    // Inside a class the resolver works from the class's default specialization, so a type
    // parameter is bound to its default type; outside a class the scope itself is used.
    final RfClass rfClass = scope.getEnclosingScope(RfClass.class);
    if (rfClass != null) {
      namedElement = rfClass.getDefaultSpecialization(null);
    }

    try {
      cloneOfHid.resolve(
        conf, new Object2ObjectOpenHashMap<>(), scope, scope,
        parserPath, RfTypesResolver.forProject(namedElement, project.getRfProject(), 0),
        null, (byte) 3, true, false
      );
    } catch (BuildCancelException exc) {
      project.notifyCheckException(check, exc);
      DVTLogger.INSTANCE.logError(exc);
    }

    final Set<IRfNamedElement> resolved = new HashSet<>();
    cloneOfHid.visitHidObject(project.getRfProject(), new RfHidVisitor() {
      public boolean collectMethodCall(final RfHid hid) {
        if (!hid.isMethodCall(false)) return true;
        IRfNamedElement element = hid.getElement();
        if (!(element instanceof RfFunction)) return true;

        // Only the method call that is the same as the original root hid counts, so other calls on
        // the resolved copy, such as those on the ancestor, are not collected.
        if (!hid.equals(rootHid)) return true;

        resolved.add(element);
        return true;
      }
      @Override
      public boolean visit(IHidObject IHidObject) {
        return this.collectMethodCall(((RfHid) IHidObject));
      }
    });
    return resolved;
  }

  /**
   * The method searches for all operators that have "checkedField" as their assignment value and do not close after
   * the input occurrence, inside the given scope or one of its nested scopes. This method is used by
   * the if method to find if a free floating "checkedField" has been submitted to a proper check
   *
   * @param checkedField      field not attached to the hid tree (floating) for which a check is needed
   * @param operatorOccurence the occurrence of the operator used as reference for the search
   * @param scope             the scope (action, module, task) in which the check should be searched for
   * @param file              the file that holds the operators
   * @param operators         the map holding the operators and their assignments
   * @return a list of valid operators
   */
  public static List<IHidOperator> findCheckingOperators(final IRfNamedElement checkedField, final HidOperatorOccurrence operatorOccurence,
                                                         final IRfScopeElement scope, final RfFileDef file, final Map<IHidOperator, RfField> operators) {
    List<IHidOperator> validOperators = new ArrayList<>();
    IHidOperator lastValid = null;
    // An assignment that closes before the reference occurrence can still be matched. Only
    // assignments that close after the reference occurrence are skipped.
    for (final Entry<IHidOperator, RfField> entry : operators.entrySet()) {
      IHidOperator checkingOperator = entry.getKey();

      RfField field = entry.getValue();
      if (!field.equals(checkedField)) continue;
      HidOperatorOccurrence checkingOccurrence = checkingOperator.getOccurrence();
      if (closesBefore(operatorOccurence, checkingOccurrence)) {
        continue;
      }
      //navigate up in scope to see if we are in the enclosing scope of the checking operator scope
      // if the enclosing scope is equal to the scope generated by the function
      IRfScopeElement checkEnclosingScope = file.getScope(checkingOccurrence.getLine(), checkingOccurrence.getOffset()).getEnclosingScope();
      if (checkEnclosingScope == null) continue;

      // Among assignments made directly in the target scope only one is kept: the one closing last
      // at or before the reference. A later reassignment therefore replaces earlier ones.
      if (checkEnclosingScope == scope) {
        if (lastValid == null || closesBefore(lastValid.getOccurrence(), checkingOccurrence)) {
          lastValid = checkingOperator;
        }
      } else {
        while (checkEnclosingScope != null) {
          if (checkEnclosingScope.equals(scope)) {
            validOperators.add(checkingOperator);
            break;
          }
          // The upward walk stops at a function boundary, so an assignment in another method never
          // matches the scope.
          if (checkEnclosingScope instanceof RfFunction) {
            // if input scope is another method, then it does not match the struct hierarchy ever anymore
            break;
          }
          checkEnclosingScope = checkEnclosingScope.getEnclosingScope();
        }
      }
    }

    if (lastValid == null) return validOperators;
    final IHidOperator finalOperator = lastValid;
    // Nested-scope assignments that close before the last direct assignment are dropped, since
    // that direct assignment overrides them. If none are left, the direct assignment alone is
    // returned.
    List<IHidOperator> validFinalOperators = validOperators.stream().filter(operator -> !closesBefore(operator.getOccurrence(), finalOperator.getOccurrence())).collect(Collectors.toList());

    // Arrays.asList gives a fixed-size list. The caller only adds its elements to another set.
    if (validFinalOperators.isEmpty()) return Arrays.asList(lastValid);
    return validFinalOperators;
  }

  /**
   * Determines if the input occurrence is before the enclosing operator occurrence
   *
   * @param searchedOccurrence occurrence that is to be checked to see if it is before "enclosingOperatorOccurrence"
   * @return true if the input occurrence closes before the close of the enclosing operator
   */
  public static boolean closesBefore(HidOperatorOccurrence searchedOccurrence, HidOperatorOccurrence enclosingOperatorOccurrence) {
    if (searchedOccurrence == null || enclosingOperatorOccurrence == null) return false;
    if (searchedOccurrence.getCloseBoundary() < enclosingOperatorOccurrence.getCloseBoundary()) return true;
    if (searchedOccurrence.getCloseBoundary() > enclosingOperatorOccurrence.getCloseBoundary()) return false;
    if (searchedOccurrence.getCloseVirtualBoundary() < enclosingOperatorOccurrence.getCloseVirtualBoundary()) return true;
    if (searchedOccurrence.getCloseVirtualBoundary() > enclosingOperatorOccurrence.getCloseVirtualBoundary()) return false;
    return false;
  }

  private boolean isExcludedPath(ParserPath parserPath) {
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
