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

public interface XVlogContributorUtils {
	public static final String MINUS = "-";
	public static final String QUOTE = "'";

	/**
	 * Find a history item of a UVM component having a registration id of the one
	 * provided.
	 * 
	 * @return The {@link HistoryItem} of a class having the provided register id. <code>null</code>
	 *         if none was found.
	 */
	public static HistoryItem findTestHistoryItem(IProject project, String registerId) {

		// Null or empty inputs return null early, before any project lookup.
		if(project == null || registerId == null || "".equals(registerId)) {
			return null;
		}

		RfProject rfProject = getRfProject(project);

		if(rfProject == null) {
			return null;
		}

		RfClass allVlogClasses[] = rfProject.getAllClasses();
		if(allVlogClasses == null || allVlogClasses.length == 0) {
			return null;
		}

		// The UVM base class is tried first and the OVM one is the fallback; without either no
		// test can match.
		RfClass vlogBase = rfProject.getClass("uvm_test", false);
		if(vlogBase == null) {
			vlogBase = rfProject.getClass("ovm_test", false);
		}
		
		if(vlogBase == null) {
			return null;
		}
		
		// The first subclass whose factory register id equals registerId wins; later matches are
		// ignored.
		for(RfClass foundClass : allVlogClasses) {
			if(foundClass.hasParent(vlogBase)) {
				String computeXVMFactoryRegisterId = foundClass.computeXVMFactoryRegisterId();
				if(registerId.equals(computeXVMFactoryRegisterId)) {
					RfElementPath path = RfElementPath.path(foundClass);
					HistoryItem itemToReturn = VHHistoryItem.create(project.getName(), path);
					return itemToReturn;
				}
			}
		}

		return null;
	}
	
	/**
	 * Retrieves one {@link RfProject} instance based on the {@link IProject}
	 * received as input parameter.
	 */
	public static RfProject getRfProject(IProject project) {
		RfMixedLangProject mixed = 
		    RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		
		if(mixed == null) {
			return null;
		}
		
		// The Verilog side of a mixed-language project is picked by its nature id and cast to
		// RfProject.
		return (RfProject)mixed.getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
	}

	public static IRfNamedElement findClassByName(RfProject vlogProject, String registerType) {
		if(vlogProject == null || registerType == null || registerType.isEmpty()) {
			return null;
		}

		return vlogProject.getClass(registerType, false);
	}
	
	/**
	 * Evaluates the provided literal number in the context of the
	 * provided element (a bitvector / enum element serving as a type
	 * for the number).
	 */
	public static DVTNumber evaluateNumberLiteral(String literalText, IRfNamedElement containingElement, boolean allowContextReuse) {
		if(literalText == null || "null".equals(literalText)) {
			return null;
		}

		boolean negativeLiteral = false;
		// A quote marks a sized literal such as 8'hFF, which already carries its own width.
		boolean sizedLiteral = literalText.indexOf(QUOTE) > -1;
		// Every minus sign is stripped, not just a leading one, and the value is negated once at
		// the end.
		if(literalText.indexOf(MINUS) > -1) {
			literalText = DVTStringUtil.replace(literalText, MINUS, "", false);
			negativeLiteral = true;
		}

		BitVectorContext tempHelper =
			BitVectorContext.create(containingElement, false);

		// A scalar bit vector type supplies its own context, replacing the generic one.
		if(containingElement instanceof RfBitVectorScalarType) {
			RfBitVectorScalarType sBv = (RfBitVectorScalarType)containingElement;
			
			tempHelper = sBv.getBitVectorContext(null, null, containingElement);
		}

		// Enum-typed literals are treated as sized, so they are never prefixed with a width.
		if((containingElement instanceof RfStruct) && ((RfStruct)containingElement).isEnum()) {
			sizedLiteral = true;
		}

		// Prefix plain numbers with the width of the context
		if(!allowContextReuse && (sizedLiteral == false) &&
				(tempHelper != null) && (tempHelper.getBitVector() instanceof VlogBitVector)) {
			// Example: with a 16-bit context, "5" becomes "16'd5", so evaluation uses the context
			// width.
			literalText = tempHelper.getWidth() + "'d" + literalText;
		}

		ELParamValueScope valueScope = ELUtils.evaluate(STransformer.makeStandInImplicit(literalText,
		                                                                               IHidImplicitConstants.ImplicitType.QUA_NUMBER.id),
		                                              new IHidEvaluator.NullHidEvaluator(), tempHelper,
		                                              IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);

		if(valueScope == null) {
			// Evaluation failure is reported as an exception, unlike the null input case above.
			throw new IllegalStateException("Unable to evaluate number " + literalText);
		}

		DVTNumber scopeValue = valueScope.getValue();

		if(negativeLiteral == false) {
			return scopeValue;
		}

		// Negation is computed as 0 minus the value, so the result follows bit-vector arithmetic.
		return DVTNumber.subtract(VlogBitVector.ZERO, scopeValue);
	}

    public static IRfNamedElement findPackageByPrefix(String completionPrefix, XValueHolderFactory factory) {
    	if(completionPrefix == null) {
    		return null;
    	}
    	
        // Example: "pkg::cls" is reduced to "pkg"; a prefix without "::" is used whole.
        int firstDColon = completionPrefix.indexOf("::");

        if(firstDColon >= 0) {
            // Keep only the package name before the first "::"
            completionPrefix = completionPrefix.substring(0, firstDColon);
        }

        // The factory is assumed non-null; only a null prefix is guarded.
        IRfNamedElement foundPackage = factory.getModelProject().getPackageWithPrefix(null, completionPrefix, 1);

        return foundPackage;
    }
	
}
