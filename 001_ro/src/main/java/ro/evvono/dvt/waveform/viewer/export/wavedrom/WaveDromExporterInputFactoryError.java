package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.text.MessageFormat;

/**
 * Enumeration of error messages for the WaveDromExporterInputFactory.
 * Each error is associated with a message template that can include a
 * placeholder (e.g. {0}) for additional information.
 */
enum WaveDromExporterInputFactoryError {
  /**
   * Error when there is no Waveform Viewer associated with the specified project.
   */
  MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION("No Waveform Viewer associated with the {0} project."),
  /**
   * Error when the design scope is not found in the Waveform Viewer.
   */
  DESIGN_SCOPE_NOT_FOUND("Design scope {0} not found in the project associated Waveform Viewer."),
  /**
   * Error when the cursor is not on a design scope.
   */
  NO_DESIGN_SCOPE_UNDER_CURSOR("Please place the cursor on a design scope.");

  /**
   * A {0} placeholder is filled by getMessage; templates without one ignore arguments.
   */
  private String messageTemplate;

  private WaveDromExporterInputFactoryError(String messageTemplate) {
    this.messageTemplate = messageTemplate;
  }

  /**
   * Gets the error message, optionally replacing placeholders with provided arguments.
   */
  public String getMessage(String... arguments) {
    // Only the first argument is used; null or blank becomes "N/A", e.g. getMessage(" ") on
    // DESIGN_SCOPE_NOT_FOUND gives "Design scope N/A not found...".
    if (arguments.length == 0) {
      return messageTemplate;
    }

    String valueName = arguments[0];
    if (valueName == null || valueName.isBlank()) {
      valueName = "N/A";
    }

    return MessageFormat.format(messageTemplate, valueName);
  }
}
