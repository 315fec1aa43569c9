/*
 * Represents one item of an enum type: it keeps the item's source position, comment, optional
 * value text and the layer that lists it, and works out the item's numeric value. getValue either
 * evaluates the explicit value text or numbers the item implicitly by walking the sibling items
 * collected from its associated scalar type. getSignature and get_value both build on that result.
 * The same item also serves bit-field diagrams, turning the fields computed by BitfieldsUtils into
 * one row of colored fields padded with a reserved field. The parent layer must be set through
 * setParentLayer before checkEquals can report a match.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.ascomputed.base.AsComputedBase;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.regbitfields.BitfieldsUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

/**
 * Models a Specman enum
 *
 */
public class RfEnum extends RfScalarType implements IBitFieldRegister {

	/**
	 * Maximum value allowed (uint32)
	 */
	private static final long UINT32_MAX = 4294967295L;
	
	/**
	 * Value text as written in the source, interned; null when the item takes an implicit value.
	 */
	protected String valueExpression;
	private LineInfo lineInfo;
	private CommentBlock commentBlock;
	/**
	 * When true the value text is not folded to a number and getSignature shows the text itself;
	 * an implicit value computed after meeting such an item is null.
	 */
	private boolean expressionFlag;
	/**
	 * Type layer that lists this item; getDeclaration returns it and checkEquals requires it to be
	 * non-null on both sides.
	 */
	private RfDefElement parentLayer;
	/**
	 * Value texts of this length or more are cut to this many characters plus "..." in the
	 * signature.
	 */
	public static final int MAX_VALUE_TEXT_SIZE = 15;
	
	/**
	 * @param project the base package container
	 * @param name the enum name
	 * @param lineInfo line info
	 * @param commentBlock the comment
	 * @param valueExpression specified value expression (may be null)
	 * @param expressionFlag flag that specifies if the value expression is constant-foldable ot not
	 */
	public RfEnum(RfProject project, String name, LineInfo lineInfo, CommentBlock commentBlock, String valueExpression, boolean expressionFlag) {
		this(project, name, lineInfo, valueExpression, expressionFlag);
		this.commentBlock = commentBlock;
	}
	
	/**
	 * @param project the base package container
	 * @param name the enum name
	 * @param lineInfo
	 * @param valueExpression
	 */
	public RfEnum(RfProject project, String name, LineInfo lineInfo, String valueExpression, boolean expressionFlag) {
		this(project, name, lineInfo);
		this.valueExpression = DVTStringUtil.intern(valueExpression);
		this.lineInfo = lineInfo;
		this.expressionFlag = expressionFlag;
	}

	public RfEnum(RfProject project, String name, LineInfo lineInfo) {
		super(project, name);
		this.lineInfo = lineInfo;
	}

	@Override
	public int getLine() {
		if (lineInfo == null) {
			return -1;
		}
		return lineInfo.line;
	}

	public int getStartOffset() {
		// Items with a positive virtual offset, or with no line info, report -1 instead of their
		// real offset.
		if (lineInfo == null || lineInfo.virtOffset > 0) {
			return -1;
		} else {
			return lineInfo.realOffset;
		}
	}

	@Override
	public int getOffset() {
		return getStartOffset();
	}

	@Override
	public int getEndOffset() {
		if (lineInfo == null || lineInfo.virtOffset > 0) {
			return -1;
		} else {
			// The span covers just the name: a name of 5 characters at real offset 100 ends at
			// 105.
			return lineInfo.realOffset + getName().length();
		}
	}

	/**
	 * @return the commentBlock
	 */
	public CommentBlock getCommentBlock() {
		return commentBlock;
	}

	@Override
	public String getComment() {
		return this.getComment(false);
	}

	/**
	 * @return the raw comment, with HTML tags removed if requested
	 */
	@Override
	public String getComment(boolean stripHtml) {
		
		String comment = commentBlock == null ? null : commentBlock.toRawString();

		if(comment == null) {
			return "";
		}
		
		if(!stripHtml) {
			return comment;
		} else {
			// Tags are removed first and then &lt; and &gt; are turned back into < and >, so
			// escaped angle brackets survive as text.
			return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence)comment, "").replace("&lt;", "<").replace("&gt;", ">");
		}
	}

	@Override
	public String getRawUntrimmedComment(String commentMark) {
		if(commentBlock == null) {
			return "";
		} else {
			return commentBlock.toRawUntrimmedString(commentMark);
		}
	}

	@Override
	public String getSignature() {
		
		RfNamedElement enumType = this.getAssociatedType();
		
		if(enumType == null) {
			return null;
		}
		
		String internalStr = "";
		RfDefElement parent = getParentLayer();
		if(parent != null) {
			RfModule module = parent.getLayerModule();
			if(module != null && module.isInternalModule()) {
				// Marks items whose layer belongs to an internal module.
				internalStr = "[predefined] ";
			}
		}
		
		StringBuilder ret = new StringBuilder();
		
		//1st part
		String enumTypeStr = ((RfScalarType) enumType).isAnonymous() ? "" : enumType.getName() + ".";
		ret.append("enum " + internalStr + enumTypeStr + getName());

		//2nd part
		if (!expressionFlag) {
			_Int enumValue = getValue(this.getRfProject_2());
			if(enumValue != null) {
				ret.append(" = " + enumValue);
			}
		} else {
			// Example: a 20-character expression shows its first 15 characters followed by "...".
			if (this.valueExpression.length()<MAX_VALUE_TEXT_SIZE){
				ret.append(" = " + valueExpression);
			}else{
				ret.append(" = " + valueExpression.substring(0, MAX_VALUE_TEXT_SIZE) + "...");
			}
		}

		return ret.toString();
	}
	
	@Override
	public String getSignatureTypeName() {
		
		RfNamedElement associatedType = getAssociatedType();
		if (associatedType == null) {
			return null;
		}
		
		return associatedType.getName();
	}

	public _Int getValue(RfProject rfProject) {

		try {
			// Explicitly set value
			if (valueExpression != null) {
				// An explicit value wins outright and the sibling walk below is skipped.
				_Int value = AsComputedBase.as_a(new __etools_string(valueExpression), _Int.class);

				// Negative results are read as unsigned 32-bit values: -1 becomes 4294967295 +
				// (-1) + 1 = 4294967295, and -2 becomes 4294967294.
				if (value.intValue() < 0) {
					// replace value with unsigned evaluation
					value = new _Int(Long.toString(UINT32_MAX)).add(value).add(_Int.ONE);
				}
                    
				return value;
			}

			String name = this.getName();
			if (name == null || rfProject == null) {
				return null;
			}

			RfType associatedType = this.getAssociatedType();
			if (associatedType instanceof RfScalarType == false) {
				return null;
			}

			// LinkedHashMap keeps the items in collection order, which the implicit numbering
			// below depends on.
			Map<String, RfEnum> enumMap = new LinkedHashMap<String, RfEnum>();
			((RfScalarType) associatedType).collectEnumsWithPrefix(rfProject, enumMap, 2, "");

			if (enumMap.isEmpty()) {
				return null;
			}

			// Starting at -1 makes the first implicit item 0.
			_Int lastValue = new _Int(-1);

			// Each implicit item takes one more than the running value, and an explicit item
			// replaces the running value only if it is larger: for items a, b = 5, c the value of
			// c is 6, and for a = 5, b = 2, c it is also 6. If no implicit item matches this one
			// by identity or name, a copy of the last running value is returned.
			for (RfEnum rfElement : enumMap.values()) {

				// Check for error
				if (rfElement.isExpression()) {
					// An item whose value is an unfolded expression makes the running count
					// unknown, so no value is given.
					return null;
				}

				if (rfElement.valueExpression != null) {
					_Int value = AsComputedBase.as_a(new __etools_string(rfElement.valueExpression), _Int.class);
					
					lastValue = lastValue.intValue() > value.intValue() ? lastValue : value;
				} else {
					lastValue = lastValue.add(_Int.ONE);
					if (rfElement == this
							|| name.equals(rfElement.getName())) {
						if (lastValue.intValue() < 0) {
							// replace value with unsigned evaluation
							lastValue = new _Int(Long.toString(UINT32_MAX)).add(lastValue).add(_Int.ONE);
						}
						
						return lastValue;
					}
				}
			}

			// This enum was not found among the collected ones
			return new _Int(lastValue);
		} catch (Exception e) {
			// Parse or evaluation failures are logged and end in a null result.
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	public RfDefElement getParentLayer() {
		return parentLayer;
	}

	public void setParentLayer(RfDefElement parentLayer) {
		this.parentLayer = parentLayer;
	}

	/**
	 * An enum item is declared in the type layer that lists it.
	 */
	@Override
	public RfDefElement getDeclaration() {
		return parentLayer;
	}
	
	@Override
	public boolean checkEquals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Checked before the superclass test, so an item without a parent layer equals nothing but
		// itself.
		if (getParentLayer() == null) {
			return false;
		}

		if (!super.checkEquals(obj)) {
			return false;
		}

		if (((RfEnum) obj).getParentLayer() == null) {
			return false;
		}
		
		RfType this_type = this.getAssociatedType();
		RfType other_type = ((RfEnum) obj).getAssociatedType();
		// Null or unresolved types
		if (this_type == null || other_type == null) {
			return false;
		}
		
		// Types are compared by identity, so items of distinct but equally named type objects are
		// not equal.
		if (this_type == other_type) {
			return true;
		}
		
		return false;
	}

	@Override
	public void setAssociatedTypeFrom(RfProject proj, RfNamedElement type) {
		super.setAssociatedTypeFrom(proj, type);
	}

	@Override
	public RfType getAssociatedType() {
		return super.getAssociatedType();
	}

	@Override
	public String javaName() {
		// Joins the associated type's Java name and this item's base name with a dot.
		return javaTypeName()+"."+javaBaseName();
	}
	
	public String javaBaseName() {
		return super.javaName();
	}

	@Override
	public String javaTypeName() {
		RfNamedElement associatedType = this.getAssociatedType();
		if (associatedType == null) {
			// Marker used when the associated type is unresolved, so callers still receive a
			// string.
			return "__INTERNAL_ERROR";
		}
		
		return associatedType.javaName();
	}

	public Object getValueText() {
		return null;
	}

	public boolean isExpression() {
		return expressionFlag;
	}
	
	@Override
	public int getBitFieldDiagramSize(ElementPath path) {
		return BitfieldsUtils.INSTANCE.getRegDataWidth(getRfProject_2());
	}

	@Override
	public Map<Integer, List<BitField>> getBitFields(ElementPath path, int usedBits) 
	{
		Map<Integer, List<BitField>> bitFieldsMap = new LinkedHashMap<Integer, List<BitField>>();
		Map<String, BitField> bitfields = BitfieldsUtils.INSTANCE.computeBitfields(this);
		if (bitfields == null || bitfields.isEmpty()) 
			return bitFieldsMap;
		
		List<BitField> bitFields = new LinkedList<BitField>();
		// Colors are handed out in enum order starting at GREEN, one per field in the map's
		// iteration order.
		BitField.Color nextColor = BitField.Color.GREEN;
		int width = 0;
		
		Iterator<BitField> iter = bitfields.values().iterator();
		while (iter.hasNext()) {
			BitField bitField = iter.next();
			bitField.setColor(nextColor);
			bitFields.add(bitField);
			// Advances cyclically through the Color values; landing on PADDING jumps to RED
			// instead, so no real field is drawn with the padding color.
			nextColor = BitField.Color.
					values()[ (nextColor.ordinal() + 1) % BitField.Color.values().length ];
			if ( nextColor == BitField.Color.PADDING)
				nextColor = BitField.Color.RED;
			width += bitField.getSize();
		}
		
		// Fill the remaining bits with a reserved field
		if (width < usedBits) {
			// Example: fields of 8 and 8 bits with usedBits 32 give width 16, so
			// createReservedField(16, 16) fills the rest.
			bitFields.add( BitField.BitfieldBuilder.createReservedField(usedBits - width, width));
		}
		
		// All fields go in one row keyed 0.
		bitFieldsMap.put(Integer.valueOf(0), bitFields);
		
		return bitFieldsMap;
	}

	@Override
	public BitFieldKind getBitFieldKind() {
		// DVT specific BF-diagram 
		return BitFieldKind.ELANG_VR_AD;
	}

	@Override
	public String getBitFieldDiagramHeader() {
		return "Bit Fields of vr_ad_reg";
	}

    // As-computable
    @Override
    public __etools_string get_value(){
        // Returns null when the value cannot be computed.
        _Int value = getValue(this.getRfProject_2());
        // Null when getValue cannot compute a value, otherwise the value's toString text.
        if (value == null) {
            return null;
        }
        return new __etools_string(value.toString());
    }


	/** Enum always behaves like this, ignoring the actual base type */
	private static final long MAX_UNSIGNED_INT = (long) (Math.pow(2, 32)) - 1;

	private boolean expression = false;

}
