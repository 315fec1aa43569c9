/*
 * Visits HidOperator nodes to find the enum struct that applies to one named value at the marker.
 * An operator matches when it has exactly one right-hand value, that value is an RfHid named
 * hidName, and the hid lies in the marker region. The struct is first taken from the hid's parent
 * element when checkParent is set. Otherwise it comes from the single left-hand element, either
 * its associated type or the type of a same-named member of context. Type aliases are resolved,
 * and when the result is an enum struct its declaration is stored and false is returned.
 * Cancellation also returns false but sets cancelled, so callers should read isCancelled before
 * getFoundStruct.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class EnumTypeLHHidOperatorVisitor implements IHidVisitor {

	/**
	 * Declaration of the first matching enum struct; stays null when no operator matched.
	 */
	private RfStructDef foundStruct;
	private IProgressMonitor monitor;
	private String hidName;
	private Position position;
	private boolean checkParent;
	private RfNamedElement context;
	private RfHidAccess access;
	/**
	 * Set when the monitor was cancelled during a visit, which also returned false.
	 */
	private boolean cancelled;

	public EnumTypeLHHidOperatorVisitor(IProgressMonitor monitor, String hidName,
			Position position, boolean checkParent, RfNamedElement context, RfHidAccess access) {
		this.monitor = monitor;
		this.hidName = hidName;
		this.position = position;
		this.checkParent = checkParent;
		this.context = context;
		this.access = access;
	}

	/**
	 * Returns true to pass over an operator and false when a struct was found or the monitor was
	 * cancelled.
	 */
	public boolean matchOperator(final HidOperator operator) {
		if (monitor != null && monitor.isCanceled()) {
			cancelled = true;
			return false;
		}
		final ListContainer rhValues = operator.getRHValues();
		
		// Operators with no right-hand values or with more than one are passed over.
		if (rhValues == null || rhValues.size() != 1)  {
			return true;
		}
		
		final IHidObject hidObjectOnLeftHand = (IHidObject) rhValues.get(0);
		
		if (! (hidObjectOnLeftHand instanceof RfHid)) {
			return true;
		}
		RfHid rfhid = (RfHid) hidObjectOnLeftHand;
		if (! hidName.equals(rfhid.getName())) {
			return true;
		}
		
		// A same-named hid outside the marker region belongs to another use and is passed over.
		if (!DVTQuickFixUtil.isOccurrenceInRegion((IHidOccurrenceHolder)rfhid, 
				new Region(position.getOffset(), position.getLength()))) {
			return true;
		}

		
		
		/*
		 * check parent
		 */
		
		RfNamedElement structDef = null;
		boolean checkLhs = true;
		
		if (checkParent) {
		
			Hid parentHid = rfhid.getParentHid();
			if (parentHid != null) {
				IRfNamedElement parentElement = parentHid.getElement();	
				// A parent hid that resolves to no element stops the check for this operator.
				if (parentElement == null) {
					
					return true;
				}
				
				if (parentElement instanceof RfAssociatedType) {
					
					structDef = (RfNamedElement) ((RfAssociatedType) parentElement).getAssociatedType();
				}
				
				// Aliases are resolved so that isEnumStruct sees the translated type.
				if (structDef instanceof RfTypeAlias) {
					
					structDef = (RfNamedElement) ((RfTypeAlias) structDef).getTranslatedType();
				}
 
				// When the parent's type is an enum struct, the left-hand side is not consulted.
				checkLhs = ! VlogQuickFixUtil.getInstance().isEnumStruct(structDef);
				
				if (checkLhs) {
					// When the parent's type is not an enum struct, the left-hand side is only
					// consulted when the given access equals the hid's parent access; a null
					// access skips it.
					checkLhs = access != null && access.equals(rfhid.getParentAccess());
				}
			}
		} 
		if (monitor != null && monitor.isCanceled()) {
			cancelled = true;
			return false;
		}
		
		if (checkLhs) {
		
			Set<IHid> hidObjectsOnLeftHand = operator.getLHHids(DVTQuickFixUtil.IGNORED_FLATTENING_OPTIONS);
			
			// Only operators with exactly one left-hand hid can name a single struct.
			if (hidObjectsOnLeftHand == null || hidObjectsOnLeftHand.size() != 1) {
				return true;
			}
			
			IHid lhHid = hidObjectsOnLeftHand.iterator().next();
			
			/*
			 * search for the struct 
			 */
			if (! (lhHid instanceof IHid)) {
				return true;
			}
	 
			final IRfNamedElement lhElement = lhHid.getElement();
			
		
			if (lhElement instanceof RfAssociatedType) {
				
				structDef = (RfNamedElement) ((RfAssociatedType) lhElement).getAssociatedType();
				
			} else {
				
				// An identifier with no associated type is looked up as a field member of context,
				// and its associated type is used.
				if (lhHid instanceof IHidImplicit && ((IHidImplicit) lhHid).isID()) {
					
					RfField member = context.getLocalMember(RfField.class, ((IHidImplicit) lhHid).getName(), true);
					if (member == null) {
						
						
						// not found
						return true;
					}
					structDef = (RfNamedElement) member.getAssociatedType();
				}
			}
				 
			if (structDef instanceof RfTypeAlias) {
				
				structDef = (RfNamedElement) ((RfTypeAlias) structDef).getTranslatedType();
			}
		}
 
 		// Anything that did not resolve to an enum struct lets the visit go on to the next
 		// operator.
 		if (structDef == null || ! VlogQuickFixUtil.getInstance().isEnumStruct(structDef)) {
 			
 			return true;
 		}
 		foundStruct = (RfStructDef) structDef.getDeclaration();
		return false;
	}

	/**
	 * Declares HidOperator as the visited type, which the cast in visit depends on.
	 */
	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

	public RfStructDef getFoundStruct() {
		return foundStruct;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean visit(IHidObject hid) {
		return matchOperator((HidOperator) hid);
	}

}
