package ro.evvono.vhdldt.r2lparser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Hid visitor that records the first method-call object whose name region covers the searched
 * offset, and stops descending once it has one.
 */
public class MethodObjectVisitor implements IHidVisitor<IHidObject> {
	
	/** The offset at which we search */
	private int offset;
	/** The length of the method name in case we search on the method's Hid (and not on an access) */
	private int length;
	
	/** The found match on the given offset or null if not found */
	private IHidObject match;
	
	/** 
	 * Constructor used when we search method objects at a given offset. 
	 */
	public MethodObjectVisitor(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	@Override
	public boolean visit(IHidObject hidObject) {
		// Case 1: hidObject is a Hid
		if (hidObject instanceof RfHid) {
			IHidObject foundObject = findMatchAt((RfHid) hidObject);
			if (foundObject != null) {
				match = foundObject;
			}
			// If we haven't found anything, visit children. Otherwise, stop searching.
			return (match == null);
		} 
		// Case 2: hidObject is an operator (in case the method is contained in a binary operator)
		if (hidObject instanceof RfHidOperator) {
			// some methods could be aggregated in operator (ex: i.each().preop())
			final List<Hid> methodCalls = new ArrayList<Hid>(4);
			// Flattening with NONE_EXCLUDED walks every nested object; the predicate always
			// returns true so collection never stops early.
			HidUtils.flattenToObjects(		
				new Predicate<IHidObject>() {
					public boolean collectMethodCall(IHidObject o) {
						if (o instanceof RfHidAccess && ((RfHidAccess) o).isMethodCall(false)) {
							// For an access the parent Hid is collected, so findMatchAt still
							// looks through all of that Hid's accesses.
							methodCalls.add(((RfHidAccess) o).getParentHid());
						} else if (o instanceof RfHid && ((RfHid) o).isMethodCall(false)) {
							methodCalls.add((RfHid) o);
						}
						return true; 
					}
					@Override
					public boolean test(IHidObject t) {
						return collectMethodCall(t);
					} 
				}, hidObject, HidFlatteningOption.NONE_EXCLUDED); 
			if (methodCalls.isEmpty()) {
				// no method calls eventually inside accesses 
				return true;
			}
			// Method calls are tried in flattening order and the first one that matches wins.
			Iterator<Hid> iterator = methodCalls.iterator();
			while (iterator.hasNext()) {
				IHidObject foundObject = findMatchAt(iterator.next());
				if (foundObject != null) {
					// match found in operator, stop searching
					match = foundObject;
					return false;
				}
			}
			// no match found in the operator, continue
			return true; 
		}
		return true;
	}
	
	/**
	 * Returns an access whose name covers the offset, else the Hid itself, else null. Accesses win
	 * over the Hid because they are checked first; a Hid that is not a method call is never
	 * matched.
	 */
	private IHidObject findMatchAt(Hid hid) {
		if (!hid.isMethodCall(false)) {
			return null;
		}
		if (hid.hasAccesses()) {
			// if the object is specified after the hid, search first in the hid accesses
			for (HidAccess access : hid.getAccesses()) {
				if (access instanceof RfHidAccess) {
					if (((RfHidAccess) access).isMethodCall(false)) {
						HidOccurrence accessOccurrence = ((RfHidAccess) access).getOccurrence();
						// The region length is the Hid's own name length, not the field length, so
						// an access is matched over as many characters as the method name has.
						Region accessName = new Region(accessOccurrence.getOffset(), hid.getName().length());
						if (DVTDocumentUtils.regionContains(accessName, offset)) {
							return access;
						}	
					}
				}
			}
		}
		// In case we could not find a match, check if the method's hid offset is the same with the given offset
		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence == null) {
			return null;
		}
		// Uses the length given to the constructor, so with length 0 the region is empty and
		// matching depends on how isOffsetInRegion treats a zero-length region.
		Region methodName = new Region(occurrence.getOffset(), length);
		if (DVTDocumentUtils.regionContains(methodName, offset)) {
			return hid;
		}
		return null;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}
	
	public IHidObject getMatch() {
		return match;
	}
	
	/**
	 * Lets a caller clear the match before reusing the visitor; otherwise visit keeps returning
	 * false for Hids once a match is set.
	 */
	public void setMatch(IHidObject match) {
		this.match = match;
	}

}
