/*
 * Singleton that turns a compile-file-list request into text, delegating to a new
 * DVTExternalToolCompileOrder on each call.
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
	
	public String computeCompiledFileList (BooleanSupplier isCancelled, SimCompileFileListParam paramObject) {
		
		// A request cancelled before it starts returns an empty string without touching the
		// project.
		if (isCancelled.getAsBoolean())
			return "";
		
		// A fresh resolver per call keeps its per-call target file and mode flag apart from other
		// calls.
		DVTExternalToolCompileOrder compileOrderResolver = new DVTExternalToolCompileOrder();
		try {
			return compileOrderResolver.getCompileFileList(paramObject.toCompileString());
		} catch (Exception e) {
			// Errors are shown to the client as an error message, and an empty string is returned,
			// the same value cancellation gives.
			LClient.INSTANCE.run(extension -> {
				extension.showMessage(new MessageParams(MessageType.Error, e.getMessage()));
			});
			return "";
		}
	}
}
