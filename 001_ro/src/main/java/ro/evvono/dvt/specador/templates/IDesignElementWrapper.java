/*
 * Gives templates the sub-instances of a design element, read from the elaboration memory of the
 * model's project. getInstancesFromMemory supplies the elaborated paths of this element.
 * hasSubInstances and getSubInstances look under each of those paths with getInstancesUnder, keep
 * the children that isValidInstance accepts, and handle instances inside blocks separately. When
 * memory holds no instances, hasSubInstances falls back to a scan of the design element's
 * instantiations.
 */
package ro.evvono.dvt.specador.templates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 *  Design element wrapper interface for the simple FreeMarker wrapper
 * 	
 */
public interface IDesignElementWrapper extends IFreeMarkerWrapper {

	/**
	 * Matches from the first opening bracket or parenthesis to the last closing one, so stripping
	 * it turns "gen_blk[3]" into "gen_blk" and merges indexed copies under one name.
	 */
	final static Pattern GENERATE_BLOCK_NAME_PATTERN = Pattern.compile("[\\[\\(].*[\\]\\)]");

	public List<ELInstance> getInstancesFromMemory();

	public Map<String, List<IDesignInstanceWrapper>> getInstances(List<IRfDesignElement> languagePackages);

	/**
	 * Checks if given namedElement is a valid instance for {@link #getSubInstances()}. Blocks are valid instances but are handled
	 * differently
	 *
	 * @param namedElement
	 *            the named element
	 * @return true, if is valid instance
	 */
	default boolean isValidInstance(IRfNamedElement namedElement) {
		// ErrorDesignElement results are rejected along with blocks, so neither becomes a
		// sub-instance entry.
		if (namedElement instanceof IRfDesignElement && !DesignUtils.isBlock(namedElement) && !(namedElement instanceof ErrorDesignElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the design element.
	 *
	 * @return the design element
	 */
	public abstract IRfDesignElement getDesignElement();

	/**
	 * Checks whether this design element has sub instances other than blocks
	 *
	 * @return true, if there are sub instances
	 */
	public default boolean hasSubInstances() {
		List<ELInstance> instances = getInstancesFromMemory();
		// With no elaborated instances, any instantiation found by the generate-aware scan of the
		// design element makes the result true.
		if (instances == null || instances.isEmpty()) {
			Collection instantiations = new ArrayList<>();
			DesignUtils.getInstancesIncludingGenerate(instantiations, getDesignElement(), false);
			return !instantiations.isEmpty();
		} else {
			IELMemory memory = RfMixedLangManager.getInstance().getELManager(this.getModel().getProject()).getMemory();
			for (ELInstance entry : instances) {
				Map<ElementPath, ELInstance> subInstances = memory.getInstancesUnder(entry.getPath(), false);
				if (subInstances != null && !subInstances.isEmpty()) {
					for (Map.Entry<ElementPath, ELInstance> instance : subInstances.entrySet()) {
						// Only a non-block child counts, so an element with nothing but blocks
						// beneath it returns false.
						if (!DesignUtils.isBlock(instance.getValue().getNamedElement(false))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * This method will return sub instances of this module in a readable format
	 *
	 * @return a Map that links module name and a list of instances preserving insertion order
	 */
	@SuppressWarnings("unchecked")
	public default Map<String, List<IDesignInstanceWrapper>> getSubInstances() {
		IELMemory memory = RfMixedLangManager.getInstance().getELManager(this.getModel().getProject()).getMemory();
		// The LinkedHashMap keeps discovery order. The "instance" key lists each parent wrapper,
		// and each other key (parent name plus instance parameters) lists that parent's children.
		Map<String, List<IDesignInstanceWrapper>> instances = new LinkedHashMap<String, List<IDesignInstanceWrapper>>();
		for (ELInstance instance : getInstancesFromMemory()) {
			IRfDesignElement designElement;
			ElementPath parentPath = instance.getPath();
			Map<ElementPath, ELInstance> subInstances = memory.getInstancesUnder(parentPath, false);
			if (subInstances == null || subInstances.isEmpty()) {
				continue;
			}
			IRfNamedElement namedElement = memory.getElement(parentPath, false);
			if (namedElement instanceof IRfDesignElement) {
				designElement = (IRfDesignElement) namedElement;
			} else {
				continue;
			}
			IDesignInstanceWrapper tempInstance = LanguageContributor.get(namedElement.getLanguageKind()).getInstance(designElement, parentPath,
					parentPath.getName());
			String instanceName = tempInstance.getName() + tempInstance.getInstanceParams();
			// Parents that render to the same name and parameters are listed once, and later
			// duplicates are skipped.
			if (instances.containsKey(instanceName)) {
				continue;
			}
			if (!instances.containsKey("instance")) {
				instances.put("instance", new LinkedList<>());
			}
			instances.get("instance").add(tempInstance);
			List<IDesignInstanceWrapper> currentInstanceList = instances.computeIfAbsent(instanceName, key -> new LinkedList<>());
			int parentPathLength = parentPath.length();

			for (Map.Entry<ElementPath, ELInstance> subInstance : subInstances.entrySet()) {
				// Avoid creating a list too large
				if (currentInstanceList.size() >= this.getModel().getMaxNofElaboratedInstances()) {
					break;
				}

				ELInstance element = subInstance.getValue();
				ElementPath path = subInstance.getKey();
				IRfNamedElement el = element.getNamedElement(false);
				if (!isValidInstance(el)) {
					continue;
				}

				// An instance whose enclosing scope is a block is listed under the block's name,
				// but only when upperPathNotInMemory of its path is as long as the parent path.
				boolean isBlock = DesignUtils.isBlock(element.getElement().getEnclosingScope());
				ISpecadorContributor contributorPlugin = LanguageContributor.get(el.getLanguageKind());
				if (isBlock) {
					if (ELUtils.upperPathNotInMemory(path, memory).length() == parentPathLength) {
						// Drops the parent path and the single separator character after it.
						String subName = path.toString().substring(parentPath.toString().length() + 1);
						String blockName = DVTStringUtil.replaceAll2(GENERATE_BLOCK_NAME_PATTERN, subName, "");
						// skip already treated blocks
						if (!instances.get(instanceName).stream().anyMatch(x -> x.getInstanceName().equals(blockName))) {
							currentInstanceList.add(contributorPlugin.getInstance((IRfDesignElement) el, path, blockName));
						}
					}
				} else if (path.length() == parentPathLength + 1) {
					currentInstanceList.add(contributorPlugin.getInstance((IRfDesignElement) el, path, path.getName()));
				}
			}
			// A parent with no listed children is removed both from its own key and from the
			// "instance" list.
			if (currentInstanceList.isEmpty()) {
				instances.remove(instanceName);
				instances.get("instance").remove(tempInstance);
			}
		}
		// If every parent was removed, the empty "instance" key is dropped too, so an element
		// without sub-instances yields an empty map.
		if (instances.get("instance") != null && instances.get("instance").isEmpty()) {
			instances.remove("instance");
		}
		return instances;
	}

}
