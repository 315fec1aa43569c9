/*
 * Flags element names that contain upper-case letters, and offers an autofix for each hit.
 * runCheck walks every element of the reflection project. It drops elements that match a skip
 * pattern, are predefined or anonymous, are of a few spared types, lie in a waived file or carry a
 * label listed in skipElements, and reports the rest whose names hold an upper-case letter.
 * Coverpoints also go through checkBins, which walks their bin expressions and reports bin names
 * the same way. getFixFailureDetail turns the autofix info of either kind of hit back into a
 * readable label.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_5_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCoverbin;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * 27.5.1: Lower case letters with underscore
 *
 */

@CheckVersion("3.1")
@CheckID("SVTB.27.5.1")
@CheckName("SVTB.27.5.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Lower case letters with underscore")
@CheckDescription("All elements must be named with uncapitalized letters.\n"
                  + "Use the underscore '_' for spacing. This standard is aligned with typical Verilog code "
                  + "along with the industry standard open source OVM, VMM and UVM code.\n\n"
                  + "Allowed: my_class\n"
                  + "Not Allowed: MyClass\n"
                  + "Not Recommended: myclass\n\n"
                  + "Check supports auto-correcting.\n"
                  + "Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_27_5_1.class)
public class Check_SVTB_27_5_1 extends OVMComplianceCheck {

  /**
   * Elements in this Set won't require the naming style required by this check.
   */
  @CheckParameter(
      name = "skipElements",
      description = "Skip elements of type covergroup, coverpoint, property, sequence, assert, cover, assume, "
                    + "covercross, bins, illegal_bins, ignore_bins, parameter, localparam, specparam, typeparam, "
                    + "struct_member, union_member, enum_item, constant, port, net. Comma separated list.",
      type = CheckParameterType.CSL_STRING,
      defaultValue = "parameter, localparam, specparam, typeparam, enum_item, constant",
      required = CheckParameterRequired.OPTIONAL
  )
  private HashSet<String> skippedElements;

  /**
   * Patterns of element names that are allowed as naming exceptions.
   */
  @CheckParameter(
      name = "skipPatterns",
      description = "Comma separated list of patterns to allow naming exceptions.",
      type = CheckParameterType.CSL_REGEX,
      defaultValue = "",
      required = CheckParameterRequired.OPTIONAL
  )
  private Set<Pattern> skipPatterns;

  public Check_SVTB_27_5_1(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // Every branch of this visitor returns true; a skip only means the element gets no hit here.
    project.getRfProject().accept(element -> {
      // skip if matches skip patterns
      if (!skipPatterns.isEmpty()) {
        // Skip patterns are tested first, before any kind or file filter, so a matching name is
        // never reported whatever its kind.
        for (Pattern skipPattern : skipPatterns) {
          // Pattern.matches compiles the pattern's source text again and needs the whole name to
          // match: with "CLK.*" the name CLK_div is skipped, while the pattern "CLK" alone would
          // not skip it.
          if (Pattern.matches(skipPattern.toString(), element.getName())) {
            return true;
          }
        }
      }
      // skip predefined elements
      if (element.isPredefined()) {
        return true;
      }

      // skip anonymous elements
      if (element.isAnonymous()) {
        return true;
      }

      // spare reflection types
      if (element instanceof RfActionBlock) {
        // Action blocks, RfStruct types and RfCoverbin elements are never name-checked here; bin
        // names inside coverpoints are handled by checkBins instead.
        return true;
      }

      if (element instanceof RfStruct) {
        return true;
      }

      if (element instanceof RfCoverbin) {
        return true;
      }

      if (element instanceof RfCovergroup) {
        // Only covergroups whose enclosing scope is a class are spared; a covergroup in any other
        // scope goes on to the filters below.
        if (element.getEnclosingScope() instanceof RfClass)
          return true;
      }

      // Elements dropped by the filters above return before checkTimeout is reached.
      checkTimeout();

      // skip excluded files
      if (isExcludedFile(element.getFile()))
        return true;

      // check the bins of coverpoints
      if (element instanceof RfCoverpoint) {
        // Bins are checked before the enum, struct and kind-name filters below, so a coverpoint
        // that is later skipped by its kind name still has its bins checked; bins obey only their
        // own bins, illegal_bins and ignore_bins labels.
        checkBins(element);
      }

      // check element scope and type
      if (element instanceof RfField) {
        // With enum_item in the default skip list, enum members are never reported, even when
        // written in upper case.
        if (((RfField) element).isEnumElement() || ((RfField) element).isEnumRangeElement()) {
          if (skippedElements.contains("enum_item")) {
            return true;
          }
        }

        RfNamedElement elementScope = element.getEnclosingScope();
        // Enum elements are left out of this scope test, so enum_item stays the only label that
        // skips them rather than struct_member or union_member.
        if (elementScope instanceof RfStruct && !((RfField) element).isEnumElement()) {
          if (((RfStruct) elementScope).isStruct()) {
            if (skippedElements.contains("struct_member")) {
              return true;
            }
          }

          if (((RfStruct) elementScope).isUnion()) {
            if (skippedElements.contains("union_member")) {
              return true;
            }
          }
        }

        // Each parameter-like field kind has its own label; with the default list, parameter,
        // localparam, typeparam, specparam and constant fields are skipped while nets are still
        // checked.
        if (((RfField) element).isParameter() && skippedElements.contains("parameter")) {
          return true;
        }

        if (((RfField) element).isLocalParameter() && skippedElements.contains("localparam")) {
          return true;
        }

        if (((RfField) element).isTypeParameter() && skippedElements.contains("typeparam")) {
          return true;
        }

        if (((RfField) element).isSpecParam() && skippedElements.contains("specparam")) {
          return true;
        }

        if (element.isConst() && skippedElements.contains("constant")) {
          return true;
        }

        if (((RfField) element).isNet() && skippedElements.contains("net")) {
          return true;
        }

        // A field coming from an embedded covergroup definition is skipped under the covergroup
        // label, not under its own field kind.
        if (((RfField) element).isFromEmbeddedCovergroupDef() && skippedElements.contains("covergroup")) {
          return true;
        }
      }

      // skip reflection inputs by label
      if (skippedElements.contains(element.getKindName())) {
        // Labels not handled above, such as property, sequence or covercross, take effect only
        // when they equal the element's kind name.
        return true;
      }

      // The port label is tested by type, so every RfPort is spared whatever kind name it reports.
      if (skippedElements.contains("port") && element instanceof RfPort)
        return true;

      // lets check for these fanny capital letters
      if (hasUpperCase(element.getName())) {
        // The element itself goes into the autofix info, which getFixFailureDetail later reads
        // back as an RfNamedElement.
        addHit(
            element,
            "Upper case letters used in identifier '" + element.getName() + "' !",
            new VerissimoAutofixAdditionalInfo(element)
        );
      }
      return true;
    });
  }

  /**
   * Checks the names of the bins of the given element.
   *
   * @param element Element whose bins are checked.
   */
  public void checkBins(RfNamedElement element) {
    // Walks the coverpoint's HID objects. Only operators that implement IRfHidOperatorLayer and
    // are bins, illegal_bins or ignore_bins reach the name test.
    element.visitHidObject(null, new HidOperatorVisitor(null, false) {
      @Override
      public boolean visit(HidOperator op) {
        if (!(op instanceof IRfHidOperatorLayer)) {
          return true;
        }

        IRfHidOperatorLayer operator = (IRfHidOperatorLayer) op;

        if (!operator.isBins() && !operator.isIllegalBins() && !operator.isIgnoreBins())
          return true;

        // Each bin kind is skipped by its own label, so listing only bins still leaves
        // illegal_bins and ignore_bins checked.
        if (operator.isIllegalBins() && skippedElements.contains("illegal_bins"))
          return true;

        if (operator.isIgnoreBins() && skippedElements.contains("ignore_bins"))
          return true;

        if (operator.isBins() && skippedElements.contains("bins"))
          return true;

        // When the left-hand value is an implicit literal wildcard, the bin name is taken from the
        // first right-hand value instead.
        IHidObject ho =
            (operator.getLHValue() instanceof RfHidImplicit && ((RfHidImplicit) operator.getLHValue()).isLiteralWildcard()) ? operator.getFirstRHValue() : operator.getLHValue();

        RfHidImplicit implicit = null;
        // The name comes either from the left-hand implicit of a nested operator or from an
        // implicit itself; any other shape leaves implicit null and the bin is not checked.
        if (ho instanceof RfHidOperator) {
          implicit = (((RfHidOperator) ho).getLHValue() instanceof RfHidImplicit) ? ((RfHidImplicit) ((RfHidOperator) ho).getLHValue()) : null;
        } else if (ho instanceof RfHidImplicit) {
          implicit = (RfHidImplicit) ho;
        }

        if (implicit == null)
          return true;

        if (hasUpperCase(implicit.getName())) {
          // Bin hits are placed by the visitor's parser path and the operator's occurrence rather
          // than by an element, and the autofix info carries the operator.
          addHit(
              this.parserPath,
              op.getOccurrence(),
              "Upper case letters used in identifier '" + implicit.getName() + "' !",
              new VerissimoAutofixAdditionalInfo(operator)
          );
        }

        return true;
      }
    });
  }

  /**
   * Used to determine if renaming of a certain element is necessary.
   *
   * @param s String containing possible element name.
   * @return True if element uses naming with uppercase letters.
   */
  private boolean hasUpperCase(String s) {
    if (s == null) {
      return false;
    }

    // For example, data_In returns true at 'I', while data_in and null return false; underscore,
    // dollar and backslash are excluded by name before the upper-case test.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!(c == '_') && !(c == '$') && !(c == '\\') && Character.isUpperCase(c)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String getFixFailureDetail(OVMComplianceCheckHit hit) {
    // Builds a short label for what the autofix could not rename, from the element or operator
    // stored in the hit; a hit without autofix info gives null.
    VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
    if (info == null) {
      return null;
    }

    Object o = info.getElement();
    if (o instanceof RfNamedElement) {
      // The label is the element's kind description followed by its quoted name.
      return LintUtils.describeElementKind((RfNamedElement) o) + " '" + ((RfNamedElement) o).getName() + "'";
    } else if (o instanceof IRfHidOperatorLayer) {
      String element = null;
      // Illegal and ignore bins are tested before plain bins, and the first kind that matches sets
      // the label.
      if (((IRfHidOperatorLayer) o).isIllegalBins()) {
        element = "illegal bin";
      } else if (((IRfHidOperatorLayer) o).isIgnoreBins()) {
        element = "ignore bin";
      } else if (((IRfHidOperatorLayer) o).isBins()) {
        element = "bin";
      } else {
        return null;
      }

      // The name is read from the left-hand value only; if that value is not an RfHidImplicit, no
      // label is produced.
      if (!(((IRfHidOperatorLayer) o).getLHValue() instanceof RfHidImplicit)) {
        return null;
      }

      return element + " '" + ((RfHidImplicit) ((IRfHidOperatorLayer) o).getLHValue()).getName() + "'";
    }

    // Any other stored object yields null.
    return null;
  }

  // Elements with no file are not treated as excluded and are still checked; otherwise the project
  // waivers decide for this check, using the file's parser path.
  private boolean isExcludedFile(RfFileDef fileDef) {
    if (fileDef == null)
      return false;

    return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
  }
}
