/*
 * Checks that a class's do_copy, do_print and do_compare bodies handle each instance field. Each
 * check builds a candidate set from the given fields, leaving out static fields and fields from
 * excluded files. When registration checking is on, it also builds a set of fields whose flags
 * forbid the operation. A visitor then walks the method body, removing fields it sees being
 * copied, printed or compared and reporting uses of forbidden fields. The fields still in the set
 * are reported in one hit, sorted by name. splitFields reads the field registration macros inside
 * the class to decide which fields belong in which list, and useOvm picks the OVM or UVM macro
 * names and flags for it.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Abstract check that verifies that the do_copy, do_print and do_compare methods include the class fields.
 */
public abstract class AbstractMembersCheck extends AbstractNamePatternParametersCheck {

  /**
   * Read by splitFields: when false, every field is treated as regular and no macro references are
   * examined.
   */
  @CheckParameter(name = "checkRegisteredFields", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN,
                    description = "When true, the rule takes into account the registration flags to determine if the field must be in the checked method.")
  protected boolean checkRegisteredFields;

  // methodology version 1 selects the OVM macros and flags
  final boolean useOvm = project.getLibraryKind() == 1;
  /**
   * Registration macro names; splitFields keeps only macro references whose full name is in this
   * set.
   */
  final Set<String> fieldMacros = useOvm ? new HashSet<String>(Arrays.<String>asList(XVMMacros.OVM_FIELD_MACRO_NAMES)) : new HashSet<String>(Arrays.<String>asList(XVMMacros.UVM_FIELD_MACRO_NAMES));
  /**
   * Flags that enable every operation; a field whose flag text contains any of these, or the
   * operation's own flag, counts as registered for that operation.
   */
  final Set<String> flagConstants = useOvm ? new HashSet<>(Arrays.asList("OVM_DEFAULT", "OVM_FLAGS_ON", "OVM_ALL_ON")) : new HashSet<>(Arrays.asList("UVM_DEFAULT", "UVM_FLAGS_ON",
                                                                                                                                                         "UVM_ALL_ON"));

  protected AbstractMembersCheck(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * The parameter checkRegisteredFields shadows the field of the same name, so callers decide per
   * call whether flagged fields are examined; allFields is the pool of fields that should appear
   * in do_copy.
   */
  protected void checkDoCopy(RfFunction doCopyFunc, List<RfField> allFields, List<RfField> flaggedFields, boolean checkRegisteredFields) {
    checkTimeout();
    Set<RfField> uncopiedFields = new HashSet<>();
    Set<RfField> fieldsToNotCopyRegistered = new HashSet<>();

    for (RfField field : allFields) {
      // Static fields and fields from excluded files never enter the candidate set, so they are
      // never reported as missing.
      if (!XVMLintUtils.isFromExcludedFile(project, field) && !field.isStorageStatic()) {
        uncopiedFields.add(field);
      }
    }

    // When registration checking is off this set stays empty, so the visitor never reports a
    // forbidden copy.
    if (checkRegisteredFields) {
      for (RfField f : flaggedFields) {
        if (XVMLintUtils.isFromExcludedFile(project, f) || f.isStorageStatic()) {
          continue;
        }
        fieldsToNotCopyRegistered.add(f);
      }
    }

    CopyHidVisitor visitor = new CopyHidVisitor(uncopiedFields, fieldsToNotCopyRegistered, checkRegisteredFields);
    // The visitor reports its own hits against this path, so it must be set before the visit
    // starts.
    visitor.setParserPath(doCopyFunc.getMacroParserPath());
    // The visitor removes fields from uncopiedFields in place; whatever remains after the walk was
    // never copied.
    doCopyFunc.visitHidObject(null, visitor);

    // Sorting by name gives a stable message despite HashSet order; for remaining fields b and a
    // the hit reads "do_copy method doesn't include: 'a', 'b'!".
    List<RfField> sortedUncopiedFields = visitor.getUncopiedFields().stream()
            .sorted(Comparator.comparing(RfNamedElement::getName))
            .collect(Collectors.toList());

    StringBuilder sb = new StringBuilder();
    for (RfField uncopiedField : sortedUncopiedFields) {
      if (sb.length() > 0) {
        sb.append("', '");
      }
      sb.append(uncopiedField.getName());
    }
    // An empty builder means every candidate was found, so no hit is added.
    if (sb.isEmpty()) {
      return;
    }

    addHit(doCopyFunc, "do_copy method doesn't include: '" + sb.toString() + "'!");
  }


  /**
   * Follows the same steps as checkDoCopy, but first requires a printer argument and matches
   * print_ calls made on that argument.
   */
  protected void checkDoPrint(RfFunction doPrintFunc, List<RfField> allFields, List<RfField> flaggedFields, boolean checkRegisteredFields) {
    checkTimeout();
    Set<RfField> fieldsToNotPrint = new HashSet<>();
    Set<RfField> fieldsToNotPrintRegistered = new HashSet<>();

    for (RfField field : allFields) {
      if (!XVMLintUtils.isFromExcludedFile(project, field) && !field.isStorageStatic()) {
        fieldsToNotPrint.add(field);
      }
    }

    if (checkRegisteredFields) {
      for (RfField f : flaggedFields) {
        if (XVMLintUtils.isFromExcludedFile(project, f) || f.isStorageStatic()) {
          continue;
        }
        fieldsToNotPrintRegistered.add(f);
      }
    }

    // Name of the expected printer type, built from the project's library kind and the "_printer"
    // suffix; it is used both in messages and for the type comparison.
    String printerIfaceName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_printer");
    // The first argument returned here is treated as the printer; a null or empty result is
    // reported and ends the check.
    List<RfField> printerField = doPrintFunc.getArgumentsWithPrefix("", 2);
    if (printerField == null || printerField.isEmpty()) {
      addHit(doPrintFunc, "do_print method doesn't have a " + printerIfaceName + " argument");
      return;
    } else {
      RfField p = printerField.get(0);
      // An argument with no resolved data type is accepted; only a known type that differs from
      // the printer name is reported.
      if (p.getDataType() != null && !printerIfaceName.equals(p.getDataType().getType())) {
        addHit(doPrintFunc, "do_print method's first argument's type is not " + printerIfaceName);
        return;
      }
    }
    // The visitor only counts print_ calls whose receiver resolves to the printer argument p.
    LocalHidVisitor visitor = new LocalHidVisitor("print_", printerField.get(0), fieldsToNotPrint, fieldsToNotPrintRegistered, checkRegisteredFields);
    doPrintFunc.visitHidObject(null, visitor);

    List<RfField> fieldsToNotPrintFinal = visitor.getUnusedFields().stream()
            .sorted(Comparator.comparing(RfNamedElement::getName))
            .collect(Collectors.toList());

    StringBuilder sb1 = new StringBuilder();
    for (RfField field : fieldsToNotPrintFinal) {
      if (sb1.length() > 0) {
        sb1.append("', '");
      }
      sb1.append(field.getName());
    }
    // No unprinted fields remain, so nothing is reported.
    if (sb1.isEmpty()) {
      return;
    }

    addHit(doPrintFunc, "do_print method doesn't include: '" + sb1.toString() + "'!");
  }

  /**
   * Like checkDoPrint, but the comparer may be any argument of the comparer type, and the comparer
   * is found before the body is visited.
   */
  protected void checkDoCompare(RfFunction doCompareFunc, List<RfField> allFields, List<RfField> flaggedFields, boolean checkRegisteredFields) {
    checkTimeout();
    Set<RfField> fieldsToNotCompare = new HashSet<>();
    Set<RfField> fieldsToNotCompareRegistered = new HashSet<>();

    for (RfField field : allFields) {
      if (!XVMLintUtils.isFromExcludedFile(project, field) && !field.isStorageStatic()) {
        fieldsToNotCompare.add(field);
      }
    }

    if (checkRegisteredFields) {
      for (RfField f : flaggedFields) {
        if (XVMLintUtils.isFromExcludedFile(project, f) || f.isStorageStatic()) {
          continue;
        }
        fieldsToNotCompareRegistered.add(f);
      }
    }

    List<RfField> compareArguments = doCompareFunc.getArgumentsWithPrefix("", 2);
    String comparerIfaceName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_comparer");
    if (compareArguments == null || compareArguments.isEmpty()) {
      addHit(doCompareFunc, "do_compare method doesn't have a " + comparerIfaceName + " argument");
      return;
    }
    // the last argument of the comparer type is used
    RfField comparerField = null;
    for (RfField argument : compareArguments) {
      if (argument.getDataType() != null && comparerIfaceName.equals(argument.getDataType().getType())) {
        comparerField = argument;
      }
    }
    // Reached when no argument has the comparer type, including when no argument has a resolved
    // data type.
    if (comparerField == null) {
      addHit(doCompareFunc, "do_compare method doesn't have a " + comparerIfaceName + " argument");
      return;
    }
    // Fields passed as lhs or rhs to compare_ calls on the comparer are removed from
    // fieldsToNotCompare.
    LocalHidVisitor visitor = new LocalHidVisitor("compare_", comparerField, fieldsToNotCompare, fieldsToNotCompareRegistered, checkRegisteredFields);
    doCompareFunc.visitHidObject(null, visitor);

    List<RfField> fieldsToNotCompareFinal = visitor.getUnusedFields().stream()
            .sorted(Comparator.comparing(RfNamedElement::getName))
            .collect(Collectors.toList());

    StringBuilder sb2 = new StringBuilder();
    for (RfField field : fieldsToNotCompareFinal) {
      if (sb2.length() > 0) {
        sb2.append("', '");
      }
      sb2.append(field.getName());
    }
    if (sb2.isEmpty()) {
      return;
    }

    addHit(doCompareFunc, "do_compare method doesn't include: '" + sb2.toString() + "'!");
  }

  /**
   * Shared by the print and compare checks: the prefix selects which calls count and which
   * parameter names carry fields, and field is the printer or comparer argument that must be the
   * receiver.
   */
  private class LocalHidVisitor extends RfHidVisitor {
    String prefix;
    RfField field;
    Set<RfField> unusedFields;
    Set<RfField> registeredFields;
    boolean checkRegistration;

    public LocalHidVisitor(String prefix, RfField field, Set<RfField> unusedFields, Set<RfField> registeredFields, boolean checkRegistration) {
      this.prefix = prefix;
      this.field = field;
      this.unusedFields = unusedFields;
      this.registeredFields = registeredFields;
      this.checkRegistration = checkRegistration;
    }

    /**
     * Always returns true, so the traversal continues into child nodes whether or not this node
     * matched.
     */
    public boolean checkHid(RfHid hid) {
      if (!hid.isMethodCall(false)) {
        return true;
      }

      if (!hid.getName().startsWith(prefix)) {
        return true;
      }

      HidAccess arguments = hid.getParentAccess();
      // A call with no parent access has no receiver object, so it can't be made on the printer or
      // comparer; access kinds other than 0 are skipped as well.
      if (arguments == null || arguments.getAccessKind() != 0) {
        return true;
      }

      Hid nameHid = arguments.getParentHid();
      // Calls on any object other than the printer or comparer argument are ignored, even if their
      // name has the prefix.
      if (!nameHid.getElement().equals(field)) {
        return true;
      }
      // Each MethodCall maps the called method's parameters to the hids passed for them; entries
      // with a null map are skipped.
      List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
      if (!(methodCalls == null || methodCalls.isEmpty())) {
        for (MethodCall methodCall : methodCalls) {
          if (methodCall.argumentValuesMap == null) {
            continue;
          }
          for (Map.Entry<IRfFieldElement, Set<IHid>> argument : methodCall.argumentValuesMap.entrySet()) {
            Set<IHid> argumentValues = argument.getValue();
            if (argumentValues == null || argumentValues.isEmpty()) {
              continue;
            }

            // Only the field bound to the parameter named value counts for print_, and only those
            // bound to lhs or rhs count for compare_; for a call printer.print_x(name, f), only f
            // is examined, and only if it binds value.
            if (prefix.equals("print_") && !argument.getKey().getName().equals("value")) {
              continue;
            } else if (prefix.equals("compare_") && !argument.getKey().getName().equals("lhs") && !argument.getKey().getName().equals("rhs")) {
              continue;
            }

            for (IHid v : argumentValues) {
              if (v instanceof RfHid) {
                RfHid value = (RfHid) v;
                // Only a bare field name or this.name qualifies; an access through another object,
                // such as rhs.f, is skipped.
                if (!(((value.getParentAccess() == null) || value.getParentHid().getName() == null || value.getParentHid().getName().equals("this")) && value.getElement()
                        instanceof RfField)) {
                  continue;
                }
                RfField field = (RfField) value.getElement();
                // A field whose flags forbid the operation is reported where it is used and is not
                // removed from the unused set.
                if (checkRegistration && registeredFields.contains(field)) {
                  String action = prefix.equals("print_") ? "printed" : "compared";
                  addHits(parserPath, value, "'" + value.getName() + "' should not be " + action + " according to its registration flags!");
                } else {
                  unusedFields.remove(field);
                }
              }
            }
          }
        }
      }

      return true;
    }

    /**
     * Returns the same set passed to the constructor, now reduced by the visit.
     */
    public Set<RfField> getUnusedFields() {
      return unusedFields;
    }

    @Override
    public boolean visit(IHidObject pars) {
      // Every visited node is cast to RfHid before checking.
      return checkHid((RfHid)pars);
    }
  }

  /**
   * Holds the two lists produced by splitFields: fields expected in the method and fields their
   * flags exclude from it.
   */
  static class FieldsInfo {
    List<RfField> regularFields;
    List<RfField> flaggedFields;

    public FieldsInfo(List<RfField> regularFields, List<RfField> flaggedFields) {
      this.regularFields = regularFields;
      this.flaggedFields = flaggedFields;
    }

    public List<RfField> getRegularFields() {
      return regularFields;
    }

    public List<RfField> getFlaggedFields() {
      return flaggedFields;
    }
  }

  /**
   * Returns null when no macro references are recorded for the class's file, or when a field macro
   * inside the class has no parameters; otherwise it returns both lists.
   */
  protected FieldsInfo splitFields(RfClass xvmClass, List<RfField> allFields, String methodName) {
    String fieldRegExp = "";
    String fieldNoRegExp = "";

    // Drops the first three characters of the method name; for "do_copy" this gives "copy", so the
    // flags become UVM_COPY and UVM_NOCOPY, or OVM_COPY and OVM_NOCOPY when useOvm is set.
    String methodNameNoPrefix = methodName.substring(3);

    if (useOvm) {
      fieldRegExp = "OVM_" + methodNameNoPrefix.toUpperCase();
      fieldNoRegExp = "OVM_NO" + methodNameNoPrefix.toUpperCase();
    } else {
      fieldRegExp = "UVM_" + methodNameNoPrefix.toUpperCase();
      fieldNoRegExp = "UVM_NO" + methodNameNoPrefix.toUpperCase();
    }

    Set<String> fieldNamesRegular = new HashSet<>();
    Set<String> fieldNamesIgnored = new HashSet<>();

    List<RfField> flaggedFields = new ArrayList<>();
    List<RfField> regularFields = new ArrayList<>();

    if (checkRegisteredFields) {
      Map<ParserPath, List<RfMacroRefInfo>> macroRefsTable = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile();
      List<RfMacroRefInfo> xvmFileMacros = macroRefsTable.get(xvmClass.getDeclaration().getParserPath());
      // A file with no recorded macro references yields null rather than an empty FieldsInfo.
      if (xvmFileMacros == null) {
        return null;
      }
      List<RfMacroRefInfo> fieldsMacrosList = new ArrayList<>();
      for (RfMacroRefInfo macro : xvmFileMacros) {
        // Macros are matched to this class by position, so only references whose start offset lies
        // strictly between the class start and end offsets are kept.
        if (fieldMacros.contains(macro.getFullMacroName())
                && macro.getStartOffset() > xvmClass.getStartOffset()
                && macro.getStartOffset() < xvmClass.getEndOffset()) {
          fieldsMacrosList.add(macro);
        }
      }
      for (RfMacroRefInfo macro : fieldsMacrosList) {
        // A single macro without parameters abandons the whole split and returns null.
        if (macro.getParams().length == 0) {
          return null;
        }
        String fieldName = "";
        String fieldFlags = "";

        // For macro names containing "enum", the field name and flags are read one position later
        // than for other macros.
        if (macro.getFullMacroName().contains("enum") || macro.getFullMacroName().contains("enumkey")) {
          fieldName = macro.getParams()[1];
          fieldFlags = macro.getParams()[2];
        } else {
          fieldName = macro.getParams()[0];
          fieldFlags = macro.getParams()[1];
        }

        // For do_copy, the flags "UVM_DEFAULT | UVM_NOCOPY" contain UVM_DEFAULT, so the name goes
        // into fieldNamesRegular, and they also contain UVM_NOCOPY, so it goes into
        // fieldNamesIgnored as well.
        for (String f : flagConstants) {
          if (fieldFlags.contains(f) || fieldFlags.contains(fieldRegExp)) {
            fieldNamesRegular.add(fieldName);
          }
        }
        if (fieldFlags.contains(fieldNoRegExp)) {
          fieldNamesIgnored.add(fieldName);
        }
      }

      // The NO flag is checked first, so the field from the example above becomes flagged. A field
      // registered with enabling flags lands in neither list, and a field with no registration
      // macro becomes regular.
      for (RfField field : allFields) {
        if (fieldNamesIgnored.contains(field.getName())) {
          flaggedFields.add(field);
        } else if (!fieldNamesRegular.contains(field.getName())) {
          regularFields.add(field);
        }
      }
    } else {
      // Without registration checking, no field is flagged and all fields are expected in the
      // method.
      regularFields.addAll(allFields);
    }

    return new FieldsInfo(regularFields, flaggedFields);
  }

  /**
   * Counts a field as copied when it is the target of a plain assignment, the destination of
   * $cast, or the receiver of a copy call on a class-typed field.
   */
  private class CopyHidVisitor implements IHidVisitor<IHidObject> {
    Set<RfField> uncopiedFields;
    Set<RfField> registeredFields;
    boolean checkRegistration;

    ParserPath parserPath;

    public CopyHidVisitor(Set<RfField> uncopiedFields, Set<RfField> registeredFields, boolean checkRegistration) {
      this.uncopiedFields = uncopiedFields;
      this.registeredFields = registeredFields;
      this.checkRegistration = checkRegistration;
    }

    @Override
    public boolean visit(IHidObject pars) {
      // Operator nodes go to the assignment check; of the method calls, only $cast and copy are
      // examined and all other hids are passed over.
      if (pars instanceof RfHidOperator) {
        checkAssignment((RfHidOperator) pars);
      } else if (pars instanceof RfHid) {
        RfHid h = (RfHid) pars;
        if (!h.isMethodCall(false)) {
          return true;
        }
        if (!h.getName().equals("$cast") && !h.getName().equals("copy")) {
          return true;
        }
        if (h.getName().equals("$cast")) {
          checkCastArguments(h);
        } else {
          checkCopyCall(h);
        }
      }
      return true;
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    private void checkAssignment(RfHidOperator operator) {
      if (!operator.isAssignment()) {
        return;
      }
      IHidObject lh = operator.getLHValue();
      // Only assignments with exactly one right-hand value are considered.
      if (operator.getRHValues() == null || operator.getRHValues().size() != 1) {
        return;
      }
      IHidObject rh = operator.getRHValues().get(0);
      // When the left side is an access with a parent hid, the check uses that parent hid in place
      // of the access.
      if (lh instanceof RfHidAccess && ((RfHidAccess) lh).getParentHid() != null) {
        lh = ((RfHidAccess) lh).getParentHid();
      }

      if (!(lh instanceof RfHid)) {
        return;
      }
      RfHid lhHid = (RfHid) lh;
      // A left side reached through another object, such as rhs.f, is not a field of this object
      // and is ignored.
      if (lhHid.getParentAccess() != null && !lhHid.getParentHid().getName().equals("this")) {
        return;
      }

      if (!(lhHid.getElement() instanceof RfNamedElement)) {
        return;
      }
      RfNamedElement element = (RfNamedElement) lhHid.getElement();
      // a class object assigned without clone only copies the handle
      if (element instanceof RfField && ((RfField) element).getAssociatedType() instanceof RfClass
              && !(rh instanceof RfHid && ((RfHid) rh).getName().equals("clone"))
              && !(rh instanceof RfHidAccessArgs && ((RfHidAccessArgs) rh).getParentHid() != null && ((RfHidAccessArgs) rh).getParentHid().getName() != null && ((RfHidAccessArgs)
              rh).getParentHid().getName()
              .equals("clone"))) {
        // The class-object field is reported only while it is still uncopied, and it is not
        // removed, so it also appears in the final missing-field hit.
        if (lhHid.getElement() instanceof RfField && uncopiedFields.contains(lhHid.getElement())) {
          addHits(parserPath, lhHid, "'" + lhHid.getName() + "' is a class object, it should be copied by $cast, .copy() or .clone()!");
        }
        return;
      }

      // Names that resolve to something other than a field, such as locals, are ignored.
      if (!(element instanceof RfField)) {
        return;
      }
      // A field that registration forbids copying is reported, and it stays in the uncopied set.
      if (checkRegistration && registeredFields.contains(element)) {
        addHits(parserPath, lhHid, "'" + lhHid.getName() + "' should not be copied according to its registration flags!");
      } else {
        uncopiedFields.remove((RfField) element);
      }
    }

    /**
     * Reads the dest_var and source_exp parameters of each resolved $cast call; the destination
     * field counts as copied only when a source value is also present.
     */
    private void checkCastArguments(RfHid castCall) {
      List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(castCall);
      if (methodCalls == null || methodCalls.isEmpty()) {
        return;
      }
      for (MethodCall m : methodCalls) {
        if (m.argumentValuesMapRaw == null) {
          continue;
        }
        IHidObject lhArgument = null;
        IHidObject rhArgument = null;
        for (Map.Entry<IRfFieldElement, IHidObject> argument : m.argumentValuesMapRaw.entrySet()) {
          IHidObject argVal = argument.getValue();
          if (argVal == null) {
            continue;
          }
          if (argument.getKey().getName().equals("dest_var")) {
            lhArgument = argVal;
          } else if (argument.getKey().getName().equals("source_exp")) {
            rhArgument = argVal;
          }
        }
        // As in checkAssignment, an access with a parent hid is replaced by that parent hid before
        // the destination field is resolved.
        if (lhArgument instanceof RfHidAccess && ((RfHidAccess) lhArgument).getParentHid() != null) {
          lhArgument = ((RfHidAccess) lhArgument).getParentHid();
        }

        if (!(lhArgument instanceof RfHid)) {
          continue;
        }

        RfHid argument = (RfHid) lhArgument;
        // The destination must be a bare name or this.name; a destination reached through another
        // object is skipped.
        if (!((argument.getParentAccess() == null) || argument.getParentHid().getName() == null || argument.getParentHid().getName().equals("this"))) {
          continue;
        }
        if (!(argument.getElement() instanceof RfField) || rhArgument == null) {
          continue;
        }

        RfField argumentField = (RfField) argument.getElement();
        if (checkRegistration && registeredFields.contains(argumentField)) {
          addHits(parserPath, argument, "'" + argument.getName() + "' should not be copied according to its registration flags!");
        } else {
          uncopiedFields.remove(argumentField);
        }

      }
    }

    /**
     * Handles calls such as f.copy(rhs.f): the receiver f is the field credited, and only when its
     * type resolves to a class.
     */
    private void checkCopyCall(RfHid copyCall) {
      // A copy call with no parent access has no receiver, so there is no field to credit.
      if (copyCall.getParentAccess() == null) {
        return;
      }
      Hid lh = null;
      if ((copyCall.getParentAccess() instanceof RfHidAccess) && copyCall.getParentAccess().getParentHid() != null) {
        lh = copyCall.getParentAccess().getParentHid();
      } else {
        lh = copyCall.getParentHid();
      }

      if (!(lh instanceof RfHid)) {
        return;
      }
      RfHid lhCall = (RfHid) lh;
      if (!((lhCall.getParentAccess() == null) || lhCall.getParentHid().getName() == null || lhCall.getParentHid().getName().equals("this"))) {
        return;
      }

      if (!(lhCall.getElement() instanceof RfField)) {
        return;
      }

      IRfNamedElement callElementType = ((RfField) lhCall.getElement()).getAssociatedType();
      // List and alias types are passed through LintUtils.resolveAssociatedElement, so that fields
      // whose type is a list or an alias can still pass the class test below.
      if (callElementType instanceof RfListType || callElementType instanceof RfTypeAlias) {
        callElementType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) callElementType);
      }
      if (!(callElementType instanceof RfClass)) {
        return;
      }
      RfField field = (RfField) lhCall.getElement();
      // A field that registration forbids copying is reported instead of being removed from the
      // uncopied set.
      if (checkRegistration && registeredFields.contains(field)) {
        addHits(parserPath, lhCall, "'" + lhCall.getName() + "' should not be copied according to its registration flags!");
      } else {
        uncopiedFields.remove(field);
      }
    }

    public Set<RfField> getUncopiedFields() {
      return uncopiedFields;
    }
  }

}
