package ro.evvono.pssdt.model.reflection;

import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Class representing a def element that generates a new scope, like types such as
 * structs and components, action and blocks and enums definitions
 * */

public class RfScopeDefElement extends RfDefElement {
	
	/**
	 * Created lazily; stays null until the first import is added, and the getter returns it as-is.
	 */
	protected List<RfImportElement> importedElements;
	
	/**
	 * A map containing as keys the names of the defined package aliases and values are the {@link RfPackageAlias}<br>
	 */
	private DVTLinkedHashMap<String, RfPackageAlias> packageAliases;

	public RfScopeDefElement(RfFileDef fileDef, String accessModifier, String declarator, LineInfo startInfo,
			LineInfo endInfo, boolean is, CommentBlock comment) {
		super(fileDef, accessModifier, declarator, startInfo, endInfo, is, comment);
	}
	
	@Override
	public void addPackageAlias(RfPackageAlias packageAlias) {
		if (packageAliases == null) {
			packageAliases = new DVTLinkedHashMap<String, RfPackageAlias>();
		}
		// A null key makes DVTLinkedHashMap store the alias under its own key, its name.
		packageAliases.put(null, packageAlias);
	}
	
	@Override
	public RfPackageAlias getPackageAlias(String packageAliasName) {
		if (packageAliases == null) {
			return null;
		}
		return packageAliases.get(packageAliasName);
	}	
	
	@Override
	public void addImportedElement(RfImportElement elem) {
		if(importedElements == null){
			importedElements = new LinkedList<RfImportElement>();
		}
		importedElements.add(elem);
	}

	@Override
	public List<RfImportElement> getImportedElements() {
		return importedElements;
	}
	
	@Override
	public Determinant extendDeterminant(Determinant determinant) {
		// With no imports, the incoming determinant is returned unchanged.
		if (importedElements == null || importedElements.isEmpty()) {
			return determinant;
		}
		for (RfImportElement importedElement : importedElements) {
			if (importedElement == null) {
				continue;
			}
			RfMembersContainer importedRfElement = importedElement.getElement();
			// Only package imports widen the determinant; other imported elements and unnamed
			// packages are skipped.
			if (importedRfElement instanceof RfPackage) {
				String packageName = importedRfElement.getName();
				if (packageName == null) {
					continue;
				}
				// Extended once per imported package, accumulating names in import order.
				determinant = Determinant.extend(determinant, packageName);
			}
		}
		return determinant;
	}
}
