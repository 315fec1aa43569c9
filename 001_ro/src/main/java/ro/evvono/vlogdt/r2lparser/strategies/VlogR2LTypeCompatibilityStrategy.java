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

/**
 * Returns a positive score for elements that are type compatible with the specified element.
 * The scores are 20 when the candidate's resolved associated type equals the expected type, 10
 * when only type-compatible, and 0 otherwise. Function sources are never scored.
 */
public class VlogR2LTypeCompatibilityStrategy extends DVTR2LBaseStrategy {

	/**
	 * The element that should be compatible with the concerned element
	 */
	private IRfNamedElement targetElement;

	/**
	 * The element for which this strategy was created. It is checked for type compatibility against each element and
	 * supplies the project when the element has none.
	 */
	private IRfNamedElement sourceElement;

	private ParserPath path;

	public VlogR2LTypeCompatibilityStrategy(IRfNamedElement targetElement, IRfNamedElement sourceElement, ParserPath path) {
		this.targetElement = targetElement;
		this.sourceElement = sourceElement;
		this.path = path;
	}

	@Override
	public int score(IRfNamedElement element) {
		if (targetElement == null) {
			return 0;
		}
		if (sourceElement instanceof RfFunction) {
			return 0;
		}

		if (element instanceof RfAssociatedType) {
			// The resolver is built from the element's own scope and project; 14 is passed as
			// given.
			RfTypesResolver typesResolver = RfTypesResolver.forProject(element.getEnclosingScope(), element.getRfProject(),
					14);

			IRfNamedElement associatedType = ((RfAssociatedType) element).getAssociatedType(typesResolver);
			// Aliases are translated and computed list types are rebuilt as plain list types
			// before the comparison, so targetElement can equal an element that was written as an
			// alias or computed list.
			if (associatedType instanceof RfTypeAlias) {
				associatedType = ((RfTypeAlias) associatedType).getTranslatedType(typesResolver);
			}
			if (associatedType instanceof RfComputedListType) {
				associatedType = new RfListType(((RfComputedListType) associatedType).getName(),
						((RfComputedListType) associatedType).getDataType(),
						((RfComputedListType) associatedType).getOccurrence());
			}

			// Value exactly identical
			if (targetElement.equals(associatedType)) {
				// An exact match with the target outranks mere compatibility, 20 against 10.
				return 20;
			}

			if (isTypeCompatible(element)) {
				return 10; // base score
			}

			return 0;
		} else {
			if (isTypeCompatible(element)) {
				return 10; // base score
			}

			return 0;
		}
	}

	private boolean isTypeCompatible(IRfNamedElement element) {
		// Needs both elements to be RfNamedElement, and a project taken from the element or else
		// the source; without one it reports incompatible.
		if (((sourceElement instanceof RfNamedElement) && (element instanceof RfNamedElement))) {
			RfProject project = ((RfNamedElement) element).getRfProject();
			if (project == null) {
				project = ((RfNamedElement) sourceElement).getRfProject();
			}

			if (project == null) {
				return false;
			}

			ConfigInfo config = new ConfigInfo(false, project, null, true, project.getToolCompat());

			// Compatible exactly when the check yields no undefined data type.
			if (SDataUtils.getUndefinedDataType(SEvaluator.INSTANCE.checkTypeCompatibility(sourceElement,
					element, false, false, (IRfNamedElement) sourceElement.getEnclosingScope(), config)) == null) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
