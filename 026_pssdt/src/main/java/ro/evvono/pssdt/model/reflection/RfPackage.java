package ro.evvono.pssdt.model.reflection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Class representing a package, can be a "main" package or any of the core library packages
 * {@link #STD_PACKAGE_NAME}, {@link #ADDR_REG_PACKAGE_NAME}, {@link #EXECUTOR_PACKAGE_NAME}
 */
public class RfPackage extends RfMembersContainer implements IRfPackageElement{
	public final static String MAIN_PACKAGE_NAME = "main";  
	public final static String STD_PACKAGE_NAME = "std_pkg";  
	public final static String ADDR_REG_PACKAGE_NAME = "addr_reg_pkg";  
	public final static String EXECUTOR_PACKAGE_NAME = "executor_pkg";  
	
	/**
	 * The main package's determinant carries no package name.
	 */
	public static final Determinant MAIN_DETERMINANT = new Determinant(null);
	
	/**
	 * Matches every fully qualified name, so lookups using it are never narrowed to a package.
	 */
	public static final Determinant ANY_DETERMINANT = new Determinant(null) {
		@Override
		public boolean contains(String fullyQualifiedName) {
			return true;
		}
	};

	public RfPackage(String name) {
		super(name);
	}

	/**
	 * Intentionally empty: prefix completion on a package adds nothing to the results map.
	 */
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> results, String prefix,
			boolean matchCase, int matchMode) {
	}

	@Override
	public String getSignature() {
		return "package " + getName();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant, final Set<Class<? extends IRfNamedElement>> classes,
			final String name, boolean returnFirst, IRfElementFilter filter) {
			
		RfNamedElement result;
		
		// In the main package, a lookup of "pss_top" as a field (or with no class filter) first
		// checks for a struct of that name. Excluding RfStruct keeps a plain type lookup from
		// being answered with a field.
		if( isMainPackage() && "pss_top".equals( name ) && ( classes==null || ( classes.contains( RfField.class ) && !classes.contains( RfStruct.class ) ) ) ){
			//search for a component with this name
			result = super.getLocalMember(determinant, Collections.<Class<? extends IRfNamedElement>> singleton(RfStruct.class), name, returnFirst, filter);
			if( result!=null ){
				RfDefElement comp = result.getDeclaration();
				// Only a declaration marked "is" counts as a component; other structs fall through
				// to the normal lookup.
				if( comp!=null && comp.isIs() ){
					//we found a component
					//define a new artificial field and return it
					RfPredefinedField pssTopInst = new RfPredefinedField(name, new DataType(name), "Implicit 'pss_top' component instance" );
					pssTopInst.setAssociatedType( result );
					// If the filter rejects the artificial field, the normal member lookup still
					// runs below.
					if( filter==null || filter.validElement( pssTopInst ) ){
						return pssTopInst;
					}
				}
			}
		}
		
		// Normal lookup; also the fallback when the "pss_top" shortcut finds nothing acceptable.
		result = super.getLocalMember(determinant, classes, name, returnFirst, filter);
		return result;
	}
	
	@Override
	public List<RfImportElement> getImportedElements(RfScopeDefElement lexicalScope) {
		return super.getImportedElements(lexicalScope);
	}
	
	@Override
	public List<RfDefElement> getLayers() {
		return super.getLayers();
	}

	/**
	 * Always returns null here.
	 */
	public IRfNamedElement getImportedSymbol(String symbolName) {
		return null;
	}

	@Override
	public boolean isPredefined() {
		// Main and the three core library packages are predefined; any other name is a user
		// package.
		return isMainPackage() || isCoreLibPackage();
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// MessageFormat pattern: doubled quotes print single quotes, and the line number is
		// printed without grouping separators.
		return "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}
	
	/**
	 * Checks for equality with the name {@link #MAIN_PACKAGE_NAME}
	 * @return True if this package has the name "main"
	 */
	public boolean isMainPackage() {
		return MAIN_PACKAGE_NAME.equals( getName() );
	}
	
	/**
	 * Checks if this package has one of the names {@link #STD_PACKAGE_NAME}, {@link #ADDR_REG_PACKAGE_NAME} or {@link #EXECUTOR_PACKAGE_NAME}
	 * @return True if this is a core library package
	 */
	public boolean isCoreLibPackage() {
		String name = getName();
		return ADDR_REG_PACKAGE_NAME.equals(name) || EXECUTOR_PACKAGE_NAME.equals(name) || STD_PACKAGE_NAME.equals(name);
	}
	
	@Override
	public void getQualifiedName(StringBuilder sb) {
		// The main package adds nothing to qualified names, so its members read as top-level.
		if (isMainPackage()) {
			return;
		}
		sb.append(getName());
	}

}
