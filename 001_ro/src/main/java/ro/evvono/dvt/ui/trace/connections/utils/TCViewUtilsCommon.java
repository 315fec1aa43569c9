/*
 * Shared static helpers for design elements. Two of them turn a design element's kind into a short
 * label, either "architecture", "entity" or "module", and the third walks from an element to the
 * design unit that encloses it.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public interface TCViewUtilsCommon {

    /**
     * Only IRfDesignElement instances get a label. Any other element, including null, gets the
     * empty string, because instanceof is false for null.
     */
    public static String getDesignKindName(IRfNamedElement namedElement) {
        if (namedElement instanceof IRfDesignElement) {
            switch (((IRfDesignElement) namedElement).getKind()) {
            case VHDL_ARCHITECTURE:
                return "architecture";
            case VHDL_ENTITY:
                return "entity";
            case VHDL_COMPONENT:
                return "component";
            case VLOG_MODULE:
                return "module";
            case VLOG_PROGRAM:
                return "program";
            case VLOG_INTERFACE:
                return "interface";
            case VLOG_CHECKER:
                return "checker";
            case VLOG_PRIMITIVE:
                return "primitive";
            }
            // Kinds not named in the switch fall through to this, so any unlisted design kind is
            // shown as "module".
            return "module";
        } else {
            return "";
        }
    }

    /**
     * Gets its result the same way as TCViewUtils.getEnclosingDesignElement2. A
     * HierarchicalElement is replaced by its first segment, and that segment's enclosing scope is
     * returned only if it is an IRfNamedElement whose design kind passes
     * DesignUtils.isValidDesignKind.
     */
    public static IRfNamedElement getEnclosingDesignElement(IRfNamedElement element2r) {

        IRfNamedElement firstSegment = element2r;
        if (element2r instanceof HierarchicalElement) {
            firstSegment = ((HierarchicalElement) element2r).getFirstSegment();
        }

        if (firstSegment == null) {
            return null;
        }

        Object encScope = firstSegment.getEnclosingScope();
        if (encScope instanceof IRfNamedElement) {
            IRfNamedElement rfScope = (IRfNamedElement) encScope;

            return DesignUtils.isValidDesignKind(DesignUtils.getDesignKind(rfScope)) ? rfScope : null;

        }

        // Also reached when the enclosing scope is not a named element, for example null.
        return null;

    }

	/**
	 * Returns a short human-readable label for the design-element kind of the
	 * given named element.
	 *
	 * @param rfElement
	 *            the element to describe (may be null)
	 * @return non-null string label, e.g. "module", "component", or an empty string
	 */
	static String describeElementKind(IRfNamedElement rfElement) {
		if (!(rfElement instanceof IRfDesignElement)) {
			return "";
		}
		// Gives the same mapping as getDesignKindName, in a different case order; the default
		// branch keeps the "module" fallback for unlisted kinds.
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
			default:
				return "module";
		}
	}
}
