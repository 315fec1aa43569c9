package ro.evvono.dvt.ai;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Has methods for interfacing with egit plugin for getting the commit message from the staging view
 *
 */
public enum AIGitUtils {
	INSTANCE;

	public static final String STAGING_VIEW_ID = "org.eclipse.egit.ui.StagingView";
	public static final String COMMIT_MESSAGE_FIELD_NAME = "commitMessageText";
	public static final String GET_TEXT_WIDGED_METHOD_NAME = "getTextWidget";

	/**
	 * returns the egit staging view
	 * 
	 * @return the egit stage view
	 */
	public IViewPart getStagingView() {
		return getView(STAGING_VIEW_ID);
	}
	
	/**
	 * Shows the egit staging view
	 */
	public void showStagingView() throws PartInitException {
		showView(STAGING_VIEW_ID);
	}
	
	/**
	 * Returns the text box for writing the commit message
	 * @param stagingView - the staging view from where to get the textbox
	 * @return the styled text box for writing the commit message
	 * @throws NoSuchFieldException - if the reflective access fails
	 * @throws SecurityException - if the reflective access fails
	 * @throws IllegalArgumentException - if the reflective access fails
	 * @throws IllegalAccessException - if the reflective access fails
	 * @throws NoSuchMethodException - if the reflective access fails
	 * @throws InvocationTargetException - if the reflective access fails
	 */
	public StyledText getTextBox(IViewPart stagingView) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (stagingView == null) {
			return null;
		}

		// the commit message widget is not exposed, so it is reached via reflection
		Field field = stagingView.getClass().getDeclaredField(COMMIT_MESSAGE_FIELD_NAME);
		// Needed because the field is not public; without it field.get throws
		// IllegalAccessException.
		field.setAccessible(true); // Bypass access restrictions
		Object commitMessageObj = field.get(stagingView);

		if (commitMessageObj instanceof Composite commitMessage) {
			// getMethod only finds public methods, including inherited ones, so getTextWidget must
			// be public on the widget's class.
			Method method = commitMessage.getClass().getMethod(GET_TEXT_WIDGED_METHOD_NAME);
			Object textWidget = method.invoke(commitMessage);
			
			if (textWidget instanceof StyledText text) {
				return text;
			}
		}

		// Also returned when the field or method value has an unexpected type; reflection failures
		// are thrown to the caller instead.
		return null;
	}
	
	private IViewPart getView(String viewID) {
		IWorkbenchWindow workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// No active window is expected when this is called off the UI thread or while the
		// workbench is starting; null is then returned.
		if (workbench == null)
			return null;

		IWorkbenchPage workbenchPage = workbench.getActivePage();
		if (workbenchPage == null)
			return null;

		return workbenchPage.findView(viewID);
	}
	
	/**
	 * Does nothing when there is no active window or page; it throws only if the view fails to
	 * open.
	 */
	private void showView(String viewID) throws PartInitException {
		IWorkbenchWindow workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbench == null)
			return;

		IWorkbenchPage workbenchPage = workbench.getActivePage();
		if (workbenchPage == null)
			return;
		
		workbenchPage.showView(viewID);
	}
}
