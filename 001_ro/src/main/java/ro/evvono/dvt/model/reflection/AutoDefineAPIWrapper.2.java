package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

/**
 * Sorted by file index, then by source offset. equals and hashCode only consider the hid, so
 * elements that compare as equal may still differ in other fields.
 */
public class AutoDefineAPIWrapper implements Serializable,Comparable<AutoDefineAPIWrapper>
{
	private static final long serialVersionUID = 1L;

	
	private Hid hid;
	private int fileIndex;
	private IRfNamedElement scopeElement;
	private Object object;
	private IRfNamedElement scopeToDefine;

	public AutoDefineAPIWrapper(Hid hid, int fileIndex,IRfNamedElement scopeElement, Object object, IRfNamedElement scopeToDefine)
	{
		this.hid = hid;
		this.scopeElement = scopeElement;
		this.object = object;
		this.scopeToDefine = scopeToDefine;
		this.fileIndex = fileIndex;
	}


	public Hid getHid()
	{
		return hid;
	}


	public IRfNamedElement getScope()
	{
		return scopeElement;
	}


	public Object getObject()
	{
		return object;
	}


	@Override
	public int compareTo(AutoDefineAPIWrapper h1)
	{
		if (this.fileIndex != h1.fileIndex)
		{
			// Plain subtraction; this is correct only while the indices are small enough that the
			// difference does not overflow.
			return this.fileIndex - h1.fileIndex;
		}

		final Hid y = h1.getHid();
		// A missing hid compares as equal, so ordering among such wrappers is left as it is.
		if ((hid == null) || (y == null))
			return 0;

		final HidAccess firstAccess1 = hid.getFirstAccess();
		final HidAccess firstAccess2 = y.getFirstAccess();
		if (firstAccess1 != null && firstAccess2!= null)
		{
			final Hid firstHid1 = firstAccess1.getFirstHid();
			final Hid firstHid2 = firstAccess2.getFirstHid();
			// When both hids have a first access with a first hid, the result is the offset order;
			// otherwise the one with a first hid sorts after the other.
			if (firstHid1 != null && firstHid2 != null)
			{
				final HidOccurrence occurrence1 = hid.getOccurrence();
				final HidOccurrence occurrence2 = y.getOccurrence();
				return occurrence1.getOffset() - occurrence2.getOffset();
			}
			else 
			{
				if (firstHid1 != null)
					return 1;
				if (firstHid2 != null)
					return -1;
			}
		}

		// Also reached when only one side has a first access; assumes both occurrences are
		// non-null.
		final HidOccurrence occurrence1 = hid.getOccurrence();
		final HidOccurrence occurrence2 = y.getOccurrence();
		return occurrence1.getOffset() - occurrence2.getOffset();
	}

	public IRfNamedElement getScopeToDefine()
	{
		return scopeToDefine;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the hid contributes to the hash, while equals compares offsets, so two wrappers can
		// be equal yet hash differently.
		result = prime * result + ((hid == null) ? 0 : hid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AutoDefineAPIWrapper))
			return false;
		AutoDefineAPIWrapper wrapper = (AutoDefineAPIWrapper) obj;
		// If either hid is null, any two wrappers count as equal.
		if(this.hid != null && wrapper.getHid() != null)
			if(this.hid.getOccurrence().getOffset() != wrapper.getHid().getOccurrence().getOffset())
				return false;
		return true;
	}
}
