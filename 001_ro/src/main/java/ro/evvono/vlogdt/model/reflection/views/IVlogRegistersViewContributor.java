/*
 * Default methods that decide whether a reflected element is a register block, for use by a
 * registers view. An element qualifies only when it has an associated type whose resolved type,
 * after passing through IXDPICUtils.resolveTypeAlias, is a class for which isChildOf holds for
 * "uvm_reg_block" or "ovm_reg_block". matchesElement and isRegisterBlockElement apply the same
 * test.
 */
package ro.evvono.vlogdt.model.reflection.views;

import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

public interface IVlogRegistersViewContributor extends IRegistersViewContributor {
	@Override
	default public boolean matchesElement(IRfNamedElement namedRfElement) {

		// Only elements that carry an associated type can qualify.
		if (!(namedRfElement instanceof IRfAssociatedTypeElement)) {
			return false;
		}

		IRfClassElement rfClassElement = null;
		IRfAssociatedTypeElement typedRfElement = (IRfAssociatedTypeElement) namedRfElement;
		// The class test is made on the result of resolveTypeAlias, not on the raw resolved type.
		IRfNamedElement resoledType = IXDPICUtils.resolveTypeAlias(typedRfElement.getResolvedType(true));
		// A null or non-class resolved type is rejected, since instanceof fails for both.
		if (!(resoledType instanceof IRfClassElement)) {
			return false;
		}

		// Either base name is enough; both checks pass true as the second isChildOf argument.
		rfClassElement = (IRfClassElement) resoledType;

		/* Check the class extends uvm_reg_block or ovm_reg_block */
		if (!rfClassElement.isChildOf("uvm_reg_block", true)
				&& !rfClassElement.isChildOf("ovm_reg_block", true)) {
			return false;
		}

		return true;
	}


	/**
	 * Default implementation, to be used by all Vlog parsers
	 */
	default boolean isRegisterBlockElement(IRfNamedElement element) {
		// first, check field
		if (!(element instanceof IRfAssociatedTypeElement))
			return false;

		// check field type
		IRfNamedElement resolvedType = IXDPICUtils.resolveTypeAlias(((IRfAssociatedTypeElement) element).getResolvedType(true));
		// This is the same test as matchesElement, so the two defaults agree for every element.
		if (!(resolvedType instanceof IRfClassElement))
			return false;
		else {
			if (!((IRfClassElement) resolvedType).isChildOf("uvm_reg_block", true)
					&& !((IRfClassElement) resolvedType).isChildOf("ovm_reg_block", true)) {
				return false;
			}
		}

		return true;
	}
}
