package ro.evvono.edt.base.utils;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;

public class GoToImportUtils extends GoToImportUtilsCommon {
    
    /**
     * The message is wrapped by getTopFileMessage before being shown as an info popup.
     */
    public static void showMessage(String message) {
        LClient.INSTANCE.showPopupMessage(MessageType.Info, getTopFileMessage(message));
    }

}
