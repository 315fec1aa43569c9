/*
 * Reports blocking assignments to clocking-block signals inside driver classes. runCheck goes
 * through every component class, drops those whose file is waived or that the project does not
 * treat as a driver, and passes each remaining class to one shared operator visitor. That visitor
 * is built to match blocking-assignment operators. For each binary one whose left side is an RfHid
 * reference, it resolves the type behind that reference's parent access and records a hit when the
 * type is a clocking block.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("16.1.32")
@CheckID("XVM.2.2.10")
@CheckName("XVM.2.2.10")
@CheckTitle("Driver signal assignment must be non-blocking")
@CheckDescription
  (
    "Driver shall assign value to clocking block signals using non-blocking assignment.\n\n"
    + "Check supports pre-waiving."
  )
@CheckLabel(labels =
  {
    RuleLabel.DRIVER,
    RuleLabel.SIGNAL,
    RuleLabel.ASSIGNMENT,
    RuleLabel.CLOCKING_BLOCK,
    RuleLabel.VERIFICATION
  })
public class Check_2_2_10 extends OVMComplianceCheck
{
  public Check_2_2_10(
          final OVMProject runningProject,
          final OVMComplianceCategory category)
  {
    super(runningProject, category);
  }

  @Override
  public void runCheck()
  {
    for(RfClass clazz: project.getAllComponents().values())
    {
      // The timeout check runs once per component, before the filters, so skipped classes also
      // pass through it.
      checkTimeout();
      if((isFileWaived(clazz.getFile()) == true))
      {
        continue;
      }
      if(project.isDriver(clazz) == false)
      {
        continue;
      }
      // The same visitor instance is reused for every driver class, and the visitor declares no
      // fields of its own.
      clazz.visitHidObject(project.getRfProject(), blockingAssignVisitor);
    }
  }

  // The qualifier array limits matching to blocking-assignment operators; as an instance field it
  // is built at construction, before runCheck can use it.
  private final HidOperatorVisitor blockingAssignVisitor =
  new HidOperatorVisitor
  (
    new HidOperatorQualifier[] {HidOperatorQualifier.IS_BLOCKING_ASSIGN}, false
  )
  {
    @Override
    public boolean visitHit(HidOperator operator, IRfNamedElement element)
    {
      // Only binary operators have a left-hand value to inspect, so other matches are passed over;
      // every path through visitHit returns true.
      if(operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
      {
        return true;
      }
      // A left side that is not an RfHid has no parent access to resolve, so it is ignored.
      if(!(operator.getLHValue() instanceof RfHid))
      {
        return true;
      }
      RfHid hid = (RfHid) operator.getLHValue();
      if((usesClockingBlock(hid) == true))
      {
        // The message shows the full hierarchical path of the assigned signal, as built by
        // LintUtils.getHidPath.
        addHits
        (
          parserPath,
          hid,
          "Signal '" + LintUtils.getHidPath((Hid) hid) + "' is assigned using a blocking assignment!"
        );
      }
      return true;
    }

    // Decides by looking only at the immediate parent access of the reference, not at the
    // reference's own declaration.
    private boolean usesClockingBlock(RfHid hid)
    {
      HidAccess parentAccess = hid.getParentAccess();
      if(parentAccess == null)
      {
        return false;
      }
      IRfNamedElement associatedType = parentAccess.getAssociatedType();
      // An RfAssociatedType stands for another declaration, so it is resolved first and the
      // clocking-block test sees the real element; resolution may give null, which counts as no
      // clocking block.
      if
      (
        associatedType
        instanceof RfAssociatedType
      )
      {
        RfAssociatedType refer = (RfAssociatedType) associatedType;
        associatedType
        = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) refer);
      }
      if((associatedType != null)
         && (associatedType instanceof RfClockingBlock))
      {
        return true;
      }
      return false;
    }
  };

  private boolean isFileWaived(RfFileDef file)
  {
    // A class with no file is never treated as waived, so it is still checked.
    if(file == null)
    {
      return false;
    }
    return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }
}
