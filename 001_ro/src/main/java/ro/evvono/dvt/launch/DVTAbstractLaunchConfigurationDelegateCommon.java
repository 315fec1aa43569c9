package ro.evvono.dvt.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

import ro.evvono.dvt.externaltools.ExternalToolsUtil;

public abstract class DVTAbstractLaunchConfigurationDelegateCommon extends LaunchConfigurationDelegate {
	/**
	 * Attempt to resolve the given attribute value.
	 * @param value the attribute's value (e.g. "${workspace}/${build}")
	 * @return an array of argument strings, with variable references resolved
	 */
	public static String [] resolveArguments(final String value)	{
		// Prompting for save-all is always on here, and a cancelled substitution yields null.
		return ExternalToolsUtil.parseArguments(substitute(value, true, false));
	}

	/**
	 * Attempt to resolve the given attribute value.
	 * @param value the attribute's value (e.g. "${workspace}/${build}")
	 * @param promptForSaveAll if true, a cancelled substitution yields the cancel code instead of null
	 * @return an array of argument strings, with variable references resolved
	 */
	public static String [] resolveArguments(final String value, final boolean promptForSaveAll)	{
		// A null from substitute is handed to parseArguments as it stands.
		return ExternalToolsUtil.parseArguments(substitute(value, true, promptForSaveAll));
	}

	/**
	 * Attempt to resolve the given attribute value.
	 * @param value the attribute's value (e.g. "${workspace}/${build}")
	 * @return the resolved value, with variable references resolved
	 */
	protected static String resolveString(final String value, final boolean promptForSaveAll) {
		// Cancel always maps to null here, never to the cancel code.
		return substitute(value, promptForSaveAll, false);
	}
	/**
	 * Attempt to resolve the given attribute value.
	 * @param value the attribute's value (e.g. "${workspace}/${build}")
	 * @return the resolved value, with variable references resolved
	 */
	protected static String substitute(final String value, final boolean promptForSaveAll, final boolean returnCanceledCode) {
		String info = null;
		try {
			info = ExternalToolsUtil.getVariableManager().performStringSubstitution(value, promptForSaveAll);
		} catch (final Exception e) {
			// null info means the substitution was cancelled
			if (e instanceof OperationCanceledException)
				return null;
			// a cancel may also be reported as CoreException
			final boolean userAbortVariableSubstitution = e instanceof CoreException && ((CoreException)e).getStatus() != null 
					&& (((CoreException)e).getStatus().getException() instanceof OperationCanceledException ||
							((CoreException)e).getStatus().matches(IStatus.CANCEL));  
			if (userAbortVariableSubstitution) {
				return returnCanceledCode ? Integer.toString(IStatus.CANCEL) : null;
			}
			// Other failures are reported and info stays null.
			DVTAbstractLaunchConfigurationDelegate.reportError(e);
		}
		return info;
	}

	
}
