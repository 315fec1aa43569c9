/*
 * Translates preference names between the server-side DVT names and the client names using four
 * bidirectional tables: one general table and one each for SystemVerilog, VHDL and e. The tables
 * are fetched once, when the enum class initializes, and the general table is searched first.
 * Client-to-DVT lookups return a single name. DVT-to-client lookups may return a list, because one
 * DVT name can appear in several language tables.
 */
package ro.evvono.dvt.ls.preferences;

import com.google.common.collect.BiMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ui.preferences.DVTPreferenceMapper;
import ro.evvono.edt.base.ui.preferences.EDTPreferenceMapper;
import ro.evvono.vhdldt.ui.preferences.VhdlPreferenceMapper;
import ro.evvono.vlogdt.ui.preferences.VlogPreferenceMapper;

/**
 * The PreferenceMapper class maps the DVT preference names to the vscode preference names.
 */
public enum PreferenceMapper {
  INSTANCE;

  /**
   * Keys are DVT names and values are client names; inverse() gives the reverse lookup, and
   * because each table is a BiMap, every client name maps back to one DVT name per table.
   */
  private static BiMap<String, String> dvtPreferencesMap;
  private static BiMap<String, String> vlogPreferencesMap;
  private static BiMap<String, String> vhdlPreferencesMap;
  private static BiMap<String, String> edtPreferencesMap;

  static {
    dvtPreferencesMap = DVTPreferenceMapper.INSTANCE.getPreferencesMap();
    vlogPreferencesMap = VlogPreferenceMapper.INSTANCE.getPreferencesMap();
    vhdlPreferencesMap = VhdlPreferenceMapper.INSTANCE.getPreferencesMap();
    edtPreferencesMap = EDTPreferenceMapper.INSTANCE.getPreferencesMap();
  }

  /**
   * A general name returns its single client name on the left. Otherwise the right holds the
   * client names from each language table that knows the name, in SystemVerilog, VHDL, e order;
   * the list is empty if no table does.
   */
  public Either<String, List<String>> getVSCodePreferenceName(String dvtPreference) {
    if (dvtPreferencesMap.containsKey(dvtPreference)) {
      return Either.forLeft(dvtPreferencesMap.get(dvtPreference));
    } else {
      List<String> allVsCodePreferences = new ArrayList<>();
      if (vlogPreferencesMap.containsKey(dvtPreference)) {
        allVsCodePreferences.add(vlogPreferencesMap.get(dvtPreference));
      }
      if (vhdlPreferencesMap.containsKey(dvtPreference)) {
        allVsCodePreferences.add(vhdlPreferencesMap.get(dvtPreference));
      }
      if (edtPreferencesMap.containsKey(dvtPreference)) {
        allVsCodePreferences.add(edtPreferencesMap.get(dvtPreference));
      }
      return Either.forRight(allVsCodePreferences);
    }
  }

  public String getDVTPreferenceName(String vscodePreference) {
    if (dvtPreferencesMap.inverse().containsKey(vscodePreference)) {
      return dvtPreferencesMap.inverse().get(vscodePreference);
    } else if (vlogPreferencesMap.inverse().containsKey(vscodePreference)) {
      return vlogPreferencesMap.inverse().get(vscodePreference);

    } else if (vhdlPreferencesMap.inverse().containsKey(vscodePreference)) {
      return vhdlPreferencesMap.inverse().get(vscodePreference);
    } else {
      // The e table is the fallback and returns null when no table knows the client name.
      return edtPreferencesMap.inverse().get(vscodePreference);
    }
  }

  /**
   * A set union of the client names across all tables, so a name listed in several tables appears
   * once.
   */
  public Set<String> getAllMappedVSCodePreferences() {
    Set<String> mappedVSCodePreferences = new HashSet<>();
    mappedVSCodePreferences.addAll(dvtPreferencesMap.inverse().keySet());
    mappedVSCodePreferences.addAll(vlogPreferencesMap.inverse().keySet());
    mappedVSCodePreferences.addAll(vhdlPreferencesMap.inverse().keySet());
    mappedVSCodePreferences.addAll(edtPreferencesMap.inverse().keySet());
    return mappedVSCodePreferences;
  }

  /**
   * The same union over DVT names, e.g. a DVT name present in both the SystemVerilog and VHDL
   * tables is counted once.
   */
  public Set<String> getAllMappedDVTPreferences() {
    Set<String> mappedDVTPreferences = new HashSet<>();
    mappedDVTPreferences.addAll(dvtPreferencesMap.keySet());
    mappedDVTPreferences.addAll(vlogPreferencesMap.keySet());
    mappedDVTPreferences.addAll(vhdlPreferencesMap.keySet());
    mappedDVTPreferences.addAll(edtPreferencesMap.keySet());
    return mappedDVTPreferences;
  }
}
