/*
 * Stands in for a command the interpreter does not know. A name that needs brackets simply
 * evaluates to itself in brackets. Any other name is logged and, unless it is a predefined PF
 * command, reported once as an unknown-command problem with a quick fix.
 */
package ro.evvono.dvt.tcl.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.power.format.utils.DVTPFCommandUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class DVTTclDummyCommand extends DVTTclCommand {

  private String name;
  private boolean executed;
  private String bracketedName;
  private IProject project;

  public DVTTclDummyCommand(String name, IProject iProject) {
    // There is no command type, so parsing sees no options; getName is overridden to supply the
    // name.
    super(null);
    this.name = name;
    this.project = iProject;

    if (DVTStringUtil.needsBrackets(name)) {
      bracketedName = "[" + name + "]";
    }

  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void execute(DVTTclInterp interp, TclObject[] objv) throws TclException {
    if (bracketedName != null) {
      interp.setResult(bracketedName);
      return;
    }

    // Each instance logs and reports at most once, however often the script calls it.
    if (executed) {
      return;
    }

    executed = true;
    interp.logCommand(interp, "dummy", objv, DVTDebugKind.PF_DEBUG_INFO);

    // ignore reporting problems for commands that are not known, but are part
    // of PF predefined commands
    if (DVTPFCommandUtils.predefinedCommands.containsKey(getName())) {
      return;
    }

    // The problem marks the name in the source, e.g. "foo" at offset 120 spans charStart 120 to
    // charEnd 123.
    int offset = interp.getOffset(objv[0]);
    int length = getName().length();
    // report problem anyway to notify that the command is not defined
    DVTProblem problem = new DVTProblem(project, TclProblemKinds.tclUnknownCommand, interp.scriptFile,
                                        false, -1, new String[] { getName() });
    problem.setAttribute("charStart", offset);
    problem.setAttribute("charEnd", offset + length);
    Map<String, Object> attrs = new HashMap<String, Object>();
    attrs.put("QUICKFIX_KIND", 1);
    attrs.put("QUICKFIX_ELEMENT_NAME", getName());
    problem.addAttributes(attrs);

    DVTProblemManager.getDefault().addProblem(problem);
  }

}
