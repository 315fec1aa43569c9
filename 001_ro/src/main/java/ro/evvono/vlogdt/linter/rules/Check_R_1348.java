/*
 * Reports %v strength format specifiers in print-task calls whose matching argument is wider than
 * one bit. runCheck walks every RfHid in the project with one visitor. setHolder records the
 * current scope, and visit hands each RfHid to checkMethodCalls, which pairs the format string's
 * specifiers with the call's arguments. Each %v argument goes to checkAccess for explicit selects
 * such as arr[3:0], or to checkPackedDimensions for whole variables with packed ranges. Both feed
 * checkRangeElement, which evaluates the bounds once per known specialization of the enclosing
 * module, and checkOperators reports any range whose two bounds differ.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check R.1348
 * <p>
 * The strength format specifier (%v) must not be used for multi-bit values for all printing methods as it may not be supported by all simulators.
 * 
 */
@CheckVersion("24.1.22")
@CheckID("R.1348")
@CheckName("R.1348")
@CheckLabel(labels = { RuleLabel.STRING, RuleLabel.PREDEFINED_METHOD, RuleLabel.FORMAT_SPECIFIER })
@CheckTitle("Do not use %v format specifier with multi-bit variable")
@CheckDescription("The strength format specifier (%v) must not be used for multi-bit values for all printing methods as it may not be supported by all simulators.\n\nExample:\n  $sformatf(\"%v\", arr[3:0]);    // not allowed\n  $sformatf(\"%v\", arr[3]);      // allowed\n\nCheck supports pre-waiving.")
public class Check_R_1348 extends OVMComplianceCheck {

  // Splits the comma-and-space separated list returned by pathsToString into single hierarchy
  // paths.
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile(", ");

  public Check_R_1348(OVMProject project, OVMComplianceCategory cat) {
    super(project, cat);
  }

  @Override
  public void runCheck() {
    final RfProject rfProject = project.getRfProject();
    final ELManager elManager = rfProject.getELManager();
    // Maps each module or generate block to its parameter specializations; checkRangeElement only
    // reads it, to choose the evaluators for range bounds.
    final Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> linterElabSpecs =
        rfProject.getMixedLangProjectParent().getLinterElabSpecs();
    // Every RfHid of the project passes through this visitor; the scope field is updated per
    // holder, so a hid is checked against the scope of the holder it belongs to.
    project.getRfProject().visitHidObject(null, new RfHidVisitor() {

      // Scope of the current holder; null until the first RfHidHolder arrives, and left unchanged
      // when a holder of another type is set.
      private IRfNamedElement scope;

      public boolean checkMethodCalls(RfHid hid) {
        // For a waived parserPath nothing is reported, and returning true keeps the visit going.
        if (isExcluded(parserPath)) return true;

        if (!hid.isMethodCall(false)) return true;
        List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
        if (null != methodCalls && !methodCalls.isEmpty()) {
          for (MethodCall methodCall : methodCalls) {
            // Only calls whose method name is in PRINT_TASKS are examined; other method calls
            // found in the same hid are passed over.
            if (!LintUtilsConstants.PRINT_TASKS.contains(methodCall.getMethodName())) continue;
            checkTimeout();
            if (null == methodCall.argumentValuesMap || methodCall.argumentValuesMap.isEmpty()) continue;
            String formatString = null;
            final Map<IRfFieldElement, IHidObject> argumentValuesMap = methodCall.argumentValuesMapRaw;
            // The format string is taken from the first argument that is a predefined field
            // holding an implicit value, whose name carries the literal text; calls without one,
            // or with an empty one, are skipped.
            for (Map.Entry<IRfFieldElement, IHidObject> arg : argumentValuesMap.entrySet()) {
              final IRfNamedElement key = arg.getKey();
              final IHidObject value = arg.getValue();
              if (key instanceof RfPredefinedField && value instanceof RfHidImplicit) {
                formatString = ((RfHidImplicit)value).getName();
                break;
              }
            }
            if(null == formatString || formatString.isEmpty()) continue;
            final List<String> formatSpecifiers = splitFormatSpecifiers(formatString);
            // i counts only list_of_arguments entries, so the n-th such entry in map iteration
            // order is paired with the n-th specifier, and entries beyond the last specifier are
            // ignored; for "%d %v" with arguments a and b[3:0], b is paired with v.
            int i = 0;
            for (Map.Entry<IRfFieldElement, IHidObject> arg : argumentValuesMap.entrySet()) {
              final IRfNamedElement key = arg.getKey();
              IHidObject value = arg.getValue();
              if (!(key instanceof RfField)) continue;
              if (!((RfField)key).getName().startsWith("list_of_arguments")) continue;
              if (i >= formatSpecifiers.size()) continue;
              final String formatSpecifier = formatSpecifiers.get(i++);
              // Both %v and %V are matched.
              if (!formatSpecifier.equalsIgnoreCase("v")) continue;
              // An access such as arr[3:0] has its selects evaluated through checkAccess.
              if (value instanceof RfHidAccess) checkAccess((RfHidAccess)value);
              // An RfHidAccessArgs value is replaced by its parent hid before the packed-dimension
              // check.
              if (value instanceof RfHidAccessArgs) value = ((RfHidAccessArgs)value).getParentHid();
              // A whole variable, such as one declared logic [3:0], is checked through its
              // declared packed dimensions.
              if (value instanceof RfHid) checkPackedDimensions((RfHid)value);
            }
          }
        }
        return true;
      }

      // Evaluates the select list of the first access on the accessed variable; variables whose
      // resolved type is named string are skipped, and hidAccess is passed on so the report names
      // the select that produced the range.
      private void checkAccess(RfHidAccess hidAccess) {
        if (!(hidAccess.getParentHid() instanceof RfHid)) return;
        RfHid parentHid = (RfHid)hidAccess.getParentHid();
        final ListContainer<HidAccess> accesses = parentHid.getAccesses();
        if (null == accesses) return;
        // Only the first access in the parent hid's list is examined.
        final HidAccess access = accesses.get(0);
        final List<IHidObject> selects = access.getSelects();
        if (null == selects) return;
        final IRfNamedElement element = parentHid.getElement();
        if (null != element && element instanceof RfAssociatedType) {
          final RfAssociatedType structType =(RfAssociatedType)element;
          IRfAssociatedTypeElement associatedType = (IRfAssociatedTypeElement)structType;
          final RfNamedElement eff = LintUtils.resolveAssociatedElement(associatedType);
          if(eff != null && "string".equals(eff.getName())) return;
          checkRangeElement(parentHid, hidAccess, scope, selects, element, elManager, linterElabSpecs, parserPath);
        }
      }

      // Treats the declared packed dimensions of a whole variable like explicit selects: typedef
      // chains are followed to the underlying type, arrays that are not fixed-size are skipped,
      // and the non-null range objects are evaluated.
      private void checkPackedDimensions(RfHid hid) {
        final IRfNamedElement hidElement = hid.getElement();
        if (null != hidElement && hidElement instanceof RfAssociatedType) {
          RfAssociatedType associatedRfType = (RfAssociatedType)hidElement;
          IRfNamedElement associatedType = associatedRfType.getAssociatedType();
          // Follows aliases until a non-alias type, so a variable of a typedef of logic [7:0]
          // resolves to the declaration carrying [7:0].
          while (associatedType instanceof RfTypeAlias) {
            associatedType = ((RfTypeAlias)associatedType).getAssociatedType();
          }
          if (null != associatedType && !RfListType.isNotFixedArray(associatedType)) {
            if (!(associatedType.getDeclaration() instanceof RfDefElement)) return;
            final RfDefElement declaration = (RfDefElement)associatedType.getDeclaration();
            final DataType dataType = declaration.getDataType(hidElement);
            if (null == dataType) return;
            final List<IndexType> packedDimension = dataType.getPackedDimension();
            // A variable without packed dimensions is never reported by this path.
            if (null == packedDimension || packedDimension.isEmpty()) return;
            final List<IHidObject> selects = new ArrayList<>();
            for (IndexType it : packedDimension) {
              final IHidObject rangeObject = it.getRangeObject();
              if (null == rangeObject) continue;
              selects.add(rangeObject);
            }
            if (selects.isEmpty()) return;
            // A null access makes checkOperators phrase its message in terms of packed dimensions
            // instead of an access.
            checkRangeElement(hid, null, scope, selects, hidElement, elManager, linterElabSpecs, parserPath);
          }
        }
      }

      // Collects the character that follows each unescaped '%' (zero flags are skipped)
      private List<String> splitFormatSpecifiers(String formatString) {
        final List<String> specifiers = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < formatString.length(); i++) {
          // Each pass consumes a run of '%' and '0' characters and counts the '%'; an odd count
          // means the last '%' opens a specifier, so "%0v" gives count 1 and adds "v", while "%%v"
          // gives count 2, an escaped percent, and adds nothing.
          while(i < formatString.length() && (formatString.charAt(i) == '%' || formatString.charAt(i) == '0')) {
            if (formatString.charAt(i) == '%') count++;
            i++;
          }
          // For an even count, the continue lets the loop's i++ step over the character after the
          // run, which is plain text.
          if (count % 2 == 0) {
            count = 0;
            continue;
          }
          // A trailing '%' has no following character and adds nothing; with a width such as "%4v"
          // the recorded character is '4'.
          if (i < formatString.length()) specifiers.add(String.valueOf(formatString.charAt(i)));
          count = 0;
        }
        return specifiers;
      }

      // Evaluates the selects once per specialization of the enclosing module, or once against an
      // empty parameter set when there is none, handing each evaluator to checkOperators; the
      // scope parameter shadows the visitor field and receives the same value.
      private void checkRangeElement(final RfHid parentHid,
                                     RfHidAccess hidAccess,
                                     IRfNamedElement scope,
                                     List<IHidObject> selects,
                            final IRfNamedElement hidElement,
                            final ELManager elMng,
                            final Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> allProjectSpecs,
                            final ParserPath path) {
        if (!(hidElement instanceof RfAssociatedType)) return;
        // Inside conditional generate blocks only the specializations of the block's own paths are evaluated
        String svlBlockPaths[] = null;
        if(scope != null && scope instanceof  RfGenerateBlock) {
          final RfGenerateBlock generateBlock = (RfGenerateBlock) scope;
          if(generateBlock.isIfGenerate() || generateBlock.isElseGenerate() || generateBlock.isCaseItemGenerate() || generateBlock.isCaseOthersGenerate()) {
            final Map<ELSpecializationWrapper, ELSpecializationWrapper> wrappersSet = allProjectSpecs.get(scope);
            if (null != wrappersSet && !wrappersSet.isEmpty()) {
              // Only the first specialization of the generate block is read; its path list, split
              // on ", ", becomes the filter applied below.
              ELSpecializationWrapper firstSpecWrapper = wrappersSet.entrySet().iterator().next().getKey();
              if (null != firstSpecWrapper) {
                svlBlockPaths = SEPARATOR_PATTERN.split(firstSpecWrapper.pathsToString());
              }
            }
          }
        }
        // One guardian in the RANGE evaluation zone is shared by every evaluation this call makes.
        final IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, hidElement, null, false, elMng);
        final IRfScopeElement enclosingRfModule = hidElement.getEnclosingScope(RfModule.class);
        // Specializations are looked up for the enclosing module; an element outside any module
        // gets none.
        final Map<ELSpecializationWrapper, ELSpecializationWrapper> wrappersSet = null != enclosingRfModule ? allProjectSpecs.get(enclosingRfModule) : null;
        if (null == wrappersSet || wrappersSet.isEmpty()) {
          // Without specializations the selects are evaluated in the element's enclosing scope
          // with no parameter values, and the report carries no hierarchy paths.
          final ELParamValuesHidEvaluator elHidEvaluator =
                  ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator((IRfNamedElement)hidElement.getEnclosingScope(), null, elManager);
          checkOperators(parentHid, hidAccess, scope, selects, guardian, path, elHidEvaluator, null);
        } else {
          for (ELSpecializationWrapper specWrapper : wrappersSet.values()) {
            final IHidEvaluator elHidEvaluator = specWrapper.getHidEvaluator(elMng);
            // Specializations whose evaluator is not a parameter-values evaluator are skipped.
            if (!(elHidEvaluator instanceof ELParamValuesHidEvaluator)) continue;
            final String hierarchyPaths = specWrapper.pathsToString();
            if (null != svlBlockPaths) {
              // Inside a conditional generate block, a specialization with paths string A is kept
              // only when some block path begins with A.
              boolean exclude = true;
              for (String svlBlockPath : svlBlockPaths) {
                if (svlBlockPath.startsWith(hierarchyPaths)) {
                  exclude = false;
                }
              }
              if (exclude) continue;
            }
            checkOperators(parentHid, hidAccess, scope, selects, guardian, path, (ELParamValuesHidEvaluator)elHidEvaluator, hierarchyPaths);
          }
        }
        
      }

      // Reports each range or part select whose two bounds evaluate to different numbers under the
      // given evaluator; since it runs once per specialization, one access can produce one hit per
      // specialization, each naming its hierarchy paths.
      private void checkOperators(
          final RfHid parentHid,
          final RfHidAccess hidAccess, final IRfNamedElement scope, List<IHidObject> selects, final IHidEvaluationGuardian guardian, final ParserPath path,
          final ELParamValuesHidEvaluator elHidEvaluator, final String hierarchyPaths) {

        // The bit-vector context for evaluation comes from the holder scope.
        final BitVectorContext context = BitVectorContext.forElement(scope, false);

        for (IHidObject operatorObject : selects) {
          if (!(operatorObject instanceof RfHidOperator)) continue;
          final RfHidOperator operator = (RfHidOperator)operatorObject;
          // Only range or part selects with exactly one right-hand value are evaluated; other
          // selects are passed over.
          if (!operator.isRangeOrPartSelect()) continue;
          final ListContainer<IHidObject> rhValues = operator.getRHValues();
          if ((null == rhValues) || (rhValues.size() != 1)) continue;
          IELParamValue leftPart = ELUtils.evaluateHidObject(operator.getLHValue(), elHidEvaluator, context, guardian).value;
          // Each bound is unwrapped through getSelectProxy and must be a non-empty number,
          // otherwise the select is dropped without a report.
          leftPart = XUtils.getSelectProxy(leftPart);
          if (ELUtils.isEmptyParamValue(leftPart) || !(leftPart instanceof ELParamValues.ParamValueNumber)) {
            continue;
          }
          IELParamValue rightPart = ELUtils.evaluateHidObject(rhValues.get(0), elHidEvaluator, context, guardian).value;
          rightPart = XUtils.getSelectProxy(rightPart);
          if (ELUtils.isEmptyParamValue(rightPart) || !(rightPart instanceof ELParamValues.ParamValueNumber)) {
            continue;
          }
          // For arr[WIDTH-1:0] with WIDTH 4 the bounds are 3 and 0 and a hit reads "resolved to
          // '3:0'"; with WIDTH 1 they are 0 and 0 and nothing is reported.
          final int left = leftPart.getIntValue();
          final int right = rightPart.getIntValue();
          // Equal bounds, as in [3:3], mean a single bit and are allowed; any difference is
          // reported as multi-bit.
          if (left - right == 0) continue;
          String msg = "Multi-bit values of '" + HidUtils.toNiceString(parentHid) + "' are not allowed for the %v format specifier!\n";
          if (hidAccess != null) {
            msg += "" + "The access '" + HidUtils.toNiceString(hidAccess) + "' was resolved to '" + left + ":" + right + "'.";
          } else {
            msg += "" + "The packed dimensions were resolved to '" + left + ":" + right + "'.";
          }
          msg += (null != hierarchyPaths) ? ("\nHierarchy Paths: " + hierarchyPaths) : "";
          // The hit is placed at the parent hid's occurrence in the current parser path.
          addHit(path, parentHid.getOccurrence(), msg, true);
        }
      }

      // Records the scope of each RfHidHolder so that checkRangeElement can tell when it runs
      // inside a conditional generate block.
      @Override
      public void setHolder(IHidHolder holder) {
        if(holder instanceof RfHidHolder) {
          scope = ((RfHidHolder)holder).getScope();
        }
      }

      // Limits the visitor to RfHid objects; the double cast is needed because Class<RfHid> cannot
      // be assigned to Class<IHidObject> directly.
      @Override
      public Class<IHidObject> getType() {
        return (Class<IHidObject>) (Class<?>) RfHid.class;
      }

      // The cast relies on getType restricting visits to RfHid.
      @Override
      public boolean visit(IHidObject obj) {
        return checkMethodCalls((RfHid)obj);
      }
    });
  }

  // True when the project waivers waive this check for the given path.
  private boolean isExcluded(final ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
