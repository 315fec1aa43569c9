package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

public class IndexType implements Serializable, IDataType
{

	private static final long serialVersionUID = 1L;
	
	
	protected String	fType;

	protected IHidObject	fRangeObject;
	
	protected boolean fEscaped;
	
	
	
	public IndexType()
	{
	}

	public IndexType(String type)
	{
		fType = DVTStringUtil.a(type, true);
		// Escaped is true when the conversion changed the length of the text. A null type gives
		// false.
		fEscaped = type != null && type.length() != fType.length();
	}


	/**
	 * Replaces fType without recomputing fEscaped, and without applying the conversion the
	 * constructor uses.
	 */
	public void overrideType(String newType)
	{
		fType = newType;
	}
	
	
	public IHidObject getRangeObject()
	{
		return fRangeObject;
	}


	public void setRangeObject(IHidObject boundaries)
	{
		fRangeObject = boundaries;
	}


	
	/**
	 * Hash and equality use fType only. The range object and the escape flag are ignored.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fType == null) ? 0 : fType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IndexType other = (IndexType) obj;
		if (fType == null)
		{
			if (other.fType != null)
				return false;
		}
		else if (!fType.equals(other.fType))
			return false;
		return true;
	}

	
	public String getType()
	{
		return fType;
	}

	
	@Override
	public boolean isEscaped()
	{
		return fEscaped;
	}

	
	/**
	 * The base class has no offsets; IndexTypeWithOffsets returns them.
	 */
	public int[] getBoundaries()
	{
		return null;
	}
	
	
	public boolean equalsDataTypeTypeName(Object newType)
	{
		return equals(newType);
	}


	/**
	 * Also true when both types are equal after every occurrence of oldValue is removed. For
	 * example, with oldValue "x", types "3x" and "3" compare equal.
	 */
	private boolean equalsAfterRemoving(Object obj, String oldValue)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final IndexType other = (IndexType) obj;
		if (fType == null)
		{
			if (other.fType != null)
				return false;
		}
		else
		{
			if(fType.equals(other.fType))
			{
				return true;
			}
			
			// equal once every occurrence of oldValue is removed from both types
			if(StringUtils.remove(fType, oldValue).equals(StringUtils.remove(other.fType, oldValue)))
			{
				return true;
			}
			return false;
		}
		return true;
	}


	/**
	 * Lists must match in length, and each position must be equal under equalsAfterRemoving. The
	 * same list, or two nulls, count as equal.
	 */
	public boolean equalsDataTypeDimension(List<IndexType> dim1, List<IndexType> dim2, String oldValueMS)
	{
		if(dim1 == dim2)
		{
			return true;
		}
		if(dim1 == null || dim2 ==  null)
		{
			return false;
		}
		if(dim1.size() != dim2.size())
		{
			return false;
		}
		
		for(int i = 0; i < dim1.size(); i++)
		{
			IndexType dim1Item = dim1.get(i);
			IndexType dim2Item = dim2.get(i);
			
			if(!dim1Item.equalsAfterRemoving(dim2Item, oldValueMS))
			{
				return false;
			}
		}
		
		return true;
	}

	
	
	
}
