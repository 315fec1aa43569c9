/*
 * Weaving hook that swaps in replacement bytecode for selected classes as bundles define them. Its
 * one-time construction loads patchsets from every container, keeps those enabled by default or by
 * user property, and sets up Chromium. It then picks, for each patchset, the first platform filter
 * whose classes all match an installed bundle version without clashing with patches already
 * chosen. The result maps class names to candidate patches, which weave consults for each woven
 * class.
 */
package ro.evvono.dvt.patcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

public enum PatcherWeavingHook implements WeavingHook
	{
	INSTANCE;

	/**
	 * Keyed by fully qualified class name; several entries for one name differ by bundle or
	 * version range.
	 */
	private final MultiMap<String, Clazz> fClassPatches;

	private PatcherWeavingHook()
		{
		Patcher.INSTANCE.logInfo("begin initializing weaving hook", null);

		Map<String, Patchset> loadedPatchsets = loadPachsets();
		Map<String, Patchset> enabledPatchsets = filterEnabledPatchsets(loadedPatchsets);

		// Runs before validity filtering, so Chromium setup depends only on enablement, not on
		// whether any filter of that patchset matches.
		ChromiumBrowser.INSTANCE.init(enabledPatchsets.containsKey("chromium-browser"));

		this.fClassPatches = filterValidPatchsets(enabledPatchsets);

		Patcher.INSTANCE.logInfo("end initializing weaving hook", null);
		}

	private Map<String, Patchset> loadPachsets()
		{
		Map<String, Patchset> result = new LinkedHashMap<>();

		for (String container : Constants.CONTAINERS)
			{
			Patcher.INSTANCE.logInfo("reading patchset container [ " + container + " ]", null);
			List<Patchset> patchsets = PatchsetParser.parse(container);
			if (!patchsets.isEmpty())
				{
				for (Patchset patchset : patchsets)
					{
					// A later container replaces an earlier patchset of the same name, while
					// LinkedHashMap keeps that name's original position.
					Patchset oldPatchset = result.put(patchset.name, patchset);
					if (oldPatchset != null)
						{
						Patcher.INSTANCE.logInfo("patchset [ " + patchset.name + " ] in patchset container [ " + container + " ] is overwriting an exsiting patchset from patchset container [ " + oldPatchset.container + " ]", null);
						}
					}
				}
			else
				{
				Patcher.INSTANCE.logInfo("skipping patchset container [ " + container + " ] with no patchsets", null);
				}
			}

		return result;
		}

	private Map<String, Patchset> filterEnabledPatchsets(Map<String, Patchset> input)
		{
		Map<String, Patchset> result = new LinkedHashMap<>();

		for (Patchset patchset : input.values())
			{
			// The user property wins over the patchset default: a patchset on by default is
			// dropped only by an explicit false, and one off by default is kept only by an
			// explicit true.
			PatchsetEnablement userEnabled = PatchsetEnablement.isEnabled(patchset.name);
			if (patchset.enabled)
				{
				if (userEnabled == PatchsetEnablement.NA || userEnabled == PatchsetEnablement.TRUE)
					{
					result.put(patchset.name, patchset);
					}
				else
					{
					Patcher.INSTANCE.logInfo("patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] is disabled by user", null);
					}
				}
			else
				{
				if (userEnabled == PatchsetEnablement.NA)
					{
					Patcher.INSTANCE.logInfo("patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] is disabled by default", null);
					}
				else if (userEnabled == PatchsetEnablement.FALSE)
					{
					Patcher.INSTANCE.logInfo("patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] is disabled by default and by user", null);
					}
				else
					{
					Patcher.INSTANCE.logInfo("patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] is enabled by user", null);
					result.put(patchset.name, patchset);
					}
				}
			}

		return result;
		}

	private MultiMap<String, Clazz> filterValidPatchsets(Map<String, Patchset> input)
		{
		MultiMap<String, Clazz> result = new MultiMap<>();

		for (Patchset patchset : input.values())
			{

			Filter selectedFilter = null;
			// Filters are tried in list order and the first fully acceptable one wins; continuing
			// on the label rejects only the current filter and moves to the next.
			priotitizedFilters: for (Filter filter : patchset.filters)
				{
				if (filter.arch == null || filter.arch.equals(Patcher.INSTANCE.getArch()))
					{
					if (filter.os == null || filter.os.equals(Patcher.INSTANCE.getOS()))
						{
						if (filter.ws == null || filter.ws.equals(Patcher.INSTANCE.getWS()))
							{

							for (Clazz clazz : filter.classes)
								{
								// Each class's bundle must be installed in some version inside the
								// class's range, e.g. [1.0,2.0) accepts an installed 1.4.0 but not
								// 2.0.0.
								List<Bundle> installedBundles = Patcher.INSTANCE.getBundles().get(clazz.bundle);
								if (installedBundles.isEmpty())
									{
									Patcher.INSTANCE.logInfo("skipping filter in patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] because there is no bundle [ " + clazz.bundle + " ] for class [ " + clazz.name + " ]", null);
									continue priotitizedFilters;
									}

								Version matchingVersion = null;
								for (Bundle installedBundle : installedBundles)
									{
									// Only the first installed version inside the range is used
									// for the clash check below.
									if (clazz.version.includes(installedBundle.getVersion()))
										{
										matchingVersion = installedBundle.getVersion();
										break;
										}
									}

								if (matchingVersion == null)
									{
									Patcher.INSTANCE.logInfo("skipping filter in patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] because there is no bundle [ " + clazz.bundle + " ] with version [ " + clazz.version.toString() + " ] for class [ " + clazz.name + " ]", null);
									continue priotitizedFilters;
									}
									
								// A clash is an already chosen patch for the same class and bundle
								// whose range also covers that version, so earlier patchsets in
								// map order take precedence.
								List<Clazz> existingClasses = result.get(clazz.name);
								for (Clazz existingClass : existingClasses)
									{
									if (existingClass.bundle.equals(clazz.bundle))
										{
										if (existingClass.version.includes(matchingVersion))
											{
											Patcher.INSTANCE.logInfo("skipping filter in patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] because there is already a patchset for bundle [ " + clazz.bundle + " ] for class [ " + clazz.name + " ]", null);
											continue priotitizedFilters;
											}
										}
									}
								}

							selectedFilter = filter;
							break priotitizedFilters;
							}
						}
					}
				}

			if (selectedFilter == null)
				{
				Patcher.INSTANCE.logInfo("skipping patchset [ " + patchset.name + " ] in patchset container [ " + patchset.container + " ] because no filter matches", null);
				}
			else
				{
				// Classes are added only after the whole filter passed, so a rejected filter
				// leaves no partial entries.
				for (Clazz clazz : selectedFilter.classes)
					{
					result.put(clazz.name, clazz);
					}
				Patcher.INSTANCE.logInfo("patchset [ "+patchset.name+" ] in patchset container [ " + patchset.container + " ] will be applied", null);
				}
			}

		return result;
		}

	@Override
	public void weave(WovenClass wovenClass)
		{
		List<Clazz> classPatch = this.fClassPatches.get(wovenClass.getClassName());
		if (!classPatch.isEmpty())
			{
			String bundleName = wovenClass.getBundleWiring().getBundle().getSymbolicName();
			Version bundleVersion = wovenClass.getBundleWiring().getBundle().getVersion();
			// The first candidate matching the defining bundle's name and version range is applied
			// and the loop stops, so at most one replacement is set per class.
			for (Clazz clazz : classPatch)
				{
				if (clazz.bundle.equals(bundleName))
					{
					if (clazz.version.includes(bundleVersion))
						{
						wovenClass.setBytes(clazz.replacement);
						if (!clazz.dynamicImports.isEmpty())
							{
							// Extra dynamic imports let the replacement bytecode reach packages
							// the bundle does not import itself.
							wovenClass.getDynamicImports().addAll(clazz.dynamicImports);
							}
						Patcher.INSTANCE.logInfo("patch applied for class [ " + clazz.name+" ] in bundle [ "+ clazz.bundle + " ] with version [ "+  clazz.version.toString() + " ]", null);
						break;
						}
					}
				}
			}
		}

	}
