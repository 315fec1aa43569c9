/*
 * Forwards a SystemVerilog call of a DPI-C imported function or task to the external C server and
 * turns the server's reply into interpreter values. invokeOn checks that the server protocol is
 * idle and that a stub id exists. It then builds an ordered argument map, taking static arguments
 * from the static holder and filling arguments missing at the call site from their declaration
 * initializers. It sends the execute command and loops on server messages, running any export
 * calls the C side makes back into SystemVerilog, until a result command arrives. packArguments
 * then unpacks each argument and the return value in map order and writes output and inout values
 * back into this holder or its static holder.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XChandleValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * <b>XVlogImportDPICMethodValueHolder</b> holder for methods from the DPI-C server;
 *         This is the value handler for functions and tasks that are implemented in C and registered
 *         via an import "DPI-C" statement in systemverilog code;
 *         the dpi-c import method - call chain started with the evaluation of a method call statement ;
 *         {@link HidEvalCenter} detects the method call and calls {@link #invokeOn(IHidOperator, IHidEvaluator, Map)}
 *         with the appropriate method call operator {@link HidEvalCenter.MethodCallStatement} ; this value holder will try to
 *         request method execution from the attached DPI-C server ; the information
 *         necessary for the communication will be collected from the attached method element and
 *         the current state of the value holder ;
 */
public class XVlogImportDPICMethodValueHolder extends XVlogNativeMethodValueHolder
{

	public XVlogImportDPICMethodValueHolder(XValueHolderFactory factory, XNamedElement xel, IELParamValue parentValue,
											XInstValueHolder parentInstValue, boolean setThisValueToParent)
	{
		super(factory, xel, parentValue, parentInstValue, setThisValueToParent);
	}

	/**
	 * Runs the call on the DPI-C server. Returns UNKNOWN when the server is down, no stub id
	 * exists, or the exchange fails, and null when the operator is not a resolvable
	 * method call, so the normal interpreter can take over.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator hop, IHidEvaluator enclosingEvaluator, Map<String, ArgumentInfo> argValues)
	{
		// test if remote process is still working
		if (!systemCFactory.isProtocolIdle(XDPICSVCustomMethodsUtils.getThreadIndex(getFactory())))
		{
			final String exMessage = systemCFactory.getServerState() != null ? systemCFactory.getServerState().getMessage() : "Unknown state";
			getFactory().report(DVTStringUtil.concat("Fail to evaluate import \"DPI-C\" '",
					findStructHolder().getCMethodName(), "' method in scope of '",
					ELUtils.toDisplayString(getOuterValue()), "'. ", exMessage));
			return IELParamValue.UNDEFINED;
		}

		// esc stays -1 when there is no DPI engine, so a missing engine is reported the same way
		// as a missing stub.
		XVlogDPICEngine xVlogDPICEngine = isRootNamed().getDpiEngine();
		int esc = -1;
		if (xVlogDPICEngine != null)
			esc = xVlogDPICEngine.getSystemCId(findStructHolder());
		if (esc == -1)
		{
			getFactory().report(DVTStringUtil.concat("Fail to evaluate import \"DPI-C\" '",
					findStructHolder().getCMethodName(), "' method in scope of '",
					ELUtils.toDisplayString(getOuterValue()), "'. No equivalent stub found"));
			return IELParamValue.UNDEFINED;
		}
		// The server and stub checks run before these operator checks, so a busy server or a
		// missing stub yields UNDEFINED even for operators that would otherwise return null here.
		if (!(hop instanceof MethodCallStatement))
			return null;
		if (!(enclosingEvaluator instanceof XValueHolder))
			return null;

		MethodCallStatement dstmt = (MethodCallStatement)hop;
		MethodCall d_mcd = dstmt.getMethodCall();
		if (d_mcd == null)
			return null;

		// Evaluator that export callbacks run against; the loop below replaces it with each
		// evaluateExport result.
		IHidEvaluator instEvaluator = dstmt.getCurrentEvaluator();
		if (!(instEvaluator instanceof XValueHolder))
			throw new IllegalStateException("Unable to locate evaluator of method " + dstmt.getNamedElement().getName());
		// not a function or a task --> fallback to normal interpreter
		if (!(d_mcd.method instanceof IRfMethodElement))
			return null;

		logMessage(DVTStringUtil.concat(new Object[]{"*** Evaluating: import \"DPI-C\" ", findStructHolder().getCMethodName(), "\n"}));

		// The converted method body supplies the declarations used below to fill in arguments the
		// call site did not pass; with no conversion the list stays empty.
		IHidOperator hopChildren = HidEvalConverter.INSTANCE.convertMethod((IRfMethodElement)d_mcd.method, hasForkJoinAncestor() , enclosingEvaluator);
		ListContainer<IHidObject> subStatements = ListContainer.emptyContainer();
		if (hopChildren != null)
			subStatements = hopChildren.getRHValues();

		// packArguments reads values back in this map's iteration order, so the insertion order
		// set here is the order of unpacking and write-back.
		Map<String, ArgumentInfo> newArgValues = new LinkedHashMap<>();
		for (Map.Entry<String, ArgumentInfo> entry : argValues.entrySet())
		{
			ArgumentInfo argVI = entry.getValue();
			final IRfNamedElement typeNoEnum = IXDPICUtils.resolveTypeAlias(argVI.formalArg.getResolvedType(false));

			final boolean isDynamicArrayType = RfListType.isDynamicArray(typeNoEnum);
			boolean chandleArg = XUtils.getScopeValue(argVI.argValueScope) instanceof XChandleValueHolder;
			chandleArg = chandleArg || isDynamicArrayType;
			// A static-storage argument that is neither a chandle nor a dynamic array is rebuilt
			// around the value currently held in the static holder under its formal name; other
			// arguments keep their call-site info.
			if (argVI.formalArg.isStorageStatic() && !chandleArg)
			{
				IELParamValue value = getStaticHolder().getValueDirectly(argVI.formalArgName);
				ArgumentInfo argInfoCopy = new ArgumentInfo(argVI.formalArgName, argVI.formalArg, argVI.argHidObject, ELParamValueScope.create(value, this));
				BitVectorContext context = getFieldContext(argInfoCopy.formalArg, argVI.argHidObject);
				argInfoCopy.isRef = argInfoCopy.formalArg.isRef();
				argInfoCopy.isOutputAndStatic = argInfoCopy.formalArg.isOutput() && argInfoCopy.formalArg.xIsStaticMember();
				// The |= keeps an existing true flag, and a formal for which no field context
				// could be built is also treated as ref-or-output.
				argInfoCopy.isRefOrOutput |= argInfoCopy.isRef || context == null;
				newArgValues.put(argVI.formalArgName, argInfoCopy);
			}
			else
				newArgValues.put(argVI.formalArgName, argVI);
		}

		List<? extends IRfFieldElement> arguments = findStructHolder().getArguments();
		// Only the counts are compared; missing names are then looked up one by one. Example:
		// declared (a, b = 5) and called with a only gives map {a}; 1 != 2, so b's declaration is
		// found among the sub statements, its initializer is evaluated, and b is appended to give
		// {a, b}.
		if (arguments.size() != newArgValues.size())
		{
			for (IRfFieldElement fe : arguments)
			{
				if (newArgValues.containsKey(fe.getName()))
					continue;
				for(IHidObject held : subStatements)
				{
					if(!(held instanceof RfHidOperator.XInitialDeclarationOperator))
						continue;
					RfHidOperator.XInitialDeclarationOperator xdeclOperator = (RfHidOperator.XInitialDeclarationOperator)held;
					final IRfFieldElement field = xdeclOperator.getField();
					// Matching is by reference identity with the declared argument element.
					if (field != fe)
						continue;
					//elaborate
					final BitVectorContext context;
					// When resolveThisValue holds, an empty context bound to no element is used
					// instead of the field's own context.
					if (resolveThisValue())
						context = BitVectorContext.forElement(null, false);
					else
						context = getFieldContext(fe, held);
					IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObject(held, enclosingEvaluator, context, hasForkJoinAncestor().copy(fe)));
					value = XUtils.getSelectProxy(value);
					ArgumentInfo argInfoCopy = new ArgumentInfo(field.getName(), field, held, ELParamValueScope.create(value, this));
					argInfoCopy.isRef = argInfoCopy.formalArg.isRef();
					argInfoCopy.isOutputAndStatic = argInfoCopy.formalArg.isOutput() && argInfoCopy.formalArg.xIsStaticMember();
					argInfoCopy.isRefOrOutput |= argInfoCopy.isRef || context == null;
					newArgValues.put(fe.getName(), argInfoCopy);
				}
			}
		}

		try
		{
			// The command name selects task or function execution, and esc identifies the stub on
			// the server side.
			XVlogDPICTypePackerManager.getInstance().invokeDpiMethod(newArgValues, this,
					findStructHolder().isTask() ? "dvt_command_execute_import_task"
							: "dvt_command_execute_import_function",
					esc, IELParamValue.UNDEFINED);
			//wait result and/or services requests
			while (true)
			{
				// The loop ends only by return or by exception; a dead server raises
				// XDPICServerException, which is caught below and leaves the result UNDEFINED.
				if (!systemCFactory.isServerRunning())
					throw new XDPICServerException();
				String command = systemCFactory.getServerMessage();
				if ("dvt_command_result_import_function".equals(command)
						|| "dvt_command_result_import_task".equals(command))
					return packArguments(newArgValues);
				else if ("dvt_command_execute_export_function".equals(command)
						|| "dvt_command_execute_export_task".equals(command))
				{
					// Export requests are served on this thread; each evaluateExport result
					// becomes both the evaluator for later exports and this holder's current
					// value.
					instEvaluator = evaluateExport(dstmt, (XValueHolder)instEvaluator);
					setCurrentValue((IELParamValue)instEvaluator);
				}
				else throw new IllegalStateException("Unknown command received from DVT SystemC Server! " + command);
			}
		}
		catch (XThread.XSuspendThreadException | XStopThreadException ex)
		{
			// Thread suspend and stop signals are rethrown so the generic catch below does not
			// swallow them; this clause must stay ahead of catch (Exception).
			throw ex;
		}
		catch (XDPICServerException sex)
		{
			//server died, the result stays unknown
		}
		catch (IOException ex)
		{
			// An I/O failure restarts the server without logging anything.
			systemCFactory.getServer().start();
		}
		catch (Exception ex)
		{
			// Every other failure, including an unknown command or a server that dies while
			// results are unpacked, restarts the server and logs the error.
			systemCFactory.getServer().start();
			DVTLogger.INSTANCE.logError(ex);
		}

		return IELParamValue.UNDEFINED;
	}

	/**
	 * Reads the reply values in argument-map order and then the return value, which becomes the
	 * result; a void function yields UNDEFINED.
	 */
	private IELParamValue packArguments(Map<String, ArgumentInfo> argValues) throws Exception
	{
		List<IELParamValue> unpackedArgs = new ArrayList<>();
		List<ArgumentInfo> orderedArgs = new ArrayList<>(argValues.values());

		try
		{
			final int size = argValues.size();
			// The extra iteration at i == size reads the return value. Example: two arguments and
			// an int function unpack i = 0 and 1 as arguments, then i = 2 unpacks and returns the
			// int.
			for (int i = 0; i <= size; i++)
			{
				IELParamValue unpackedValue;
				// Only a void function skips the return slot; a task always reads it.
				if (i == size && findStructHolder().isVoid() && !findStructHolder().isTask())
					break;
				else if(!systemCFactory.isServerRunning())
					throw new IllegalStateException("Server DPI-C Died");
				if (i == size)
				{
					final IRfMethodElement structHolder = findStructHolder();
					final IRfNamedElement type = IXDPICUtils.resolveTypeAlias(structHolder.getResolvedType(true));
					unpackedValue = XVlogDPICTypePackerManager.getInstance().unpackValue(this, IELParamValue.UNDEFINED, structHolder, type);
					return unpackedValue;
				}
				else
				{
					ArgumentInfo argument = orderedArgs.get(i);
					unpackedValue = XVlogDPICTypePackerManager.getInstance().unpackValue(this, XUtils.getScopeValue(argument.argValueScope),
							argument.formalArg, IXDPICUtils.resolveTypeAlias(argument.formalArg.getResolvedType(true)));
				}
				unpackedArgs.add(unpackedValue);
			}
		}
		finally
		{
			// Runs on return and on exception alike, so outputs are written back before the return
			// value reaches the caller, and after a mid-way failure only the values unpacked so
			// far are written, paired by position with orderedArgs.
			int start = 0;
			for (IELParamValue val : unpackedArgs)
			{
				ArgumentInfo argument = orderedArgs.get(start++);
				if (!XVlogDPICTypeMapperManager.isOutputOrInout(argument.formalArg))
					continue;
				boolean chandleArg = XUtils.getScopeValue(argument.argValueScope) instanceof XChandleValueHolder;
				chandleArg = chandleArg || RfListType.isDynamicArray(IXDPICUtils.resolveTypeAlias(argument.formalArg.getResolvedType(false)));
				// Static outputs that are not chandles or dynamic arrays go back to the static
				// holder, mirroring where invokeOn read them from.
				if (argument.isOutputAndStatic && !chandleArg)
					getStaticHolder().putValueDirectly(argument.formalArgName, val);
				else
					putValueDirectly(argument.formalArgName, val);
			}
		}

		return IELParamValue.UNDEFINED;
	}

	/**
	 * Pairs each map entry with the function's declared arguments by position and wraps each value
	 * in an ArgumentInfo scoped to subThreadInfoHolderThem.
	 */
	@Override
	protected Map<String, ArgumentInfo> collectArguments(RfFunction dependency, Map<String, IELParamValue> map, XMethodValueHolder subThreadInfoHolderThem)
	{
		Map<String, ArgumentInfo> argValues = new LinkedHashMap<>();
		Iterator<? extends IRfNamedElement> it = dependency.getArguments().iterator();
		for (Map.Entry<String, IELParamValue> entry : map.entrySet())
		{
			// The iterator advances once per entry even when the element is skipped; a map with
			// more entries than declared arguments makes next() throw NoSuchElementException.
			IRfNamedElement namedElement = it.next();
			if (!(namedElement instanceof IRfFieldElement))
				continue;
			final String argumentName = entry.getKey();
			IELParamValue argumentValue = IELParamValue.UNDEFINED;
			// Static-storage arguments are read from subThreadInfoHolderThem's static holder, all
			// others from this holder.
			if (namedElement.isStorageStatic())
				argumentValue = subThreadInfoHolderThem.getStaticHolder().getValueDirectly(argumentName);
			else
				argumentValue = getValueDirectly(argumentName);
			// A Hid object with a dummy occurrence stands for the formal, giving getFieldContext
			// an object to compute the context from.
			IHidObject stmt = STransformer.BUILDERS.buildHid(namedElement.getName(), namedElement, HidOccurrence.DUMMY_OCCURRENCE, 0);

			ArgumentInfo argVI = new ArgumentInfo(namedElement.getName(), (IRfFieldElement)namedElement,
					stmt, ELParamValueScope.create(argumentValue, subThreadInfoHolderThem));

			BitVectorContext context = subThreadInfoHolderThem.getFieldContext(argVI.formalArg, stmt);
			argVI.isRef = argVI.formalArg.isRef();
			argVI.isOutputAndStatic = argVI.formalArg.isOutput() && argVI.formalArg.xIsStaticMember();
			argVI.isRefOrOutput |= argVI.isRef || context == null;
			argValues.put(argumentName, argVI);
		}
		return argValues;
	}

	@Override
	public String collectNumbers()
	{
		return findStructHolder().getCMethodName();
	}

	/**
	 * Thrown inside the server-message loops when the server stops running; callers catch it and
	 * leave the result UNDEFINED.
	 */
	public static class XDPICServerException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public XDPICServerException()
		{
			super("DPI-C server died!");
		}

		/**
		 * Returning null skips capturing a stack trace, keeping this signal-only exception cheap
		 * to create.
		 */
		@Override
		public synchronized Throwable fillInStackTrace()
		{
			return null;
		}
	}
}
