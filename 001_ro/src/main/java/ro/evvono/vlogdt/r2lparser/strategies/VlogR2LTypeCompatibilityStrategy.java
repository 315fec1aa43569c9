package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;

public class VlogR2LTypeCompatibilityStrategy extends DVTR2LBaseStrategy {

	private IRfNamedElement expectedType;
	private IRfNamedElement sourceElement;
	private ParserPath parserPath;

	/**
	 * Constructor.<br>
	 * Score proposals whose type is compatible with the expected one.<br>
	 * 
	 * @param theExpectedTypeElement expected type
	 */
	public VlogR2LTypeCompatibilityStrategy(IRfNamedElement theExpectedTypeElement, IRfNamedElement sourceElement,
			ParserPath parserPath) {
		this.expectedType = theExpectedTypeElement;
		this.sourceElement = sourceElement;
		this.parserPath = parserPath;
	}

	/**
	 * The scores are 20 when the candidate's resolved associated type equals the expected type, 10
	 * when only type-compatible, and 0 otherwise. Function sources are never scored.
	 */
	@Override
	public int computeScore(IRfNamedElement theElement) {
		if (expectedType == null) {
			return 0;
		}
		if (sourceElement instanceof RfFunction) {
			// don't check compatibility of the return type with an expected type.
			return 0;
		}
		if (!(theElement instanceof RfAssociatedType)) {
			if (isTypeCompatible(theElement)) {
				return 10;
			} else {
				return 0;
			}
		}

		// resolve associated type
		final RfTypesResolver typesResolver = RfTypesResolver.create(theElement.getEnclosingScope(),
				theElement.getRfProject(), 14);
		IRfNamedElement associated = ((RfAssociatedType) theElement).getAssociatedType(typesResolver);
		// Aliases are unwrapped and computed list types are rebuilt as RfListType before
		// comparison, so that equals() can match the expected type.
		if (associated instanceof RfTypeAlias) {
			associated = ((RfTypeAlias) associated).getTranslatedType(typesResolver);
		}
		if (associated instanceof RfComputedListType) {
			associated = new RfListType(
					((RfComputedListType) associated).getName(),
					((RfComputedListType) associated).getDataType(),
					((RfComputedListType) associated).getOccurrence());
		}

		if (expectedType.equals(associated)) {
			return 20;
		}
		if (isTypeCompatible(theElement)) {
			return 10;
		} else {
			return 0;
		}
	}

	/**
	 * Test if the candidate is type compatible to the lefthand side
	 * 
	 * @param theCandidate candidate to test
	 * @return true if the types are compatible
	 */
	private boolean isTypeCompatible(IRfNamedElement theCandidate) {
		if (this.sourceElement instanceof RfNamedElement && theCandidate instanceof RfNamedElement) {
			RfProject project = ((RfNamedElement) theCandidate).getRfProject();
			// Falls back to the source element's project when the candidate has none.
			if (project == null) {
				project = ((RfNamedElement) sourceElement).getRfProject();
			}
			if (project == null) {
				return false;
			}
			ConfigInfo configInfo = new ConfigInfo(false, project, null, true, project.getToolCompat());
			// check the type compatibility of the source element with the candidate

			IRfNamedElement exprDataType = SDataUtils.getUndefinedDataType(
					SEvaluator.INSTANCE.checkTypeCompatibility(sourceElement, theCandidate,
							false, false, (IRfNamedElement) sourceElement.getEnclosingScope(), configInfo));
			if (exprDataType == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
