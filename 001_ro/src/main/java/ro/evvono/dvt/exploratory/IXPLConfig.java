/*
 * Settings for one exploration run: the commands to execute, the target, the file path, the mode,
 * the logging switch, the cancellation state and the inclusive line range.
 */
package ro.evvono.dvt.exploratory;

import java.util.List;

public interface IXPLConfig {
	
	List<BaseExplorationCommand> getCommands();
	
	void setCommands(List<BaseExplorationCommand> commands);
	
	String getTarget();
	
	void setTarget(String value);
	
	String getFilePath();
	
	void setMode(String value);
	
	String getMode();
	
	void setFilePath(String value);
	
	boolean isLogEnabled();
	
	void setLogEnabled(boolean value);
	
	boolean isCancelled();

  int getLineFrom();

  int getLineTo();

  /** Sets this config's line range */
  void setLineRange(int lineFrom, int lineTo);
}
