package ro.evvono.dvt.ai;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * The Enum AISnippetSolverUtils.
 *
 */
public enum AISnippetSolverUtils {
	INSTANCE;

	/**
	 * Returns the type value for an {@link IRfInstanceElement} containing the
	 * variable's actual type, or the name of any other {@link IRfNamedElement}
	 *
	 * @param value
	 *            object instance
	 * @return the associated type name, the element name, or null
	 */
	public String getAssociatedTypeName(Object value) {
		// Tested before IRfNamedElement, so instance elements yield their associated type name
		// instead of their own name.
		if (value instanceof IRfInstanceElement) {
			return ((IRfInstanceElement) value).getAssociatedTypeName();
		} else if (value instanceof IRfNamedElement) {
			return ((IRfNamedElement) value).getName();
		}
		// Null for null input and for objects that are not named elements.
		return null;
	}

	/**
	 * Returns the definition value for an {@link IRfTypeAliasElement} return
	 * the associated def element containing the variable's actual type
	 *
	 * @param value
	 *            the value
	 * @return the declaration of the translated type, or null
	 */
	public IRfDefElement resolveTypeAliasDefElement(IRfNamedElementAndScope value) {
		// The value must not be null, since it is dereferenced without a check.
		IRfNamedElement namedElement = value.getIRfNamedElement();
		if (!(namedElement instanceof IRfTypeAliasElement)) {
			// Any named element that is not a type alias, including null, gives null.
			return null;
		}

		IRfTypeAliasElement rfTypeAliasElement = (IRfTypeAliasElement) namedElement;

		IRfNamedElement targetType = rfTypeAliasElement.getTranslatedType();
		// A missing translated type gives null. Otherwise the declaration of the target type is
		// returned as-is, which may itself be null.
		return targetType == null ? null : targetType.getDeclaration();
	}

}
