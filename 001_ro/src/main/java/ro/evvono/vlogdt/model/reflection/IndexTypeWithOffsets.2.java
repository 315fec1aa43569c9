package ro.evvono.vlogdt.model.reflection;

import java.util.Arrays;

public class IndexTypeWithOffsets extends IndexType
{

	private static final long serialVersionUID = 1L;

	/**
	 * Index 0 is the start offset and index 1 the end offset. getBoundaries hands out this array
	 * itself.
	 */
	private final int[]	fOffsets = new int[2];
	
	public IndexTypeWithOffsets(String text, int startOffset, int endOffset)
	{
		super(text);
		
		fOffsets[0] = startOffset; 
		fOffsets[1] = endOffset;
	}
	
	@Override
	public int[] getBoundaries()
	{
		return fOffsets;
	} 
	
	
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Includes the offsets in the hash on top of the type's hash.
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(fOffsets);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Any IndexType counts as equal when the types are equal; offsets are not compared. When
		// both types are null, the check falls through to super.equals.
		if (obj instanceof IndexType)
		{
			//compare just by type
			
			IndexType idx = (IndexType)obj;
			if(fType != null)
			{
				if(!fType.equals(idx.fType))
				{
					return false;
				}
				return true;
			}
			else if(idx.fType != null)
			{
				return false;
			}
		}
		return super.equals(obj);
	}

	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder("[");
		buff.append(fType != null ? fType : " : ");
		buff.append("]");
		return buff.toString();
	}
}
