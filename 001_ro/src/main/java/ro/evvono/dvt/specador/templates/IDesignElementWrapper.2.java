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

public interface IDesignElementWrapper extends IFreeMarkerWrapper {

	/**
	 * Matches bracketed or parenthesized index text, from the first opening bracket to the last
	 * closing one, so "gen[2].u" becomes "gen.u".
	 */
	public static final Pattern GENERATE_BLOCK_NAME_PATTERN = Pattern.compile("[\\[\\(].*[\\]\\)]");
	
	List<ELInstance> getInstancesFromMemory();

	Map<String, List<IDesignInstanceWrapper>> getInstances(List<IRfDesignElement> all_design_elements);

	/**
	 * Blocks and error elements are not instances that get documented.
	 */
	default boolean isValidInstance(IRfNamedElement ie) {
		if (ie instanceof IRfDesignElement && !DesignUtils.isBlock(ie) && !(ie instanceof ErrorDesignElement)) {
			return true;
		}

		return false;
	}

	IRfDesignElement getDesignElement();

	/**
	 * Without elaboration instances, falls back to a declaration walk that includes generate
	 * blocks. Otherwise at least one non-block child is required.
	 */
	default boolean hasSubInstances() {
		List<ELInstance> scopeInstances = getInstancesFromMemory();
		if (scopeInstances == null || scopeInstances.isEmpty()) {
			Collection<IRfDesignElement> instances = new ArrayList<IRfDesignElement>();
			DesignUtils.getInstancesIncludingGenerate(instances, this.getDesignElement(), false);
			return !instances.isEmpty();
		} else {
			// ensure actually have at least 1 child 
			IELMemory mem = RfMixedLangManager.getInstance().getELManager(getModel().getProject()).getMemory();

			for (ELInstance elInst : scopeInstances) {
				Map<ElementPath, ELInstance> children = mem.getChildren(elInst.getPath(), false);
				if (children == null || children.isEmpty())
					continue;
				// ignore child instances that are also blocks
				for (Map.Entry<ElementPath, ELInstance> childInstEntry : children.entrySet()) {
					IRfNamedElement ie = childInstEntry.getValue().getElement(false);
					if (!DesignUtils.isBlock(ie))
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * Construct the sub-instances map from the Elaboration Memory.
	 * 
	 * @return the sub-instances grouped by scope instance name and parameters,
	 *         with the scope instances listed under "instance"
	 */
	default Map<String, List<IDesignInstanceWrapper>> getSubInstances() {
		// Result maps "instance" to the scope instances and each scope's name plus parameters to
		// its children, for example "top#(W=8)" to [u0, u1]. Insertion order is kept.
		IELMemory mem = RfMixedLangManager.getInstance().getELManager(getModel().getProject()).getMemory();
		Map<String, List<IDesignInstanceWrapper>> subInstances = new LinkedHashMap<>();
		for (ELInstance elInst : getInstancesFromMemory()) {
			ElementPath scopePath = elInst.getPath();
			Map<ElementPath, ELInstance> children = mem.getChildren(scopePath, false);
			if (children == null || children.isEmpty())
				continue;

			IRfNamedElement ie = mem.getElement(scopePath, false);
			if (!(ie instanceof IRfDesignElement)) {
				// if scope element is block or error -> ignore
				continue;
			}

			IDesignInstanceWrapper scopeInstance_instance = LanguageContributor.get(ie.getLanguageKind()).getInstance((IRfDesignElement) ie, scopePath, scopePath.getName());
			String scopeInstance_nameAndParam = scopeInstance_instance.getName() + scopeInstance_instance.getInstanceParams();
			// Scopes with the same name and parameters are documented once.
			if (subInstances.containsKey(scopeInstance_nameAndParam))
				continue;

			if (!subInstances.containsKey("instance")) {
				subInstances.put("instance", new LinkedList<IDesignInstanceWrapper>());
			}
			subInstances.get("instance").add(scopeInstance_instance);

			List<IDesignInstanceWrapper> scopeSubinstances = subInstances.computeIfAbsent(scopeInstance_nameAndParam, k -> new LinkedList<IDesignInstanceWrapper>());
			int scopePathSize = scopePath.length();

			for (Map.Entry<ElementPath, ELInstance> childInstEntry : children.entrySet()) {

				// The getMaxSubInstances limit is per scope; extra children are dropped silently.
				if (scopeSubinstances.size() >= getModel().getMaxSubInstances())
					break;

				ELInstance childInst = childInstEntry.getValue();
				ElementPath childPath = childInstEntry.getKey();

				IRfNamedElement childInst_ie = childInst.getElement(false);
				if (!isValidInstance(childInst_ie)) {
					continue;
				}

				// A child declared inside a generate block has a deeper path than a direct child.
				boolean isGeneratedInstance = DesignUtils.isBlock(childInst.getDeclaration().getEnclosingScope());

				ISpecadorContributor contributor = LanguageContributor.get(childInst_ie.getLanguageKind());

				if (isGeneratedInstance) {
					// for generated instances the element path is deeper
					// therefore check real depth before other constraints
					
					// check if we have the same elements in the same hierarchy
					ElementPath childInst_baseScopePath = ELUtils.getBaseScopePath(childPath, mem);
					// Skips children whose base scope lies at another depth, meaning they belong
					// to a nested scope.
					if (childInst_baseScopePath.length() != scopePathSize)
						continue;

					// Relative path below the scope, minus the separator; the indices are then
					// stripped so all iterations of a generate block collapse to one entry.
					String blockPath = childPath.toString().substring(scopePath.toString().length() + 1);
					String blockName = DVTStringUtil.replaceAll(GENERATE_BLOCK_NAME_PATTERN, blockPath, "");
					boolean hasSameGenBlockName = subInstances.get(scopeInstance_nameAndParam).stream().anyMatch(instance -> instance.getInstanceName().equals(blockName));
					if (hasSameGenBlockName)
						continue;
					
					scopeSubinstances.add(contributor.getInstance((IRfDesignElement) childInst_ie, childPath, blockName));
					
				} else if (childPath.length() == scopePathSize + 1) {
					scopeSubinstances.add(contributor.getInstance((IRfDesignElement) childInst_ie, childPath, childPath.getName()));
				}
			}

			// Scopes with no valid children are removed from both the scope list and the key map.
			if (scopeSubinstances.isEmpty()) {
				// If there are no subinstances don't add the entry to the list
				subInstances.remove(scopeInstance_nameAndParam);
				subInstances.get("instance").remove(scopeInstance_instance);
			}

		}
		// The "instance" key exists only when at least one scope had sub-instances.
		if (subInstances.get("instance") != null) {
			if (subInstances.get("instance").isEmpty()) {
				subInstances.remove("instance");
			}
		}

		return subInstances;
	}

}
