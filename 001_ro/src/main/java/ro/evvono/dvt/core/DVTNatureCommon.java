/*
 * Maps each supported language's display name to its project nature id and answers nature queries
 * on projects without letting failures escape. Every lookup funnels through checkNature, which
 * turns any exception into false; the two scans walk the fixed map through DVTNature.hasNature, so
 * subclasses share one nature check. The only per-instance state is the project that the platform
 * sets.
 */
package ro.evvono.dvt.core;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

import ro.evvono.dvt.startup.core.DVTLogger;

abstract public class DVTNatureCommon implements IProjectNature {

  /**
   * Id of the umbrella nature, kept apart from the language natures listed below.
   */
  public static final String dvtNatureId = "ro.evvono.dvt.dvtnature";
  
  /**
   * Guava's ImmutableMap keeps insertion order, so scans visit languages in the order written
   * here, and getLanguageNames returns names in that order.
   */
  protected static final Map<String, String> languageNatures = new ImmutableMap.Builder<String, String>()
      .put("e Language", "ro.evvono.edt.enature")
      .put("SLN Language", "ro.evvono.slndt.slnnature")
      .put("M-SDL Language", "ro.evvono.msdldt.msdlnature")
      .put("PSS Language", "ro.evvono.pssdt.pssnature")
      .put("Verilog/SystemVerilog Language", "ro.evvono.vlogdt.VlogNature")
      .put("VHDL Language", "ro.evvono.vhdldt.VhdlNature")
      .put("Power Format Language", "ro.evvono.dvt.pfnature")
      .put("CPP Langauge", "ro.evvono.dvt.cdt.cppnature").build();

  protected IProject project;

  @Override
  public IProject getProject() {
    return project;
  }

  @Override
  public void setProject(IProject proj) {
    project = proj;

  }

  /**
   * Gives false rather than throwing; ResourceException failures, such as a closed or missing
   * project, are dropped silently and any other exception is logged.
   */
  public static boolean checkNature(IProject proj, String natureID) {
    boolean has = false;
    try {
      has = proj.hasNature(natureID);
    } catch (Exception ex) {
      if (!ex.getClass().getName().endsWith("ResourceException"))
        DVTLogger.INSTANCE.logError(ex);
    }
    return has;
  }

  /**
   * Stops at the first language nature found, so the map order only affects how many checks run.
   */
  public static boolean hasAnyLanguageNature(IProject proj) {
    try {
      for (String natureId : languageNatures.values())
        if (DVTNature.hasNature(proj, natureId)) {
          return true;
        }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  /**
   * For example, a project with the VHDL and Verilog natures yields "Verilog/SystemVerilog
   * Language", then "VHDL Language"; a project with none yields an empty list.
   */
  public static List<String> getLanguageNames(IProject proj) {
    List<String> langs = new ArrayList<>();
    try {
      for (Map.Entry<String, String> te : languageNatures.entrySet()) 
        if (DVTNature.hasNature(proj, te.getValue())) {
          langs.add(te.getKey());
        }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return langs;
  }
}
