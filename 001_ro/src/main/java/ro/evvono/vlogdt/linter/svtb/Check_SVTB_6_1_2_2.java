/*
 * For each top-level packed struct in an unwaived file, flattens its members into dotted paths,
 * descending into nested packed structs. It sorts each member into 4-state or 2-state and into
 * signed, unsigned or neither. It adds at most one hit per mixed category on the struct, listing
 * the members on both sides. The two parameters switch each category on or off independently.
 * Members whose type resolves to nothing, or to something other than an enum, a packed struct or a
 * bit-vector scalar, are ignored entirely.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * Packed struct members must be similar (signed/unsigned, 2-state/4-state)
 */
@CheckVersion("18.1.21")
@CheckID("SVTB.6.1.2.2")
@CheckName("SVTB.6.1.2.2")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.STRUCT, RuleLabel._4_STATE})
@CheckTitle("Packed struct members must be similar (signed/unsigned, 2-state/4-state)")
@CheckDescription("When using packed struct, the members must be have similar types.\n" +
		"Do not mix signed with unsigned members or 2-state with 4-state members.\n\n" +

		"Examples:\n" +
		"typedef struct packed { // not allowed, integer is signed and the others members are unsigned\n" +
		"\tlogic l;\n\treg r;\n\tinteger intger;\n\ttime t;\n} my_bad_struct;\n\n" +
		
		"typedef struct packed { // allowed\n" +
		"\tlogic l;\n\treg r;\n\ttime t;\n} my_good_struct;\n\n" +
		
		"Check supports pre-waiving.")
public class Check_SVTB_6_1_2_2 extends OVMComplianceCheck {
	
	@CheckParameter(name = "check2State4StateTypes", description = "When true, checks the mix of 2-state and 4-state members.", 
			type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean checkTwoStateFourState;
	
	@CheckParameter(name = "checkSignedUnsignedTypes", description = "When true, checks the mix of signed and unsigned members.", 
			type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean checkSignedUnsigned;
	
	public Check_SVTB_6_1_2_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfStruct r: project.getAllStructs()) {
			if (!r.isPacked())
				continue;
			
			// Structs declared inside another struct are skipped here. Their members are covered
			// when collectMembers recurses into them from the outer struct, so each nested member
			// is counted once.
			if (r.getEnclosingScope() instanceof RfStruct)
				continue;
			
			checkTimeout();
			
			if (isWaived(r.getFile()))
				continue;
			
			// Fresh maps are created for every struct, so members of different structs are never
			// compared with each other.
			Map<String, RfNamedElement> member4State = new HashMap<>();
			Map<String, RfNamedElement> member2State = new HashMap<>();
			Map<String, RfNamedElement> memberSigned = new HashMap<>();
			Map<String, RfNamedElement> memberUnsigned = new HashMap<>();

			// The alias name, or 'struct' when there is none, prefixes every key. For example,
			// outer_t { logic a; inner_t b; } with inner_t { bit c; } gives the keys outer_t.a and
			// outer_t.b.c, so equal field names at different depths do not collide.
			String au = (r.getAliasName() == null) ? "struct" : r.getAliasName();
			collectMembers(r, au, member4State, member2State, memberSigned, memberUnsigned);

			// The 4-state map is passed first and its entries are printed under the last header,
			// '4-state members'; the 2-state entries are printed under the middle header.
			if (checkTwoStateFourState)
				reportMixedMembers(r, member4State, member2State, "Packed struct contains mixed 2-state / 4-state members:\n", "2-state members: \n", "4-state members: \n");
			
			if (checkSignedUnsigned)
				reportMixedMembers(r, memberSigned, memberUnsigned, "Packed struct contains mixed signed / unsigned members:\n", "Unsigned members: \n", "Signed members: \n");
		}
	}

	private void collectMembers(RfStruct st, String path, Map<String, RfNamedElement> member4State, Map<String, RfNamedElement> member2State,
			Map<String, RfNamedElement> memberSigned, Map<String, RfNamedElement> memberUnsigned) {

		// Any field whose type data, DataType or resolved element is null is skipped without a
		// report.
		List<RfField> fields = st.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		
		if (fields == null || fields.isEmpty())
			return;
	
		for (RfField f : fields) {
			
			LintUtils.FullTypeData ft = LintUtils.fullTypeData((RfAssociatedType) f);
			if (ft == null)
				continue;
			
			DataType fdt = ft.getType();
			if (fdt == null)
				continue;
			
			RfNamedElement fieldType = (RfNamedElement) ft.getElement();
			if (fieldType == null)
				continue;
			
			if (fieldType instanceof RfStruct && ((RfStruct) fieldType).isEnum()) {
				IRfNamedElement predef = ((RfStruct) fieldType).getEnumBaseType();
				if (!(predef instanceof RfNamedElement))
					continue;
				
				// An enum is classified by its base type's name, but with the sign taken from the
				// field's own DataType.
				classifyMember(path + "." + f.getName(), (RfNamedElement) predef, fdt, member4State, member2State, memberSigned, memberUnsigned);
			}
			else
			if (fieldType instanceof RfStruct && ((RfStruct) fieldType).isPacked()) {
				collectMembers( (RfStruct) fieldType, path + "." + f.getName(), member4State, member2State, memberSigned, memberUnsigned);
			}
			else				
			if (fieldType instanceof RfBitVectorScalarType) {
				classifyMember(path + "." + f.getName(), fieldType, fdt, member4State, member2State, memberSigned, memberUnsigned);
			}
		}
	}
	
	// Called with member4State as twoState and member2State as fourState, so a type that LintUtils
	// reports as 4-state ends up in member4State. Every classified member enters exactly one state
	// map, but it may enter no sign map at all.
	private void classifyMember(String name, RfNamedElement fieldType, DataType fdt, 
			Map<String, RfNamedElement> twoState, Map<String, RfNamedElement> fourState, 
			Map<String, RfNamedElement> signedMap, Map<String, RfNamedElement> unsignedMap) {
		
		if (LintUtils.isFourStateType(fieldType, true)) {
			twoState.put(name, fieldType);
		} else {
			fourState.put(name, fieldType);
		}
		
		// sign 1 = signed, 2 = unsigned, 0 = not set (decided by the type's default)
		if ( (fdt.getSign() == 1) || (fdt.getSign() == 0 && LintUtilsConstants.INTEGER_SIGNED_TYPES.contains(fieldType.getName()))) {
			signedMap.put(name, fieldType);
		}
		else
		if ( (fdt.getSign() == 2) || (fdt.getSign() == 0 && LintUtilsConstants.INTEGER_UNSIGNED_TYPES.contains(fieldType.getName()))) {
			unsignedMap.put(name, fieldType);
		}
	}
	
	private void reportMixedMembers(RfStruct st, Map<String, RfNamedElement> minoritySigned, Map<String, RfNamedElement> majoritySigned, 
			String messageTitle, String unsignedString, String signedString) {
		// A hit is added only when both maps are non-empty. Entries come from HashMap iteration,
		// so the order of members inside the message is not fixed.
		if (!(minoritySigned.size() == 0) && !(majoritySigned.size() == 0)) {
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append(messageTitle);

			errorMessage.append(unsignedString);
			for (Map.Entry<String, RfNamedElement> e : majoritySigned.entrySet()) {
				errorMessage.append("\t'").append(e.getKey()).append("' of type '").append(describeType(e.getValue())).append("'\n");
			}
			
			errorMessage.append(signedString);
			for (Map.Entry<String, RfNamedElement> e : minoritySigned.entrySet()) {
				errorMessage.append("\t'").append(e.getKey()).append("' of type '").append(describeType(e.getValue())).append("'\n");
			}

			addHit(st, errorMessage.toString());
		}
	}

	// Returns the full name, replaced by 'enum' or 'struct' for struct-like types so that the
	// message names only the kind.
	private String describeType(RfNamedElement type) {
		String refNameStr = type.getFullName();
		
		if (type instanceof RfStruct && ((RfStruct) type).isEnum())
			refNameStr = "enum";
		
		if (type instanceof RfStruct && ((RfStruct) type).isStruct())
			refNameStr = "struct";
		
		return refNameStr;
	}
	
    private boolean isWaived(RfFileDef pp) {
    	if (pp == null)
    		return false;
    	
    	return project.getProjectWaivers().isPathWaived(pp.getParserPath(), this);
    }
}
