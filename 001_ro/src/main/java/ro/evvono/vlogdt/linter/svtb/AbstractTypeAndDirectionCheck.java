/*
 * Checks the fields of definition elements for implicit data types and implicit directions.
 * runCheck takes elements from onElement and skips waived parser paths. Each element's fields,
 * from getFields2, go through two passes. The first pass flags implicit or inherited types when
 * isImplicitTypeChecked is true. It also notes whether any field has an explicit direction other
 * than expectedDirection. Only when reportMemoryLimit is true and such a field exists does a
 * second pass report implicit directions.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;

public abstract class AbstractTypeAndDirectionCheck extends OVMComplianceCheck {
	/**
	 * Compared with each field's raw direction; it stays 0, the int default, unless a subclass
	 * assigns it.
	 */
	protected int expectedDirection;	

	protected AbstractTypeAndDirectionCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	protected abstract List<RfDefElement> onElement();
	
	protected abstract List<RfField> getFields2(Object element);
	
	protected abstract String getDeclarationName(Object element);
	
	protected abstract boolean isImplicitTypeChecked();
	
	protected abstract boolean reportMemoryLimit();
	
	protected abstract boolean reportTimeouts();

	@Override
	public void runCheck() {
		List<RfDefElement> elements = onElement();
		if (elements == null || elements.isEmpty()) {
			return;
		}

		for (RfDefElement element : elements) {
			checkTimeout();
			ParserPath path = element.getParserPath();
			if (isExcluded(path)) {
				continue;
			}
			List<RfField> fields = getFields2(element);
			if (fields == null || fields.isEmpty()) {
				continue;
			}

			// Only tracked when reportMemoryLimit is true; the first matching field stops further
			// tracking in this pass.
			boolean anyNonImplicitDirectionFound = false;
			for (RfField f : fields) {
				DataType dt = f.getDataType();
				if (dt == null) {
					continue;
				}
				
				if (isImplicitTypeChecked()
						 && (dt.hasImplicitType() || dt.isInherited())) {
					addHit(f, getDeclarationName(f) + " is declared with implicit data type!");

				}

				if (reportMemoryLimit() 
						&& !anyNonImplicitDirectionFound) {
					if (!dt.hasImplicitDirection()
							&& dt.getRawDirection() != expectedDirection) {
						anyNonImplicitDirectionFound = true;
					}
				}
			}

			if (!reportMemoryLimit() ||
					!anyNonImplicitDirectionFound) {
				continue;
			}
			
			// Reused in the second pass to record whether a field with an unexpected explicit
			// direction has already been seen in field order.
			anyNonImplicitDirectionFound = false;
			for (RfField f : fields) {
				DataType dt = f.getDataType();
				if (dt == null) {
					continue;
				}
				if (dt.hasImplicitDirection()) {
					// When reportTimeouts is false, every implicit direction is reported. When it
					// is true, only implicit fields after an unexpected explicit one are reported.
					// For example, fields (a explicit other, b implicit) report b, while (b
					// implicit, a explicit other) report nothing.
					if (!reportTimeouts() || anyNonImplicitDirectionFound) {
						addHit(f, getDeclarationName(f) + " is declared with implicit direction!");
					}
				} else if (dt.getRawDirection() != expectedDirection) {
					anyNonImplicitDirectionFound = true;
				}
			}
		}
	}
	
	public boolean isExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
