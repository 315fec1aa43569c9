/*
 * Visits every element of the project's reflection model and hands each qualifying field to
 * reportVariable, together with a set the subclass supplies once per run through onElement. A
 * field qualifies when its file is not waived and it is not from an embedded covergroup
 * definition, not predefined, not anonymous, has a declaration, has an empty or absent reparse
 * stack and has an enclosing scope. Arguments of overriding virtual methods are also dropped while
 * skipOverridingMethodParameters is true, its default.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractAllVariablesCheck extends OVMComplianceCheck {

  @CheckParameter(name = "skipOverridingMethodParameters",
      description = "If true, skip parameters of overriding methods.",
      defaultValue = "true",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN)
  private boolean skipOverridingMethodParameters;

  protected AbstractAllVariablesCheck(OVMProject project,
                                      OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // The set is obtained once before the walk, and the same instance is passed to every
    // reportVariable call.
    Set<RfField> elements = onElement();

    try {
      project.getRfProject().accept((e) -> {
        if (isFileIgnored(e.getFile())) {
          return true;
        }

        if (e instanceof RfField && !((RfField) e).isFromEmbeddedCovergroupDef()) {
          if (e.isPredefined()) {
            return true;
          }
          if (e.isAnonymous()) {
            return true;
          }

          RfDefElement declaration = e.getDeclaration();
          if (declaration == null) {
            return true;
          }

          checkTimeout();

          ReparseInfo reparseInfo = declaration.getReparseInfo();
          // Declarations with a non-empty reparse stack are skipped.
          if (reparseInfo != null && reparseInfo.getReparseStackSize() > 0) {
            return true;
          }

          RfNamedElement declScope = declaration.getEnclosingScope();
          if (declScope == null) {
            return true;
          }

          // When the declaration sits inside another field, the scope used for the overriding test
          // is that field's own enclosing scope.
          if (declScope instanceof RfField) {
            declScope = declScope.getEnclosingScope();
          }

          // Only arguments are subject to this skip; other fields that passed the filters above
          // always reach reportVariable.
          if (((RfField) e).isArgument() &&
              skipOverridingMethodParameters && isOverridingMethodScope(declScope)) {
            return true;
          }

          reportVariable(e, elements);
        }

        return true;
      });
    } catch (Exception e) {
      project.notifyCheckException(this, e);
      DVTLogger.INSTANCE.logError(e);
    }
  }

  protected abstract Set<RfField> onElement();

  /**
   * True only for a virtual function for which getParentVirtual(false) finds a parent; a
   * non-function scope or a non-virtual function gives false.
   */
  private boolean isOverridingMethodScope(RfNamedElement decl) {
    if (!(decl instanceof RfFunction)) {
      return false;
    }

    RfFunction func = (RfFunction) decl;
    if (!func.isVirtual()) {
      return false;
    }

    if (func.getParentVirtual(false) != null) {
      return true;
    }

    return false;
  }

  protected abstract void reportVariable(RfNamedElement elem, Set<RfField> elemList);

  private boolean isFileIgnored(RfFileDef file) {
    // A null file counts as not waived, so such elements are still checked.
    if (file == null) {
      return false;
    }
    return this.project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }
}
