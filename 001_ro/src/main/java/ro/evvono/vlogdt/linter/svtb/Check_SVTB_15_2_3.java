package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.NamedElementAndString;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Object Arrays must be initialized prior to randomization.<br>
 * If constrained, the array may be resized with existing elements preserved (up
 * to the new size).<br>
 * <br>
 * In order to allow randomization of objects in arrays, the objects will need
 * to be constructed up to the maximum possible size in the array before
 * randomization.<br>
 * Do this in the constructor or pre_randomize().<br>
 * <br>
 * It does not apply to associative arrays.<br>
 * <br>
 * Example:<br>
 * rand my_class data[];<br>
 * constraint db { data.size() &lt;= 16; }<br>
 * function new();<br>
 * &nbsp;&nbsp;data = new[ 16 ];<br>
 * &nbsp;&nbsp;foreach( data[ndx] ) begin<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;data[ndx] = new();<br>
 * &nbsp;&nbsp;end<br>
 * endfunction: new<br>
 * <br>
 * Example (when a separate length member is present):<br>
 * rand bit [7:0] len;<br>
 * rand my_class data[];<br>
 * constraint db {<br>
 * &nbsp;&nbsp;data.size() == len; // constrains the array size to 0 to 255<br>
 * }<br>
 * function void pre_randomize();<br>
 * &nbsp;&nbsp;data = new[ 255 ]; // due to 8 bit length<br>
 * &nbsp;&nbsp;foreach( data[ndx] ) begin<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;data[ndx] = new();<br>
 * &nbsp;&nbsp;end<br>
 * endfunction: pre_randomize<br>
 * <br>
 * Implementation Notes:<br>
 * Linter only checks that classes which declare an object array and constrain
 * that array size also construct array and at least some element is assigned.
 */
@CheckDate("2013-05-30")
@CheckID("SVTB.15.2.3")
@CheckName("SVTB.15.2.3")
@CheckTitle("Object Arrays must be initialized prior to randomization")
@CheckDescription("If constrained, the array may be resized with existing elements preserved (up to the new size).\n"
		+ "In order to allow randomization of objects in arrays, the objects will need to be constructed up to the "
		+ "maximum possible size in the array before randomization.\n"
		+ "Do this in the constructor or pre_randomize().\n" + "It does not apply to associative arrays.\n"
		+ "Example:\n" + "rand my_class data[];\n" + "constraint db { data.size() <= 16; }\n" + "function new();\n"
		+ "  data = new[ 16 ];\n" + "  foreach( data[ndx] ) begin\n" + "    data[ndx] = new();\n" + "  end\n"
		+ "endfunction: new\n" + "Example (when a separate length member is present):\n" + "rand bit [7:0] len;\n"
		+ "rand my_class data[];\n" + "constraint db {\n" + "  data.size() == len; // constrains the array size to 0 to 255\n" + "}\n"
		+ "function void pre_randomize();\n" + "  data = new[ 255 ]; // due to 8 bit length\n"
		+ "  foreach( data[ndx] ) begin\n" + "    data[ndx] = new();\n" + "  end\n" + "endfunction: pre_randomize\n"
		+ "Implementation Notes:\n"
		+ "Linter only checks that classes which declare an object array and constrain that array size "
		+ "also construct array and at least some element is assigned.")
public class Check_SVTB_15_2_3 extends OVMComplianceCheck {

	public Check_SVTB_15_2_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement classs : this.project.getAllNonXVMClasses()) {
			List<RfConstraint> constraints = classs.getConstraintsWithPrefix("", 2, 1);

			if (constraints == null || constraints.isEmpty()) {
				continue;
			}
			checkTimeout();

			// keep here the arrays with size contraints
			NullProtectedList<RfField> sizeConstraintArrays = new NullProtectedList<RfField>();

			// look for size constraints
			for (RfConstraint constraint : constraints) {
				List<RfFunctionCall> functionCalls = constraint.getFunctionCallsWithPrefix("", 2);
				if (functionCalls == null || functionCalls.isEmpty()) {
					continue;
				}

				for (RfFunctionCall call : functionCalls) {
					/*
					 * We are only concern about size(), so
					 * we're looking only for calls which 
					 * name ends with '.size'
					 */
					if(!call.getName().endsWith(".size"))
						continue;
					
					NamedElementAndString callerPair = LintUtils.getCallQualifiedElement(call);					
					if (callerPair == null || !(callerPair.getElement() instanceof RfNamedElement))
						continue;
					RfNamedElement field = (RfNamedElement) callerPair.getElement();
					// Only care about the arrays from local class:
					if (!classs.equals(field.getEnclosingScope()))
						continue;

					// contains() stops an array from being collected twice when several
					// constraints use its size.
					if(!sizeConstraintArrays.contains(field)) {
						// The cast assumes the enclosing-scope test above leaves only RfField
						// elements.
						IRfNamedElement fieldType = ((RfField)field).getAssociatedType();
						if(fieldType==null || !(fieldType instanceof RfListType))
							continue;						
						
						boolean isDynamicArrayOrQueue = (fieldType instanceof RfListType && ((RfListType)fieldType).isDynamicArray())
								|| fieldType instanceof RfListType && ((RfListType)fieldType).isQueue();
						
						if(!isDynamicArrayOrQueue)
							continue;
						
						// The element type must be a class; arrays of other element types do not
						// need their elements built.
						IRfNamedElement arrayType = ((RfListType)fieldType).getAssociatedType();
						if(arrayType==null || !(arrayType instanceof RfClass))
							continue;							
						
						// it should be an array of objects, check if array constructed in methods constructor/pre_randomize() 						
						sizeConstraintArrays.add((RfField)field);
					}
				}
			}

			if (!sizeConstraintArrays.isEmpty()) {
				for (RfField array : sizeConstraintArrays) {
					boolean constructed = false;
					// Look up the class constructor:
					RfFunction constructor = classs.getConstructorWithPrefix("new", 1, 1,
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					if(constructor!=null) {
					// Check its new function calls:
						constructed = checkArrayConstructionInMethod(constructor, array);
					}
				
					// Either method alone is enough; the array and the element must be built in
					// the same method, because the two are never combined across methods.
					if (constructed) continue;
					
					// No correct construction in constructor so check pre_randomize
					RfFunction pre_randomize = classs.getFunctionWithPrefix("pre_randomize", 1, 1,
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);					
					if(pre_randomize!=null) {
						constructed = checkArrayConstructionInMethod(pre_randomize, array);
					}
					if(!constructed)
						addHit(array, "Object array '" +array.getName()
							+ "' is constrained but not initialized");
				}
			}
		}
	}

	/**
	 * Check if both the array and at least one of its elements are constructed in given method
	 */
	private boolean checkArrayConstructionInMethod(RfFunction method, RfField array) {
		boolean arrayConstructed = false, elementConstructed = false;
		// Only calls named new are looked at, so an array filled in any other way counts as not
		// constructed.
		List<RfFunctionCall> calls = method.getFunctionCallsWithPrefix("new", 1);
		if(calls==null)
			return false;
		
		for(RfFunctionCall call:calls) {
			NamedElementAndString ns = call.getLeftValueElementAndSelect();
			if(ns==null)
				continue;
			if(!array.equals(ns.getElement()))
				continue;
			// found a 'new' constructions for this array, check if it's construction or elements construction:
			if(ns.getSelect()==null || ns.getSelect().isEmpty()) {
				//array assigned
				arrayConstructed = true;
			}
			else {				 
				 // element assigned
				 elementConstructed =true;  
			}
		}
		if (arrayConstructed && elementConstructed)
			return true;
		return false;
	}
}
