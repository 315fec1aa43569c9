/*
 * Forwards license state changes and license log output to the connected language client.
 * initialize registers listeners on the splash-info singleton. These listeners cache the latest
 * global and core states and push each change to the client. A popup is raised only when the
 * global state differs from the cached one. syncronize replays the cached states to the client,
 * subscribes this instance to new license log lines, and sends the current log. disconnect removes
 * that subscription.
 */
package ro.evvono.dvt.ls;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.DVTSplash;
import ro.evvono.dvt.DVTSplashInfo;
import ro.evvono.dvt.DVTSplashInfo.State;
import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseCheckoutErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseCoreState;
import ro.evvono.dvt.ls.extendedDataTypes.LicenseGlobalState;
import ro.evvono.dvt.ls.logger.LSLogger;

public enum LSLicenseManager implements Consumer<String> {
  INSTANCE;
  
  /**
   * Written by the listeners in initialize and read back by syncronize.
   */
  private State currentCoreState;
  private State currentGlobalState;
  private String currentGlobalInfo;

  /**
   * Popup text for LICENSE_NOT_SET, which offers both buttons; ERROR uses the shorter message with
   * only the log button.
   */
  private static final String licenseMissingMessage = 
      "License variables are not set or there is no DVT license source among them. " + 
      "DVT_LICENSE_FILE, DVTLMD_LICENSE_FILE, LM_LICENSE_FILE" + 
      " must point at a DVT license source!";
  
  private static final String checkoutErrorMessage = "Error while checking-out the license!";
  
  /**
   * Popup button labels, sent to the client as plain strings through getValue.
   */
  public static enum POPUP_BUTTONS {
    OPEN_LICENSE_LOG("Open License Log"),
    REQUEST_LICENSE("Request License");
    
    private String value;
    
    private POPUP_BUTTONS(String value) {
      this.value = value;
    }
    
    public String getValue() {
      return this.value;
    }
  }
  
  public void initialize() {
    DVTSplash.enableConsole();

    // The state is compared with the cached one before the cache is updated, so repeats raise no
    // popup. For example, QUEUED followed by QUEUED shows one warning. The first event always
    // differs from the initial null.
    DVTSplashInfo.INSTANCE.addGlobalStateListener((State state, String info) -> {
      if (state != currentGlobalState) {
        showStatePopup(state);
      }
      
      updateGlobalState(state, info);
      
      // The cache is updated last so that the comparison above sees the previous state.
      currentGlobalState = state;
      currentGlobalInfo = info;
    });
    
    DVTSplashInfo.INSTANCE.addCoreStateListener((State state) -> {
      currentCoreState = state;
      
      updateCoreState(state);
    });
  }
  
  /**
   * Unlike the listener, this shows the popup for the cached state unconditionally.
   */
  public void syncronize() {
    showStatePopup(currentGlobalState);
    updateGlobalState(currentGlobalState, currentGlobalInfo);
    updateCoreState(currentCoreState);
    
    // After registering, every new log line reaches the client through accept.
    DFLI.I.addLicenseLogListener(this);
    logLicenseMessage(DFLI.I.getLicenseLog());
  }
  
  public void disconnect() {
    DFLI.I.removeLicenseLogListener(this);
  }

  @Override
  public void accept(String t) {
    logLicenseMessage(t);
  }
  
  /**
   * States other than these four raise no popup.
   */
  private void showStatePopup(State state) {
    if (state == State.LICENSE_NOT_SET) {
      LClient.INSTANCE.run((extension) -> extension.licenseCheckoutError(
          new LicenseCheckoutErrorParams(licenseMissingMessage, 
          Arrays.asList(POPUP_BUTTONS.REQUEST_LICENSE.getValue(), 
            POPUP_BUTTONS.OPEN_LICENSE_LOG.getValue()))));
    } else if (state == State.ERROR) {
      LClient.INSTANCE.run((extension) -> extension.licenseCheckoutError(
          new LicenseCheckoutErrorParams(checkoutErrorMessage, 
          Arrays.asList(
              POPUP_BUTTONS.OPEN_LICENSE_LOG.getValue()))));
    } else if (state == State.QUEUED) {
      LClient.INSTANCE.showPopupMessage(MessageType.Warning, 
          "No license available, the license check-out is queued!");
    } else if (state == State.TIMEOUT) {
      LClient.INSTANCE.showPopupMessage(MessageType.Warning, 
          "Connection with the license server is unstable, the license will be checked-in soon!");
    }
  }
  
  private void updateGlobalState(State state, String info) {
    LClient.INSTANCE.run(
        (extension) -> extension.licenseUpdateGlobalState(
            new LicenseGlobalState(
                state.toString(), 
                info)));
  }
  
  private void updateCoreState(State state) {
    LClient.INSTANCE.run((extension) -> extension.licenseUpdateCoreStatus(
        new LicenseCoreState(state.toString())));
  }

  private void logLicenseMessage(String message) {
    LSLogger.INSTANCE.logToLicenseConsole(message);
  }
}
