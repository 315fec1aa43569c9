/*
 * Base for method value holders that run native DPI-C and VPI routines through a SystemC server
 * factory taken from the factory contributor. The constructor binds the holder to that server
 * factory and rejects declarations that are not methods. evaluateExport serves a callback from the
 * server: it reads the C identifier and export id, then tries a custom DPI method, then a standard
 * VPI method, then an export function on the enclosing owner, signalling the lookup result through
 * resetPipe before running anything. For an export, argument values are unpacked from the server
 * into the function's locals, the function is invoked, and the results are packed back with a
 * result command.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.interpreter.XChandleValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.IXCServer;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XAbstractSVDPIMethod;
import ro.evvono.vlogdt.interpreter.factory.systemc.XAbstractCStandardMethod;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Parent class for all value holder for methods coming from DPI-C (including VPI)..
 *
 */
public abstract class XVlogNativeMethodValueHolder extends XMethodValueHolder {
	
	/**
	 * The factory.
	 */
	protected XSystemCFactory systemCFactory;

	/**
	 * Instantiates a new native method value holder.
	 *
	 * @param pFactory the factory
	 * @param pDecl the decl
	 * @param pValue the value
	 * @param pInstHolder the inst holder
	 * @param isChandle the chandle flag
	 */
	protected XVlogNativeMethodValueHolder(XValueHolderFactory pFactory, XNamedElement pDecl, IELParamValue pValue,
			XInstValueHolder pInstHolder, boolean isChandle) {
		// The superclass constructor must run first, because the named element checked below is
		// read from the state it sets up.
		super(pFactory,pDecl, pValue, pInstHolder, isChandle);

		// Later code treats the declaration as a method, so any other kind of element is rejected
		// here.
		if(!(getNamedElement() instanceof IRfMethodElement)){
			throw new UnknownMethodEvaluationException("Unable to compute method named element!");
		}
		
		IXValueHolderFactoryContributor tDpiInterpreter = (pFactory).getContributor();
		// The SystemC factory is reached only through a XVlogValueHolderFactory contributor, so
		// any other contributor leaves the holder unusable.
		if(!(tDpiInterpreter instanceof XVlogValueHolderFactory)){
			throw new UnknownMethodEvaluationException("Unable to compute factory contributor!");
		}
		
		// Shared by every call on this holder; evaluateExport and the subclasses talk to the
		// server through it.
		this.systemCFactory = ((XVlogValueHolderFactory)tDpiInterpreter).getSystemC();
	}
	


	/**
	 * Returns the name of the native task/function.
	 */
	public abstract String collectNumbers();
	
	/**
	 * Process calls to export declarations.
	 *
	 * @param pCallInstr the p call instr
	 * @param pOuterFrame the outer frame
	 * @return the value
	 */
	protected IHidEvaluator evaluateExport(MethodCallStatement pCallInstr,
			XValueHolder pOuterFrame) {		
		
		try {
			// This IllegalStateException, like the one below, is handled by the general catch at
			// the end, which restarts the server, logs the error and returns pOuterFrame.
			if(!systemCFactory.isServerRunning()){
				throw new IllegalStateException("Error: DPI-C Server Died!");
			}
			
			DVTPair<String, Integer> tServerInfo = systemCFactory.getServerInfo();
			// A null name or an id of -1 means the server sent no usable callback, so nothing is
			// looked up.
			if(tServerInfo.getKey() == null || tServerInfo.getValue() == -1){
				throw new IllegalStateException("Unknown callback method name " + tServerInfo.getKey() + 
						"received from DVT SystemC Server with exportIdEval " + tServerInfo.getValue());
			}
			String cIdentifier = tServerInfo.getKey();
			int exportIdEval = tServerInfo.getValue();
			
			/** if verbose mode is on, notify the user about the export call. **/
			logMessage(DVTStringUtil.concat("*** Evaluating: export \"DPI-C\" method ", cIdentifier,"\n"));
			
			// The export is resolved against the nearest enclosing holder of the owner class, not
			// the current frame.
			IHidEvaluator tOwnerInst = XUtils.findHolderOfClass(pOuterFrame,XVlogValueHolderFactory.OWNER_HOLDER_CLASS);
			
			if(!(tOwnerInst instanceof XValueHolder)) {
				throw new UnknownMethodEvaluationException("To execute the export method "+cIdentifier+" " +
						"the enclosing evaluator should not be null");
			}
			
			//Why we do not search the export defined in the current scope instead of searching in the first structure from the parents?
			RfNamedElement ownerClass = (RfNamedElement) tOwnerInst.getNamedElement();
			// With no owner element, the server is told to close the thread and evaluation
			// continues in the caller's frame.
			if(ownerClass == null){
				getFactory().report(DVTStringUtil.concat("The current scope ",pOuterFrame, " does not have any export declaration corresponding to C identifier ", cIdentifier));
				systemCFactory.resetPipe(0);// signal DPI-C server to close this thread
				return pOuterFrame;
			}
			
			XInstValueHolder tTopInstHolder = ((XValueHolder) tOwnerInst).getInstanceHolder();
			XAbstractSVDPIMethod dpicFunction = systemCFactory.createSVDPIMethod(cIdentifier, 
					XNamedElement.create(findStructHolder(), null), this, tTopInstHolder, exportIdEval);
			// Lookup order matters: a custom DPI method wins over a standard VPI method, which
			// wins over a user export of the same C identifier. Each branch sends resetPipe(1)
			// before evaluating.
			if(dpicFunction != null){
				systemCFactory.resetPipe(1);
				return dpicFunction.evaluateCall(pOuterFrame, pCallInstr);
			}
			
			/** look for standard systemc methods */
			XMethodValueHolder vpiFunction = systemCFactory.createVpiMethod(cIdentifier, 
					XNamedElement.create(findStructHolder(), null),this, tTopInstHolder, exportIdEval);
			if(vpiFunction instanceof XAbstractCStandardMethod){
				systemCFactory.resetPipe(1);
				return ((XAbstractCStandardMethod)vpiFunction).evaluateCall(pOuterFrame, pCallInstr);
			}
			
			
			/* look up the export function by the c identifier received */
			RfFunction export = ownerClass.getLocalMember(RfFunction.class, cIdentifier, true);
			// First tries a member named exactly like the C identifier, then one whose DPI C name
			// annotation matches it.
			if(export == null){
				/** check if any methods with DPI_C_name annotation is present */
				export = ownerClass.getLocalFunctionWithCIdentifier(cIdentifier);
			}
			
			if(export == null){
				getFactory().report(DVTStringUtil.concat("The current scope ",pOuterFrame, " does not have any export declaration corresponding to C identifier ", cIdentifier));
				systemCFactory.resetPipe(0);// signal DPI-C server to close this thread
				return pOuterFrame;
			}
			
			systemCFactory.resetPipe(1);// signal DPI-C that lookup is ok
			
			/* fetch the method holder */
			Hid tmpPath = STransformer.BUILDERS.buildHid(export.getName(), export, HidOccurrence.DUMMY_OCCURRENCE, 0);
			ELParamValueScope tmpVal = tOwnerInst.getValue(tmpPath, null, null, true,hasForkJoinAncestor().copy());
			IELParamValue tMethodHolder = XUtils.getSelectProxy(tmpVal);
			
			// The export must resolve to a method holder, because its local argument slots are
			// read and written below.
			if(!(tMethodHolder instanceof XVlogMethodValueHolder)) {
				throw new UnknownMethodEvaluationException("To execute export method "+export.getName()+
				" the evaluator should be a method evaluator!");
			}
			final XVlogMethodValueHolder tMtdValueHolder = (XVlogMethodValueHolder) tMethodHolder;
			
			/* collect arguments from the client */
			final List<? extends IRfNamedElement> arguments = export.getArguments();
			final List<MethodCallStatement.ArgumentInfo> tArgumentInfo = new LinkedList<>();

			for(IRfNamedElement tArg : arguments) {
				/* fetch argument from local scope */
				final Hid path = STransformer.BUILDERS.buildHid(tArg.getName(), tArg, HidOccurrence.DUMMY_OCCURRENCE, 0);
				IELParamValue argEval = XUtils.getSelectProxy(tMtdValueHolder.getValue(path, null, null, false,hasForkJoinAncestor().copy()));
				
				
				/* fetch argument scope value */
				MethodCallStatement.ArgumentInfo argInfo = new MethodCallStatement.ArgumentInfo(tArg.getName(), 
						(IRfFieldElement)tArg, path, ELParamValueScope.create(argEval, tMtdValueHolder));
				/*set formal arguments references */
				BitVectorContext bvc = tMtdValueHolder.getFieldContext(argInfo.formalArg, path);
				// Flags come from the formal argument; isOutputAndStatic later decides whether the
				// unpacked value is written back.
				argInfo.isRef = argInfo.formalArg.isRef();
				argInfo.isOutputAndStatic = argInfo.formalArg.isOutput() && 
						argInfo.formalArg.xIsStaticMember();
				
				// An argument is marked when it is a ref or when no bit-vector field context
				// exists for it.
				argInfo.isRefOrOutput |= argInfo.isRef || !(bvc != null);
				tArgumentInfo.add(argInfo);
			}
			

				/* fetch argument values from local scope and update pointer identifier list */
				final int countArg = arguments.size();
				List<IELParamValue> pointerIDs = new ArrayList<>();
				for(int i=0; i<countArg; i++){
					if(!systemCFactory.isServerRunning()){
						continue;
					}
					MethodCallStatement.ArgumentInfo infoArg = tArgumentInfo.get(i);
					// Each value is unpacked from the server according to the formal's resolved
					// type with aliases removed, so entries follow the argument order.
					pointerIDs.add(XVlogDPICTypePackerManager.getInstance().unpackValue(tMtdValueHolder, 
							XUtils.getScopeValue(infoArg.argValueScope), infoArg.formalArg, IXDPICUtils.resolveTypeAlias(infoArg.formalArg.getResolvedType(true))));
				}

				/* write the packed values back into the arguments, skipping static outputs unless they are dynamic arrays or chandles */
				int argIndex = 0;
				for(IELParamValue pointerValue : pointerIDs){
					MethodCallStatement.ArgumentInfo infoArg = tArgumentInfo.get(argIndex);
					// Dynamic arrays and chandles count as pointers and are written back even when
					// they are static outputs.
					boolean isPointer = RfListType.isDynamicArray(IXDPICUtils.resolveTypeAlias(infoArg.formalArg.getResolvedType(false)))
							|| XUtils.getScopeValue(infoArg.argValueScope) instanceof XChandleValueHolder;
					// Example: a static output int is skipped, while a static output dynamic array
					// or chandle is written; every other argument is always written.
					if(!infoArg.isOutputAndStatic || isPointer){
						XUtils.getScopeValue(tArgumentInfo.get(argIndex).argValueScope).applyValue(pointerValue, hasForkJoinAncestor());
					}
					argIndex++;
				}

				/* map each argument name to its value */
				Map<String, IELParamValue> tDPICArgumentsInfo = new LinkedHashMap<String, IELParamValue>();
				// A LinkedHashMap keeps the declared argument order for invokeMethod and
				// collectArguments.
				for(int j=0; j < arguments.size(); j++){
					tDPICArgumentsInfo.put(arguments.get(j).getName(),
							XUtils.getScopeValue(tArgumentInfo.get(j).argValueScope));
				}
				/* register a hook on the current thread that replies to the server with the export task result */
				final RfFunction  tExport = export;
				final XThread cThread = getFactory().getActiveThread();
				// The hook is set on the active thread only while invokeMethod runs; it replies
				// with the task result command and a VOID value, then clears the method's locals.
				cThread.setPendingAction(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, ArgumentInfo> tArguments = collectArguments(tExport,tDPICArgumentsInfo, tMtdValueHolder);
							XVlogDPICTypePackerManager.getInstance().
									invokeDpiMethod(tArguments, tMtdValueHolder, "dvt_command_result_export_task", 
											exportIdEval, IELParamValue.VOID);
							tMtdValueHolder.getValues().getValueMap().clear();
						}catch (Exception e) {
							// The hook logs failures instead of throwing, so a failed reply does
							// not break the thread that runs it.
							DVTLogger.INSTANCE.logError(e);
						}
					}
				});

				// The export body runs here with the argument map built above; the caller is
				// passed as this holder.
				IELParamValue retValue = ((XVlogValueHolderFactory) getFactory().getContributor()).invokeMethod(tExport,
						tMtdValueHolder, this,tDPICArgumentsInfo, pCallInstr);

				// Once the call returns normally, the hook is removed and the reply below is sent
				// instead.
				cThread.clearPendingAction();
				
				// A missing result is only reported; the reply is still sent with that value.
				if(retValue == null){
					getFactory().report(DVTStringUtil.concat("The current scope ",pOuterFrame, " does not have any export declaration corresponding to C identifier ", cIdentifier));
				}

				/* reply back to SystemC Server */
				Map<String, ArgumentInfo> tDPICArguments = collectArguments(tExport, tDPICArgumentsInfo, tMtdValueHolder);
				// Tasks and functions use different reply commands, so the server can tell which
				// kind of export finished.
				String resultCommand = export.isTask() ? "dvt_command_result_export_task" : "dvt_command_result_export_function";
				XVlogDPICTypePackerManager.getInstance().
				invokeDpiMethod(tDPICArguments, tMtdValueHolder, resultCommand, exportIdEval, retValue);
				
				
				// Clears this holder's own value map after the reply; the export's locals are not
				// cleared on this path.
				getValues().getValueMap().clear();
			
			
		} catch (XThread.XSuspendThreadException e) {
			// Suspend and stop exceptions are rethrown before the general catch, so thread control
			// is not mistaken for a server failure.
			throw e;
		} catch (XStopThreadException e) {
			throw e;
		} catch (IOException e){
			// On an I/O failure the server is restarted without logging.
			this.getFactory().getContributor().getSystemCFactory().getServer().start();
			
		} catch (Exception e) {
			this.getFactory().getContributor().getSystemCFactory().getServer().start();
			DVTLogger.INSTANCE.logError(e);
		}
		// Every path except the DPI and VPI branches ends here, returning the caller's frame
		// unchanged.
		return pOuterFrame;
	}
	
	protected Map<String, MethodCallStatement.ArgumentInfo> collectArguments(RfFunction rfFunction, Map<String, IELParamValue> dpiMap, XMethodValueHolder self){
		// By default no argument info is produced, so the replies above pass an empty map to
		// invokeDpiMethod.
		return Collections.emptyMap();
	}
	
	
	
	
	/**
	 * Log message.
	 *
	 * @param pMessage the message
	 */
	public void logMessage(String pMessage) {
		// Messages are printed only while the SystemC factory reports auto build; otherwise they
		// are dropped.
		if(!((XSystemCFactory) getFactory().getContributor().getSystemCFactory()).isAutoBuild()){
			return;
		}
		getFactory().printMessage(pMessage);
	}
	
	/**
	 * Creates the evaluation guardian.
	 */
	public IHidEvaluationGuardian hasForkJoinAncestor() {
		// Lookups in evaluateExport pass a copy of this guardian, while argument write-back uses
		// it directly.
		return getFactory().getGuardian(true);
	}

	public XSystemCFactory isRootNamed() {
		return systemCFactory;
	}
	
	public IXCServer getServer(){
		// Delegates to the server factory stored at construction.
		return systemCFactory.getServer();
	}

	public void setCurrentValue(IELParamValue pElement) {
		// Copying a holder onto itself is skipped.
		if(pElement == this){
			return;
		}
		setValueFrom(pElement);
	}
	

}
