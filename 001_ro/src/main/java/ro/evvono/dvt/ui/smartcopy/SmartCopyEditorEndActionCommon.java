package ro.evvono.dvt.ui.smartcopy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants.SmartCopyOperation;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.ui.views.templates.CustomTemplate;

/**
 * End of a smart copy: writes the last copied design unit again, as the operation asks (instance,
 * signals, component ...), in the language of the editor it is pasted in, and keeps the result as
 * a template to insert.
 */
public abstract class SmartCopyEditorEndActionCommon {

	private static final String STATUS_MESSAGE_ERROR_NO_ORDER = "Code Factory: nothing was copied."; //$NON-NLS-1$
	private static final String STATUS_MESSAGE_ERROR_PASTE = "Code Factory: could not create {0} from {1}."; //$NON-NLS-1$

	/** the editor the copy is pasted in */
	protected IEditorPart target;

	/** writes the copies */
	protected SmartCopyAgent agent;

	private String selectedTemplateName;

	/**
	 * Prepares the template of the operation from the last smart copy, for the given editor. The
	 * template is found afterwards under {@link #getSelectedTemplateName()}; on failure there is
	 * none and the user is told why.
	 */
	public void prepareTemplate(IEditorPart editor, SmartCopyOperation operation) {
		target = editor;
		// Cleared first, so a failed preparation never leaves the name of an earlier template
		// behind.
		selectedTemplateName = null;
		try {
			// With nothing copied there is nothing to paste; the finally block still runs cleanup
			// on this return.
			if (!SmartCopyPrincipal.INSTANCE.isOrdered()) {
				showFormattedStatus(STATUS_MESSAGE_ERROR_NO_ORDER, null, true);
				return;
			}
			SmartCopyOrder order = SmartCopyPrincipal.INSTANCE.getLastOrder();
			// The paste language is that of the target editor; the copy's own language only picks
			// the morpher in the agent.
			SmartCopyIdentity identity = new SmartCopyIdentity(operation, getLanguageKind(editor));
			CustomTemplate template = agent.paste(order, identity);
			if (template == null) {
				Object[] params = new Object[] { SmartCopyUtilsCommon.getOperationLabel(operation),
						SmartCopyUtilsCommon.getElementName(order.scope) };
				showFormattedStatus(STATUS_MESSAGE_ERROR_PASTE, params, true);
				// The user sees the failure and the log keeps it.
				logFormattedStatus(STATUS_MESSAGE_ERROR_PASTE, params, true);
				return;
			}
			// Only a successful paste sets the name, so callers can test it for null.
			selectedTemplateName = template.getName();
		} finally {
			// Runs on every exit: the early returns, success and exceptions alike.
			cleanup();
		}
	}

	/**
	 * @return the name of the template prepared last, null when the last preparation failed
	 */
	protected String getSelectedTemplateName() {
		return selectedTemplateName;
	}

	/**
	 * @return the template prepared under the name, or null
	 */
	protected CustomTemplate findCustomTemplate(String name) {
		if (name == null) {
			return null;
		}
		// The agent's map is only ever added to, so templates from earlier pastes are still found
		// by name.
		return agent.templates.get(name);
	}

	public abstract void showFormattedStatus(String message, Object[] messageParams, boolean noSound);

	protected abstract void logFormattedStatus(String message, Object[] messageParams, boolean noSound);

	protected abstract void showStatus(String msg, boolean noSound);

	protected abstract LanguageKind getLanguageKind(IEditorPart editorPart);

	/**
	 * Called at the end of each preparation, whatever its result.
	 */
	protected abstract void cleanup();

	/**
	 * Morphs the copied element with the morpher of its language and translates it with the
	 * translater of the target language; keeps the templates made, by name.
	 */
	protected static class SmartCopyAgent {

		private final Map<String, CustomTemplate> templates = new HashMap<>();

		/**
		 * @return the template of the copy written as the identity asks, or null when the copy
		 *         can't be written so
		 */
		public CustomTemplate paste(SmartCopyOrder order, SmartCopyIdentity identity) {
			// Only the identity's language is tested; a null identity itself is not accepted.
			if (order == null || order.scope == null || identity.languageKind == null) {
				return null;
			}
			ISmartCopyMorpher morpher = SmartCopyUtils.getMorphers().get(order.language);
			ISmartCopyTranslater translater = SmartCopyUtils.getTranslaters().get(identity.languageKind);
			if (morpher == null || translater == null) {
				return null;
			}
			ISCObject object = morpher.morph(order.scope, order.language);
			if (object == null) {
				return null;
			}
			// A null text, returned when the object can't be translated, is passed on to
			// createTemplate as is.
			String text = translater.translate(identity, identity.languageKind, object, false);
			Template template = SmartCopyUtilsCommon.createTemplate(identity, text);
			if (template == null) {
				return null;
			}
			CustomTemplate result = new CustomTemplate(template, SmartCopyPrincipal.INSTANCE.getProjectOfOrder(order));
			// A later template with the same name replaces the earlier entry.
			templates.put(result.getName(), result);
			return result;
		}
	}
}
