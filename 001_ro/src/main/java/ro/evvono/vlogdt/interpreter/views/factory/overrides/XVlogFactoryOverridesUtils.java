/*
 * Records factory override calls found during evaluation and answers which type a creation
 * resolves to. applyTypeOverride and applyInstOverride read the original, override and third
 * arguments under the keys chosen by argumentsFor, resolve them to classes and store
 * XXVMFactoryOverrideElement entries in the shared XXVMFactoryOverridesDataHolder. Type overrides
 * go to its overrideList and instance overrides to overridesByElement. While an original class is
 * known only by a name, the override waits in overridesByName, or in overrideQueue when the name
 * is a wildcard. registerClass, reached from registerObject and from the by-type override paths,
 * adds classes to elementsByName and moves pending by-name and queued overrides onto them, so
 * overrides given before their class is registered still attach. findOverride then walks these
 * structures to follow an override chain.
 */
package ro.evvono.vlogdt.interpreter.views.factory.overrides;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmGlobToRe;
import ro.evvono.vlogdt.interpreter.factory.uvm.methods.XUvmReMatch;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

public class XVlogFactoryOverridesUtils {

	/**
	 * Holds the parameter names under which an override call's arguments are looked up; mode names
	 * the third parameter, either replace or full_inst_path.
	 */
	public static class FactoryOverrideArguments {
		final String originalKey;
		final String overrideKey;
		final String mode;

		public FactoryOverrideArguments(String originalKey, String overrideKey,
				String mode) {
			this.originalKey = originalKey;
			this.overrideKey = overrideKey;
			this.mode = mode;
		}

		/**
		 * True for the instance-override variants, whose mode key is full_inst_path; any mode
		 * other than replace counts as such.
		 */
		public boolean isFullInstPath() {
			return !"replace".equals(this.mode);
		}
	}

	/**
	 * Maps the four override method names to their parameter keys: the by_type variants use
	 * original_type and override_type, the by_name variants the _name keys. Any other name, or
	 * null, yields null, and the apply methods dereference the result without a check.
	 */
	public static FactoryOverrideArguments argumentsFor(final String methodName) {
		if (methodName == null) {
			return null;
		}
		switch (methodName) {
		case "set_type_override_by_type":
			return new FactoryOverrideArguments("original_type",
					"override_type", "replace");
		case "set_type_override_by_name":
			return new FactoryOverrideArguments("original_type_name",
					"override_type_name", "replace");
		case "set_inst_override_by_type":
			return new FactoryOverrideArguments("original_type",
					"override_type", "full_inst_path");
		case "set_inst_override_by_name":
			return new FactoryOverrideArguments("original_type_name",
					"override_type_name", "full_inst_path");
		default:
			return null;
		}
	}

	/**
	 * Matches only the two type-override names, independently of argumentsFor; isInstOverrideName
	 * below does the same for the two instance variants.
	 */
	public static boolean isTypeOverrideName(final String methodName) {
		if ("set_type_override_by_type".equals(methodName)
				|| "set_type_override_by_name".equals(methodName)) {
			return true;
		}

		return false;
	}

	public static boolean isInstOverrideName(String methodName) {
		if ("set_inst_override_by_type".equals(methodName)
				|| "set_inst_override_by_name".equals(methodName)) {
			return true;
		}

		return false;
	}

	/**
	 * Records a set_type_override call as an element with the path .* in overrideList, so it is
	 * not tied to any instance path.
	 */
	public static void applyTypeOverride(
			final ELParamValues overrideParams,
			final GoToInfo createCall,
			final FactoryOverrideArguments args,
			final XXVMFactoryOverridesDataHolder outputHolder,
			final RfProject project) {
		if (overrideParams == null) {
			throw new UnknownMethodEvaluationException(
					"Empty parameters list for set_type_override");
		}

		if (outputHolder == null) {
			throw new UnknownMethodEvaluationException(
					"Factory overrides data holder is null");
		}

		final IELParamValue origValue = overrideParams
				.getSingle(args.originalKey);
		final IELParamValue overValue = overrideParams
				.getSingle(args.overrideKey);
		final IELParamValue replaceVar = overrideParams
				.getSingle(args.mode);

		if (origValue == null) {
			throw new UnknownMethodEvaluationException(
					"Unable to compute " + args.originalKey
							+ " passed parameter to factory override");
		}

		if (overValue == null) {
			throw new UnknownMethodEvaluationException(
					"Unable to compute " + args.overrideKey
							+ " passed parameter to factory override");
		}

		// A missing replace argument counts as one, so by default a new override replaces an
		// earlier one for the same original type.
		final IELParamValue replaceVariable;

		if (replaceVar == null) {
			replaceVariable = ELParamValues.ParamValueNumber
					.ofNumber(VlogBitVector.ONE_32);
		} else {
			replaceVariable = replaceVar;
		}

		IRfNamedElement origValueType = null;
		IRfNamedElement overValueType = null;

		// By-name calls arrive as number values, and their display strings are looked up as class
		// names in the project. An unknown override class ends the call silently, while an unknown
		// original class falls through to the exception at the end.
		if (origValue instanceof ELParamValues.ParamValueNumber
				&& overValue instanceof ELParamValues.ParamValueNumber) {
			final String originalTypeName = ELUtils.toDisplayString(origValue);
			final String overrideTypeName = ELUtils.toDisplayString(overValue);

			origValueType = XVlogContributorUtils.getClassByName(project,
					originalTypeName);
			overValueType = XVlogContributorUtils.getClassByName(project,
					overrideTypeName);

			if (overValueType == null) {
				return;
			}
		}

		// By-type calls pass type wrapper objects; the wrapped class is read from each wrapper's T
		// parameter, and both classes are registered so pending instance overrides can attach to
		// them.
		if (origValue instanceof XValueHolder
				&& overValue instanceof XValueHolder) {
			final XValueHolder origHolder = (XValueHolder) origValue;
			final XNamedElement origCElem = origHolder.getOwner().getXElement();

			final XValueHolder overHolder = (XValueHolder) overValue;
			final XNamedElement overCElem = overHolder.getOwner().getXElement();

			if (origCElem == null || overCElem == null) {
				throw new UnknownMethodEvaluationException(
						"Unable to compute one of the passed parameter to factory override method call");
			}

			final IRfNamedElement origDElem = origCElem.getNamedElement();
			final IRfNamedElement overDElem = overCElem.getNamedElement();

			if (!(origDElem instanceof RfSpecializedClass)
					|| !(overDElem instanceof RfSpecializedClass)) {
				throw new UnknownMethodEvaluationException(
						"Unable to compute one of the passed parameter to factory override method call");
			}

			origValueType = resolveWrapperType((RfSpecializedClass) origDElem);
			overValueType = resolveWrapperType((RfSpecializedClass) overDElem);

			registerClass(outputHolder, origValueType);
			registerClass(outputHolder, overValueType);
		}

		if (origValueType != null && overValueType != null) {
			// Overriding a type with itself is ignored, with the two types compared by name.
			if (origValueType.getName().equals(overValueType.getName())) {
				return;
			}

			final List<IXXVMFactoryOverrideElement> overridesList = outputHolder.overrideList;
			final XXVMFactoryOverrideElement overrideEl = new XXVMFactoryOverrideElement(
					".*", origValueType, overValueType, createCall,
					outputHolder.getTestName());

			// The element is recorded in overrideElements before the replace check, so it is
			// listed even when the loop below keeps it out of overrideList.
			outputHolder.overrideElements.add(overrideEl);

			// Only the first entry whose original type matches by name, or is unknown or empty, is
			// considered. Example: overrideList holds A->B and a new A->C arrives with replace 1;
			// A->B is marked obsolete and A->C is inserted at its index, ahead of it. With replace
			// 0, overrideList is left unchanged.
			for (int i = 0; i < overridesList.size(); i++) {
				final IXXVMFactoryOverrideElement curOverride = overridesList
						.get(i);
				final String tmpOldType = curOverride.getOriginalTypeName();

				if (tmpOldType != null && (tmpOldType.equals(origValueType.getName())
						|| "<unknown>".equals(tmpOldType) || "".equals(tmpOldType))) {

					if (VlogBitVector.ONE_32
							.equals(replaceVariable.getNumber()) == false) {
						return;
					}

					((XXVMFactoryOverrideElement) curOverride)
							.setObsolete(true);
					overridesList.add(i, overrideEl);

					return;
				}
			}

			// No earlier entry matched this type, so the override is appended at the end.
			overridesList.add(overrideEl);
		} else {
			throw new UnknownMethodEvaluationException(
					"Unable to compute one of the passed parameters to factory override with \"original_type\" "
							+ origValueType + " and \"override_type\" "
							+ overValueType);
		}

	}

	/**
	 * Records an instance override given by class names. Names already in elementsByName resolve
	 * to their classes; an unregistered override name ends the call and a non-class override
	 * element throws.
	 */
	private static void addInstOverrideByName(
			final String originalName,
			final String overrideName,
			final String fullInstPath,
			final RfProject project,
			final XXVMFactoryOverridesDataHolder outputHolder,
			final GoToInfo createCall) {

		final Map<String, IRfNamedElement> elements = outputHolder.elementsByName;

		final IRfNamedElement origValueType = elements.get(originalName);
		final IRfNamedElement overValueType = elements.get(overrideName);

		if (overValueType == null) {
			return;
		}

		if (!(overValueType instanceof RfClass)) {
			throw new UnknownMethodEvaluationException(
					"Unable to compute \"override_type\" uvm_object_wrapper passed parameter to factory override method call");
		}

		final XXVMFactoryOverrideElement overrideEl;

		// An unregistered original name is kept as a string, so the element can still report its
		// original type.
		if (origValueType == null) {
			overrideEl = new XXVMFactoryOverrideElement(fullInstPath, originalName,
					overValueType, createCall, outputHolder.getTestName());
		} else {
			overrideEl = new XXVMFactoryOverrideElement(fullInstPath, origValueType,
					overValueType, createCall, outputHolder.getTestName());
		}

		outputHolder.overrideElements.add(overrideEl);

		if (origValueType instanceof RfClass) {
			// When the original type is a class
			final RfClass origClass = (RfClass) origValueType;

			// Check if there's already another override for same fullInstPath and same overrideType
			if (hasExistingOverride(outputHolder, origClass, overValueType, fullInstPath)) {
				// If there's already another override with the same path and type, don't add it.
				return;
			}

			// Entries are grouped per original class, and findOverride reads this list by that
			// class.
			final Map<IRfNamedElement, List<IXXVMFactoryOverrideElement>> overridesByClass = outputHolder.overridesByElement;

			if (!overridesByClass.containsKey(origValueType)) {
				overridesByClass.put(origValueType,
						new ArrayList<IXXVMFactoryOverrideElement>());
			}

			overridesByClass.get(origValueType).add(overrideEl);
		} else {
			// When the original type is an expression
			final String globExpression = originalName;

			// Names containing *, + or ? are treated as globs; any other name waits in
			// overridesByName until registerClass sees a class with exactly that name.
			final boolean isGlobCompatible = hasWildcard(originalName);

			if (isGlobCompatible) {
				// Each registered class name matching the glob gets its own override through a
				// recursive call, which takes the class branch because registered names map to
				// RfClass values. Example: the glob my_* with my_driver and my_monitor registered
				// adds one element under each class. The recursion does not add to elementsByName
				// while it is being iterated.
				for (final Map.Entry<String, IRfNamedElement> originEntry : elements
						.entrySet()) {
					final String className = originEntry.getKey();

					if (!matchesGlob(globExpression, className,
							outputHolder.valueHolderFactory)) {
						continue;
					}

					addInstOverrideByName(className, overrideName, fullInstPath, project,
							outputHolder, createCall);
				}

				// The glob element is also queued, so classes registered later are matched against
				// it in registerClass.
				outputHolder.overrideQueue.add(overrideEl);
			} else {
				final Map<String, List<IXXVMFactoryOverrideElement>> overrideNamesMap = outputHolder.overridesByName;

				if (!overrideNamesMap.containsKey(originalName)) {
					overrideNamesMap.put(originalName,
							new ArrayList<IXXVMFactoryOverrideElement>());
				}

				overrideNamesMap.get(originalName).add(overrideEl);
			}
		}

	}

	/**
	 * Registers the class wrapped by the obj argument of a register call, reading it through the
	 * wrapper's T parameter as the override methods do.
	 */
	public static void registerObject(
			final ELParamValues overrideParams,
			final XXVMFactoryOverridesDataHolder outputHolder) {
		if (overrideParams == null) {
			throw new UnknownMethodEvaluationException(
					"Empty parameters list for register method call");
		}

		final IELParamValue obj = overrideParams.getSingle("obj");

		if (!(obj instanceof XValueHolder)) {
			throw new UnknownMethodEvaluationException(
					"Unable to evaluate parameter \"obj\" passed to register method call");
		}

		final XValueHolder overHolder = (XValueHolder) obj;
		final XNamedElement overCElem = overHolder.getOwner().getXElement();

		if (overCElem == null) {
			throw new UnknownMethodEvaluationException(
					"Unable to evaluate parameter \"obj\" passed to register method call");
		}

		final IRfNamedElement overDElem = overCElem.getNamedElement();
		final IRfNamedElement wrapperType = resolveWrapperType(overDElem);

		registerClass(outputHolder, wrapperType);
	}

	/**
	 * Takes a class and registers it, attaching any pending overrides to it.
	 */
	private static void registerClass(
			XXVMFactoryOverridesDataHolder outputHolder, IRfNamedElement wrapperType) {
		final RfClass wrapperClass;

		if (wrapperType instanceof RfClass) {
			wrapperClass = (RfClass) wrapperType;
		} else {
			throw new UnknownMethodEvaluationException("Unable to identify RfClass");
		}

		final Map<String, IRfNamedElement> elements = outputHolder.elementsByName;

		// A name is registered only once; later calls for the same name do nothing, even with a
		// different class object.
		if (elements.containsKey(wrapperClass.getName())) {
			return;
		}

		elements.put(wrapperClass.getName(), wrapperClass);

		final Set<IRfNamedElement> processedElement = outputHolder.processedElements;

		// Class elements already handled are skipped even if their name was missing from
		// elementsByName.
		if (processedElement.contains(wrapperClass)) {
			return;
		}
		processedElement.add(wrapperClass);

		final Map<String, List<IXXVMFactoryOverrideElement>> overrideNamesMap = outputHolder.overridesByName;
		final Map<IRfNamedElement, List<IXXVMFactoryOverrideElement>> overridesByClass = outputHolder.overridesByElement;

		// Pending by-name overrides for this exact name become the class's list, replacing any
		// list already stored for it, and the queue is then skipped for this class.
		if (overrideNamesMap.containsKey(wrapperClass.getName())) {
			overridesByClass.put(
					wrapperClass,
					overrideNamesMap.get(wrapperClass.getName()));

			overrideNamesMap.remove(wrapperClass.getName());

			return;
		}

		final List<IXXVMFactoryOverrideElement> overrideQueue = outputHolder.overrideQueue;

		if (overrideQueue.isEmpty()) {
			return;
		}

		if (!overridesByClass.containsKey(wrapperClass)) {
			overridesByClass.put(wrapperClass, new ArrayList<IXXVMFactoryOverrideElement>());
		}

		// Each queued glob override whose original name matches the class name is added to the
		// class's list.
		for (final IXXVMFactoryOverrideElement override : overrideQueue) {
			if (!matchesGlob(override.getOriginalTypeName(), wrapperClass.getName(),
					outputHolder.valueHolderFactory)) {
				continue;
			}
			overridesByClass.get(wrapperClass).add(override);
		}

	}

	/**
	 * The glob is turned into a regex and matched against the name, in standalone runs and in every
	 * simulation region alike.
	 */
	private static boolean matchesGlob(final String globExpression,
			final String name, final XVlogValueHolderFactory valueHolderFactory) {
		return matchesGlobExpression(globExpression, name, valueHolderFactory);
	}

	private static boolean matchesGlobExpression(final String globExpression,
			final String name, XVlogValueHolderFactory valueHolderFactory) {
		// A name matches when the regex match helper reports no mismatch for the regex built from
		// the glob.
		return !XUvmReMatch.isRegexMismatch(valueHolderFactory, name, globToRegex(globExpression, valueHolderFactory));
	}

	private static String globToRegex(final String globExpression,
			XVlogValueHolderFactory valueHolderFactory) {
		return XUvmGlobToRe.globToRegex(globExpression);
	}

	/**
	 * Records a set_inst_override call. The full_inst_path argument must be a number value, and
	 * its display string becomes the path. By-type calls resolve both wrappers to classes,
	 * register them and file the element under the original class unless hasExistingOverride finds
	 * the same path and override type. By-name calls go through addInstOverrideByName, and
	 * arguments of any other shape are ignored.
	 */
	public static void applyInstOverride(
			final ELParamValues overrideParams,
			final GoToInfo createCall,
			final FactoryOverrideArguments args,
			final XXVMFactoryOverridesDataHolder svmFactoryOverridesDataHolder,
			final RfProject project) {
		if (overrideParams == null) {
			throw new UnknownMethodEvaluationException(
					"Empty parameters list for set_inst_override");
		}

		if (svmFactoryOverridesDataHolder == null) {
			throw new UnknownMethodEvaluationException(
					"Factory overrides data holder is null");
		}

		final IELParamValue origValue = overrideParams.getSingle(args.originalKey);
		final IELParamValue overValue = overrideParams.getSingle(args.overrideKey);
		final IELParamValue fullInstPathObj = overrideParams
				.getSingle(args.mode);

		if (!(fullInstPathObj instanceof ELParamValues.ParamValueNumber)) {
			throw new UnknownMethodEvaluationException(
					"Unable to compute \"full_inst_path\" passed parameter to factory override");
		}

		final String fullInstPath = ELUtils.toDisplayString(fullInstPathObj);

		if (origValue instanceof XValueHolder
				&& overValue instanceof XValueHolder) {
			IRfNamedElement origValueType;
			IRfNamedElement overValueType;

			final XValueHolder origHolder = (XValueHolder) origValue;
			final XNamedElement origCElem = origHolder.getOwner().getXElement();

			final XValueHolder overHolder = (XValueHolder) overValue;
			final XNamedElement overCElem = overHolder.getOwner().getXElement();

			final IRfNamedElement origDElem = origCElem.getNamedElement();
			final IRfNamedElement overDElem = overCElem.getNamedElement();

			if (!(origDElem instanceof RfSpecializedClass)
					|| !(overDElem instanceof RfSpecializedClass)) {
				throw new UnknownMethodEvaluationException(
						"Unable to compute one of the passed parameter to factory override method call");
			}

			origValueType = resolveWrapperType((RfSpecializedClass) origDElem);
			overValueType = resolveWrapperType((RfSpecializedClass) overDElem);

			if (origValueType == null || overValueType == null) {
				throw new UnknownMethodEvaluationException(
						"Unable to compute one of the passed parameters to factory override with \"original_type\" "
								+ origValueType + " and \"override_type\" "
								+ overValueType);
			}

			registerClass(svmFactoryOverridesDataHolder, origValueType);
			registerClass(svmFactoryOverridesDataHolder, overValueType);

			if (hasExistingOverride(svmFactoryOverridesDataHolder, origValueType, overValueType, fullInstPath)) {
				// If there's already another override with the same path and type, don't add it.
				return;
			}

			final Map<IRfNamedElement, List<IXXVMFactoryOverrideElement>> overridesByClass = svmFactoryOverridesDataHolder.overridesByElement;

			if (!overridesByClass.containsKey(origValueType)) {
				overridesByClass.put(origValueType, new ArrayList<IXXVMFactoryOverrideElement>());
			}

			// In this path the element is added to overrideElements only after the duplicate check
			// has passed.
			final XXVMFactoryOverrideElement overrideEl = new XXVMFactoryOverrideElement(fullInstPath,
					origValueType, overValueType, createCall, svmFactoryOverridesDataHolder.getTestName());

			svmFactoryOverridesDataHolder.overrideElements.add(overrideEl);
			overridesByClass.get(origValueType).add(overrideEl);
		} else if (origValue instanceof ELParamValues.ParamValueNumber
				&& overValue instanceof ELParamValues.ParamValueNumber) {
			final String originalTypeName = ELUtils.toDisplayString(origValue);
			final String overrideTypeName = ELUtils.toDisplayString(overValue);

			addInstOverrideByName(originalTypeName, overrideTypeName, fullInstPath,
					project, svmFactoryOverridesDataHolder, createCall);

		}
	}

	private static boolean hasWildcard(String originalName) {
		return originalName.contains("*") || originalName.contains("+")
				|| originalName.contains("?");
	}

	/**
	 * Check if there's another override where the fullInstPath and overrideType are the same.
	 */
	private static boolean hasExistingOverride(
			XXVMFactoryOverridesDataHolder svmFactoryOverridesDataHolder,
			IRfNamedElement origValueType, IRfNamedElement overValueType,
			String fullInstPath) {
		// Duplicates are looked for only under the same original element, and a null override type
		// or path never counts as one. Example: an existing element with the path top.env.* and
		// the override C matches a new call with the same path and C, whatever its call site.
		List<IXXVMFactoryOverrideElement> listOfOverrides = svmFactoryOverridesDataHolder.overridesByElement.get(origValueType);
		if (listOfOverrides == null || listOfOverrides.isEmpty()) {
			return false;
		}

		if (overValueType == null || fullInstPath == null) {
			return false;
		}

		for (final IXXVMFactoryOverrideElement factoryOverrideElement : listOfOverrides) {
			final String ovrType = factoryOverrideElement.getOverrideTypeName();
			final String pathStr = factoryOverrideElement.getFullPath(false);

			if (ovrType.equals(overValueType.getName()) && fullInstPath.equals(pathStr)) {
				return true;
			}
		}


		return false;
	}

	/**
	 * Reads the class a wrapper specialization stands for from its elaborated local parameter T.
	 * Returns null for anything that is not an RfSpecializedClass, or when T has no value and
	 * getParameterWithPrefix finds no T parameter; throws when such a parameter exists but has no
	 * value.
	 */
	public static IRfNamedElement resolveWrapperType(final IRfScopeElement overDElem) {
		final RfSpecializedClass specClass;

		if (overDElem instanceof RfSpecializedClass) {
			specClass = (RfSpecializedClass) overDElem;
		} else {
			return null;
		}

		final IELParamValue overrideTypeParam = specClass.getLocalElabConstantValue("T");

		if (ELUtils.isEmptyParamValue(overrideTypeParam)) {
			if (specClass.getParameterWithPrefix("T", 256, 1, 1) != null) {
				throw new UnknownMethodEvaluationException("Unable to identify corresponding parameter value of "
						+ specClass);
			}

			return null;
		}

		return overrideTypeParam.getNamedElement();
	}

	/**
	 * Follows overrides from type for the instance fullInst, appending each applied element to
	 * chain, and returns the final type; it returns the same type when nothing matches. Before
	 * elaboration, the first match found wins: first among inst overrides, then among type
	 * overrides. After elaboration, the last matching inst override wins, and when there is none
	 * the first non-obsolete type override applies. Recursion stops at a direct self-override or
	 * when an override already in chain would be applied again.
	 */
	public static IRfNamedElement findOverride(
			final IRfNamedElement type,
			final String fullInst,
			final XXVMFactoryOverridesDataHolder factoryOverridesDataHolder,
			final XVlogValueHolderFactory valueHolderFactory,
			final List<IXXVMFactoryOverrideElement> chain) {
		// Instance overrides are filed by original class, so only the ones stored under type are
		// scanned here.
		final List<IXXVMFactoryOverrideElement> factoryOverridesList = factoryOverridesDataHolder.overridesByElement
				.get(type);
		IXXVMFactoryOverrideElement hardOverride = null;
		IRfNamedElement hardResult = null;

		// An empty instance path skips instance overrides, so only type overrides apply.
		if (!"".equals(fullInst) && factoryOverridesList != null) {
			// If the list is fetched by type and has entries, check against the
			// full instance path to take the ones that are instance-override related.
			// Hard overrides are the strict by-instance overrides that apply to instances for which
			// their full names match.

			for (final IXXVMFactoryOverrideElement factoryOverrideElement : factoryOverridesList) {
				if (factoryOverrideElement.isObsolete()) {
					continue;
				}
				// Overrides registered by name have no original element, so compare by name
				if (factoryOverrideElement.getOriginalElement() == null
						|| !factoryOverrideElement.getOriginalElement().equals(type)) {

					final String tmpOldType = factoryOverrideElement.getOriginalTypeName();

					if ("<unknown>".equals(tmpOldType)
							|| "".equals(tmpOldType)) {
						continue;
					}

					if (factoryOverrideElement.getOriginalTypeName().equals(type.getName()) == false) {
						continue;
					}
				}

				// Each element's stored path is used as a glob against the instance path. Example:
				// with A->B at top.* and A->C at top.env.* and the instance path top.env.agt, both
				// match; after elaboration the later one, C, is kept, while before elaboration the
				// search continues from B at once.
				final String origPath = factoryOverrideElement.getFullPath(false);

				if (!matchesGlob(origPath, fullInst, valueHolderFactory)) {
					continue;
				}

				if (factoryOverridesDataHolder.elaborated) {
					// Compute the hard override as last override
					hardResult = factoryOverrideElement.getOverrideElement();
					hardOverride = factoryOverrideElement;
					continue;
				} else {
					// Before elaboration return the first eligible match.
					if (chain.contains(factoryOverrideElement)) {
						return type;
					}
					chain.add(factoryOverrideElement);
					if (factoryOverrideElement.getOverrideElement().equals(type)) {
						return type;
					}
					return findOverride(factoryOverrideElement.getOverrideElement(), fullInst,
							factoryOverridesDataHolder, valueHolderFactory, chain);
				}
			}
		}

		// Type overrides are scanned in list order; after elaboration they only count when no
		// instance override matched.
		for (final IXXVMFactoryOverrideElement curOverride : factoryOverridesDataHolder.overrideList) {
			if (curOverride.isObsolete()) {
				continue;
			}

			// An entry whose stored element differs is still taken when its original name equals
			// the type's name.
			if (!curOverride.getOriginalElement().equals(type) == true) {
				final String tmpOldType = curOverride.getOriginalTypeName();

				if ("<unknown>".equals(tmpOldType) || "".equals(tmpOldType) || type == null) {
					continue;
				}

				if (curOverride.getOriginalTypeName().equals(type.getName()) == false) {
					continue;
				}
			}
			// Before elaboration return the first eligible match.
			if (!factoryOverridesDataHolder.elaborated) {
				if (chain.contains(curOverride)) {
					return type;
				}
				chain.add(curOverride);
				if (curOverride.getOverrideElement().equals(type)) {
					return type;
				}
				return findOverride(curOverride.getOverrideElement(), fullInst,
						factoryOverridesDataHolder, valueHolderFactory, chain);
			}

			// Higher precedence is to the first match.
			if (hardResult == null) {
				hardResult = curOverride.getOverrideElement();
				hardOverride = curOverride;
			}
		}

		// The chosen element joins the chain once; meeting it again means a cycle, and the type
		// reached so far is returned.
		if (hardOverride != null) {
			if (chain.contains(hardOverride)) {
				return type;
			}
			chain.add(hardOverride);
		}

		// After elaboration the search continues from the winner unless it maps the type to
		// itself.
		if (factoryOverridesDataHolder.elaborated && hardResult != null) {
			if (hardResult.equals(type)) {
				return type;
			} else {
				return findOverride(hardResult, fullInst,
						factoryOverridesDataHolder, valueHolderFactory, chain);
			}
		}

		// With no applicable override, the type resolves to itself.
		return type;
	}

}
