package ro.evvono.edt.base.model.reflection;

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

public class RfEnum extends RfScalarType implements IBitFieldRegister {

	/** Enum always behaves like this, ignoring the actual base type */
	private static final long MAX_UNSIGNED_INT = (long) (Math.pow(2, 32)) - 1;
	
	protected String valueExpression;
	
	private LineInfo lineInfo;
	private CommentBlock commentBlock;
	private boolean expression = false;
	
	public static final int MAX_VALUE_TEXT_SIZE = 15;
	
	public RfEnum(RfProject rfComponent, String name, LineInfo lineInfo,
			CommentBlock commentBlock, String valueExpr, boolean isExpr) {
		this(rfComponent, name, lineInfo, valueExpr, isExpr);
		this.commentBlock = commentBlock;
	}

	public RfEnum(RfProject rfComponent, String name, LineInfo lineInfo,
			String valueExpr, boolean isExpr) {
		this(rfComponent, name, lineInfo);
		this.valueExpression = DVTStringUtil.normalize(valueExpr);
		this.lineInfo = lineInfo;
		this.expression = isExpr;
	}

	public RfEnum(RfProject projectElement, String name, LineInfo lineInfo) {
		super(projectElement, name);
		this.lineInfo = lineInfo;
	}

	@Override
	public int getLine() {
		return lineInfo == null ? -1 : lineInfo.line;
	}
	
	public int getStartOffset() {
		// A positive virtual offset marks an item without a real source position, so -1 is
		// returned.
		return lineInfo == null || lineInfo.virtOffset > 0 ? -1 : 
			lineInfo.realOffset;
	}
	
	@Override
	public int getOffset() {
		return getStartOffset();
	}
	
	@Override
	public int getEndOffset() {
		return lineInfo == null || lineInfo.virtOffset > 0 ? -1 : 
			lineInfo.realOffset + getName().length();
	}
	
	public CommentBlock getCommentBlock(){
		return commentBlock;
	}
	
	@Override
	public String getComment() {
		return getComment(false);
	}
	
	@Override
	public String getComment(boolean formated) {
		String ret = commentBlock == null ? null : commentBlock.toRawString();
		if (ret == null){
			return "";
		} else if (!formated) {
			return ret;
		} else {
			// The formatted comment strips HTML tags and then turns escaped angle brackets back
			// into literal ones.
			ret = DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) ret, "");
			ret = ret.replace("&lt;", "<").
				replace("&gt;", ">");
			return ret;
		}
	}
	
	@Override
	public String getRawUntrimmedComment(String format) {
		if (commentBlock == null)
			return "";
		else
			return commentBlock.toRawUntrimmedString(format);
	}
	
	@Override
	public String getSignature() {
		RfNamedElement assocType = getAssociatedType();
		if (assocType == null)
			return null;
	
		String predef = "";
		RfDefElement parentLayer = getParentLayer();
		
		if (parentLayer != null) {
			RfModule lm = parentLayer.getLayerModule();
			if (lm != null && lm.isInternalModule())
				predef = "[predefined] ";
		}
		StringBuilder signature = new StringBuilder();
		signature.append("enum " + predef + 
				(((RfScalarType)assocType).isAnonymous() ? "" : 
					assocType.getName() + ".") + getName());
		
		if (!expression) {
			_Int value = getValue(getRfProject_2());
			if (value != null){
				signature.append(" = " + value);
			}
		} else {
			// Long expressions are cut to 15 characters followed by "..." to keep the signature
			// short.
			if (valueExpression.length() < MAX_VALUE_TEXT_SIZE)
				signature.append(" = " + valueExpression);
			else 
				signature.append(" = " + valueExpression.substring(0,MAX_VALUE_TEXT_SIZE) + "...");
		}
		
		return signature.toString();
	}
	
	@Override
	public String getSignatureTypeName() {
		RfNamedElement assocType = getAssociatedType();
		if (assocType == null)
			return null;
		return assocType.getName();
	}
	
	/**
	 * Returns the enum value for this enum
	 */
	public _Int getValue(RfProject projectElement){
		try{
			if (valueExpression!=null){
				_Int ret = AsComputedBase.as_a(
						new __etools_string(valueExpression), _Int.class);
				// A negative 32-bit result is mapped to its unsigned equivalent by adding 2^32, so
				// -1 becomes 4294967295 and -2 becomes 4294967294.
				if(ret.intValue()<0)
                {
                    // So the value is a 32bit Integer and it's less than 0 it wrapps around and substracts from max value
                    ret = new _Int(Long.toString(MAX_UNSIGNED_INT)).add(ret).add(_Int.ONE);
                }
				return ret;
			} else {
				String name = getName();
				if (name == null || projectElement == null)
					return null;
				
				RfType realType = getAssociatedType();
				if (!(realType instanceof RfScalarType))
					return null;
				
				Map<String, RfElement> refs = new LinkedHashMap<String, RfElement>();
				((RfScalarType)realType).collectSuggestions(projectElement, refs, 
						2, "");
				if (refs.isEmpty()) {
					return null;
				}
				// Starts one below zero so the first implicit item gets 0 after the increment, and
				// an implicit item after an explicit 5 gets 6.
				_Int definedValue = new _Int(-1);
				// Walks the sibling items in the order collectSuggestions fills the LinkedHashMap,
				// which the implicit numbering depends on.
				for (RfElement enumItem : refs.values()) {
					RfEnum enumX = (RfEnum)enumItem;
					// A sibling with a computed expression makes later implicit values unknowable,
					// so no value is given for this item.
					if (enumX.isExpression()) {
						return null;
					} else if (enumX.valueExpression != null) {
						_Int expValue = AsComputedBase.as_a(
								new __etools_string(enumX.valueExpression), _Int.class);
						// An explicit value only raises the counter, so an explicit 3 after a
						// running value of 7 leaves the next implicit item at 8.
						definedValue = (definedValue.intValue() > expValue.intValue()) ? 
								definedValue : expValue;
					} else {
						definedValue = definedValue.add(_Int.ONE);
						// Items match by identity or by name, so a same-named item in another
						// layer of the enum resolves to the same position.
						if (enumX == this || name.equals(enumX.getName())){
							if(definedValue.intValue()<0)
	                        {
	                            // So the value is a 32bit Integer and it's less than 0 it wrapps around and substracts from max value
	                        	definedValue = new _Int(Long.toString(MAX_UNSIGNED_INT)).add(definedValue).add(_Int.ONE);
	                        }
							return definedValue;
						}
					}
				}
				// Reached when no implicit sibling matched; the counter at that point is returned
				// without the unsigned wrap.
				return new _Int(definedValue);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	public RfDefElement getParentLayer() {
		List<RfLayer> layers = getParentLayers();
		if (layers.isEmpty()) {
			return null;
		}
		else {
			return (RfDefElement)layers.get(0);
		}
	}
		
	@Override
	public boolean checkEquals(Object rfe) {
		
		if (rfe == this) {
			return true;
		}
		
		// Two items without a parent layer are never equal unless they are the same object.
		if (this.getParentLayer() == null) {
			return false;
		}
		
		if (!super.checkEquals(rfe)) {
			return false;
		}
		
		// The cast assumes super.checkEquals has already rejected objects that are not RfEnum.
		if (((RfEnum)rfe).getParentLayer() == null) {
			return false;
		}
		
		RfType thisEnumAssobstraType = this.getAssociatedType();
		RfType rfeEnumAssobstraType = ((RfEnum)rfe).getAssociatedType();
		if (thisEnumAssobstraType == null || rfeEnumAssobstraType == null) {
			return false;
		}
		
		// Items are equal only when they share the same associated type object, not merely a type
		// with the same name.
		if (thisEnumAssobstraType == rfeEnumAssobstraType) {
			return true;
		}	
			
		return false;
	}
	
	@Override
	public void setAssociatedTypeFrom(RfProject projectElement,
			RfNamedElement declaration) {
		super.setAssociatedTypeFrom(projectElement, declaration);
	}
	
	@Override
	public RfType getAssociatedType() {
		return super.getAssociatedType();
	}

	@Override
	public String javaName() {
		return javaTypeName() + "." + javaBaseName();
	}
	
	public String javaBaseName() {
		return super.javaName();
	}
	
	@Override
	public String javaTypeName() {
		RfNamedElement assocType = getAssociatedType();
		if (assocType == null)
			return "__INTERNAL_ERROR";
		else 
			return assocType.javaName();
	}

	public Object getValueText() {
		return null;
	}

	public boolean isExpression() {
		return expression;
	}
	
	
	@Override
	public int getBitFieldDiagramSize(ElementPath path) {
		return BitfieldsUtils.INSTANCE.getRegDataWidth(getRfProject_2());
	}

	@Override
	public Map<Integer, List<BitField>> getBitFields(ElementPath path, int diagramSize) {
		Map<Integer, List<BitField>> bitFields = new LinkedHashMap<Integer, List<BitField>>();
		
		Map<Integer, BitField> coveredBitfields = BitfieldsUtils.INSTANCE.computeBitfields(this);
		if (coveredBitfields == null || coveredBitfields.isEmpty()){
			return bitFields;
		} else {
			List<BitField> lineList = new LinkedList<BitField>();
			BitField.Color currentColor = BitField.Color.GREEN;
			int remainingSize = 0;
			// Fields are colored in order, cycling through the palette and skipping PADDING, which
			// is kept for the filler segment.
			for (BitField f : coveredBitfields.values()){
				f.setColor(currentColor);
				lineList.add(f);
				currentColor = BitField.Color.values()[(currentColor.ordinal() + 1) % BitField.Color.values().length];
				if (currentColor == BitField.Color.PADDING)
					currentColor = BitField.Color.RED;
				remainingSize += f.getSize(); 
			}
			
			// Any width left below the register size is filled with one padding field that starts
			// where the last field ends.
			if (remainingSize < diagramSize){
				lineList.add(BitField.BitfieldBuilder.createPadding(diagramSize - remainingSize, remainingSize));
			}
			
			bitFields.put(0, lineList);
		}
				
		return bitFields;
	}
	
	@Override
	public IBitFieldRegister.BitFieldKind getBitFieldKind() {
		return BitFieldKind.ELANG_VR_AD;
	}
	
	@Override
	public String getBitFieldDiagramHeader() {
		return "Bit Fields of vr_ad_reg";
	}
	
	@Override
	public __etools_string get_value() {
		
		// getValue can return null, and this then throws a NullPointerException.
		_Int val = getValue(getRfProject_2());
		
		return  new __etools_string(val.toString());
	}


	

}
