/*
 * Reports fields whose type is an associative array with a wildcard index. runCheck visits every
 * element of the project and skips those whose file is waived. It passes each RfField that has a
 * declaration to checkField. checkField tests the field's own data type, then follows its chain of
 * type aliases. It records at most one hit per field.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("3.1")
@CheckID("SVTB.6.6.3.1")
@CheckName("SVTB.6.6.3.1")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.PERFORMANCE, RuleLabel.ARRAY})
@CheckTitle("Do not use the wildcard index")
@CheckDescription(
		"Do not use the wildcard (*) index. This can have a performance impact.\n" +
				"Since any key type is allowed, any time an item is stored in the queue, " +
				"the simulator must use a dynamic key type that can be any number of bits. " +
				"During a lookup or search, the simulator must dereference the dynamic keys to " +
				"check against the input key and this adds unnecessary overhead.\n" +
				"Always use explicit types for a key of associative arrays so that the array can be iterated " +
				"using foreach and other associative array methods\n" +
				"\n" +
				"Examples:\n" +
				"int good_array[ integer ];  // allowed\n" +
				"int bad_array[ * ]; // not allowed\n" +
				"\n" +
				"Check supports pre-waiving."
)
public class Check_SVTB_6_6_3_1 extends OVMComplianceCheck {

	
	public Check_SVTB_6_6_3_1(OVMProject project, OVMComplianceCategory complianceCategory)
	{
		super(project, complianceCategory);
	}
	
	@Override
	public void runCheck() {

		project.getRfProject().accept(element -> {
			checkTimeout();
			// Waiver is tested on the element's file before any type test, so elements of waived
			// files are never examined; a null file counts as not waived.
			if (isWaived(element.getFile())) 
			{
				return true;
			}
				
			// Fields with no declaration are ignored, so only declared fields reach checkField.
			if (element instanceof RfField && ((RfField) element).getDeclaration() != null) {
				checkField((RfField) element);
			}
			
			return true;			
		});
		
	}

	private void checkField(RfField field) {

			// Starts at the field itself, which is cast to RfAssociatedType on the first pass, and
			// returns after the first hit, so a field yields at most one hit.
			IRfNamedElement associatedType = field;
			do 
			{
				if(hasWildcardIndex(((RfAssociatedType)associatedType).getDataType())) 
				{
					addHit(field, "'"+field.getName()+"' uses wildcard (*) index");
					return;
				}
				// The loop continues only while the next associated type is an RfTypeAlias. A
				// non-alias associated type ends the loop without its own data type being tested,
				// so a chain such as alias of alias of a wildcard array is caught at the alias
				// level.
				associatedType = ((RfAssociatedType)associatedType).getAssociatedType();

			} while (associatedType!=null && associatedType instanceof RfTypeAlias);
	}


	private boolean hasWildcardIndex(DataType dataType) {
		
		// A missing data type is treated as having no wildcard index.
		if (dataType == null)
		{
			return false;
		}
		
		return dataType.isAssociativeWildcardArrayForCompliance();
	}
	
	private boolean isWaived(RfFileDef rfFileDef) {
		
		if(rfFileDef == null) 
		{
			return false;
		}
		
		// Waivers are matched on the file's parser path for this particular check.
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
	
}
