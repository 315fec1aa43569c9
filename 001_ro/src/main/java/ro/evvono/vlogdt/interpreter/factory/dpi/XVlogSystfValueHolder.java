package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;

/**
 * 
 * Method value holder for builting systf calls..
 * 
 *
 */
public class XVlogSystfValueHolder extends XVlogNativeMethodValueHolder {
	
	/** the name of the method */
	private final String taskName;

	/**
	 * Instantiates a new x systf value holder.
	 *
	 * @param pFactory the factory
	 * @param pDecl the decl
	 * @param pValue the value
	 * @param pInstHolder the inst holder
	 * @param isChandle the chandle flag
	 * @param pTaskName the name of the task
	 */
	public XVlogSystfValueHolder(XValueHolderFactory pFactory, XNamedElement pDecl, IELParamValue pValue,
			XInstValueHolder pInstHolder, boolean isChandle, String pTaskName) {
		super(pFactory,pDecl, pValue, pInstHolder, isChandle);
		this.taskName = pTaskName;
	}
	


	/**
	 * This method invokes the task/function by the name received
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator position, IHidEvaluator sv, Map<String, ArgumentInfo> methodArguments){
		
		// A command can only be sent when this thread's protocol is idle; otherwise a request is
		// already in progress.
		if(!systemCFactory.isProtocolIdle(XDPICSVCustomMethodsUtils.getThreadIndex(getFactory()))) {
			getFactory().report("System C server found closed when executing method " + this.findStructHolder().getCMethodName() + " on thread " + XDPICSVCustomMethodsUtils.getThreadIndex(getFactory()));
			return IELParamValue.VOID;
		}
		
		/** if verbose mode is on, notify the user about the system task/function call. */
		logMessage(DVTStringUtil.concat("***Evaluating: system task/function ",taskName,"\n"));

		try {

			String id = systemCFactory.isSystemTask(taskName) ? "dvt_command_execute_user_defined_task" : 
				"dvt_command_execute_user_defined_function";
			
			// After the command is sent, the server may call back into exports several times
			// before it returns its own result.
			XVlogDPICTypePackerManager.getInstance().setStringProperty(this,id,taskName);
			String message;

			/** loop till DPI-C server raises the return message */
			while(true) {
				
				if(!systemCFactory.isServerRunning()){
					throw new IllegalStateException("Error sever forced closed!");
				}
				
				message = systemCFactory.getServerMessage();
					
				// Nested export callbacks are served inside the loop so the C task can call back
				// into SystemVerilog and then go on.
				if("dvt_command_execute_export_function".equals(message) || "dvt_command_execute_export_task".equals(message)){
					evaluateExport((MethodCallStatement) position, getInstanceHolder());
				}else if("dvt_command_result_user_defined_task".equals(message) || "dvt_command_result_user_defined_function".equals(message)){
					/**
					 * In the actual implementation we need to have only the return value of the function
					 * so lets clean the pipe
					 */
					systemCFactory.getProtocol(0).unpacker.unpackInt();
					return IELParamValue.VOID;
				}
			}
		} catch(IOException e) {
			// An I/O failure here is reported as a crash of the native task.
			DVTLogger.INSTANCE.logError(new Exception("Segmentation fault occured when executing "+taskName));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		//fall-back case
		return super.invokeOn(position, sv, methodArguments);
	}
	

	@Override
	public String toString() {
		return collectNumbers() + "@" + super.toString();
	}

	@Override
	public String collectNumbers() {
		return taskName;
	}
}
