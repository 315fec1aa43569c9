/*
 * Flags calls of the predefined array method sum that lack a 'with' clause in every constraint of
 * the project. runCheck skips constraints with no file or a waived path and hands each remaining
 * constraint to a fresh LocalConstraintVisitor, which narrows visited hids to sum calls and adds
 * hits. A nonzero allowTypesWithWidth also makes it skip sums over arrays whose evaluated size is
 * above that limit. For this, runCheck first fills elManager, elMemory and elabSpecs, which
 * isWiderThanLimit and buildSpecInfo then read; with the limit at 0 these fields stay null and are
 * never read.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTUnpackedArray;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.2.23")
@CheckID("R.1356")
@CheckName("R.1356")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.ARRAY, RuleLabel.PREDEFINED_METHOD, RuleLabel.CONSTRAINT })
@CheckTitle("Do not use .sum without a 'with' clause")
@CheckDescription("The result of array.sum may overflow, because it defaults to the width of the array elements. This may lead to unexpected results.\n"
		+ "It is recommended to explicitly specify the desired width using a 'with' clause.\n\n"
		+ "Example:\n\n"
		+ "rand bit a1[5], a2[5];\n\n"
		+ "constraint c {\n"
		+ "\ta1.sum() with ( byte'(item) ) > 0 // allowed\n"
		+ "\ta2.sum() > 0\t\t\t\t\t  // not allowed\n"
		+ "}\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1356 extends OVMComplianceCheck {
	// Zero disables the width filter. Any other value skips calls whose summed array evaluates
	// strictly wider: with a limit of 8, a size of 16 is skipped, while sizes 8 and 4 are still
	// reported.
	@CheckParameter(description = "Skip checking types with a width greater than the specified value. No types are skiped if the specified value is 0.", name = "allowTypesWithWidth",
			type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "0")
	private int allowTypesWithWidth;
	
	// Built in runCheck only when the limit is nonzero; it backs every evaluator and guardian
	// created in isWiderThanLimit and buildSpecInfo.
	private ELManager elManager;
	private ELParamValuesHidEvaluator paramEvaluator;
	// Linter elaboration specializations, looked up here by enclosing module; the values of each
	// inner map supply evaluators and hierarchy paths.
	private Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> elabSpecs;
	// Resolves hierarchy paths to instances in buildSpecInfo.
	private IELMemory elMemory;

	// visit casts each visited object to RfHid, and checkHid returns true on every path, whether
	// or not a hit was added.
	private final class LocalConstraintVisitor extends RfHidVisitor {
		/**
		 * Used by isWiderThanLimit as the scope of its evaluator with empty parameter values.
		 */
		private IRfNamedElement scope;

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}
		
		public boolean checkHid(RfHid hid) {
			if (!hid.isMethodCall(false))
				return true;

			if (!(hid.getElement() instanceof RfPredefinedFunction))
				return true;

			if (!hid.getElement().getName().equals("sum"))
				return true;
			
			// The width test runs before the with-clause test, so a sum over a wide enough array
			// is skipped even without a with clause.
			if (allowTypesWithWidth != 0 && isWiderThanLimit(hid))
					return true; 
				
			// With accesses, only the first one decides: a with clause exempts the call, and
			// otherwise the access's text fills the message.
			if (hid.hasAccesses()) {
				HidAccess hidAccess = hid.getFirstAccess();
				if (!(hidAccess instanceof RfHidAccessArgs))
					return true;

				RfHidAccessArgs rfHidAccessArgs = (RfHidAccessArgs) hidAccess;

				if (rfHidAccessArgs.hasWithClause())
					return true;

				addHits(parserPath, hid, MessageFormat.format(sumWithoutWithMessage, hidAccess));
			} else {
				// Without accesses, the parent hid's name builds the message (a parent named a2
				// gives a2.sum); a sum with no parent hid is not reported.
				Hid parentHid = hid.getParentHid();
				if (parentHid == null)
					return true;

				String message = parentHid.getName() + ".sum";
				message = MessageFormat.format(sumWithoutWithMessage, message);

				addHits(parserPath, hid, message);
			}

			return true;
		}
		
		/**
		 * Returns false, so the call is still reported, unless the parent hid is a typed element
		 * under a field or function and its top hid also names a field or function.
		 * Specializations are evaluated when both elements lie in modules, the top module has
		 * specializations, and the parent's packed dimensions reference a parameter port;
		 * otherwise the size is evaluated once with empty parameter values.
		 */
		public boolean isWiderThanLimit(RfHid hid) {
			Hid parentHid = hid.getParentHid();
			if(!(parentHid instanceof RfHid))
				return false;
			
			RfHid parentRfHid = (RfHid) parentHid;
			IRfNamedElement parentElement = parentRfHid.getElement();
			
			if (!(parentElement instanceof RfAssociatedType))
				return false;
			if (!(parentRfHid.getAncestorHid().getElement() instanceof RfField) && 
					!(parentRfHid.getAncestorHid().getElement() instanceof RfFunction))
				return false;
			
			Hid topHid = findTopHid(parentRfHid);
			if (topHid == null)
				return false;
			if (!(topHid.getElement() instanceof RfField) && !(topHid.getElement() instanceof RfFunction))
				return false;
			IRfNamedElement topElement = topHid.getElement();
			IRfScopeElement rfTopElementModule = topElement.getEnclosingScope(RfModule.class);
			IRfScopeElement rfParentElementModule = parentElement.getEnclosingScope(RfModule.class);

			ELParamValuesHidEvaluator paramEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(scope, null, elManager);
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, parentElement, null, true, elManager);
			
			if (rfTopElementModule != null && rfParentElementModule != null
					&& elabSpecs.get(rfTopElementModule) != null && !elabSpecs.get(rfTopElementModule).isEmpty()
					&& hasPackedDimension(parentElement)) {
				Map<ELSpecializationWrapper, ELSpecializationWrapper> specsMap = elabSpecs.get(rfTopElementModule);
				// ret starts true, so the result is true only if every evaluable specialization
				// came out wider. The first specialization that is not wider stops the loop with
				// false. If none can be evaluated, the call counts as wider and is skipped.
				boolean ret = true;
				for (ELSpecializationWrapper specializationWrapper : specsMap.values()) {
					IHidEvaluator specializationDataWiderEvaluator = specializationWrapper.getHidEvaluator(elManager);
					if(specializationDataWiderEvaluator instanceof ELParamValuesHidEvaluator && specializationWrapper.hierarchyPaths != null) {
						// The parent module's specializations may supply an evaluator for the top
						// element; this specialization's hierarchy paths are the prefixes
						// buildSpecInfo matches.
						SpecInfo specInfo = buildSpecInfo(topHid, topElement, 
								elabSpecs.get(rfParentElementModule),
								specializationDataWiderEvaluator, specializationWrapper.hierarchyPaths);
						IHidEvaluator ftDataWiderEvaluator = specInfo.getEvaluator();
						if (ftDataWiderEvaluator instanceof ELParamValuesHidEvaluator) {
							IELParamValue ftDataWideValue = XUtils.getSelectProxy(ELUtils.evaluateHidObjectForSize(parentHid, ftDataWiderEvaluator, parentElement, guardian));
							ret = unpackedWidth(ftDataWideValue) > allowTypesWithWidth;
							if (ret == false) // stop at the first specialization that is not wider than the limit
								break;
						}
					}
				}
				return ret;
			}

			// A size of 16 against a limit of 8 returns true here, which suppresses the hit.
			IELParamValue ftDataWideValue = XUtils.getSelectProxy(ELUtils.evaluateHidObjectForSize(parentHid, paramEvaluator, parentElement, guardian));
			return unpackedWidth(ftDataWideValue) > allowTypesWithWidth;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}
	}

	public Check_R_1356(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (allowTypesWithWidth != 0) {
	        RfProject rfProject = this.project.getRfProject();
	        this.elManager = new ELManager(rfProject.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE, ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), new HashSet(), false), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
	        this.elMemory = RfMixedLangManager.getInstance().getELMemory(this.project.getProject());
	        this.elabSpecs = rfProject.getMixedLangProjectParent().getLinterElabSpecs();
		}
		
		RfConstraint[] constraints = project.getRfProject().getAllConstraints();

		for (RfConstraint constraint : constraints) {
			RfFileDef constraintFileDef = constraint.getFile();
			if (constraintFileDef == null)
				continue;

			ParserPath path = constraintFileDef.getParserPath();
			if (isPathSkipped(path))
				continue;

			checkTimeout();
			// A new visitor per constraint means no scope carries over between constraints.
			constraint.visitHidObject(null, new LocalConstraintVisitor());
		}
	}

	// Walks up the parent chain and returns the first ancestor whose element is an RfInstance, or
	// the outermost hid if there is none. For i.f.arr, where i names an instance, the result is i.
	private Hid findTopHid(RfHid hid) {
		Hid parentHid = (Hid)hid;
		while(parentHid != null) {
			if(parentHid.getParentHid() != null)
				if(parentHid.getParentHid().getElement() instanceof RfInstance)
					return parentHid.getParentHid();
			if(parentHid.getParentHid() == null)
				return parentHid;
			parentHid = parentHid.getParentHid();
		}
		return null;
	}

	// The caller has already checked that the element is an RfAssociatedType. A missing data type
	// or dimension list gives false; otherwise the result is whether the packed dimensions
	// reference a parameter port.
	public boolean hasPackedDimension(IRfNamedElement parentElement) {
		RfAssociatedType rfTypedElement =  (RfAssociatedType) parentElement;
		DataType parentElementDataType = rfTypedElement.getDataType();
		if (parentElementDataType == null) return false;
			
		List<IndexType> dimensionsList = parentElementDataType.getPackedDimension();
		if (dimensionsList == null) return false;
		
		return dependsOnParameter(dimensionsList);
	}

	// Returns true at the first dimension that references a parameter. A range that is neither a
	// hid nor an operator with exactly one right-hand value ends the scan with false, even if a
	// later dimension would match.
	private boolean dependsOnParameter(List<IndexType> dimensionsList) {
		boolean ret = false;
		
		for (int i = 0; i < dimensionsList.size(); i++) {
			IndexType msb = dimensionsList.get(i);
			
			if (msb.getRangeObject() instanceof RfHid)
			{	
				ret = ret || referencesParameter(msb.getRangeObject());
				if (ret == true) break;
				continue;
			}
			else {
				if ( msb.getRangeObject() instanceof RfHidOperator) {
					// operators are inspected below
				} else return false;
			}
			
			RfHidOperator operator = (RfHidOperator) msb.getRangeObject();
			ListContainer rhValues = operator.getRHValues();
			
			if (rhValues != null && rhValues.size() == 1) {
					IHidObject lhValue = operator.getLHValue();
					ret = ret || referencesParameter(lhValue) || referencesParameter((IHidObject) rhValues.get(0));
					if (ret == true) break;
			} else 	return false;
		}
		return ret;
	}
	
	// Matches a hid that names a parameter-port field. An operator with one right-hand value
	// matches if either side matches, and an access matches if any of its selects does.
	private boolean referencesParameter(IHidObject hidToCheck) {
		if (hidToCheck instanceof RfHid && ((RfHid) hidToCheck).getElement() instanceof RfField
				&& ((RfField) ((RfHid) hidToCheck).getElement()).isInParameterPortList()) {
			return true;
		}
		
		if (hidToCheck instanceof RfHidOperator) {
			RfHidOperator operator = (RfHidOperator) hidToCheck;
			ListContainer rhValues = operator.getRHValues();
			
			if (rhValues != null && rhValues.size() == 1) {
				IHidObject lhValue = operator.getLHValue();
				if (referencesParameter(lhValue) || referencesParameter((IHidObject) rhValues.get(0)))
					return true;
			}
			return false;
		}
		
		if (hidToCheck instanceof RfHidAccess) {
			List<? extends IHidObject> participants = HidUtils.getSelects(hidToCheck);
			if (participants != null && !participants.isEmpty()) {
				boolean ret = false;
				Iterator<? extends IHidObject> iter = participants.iterator();
				while(iter.hasNext()) {
					IHidObject aux = iter.next();
					ret|=referencesParameter(aux);
					if (ret == true) break;
				}
				return ret;
			}	
		}
		return false;
	}

	// A specialization qualifies when a path's instance is the top element, some path of the outer
	// specialization prefixes it, and the path text contains the top hid's text. The last
	// qualifying path sets the evaluator, while all qualifying paths are appended. With no match,
	// or an empty map, the initial evaluator is kept.
	private SpecInfo buildSpecInfo(Hid topHid, IRfNamedElement topRfElement, Map<ELSpecializationWrapper, ELSpecializationWrapper> elabSpecsMap, 
			IHidEvaluator initialEvaluator ,ArrayBlockingQueue<ElementPath> orphanedPathsHierarchy) {
		SpecInfo specInfo = new SpecInfo();
		
		if (elabSpecsMap == null || elabSpecsMap.isEmpty()) {
			specInfo.setEvaluator(initialEvaluator);
			return specInfo;
		}
		
        for (ELSpecializationWrapper specializationWrapper : elabSpecsMap.values()) {
            if (specializationWrapper.hierarchyPaths == null)
                continue;
            for (ElementPath path: specializationWrapper.hierarchyPaths) {
                ELInstance inst = elMemory.getInstance(path);
                    if (inst != null && inst.getElement()
                            .equals(topRfElement)) {
                        boolean specializationWrapperIsConst = false;
                        for (ElementPath orphan : orphanedPathsHierarchy) {
                            if (orphan.isPrefixOf(path) && path.toString().contains(HidUtils
                                        .toStringBuilder(topHid, true, true, true,
                                                true, true, false)
                                        .toString())) {
                                    specializationWrapperIsConst=true;
                            }
                    }    
                    if (specializationWrapperIsConst) {
                        IHidEvaluator evaluator = specializationWrapper.getHidEvaluator(elManager);
                            specInfo.setEvaluator(evaluator);
                            specInfo.addPath(path.toString());
                        }
                    }
            }
        }
		if (specInfo.getEvaluator() == null) specInfo.setEvaluator(initialEvaluator);
		return specInfo;
	}
	
	// Any value that is not a DVTUnpackedArray yields 0, which never exceeds a positive limit, so
	// such calls are reported.
	private int unpackedWidth(IELParamValue paramValue) {
		Object obj = paramValue.getNumber();
		if(!(obj instanceof DVTUnpackedArray)) 
			return 0;
		
		return ((DVTUnpackedArray) obj).getContextCount();
	}
	
	// Holds buildSpecInfo's chosen evaluator and its matching paths.
	static class SpecInfo {
		private IHidEvaluator evaluator;
		private String paths;
		public void setEvaluator(IHidEvaluator evaluator) {
			this.evaluator = evaluator;
		}
		/**
		 * Paths p1 then p2 give 'p1, p2'.
		 */
		public void addPath(String path) {
			if (paths == null)
				paths = path;
			else paths += ", " + path;
		}
		public IHidEvaluator getEvaluator() {
			return evaluator;
		}
		public String getPaths() {
			return paths;
		}
	}
	
	// A null parser path is skipped as well as a path that the project waivers exempt for this
	// check.
	private boolean isPathSkipped(ParserPath parserPath) {
		if (parserPath == null)
			return true;

		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	// In MessageFormat, doubled quotes print as one, so a2.sum gives "a2.sum called without a
	// 'with' clause!".
	private static final String sumWithoutWithMessage = "{0} called without a ''with'' clause!";

}
