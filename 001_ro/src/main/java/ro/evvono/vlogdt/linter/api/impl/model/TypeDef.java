/*
 * Exposes an RfTypeAlias as an ITypeDef, resolving its target type through the type factory.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.linter.api.model.ITypeDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

public class TypeDef extends NamedElementWrapper<RfTypeAlias> implements ITypeDef {
	
	public TypeDef(APIFactory factory, RfTypeAlias alias) {
		super(factory, alias);
	}

	@Override
	public IType getType() {
		// getType uses the associated type, while getFinalType uses the translated type. In both,
		// a null value or one that is not an RfNamedElement fails the instanceof check and gives
		// null.
		IRfNamedElement associatedType = getElement().getAssociatedType();
		if (!(associatedType instanceof RfNamedElement)) {
			return null;
		}
		return getFactory().getTypeFactory().create((RfNamedElement) associatedType);
	}
	
	@Override
	public IType getFinalType() {
		IRfNamedElement associatedType = getElement().getTranslatedType();
		if (!(associatedType instanceof RfNamedElement)) {
			return null;
		}
		return getFactory().getTypeFactory().create((RfNamedElement) associatedType);
	}

	@Override
	public String toString() {
		return "typedef: " + getName();
	}
}
