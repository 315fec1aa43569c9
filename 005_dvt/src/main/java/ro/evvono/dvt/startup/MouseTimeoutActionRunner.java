/*
 * Runs an action once the mouse cursor has stayed off a control for longer than a timeout. The
 * check repeats every 100 ms through SWT timer callbacks on the display thread. Polling stops
 * silently once the control or its shell is null or disposed.
 */
package ro.evvono.dvt.startup;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class MouseTimeoutActionRunner {

    private static final int DELTA = 100;

    private Control fControl;
    private long fTimeout;
    private long fTimeoutTime;
    private Runnable fAction;

    private Runnable fWrapperRunnable = new Runnable() {
        @Override
        public void run() {
            if (fControl == null)
                return;
            if (fControl.isDisposed())
                return;
            if (fControl.getShell() == null)
                return;
            if (fControl.getShell().isDisposed())
                return;

            // The deadline is checked before the cursor, so once it has passed the action runs
            // once and polling ends.
            if (fTimeoutTime < System.currentTimeMillis()) {
                fAction.run();
                return;
            }

            // A cursor over the control pushes the deadline back. For example, with a 2000 ms
            // timeout the action runs at the first poll more than 2000 ms after the last poll that
            // saw the cursor inside.
            if (DVTUiUtils.getAbsoluteBounds(fControl).contains(Display.getDefault().getCursorLocation())) {
                fTimeoutTime = System.currentTimeMillis() + fTimeout;
            }

            Display.getDefault().timerExec(DELTA, fWrapperRunnable);
        }
    };

    public MouseTimeoutActionRunner(Control control, int timeout, Runnable action) {
        fControl = control;
        fTimeout = timeout;
        fAction = action;
    }

    public void start() {
        fTimeoutTime = System.currentTimeMillis() + fTimeout;
        Display.getDefault().timerExec(DELTA, fWrapperRunnable);
    }

}
