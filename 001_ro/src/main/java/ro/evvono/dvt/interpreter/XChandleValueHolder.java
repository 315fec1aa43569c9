/*
 * Holds a chandle as a long kept in a one-element array, so holders assigned from one another read
 * the same slot. Assignment takes over the source holder's array, and a zero handle falls back to
 * the referenced holder. The handle is packed as a long, or exposed as a 64-bit vector, with a
 * 32-bit zero when null.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XChandleValueHolder extends XValueHolder
{
	private long[] handle; // an array so the handle can be shared between holders

	public XChandleValueHolder(XValueHolderFactory valueFactory, XNamedElement element, IELParamValue type, XInstValueHolder instance,
			boolean isEditable, long handle)
	{
		super(valueFactory, element, type, instance, isEditable, handle == 0);
		this.handle = new long[] { handle };
	}

	@Override
	protected boolean assignFrom(IELParamValue newValue, boolean checkOverride)
	{
		boolean changed = super.assignFrom(newValue, checkOverride);

		if(newValue instanceof XChandleValueHolder)
		{
			// The handle counts as a change, and then the source's array itself is taken over, so
			// from now on both holders read the same slot.
			changed |= this.handle[0] != ((XChandleValueHolder)newValue).handle[0];

			this.handle = ((XChandleValueHolder)newValue).handle;
		}

		return changed;
	}

	public long getHandle()
	{
		// A zero handle defers to the referenced holder, which may in turn defer again.
		if(handle[0] == 0 && _referenced instanceof XChandleValueHolder)
			return ((XChandleValueHolder)_referenced).getHandle();

		return handle[0];
	}

	@Override
	public void packValue(IRfAssociatedTypeElement element, MessagePacker pack, boolean allowNull) throws Exception
	{
		pack.packLong(getHandle());
	}

	@Override
	public DVTNumber getNumber()
	{
		// The raw handle[0] fills bits 63..0 here, without the fallback that getHandle uses.
		if(isNull())
			return VlogBitVector.ZERO_32;

		return VlogBitVector.createWithValue(true, 63, 0, BigInteger.valueOf(handle[0]));
	}
}
