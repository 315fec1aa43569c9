package ro.evvono.dvt.ui.custompragma;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;

public class CustomPragmaUtils {

    private static ListenerList listeners = new ListenerList();

    public static void notifyListeners(IProject p) {
        // Works on the array snapshot from getListeners, so listeners added or removed during the
        // loop do not affect this pass.
        Object[] listeners2 = listeners.getListeners();
        for (int i = 0; i < listeners2.length; i++) {
            ICustomPragmaStyleListener listener = (ICustomPragmaStyleListener) listeners2[i];
            listener.onStyleChanged(p);
        }
    }

    public static void removeListener(ICustomPragmaStyleListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static void addListener(ICustomPragmaStyleListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }
}
