package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;

/**
 * Visitor used to find an enum of the type of the left hand side of a
 * {@link HidOperator} whose right hand side is a given hid.
 * 
 */
public class EnumTypeLHHidOperatorVisitor implements IHidVisitor {
	/**
	 * Stays null until a matching operator is visited; each later match overwrites it until
	 * visiting stops.
	 */
	private RfEnum foundEnum = null;
	private IProgressMonitor monitor;
	private String name;
	/**
	 * Set only when the monitor reports cancellation, so callers can tell a canceled search from
	 * one that found no enum.
	 */
	private boolean canceled;

	private Position position;

	/**
	 * 
	 * 
	 * @param monitor
	 *            the monitor checked for cancellation
	 * @param name
	 *            the name of the RfHid which is the right hand side operand
	 * @param position
	 *            the document position in which the right hand side hid must
	 *            occur
	 */
	public EnumTypeLHHidOperatorVisitor(IProgressMonitor monitor, String name,
			Position position) {
		super();
		this.monitor = monitor;
		this.name = name;
		this.position = position;
	}

	/**
	 * Whenever the single right hand side operand is a RfHid whose name is
	 * equal to <code>this.name</code> and which occurs inside
	 * <code>this.position</code>, the type of the single left hand side hid
	 * is resolved and the last of its enums is kept.
	 * 
	 * @param operator
	 * @return {@code true} if other HidOperators should be visited;
	 *         {@code false} if we should stop.
	 */
	public boolean visitOperator(HidOperator operator) {

		// Cancellation is checked before any work and returns false so the traversal stops at
		// once.
		if (monitor.isCanceled()) { // check if the operation is canceled
			canceled = true;
			return false;
		}

		ListContainer rhsList = operator.getRHValues();

		// Only operators with exactly one right hand side value are considered; null or multiple
		// values let the visit continue.
		if (rhsList == null || rhsList.size() != 1)
			return true;

		IHidObject rhs = (IHidObject) rhsList.get(0);
		if (rhs instanceof RfHid) {
			RfHid hid = (RfHid) rhs;
			if (!name.equals(hid.getName()))
				return true;

			// The position is converted to a region each call; a hid with the right name outside
			// it is skipped so only the occurrence at the caller's location counts.
			if (!DVTQuickFixUtil.isOccurrenceInRegion((IHidOccurrenceHolder) hid,
					(IRegion) new Region(position.getOffset(), position.getLength())))
				return true;

			// skip hids reached through an access of kind 0 whose type is not
			// a package
			HidAccess parentAccess = hid.getParentAccess();
			if (parentAccess != null
					&& parentAccess.getAccessKind() == 0
					&& !(parentAccess.getAssociatedType() instanceof RfPackage))
				return true;

			// Stays null unless the left element carries an associated type, in which case the
			// instanceof RfType check below rejects it.
			IRfNamedElement foundType = null;

			// find the type of the LHS
			Set lhsHids = operator
					.getLHHids(DVTQuickFixUtil.IGNORED_FLATTENING_OPTIONS);
			// With zero or several left hand side hids no single type can be inferred, so the
			// operator is passed over.
			if (lhsHids != null && lhsHids.size() == 1) {
				Object lhsHidObject = lhsHids.iterator().next();
				if (!(lhsHidObject instanceof RfHid))
					return true;

				IRfNamedElement lhsElement = ((RfHid) lhsHidObject).getElement();
				if (lhsElement instanceof RfAssociatedType)
					foundType = ((RfAssociatedType) lhsElement)
							.getAssociatedType();

				// An alias is replaced by its translated type before the RfType check, so aliased
				// enum types are still found.
				if (foundType instanceof RfAlias)
					foundType = ((RfAlias) foundType).getTranslatedType();

				if (!(foundType instanceof RfType))
					return true;

				List possibleTypes = ((RfType) foundType).getEnumsWithPrefix(
						"", 2);
				if (possibleTypes == null || possibleTypes.isEmpty())
					return true;

				// The last entry of the list is the one kept.
				foundEnum = (RfEnum) possibleTypes.get(possibleTypes.size() - 1);

				// we stop when we find a type on left-hand side
				return false;
			}
		}

		return true;
	}

	/**
	 * Declares HidOperator as the visited kind, which is what makes the cast in visit valid.
	 */
	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

	/**
	 * Return the enum found for the type of the left hand side of the
	 * HidOperator.
	 * 
	 * @return {@code null} if no enum type has been found on left hand side, an
	 *         {@link RfEnum} otherwise
	 */
	public RfEnum getFoundEnum() {
		return foundEnum;
	}

	/**
	 * Checks whether the operation was canceled.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * The cast relies on getType restricting visits to HidOperator instances.
	 */
	@Override
	public boolean visit(IHidObject objectHid) {
		return visitOperator((HidOperator) objectHid);
	}
}
