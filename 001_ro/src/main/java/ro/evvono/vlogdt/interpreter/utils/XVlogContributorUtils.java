/*
 * Looks up the Verilog model of an Eclipse project, finds the test class registered under a given
 * test name, and parses number strings. A number is parsed by evaluating it in the bit-vector
 * context of a target element. getVlogProject is the shared entry point used by the other lookups,
 * and every lookup answers null on missing input.
 */
package ro.evvono.vlogdt.interpreter.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;

public interface XVlogContributorUtils{
	public static final String MINUS = "-";
	public static final String APOSTROPHE = "'";


	/**
	 * Uses the first class found that derives from uvm_test, or from ovm_test when uvm_test is
	 * absent, and whose factory register id equals testName. It returns null when no such base or
	 * class exists.
	 */
	static HistoryItem findTestClassHistoryItem (IProject project, String testName){
		if(project==null||testName==null||"".equals(testName)){
			return null;
		}else{
			RfProject v=getVlogProject(project);
			if(v==null){
				return null;
			}else{
				RfClass classes []= v.getAllClasses();
				if(classes==null||classes.length==0){
					return null;
				}else{
					RfClass testBase=v.getClass("uvm_test", false);
					if(testBase==null){
						testBase=v.getClass("ovm_test", false);
					}
					if(testBase==null){
						return null;
					}
					for(RfClass actual:classes){
						if(actual.hasParent(testBase)){
							String registerId=actual.computeXVMFactoryRegisterId();
							if(testName.equals(registerId)){
								RfElementPath path=RfElementPath.path(actual);
								return VHHistoryItem.fromProjectAndPath(project.getName(), path);
							}
						}
					}
					return null;
				}
			}
		}
	}
	
	static RfProject getVlogProject (IProject project){
		// Returns null when the manager holds no mixed-language project for this project.
		// Otherwise it casts the project's Verilog part to RfProject.
		RfMixedLangProject rflp=RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if(rflp==null){
			return null;
		}else{
			return (RfProject)rflp.getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
		}
	}
	
	static IRfNamedElement getClassByName (RfProject v, String className){
		if(v==null||className==null||className.isEmpty()){
			return null;
		}else{
			return v.getClass(className, false);
		}
	}

	public static DVTNumber parseNumber(String field,
			IRfNamedElement base, boolean forceUnsigned) {
		// The literal string "null" is treated like a null field, so the method returns null.
		if (field != null && !"null".equals(field)) {
			boolean basicNum = true;
			boolean negative = false;
			// An apostrophe marks an already based or sized literal, so no decimal prefix is added
			// later.
			if (field.indexOf(APOSTROPHE) > -1) {
				basicNum = false;
			}
			// A minus anywhere sets negative. The sign is removed before evaluation and applied at
			// the end.
			if (field.indexOf(MINUS) > -1) {
				negative = true;
				field = DVTStringUtil.replaceWholeWord(field,
						MINUS, "", false);
			}
			BitVectorContext context = BitVectorContext.forElement(base, false);
			if( base instanceof RfBitVectorScalarType){
				RfBitVectorScalarType bv = (RfBitVectorScalarType)base;
				// A bit-vector scalar type supplies its own context in place of the generic one
				// from forElement.
				context = bv.getBitVectorContext(null, null, base);
			}
			if(base instanceof RfStruct){
				RfStruct s = (RfStruct)base;
				// Enum values are not given a sized prefix.
				if(s.isEnum()){
					basicNum = false;
				}
			}
			// Plain numbers get the sized decimal prefix of the target type
			if(!forceUnsigned){
				if(basicNum&&context!=null&&context.getNumber() instanceof VlogBitVector){
					// For example, "-5" for an 8-bit vector type becomes "8'd5" here. It is then
					// evaluated and subtracted from 32-bit zero below.
					field = context.getWidth()+"'d"+field;					
				}
			}
			ELParamValueScope scope = ELUtils.evaluateHidObject(STransformer.makeStandInImplicit(field,	IHidImplicitConstants.ImplicitType.QUA_NUMBER.id), new IHidEvaluator.NullHidEvaluator(), context, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
			if (scope != null) {
				DVTNumber number = scope.getNumber();
				if (negative) {
					// The number is negated as zero minus the value, using a 32-bit zero.
					number = DVTNumber.minus(
							VlogBitVector.ZERO_32, number);
				}
				return number;
			} else {
				// A string that cannot be evaluated throws instead of returning null, which is
				// kept for null input only.
				throw new IllegalStateException(
						"Unable to evaluate number " + field);
			}
		} else {
			return null;
		}
	}

	static IRfNamedElement findPackageByPrefix (String prefix, XValueHolderFactory factory){
		if(prefix==null){
			return null;
		}
		// Keeps only the part before the first "::", so "pkg::cls" looks up packages with the
		// prefix "pkg".
		int ind=prefix.indexOf("::");
		if(ind>=0){
			prefix=prefix.substring(0, ind);
		}
		return getVlogProject(factory.getProject()).getPackageWithPrefix(prefix, 1);
	}
	
}
