/*
 * Reports calls to user-defined tasks made inside always blocks. runCheck filters all action
 * blocks of the project down to those for which isAlways is true. It skips blocks whose file is
 * missing, has no path or is waived, and walks the hid objects of each remaining block with one
 * shared LocalBlockVisitor. The visitor reports every hid that resolves to a task that is not
 * predefined; function calls and predefined tasks pass without a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check R.1350
 * <p>
 * This check flags tasks called from always blocks.
 * Always blocks provide an inferred sensitivity list by automatically detecting
 * the sensitivity based on the statements from the always block.
 * By calling tasks in always blocks, only the arguments of the task will be added to the
 * sensitivity list, which can be misleading and could result in hard to debug scenarios.
 * 
 */
@CheckVersion("24.1.22")
@CheckID("R.1350")
@CheckName("R.1350")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.TASK, RuleLabel.ALWAYS })
@CheckTitle("Do not call tasks from always blocks")
@CheckDescription("This check flags tasks called from always blocks.\n"
    + "Always blocks provide an inferred sensitivity list by automatically detecting "
    + "the sensitivity based on the statements from the always block.\n"
    + "By calling tasks in always blocks, only the arguments of the task will be added to the "
    + "sensitivity list, which can be misleading and could result in hard to debug scenarios.\n\nExample:\n\n"
    + "module top;\n\n" + "\talways_comb begin\n" + "\t\tstart();\t\t// not allowed\n" + "\tend\n\n"
    + "\ttask start();\n" + "\tendtask\n\n" + "endmodule\n\n" + "Check supports pre-waiving.")
public class Check_R_1350 extends OVMComplianceCheck {

  // {0} receives the called task's element name; the doubled quotes print as single quotes.
  private static final String MESSAGE = "Calling the ''{0}'' task from an always block is not allowed!";

  public Check_R_1350(OVMProject project, OVMComplianceCategory cat) {
    super(project, cat);
  }

  @Override
  public void runCheck() {
    final RfProject rfProject = project.getRfProject();
    final List<RfActionBlock> alwaysBlocks =
        rfProject.getAllActionBlocks().stream().filter(ab -> ab.isAlways()).collect(Collectors.toList());
    if (null == alwaysBlocks || alwaysBlocks.isEmpty()) return;
    // LocalBlockVisitor declares no fields of its own, so one instance serves every block.
    final LocalBlockVisitor visitor = new LocalBlockVisitor();
    for (RfActionBlock actionBlock : alwaysBlocks) {
      final RfFileDef fileDef = actionBlock.getFile();
      if (fileDef == null || isExcluded(fileDef.getParserPath())) continue;
      checkTimeout();
      actionBlock.visitHidObject(null, visitor);
    }
  }

  private final class LocalBlockVisitor extends RfHidVisitor {
    public boolean checkTaskCall(RfHid hid) {
      // Hids that do not resolve to an RfFunction are ignored; returning true keeps the walk going
      // through the rest of the block.
      if (!(hid.getElement() instanceof RfFunction)) return true;
      final RfFunction function = (RfFunction)hid.getElement();
      // Only tasks that are not predefined are reported, so calls to functions pass even when
      // declared in the same module.
      if (function.isTask() && !function.isPredefined()) {
        // The hit is reported at this hid under the current parserPath, with the task's name in
        // the message.
        addHits(parserPath, hid, MessageFormat.format(MESSAGE, LintUtils.getElementName((IHid)hid)));
      }
      return true;
    }

    @Override
    public boolean visit(IHidObject obj) {
      return checkTaskCall((RfHid)obj);
    }
  }

  // A null path counts as excluded, so blocks without a parser path are never checked.
  public boolean isExcluded(final ParserPath path) {
    if (path == null) return true;
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
