/*
 * Runs a native callback by asking the SystemC server to execute the callback whose id comes from
 * the callback element. Through a pipe opened on the server, invokeOn sends the callback id, then
 * loops on server messages, serving export function and task requests until a result message
 * arrives. The result is read from the pipe and returned as an int number. A closed or dead server
 * and any other Exception leave the result UNDEFINED.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfNativeCallbackElement;

public class XVlogNativeCallbackValueHolder extends XVlogNativeMethodValueHolder
{
	/**
	 * Id of the callback on the server, read once from the callback element at construction.
	 */
	private final int callbackId;

	public XVlogNativeCallbackValueHolder(XValueHolderFactory factory, XNamedElement xel, IELParamValue parentValue,
										  XInstValueHolder parentInstValue, boolean setThisValueToParent)
	{
		super(factory, xel, parentValue, parentInstValue, setThisValueToParent);
		// The named element must be an RfNativeCallbackElement; any other element makes this cast
		// throw.
		callbackId = ((RfNativeCallbackElement)xel.getNamedElement()).getCBId();
	}

	@Override
	public String collectNumbers()
	{
		// Example: callback id 7 gives "vpi_callback@7".
		return "vpi_callback@" + callbackId;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator hop, IHidEvaluator enclosingEvaluator, Map<String, ArgumentInfo> argValues)
	{
		final XCServer isrv = (XCServer)systemCFactory.getServer();
		if (!isrv.isConnected())
		{
			getFactory().report("System C server found closed when executing vpi callback " + callbackId);
			return IELParamValue.UNDEFINED;
		}

		IHidOperator hopp = hop;
		if (!(hopp instanceof MethodCallStatement))
			return IELParamValue.UNDEFINED;

		MethodCallStatement dstmt = (MethodCallStatement)hop;
		if (dstmt != (MethodCallStatement)hopp)
			return IELParamValue.UNDEFINED;

		// Export calls are evaluated starting from this holder rather than from the caller's
		// evaluator.
		enclosingEvaluator = this;
		XCPipeProtocol pipe = isrv.openPipe(-1);
		try
		{
			// Sends the execute command with the callback id as its integer payload.
			XVlogDPICTypePackerManager.getInstance().setIntProperty(this, "dvt_command_execute_callback_event", callbackId);
			while (true)
			{
				if (!systemCFactory.isServerRunning())
					throw new XVlogImportDPICMethodValueHolder.XDPICServerException();
				String command = systemCFactory.getServerMessage();
				// The result is read from the pipe as a big integer, turned into its decimal
				// string and parsed as an INT-typed number.
				if ("dvt_command_result_callback_event".equals(command))
					return ELParamValues.ParamValueNumber.ofNumber(XVlogContributorUtils.parseNumber(pipe.unpacker.unpackValue()
							.asNumberValue().toBigInteger().toString(), RfBitVectorScalarType.INT, false));
				else if ("dvt_command_execute_export_function".equals(command)
						|| "dvt_command_execute_export_task".equals(command))
				{
					// Each export result becomes the evaluator for later exports and this holder's
					// current value.
					enclosingEvaluator = evaluateExport(dstmt, (XValueHolder)enclosingEvaluator);
					setCurrentValue((IELParamValue)enclosingEvaluator);
				}
				else throw new IllegalStateException("Unknown command received from DVT SystemC Server! " + command);
			}
		}
		catch (XVlogImportDPICMethodValueHolder.XDPICServerException sex)
		{
			//server died, the result stays unknown
		}
		catch (Exception ex)
		{
			// Unlike the import holder, other failures are only logged and the server is not
			// restarted.
			DVTLogger.INSTANCE.logError(ex);
		}

		return IELParamValue.UNDEFINED;
	}
}
