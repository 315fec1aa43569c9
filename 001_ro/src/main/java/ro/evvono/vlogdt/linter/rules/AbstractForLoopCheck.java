package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Abstract check that enforces various rules for the 'for' loops.
 */
public abstract class AbstractForLoopCheck 
extends OVMComplianceCheck
{
	/**
	 * Controls the reporting behavior of the check.<br>
	 * <br>
	 * If this flag is set, the check will report 'for' loops whose block has no hid information available.
	 */
	protected boolean reportUnmatched = true;
	
	protected AbstractForLoopCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		
		rfProject.accept(new NamedElementVisitor());
	}
	
	/** 
	 * Visits 'for' blocks, skips waived paths and reports the violations found.
	 */
	class NamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement namedElement) {
			if(!(namedElement instanceof RfActionBlock)) {
				return true;
			}

			RfActionBlock block = (RfActionBlock) namedElement;
			if(!isForBlock(block)) {
				return true;
			}
			
			// run3() is called only for 'for' blocks, before the waiver and hid checks.
			checkTimeout();

			// Blocks without a declaration path cannot be waived or matched, so they are skipped
			// without a report.
			if(block.getDeclaration() == null || block.getDeclaration().getParserPath() == null) {
				return true;
			}
			ParserPath path = block.getDeclaration().getParserPath();
			if(isIgnoredPath(path)) {
				return true;
			}

			RfHidHolder hidHolder = block.getHidHolder();
			// Missing hid information is reported as its own hit only while reportUnmatched is
			// true.
			if (hidHolder == null || hidHolder.getHidObjectsMap() == null) {
				if (reportUnmatched) {
					addHit(namedElement, onElement());
				}
				return true;
			}

			// look for violations
			ListContainer<IHidObject> hidObjects = hidHolder.getHidObjectsMap().get(path);
			if (hidObjects != null && hidObjects.isEmpty() == false && matchesHids(hidObjects)) {
				reportViolation(namedElement);
			}

			return true;
		}
		
	}
	
	/**
	 * Subclasses may override this to target other loop kinds.
	 */
	protected boolean isForBlock(RfActionBlock block){
		return block.isFor();
	}

	/**
	 * Checks if the given list of hid represents a violation in the 'for' loop declaration.
	 *  
	 * @param hidObjects List of hid objects representing the declaration part of the 'for' statement. I.e.:<br/>
	 * <br/>
	 * <code>for(HidObject_1, HidObject_2; HidObject_3; HidObject_4)</code>
	 * <br/>
	 * <br/>
	 * hidObjects list contains the elements from the declaration part in the same order.
	 * @return <code>true</code> if the list of hid represents a violation; <code>false</code> otherwise.
	 */
	protected abstract boolean matchesHids(ListContainer<IHidObject> hidObjects);

	/** 
	 * Returns the message reported for loops without hid information.
	 */
	protected abstract String onElement();

	/**
	 * Reports a violation on the given element.
	 */
	protected abstract void reportViolation(RfNamedElement namedElement);

	/**
	 * Check to see if {@code path} should be ignored.
	 *
	 * @param path Path to check.
	 *
	 * @return If the path should be ignored.
	 */
	private boolean isIgnoredPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path,this);
	}
}
