package ro.evvono.edt.base.model.reflection.regbitfields;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.ascomputed.RfValueHolder;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.utils.EASTUtils;
import ro.evvono.etools.eparser.EAST;

/**
 * Single-instance enum holding the register bitfield helpers; it has no state of its own.
 */
public enum BitfieldsUtils
{
	INSTANCE;

	public static final String VR_AD_DATA_WIDTH = "VR_AD_DATA_WIDTH";
	public static final int VR_AD_DATA_WIDTH_DEFAULT = 32;
	public static final String VR_AD_REG="vr_ad_reg";
	public static final String VR_AD_REG_KIND="vr_ad_reg_kind";
	public static final String VR_AD="vr_ad";

	/** Max depth allowed when computing field sizes */
	private static final int MAX_DEPTH = 10;

	/**
	 * Returns an empty map when the register type, project, base register type or its layers are
	 * missing, never null.
	 */
	public Map<String, BitField> computeBitfields(RfEnum reg_type)
	{
		// A LinkedHashMap keeps fields in declaration order, which the walker below may then
		// rearrange.
		Map<String, BitField> bitfields = new LinkedHashMap<>();
		if(reg_type==null) return bitfields;

		RfProject project = reg_type.getRfProject();
		if(project==null) return bitfields;

		RfType vr_ad_type = project.getType(VR_AD, true,1,VR_AD_REG,-1);
		if(vr_ad_type==null) return bitfields;

		List vr_ad_layers=vr_ad_type.getLayers();
		if(vr_ad_layers==null) return bitfields;

		// Only the struct layer whose determinant is exactly this register kind plus the base
		// register name is used.
		String[] determinant_items=new String[]{reg_type.getName(), VR_AD_REG};
		for(RfDefElement projectDef : (List<RfDefElement>) vr_ad_layers) {
			if(projectDef instanceof RfStructLayer && ((RfStructLayer)projectDef).getDeterminant().equals(new Determinant(determinant_items))) {

				// generate bitfields
				int start_bit = 0;
				for(RfDefElement defElement : projectDef.getChildren()) {
					if(defElement instanceof RfFieldLayer){
						RfFieldLayer fieldLayer = (RfFieldLayer) defElement;
						RfField field = (RfField) fieldLayer.getNamedElement();
						if(field==null) continue;
						// Non-physical fields take no bits and are left out of the layout.
						if(!field.isPhysical()) continue;
						int nof_bits = computeSize(field, MAX_DEPTH);
						BitField bf = BitField.BitfieldBuilder.create(nof_bits, BitField.Color.BLACK).name(field.getName()).
								typeName(field.getAssociatedTypeName()).
								start(start_bit).build();
						bitfields.put(field.getName(), bf);
						start_bit = start_bit + nof_bits;
					}
				}

				// The bitfields computed so far are returned as they are when the layer's source
				// AST cannot be found.
				IRfFileDef file = projectDef.getDefFile();
				if(!(file instanceof RfModule)) return bitfields;
				EModuleInfo mi = project.getModuleInfo(((RfModule)file).getModuleReference());
				if(mi==null) return bitfields;
				AST ast = mi.getModuleAST();
				if(ast == null) return bitfields;
				ast = EASTUtils.getInstance().getElementAST(ast, projectDef);
				if(ast == null ) return bitfields;

				// update order
				RegBitfieldsWalker walker = new RegBitfieldsWalker(bitfields);
				try {
					// The walker starts from the parent of the layer AST, which must be an EAST.
					walker.extend_struct_statement(((EAST) ast).getParent());
				} catch (RecognitionException e) {
					DVTLogger.INSTANCE.logError(e);
				}

			}
		}

		return bitfields;
	}



	/**
	 * Returns the bit count of the field's type, 0 for unknown types or beyond the depth limit.
	 */
	public int computeSize(RfField field, int depth)
	{
		// limit depth
		if(depth>MAX_DEPTH) return 0;

		RfType type = field.getAssociatedType();
		if(type == null) {
			return 0;
		} else if(type instanceof RfEnum) {
			return ((RfEnum)type).getNofBits();
		} else if(type instanceof RfScalarType) {
			return ((RfScalarType)type).getNofBits();
		} else if(type instanceof RfStruct) {
			int nof_bits = 0;

			Map fieldLayersMap = ((RfStruct)type).getAllMembersOfType(2);
			if(fieldLayersMap == null) return 0;

			for(Map.Entry fieldLayers : (Set<Map.Entry>) fieldLayersMap.entrySet()) {
				ListContainer flist = (ListContainer) fieldLayers.getValue();
				if(flist.isEmpty()) continue;
				// Only the first field layer under each member name counts.
				RfField f = (RfField) flist.get(0);
				if(!f.isPhysical()) continue;
				// The nested call passes depth 0, so the depth limit never stops nesting below
				// this level.
				nof_bits = nof_bits + computeSize(f, 0);
			}
			return nof_bits;
		} else {
			return 0;
		}
	}



	/**
	 * Returns 32 when no project, no base register type or no value is found, but 0 if evaluation
	 * throws.
	 */
	public int getRegDataWidth(RfProject project)
	{
		try {
			if(project==null) return VR_AD_DATA_WIDTH_DEFAULT;

			RfType vr_ad_reg_kind = project.getType(VR_AD, true,1,VR_AD_REG,-1);
			if(vr_ad_reg_kind==null) return VR_AD_DATA_WIDTH_DEFAULT;

			RfValueHolder rfValueHolder = project.eval_exp_string(new __etools_string(VR_AD_DATA_WIDTH));
			if(rfValueHolder==null) return VR_AD_DATA_WIDTH_DEFAULT;

			// Throws ClassCastException, which ends in the catch, when the value is not an _Int.
			_Int data_width = (_Int) rfValueHolder.get_value();
			if(data_width == null) return VR_AD_DATA_WIDTH_DEFAULT;

			return data_width.intValue();
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

}
