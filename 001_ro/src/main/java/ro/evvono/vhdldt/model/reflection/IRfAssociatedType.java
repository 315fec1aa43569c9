package ro.evvono.vhdldt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A VHDL element associated with a type, entity, component, configuration or block (the data type
 * names it; the kind tells which of these the name stands for).
 */
public interface IRfAssociatedType extends IRfAssociatedTypeElement {

	/**
	 * What the associated name stands for; ASSOC_UNKNOWN when the declaration does not tell.
	 */
	public enum AssocTypeKind {
		ASSOC_UNKNOWN,
		ASSOC_TYPE,
		ASSOC_ENTITY,
		ASSOC_COMPONENT,
		ASSOC_CONFIGURATION,
		ASSOC_BLOCK
	}

	@Override
	DataType getDataType();

	AssocTypeKind getAssociatedTypeKind();

	/**
	 * The associated type as seen through the given generic-to-actual mapping (null for none).
	 */
	IRfNamedElement getAssociatedTypeWithGenericMap(Map<String, IRfNamedElement> genericToActualMapping);
}
