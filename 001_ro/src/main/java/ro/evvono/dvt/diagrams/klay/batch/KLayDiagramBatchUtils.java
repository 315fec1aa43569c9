package ro.evvono.dvt.diagrams.klay.batch;

public final class KLayDiagramBatchUtils {
  /** 
   * Private constructor.
   */
  private KLayDiagramBatchUtils() {
  }

  /**
   * Returns a string describing the generated output.
   * 
   * @param option
   *          one of the {@link KLayDiagramBatchConstants#genDiagramOptions} options
   * @param diagramMode
   *          label of the diagram being generated
   * @param diagramUnitName
   *          name of the diagram unit of the diagram
   * @return a string in the following format
   *         "Generated <mode> <generated output kind> for "<unitName>""
   */
  public static String describeOutput(String option, String diagramMode, String diagramUnitName) {
    StringBuilder outputMessage = new StringBuilder();
    // A null mode or unit name fails on toLowerCase or prints as "null"; for example "Generated
    // uml svg for \"top\"".
    outputMessage.append("Generated ").append(diagramMode.toLowerCase()).append(" ");
    outputMessage.append(getOutputKind(option)).append(" ");
    outputMessage.append("for \"").append(diagramUnitName).append("\"");
    return outputMessage.toString();
  }

  /**
   * @param option
   *          one of the {@link KLayDiagramBatchConstants#genDiagramOptions} options
   * @return a string describing the generated output kind based on the given option
   *         ({@link KLayDiagramBatchConstants#genDiagramOptions}).
   */
  public static String getOutputKind(String option) {
    // Switching on a String throws NullPointerException for a null option, so callers must pass a
    // non-null value.
    switch (option) {
      case KLayDiagramBatchConstants.genDiagramKlayModel:
        return "klay_model";
      case KLayDiagramBatchConstants.genDiagramOrigModel:
        return "orig_model";
      case KLayDiagramBatchConstants.genDiagramSvg:
        return "svg";
      // Any option outside genDiagramOptions is described as a plain diagram rather than rejected.
      default:
        return "diagram";
    }
  }

  /**
   * @param option
   *          one of the {@link KLayDiagramBatchConstants#genDiagramOptions} options
   * @return the extension corresponding to the selected output model option.
   */
  public static String getFileExtension(String option) {
    // Like getOutputKind, this throws on a null option because of the String switch.
    switch (option) {
      case KLayDiagramBatchConstants.genDiagramKlayModel:
        return ".kgx";
      case KLayDiagramBatchConstants.genDiagramOrigModel:
        return ".txt";
      case KLayDiagramBatchConstants.genDiagramSvg:
        return ".svg";
      default:
        break;
    }
    // Unknown options fall back to the KLay model extension, the same one used for
    // genDiagramKlayModel.
    return ".kgx";
  }
}
