package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Abstract class used for checks that target the methodology's _object classes specific to config classes.
 * <br><br>
 * Provides a downwalk method that checks if a class is considered a config class or if it holds config class references
 * in its fields.
 */
public abstract class AbstractConfigClassCheck 
extends AbstractNamePatternParametersCheck
{
	/** Will hold the _object class. */
	protected RfClass configClass;
	/** Set of classes that were visited/checked. */
	protected Set<RfClass> visitedClasses = new HashSet<>();
	/** Set of classes that were further processed and were considered config class instances. */
	protected Set<RfClass> validClasses = new HashSet<>();

	protected AbstractConfigClassCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The class name is built as "<prefix>_pkg::<prefix>_object" from the methodology version.
		String configClassName = OVMUtils.getMethodologyName(project.getLibraryKind(),"_pkg") + "::" +
									OVMUtils.getMethodologyName(project.getLibraryKind(),"_object");
		configClass = project.getRfProject().getClass(configClassName, true);
		if(configClass == null) {
			// Without the base class nothing can be judged, so a single hit is raised and
			// subclasses must treat configClass as null.
			addMacroHit((VlogMacroInfo)null, "Class '" + configClassName + "' not found!");
			return;
		}
	}
	
	/**
	 * Checks if this class and its inner instances are valid config class instances.
	 * 
	 * @param rfClass The class to check.
	 */
	protected boolean isValidConfigClass(RfClass rfClass) {
		// The visited set breaks cycles: a class reached again while still being checked is not
		// yet in validClasses, so it reads as invalid.
		if(visitedClasses.contains(rfClass)) {
			return validClasses.contains(rfClass) ? true : false;
		}
		
		// register current class as visited
		visitedClasses.add(rfClass);
		
		// process class
		boolean isValid = true;
		if(!extendsConfigClass(rfClass)) {
			isValid = false;
		} else {
			
			// check fields that are config classes
			List<RfField> fields = rfClass.getFieldsWithPrefix("", 2, 
					2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A class with no fields returns false without being added to validClasses, so later
			// lookups also see it as invalid.
			if (fields == null || fields.isEmpty()) {
				return false;
			}
			
			boolean matchFound = false;
			for (RfField field : fields) {
				if(project.isOVMElement(field)) {
					continue;
				}
				// At least one non-excluded field must exist; a class whose fields are all
				// excluded is rejected.
				matchFound = true;
				// Virtual interface fields are never descended into.
				if(field.isVirtualInterface()) {
					continue;
				}
				IRfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)field);
				// Only class-typed fields recurse; the first invalid one makes the whole class
				// invalid.
				if(type instanceof RfClass && !isValidConfigClass((RfClass) type)) {
					isValid = false;
					break;
				}
			}
			if(!matchFound) {
				return false;
			}
		}
		
		if(isValid) {
			validClasses.add(rfClass);
		}
		
		return isValid;
	}
	
	/**
	 * Utility method for removing the " from the beginning and end of a string.
	 * 
	 * @param instance The string to sanitize.
	 * @return The unquoted string.
	 */
	protected String unquote(String instance) {
		// Null or single-character input returns null, not the input.
		if(instance == null || instance.length() < 2 ) {
			return null;
		}
		if(instance.charAt(0) == '"' && instance.charAt(instance.length() - 1) == '"') {
			return instance.substring(1, instance.length() - 1);
		}
		
		return instance;
	}

	/**
	 * Checks if the given parser path was excluded from checking.
	 * 
	 * @param parserPath The parser path to check.
	 * @return {@code true} is the parser path is excluded; {@code false} otherwise.
	 */
	protected boolean isIgnoredPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath,this);
	}
	
	/**
	 * Checks if the given class extends the methodology's _object class.
	 * 
	 * @param rc The RfClass to check.
	 * @return {@code true} the instance extends the _object class; {@code false} otherwise.
	 */
	public boolean extendsConfigClass(RfClass rc) {
		if (rc == null || configClass == null) {
			return false;
		}

		RfClass baseClass = rc;
		// Walks up the parent chain, also matching a specialization whose generic class is the
		// config class; an excluded ancestor stops the walk as a non-match.
		while (!baseClass.equals(configClass)) {
			if (baseClass.getGenericClass().equals(configClass)) {
				return true;
			}

			if (project.isOVMElement((RfNamedElement) baseClass)) {
				return false;
			}

			baseClass = baseClass.getParent();
			if (baseClass == null) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Both caches are cleared together so validity is never reused without its visited record.
		visitedClasses.clear();
		validClasses.clear();
	}

}
