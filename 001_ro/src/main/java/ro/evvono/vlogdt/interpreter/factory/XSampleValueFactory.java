/*
 * Collects sampled-value system function calls ($sampled, $past and the others in
 * SVA_SAMPLED_FUNCTIONS) found in instance holders and turns them into sampling threads.
 * registerInstance walks an instance's hids with SampledValuesHidVisitor, which forwards each
 * matching call to registerAccess; registerAssertAccess takes calls from assertions together with
 * an event control. Both feed evaluateSampledCall, which records state in scopesByHolder: $sampled
 * operands as hids, and the other calls grouped by canonical event-control key. clear() must run
 * after registration: for each holder and key it builds a sequential block led by the event
 * control, creates a SAMPLING thread for it, and then empties the map.
 */
package ro.evvono.vlogdt.interpreter.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XSampleValueFactory implements IXSampledValueFactory {
	
	/**
	 * Sampled expressions collected under one event-control key, together with the event control
	 * operator from the first registration for that key. Expressions with no second argument go to
	 * objects; those with one go to pairs, and clear() later wraps their sampling in an if
	 * statement on that argument.
	 */
	public static class SampledExprsAndScopes {
		private final List<IHidObject> objects = new ArrayList<IHidObject>();
		private final List<DVTPair<IHidObject,IHidObject>> pairs = new ArrayList<DVTPair<IHidObject,IHidObject>>();
		private final IHidOperator hidOperator;
		public SampledExprsAndScopes(IHidOperator hidOperator) {
			super();
			this.hidOperator = hidOperator;
		}
		public void addExpression(IHidObject obj,IHidObject scope) {
			// A null scope marks an ungated expression; both lists keep the order of addition and
			// allow duplicates.
			if(scope==null) {
				objects.add(obj);
			} else {
				pairs.add(new DVTPair<IHidObject,IHidObject>(obj,scope));
			}
		}
	}
	
	/**
	 * Per-holder record: hids holds $sampled operands in insertion order without duplicates, and
	 * scopesByKey maps a canonical event-control key to its expressions.
	 */
	private static class SampledExprsAndScopes2 {
		private final Set<Hid> hids = new LinkedHashSet<Hid>();
		private final Map<String,SampledExprsAndScopes> scopesByKey = new HashMap<String,SampledExprsAndScopes>();
		public void addHid(Hid hid) {
			hids.add(hid);
		}
		public Set<Hid> getHids() {
			return hids;
		}
		public SampledExprsAndScopes getScopes(String key) {
			return scopesByKey.get(key);
		}
		public void putScopes(String key,SampledExprsAndScopes value) {
			scopesByKey.put(key,value);
		}
	}
	
	private final XValueHolderFactory holderFactory;
	private final IHidBuilders hidBuilders;
	/**
	 * Keyed by identity, so two holders that compare equal still get separate entries; the
	 * register methods fill it and clear() empties it.
	 */
	private final Map<XInstValueHolder,SampledExprsAndScopes2> scopesByHolder;
	public XSampleValueFactory(XValueHolderFactory holderFactory2) {
		this.holderFactory = holderFactory2;
		// Taken from the project's VLOG language project; these builders create the sequential
		// blocks and sampling events in clear().
		hidBuilders = holderFactory2.simulator.getLanguageProject().getSingleLangProject(LanguageKind.VLOG.NATURE_ID).getHidBuilders();
		scopesByHolder = new IdentityHashMap<XInstValueHolder, SampledExprsAndScopes2>();
	}
	
	/**
	 * Records one call to a sampled-value function. Argument 0 is the sampled expression, and the
	 * function name comes from the access's parent hid. On a failure it reports through
	 * holderFactory and drops the call.
	 */
	private void evaluateSampledCall(IHidAccessArgs access,IRfNamedElement scope,IHidEvaluator holder,IHidObject eventControl) {
		final String funcName = ((HidAccess)access).getParentHid().getName();
		List<? extends IHidObject> sampledValueArgs = access.getArgumentValues();
		if(sampledValueArgs==null || sampledValueArgs.isEmpty()) {
			holderFactory.report(scope.isInsideEncrypted() ? "Runtime problem in encrypted code" : "Fail to compute arguments of '" + funcName + "' in scope of '" + scope + "'");
			return;
		}
		final IHidObject sampledValueExpr = XSampleValueUtils.getAssociationValue(sampledValueArgs,0);
		// $sampled needs no clock: only the hids of its operand are stored, and clear() registers
		// each one as a preponed value.
		if("$sampled".equals(funcName)) {
			SampledExprsAndScopes2 sampledExprsAndScopes = scopesByHolder.get(holder);
			if(sampledExprsAndScopes==null) {
				sampledExprsAndScopes = new SampledExprsAndScopes2();
				// The map entry is created lazily on the first registration for a holder, and the
				// holder is cast to XInstValueHolder to serve as the key.
				scopesByHolder.put((XInstValueHolder) holder, sampledExprsAndScopes);
			}
			// Implicits are excluded, so an operand built only from implicits yields an empty set
			// and is reported.
			final Set<IHid> hids = HidUtils.flattenToHids(sampledValueExpr,HidFlatteningOption.IMPLICITS_EXCLUDED);
			if(hids==null || hids.isEmpty()) {
				holderFactory.report(scope.isInsideEncrypted() ? "Runtime problem in encrypted code" : "Fail to determine expr for sample value function '" + funcName + "' in scope of '" + scope + "'");
			} else {
				for(IHid hid: hids) {
					sampledExprsAndScopes.addHid((Hid)hid);
				}
			}
			return;
		}
		
		// When neither the arguments nor the caller supply an event control, a holder that is an
		// XValueHolder falls back to the event control of its default clocking block.
		if(eventControl==null) {
			if(holder instanceof XValueHolder) {
				IRfClockingBlockElement clockingBlock = ((XValueHolder)holder).getDefaultClockingBlock();
				eventControl = clockingBlock!=null ? clockingBlock.xGetEventControlEq() : null;
			}
		}
		
		// Only a Verilog event-control operator can drive the sampling thread; anything else is
		// reported.
		if(eventControl==null || !(eventControl instanceof IHidOperator) || !((IHidOperator)eventControl).isVlogEventControl()) {
			holderFactory.report(scope.isInsideEncrypted() ? "Runtime problem in encrypted code" : "Fail to determine clocking_event for sample value function '" + funcName + "' in scope of '" + scope + "'");
			return;
		}
		final IHidEvaluationGuardian logger = holderFactory.getGuardian(true);
		final String eventControlKey = ((IHidOperator)eventControl).xGetCanonicEventControlKey(holder, logger);
		// A null or empty canonical key drops the call silently, without a report.
		if(eventControlKey==null || eventControlKey.isEmpty()) {
			return;
		}
		SampledExprsAndScopes2 sampledExprsAndScopes = scopesByHolder.get(holder);
		if(sampledExprsAndScopes==null) {
			sampledExprsAndScopes = new SampledExprsAndScopes2();
			scopesByHolder.put((XInstValueHolder) holder, sampledExprsAndScopes);
		}
		// Calls whose event controls canonicalize to the same key share one entry, and that entry
		// keeps the operator from the first of them.
		SampledExprsAndScopes sva_sampledExprsAndScopes = sampledExprsAndScopes.getScopes(eventControlKey);
		if(sva_sampledExprsAndScopes==null) {
			sva_sampledExprsAndScopes = new SampledExprsAndScopes((IHidOperator) eventControl);
			sampledExprsAndScopes.putScopes(eventControlKey, sva_sampledExprsAndScopes);
		}
		
		if("$past".equals(funcName)) {
			// For $past, the argument at index 2 is stored as the expression's second element.
			// When it is absent or an empty implicit, an implicit number "1" is used in its place,
			// so a $past entry always lands in pairs.
			IHidObject pastLengthArg = XSampleValueUtils.getAssociationValue(sampledValueArgs,2);
			if(pastLengthArg==null) {
				pastLengthArg = STransformer.BUILDERS.buildImplicit("1", IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
			} else if(pastLengthArg instanceof IHidImplicit && ((IHidImplicit)pastLengthArg).isEmpty()) {
				pastLengthArg = STransformer.BUILDERS.buildImplicit("1", IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
			}
			sva_sampledExprsAndScopes.addExpression(sampledValueExpr, pastLengthArg);
		} else {
			// Other functions go to objects and are sampled on every event, with no condition.
			sva_sampledExprsAndScopes.addExpression(sampledValueExpr,null/*no scope param required*/);
		}
	}
	
	/**
	 * Entry point for calls found by SampledValuesHidVisitor. The event control comes from the
	 * argument at index 3 for $past and at index 1 otherwise; if that argument is absent,
	 * findVlogEventControl searches from the scope.
	 */
	@Override
	public void registerAccess(IHidAccessArgs access,IRfNamedElement scope,IHidEvaluator holder) {
		IHidEvaluationGuardian logger = holderFactory.getGuardian(false);
		final String funcName = ((HidAccess)access).getParentHid().getName();
		try {
			IHidObject eventControl = XSampleValueUtils.getAssociationValue(access.getArgumentValues(), "$past".equals(funcName) ? 3 : 1);
			if(eventControl==null) {
				eventControl = XSampleValueUtils.findVlogEventControl(scope);
			}
			evaluateSampledCall(access, scope, holder, eventControl);
		} catch (BuildCancelException buildEx) {
			throw buildEx;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			logger.logError("Fail to evaluate: '" + funcName + "' in scope '" + scope);
		}
	}
	
	/**
	 * For calls inside an assertion the caller supplies the event control, so no argument lookup
	 * is done; a null spec still gets the default clocking block fallback in evaluateSampledCall.
	 */
	@Override
	public void registerAssertAccess(IHidAccessArgs access,IRfAssertExpectElement scope,IHidEvaluator holder,IHidOperator eventControlSpec) {
		IHidEvaluationGuardian logger = holderFactory.getGuardian(false);
		final String funcName = ((HidAccess)access).getParentHid().getName();
		try {
			evaluateSampledCall(access, scope, holder, eventControlSpec);
		} catch (BuildCancelException buildEx) {
			throw buildEx;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			logger.logError("Fail to evaluate: '" + funcName + "' in assert scope '" + scope);
		}
	}
	
	/**
	 * Turns everything registered so far into threads and then discards it; with nothing
	 * registered it returns at once.
	 */
	@Override
	public void clear() {
		if(scopesByHolder==null || scopesByHolder.isEmpty()) {
			return;
		}
		final IXThreadScheduler threadScheduler = holderFactory.simulator.getThreadScheduler();
		for(@SuppressWarnings("rawtypes") Map.Entry holderAndexprsAndScopes: scopesByHolder.entrySet()) {
			final XInstValueHolder holder = (XInstValueHolder) holderAndexprsAndScopes.getKey();
			final SampledExprsAndScopes2 sampledExprsAndScopes = (SampledExprsAndScopes2) holderAndexprsAndScopes.getValue();
			final IRfNamedElement eventControlScope = holder.getNamedElement();
			// The parser path of the holder's declaration is passed to every thread created for
			// this holder.
			final ParserPath pp = holder.getNamedElement().getDeclaration().getParserPath();
			for(Hid hid: sampledExprsAndScopes.hids) {
				registerPreponedValue(hid, holder);
			}
			for(Map.Entry<String,SampledExprsAndScopes> key2exprsAndScopes: sampledExprsAndScopes.scopesByKey.entrySet()) {
				String eventControlKey = key2exprsAndScopes.getKey();
				SampledExprsAndScopes exprsAndScopes = key2exprsAndScopes.getValue();
				/* create seq block: the event control first, followed by the sampling events */
				ArrayListContainer<IHidObject> seqBlockObjects = new ArrayListContainer<IHidObject>(2);
				seqBlockObjects.add(exprsAndScopes.hidOperator);
				// Keyed by the prev name of each expression, so repeated expressions under one key
				// yield a single event. Pairs are added after objects, so a gated entry replaces
				// an ungated one with the same name. Because this is a HashMap, its values follow
				// no registration order.
				Map<String,IHidObject> event2Orderer = new HashMap<String,IHidObject>();
				for(IHidObject recuringExpression: exprsAndScopes.objects) {
					buildSamplingEvent(recuringExpression, holder,event2Orderer,null);
				}
				for(DVTPair<IHidObject,IHidObject> recuringExpressionAndScope: exprsAndScopes.pairs) {
					IHidObject expr = recuringExpressionAndScope.getKey();
					IHidObject exprScope = recuringExpressionAndScope.getValue();
					buildSamplingEvent(expr, holder,event2Orderer,exprScope);
				}
				seqBlockObjects.addAll(event2Orderer.values());
				// For a key k, the block is named "<k_update_block>" and the thread is named
				// "k_sampling_event".
				StringBuilder threadNameSB = new StringBuilder("<"); threadNameSB.append(eventControlKey).append("_update_block>");
				StringBuilder threadKeyNameSB = new StringBuilder(eventControlKey); threadKeyNameSB.append("_sampling_event");
				HidEvalCenter.SeqBlockStatement samplingOrderingBlockHid = hidBuilders.buildSeqBlockStatement(
					threadNameSB.toString(), 
					seqBlockObjects, 
					eventControlScope,
					HidOperatorOccurrence.DUMMY_OCCURRENCE
				);
				// The block becomes a SAMPLING thread definition for the holder, and
				// createOperatorThread below starts it with the holder as parent.
				final XThreadDefinition samplingEventThreadDef = holderFactory.simulator.createThread(
						samplingOrderingBlockHid,
						holder, /* holder */
						pp, /*parser path*/
						threadKeyNameSB.toString(), /*thread name*/
						XThreadDefinition.ThreadKind.SAMPLING
				);
				
				threadScheduler.createOperatorThread(
					null,
					threadKeyNameSB.toString(), /*thread name*/
					samplingEventThreadDef, /*thread def*/
					true,
					false,
					holder /*with parent*/
				);
				
			}
		}
		
		// Emptied at the end so that a later clear() does not create the same threads a second
		// time.
		scopesByHolder.clear();
	}
	
	/**
	 * Builds the event that samples one expression and stores it in event2OrdererMap under the
	 * expression's prev name. If evaluating the expression in the holder yields an empty scope, it
	 * logs an error and adds no event.
	 */
	private void buildSamplingEvent(IHidObject recurringExpression,XInstValueHolder holder,Map<String,IHidObject> event2OrdererMap,IHidObject exprScope) {
		boolean hasScope = exprScope!=null;
		final String key = XUtils.makePrevName(recurringExpression, 0);
		final IHidEvaluationGuardian logger = holderFactory.getGuardian(false);
		final Set<IHid> sampledValuesExprHids = HidUtils.flattenToHids(recurringExpression,  HidFlatteningOption.IMPLICITS_EXCLUDED);
		// Each non-implicit part of the expression is also registered as a preponed value.
		for(IHid sampledValueExprPart: sampledValuesExprHids) {
			registerPreponedValue(sampledValueExprPart, holder);
		}
		ELParamValueScope defaultValueScope = ELUtils.evaluateHidObject(
			recurringExpression, 
			holder, 
			(BitVectorContext)null/*default*/, 
			logger
		);
		if(ELUtils.isEmptyScope(defaultValueScope)) {
			logger.logError("Fail to evaluate initial value of '" + recurringExpression + "' expression used in sampled value system function in context of '" + holder + "'");
			return;
		}
		// Seeds the prev-name slot in the holder with the next value of the evaluated expression,
		// so the slot holds a value before the first sampling event runs.
		holder.putValueDirectly(key, defaultValueScope.value.getNextValue());
		HidOperator samplingExpressionEvent = hidBuilders.xBuildSamplingExpressionEvent(recurringExpression,holder,hasScope);
		if(!hasScope) {
			event2OrdererMap.put(key,samplingExpressionEvent);
			return;
		} else {
			// Gated case: an occurrence counter named "occurence@" plus the key (for key K,
			// "occurence@K") starts at a 32-bit zero. The occurrence event and then the sampling
			// event run only inside an if statement on exprScope.
			final String occurrenceKey = "occurence@" + key;
			holder.putValueDirectly(occurrenceKey, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32));
			HidOperator samplingOccurenceEvent = hidBuilders.xBuildSamplingOccurenceEvent(occurrenceKey, holder);
			ArrayListContainer<IHidObject> conditionalSamplingBlock = new ArrayListContainer<IHidObject>(2);
			conditionalSamplingBlock.add(samplingOccurenceEvent);
			conditionalSamplingBlock.add(samplingExpressionEvent);
			event2OrdererMap.put(key,HidEvalCenter.INSTANCE.createIfStatement(
				exprScope, 
				conditionalSamplingBlock
			));
		}
	}
	
	/**
	 * Scans one instance for sampled-value calls: first the hids of the instance's own hid holder,
	 * then each local member except blocks and members in a property or assert scope. Does nothing
	 * when the holder has no named element.
	 */
	@Override
	public void registerInstance(XInstValueHolder holder) {
		final IRfNamedElement elem = holder.getNamedElement();
		if(elem==null) {
			return;
		}
		SampledValuesHidVisitor visitor = new SampledValuesHidVisitor(this,holder);
		IHidHolder hh = elem.getHidHolder();
		if(hh!=null) {
			hh.visitHidObject(null, visitor);
		}
		@SuppressWarnings("unchecked")
		Collection<IRfNamedElement> localMembers = (Collection<IRfNamedElement>)elem.xGetLocalMembers();
		if(localMembers!=null) {
			for(IRfNamedElement member: localMembers) {
				if(DesignUtils.isBlock(member) || XSampleValueUtils.isInPropertyOrAssertScope(member)) {
					continue;
				}
				member.visitHidObject(null, visitor);
			}
		}
	}
	
	/**
	 * Visitor that forwards each call with arguments to a name in SVA_SAMPLED_FUNCTIONS to
	 * factory.registerAccess; setHolder updates scope as the walk moves between hid holders.
	 */
	private static class SampledValuesHidVisitor extends HidVisitor {
		private IXSampledValueFactory factory;
		private XInstValueHolder holder;
		private IRfNamedElement scope;
		public SampledValuesHidVisitor(IXSampledValueFactory factory,XInstValueHolder holder) {
			super(null);
			this.factory = factory;
			this.holder = holder;
		}
		@Override
		public void setHolder(IHidHolder holder) {
			// Only a HidHolder supplies a scope; for any other holder, scope becomes null.
			this.scope = (holder instanceof HidHolder) ? ((HidHolder)holder).getScope() : null;
		}
		@Override
		public boolean enterEncryptedHolder() {
			// Returning true makes the walk enter encrypted holders as well; reports from such
			// code use the generic encrypted-code message.
			return true;
		}
		@Override
		public boolean visit(Hid hid) {
			// Calls under a property or assert scope are not registered here.
			if(XSampleValueUtils.isInPropertyOrAssertScope(this.scope)) {
				return true;
			}
			// Any block other than the holder's own element gets false, and nothing in it is
			// registered.
			if(DesignUtils.isBlock(this.scope)) {
				/*only the holder's own block is searched*/
				if(this.scope!=holder.getNamedElement()) {
					return false;
				}
			}
			IRfNamedElement scope = this.scope;
			final String name = hid.getName();
			if(name==null) {
				return true;
			}
			if(!IXSampledValueFactory.SVA_SAMPLED_FUNCTIONS.contains(name)) {
				/*not a sampled value function call*/
				return true;
			}
			final HidAccess firstAccess = hid.getFirstAccess();
			// Only a first access that carries arguments is registered; any other access is passed
			// over.
			if(!(firstAccess instanceof IHidAccessArgs)) {
				return true;
			}
			IHidAccessArgs access = (IHidAccessArgs)firstAccess;
			factory.registerAccess(access, scope, holder);
			return true;
		}
	}
}
