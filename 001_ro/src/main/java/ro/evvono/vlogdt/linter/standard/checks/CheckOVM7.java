/*
 * Collects the do, create and send macro names of the library in use: the OVM arrays when the
 * library kind is 1, and the UVM arrays otherwise. It then drops sequence classes whose simple
 * name matches a skip pattern. The remaining classes, the method name body, the macro names and
 * the message text in macrosString are passed to checkMacroUsage.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.svtb.AbstractMacroUseCheck;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM7")
@CheckName("XVM7")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.UVM_DO, RuleLabel.MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Sequences must call inside the body() the `xvm_do macro")
@CheckDescription("Check inside the body() the usage of `xvm_do or `xvm_do_with macros "
+"or any 'sub do' macro, like `xvm_create. "
+"See the XVM reference manual for all sub-macro definitions.\n\n"
+"Check supports pre-waiving.")
public class CheckOVM7 extends AbstractMacroUseCheck
{

  // Each pattern must match the class's whole simple name from getName(), not just a substring of
  // it.
  @CheckParameter(defaultValue = "", type=CheckParameterType.CSL_REGEX,
  	description = "Comma separated list of patterns to match the full name of sequences in which to skip checking.",
  	name = "skipSequenceNamePatterns", required = CheckParameterRequired.OPTIONAL)
  private HashSet<Pattern> skipSequencePatterns;

  public CheckOVM7( OVMProject project, OVMComplianceCategory category )
  {
    super( project, category );
  }

  @Override
  public void runCheck()
  {
    // With no sequence classes there is nothing to check.
    if ( project.sequenceClasses.isEmpty() )
      return;

    HashSet<String> macroNames = new HashSet<String>();
    if ( project.getLibraryKind() == 1 )
    {
      macroNames.addAll( Arrays.asList( XVMMacros.OVM_CREATE_SEND_MACRO_NAMES ) );
      macroNames.addAll( Arrays.asList( XVMMacros.OVM_DO_MACRO_NAMES ) );
    }
    else
    {
      macroNames.addAll( Arrays.asList( XVMMacros.UVM_CREATE_SEND_MACRO_NAMES ) );
      macroNames.addAll( Arrays.asList( XVMMacros.UVM_DO_MACRO_NAMES ) );
    }
    String macrosString = "`" + OVMUtils.formatMacroNames( project.getLibraryKind(), "_do_* or 'sub do'" );

    // This is a copy of the project's sequenceClasses values, not a view.
    Collection<RfClass> classes = new ArrayList<RfClass>( project.sequenceClasses.values() );

    /* skip sequences matching skipSequenceNamePatterns */
    if (skipSequencePatterns.isEmpty() == false)
    {
      // Removing through the iterator avoids ConcurrentModificationException. The break after the
      // first matching pattern stops remove from being called twice for one element, which would
      // throw IllegalStateException.
      for(Iterator<RfClass> it = classes.iterator(); it.hasNext(); ) {
        RfClass rc = it.next();
        for (Pattern p : skipSequencePatterns)
        {
          if (p.matcher(rc.getName()).matches()) {
            it.remove();
            break;
          }
        }
      }
    }
    // Example: with skipSequenceNamePatterns set to "base_.*", a class named base_seq is never
    // passed on here, while my_seq is.
    checkMacroUsage( classes, "body", macroNames, macrosString );
  }
}
