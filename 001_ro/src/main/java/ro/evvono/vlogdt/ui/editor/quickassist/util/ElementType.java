/*
 * Maps each quick-assist element kind to the reflection class the scope must be an instance of;
 * matches returns false for null.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

public enum ElementType {
	FUNCTION(RfFunctionDef.class), CONSTRAINT(RfConstraintDef.class);

	private final Class<?> typeClass;

	ElementType(Class<?> typeClass) {
		this.typeClass = typeClass;
	}

	public boolean matches(Object o) {
		return typeClass.isInstance(o);
	}
}
