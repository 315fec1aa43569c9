/*
 * Turns a request's argument into a compiled file list with a new DVTExternalToolCompileOrder per
 * call; the single enum instance holds no state.
 */
package ro.evvono.dvt.externalToolsVariables;

import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.externaltools.compilescript.DVTExternalToolCompileOrder;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.SimCompileFileListParam;

public enum SimCompileFileList {
    INSTANCE;
    
    public String computeCompiledFileList(BooleanSupplier cancelled, SimCompileFileListParam params) {
        // Cancellation is checked only here, before any work starts.
        if(cancelled.getAsBoolean()) {
            return "";
        }     
              
        DVTExternalToolCompileOrder compileOrder = new DVTExternalToolCompileOrder();
        try {
            return compileOrder.computeFileList(params.getArgument());
        } catch (Exception e) {
            // On failure the client sees the exception message as an error and the caller gets an
            // empty string, the same result as on cancellation.
            LClient.INSTANCE.run(client -> {
                client.showMessage(new MessageParams(MessageType.Error, e.getMessage()));
            });
        }
        
        return "";
    }
}
