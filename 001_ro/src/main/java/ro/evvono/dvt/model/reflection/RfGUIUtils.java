/*
 * On each timer tick while a build runs, adds the interval to the elapsed time and shows a dialog
 * saying the task is taking too long. It schedules the next tick unless the user picks "Stop
 * checking".
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.RfGUIUtilsDialog;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfGUIUtils extends RfGUIUtilsCommon {
  
  @Override
  public void runPoolingTask() {
    // Returning here schedules no further tick, so polling ends for good.
    if (stopped || cancelChecking || DVTStartupConstants.buildRunning.get() == false) {
      return;
    }
    
    // With intervalSeconds 30, the first dialog says 30 seconds, the next 60.
    elapsedSeconds +=intervalSeconds;
    StringBuilder SB = new StringBuilder();
    SB.append(taskName);
    SB.append(" takes longer than ");
    SB.append(elapsedSeconds);
    SB.append(" seconds!");
    if (details != null) {
      SB.append(details);
    }      
    
    StringBuilder result = DVTStringUtil.wrapText(100, SB.toString());

    dialog = new RfGUIUtilsDialog("DVT " + taskName, 
        result.toString());
    // The reply comes asynchronously; the stopped check avoids scheduling on a Timer cancelled
    // while the dialog was open, which would throw IllegalStateException.
    dialog.open().thenAcceptAsync((value) -> {
      if (stopped) {
        return ;
      }
      if ("Stop checking".equals(value)) {
        cancelChecking = true;
      } else {
        timer.schedule(new PoolingTask(), intervalSeconds * 1000L);
      }
    });
  }
}
