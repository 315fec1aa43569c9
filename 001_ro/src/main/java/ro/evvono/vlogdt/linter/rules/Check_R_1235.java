/*
 * Flags @ event controls in class code that wait only on signals declared in modules or
 * interfaces. runCheck walks the hid operators of each class whose declaration path is not waived,
 * using a new LocalHidVisitor per class. setHolder gives the visitor the current scope and
 * setParserPath the current file before visits. checkOperator skips event controls under a
 * fork-join block and, when checkOnlySequences is set, those in classes not derived from the
 * project's sequence class. It reports an event control only when every referenced hid resolves to
 * a module or interface element whose name matches none of the skip patterns.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.20")
@CheckID("R.1235")
@CheckName("R.1235")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.EVENT_CONTROL, RuleLabel.PERFORMANCE})
@CheckTitle("Do not use event controls on signals without a timeout")
@CheckDescription("""
Using event controls on signals without a timeout will cause the simulation to run forever if the signals never change.
This check flags @ event controls in classes outside of any fork-join blocks.
If such an @ event control contains only signals defined in modules or interfaces, then it will be flagged.
\nExamples:
@(module.signal)  // not allowed
@(module.signal or local_variable) // allowed
wait(module.signal || timeout_value === 1) // allowed\n
Check supports pre-waiving.""")

public class Check_R_1235 extends OVMComplianceCheck
{
  // path and scope change as the traversal moves, while clazz stays fixed and names the class in
  // each hit.
  class LocalHidVisitor implements IHidVisitor
  {
    private ParserPath path;
    private RfNamedElement scope;
    private RfClass clazz;

    /**
     * Creates a visitor for the hids of the given class.
     * @param clazz
     */
    public LocalHidVisitor(RfClass clazz)
    {
      this.clazz = clazz;
    }

    /**
     * Returns true on every path; it only decides whether to add a hit.
     */
    public boolean checkOperator(RfHidOperator hidOperator)
    {
      if (hidOperator == null)
        return true;
      if (hidOperator.isVlogEventControl() == false)
        return true;
      // The holder's scope is tested first, then each enclosing scope in the loop. A fork-join
      // anywhere up the chain exempts the control, and so does, when checkOnlySequences is set,
      // any class outside the sequence hierarchy.
      if (scope instanceof RfActionBlock && ((RfActionBlock)scope).hasForkJoin() ||
              (checkOnlySequences && scope instanceof RfClass && !LintUtils.hasAncestor((RfClass)scope, project.sequenceClass))
      )
        return true;
      RfNamedElement parent = scope.getEnclosingScope();
      while (parent != null) {
        if (parent instanceof RfActionBlock && ((RfActionBlock)parent).hasForkJoin() )
          return true;
        if (checkOnlySequences && parent instanceof RfClass && !LintUtils.hasAncestor((RfClass)parent, project.sequenceClass))
          return true;
        parent = parent.getEnclosingScope();
      }
      // find all hids with proper rf referenced element in this event expression
      Set<IHid> hids = HidUtils.flattenToHids(hidOperator, EnumSet.of( HidFlatteningOption.IGNORE_IMPLICITS
              , HidFlatteningOption.IGNORE_METHOD_CALLS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS
              , HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));
      // The flattening leaves out implicits, method calls, method-call arguments and objects in
      // selects, so only direct references remain to be tested.
      if (hids.isEmpty()) {
        return true; // no signal references in this event expression
      }
      // test if all hids from this expression are referencing elements outside classes
      for (IHid hid: hids) {
        // Any single reference that is not an RfHid, has no named element, resolves into a class,
        // or has no module, interface or class scope ends the check without a hit. So one local
        // reference, such as a class member, is enough to allow the control.
        if (!(hid instanceof RfHid))
          return true;
        if (!(((RfHid) hid).getElement() instanceof RfNamedElement))
          return true;
        RfNamedElement elem = (RfNamedElement) ((RfHid) hid).getElement();
        // This local scope shadows the visitor's field: it is the referenced element's enclosing
        // module, interface or class, looked up through scopeClasses.
        RfNamedElement scope = elem.getEnclosingScope(scopeClasses);
        // if scope is module, does not matter which symbol type it is, as long as it is an external scope
        if (scope instanceof RfClass || scope == null)
          return true;
        // Pattern.matches requires the whole name to match. A name like sys_clk_i matches the
        // default .*clk.*, and that one skipped signal spares the whole event control even if its
        // other signals match nothing.
        if (!skipSignalPatterns.isEmpty()) {
          boolean skip = false;
          for (Pattern pattern : skipSignalPatterns) {
            if (pattern.matcher(elem.getName()).matches()) {
              skip = true;
              break;
            }
          }
          if (skip) {
            return true;
          }
        }
      }
      // Reached only when every reference is external and none is skipped; the hit sits at the
      // operator's occurrence and names the visited class.
      addHit(path, hidOperator.getOccurrence(), "Event control '"
          + HidUtils.toNiceString(hidOperator) + "' with no timeout used in class '"
          + ((RfNamedElement) clazz).getFullName() + "'!");
      return true;
    }

    @Override
    public void setHolder(IHidHolder holder) {
      // Expects an RfHidHolder whose scope is an RfNamedElement; checkOperator reads this scope
      // and its enclosing scopes.
      this.scope = (RfNamedElement)((RfHidHolder)holder).getScope();
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
      this.path = parserPath;
    }

    @Override
    public Class<RfHidOperator> getType() {
      // visit casts each object to RfHidOperator and relies on the type declared here.
      return RfHidOperator.class;
    }

    @Override
    public boolean visit(IHidObject hidObject) {
      return checkOperator((RfHidOperator)hidObject);
    }
  }

  // The kinds of scope getEnclosingScope searches for when finding where a referenced element is
  // declared.
  private Set<?> scopeClasses = new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class, RfClass.class));

  // A reference whose name fully matches any of these patterns exempts its whole event control.
  @CheckParameter(name = "skipSignalPatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*clk.*, .*clock.*, .*rst.*, .*reset.*", description = "Comma separated list of clock signals patterns to be skipped.")
  private Set<Pattern> skipSignalPatterns;

  // When true, only event controls inside classes derived from project.sequenceClass are reported;
  // every enclosing class is checked, not just the innermost one.
  @CheckParameter(name = "checkOnlySequences", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, only sequences will be checked.")
  private boolean checkOnlySequences;

  public Check_R_1235(OVMProject project, OVMComplianceCategory category)
  {
    super(project, category);
  }

  @Override
  public void runCheck()
  {
    for (RfClass clazz : project.getAllClasses()) {
      checkTimeout();
      // Waivers apply to the class's declaration path as a whole, so a waived class is not visited
      // at all.
      if (project.getProjectWaivers().isPathWaived(clazz.getDeclaration().getParserPath(), this))
        continue;
      clazz.visitHidObject(null, new LocalHidVisitor(clazz));
    }
  }
}
