/*
 * Records where an operator occurrence sits in the source by adding an open and a close boundary
 * to the base occurrence, each as a real and a virtual offset. All four boundaries are final and
 * set at construction. Every other constructor delegates to the nine-argument one. getBounds packs
 * the boundaries into a HidOccurrenceBounds that the bounds constructor can unpack again. contains
 * tests whether a position lies strictly inside the span, and from builds an occurrence from a
 * definition element.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;

public class HidOperatorOccurrence extends HidOccurrence 
{
    private static final long serialVersionUID = 1L;
    
    protected final int openBoundary;
    protected final int closeBoundary;
    protected final int openVirtualBoundary;
    protected final int closeVirtualBoundary;
	
	/**
	 * Shared placeholder that from returns for a null element; its offset, line and boundaries are
	 * -1 and it has no reparse info.
	 */
	public static final HidOperatorOccurrence DUMMY_OCCURRENCE = new HidOperatorOccurrence(-1, -1, -1, 0, null);
	
	public HidOperatorOccurrence(int offset, int virtualOffset, int line, long qualifierSet,
		IReparseInfo reparseInfo) 
	{
		// With all boundaries at -1, contains always returns false, because no value can be both
		// above and below -1 in either branch.
		this(offset, virtualOffset, line, -1, -1, -1, -1, qualifierSet, reparseInfo);  // default boundaries
	}
	
	// Takes the boundaries as an object
	public HidOperatorOccurrence(int offset, int virtualOffset, int line, HidOccurrenceBounds bounds,
		long qualifierSet, IReparseInfo reparseInfo) 
	{
		this(offset, virtualOffset, line, bounds.openBoundary, bounds.openVirtualBoundary,
			 bounds.closeBoundary, bounds.closeVirtualBoundary, qualifierSet, reparseInfo);
	} 
	
	// Copy constructor
	public HidOperatorOccurrence(HidOperatorOccurrence occurrence) {
		
		this(occurrence.offset, occurrence.getVirtualOffset(), occurrence.line, 
			 occurrence.openBoundary, occurrence.getOpenVirtualBoundary(), 
			 occurrence.closeBoundary, occurrence.getCloseVirtualBoundary(), 
			 occurrence.qualifierSet, occurrence.getReparseInfo());
	}

	public HidOperatorOccurrence(int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary,
		int closeBoundary, int closeVirtualBoundary, long qualifierSet, IReparseInfo reparseInfo) 
	{
		super(offset, virtualOffset, line, qualifierSet, reparseInfo);
		this.openBoundary = openBoundary;
		this.closeBoundary = closeBoundary;
		this.openVirtualBoundary = openVirtualBoundary;
		this.closeVirtualBoundary = closeVirtualBoundary;
	}
	
	public int getCloseBoundary() {
		return closeBoundary;
	}
	
	public int getOpenVirtualBoundary() {
		return openVirtualBoundary;
	}
	
	public int getCloseVirtualBoundary() {
		return closeVirtualBoundary;
	}
	
	public boolean contains(int offset, int virtualOffset) {
		// When both real boundaries equal the queried offset, the span lies within one real
		// position, so the virtual offsets decide; e.g. open=close=40 with virtual 2..9: (40,5) is
		// inside, but (40,9) is not.
		if ((offset == openBoundary) && (offset == closeBoundary)) {
			if (getOpenVirtualBoundary() < virtualOffset && getCloseVirtualBoundary() > virtualOffset) {
				return true;
			}
		} else {
			// Otherwise only the real offsets count and both ends are exclusive; e.g. with open 10
			// and close 20, offsets 11 to 19 match and virtualOffset is ignored.
			if (openBoundary < offset && closeBoundary > offset) {
				return true;
			}
		}
		return false;
	}
	
	public final int getOpenBoundary() {
		return this.openBoundary;
	}
	
	public final int getOpenBoundaryOutsideMacro() {
		// Returns the real boundary only when this occurrence's virtual offset is -1; in every
		// other case it returns -1.
		return (this.getVirtualOffset() == -1 ? this.openBoundary : -1);
	}
	
	public final int getCloseBoundaryOutsideMacro() {
		return (this.getVirtualOffset() == -1 ? this.closeBoundary : -1);
	}
	
	public final HidOccurrenceBounds getBounds() {
		return new HidOccurrenceBounds(openBoundary, getOpenVirtualBoundary(), closeBoundary, getCloseVirtualBoundary());
	}
	
	public static HidOperatorOccurrence from(IRfDefElement elem) {
		if (elem == null) 
			return DUMMY_OCCURRENCE;
		// Only the element's start position is copied, so the result gets the -1 default
		// boundaries and qualifier set 0.
		return new HidOperatorOccurrence(elem.getStartOffset(), elem.getStartVirtualOffset(), elem.getStartLine(), 0, null);
	}
}
