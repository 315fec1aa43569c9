/*
 * Maps each bundled migration name to a refactor script XML stored beside this class, and loads a
 * script from a given URL.
 */
package ro.evvono.vlogdt.ui.refactor.ovm2uvm;

import com.google.common.collect.ImmutableMap;

import java.net.URL;
import java.util.Map;

import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScript;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScriptXMLParser;

/**
 * This class is just to ease the retrieval of OVM to UVM refactor scripts
 */
public class OVM2UVMVersions {

  /**
   * ImmutableMap keeps insertion order, so getVersions returns the names in a stable order that
   * combo indexes rely on.
   */
  private static final Map<String, String> fVersionMap=ImmutableMap.of("OVM 2.1.1 to UVM 1.0 EA", "ovm-2.1.1_uvm-1.0ea.xml");
  
  public static String[] getVersions() {
    return fVersionMap.keySet().toArray(new String[fVersionMap.keySet().size()]);
  }
  
  public static RefactorScript getScript(URL url) throws Exception {
    RefactorScriptXMLParser parser=RefactorScriptXMLParser.newParser(url, true);
    return parser.load();
  }
  
  public static URL getScriptURL(String version) throws Exception {
    String filename=fVersionMap.get(version);
    // The file name is resolved relative to this class's package; Class.getResource returns null
    // if no such resource is found.
    return OVM2UVMVersions.class.getResource(filename);
  }
}
