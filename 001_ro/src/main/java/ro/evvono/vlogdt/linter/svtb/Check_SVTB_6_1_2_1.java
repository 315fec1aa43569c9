/*
 * For each packed struct in an unwaived file, reports every member whose type is not a one-bit
 * bit-vector scalar. Nested packed structs are checked recursively. When a nested struct yields
 * any hit, the outer member that holds it is flagged as well, so one bad field can produce a hit
 * at every nesting level. When allowFixedWidthEnums is set, enum-typed members are judged by their
 * base type through checkEnumMember. checkStructMembers and checkEnumMember return whether they
 * reported anything, and that flag is what the caller uses to decide whether to flag the enclosing
 * member.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * Packed struct members must be bit or logic
 */
@CheckVersion("3.1")
@CheckID("SVTB.6.1.2.1")
@CheckName("SVTB.6.1.2.1")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.STRUCT})
@CheckTitle("Packed struct members must be bit or logic")
@CheckDescription("When using packed struct the members must be bit types.\n" +
		"This prevents common mistakes of using integer types that are too large and mixed signed/unsigned types within the struct.\n\n" +

		"Examples:\n" +
		"typedef struct packed {\n\treal f; // not allowed\n\tint i; // not allowed\n\tbit x; // allowed\n} my_struct;\n\n" +
		
		"Check supports pre-waiving.")
public class Check_SVTB_6_1_2_1 extends OVMComplianceCheck {
	
    // Defaults to true. When it is set, enum members are judged only through checkEnumMember and
    // never reach isAllowedType.
    @CheckParameter(name = "allowFixedWidthEnums", description = "When true, members can be fixed width enum types.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
    private boolean allowFixedWidthEnums;
    
    // Defaults to false. When it is set, isAllowedType also accepts multi-bit scalars whose
    // getSign() returns 2.
    @CheckParameter(name = "allowUnsignedTypes", description = "When true, members can be unsigned types " +
    		"(unsigned byte, unsigned shortint, unsigned int, unsigned longint, unsigned integer, unsigned time).", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
    private boolean allowUnsignedTypes;
    
    public Check_SVTB_6_1_2_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
		// Unpacked structs are skipped at top level. They are reached only as members of a packed
		// struct, where they fail isAllowedType.
		for (RfStruct st : project.getAllStructs()) {
			
			if (!st.isPacked())
				continue;
			
			// This isWaived returns false for a null file, so structs without a file are still
			// checked.
			if (isWaived(st.getFile()))
				continue;
			
			checkStructMembers(st);
		}
    }
    
    /* 
     * Returns true if errors were found on the struct
     */
    private boolean checkStructMembers(RfStruct st) {
    	
		boolean hasError = false;
		
		// Checked once per struct, including once for each recursive call into a nested packed
		// struct.
		checkTimeout();
		
		// validate members
		List<RfField> enumList = st.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE); 
		// A struct with no members returns false, so an empty nested packed struct never flags its
		// parent.
		if ( (enumList == null) || (enumList.isEmpty()) )
			return hasError;
			
		for (RfField fd : enumList) {
			
			RfNamedElement fdType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) fd);
			
			if (fdType == null){
				// An unresolved type counts as an error, so it also causes the enclosing struct's
				// member to be flagged one level up.
				addHit(fd, "Unknown struct member type '" + fd.getName() + "'.");
				hasError = true;
				continue;
			}
			
			if (fdType instanceof RfStruct) {
				// allowed fixed width enum
				if (allowFixedWidthEnums && ((RfStruct) fdType).isEnum()) {
					// The loop continues whether or not an error was found, so enum members never
					// fall through to the general type test below.
					hasError |= checkEnumMember((RfStruct) fdType, fd); 
					continue;
				}
				
				// if inner is packed then check it
				else if (((RfStruct) fdType).isPacked()) {
					String fdTypeName = fdType.getFullName();
						
					// A packed enum reaches the else branch only when allowFixedWidthEnums is off,
					// because with the flag on it already took the branch above; in that case it
					// is flagged without any inspection of its base type.
					if (!((RfStruct) fdType).isEnum()) {
				
						// Hits on the inner fields are reported inside the recursive call; this
						// branch then adds one more hit on the outer field, labelled 'struct' when
						// the inner type isStruct.
						if (checkStructMembers( (RfStruct) fdType)) {
							if (((RfStruct) fdType).isEnum())
								fdTypeName = "enum";
							
							if (((RfStruct) fdType).isStruct())
								fdTypeName = "struct";
							
							addHit(fd, "Not allowed packed struct member '" + fd.getName() + "' of type '" + fdTypeName + "'.");
							
							hasError = true;
						}
					}
					else {
						addHit(fd, "Not allowed packed struct member '" + fd.getName() + "' of type 'enum'.");
						hasError = true;
					}
					
					continue;
				}
			}
			
			// This test is reached by scalar types, by unpacked structs and by non-packed enums
			// when allowFixedWidthEnums is off; only the scalar types can pass it.
			if (!isAllowedType(fdType)) {
				String fdTypeName = fdType.getFullName();
				
				if (fdType instanceof RfStruct && ((RfStruct) fdType).isEnum())
					fdTypeName = "enum";
				
				if (fdType instanceof RfStruct && ((RfStruct) fdType).isStruct())
					fdTypeName = "struct";
				
				addHit(fd, "Not allowed packed struct member '" + fd.getName() + "' of type '" + fdTypeName + "'.");
				
				hasError = true;
				continue;
			}
		}
		
		return hasError;
    }
    
    // A one-bit scalar passes regardless of its sign. A wider scalar passes only when
    // allowUnsignedTypes is true and getSign() is 2. Anything that is not an RfBitVectorScalarType
    // fails.
    private boolean isAllowedType(RfNamedElement type) {
		// not bit vector scalar type 
		if (!(type instanceof RfBitVectorScalarType))
			return false;
		
		// only the scalar types
		if ( ((RfBitVectorScalarType) type).getBitSize() == 1)
			return true;
		
		// unsigned allowed
		if (allowUnsignedTypes && ((RfBitVectorScalarType) type).getSign() == 2)
			return true;
		
		return false;
    }
    
    // Judges an enum by its base type and reports every hit on the member field, not on the enum
    // type. A missing base type, or a base that is not a one-bit scalar, nested packed struct or
    // nested enum, produces a hit.
    private boolean checkEnumMember(RfStruct enumType, RfField enumField) {
		boolean hasError = false;
		
		IRfNamedElement enumTypePredefType = enumType.getEnumBaseType();
		
		if (enumTypePredefType == null) {
			addHit(enumField, "Unknown enum type.");
			hasError = true;
			return hasError;
		}
		
		// A list-typed base is replaced by its element type, so the one-bit width test below looks
		// at the element type rather than at the list.
		if (enumTypePredefType instanceof RfListType) {
			enumTypePredefType = ((RfListType) enumTypePredefType).getAssociatedBaseType();
		}
		
		// struct - check it
		if (enumTypePredefType instanceof RfStruct && (((RfStruct) enumTypePredefType).isPacked() || ((RfStruct) enumTypePredefType).isEnum())) {
			if (((RfStruct) enumTypePredefType).isEnum()) {
				// An enum whose base is another enum recurses, and all hits still land on the
				// original field.
				hasError |= checkEnumMember( (RfStruct) enumTypePredefType, enumField);
			}
			else {
				hasError |= checkStructMembers( (RfStruct) enumTypePredefType);
			}
		}
		else
		if (!(enumTypePredefType instanceof RfNamedElement)) {
			// A base that is not an RfNamedElement is accepted silently, with no hit and a false
			// result.
			return hasError;
		}
		else
		// bit-vector scalar types
		if ( ((enumTypePredefType instanceof RfBitVectorScalarType) && ( ((RfBitVectorScalarType) enumTypePredefType).getBitSize() == 1))) {
			// scalar - return no error
		}
		// non-scalar types
		else {
			addHit(enumField, "Not allowed enum '" + enumField.getName() + "' of type '" + ((RfNamedElement) enumTypePredefType).getFullName() + "', only fixed width enums are allowed.");
			hasError = true;
		}
		
		return hasError;
    }

    // A null file counts as not waived, so the element is still checked.
    private boolean isWaived(RfFileDef pp) {
    	if (pp == null)
    		return false;
    	
    	return project.getProjectWaivers().isPathWaived(pp.getParserPath(), this);
    }
}
