package ro.evvono.edt.base.utils;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.edt.base.core.IEPluginConfig;

public class GoToImportUtils extends GoToImportUtilsCommon {
    
    /**
     * The message is wrapped by getTopFileMessage before being shown as an info popup.
     */
    public static void showMessage(String message) {
        LClient.INSTANCE.showPopupMessage(MessageType.Info, getTopFileMessage(message));
    }

    /**
     * Opens the import directive that brings the given module into the project; a module that
     * no other module imports is a top file, which is reported instead.
     */
    public static void goToImport(IEPluginConfig config, IProject project, IResource file) {
        List<IActionHyperlink> hyperlinks = createImportHyperlinks(config, project, file.getLocation());
        if (hyperlinks == null || hyperlinks.isEmpty()) {
            showMessage(file.getName());
            return;
        }
        hyperlinks.get(0).open();
    }

}
