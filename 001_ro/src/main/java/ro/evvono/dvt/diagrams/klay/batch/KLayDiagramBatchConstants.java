/*
 * String constants for the batch diagram generator's command line: dash-prefixed option names for
 * language and diagram settings, plus output flags gathered into genDiagramOptions.
 */
package ro.evvono.dvt.diagrams.klay.batch;

public interface KLayDiagramBatchConstants {

  // Command line argument names
  public static final String lang = "-lang";
  /**
   * A value rather than an option name: unlike every other constant here it has no leading dash.
   */
  public static final String allTargets = "__all__";

  // Diagram generation arguments
  public static final String diagramTop = "-diagram_top";
  public static final String diagramKind = "-diagram_kind";
  public static final String diagramUmlGroup = "-diagram_uml_group";
  public static final String diagramUmlConfig = "-diagram_uml_config";
  public static final String diagramLayoutAttempts = "-diagram_layout_attempts";
  public static final String diagramGenerationTimeout = "-diagram_generation_timeout";
  public static final String diagramHdlFilters = "-diagram_hdl_filters";
  public static final String diagramHdlSelected = "-diagram_hdl_selected";
  public static final String diagramHdlSelectedSignals = "-diagram_hdl_selected_signals";
  
  // Diagram generation outputs flags 
  public static final String genDiagramOrigModel = "-gen_diagram_orig_model";
  public static final String genDiagramKlayModel = "-gen_diagram_klay_model";
  public static final String genDiagramSvg = "-gen_diagram_svg";
  /**
   * Holds exactly the three output flags, each of which KLayDiagramBatchUtils maps to an output
   * kind label and a file extension.
   */
  public static final String[] genDiagramOptions = {
      genDiagramOrigModel,
      genDiagramKlayModel,
      genDiagramSvg
  };

}
