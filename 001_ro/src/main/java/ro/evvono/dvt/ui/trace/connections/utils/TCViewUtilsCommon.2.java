package ro.evvono.dvt.ui.trace.connections.utils;

import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Static utility methods for design elements:
 * - describeElementKind(): human-readable element kind label
 * - getEnclosingDesignElement(): finds the enclosing design element
 */
public interface TCViewUtilsCommon {

	/**
	 * Returns a short human-readable label for the design-element kind of the
	 * given named element.
	 *
	 * @param rfElement
	 *            the element to describe (may be null)
	 * @return non-null string label, e.g. "module", "component", or an empty string
	 */
	static String describeElementKind(IRfNamedElement rfElement) {
		// Null and any element that is not a design element get the empty label, so callers can
		// always concatenate the result.
		if (!(rfElement instanceof IRfDesignElement)) {
			return "";
		}
		switch (((IRfDesignElement) rfElement).getKind()) {
			case VHDL_ARCHITECTURE:
				return "architecture";
			case VHDL_COMPONENT:
				return "component";
			case VHDL_ENTITY:
				return "entity";
			case VLOG_INTERFACE:
				return "interface";
			case VLOG_MODULE:
				return "module";
			case VLOG_PROGRAM:
				return "program";
			case VLOG_CHECKER:
				return "checker";
			case VLOG_PRIMITIVE:
				return "primitive";
			// Kinds not listed here fall back to "module" rather than an empty string.
			default:
				return "module";
		}
	}

	/**
	 * Returns the enclosing scope of the given element (of its first segment for
	 * hierarchical elements) if that scope is a valid design element.
	 *
	 * @param rfElement
	 *            the element whose enclosing design element is requested
	 * @return the enclosing design element of the given element, or null otherwise
	 */
	static IRfNamedElement getEnclosingDesignElement(IRfNamedElement rfElement) {
		// For a hierarchical element the scope is taken from its first segment, so a dotted path
		// such as a.b.c resolves relative to where a is declared.
		if (rfElement instanceof HierarchicalElement) {
			rfElement = ((HierarchicalElement) rfElement).getFirstSegment();
		}

		// getFirstSegment may yield null, which is why the null check comes after the unwrap.
		if (rfElement == null) {
			return null;
		}

		var rfScope = rfElement.getEnclosingScope();
		if (!(rfScope instanceof IRfNamedElement)) {
			return null;
		}

		IRfNamedElement scopeNamedElement = (IRfNamedElement) rfScope;
		var scopeKind = DesignUtils.getDesignKind(scopeNamedElement);
		// A named scope that is not a recognised design kind, such as a package or class, gives
		// null rather than the scope itself.
		if (!DesignUtils.isValidDesignKind(scopeKind)) {
			return null;
		}
		return scopeNamedElement;
	}
}
