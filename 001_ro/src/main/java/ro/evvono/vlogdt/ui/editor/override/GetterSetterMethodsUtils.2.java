package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public class GetterSetterMethodsUtils extends GetterSetterMethodsUtilsCommon{
	/**
	 * Created lazily on first getInstance call; the lock makes sure only one instance is created.
	 */
	private static GetterSetterMethodsUtils utils;

	public static GetterSetterMethodsUtils getInstance() {
		synchronized (GetterSetterMethodsUtils.class) {
			if (utils == null) {
				utils = new GetterSetterMethodsUtils();
			}
		}

		return utils;
	}
	
	/**
	 * Get the fields that are missing getters and/or setters, starting from a
	 * context provided by the document and offset
	 * 
	 * @param document document providing the context
	 * @param offset offset in the document
	 * @return a map of fields and missing methods for a class, empty if no
	 *         methods are missing, or null if a candidate class was not found
	 *         in the current context
	 */
	public Map<RfField, List<String>> getGetterSetterFields(IDocument document, int offset) {
		// Any other document returns null, meaning no candidate class was found.
		if (!(document instanceof LSDocument)) {
			// only language server documents provide the current context
			return null;
		}
		
		// add get/set methods, if they are missing for fields, which are not constants
		String fileName = ((LSDocument) document).getFilePath();
		// The file path is resolved against the language server project.
		IFile currentFile = LSManager.INSTANCE.getIProject().getFile(fileName);
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(fileName);
		
		IRfNamedElementAndScope eas = 
				RfUtils.getElementAndScopeAtOffset(LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG), currentFile, document, offset, editor);
		if (eas == null) {
			return null;
		}
		
		IRfScopeElement scopeElement = eas.getScope();
	    if (scopeElement == null) {
	      return null;
	    }
	    
	    // The cast assumes every scope returned here is an RfDefElement.
	    RfDefElement rfElement = (RfDefElement) scopeElement;
	    RfNamedElement namedElement = rfElement.getNamedElement();
	    
	    if (!(namedElement instanceof RfClass)) {
	    	// The user is told about the error, and null is still returned so callers add nothing.
	    	LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot generate getters and setters outside of a class!");
	    	return null;
	    }
	    return getMissingAccessors((RfClass)namedElement);
	}
}
