/*
 * Builds, for a struct layer and an editor offset, an ordered map from each scope (an ancestor
 * struct or a layer of the struct) to the name-sorted methods that may be overridden there, and
 * offers checks built on that map. collectOverridableMethods walks the ancestor structs from the
 * root down, then the struct's own applicable layers up to the selected one. It drops methods with
 * a final layer, and package or private methods from another package, and finally removes empty
 * entries. hasMatchingMethod rebuilds the map and tests method names against a filter, while
 * canOverrideMethod checks a method's first layer kind and whether its later layers belong to
 * structs keyed in a given map.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.views.THViewUtil;

public interface OverrideMethodsUtilsCommon {

	/**
	 * Collect all the overrideable methods for a given struct layer
	 * 
	 * @param offset the offset from which the layer scope was calculated. If we are on the same layer, we can skip the methods that are defined after the
	 * offset
	 */
	default Map<IRfScope, List<RfMethod>> collectOverridableMethods(int offset, IRfScope structLayer) {

		// LinkedHashMap keeps insertion order, so callers see ancestors root-first, followed by
		// the struct's layers in iteration order.
		Map<IRfScope, List<RfMethod>> result = new LinkedHashMap<>();

		IRfScope rfScope = structLayer;

		// Any scope other than a struct layer, null included, yields an empty map.
		if (!(rfScope instanceof RfStructLayer)) {
			return result;
		}

		RfStructLayer selectedLayer = (RfStructLayer) rfScope;
		RfStruct struct = (RfStruct) selectedLayer.getNamedElement();

		// collect from inherited structs
		List<RfStruct> inheritedStructs = getAncestorStructs(struct);

		for (RfStruct rfStruct : inheritedStructs) {
			List<RfMethod> methods = new ArrayList<>();
			List<RfMethod> rfMethods = (List<RfMethod>) (List<?>) rfStruct.getMethods();

			if (rfMethods == null) {
				continue;
			}
			// When THViewUtil's filtering against the selected struct leaves nothing, the ancestor
			// is skipped without adding an entry.
			rfMethods = THViewUtil.INSTANCE.filterElementsDeclaredInLikeParent(rfMethods, struct);

			if (rfMethods.isEmpty()) {
				continue;
			}

			for (RfStructMember member : rfMethods) {

				// A method with a final layer anywhere cannot be overridden, so it is excluded.
				if (hasFinalLayer((RfMethod) member)) {
					continue;
				}

				// Package and private members are kept only when their package name equals the
				// selected layer's package name.
				if ((member.isPackage() || member.isPrivate())
						&& !member.getPackageName().equals(selectedLayer.getPackageName())) {
					continue;
				}
				methods.add((RfMethod) member);
			}
			Collections.sort(methods, ViewsUtils.elementNameComparator);
			result.put(rfStruct, methods);
		}

		// iterate layers
		List<RfDefElement> layers = struct.getLayers();

		for (RfDefElement rfDefElement : layers) {

			// Only layers whose determinant is contained in the selected layer's determinant
			// contribute; the others are skipped.
			if (!selectedLayer.getDeterminant().contains(((RfStructLayer) rfDefElement).getDeterminant(), true)) {
				continue;
			}

			ArrayList<RfMethod> methods = new ArrayList<RfMethod>();
			// On the selected layer itself, the scan stops at the first child that starts after
			// the offset, so later declarations are not offered at the cursor.
			boolean sameLayer = rfDefElement.equals(selectedLayer);

			for (RfDefElement child : rfDefElement.getChildren()) {

				if (sameLayer && child.getStartOffset() > offset) {
					break;
				}

				if (!(child instanceof RfMethodLayer)) {
					continue;
				}

				RfNamedElement namedElement = child.getNamedElement();
				// Children that are not the declaration of their named element are skipped, so
				// each method is added only from its declaring child.
				if (namedElement == null || namedElement.getDeclaration() != child) {
					continue;
				}

				if (((RfMethodLayer) child).isFinal()) {
					continue;
				}

				if ((child.getNamedElement().isPackage() || child.getNamedElement().isPrivate())
						&& !child.getPackageName().equals(selectedLayer.getPackageName())) {
					continue;
				}

				methods.add(((RfMethodLayer) child).getMethod());
			}

			Collections.sort(methods, ViewsUtils.elementNameComparator);
			result.put((RfStructLayer) rfDefElement, methods);

			// Layers after the selected one are never added.
			if (sameLayer) {
				// skip next layers if any, they are not interesting
				break;
			}
		}

		// remove entries without methods
		Iterator<List<RfMethod>> resultIter = result.values().iterator();
		while (resultIter.hasNext()) {
			if (resultIter.next().isEmpty()) {
				resultIter.remove();
			}
		}

		return result;
	}
	
	/**
	 * Walks getParentStruct upward and inserts each parent at index 0, so the list runs from the
	 * root ancestor down to the direct parent; the struct itself is not included, and null gives
	 * an empty list.
	 */
	private ArrayList<RfStruct> getAncestorStructs(RfStruct struct) {

		ArrayList<RfStruct> result = new ArrayList<RfStruct>();

		if (struct == null) {
			return result;
		}

		RfStruct parent = struct;
		while ((parent = parent.getParentStruct()) != null) {
			result.add(0, parent);
		}

		return result;
	}

	/**
	 * Returns true as soon as any layer of the method is a method layer marked final.
	 */
	default boolean hasFinalLayer(RfMethod method) {

		List<RfDefElement> layers = method.getLayers();
		for (RfDefElement layer : layers) {

			if ((layer instanceof RfMethodLayer) && ((RfMethodLayer) layer).isFinal()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * False for a method with no layers or whose first layer kind is neither of the two accepted
	 * kinds; otherwise false when any later layer's struct is a key in the given map.
	 */
	default boolean canOverrideMethod(RfMethod method, Map<IRfScope, List<RfMethod>> struct_methods) {

		List<RfDefElement> layers = method.getLayers();

		if (layers == null || layers.isEmpty()) {
			return false;
		}

		if (layers.get(0).getLayerKind() != 372
				&& layers.get(0).getLayerKind() != 371) {
			return false;
		}

		for (int i = 1; i < layers.size(); i++) {
			if (struct_methods.keySet().contains(((RfMethodLayer) layers.get(i)).getStructLayer().getStruct())) {
				return false;
			}
		}

		return true;
	}
	
	default boolean hasMatchingMethod(int offset, RfStructLayer structLayer, String filter) {

		// The map is rebuilt on every call; an empty map returns false before any matcher is
		// created.
		Map<IRfScope, List<RfMethod>> struct_methods = collectOverridableMethods(offset, structLayer);

		if (struct_methods.isEmpty()) {
			return false;
		}

		StringMatcher stringMatcher = ViewsUtils.createMatcher(filter, true, true);

		// Returns true on the first method name in any entry that matches the filter.
		for (List<RfMethod> methods : struct_methods.values()) {
			for (RfMethod rfMethod : methods) {
				if (ViewsUtils.matches(stringMatcher, rfMethod.getName())) {
					return true;
				}
			}
		}

		return false;
	}

}
