package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * The covergroup's semantic.
 * 
 * E.g.
 * {@code covergroup mcdc_cg @(posedge clk);}
 *
 */
public class RfCovergroup extends RfMembersContainer {

	/**
	 * @param name The name of the covergroup
	 */
	public RfCovergroup(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return new StringBuilder("covergroup ").append(getName()).toString();
	}

	@Override
	public String getKindName() {
		return "covergroup";
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
	}

	@Override
	public String getDuplicateMessage() {
		return "DUPLICATE_COVERGROUP: Duplicate cover group \'\'{0}\'\' already declared\n    at line {1,number,#######} in {2}";
	}

	/**
	 * Returns the ports defined by this covergroup
	 * 
	 * @return Map of strings and {@link RfField} objects. Where the key is
	 * the name of the covergroup port and the value is the corresponding {@link RfField}
	 * object.
	 */
	public Map<String, RfNamedElement> getPorts() {
		// A new map is built on each call; when two ports share a name, the later member wins.
		Map<String, RfNamedElement> ports = new HashMap<String, RfNamedElement>();
		
		if(members == null || members.isEmpty())
			return ports;
		
		for (RfNamedElement member : members) {
			if(!(member instanceof RfField))
				continue;
			
			if(((RfField)member).getModifier() == FieldModifier.COVERGROUP_PORT){
				ports.put(member.getName(), member);
			}
		}
		return ports;
	}

	/**
	 * Search for a port with the given name in the project
	 * 
	 * @return the first port found or null if none is found.
	 */
	public static RfField findPort(RfProject project, String coverport) {
		
		// Asks for at most one match and returns null when nothing is found.
		List<RfField> finds = findPorts(project, coverport, 1);
		if(finds.isEmpty()){
			return null;
		}
		return finds.get(0);
	}
	
	/**
	 * Search for ports with a given name.
	 * 
	 * @param paramName The name of the port that we search.
	 * 
	 * @param maxFinds Find no more than this nr of port
	 * 
	 * @return the list of ports found; currently always empty
	 */
	public static List<RfField> findPorts(RfProject project, String paramName, int maxFinds){
		// No search is done; the list is always empty, so findPort always returns null.
		List<RfField> ports = new ArrayList<RfField>();
		
		return ports;
	}
}
