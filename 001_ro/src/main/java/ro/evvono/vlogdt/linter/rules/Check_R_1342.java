/*
 * Reports module parameters and ports whose type is not among a fixed set of SV-VHDL compatible
 * names. runCheck walks every module outside waived files, checks its parameters directly and then
 * its ports through PortDeclarationVisitor. Both paths call describeCustomType, which returns null
 * for compatible or unresolvable types and otherwise the declared and associated type texts used
 * to word the hit. Enum types are judged by their base type, found by resolveEnumBaseType after
 * following type aliases.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

@CheckVersion("24.1.19")
@CheckID("R.1342")
@CheckName("R.1342")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.PARAMETER, RuleLabel.DESIGN })
@CheckTitle("Do not use parameters or ports of types that are not SV-VHDL compatible")
@CheckDescription("This check flags module parameters or ports of types which are not supported across SV-VHDL.\n" +
		"The following types are supported: logic, bit, int/integer, real, enumeration of integer type.\n" +
		"Modules with parameters or ports of unsupported types cannot be instantiated in the VHDL code of a mixed language project.\n" + "\n" +
		"Examples:\n" + "\n" +
		"module my_module\n" +
		"    #( parameter shortint p1, // not allowed\n" +
		"       parameter int p2)      // allowed\n" +
		"     ( shortint foo,          // not allowed\n" +
		"       int goo );             // allowed\n" + "\n" +
		"Check supports pre-waiving."
		) 
public class Check_R_1342 extends OVMComplianceCheck {

	// Compared against the name of the resolved type. An enum passes when its base type resolves
	// to one of these names.
	private final Set<String> compatibleTypeNames = new HashSet<>(Arrays.asList(new String[]{"bit", "int", "integer", "logic", "real"}));
	
	public Check_R_1342(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		for (RfModule module : project.getRfProject().getAllModules()) {
			// A waived module file skips both the parameter loop and the port visit for that
			// module. Ports are also tested again against their own file.
			if (isSkippedFile(module.getFile().getParserPath())) 
				continue;

			checkTimeout();
			
			List<RfField> parameterDeclarations = module.getParametersWithPrefix("", 384, 2, 1);

			// a module without parameters still has its ports visited
			if (parameterDeclarations == null || parameterDeclarations.isEmpty())
				parameterDeclarations = Collections.emptyList();

			for (RfField field : parameterDeclarations) { 

				// get the actual type for the parameters
				CustomTypeInfo typeInfo = describeCustomType(field);

				if (typeInfo == null)
					continue;

				String message;
				
				// Equal texts use the short message naming the offending type. Different texts, as
				// when an enum base name is appended, use the custom-type message naming both.
				if (typeInfo.getDeclaredType().equals(typeInfo.getAssociatedType())) 	
					message = "Type '" + typeInfo.getDeclaredType() + "' is not compatible across SV-VHDL!";
				else 
					message = "Custom defined type '" + typeInfo.getDeclaredType() + "' with associated data type '" + typeInfo.getAssociatedType() + "' is not compatible across SV-VHDL!";


				addHit(field, message);
			}
			
			
			// Ports are checked after the parameter loop, for every module.
			module.accept(project.getRfProject(), new PortDeclarationVisitor());
		}

	}

	// Acts only on ports that have a file outside waived paths, and returns true on every path.
	// Each reported port gets the same two-way message choice as parameters.
	private class PortDeclarationVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement element) {

			if (!(element instanceof RfPort)) 
				return true;

			if (element.getFile() == null)
				return true;
			
			ParserPath path = element.getFile().getParserPath();

			// check for skipped files
			if (isSkippedFile(path)) 
				return true;

			checkTimeout();

			// get the actual type for the ports
			CustomTypeInfo typeInfo = describeCustomType((RfAssociatedType)element);

			if (typeInfo == null)
				return true;

			String message;

			if (typeInfo.getDeclaredType().equals(typeInfo.getAssociatedType())) 	
				message = "Type '" + typeInfo.getDeclaredType() + "' is not compatible across SV-VHDL!";
			else 
				message = "Custom defined type '" + typeInfo.getDeclaredType() + "' with associated data type '" + typeInfo.getAssociatedType() + "' is not compatible across SV-VHDL!";

			addHit(element, message);

			return true;
		}

	}

	// Resolves in this order: the associated element, then the enum base type for a struct, then
	// the default-signed scalar for a bit-vector scalar, and only then the name test. A null at
	// any step returns null, so unresolvable types are never reported.
	public CustomTypeInfo describeCustomType(RfAssociatedType element) {

		
		RfNamedElement associatedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) element);

		if (associatedElement == null) 
			return null;

		// used to build the description for the enum declarations
		StringBuilder builder = new StringBuilder();

		// A struct that is not an enum, or has no file, yields null from resolveEnumBaseType and
		// is not reported.
		if (associatedElement instanceof RfStruct)  {
			
			associatedElement = resolveEnumBaseType((RfStruct)associatedElement);
			
			if (associatedElement == null)
				return null;

			// build the full description
			builder
			.append(" ")
			.append(associatedElement.getName());

		}
			

		// The name tested against compatibleTypeNames is that of the scalar with default sign, not
		// the original bit-vector scalar.
		if (associatedElement instanceof RfBitVectorScalarType) 
			associatedElement = ((RfBitVectorScalarType) associatedElement).getScalarWithDefaultSign();

		// compatible types are not reported
		if (associatedElement == null || compatibleTypeNames.contains(associatedElement.getName())) 
			return null;

		// The declared text comes from the element's data type and the associated text from
		// LintUtils.fullTypeData. Both must exist, or nothing is reported.
		DataType dataType = element.getDataType();

		if (dataType == null)
			return null;
		
		LintUtils.FullTypeData fullTypeData = LintUtils.fullTypeData(element);
		
		if (fullTypeData == null || fullTypeData.getType() == null)
			return null;

		// add the type of the reference
		builder.insert(0, fullTypeData.getType().toString());

		return new CustomTypeInfo(dataType.toString(), builder.toString());
	}
	


	/** The enumeration type will be extracted from the enumeration declaration. It needs to be of integer type for compatibility.
	 * @param associatedStruct - the struct associated with the enumeration
	 * @return the enumeration base type, or null if it cannot be resolved
	 */	
	public RfNamedElement resolveEnumBaseType(RfStruct associatedStruct) {

		
		if (!associatedStruct.isEnum())
			return null;
		
		if (associatedStruct.getFile() == null)
			return null;
		

		// resolve type aliases down to the actual base type
		IRfNamedElement enumBaseType = associatedStruct.getEnumBaseType();

		// Follows alias chains of any length. For example, an enum based on a typedef of another
		// typedef ends at the element the last alias points to.
		while(enumBaseType instanceof RfTypeAlias) 
			enumBaseType = ((RfTypeAlias) enumBaseType).getAssociatedType();

		// A result that is not an RfNamedElement after resolution, including null, gives null and
		// so no report.
		if (!(enumBaseType instanceof RfNamedElement))
			return null;

		return (RfNamedElement)enumBaseType;
	}

	// Holds the two texts returned by describeCustomType: the declared data type text and the
	// associated type text, which carries an appended base name for enums.
	static class CustomTypeInfo {

		private String declaredType;
		private String associatedType;


		public CustomTypeInfo(String declaredType, String associatedType) {
			this.declaredType = declaredType;
			this.associatedType = associatedType;
		}

		public String getDeclaredType() {
			return declaredType;
		}

		public String getAssociatedType() {
			return associatedType;
		}
	}

	// Shared by the module loop and the port visitor; it asks the project waivers whether this
	// check is waived for the path.
	public boolean isSkippedFile(ParserPath path) {
		return this.project.getProjectWaivers().isPathWaived(path, this);
	}
}
