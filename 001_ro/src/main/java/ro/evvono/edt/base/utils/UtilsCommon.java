/*
 * Static helpers over JFace documents and the E reflection model. The document helpers give
 * one-based line numbers, with -1 when the answer is unavailable, and add positions whose length
 * is clipped to the document end. The model helpers classify elements as events, event-triggered
 * methods or variable-like kinds, map an event-triggered method back to its event, and read the
 * editor line count preference from the plugin's store.
 */
package ro.evvono.edt.base.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;

public class UtilsCommon {


	// ++++++++++++++++++++++++++++++++++++++++++++++
	// Document methods
    // ++++++++++++++++++++++++++++++++++++++++++++++

	public static int getLineNumberAt(IDocument document, int offset) {
		int line;
		try {
			if(document == null) {
				return -1;
			}
			// An offset equal to the length also gets -1; a negative offset makes getLineOfOffset
			// throw, and that is logged and answered with -1.
			if(document.getLength() <= offset) {
				return -1;
			}
				line = document.getLineOfOffset(offset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
		return line + 1;
	}

	public static int getLineCount(IDocument document) {
		return document.getNumberOfLines();
	}

	public static int getDocumentLength(IDocument document) {
		return document.getLength();
	}

	public static int getLineStartOffset(IDocument document, int line) throws Exception {
		return document.getLineOffset(line);
	}

	public static void addClampedPosition(IDocument document, String category, Position position) throws Exception {
		// Clamps the length to what lies between the offset and the document end, never below
		// zero: with length 100, offset 90 and length 20, the length becomes 10; an offset of 120
		// gives length 0.
		position.length = Math.min(position.length, Math.max(0, document.getLength() - position.offset));
		document.addPosition(category, position);
	}

	/*
	 * Returns true for events and for methods triggered by an event
	 */
	public static boolean isEventOrEventMethod(IRfNamedElement element) {
		// if it is event method
		if (element instanceof RfMethod && ((RfMethod) element).isByEvent())
			return true;

		// if it is event
		if (element instanceof RfEvent || element instanceof RfPredefinedEvent)
			return true;

		return false;
	}

	/*
	 * Returns the event itself, or the event that triggers the given method
	 */
	public static RfNamedElement findEventOfMethod(RfNamedElement element) {
		// if it is event than return the same object
		if (element instanceof RfEvent || element instanceof RfPredefinedEvent)
			return element;

		// if it is event method
		if (element instanceof RfMethod && ((RfMethod) element).isByEvent()) {
			String eventName = element.getName();
			if (eventName == null)
				return null;

			FullName fullName = ((RfMethod) element).getFullName();
			if (fullName == null)
				return null;

			// The event name is the method name without its first three characters, so a method
			// named "abcdone" is looked up as event "done".
			eventName = eventName.substring(3); //removing the 3-character method name prefix
			
			RfStruct parentStruct = ((RfMethod) element).getParentStruct();
			if (parentStruct == null)
				return null;
			// The event is found in the method's own parent struct under the same determinant as
			// the method's full name, and it may be null if the struct has no such event.
			return parentStruct.getEvent(new FullName(eventName, fullName.getDeterminant()));
		}

		return null;
	}
	
	/*
	 * @return true if the element is variable-like (variables, fields, unit instances, ports,
	 * method arguments)
	 */
	public static boolean isVariableLike(IRfNamedElement element) {
		if (element == null)
			return false;

		String elUnitType = element.getKindName();
		if (elUnitType == null)
			return false;

		// The element's kind name is compared with sixteen kind names, and false is returned when
		// none of them match.
		if (!(elUnitType.equals(RfKind.VARIABLE.getName()))
				&& !(elUnitType.equals(RfKind.FIELD.getName()))
				&& !(elUnitType.equals(RfKind.ARGUMENT.getName()))
				&& !(elUnitType.equals(RfKind.UNIT_INSTANCE.getName()))
				&& !(elUnitType.equals(RfKind.PORT_BUFFER_IN.getName()))
				&& !(elUnitType.equals(RfKind.PORT_BUFFER_OUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_EVENT_IN.getName()))
				&& !(elUnitType.equals(RfKind.PORT_EVENT_INOUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_EVENT_OUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_INTERFACE_IN.getName()))
				&& !(elUnitType.equals(RfKind.PORT_INTERFACE_OUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_METHOD_IN.getName()))
				&& !(elUnitType.equals(RfKind.PORT_METHOD_OUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_SIMPLE_IN.getName()))
				&& !(elUnitType.equals(RfKind.PORT_SIMPLE_INOUT.getName()))
				&& !(elUnitType.equals(RfKind.PORT_SIMPLE_OUT.getName()))
		)
			return false;

		return true;
	}
	
	public static int getEditorNumberOfLines(IEPluginConfig config) {	
		// The value comes from the plugin's own preference store, which for the E plugin is the
		// language-server preference store.
		return config.getPlugin().getPreferenceStore().getInt("editor.numberOfLines");
	}
	
}
