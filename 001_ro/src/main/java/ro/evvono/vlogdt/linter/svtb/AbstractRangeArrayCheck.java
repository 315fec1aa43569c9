/*
 * Walks every element of the reflection project and keeps only fields and type aliases that have a
 * declaration with a parser path and are not predefined, modport ports, enum elements, in OVM
 * files or on waived paths. For each kept element, the subclass's collectIndexTypes picks the
 * index types of its data type. Range objects that are RfHidOperator instances are passed to the
 * subclass's reportRangeObject.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check abstract class for the ranges of array declarations.
 */
public abstract class AbstractRangeArrayCheck extends OVMComplianceCheck {

	protected AbstractRangeArrayCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Every path through the lambda returns true, including the skip paths.
		project.getRfProject().accept(e -> {
			if (!((e instanceof RfField) || (e instanceof RfTypeAlias))) {
				return true;
			}

			// The cast relies on both accepted kinds, RfField and RfTypeAlias, being
			// RfAssociatedType.
			RfAssociatedType a = (RfAssociatedType) e;

			RfDefElement d = a.getDeclaration();
			// The parser path is needed later for the waiver lookup in isExcludedPath.
			if (d == null || d.getParserPath() == null) {
				return true;
			}

			if (a.isPredefined()) {
				return true;
			}

			if (a instanceof RfModportPort) {
				return true;
			}

			if (a instanceof RfField) {
				if (((RfField) a).isEnumElement()) {
					return true;
				}
			}

			// exclude.
			String simpelFileName = a.getFile().getName();
			// OVM files are matched by simple file name only, so any file with the same name is
			// skipped wherever it lives.
			if (project.isOVMFile(simpelFileName)) {
				return true;
			}
			// exclude.
			if (isExcludedPath(d.getParserPath())) {
				return true;
			}
			
			// The timeout is checked only for elements that passed every filter above.
			checkTimeout();
			
			DataType dt = a.getDataType();
			if (dt == null) {
				return true;
			}

			List<IndexType> indexTypes = collectIndexTypes(dt);
			// A null list means the subclass found nothing to inspect for this data type.
			if (indexTypes == null) {
				return true;
			}

			for (IndexType it : indexTypes) {
				IHidObject rangeObject = it.getRangeObject();
				if (rangeObject != null) {
					// Range objects of any other kind are not reported.
					if (rangeObject instanceof RfHidOperator) {
						reportRangeObject(rangeObject, e);
					}
				}
			}
			return true;
		});

	}

	/**
	 * May return null, which makes runCheck skip the element.
	 */
	protected abstract List<IndexType> collectIndexTypes(DataType dt);

	protected abstract void reportRangeObject(IHidObject rangeObject, RfNamedElement e);

	private boolean isExcludedPath(ParserPath parserPath) {
		// The waiver lookup is per check, because this check is passed along with the path.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
};
