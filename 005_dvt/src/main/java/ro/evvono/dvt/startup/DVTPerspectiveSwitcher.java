/*
 * Reads the DVT_PERSPECTIVE environment variable at workbench startup and, when it is set,
 * switches the active window to the matching perspective. Known short names are mapped to full
 * perspective ids, and any other value is used as an id as it stands. The switch is queued onto
 * the UI thread and skipped when there is no active window, page or perspective, or when the
 * requested one is already shown.
 */
package ro.evvono.dvt.startup;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTPerspectiveSwitcher implements IStartup{
    
    public static final String DVT_PERSPECTIVE = "DVT_PERSPECTIVE";
    public static final String DVT_SV_PERSPECTIVE = "SystemVerilog";
    public static final String DVT_E_PERSPECTIVE = "eLanguage";
    public static final String DVT_VHDL_PERSPECTIVE = "VHDL";
    
    public static final String DVT_DVT_PERSPECTIVE_NAME = "ro.evvono.dvt.ui.perspectives.DVTPerspective";
    public static final String DVT_SV_PERSPECTIVE_NAME = "ro.evvono.vlogdt.ui.perspectives.VlogPerspective";
    public static final String DVT_E_PERSPECTIVE_NAME = "ro.evvono.edt.ui.perspectives.EDTPerspective";
    public static final String DVT_VHDL_PERSPECTIVE_NAME = "ro.evvono.vhdldt.ui.perspectives.VhdlPerspective";
    public static final String DVT_MSDL_PERSPECTIVE_NAME = "ro.evvono.dvt.ui.perspectives.DVTPerspective";

    @Override
    public void earlyStartup() {
        // When the variable is unset, the current perspective is left alone.
        String perspective = System.getenv(DVT_PERSPECTIVE);
        
        if (perspective == null) {
            return;
        }
        
        // Matching ignores case, so "systemverilog" and "SYSTEMVERILOG" both pick the
        // SystemVerilog perspective id.
        if (DVT_SV_PERSPECTIVE.equalsIgnoreCase(perspective)) {
            switchPerspective(DVT_SV_PERSPECTIVE_NAME);
        } else if (DVT_E_PERSPECTIVE.equalsIgnoreCase(perspective)) {
            switchPerspective(DVT_E_PERSPECTIVE_NAME);
        } else if (DVT_VHDL_PERSPECTIVE.equalsIgnoreCase(perspective)) {
            switchPerspective(DVT_VHDL_PERSPECTIVE_NAME);
        } else {
            // Any unrecognized value is passed through as a full perspective id, so setting
            // DVT_PERSPECTIVE to ro.evvono.dvt.ui.perspectives.DVTPerspective opens that
            // perspective directly.
            switchPerspective(perspective);
        }
    }
    
    /**
     * Switch to the {@code perspectiveName} perspective
     * Safe to call from any thread
     */
    public static void switchPerspective(final String perspectiveName) {
        try {
            // asyncExec queues the work on the display's UI thread and returns at once, which is
            // what lets this method be called from any thread. Exceptions thrown inside the
            // runnable are logged there and are not seen by the caller.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
                public void run() {
                    try {
                        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (workbenchWindow == null) {
                            return;
                        }

                        IWorkbenchPage activePage = workbenchWindow.getActivePage();
                        if (activePage == null) {
                            return;
                        }
                        
                        IPerspectiveDescriptor perspective = activePage.getPerspective();
                        if (perspective == null) {
                            return;
                        }

                        // Returning when the ids already match avoids showing the current
                        // perspective again.
                        if (perspective.getId().equals(perspectiveName)) {
                            return;
                        }

                        PlatformUI.getWorkbench().showPerspective(perspectiveName, workbenchWindow);

                        // After the switch, focus goes back to the active part of the page that
                        // was read before showPerspective.
                        IWorkbenchPart activePart = activePage.getActivePart();
                        if (activePart != null) {
                            activePart.setFocus();
                        }
                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
            });
        } catch (Exception e) {
            // This is reached when the workbench or its display cannot be obtained while the work
            // is being queued.
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
}
