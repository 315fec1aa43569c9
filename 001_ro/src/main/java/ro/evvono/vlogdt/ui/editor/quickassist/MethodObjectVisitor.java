/*
 * Finds the method-call argument access whose span covers a given document position, then reports
 * that call's element, arguments and offsets. visit handles two kinds of object. A plain RfHid is
 * checked directly. An RfHidOperator is first flattened into the method-call HIDs it contains, and
 * each is checked in turn. A match is stored in args, and visit returns false whenever args is
 * set. The getters read only args, so they return null or -1 until a match exists.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class MethodObjectVisitor implements IHidVisitor<IHidObject> {
	/**
	 * Document offset that the call span must contain; fixed at construction.
	 */
	private int position; 
	/**
	 * Stored matching call access; null until visit finds one, and it can be replaced through
	 * setAccessArgs.
	 */
	private RfHidAccessArgs args;
	
	public MethodObjectVisitor(int position) {
		this.position = position;
	}

	@Override
	public boolean visit(IHidObject object) {
		if(object instanceof RfHid) {
			RfHidAccessArgs found = findMethodCallAccess((RfHid)object);
			if(found != null) {
				args = found; 
			}
			// Continues only while nothing is stored, including a match kept from an earlier
			// visit.
			return args == null ? true : false;
		}
		else if(object instanceof RfHidOperator) {
			final List<Hid> calls = new ArrayList<Hid>(4);
			// Gathers the HIDs of every method call inside the operator. An args access
			// contributes its parent HID rather than itself. The predicate always returns true.
			HidUtils.flattenToObjects(new Predicate() {
				
				@Override
				public boolean test(Object t) {
				 return collect((IHidObject)t);
					
				}
				
				public boolean collect(IHidObject object) {
					if (object instanceof RfHidAccessArgs && ((RfHidAccessArgs) object).isMethodCall(false)) {
						calls.add(((RfHidAccessArgs) object).getParentHid());
					}
					else if (object instanceof RfHid && ((RfHid) object).isMethodCall(false)) {
						calls.add((RfHid) object);
					}
					return true;
				}
			}, object, HidFlatteningOption.NONE_EXCLUDED);
			
			if(calls.isEmpty()) {
				return true; 
			}
			
			// Calls are checked in the order flattening produced them, and the first whose span
			// covers position is kept.
			for (Hid hid : calls) {
				RfHidAccessArgs found = findMethodCallAccess(hid);
				if(found != null) {
					args = found; 
					return false; 
				}
			}
			return true;
		}
		
		return true;
	}
	
	/**
	 * Returns this HID's method-call args access whose span contains position. The span runs from
	 * the access's occurrence offset to the closing boundary of its last argument. Returns null
	 * when the HID is not a call or has no accesses. Accesses without arguments are skipped
	 * because they have no last argument to bound the span. Example: an access at 40 whose last
	 * argument closes at 52 gives Region(40, 12), so position 45 matches and 60 does not.
	 */
	private RfHidAccessArgs findMethodCallAccess(Hid object) {
		if (!object.isMethodCall(false)) {
			return null ;
		}
		if(!object.hasAccesses()){
			return null;
		}
		ListContainer accesses = object.getAccesses();
		String name = object.getName();
		int length = name == null ? 1 : name.length();
		for (HidAccess access : (ListContainer<HidAccess>)accesses) {
			if(access instanceof RfHidAccessArgs && ((RfHidAccessArgs) access).isMethodCall(false)) {
				int offset = ((RfHidAccessArgs)access).getOccurrence().getOffset();
				List argumentValues = ((RfHidAccessArgs)access).getArgumentValues();
				if(argumentValues == null || argumentValues.isEmpty()) {
					continue;
				}
				int endOffset = MethodCallUtils.getClosedBoundary((IHidObject) argumentValues.get(argumentValues.size() - 1));
				int length2 = endOffset - offset;
				// the call region spans from the access up to the end of its last argument
				if(DVTDocumentUtils.regionContains(new Region(offset, length2), position)) {
					return (RfHidAccessArgs) access;
				}
				
			}
		}
		
		return null;
	}

	public IHidObject getAccessArgs() {
		return args;
	}

	public void setAccessArgs(RfHidAccessArgs accessArgs) {
		this.args = accessArgs;
	}
	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}
	
	public IRfNamedElement getNamedElement() {
		// Null when nothing is stored or the access has no parent HID; otherwise it is the element
		// of the parent HID.
		return args == null ? null : args.getParentHid() == null ? null : args.getParentHid().getElement();
	}
	
	public List<? extends IHidObject> getArgumentValues2() {
		return args == null ? null : args.getArgumentValues();
	}
	
	/**
	 * Start offset of the stored access's occurrence, or -1 when there is no access or no
	 * occurrence.
	 */
	public int getOffset2() {
		if(args == null) {
			return -1; 
		}
		HidOccurrence occurrence = args.getOccurrence();
		if(occurrence == null) {
			return -1; 
		}
		return occurrence.getOffset();
	}
	
	/**
	 * Returns -1 with no stored access. It falls back to the start offset when there is no parent
	 * HID, or when the argument list is null or the shared empty list.
	 */
	public int getEndOffset() {
		if(args == null) {
			return -1;
		}
		Hid parentHid = args.getParentHid();
		if (parentHid == null) {
			return getOffset2();
		}
		String name = parentHid.getName();
		int length = name == null ? 1 : name.length();
		List argumentValues2 = getArgumentValues2();
		if(argumentValues2 == null || argumentValues2 == Collections.emptyList()) {
			return getOffset2();  
		}
		
		int offset = getOffset2();
		// Any other empty list gives offset plus name length plus 2, so "foo" at 10 gives 15.
		// Otherwise the result is the closing boundary of the last argument.
		return argumentValues2.isEmpty() ? offset + length + 2 : MethodCallUtils.getClosedBoundary((IHidObject)argumentValues2.get(argumentValues2.size() - 1)); 
	}
}
