package ro.evvono.vlogdt.linter.launch;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.vlogdt.linter.ruleset.RulesetXMLParser;

/**
 * A PropertyTester for launch shortcuts to determine their enablement on selected resources.<br>
 * They shall be disabled if a ruleset xml file is selected, but they should not be disabled for the corresponding ruleset
 * runner shortcut.
 */
public class LintShortcutEnablementTester extends PropertyTester {

  private static final String IS_ENABLED = "isEnabled";//$NON-NLS-1$
  private static final String IS_RULESET_RUNNER = "isRulesetRunner";//$NON-NLS-1$

  /**
   * Only the "isEnabled" property is answered; any other property name tests false.
   */
  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

    if (!IS_ENABLED.equals(property)) {
      return false;
    }

    // Without arguments the caller asks for no special case, so the shortcut stays enabled
    // whatever is selected.
    if (args == null) {
      // all checks shall be done, no special case
      return true;
    }
    
    boolean rulesetSelection = false;
    // Any failure while inspecting the selection (non-list receiver, empty list, unreadable file)
    // leaves rulesetSelection false, so the shortcut stays enabled.
    try {
      @SuppressWarnings("unchecked")
      Object firstEl = ((List<Object>) receiver).get(0);

      IResource selectedResource = null;
      if (firstEl instanceof IResource) {
        selectedResource = (IResource) firstEl;
      } else if (firstEl instanceof IAdaptable) {
        selectedResource = ((IAdaptable) firstEl).getAdapter(IResource.class);
      }

      // A selection counts as a ruleset only if it is a file with an "xml" extension, compared
      // case-insensitively, whose content yields a detected version.
      rulesetSelection = selectedResource instanceof IFile
          && "xml".equalsIgnoreCase(((IFile) selectedResource).getFileExtension())
          && RulesetXMLParser.detectVersion(selectedResource.getLocationURI().toURL()) != null;
      
    } catch (Exception e) {
    }
    
    if (rulesetSelection && !hasArg(args, IS_RULESET_RUNNER)) {
      // in general, all verissimo shortcuts shall be disabled for ruleset selection,
      // except for the so-called ruleset runner shortcut
      return false;
    }

    return true;
  }

  /**
   * Arrays.binarySearch expects the array to be sorted, so the argument lookup relies on the order
   * of the args array.
   */
  private boolean hasArg(Object[] args, String arg) {
    if (args != null && args.length > 0 && Arrays.binarySearch(args, arg) >= 0) {
      return true;
    }
    return false;
  }

}
