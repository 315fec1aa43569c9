package ro.evvono.edt.base.model.reflection.regbitfields;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.ascomputed.RfValueHolder;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.utils.EASTUtils;
import ro.evvono.etools.eparser.EAST;
import java.util.Set;

/**
 * Singleton used to compute register bitfield information.
 */
public enum BitfieldsUtils {
	/** The instance. */
	INSTANCE;
	
	/** variable used to specify the width(size) of the data bus */
	public static final String VR_AD_DATA_WIDTH = "VR_AD_DATA_WIDTH";
	
	/** Default size of data bus. */
	public static final int VR_AD_DATA_WIDTH_DEFAULT = 32;
	
	public static final String VR_AD_REG = "vr_ad_reg";
	public static final String VR_AD_REG_KIND = "vr_ad_reg_kind";
	public static final String VR_AD = "vr_ad";
	private static final int MAX_DEPTH = 10;
	
	
	/**
	 * Computes the list of bitfields on a rf_enum.
	 *
	 * @param rfEnum the rf element where to do this
	 * @return a map with bitfield names as keys and their coresponding BitField's for values
	 */
	public Map<String, BitField> computeBitfields(RfEnum rfEnum) {
		final Map<String, BitField> result = new LinkedHashMap<>();
		if (rfEnum == null)
			return result;

		final RfProject rfProject = rfEnum.getRfProject_2();
		if (rfProject == null)
			return result;

		// Without a vr_ad_reg type in the vr_ad package no register can have bitfields, so the
		// empty map is returned.
		final RfType rfType = rfProject.getType(VR_AD, true, 1, VR_AD_REG, -1);
		if (rfType == null)
			return result;

		final List<RfDefElement> children = rfType.getLayers();
		if (children == null)
			return result;
		
		for (RfDefElement rfElement : children) {
			if (!(rfElement instanceof RfStructLayer))
				continue;
			
			// Only the struct layer whose determinant is exactly (enum name, vr_ad_reg) describes
			// this register kind.
			if (!((RfStructLayer)rfElement).getDeterminant().equals(new Determinant(new String[] {rfEnum.getName(), VR_AD_REG})))
				continue;
			
			// Positions are cumulative bit offsets in declaration order; for example, fields of 8,
			// 4 and 20 bits start at 0, 8 and 12.
			int position = 0;
			for (RfDefElement child : rfElement.getChildren()) {
				if (!(child instanceof RfFieldLayer))
					continue;
				
				final RfField field = (RfField) ((RfFieldLayer) child).getNamedElement();
	
				// Non-physical fields take no bits, so they are skipped and do not advance the
				// position.
				if (field == null || !field.isPhysical())
					continue;
				
				final int size = computeSize(field, 0);
				final BitField bitField = BitField.BitfieldBuilder.newBuilder(size, BitField.Color.BLACK)
																  .setName(field.getName())
																  .setType(field.getAssociatedTypeName())
																  .setPosition(position)
																  .build();
				
				// Keys are field names in a LinkedHashMap, so iteration follows declaration order;
				// a duplicate name overwrites the value but keeps its first place.
				result.put(field.getName(), bitField);
				
				position += size;
			}
			
			final IRfFileDef rfFileDef = rfElement.getDefFile();
			// Any missing link in the chain to the struct's AST returns at once, skipping the
			// remaining layers rather than continuing.
			if (!(rfFileDef instanceof RfModule))
				return result;
	
			final EModuleInfo moduleInfo = rfProject.getModuleInfo(((RfModule) rfFileDef).getModuleReference());
			if (moduleInfo == null)
				return result;
	
			final AST ast = moduleInfo.getModuleAST();
			if (ast == null)
				return result;
			
			final AST structAst = EASTUtils.getInstance().getLayerAST(ast, rfElement);
			if (structAst == null)
				return result;
	
			// The walker refines the bitfields already in the map using the syntax of the extend
			// statement around the struct.
			final RegBitfieldsWalker walker = new RegBitfieldsWalker(result);
			try {
				walker.extend_struct_statement(((EAST) structAst).getParent());
			} catch (RecognitionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return result;
	}
	
	/**
	 * Compute size.
	 *
	 * @param field the field for which to compute the size
	 * @param depth the current depth; nothing is computed above MAX_DEPTH
	 * @return the size
	 */
	public int computeSize(RfField field, final int depth) {
		// This bounds recursion through nested structs; unknown or deep types count as 0 bits.
		if (depth > MAX_DEPTH)
			return 0;
		
		final RfType type = field.getAssociatedType();
		if (type == null)
			return 0;
		
		if (type instanceof RfEnum) {
			return ((RfEnum)type).getNofBits();
		} else if (type instanceof RfScalarType) {
			return ((RfScalarType)type).getNofBits();
		} else if (type instanceof RfStruct){
			int size = 0;
			
			final Map<String, ListContainer<RfStructMember>> members = ((RfStruct)type).getAllMembersOfType(2);
			if(members == null)
				return 0;
			
			for (Map.Entry<String, ListContainer<RfStructMember>> entry : members.entrySet()) {
				final ListContainer<RfStructMember> listContainer = entry.getValue();
				
				if(listContainer.isEmpty())
					continue;
				
				final RfField subField = (RfField) listContainer.get(0);
				if(!subField.isPhysical())
					continue;
				
				// Nested fields are computed one level deeper, so the MAX_DEPTH bound stops a
				// self-containing struct.
				size += computeSize(subField, depth + 1);
			}
			
			return size;
		}
			
		return 0;
	}
	
	
	/**
	 * Returns width (size/length) of the data bus; the default value (32) is returned when
	 * the width cannot be determined and 0 if an error occurs.
	 *
     * @param rfProject the RF project
	 */
	public int getRegDataWidth(RfProject rfProject) {
		try {
		
			// A missing project or missing vr_ad_reg type yields the default width of 32 rather
			// than 0.
			if(rfProject == null)
				return VR_AD_DATA_WIDTH_DEFAULT;
			
			if (rfProject.getType(VR_AD, true, 1, VR_AD_REG, -1) == null)
				return VR_AD_DATA_WIDTH_DEFAULT;
			
			RfValueHolder valueHolder = rfProject.eval_exp_string(new __etools_string(VR_AD_DATA_WIDTH));
			if (valueHolder == null)
				return VR_AD_DATA_WIDTH_DEFAULT;
			
			// A value that is not an _Int throws a ClassCastException, which is logged, and the
			// method then returns 0.
			_Int regWidth = (_Int) valueHolder.get_value();
			if(regWidth == null)
				return VR_AD_DATA_WIDTH_DEFAULT;
				
			return regWidth.intValue();
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return 0;
	}

}
