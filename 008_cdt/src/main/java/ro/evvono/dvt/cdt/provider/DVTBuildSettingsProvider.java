/*
 * Supplies CDT language settings for a resource by reading its project's merged compiler and
 * linker flags from BuildConfigManager and turning each flag group into CDT setting entries.
 * getSettingEntries builds the list again on every call and keeps nothing. copyStorage returns a
 * new PretendStorage instead of a copy of stored entries.
 */
package ro.evvono.dvt.cdt.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsBroadcastingProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsBaseProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsStorage;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Cflags;

/**
 * Translates the compiler and linker options from the DVT build to Cpp settings
 */
@SuppressWarnings("restriction")
public class DVTBuildSettingsProvider
    extends LanguageSettingsBaseProvider
    implements ILanguageSettingsBroadcastingProvider {

  public static final String ID = "ro.evvono.dvt.cdt.provider.DVTBuildSettingsProvider"; //$NON-NLS-1$

  @Override
  public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription,
      IResource rc, String languageId) {

    // A null language, or one outside the provider's configured language scope, yields null, the
    // same result as every other case this provider cannot serve.
    if (languageId == null || !getLanguageScope().contains(languageId)) {
      // this provider is not applicable for the specified languageId
      return null;
    }

    if (rc == null) {
      // Currently supported only resource specific settings
      return null;
    }

    // find the DVT project settings
    IProject project = rc.getProject();
    // A resource with no project, such as the workspace root, has no build configuration to read.
    if (project == null) {
      return null;
    }
    // A null merge result means no flags are known, so null is returned rather than an empty list.
    Cflags cflags = BuildConfigManager.getMergedCflags(project);
    if (cflags == null) {
      return null;
    }

    // Entries are added in a fixed order, with kind flags 0: include paths, include files, macros,
    // macro files, library paths, libraries. For example, incdirs [a] and defines {X=1} give
    // [include path a, macro X=1].
    List<ICLanguageSettingEntry> entryList = new ArrayList<>();

    for (String include : cflags.incdirs) {
      entryList.add(CDataUtil.createCIncludePathEntry(include, 0));
    }

    for (String include : cflags.includes) {
      entryList.add(CDataUtil.createCIncludeFileEntry(include, 0));
    }

    for (Map.Entry<String, String> definitionEntry : cflags.defines.entrySet()) {
      entryList.add(CDataUtil.createCMacroEntry(definitionEntry.getKey(),
          definitionEntry.getValue(), 0));
    }

    for (String include : cflags.imacros) {
      entryList.add(CDataUtil.createCMacroFileEntry(include, 0));
    }

    for (String include : cflags.libdirs) {
      entryList.add(CDataUtil.createCLibraryPathEntry(include, 0));
    }

    for (String include : cflags.libs) {
      entryList.add(CDataUtil.createCLibraryFileEntry(include, 0));
    }

    // Equal lists from repeated calls come back as one shared instance from CDT's pool.
    return LanguageSettingsStorage.getPooledList(entryList);
  }

  /**
   * Dummy copy storage method.
   */
  @Override
  public LanguageSettingsStorage copyStorage() {
    return new PretendStorage();
  }

  /**
   * A dummy storage that always reports itself as non-empty and never equal to another object
   */
  private class PretendStorage extends LanguageSettingsStorage {
    @Override
    public boolean isEmpty() {
      // Non-empty is reported even though this storage holds no entries.
      return false;
    }

    @Override
    public LanguageSettingsStorage clone() throws CloneNotSupportedException {
      // The clone is the same instance, so a copy shares all state with its source.
      return this;
    }

    @Override
    public boolean equals(Object obj) {
      // Any comparison, even with itself, reports a difference.
      return false;
    }
  }
}
