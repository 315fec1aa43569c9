/*
 * Maps named elements to the state field each one drives, keeps field-to-field bindings merged in
 * from callers, and turns each element binding into a normalized logic form. Callers register
 * bindings, then call convertAll, which must run before getLogicForms or getLogicForm because the
 * forms map stays null until then. The enabled flag is only stored and returned here.
 */
package ro.evvono.dvt.fsm.convert;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;

/**
 * Wrapper holding state bindings for FSM conversions.
 * Handles managing state bindings and converting to {@link LogicForm}s.
 */
public class FSMBindingsWrapper {

	/**
	 * Insertion-ordered, so convertAll stores forms in binding order. Rebinding an element
	 * replaces its field but keeps its position.
	 */
	private Map<IRfNamedElement, IRfFieldElement> elementBindings = new LinkedHashMap<>();
	private Map<IRfFieldElement, IRfFieldElement> fieldBindings = new HashMap<IRfFieldElement, IRfFieldElement>();
	/**
	 * Null until convertAll runs. Each run replaces it with a new map.
	 */
	private Map<IRfNamedElement, LogicForm> logicForms;
	
	private boolean enabled;
	/* ================================================================================ */
	/* Bindings */
	/* ================================================================================ */

	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected boolean isEnabled() {
		return enabled;
	}
	
	protected void addBinding(IRfNamedElement element, IRfFieldElement field) {
		elementBindings.put(element, field);
	}
	
	protected void addFieldBindings(Map<IRfFieldElement, IRfFieldElement> fieldBindings) {
		// Duplicate keys take the argument's value.
		this.fieldBindings.putAll(fieldBindings);
	}
	
	protected Map<IRfNamedElement, IRfFieldElement> getElementBindings() {
		// Returns the live map, so changes made by callers affect later conversions.
		return elementBindings;
	}
	
	protected Map<IRfFieldElement, IRfFieldElement> getFieldBindings() {
		return fieldBindings;
	}
	
	/**
	 * Converts every element binding into a {@link LogicForm} through the {@link LFConverter}.
	 * 
	 * @param monitor
	 *            the monitor which will listen cancel requests
	 */
	protected void convertAll(IProgressMonitor monitor) {
		logicForms = new LinkedHashMap<>();
		
		for (Map.Entry<IRfNamedElement, IRfFieldElement> entry : elementBindings.entrySet()) {
			IRfFieldElement field = entry.getValue();
			IRfNamedElement element = entry.getKey();
			
			// The check wraps a one-element list, so each conversion is given only this element's
			// own bound field.
			LogicForm logicForm = LFConverter.INSTANCE.convertElementAndNormalize(element,
					new FSMConverter.StateVariableCheck(Collections.singletonList(field)), LFConverterOptions.FSM_SET, HidFlatteningOption.NONE_EXCLUDED, monitor);
			logicForms.put(element, logicForm);
		}
	}
	
	protected Map<IRfNamedElement, LogicForm> getLogicForms() {
		return logicForms;
	}
	
	protected LogicForm getLogicForm(IRfNamedElement element) {
		// Returns null for an unbound element, and throws NullPointerException before the first
		// convertAll.
		return logicForms.get(element);
	}
}
