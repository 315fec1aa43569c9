/*
 * Models a node in a verification component tree. Each component links to a parent, a list of
 * children, a named declaration element and a project, and builds textual paths and details by
 * appending into StringBuilders supplied by the caller. The interface also supplies shared
 * constants for recognising FIFO type names and the component and test-top base names. isEncrypted
 * is derived solely from the named element.
 */
package ro.evvono.dvt.interpreter;

import com.google.re2j.Pattern;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;

public interface IXXVMComponent extends IXXVMObject, IRfVHBreadcrumbElement {
	/**
	 * Unmodifiable set, so lookups are exact and case-sensitive, and any attempt to add or remove
	 * throws UnsupportedOperationException.
	 */
	public static final Set<String> FIFO_TYPE_NAMES = Collections.unmodifiableSet(
															new HashSet<>(
																	Arrays.asList("uvm_tlm_fifo_base", 
																				  "uvm_tlm_fifo", 
																				  "uvm_tlm_analysis_fifo",
																				  "uvm_sequencer_analysis_fifo",
																				  "tlm_fifo_base", 
																				  "tlm_fifo", 
																				  "tlm_analysis_fifo",
																				  "analysis_fifo",
																				  "sequencer_analysis_fifo", 
																				  "uvm_fifo"
																			  )
																	)
															);

	/**
	 * re2j patterns that accept either the "u" or "o" prefix. With find they also match inside
	 * longer names such as "uvm_component_registry"; with matches only the exact name succeeds.
	 */
	public static final Pattern COMPONENT_PATTERN = Pattern.compile("(u|o)vm_component");
	public static final Pattern TEST_TOP_PATTERN = Pattern.compile("(u|o)vm_test_top");

	/**
	 * Append descent
	 *
	 * @param descent object
	 */
	public void addChild(IXXVMComponent descent);

	public void removeChild(IXXVMComponent child);

	/**
	 * Defaults to VLOG; components for other languages must override it.
	 */
	public default LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	/**
	 * Obtain descents for this object
	 *
	 * @return descent list
	 */
	public List<IXXVMComponent> getChildren();


	/**
	 * Obtain the declaration of this object
	 *
	 * @return declaration
	 */
	public IRfNamedElement getDeclaration();

	/**
	 * Obtain display name
	 *
	 * @param lang desired language
	 * @param forHierarchy flag
	 * @return display name
	 */
	public String getDisplayName(LanguageKind lang, boolean forHierarchy);

	/**
	 * Obtain parent component
	 *
	 * @return parent
	 */
	public IXXVMComponent getParent();

	public void setNamedElement(IRfNamedElement namedElement);

	@Override
	public IRfNamedElement getNamedElement();

	public List<IXXVMComponent> getAllChildren();

	public IProject getProject();

	public void appendPath(StringBuilder fullPath, StringBuilder hierarchicalPath, String pathSeparator);

	public void appendDetails(StringBuilder sb, StringBuilder currentPath, String pathSeparator);

	public String getPath();

	public boolean isTopLevel();
	
	public String getTypeName();
	
	
	/**
	 * True only when a named element exists and reports that it lies inside an encrypted region; a
	 * component with no named element counts as not encrypted.
	 */
	public default boolean isEncrypted() {

		IRfNamedElement ne = this.getNamedElement();
		if (ne != null && ne.isInsideEncrypted()) {
			return true;
		}
		
		return false;
		
	}

}
