/*
 * Holds one index or dimension text of a data type, taken from DVTStringUtil.stripMarker, with a
 * flag recording whether that call changed the text. Equality and hashing use only that text. The
 * dimension check compares two index lists position by position and lets a given substring be
 * removed from both texts before a mismatch is final. A range object can be attached, but it takes
 * no part in comparisons.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

public class IndexType implements Serializable, IDataType {
	private static final long serialVersionUID = 1L;
	protected String fType;
	protected IHidObject fRangeObject;
	protected boolean fEscaped;

	public IndexType() {
	}

	/**
	 * fEscaped is true only when stripMarker returned a text whose length differs from pType; for
	 * a null pType it stays false.
	 */
	public IndexType(String pType) {
		fType = DVTStringUtil.stripMarker(pType, true);
		fEscaped = pType != null && pType.length() != fType.length();
	}

	/**
	 * Replaces the text without recomputing fEscaped, so the flag keeps the value the constructor
	 * set.
	 */
	public void overrideType(String type) {
		fType = type;
	}

	public IHidObject getRangeObject() {
		return fRangeObject;
	}

	public void setRangeObject(IHidObject rangeObject) {
		fRangeObject = rangeObject;
	}

	/**
	 * Hashes fType alone, matching equals, so two instances with the same text but different range
	 * objects hash alike and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fType == null) ? 0 : fType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IndexType other = (IndexType) obj;
		if (fType == null) {
			if (other.fType != null)
				return false;
		} else if (!fType.equals(other.fType))
			return false;
		return true;
	}

	public String getType() {
		return fType;
	}

	@Override
	public boolean isEscaped() {
		return fEscaped;
	}

	/**
	 * No boundaries are kept at this level; a subclass that records source offsets returns them.
	 */
	public int[] getBoundaries() {
		return null;
	}

	public boolean equalsDataTypeTypeName(Object obj) {
		return equals(obj);
	}
	
	/**
	 * Like equals, but when the texts differ it compares them again with every occurrence of
	 * charsToIgnore (a scope prefix such as "cls::") removed, so "N" and "cls::N" still match.
	 */
	private boolean equalsIgnoringChars(final Object obj, final String charsToIgnore) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IndexType other = (IndexType) obj;
		if (fType == null) {
			if (other.fType != null) {
				return false;
			}
		} else if(fType.equals(other.fType)) {
			return true;
		} else {
			if(StringUtils.remove(fType, charsToIgnore).equals(StringUtils.remove(other.fType, charsToIgnore))) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The result depends only on the two lists, not on this instance. The same reference,
	 * including both null, gives true. One null list or different sizes gives false. Otherwise
	 * each pair must match through equalsIgnoringChars. With charsToIgnore "cls::", ["cls::N",
	 * "M"] against ["N", "M"] is true, while ["N"] against ["N", "M"] stops at the size check.
	 */
	public boolean equalsDataTypeDimension(List<IndexType> fFixedIndexes,
			List<IndexType> frefFixedIndexes,
			String charsToIgnore) {
		if(fFixedIndexes == frefFixedIndexes) {
			return true;
		}
		if(fFixedIndexes == null || frefFixedIndexes == null) {
			return false;
		}
		if(fFixedIndexes.size() != frefFixedIndexes.size()) {
			return false;
		}
		for(int i = 0 ; i < fFixedIndexes.size() ; i++) {
			if(!fFixedIndexes.get(i).equalsIgnoringChars(frefFixedIndexes.get(i), charsToIgnore)) {
				return false;
			}
		}
		return true;
	}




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
}
