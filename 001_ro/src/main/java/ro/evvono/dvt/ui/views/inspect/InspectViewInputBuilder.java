package ro.evvono.dvt.ui.views.inspect;

/**
 * This class is responsible for creating a Input object for the Inspect View
 */

public class InspectViewInputBuilder {

  private InspectViewInput input = null;

  public InspectViewInputBuilder append(InspectViewInput inputData) {
    appendInput(inputData);
    return this;
  }

  private void appendInput(final InspectViewInput inputData) {
    if (inputData == null) {
      return;
    }

    // The first non-null input becomes the result itself, and later inputs are appended into that
    // same object.
    if (input == null) {
      input = inputData;
      return;
    }
    input.appendInput(inputData);
  }

  public InspectViewInput getInput() {
    return input;
  }

}
