/*
 * Exposes a covergroup to the templates: its members as one name-sorted list, its package folder,
 * a link to it and its fully qualified name.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;

public class CoverGroupWrapper extends Wrapper {

	RfCovergroup covergroup;

	CoverGroupWrapper(SpecadorModel project, RfCovergroup cg) {
		super(project, cg);
		this.covergroup = cg;
	}
	
	/**
	 * Method used to return the items from a covergroup
	 * Coverpoints are returned by getLocalMembers and fields by getFields
	 * @return variableWrapper which contains fields and coverpoints 
	 */
	public List<VariableWrapper> getCovergroupItems() {

		List<VariableWrapper> items = new ArrayList<>();

		List<RfCoverpoint> coverpoints = covergroup.getLocalMembers(RfCoverpoint.class);

		if (coverpoints != null && !coverpoints.isEmpty()) {

			// Predefined coverpoints are dropped, so only user-written ones are listed.
			List<RfCoverpoint> userDefined = coverpoints.stream().filter(coverpoint -> {
				return !coverpoint.isPredefined();
			}).collect(Collectors.toList());

			userDefined.forEach(coverpoint -> items.add(new VariableWrapper(getModel(), coverpoint)));
		}

		// Fields are added after the coverpoints, and the whole list is then sorted by
		// nameComparator, so both kinds end up mixed in name order.
		List<RfField> fields = covergroup.getFields();

		if (fields != null && !fields.isEmpty()) {
			fields.forEach(field -> items.add(new VariableWrapper(getModel(), field)));
		}

		items.sort(nameComparator);

		return items;
	}
	
	@Override
	public String getFullPath() {
		// Covergroup pages go to packages/<package name>/ below the base path.
		return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator;
	}
	
	public String getLinkToRef() {
		return getLinkToElement(covergroup);
	}
	
	public String getFullyQualifiedName() {
		return covergroup.getFullName();
	}
}
