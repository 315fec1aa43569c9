/*
 * Models a module element. getSignature builds its "module" text. The module keeps optional
 * timeunit and timeprecision values in a two-slot array that is allocated lazily and discarded on
 * removeDef. The timescale getters fall back to the enclosing scope when that scope is an
 * RfInstanceHolder other than an RfLibrary. Member lookup falls through to bound vunits when the
 * normal lookup finds nothing, and the implicit-this and argument queries return null.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.ui.DVTImages;

public class RfModule extends RfInstanceHolder {

	private static final long serialVersionUID = 1L;

	/**
	 * array of dim 2, created lazily:
	 * 
	 * <ul>
	 * <li>[0] -- localTimeunit
	 * <li>[1] -- localTimeprecision
	 * </ul>
	 * 
	 */
	private HidImplicit[] localTimescale = null;

	public RfModule(String name, boolean isEscaped, String defaultNettype, HidImplicit[] tsm) {
		super(name, isEscaped, defaultNettype, tsm);
	}

	@Override
	public String getSignature(RfTypesResolver rconf) {
		// The text is "module ", then the printScope prefix, the name and the default-nettype
		// suffix, with nothing in between; rconf is not read.
		StringBuilder sb = new StringBuilder();
		sb.append("module ");
		sb.append(printScope());
		sb.append(getName());
		sb.append(printUsingDefaultNettype());

		return sb.toString();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	public void setLocalTimeunit(HidImplicit localTimeunit) {
		// Both setters allocate the array on first use, so setting only the precision leaves slot
		// 0 null and hasDirectiveTimeunit still returns false.
		if (localTimescale == null) {
			localTimescale = new HidImplicit[2];
		}

		localTimescale[0] = localTimeunit;
	}

	public void setLocalTimeprecision(HidImplicit localTimeprecision) {
		if (localTimescale == null) {
			localTimescale = new HidImplicit[2];
		}

		localTimescale[1] = localTimeprecision;
	}

	@Override
	public boolean hasDirectiveTimeunit() {
		// This reports only a value set directly on this module; an inherited value that
		// getLocalTimeunit would return does not count here.
		return localTimescale != null && localTimescale[0] != null;
	}

	@Override
	public boolean hasDirectiveTimeprecision() {
		return localTimescale != null && localTimescale[1] != null;
	}

	@Override
	public HidImplicit getLocalTimeunit() {
		// A locally set value wins; otherwise the enclosing holder is asked, which can climb
		// through further holders in turn.
		HidImplicit timeunit = localTimescale != null ? localTimescale[0] : null;
		if (timeunit != null) {
			return timeunit;
		}

		RfNamedElement parent = getEnclosingScope();
		// Libraries are excluded, so the climb stops at a library scope and the method returns
		// null.
		if (parent instanceof RfInstanceHolder && !(parent instanceof RfLibrary)) {
			timeunit = ((RfInstanceHolder)parent).getLocalTimeunit();
			if (timeunit != null) {
				return timeunit ;
			}
		}

		return null;
	}

	@Override
	public HidImplicit getLocalTimeprecision() {
		// This mirrors getLocalTimeunit, using slot 1 of the same array and the same fallback to a
		// non-library enclosing holder.
		HidImplicit timeprecision = localTimescale != null ? localTimescale[1] : null;
		if (timeprecision != null) {
			return timeprecision;
		}

		RfNamedElement parent = getEnclosingScope();
		if (parent instanceof RfInstanceHolder && !(parent instanceof RfLibrary)) {
			timeprecision = ((RfInstanceHolder)parent).getLocalTimeprecision();
			if (timeprecision != null) {
				return timeprecision ;
			}
		}

		return null;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer delta, RfDefElement def) {
		// Once any def is removed, both timescale slots are dropped together, and has/getLocal
		// answer from the enclosing scope until the setters run again.
		super.removeDef(delta, def);
		// reset the 'directives' information
		localTimescale = null;
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int offset) {
		return null;
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int offset) {
		return null;
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int offset) {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// Placeholders {0}, {1} and {2} are filled by the caller; {1} is formatted as a number
		// without grouping.
		return "DUPLICATE_MODULE: Duplicate module ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}
	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

    @Override
	public boolean checkEquals(Object obj) {
		// Equality is identity, either with this object or with a design element whose resolved
		// element is exactly this instance.
		if (obj == this) {
			return true;
		}

		if (obj instanceof IRfDesignElement) {
			IRfDesignElement design = (IRfDesignElement)obj;

			return design.getResolvedElement() == this;
		}

		return false;
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.VLOG_MODULE;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_MODULE);
	}

	/**
	 * Searches first for a visible member in scope, then in the vunits bound to this module
	 *
	 */
	@Override
	public IRfNamedElement getVisibleMemberInScope(String str, Set<Class<? extends IRfNamedElement>> acceptedKinds, IRfNamedElement scope, Set<IRfNamedElement> forbidden, List<String> visitedRefs, boolean isExactMatch, boolean putAllMisses, boolean checkAccess, boolean includeSuperClasses) {
		IRfNamedElement member = super.getVisibleMemberInScope(str, acceptedKinds, scope, forbidden, visitedRefs, isExactMatch, putAllMisses, checkAccess, includeSuperClasses);
		// The vunit search runs only when access checks are off, the normal lookup found nothing,
		// and this module is not itself an RfVunit, so a vunit never searches vunits.
		if (!checkAccess && member == null && ! (this instanceof RfVunit)) {
			// search in vunits ...
			return getVisibleMemberInVunits(forbidden, this, acceptedKinds, str, visitedRefs, isExactMatch, putAllMisses, scope);
		} else {
			return member;
		}
	}

}
