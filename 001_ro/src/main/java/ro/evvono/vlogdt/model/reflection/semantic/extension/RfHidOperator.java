package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import java.math.BigInteger;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import java.util.Collections;
import java.util.Set;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.utils.XArrayAssignmentPatternBitVectorContext;
import ro.evvono.dvt.utils.XStructAssignmentPatternBitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.XBitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import java.util.BitSet;
import java.util.EnumMap;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.dvt.interpreter.XQueueValues;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XWaitControlEvalScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

@SuppressWarnings("serial")
public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer{

	private static final long serialVersionUID = 19L;
	private VlogMacroZone macroZone;
	
	/**
	 * Picks one of sixteen concrete classes from four independent tests on the occurrence: virtual
	 * offset present or not, reparse info default or not, open virtual boundary present or not,
	 * close virtual boundary present or not. A value of -1 counts as absent. Each class named
	 * after the tests that passed adds one field and one getter override per present value, so an
	 * occurrence with no virtual data gets the class with no extra fields. The occurrence must not
	 * be null, because every branch reads from it before any check.
	 */
	public static RfHidOperator create(int id, OperatorKind opkind, String value, 
			HidOperatorOccurrence oco ,VlogMacroZone mz){
		
		RfHidOperator op = null;
		
		// The reparse info is compared with == against default_RI, not with equals. An instance
		// that is distinct but equal in content still counts as non-default and gets a class that
		// stores it. Only the exact default_RI reference takes the branches without RI.
		if( oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() == default_RI &&
			oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() == -1 ){
			// All four values are absent here, so the plain class is used. Every value is still
			// passed to the constructor, which keeps the argument list the same for all sixteen
			// branches.
			op = new RfHidOperator(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator__________CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);						
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator_______OV___(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);			
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator_______OV_CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);	
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator____RI______(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);	
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator____RI____CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator____RI_OV___(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() == -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator____RI_OV_CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator_VO_________(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator_VO_______CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator_VO____OV___(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() == default_RI &&
				oco.getOpenVirtualBoundary() != -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator_VO____OV_CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() == -1 ){
			op = new RfHidOperator_VO_RI______(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() == -1 && oco.getCloseVirtualBoundary() != -1 ){
			op = new RfHidOperator_VO_RI____CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() != -1  && oco.getCloseVirtualBoundary() == -1){
			op = new RfHidOperator_VO_RI_OV___(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}
		else if(oco.getVirtualOffset() != -1 &&  oco.getReparseInfo() != default_RI &&
				oco.getOpenVirtualBoundary() != -1  && oco.getCloseVirtualBoundary() != -1){
			op = new RfHidOperator_VO_RI_OV_CV(id, opkind, value, 
					oco.getOffset(), oco.getVirtualOffset(), oco.getLine(), 
					oco.getOpenBoundary(), oco.getOpenVirtualBoundary(), oco.getCloseBoundary(), oco.getCloseVirtualBoundary(), 
					oco.getQualifiers(), oco.getReparseInfo(), 
					mz);
		}

		// The sixteen branches cover every true/false combination of the four tests. With
		// unchanged conditions this is therefore never null for a non-null occurrence.
		return op;
	}
	
	//________________________________________CAMPURI EXTRA
	private static class RfHidOperator_VO_RI_OV_CV extends RfHidOperator____RI_OV_CV{
		/**
		 * Each nested class has its own serialVersionUID. Adding, removing or retyping a stored
		 * field changes the serialized form, so objects written before such a change will not read
		 * back correctly.
		 */
		private static final long serialVersionUID = 1L;
		private int virtualOffset;		
		public RfHidOperator_VO_RI_OV_CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			// The field is private to this level and shadows nothing visible. The override below
			// is what makes the stored value reach callers of getVirtualOffset.
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO_RI_OV___ extends RfHidOperator____RI_OV___{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO_RI_OV___(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO_RI____CV extends RfHidOperator____RI____CV{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO_RI____CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO_RI______ extends RfHidOperator____RI______{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO_RI______(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO____OV_CV extends RfHidOperator_______OV_CV{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO____OV_CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO____OV___ extends RfHidOperator_______OV___{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO____OV___(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	private static class RfHidOperator_VO_______CV extends RfHidOperator__________CV{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO_______CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	/**
	 * This is the only class with VO that extends the plain class directly, because none of the
	 * other three values is present.
	 */
	private static class RfHidOperator_VO_________ extends RfHidOperator{
		private static final long serialVersionUID = 1L;
		private int virtualOffset;
		
		public RfHidOperator_VO_________(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.virtualOffset = virtualOffset;
		}
		@Override
		public int getVirtualOffset(){
			return virtualOffset;
		}
	}
	/**
	 * This class extends the OV_CV class, not the plain one. The open and close virtual boundaries
	 * are therefore stored and returned by its ancestors, while this level adds only the reparse
	 * info.
	 */
	private static class RfHidOperator____RI_OV_CV extends RfHidOperator_______OV_CV{
		private static final long serialVersionUID = 1L;
		private IReparseInfo reparseInfo;
		
		public RfHidOperator____RI_OV_CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			// The reference is kept exactly as passed. getReparseInfo then returns the same object
			// that failed the identity test against default_RI in create.
			this.reparseInfo = reparseInfo;
		}
		@Override
		public IReparseInfo getReparseInfo(){
			return reparseInfo;
		}
	}
	private static class RfHidOperator____RI_OV___ extends RfHidOperator_______OV___{
		private static final long serialVersionUID = 1L;
		private IReparseInfo reparseInfo;
		
		public RfHidOperator____RI_OV___(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.reparseInfo = reparseInfo;
		}
		@Override
		public IReparseInfo getReparseInfo(){
			return reparseInfo;
		}
	}
	private static class RfHidOperator____RI____CV extends RfHidOperator__________CV{
		private static final long serialVersionUID = 1L;
		private IReparseInfo reparseInfo;
		
		public RfHidOperator____RI____CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.reparseInfo = reparseInfo;
		}
		@Override
		public IReparseInfo getReparseInfo(){
			return reparseInfo;
		}
	}
	/**
	 * This class is reached only when the reparse info is not default_RI and the three int values
	 * are all -1.
	 */
	private static class RfHidOperator____RI______ extends RfHidOperator{
		private static final long serialVersionUID = 1L;
		private IReparseInfo reparseInfo;
		
		public RfHidOperator____RI______(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.reparseInfo = reparseInfo;
		}
		@Override
		public IReparseInfo getReparseInfo(){
			return reparseInfo;
		}
	}
	/**
	 * This class extends the CV class, so the close virtual boundary comes from the parent level
	 * and this level adds only the open one.
	 */
	private static class RfHidOperator_______OV_CV extends RfHidOperator__________CV{
		private static final long serialVersionUID = 1L;
		private int openVirtualBoundary;
		
		public RfHidOperator_______OV_CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.openVirtualBoundary = openVirtualBoundary;
		}
		@Override
		public int getOpenVirtualBoundary(){
			return openVirtualBoundary;
		}
	}
	private static class RfHidOperator_______OV___ extends RfHidOperator{
		private static final long serialVersionUID = 1L;
		private int openVirtualBoundary;
		
		public RfHidOperator_______OV___(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			this.openVirtualBoundary = openVirtualBoundary;
		}
		@Override
		public int getOpenVirtualBoundary(){
			return openVirtualBoundary;
		}
	}
	/**
	 * This is the innermost optional layer. Every class whose name ends in CV has it as an
	 * ancestor.
	 */
	private static class RfHidOperator__________CV extends RfHidOperator{
		private static final long serialVersionUID = 1L;
		private int closeVirtualBoundary;
		
		public RfHidOperator__________CV(int id, OperatorKind opkind, String value, 
				int offset, int virtualOffset, int line, 
				int openBoundary, int openVirtualBoundary, int closeBoundary, int closeVirtualBoundary, 
				long flags, IReparseInfo reparseInfo, 
				VlogMacroZone mz){
			super(id, opkind, value, offset, virtualOffset, line, openBoundary, openVirtualBoundary, closeBoundary, closeVirtualBoundary, flags, reparseInfo, mz);
			// The value stored here is never -1 when the object comes from create, because this
			// class and its descendants are chosen only when the close virtual boundary is not -1.
			this.closeVirtualBoundary = closeVirtualBoundary;
		}
		@Override
		public int getCloseVirtualBoundary(){
			return closeVirtualBoundary;
		}
	}
	


  /**
   * Operator layer that carries a drive strength pair.
   */
  private static class RfHidOperator_VO_RI_OV_CV_DS extends RfHidOperator_VO_RI_OV_CV {
    private static final long serialVersionUID = 1L;

    private static final int DRIVE_STRENGTH_0_POSITION = 0;
    private static final int DRIVE_STRENGTH_1_POSITION = 1;

    private MaskType[] driveStrength = null;

    public RfHidOperator_VO_RI_OV_CV_DS(int operatorType, IHidOperatorConstants.OperatorKind operatorKind,
	String operatorText, int offset,
	int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
	int closeVirtualBoundary, long qualifiers, IReparseInfo reparserInfo, VlogMacroZone macroZone) {
      super(operatorType, operatorKind, operatorText, offset, virtualOffset, line, openBoundary, openVirtualBoundary,
	  closeBoundary, closeVirtualBoundary, qualifiers, reparserInfo,
	  macroZone);
    }

    @Override
    public MaskType[] getDriveStrength() {
      return driveStrength;
    }

    /**
     * Applies this operator's drive strength to the evaluated operand.
     */
    @Override
    protected ELParamValueScope transformDriveStrength(ELParamValueScope operand, boolean strongToX, boolean weakToX) {
      // An unknown operand has no vector to restrength, so it is passed through unchanged.
      if (ELUtils.isUnknown(operand)) {
	return operand;
      }

      IELParamValue paramValue = XUtils.getScopeValue(operand);
      VlogBitVector bv = (VlogBitVector) paramValue.getNumber();
      // Index 0 holds the strength used for driving 0 and index 1 the one for driving 1; both must
      // be set before this runs.
      paramValue = ELParamValues.ParamValueNumber.create(bv.resolveXWith(driveStrength[DRIVE_STRENGTH_0_POSITION],
	  driveStrength[DRIVE_STRENGTH_1_POSITION]), paramValue.getElement(), paramValue.getEnumTypeWrapper());

      return ELParamValueScope.create(paramValue, operand.evaluator);
    }
  }

  /**
   * Assignment of a field's initial value at its declaration.
   */
  public static class XInitialDeclarationOperator extends RfHidOperator
      implements HidEvalCenter.IInitialValueDeclarationStatement {

    private static final long serialVersionUID = 1L;

    /**
     * The declared field
     */
    private RfField field;

    /**
     * The value of the field
     */
    private IHidObject initialValue;

    private int virtualOffset;

    public XInitialDeclarationOperator(RfField field, IHidObject initialValue, HidOperatorOccurrence occurrence) {
      super(497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence.getOffset(),
	  occurrence.getVirtualOffset(), occurrence.getLine(),
	  occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	  occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	  occurrence.getQualifiers(), occurrence.getReparseInfo(), null);
      this.field = field;
      this.initialValue = initialValue;
      addLHValue(STransformer.makeStandInHid(field.getName(), field, occurrence, 0L), false);
      addRHValue(initialValue, false);
      // An output field's declared value counts as a port connection.
      if (field.isOutput()) {
	addQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
      }
      RfDefElement declaration = field.getDeclaration();
      // The virtual offset comes from the declaration start, or -1 when the field has no
      // declaration.
      this.virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : -1;
    }

    @Override
    public String getFieldName() {
      return field.getName();
    }

    @Override
    public IRfFieldElement getField() {
      return field;
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      return field.getDeclarationIndex();
    }

    @Override
    public ro.evvono.dvt.elaboration.model.ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx,
	IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      // The interpreter evaluates this as an ordinary assignment; other evaluators only record the
      // initial value in a container.
      if (evaluator.isInterpreter()) {
	return super.evaluate(evaluator, ctx, guardian);
      }
      if (evaluator instanceof ELParamValuesHidEvaluator == false) {
	return ELParamValueScope.EMPTY;
      }
      ELParamValues container = ((ELParamValuesHidEvaluator) evaluator).getLastValueContainer();

      // The first value recorded for a field wins; later declarations of the same name leave it as
      // it is.
      if (container.containsKey(field.getName())) {
	return ELParamValueScope.EMPTY;
      }
      BitVectorContext fieldDataType = field.getDataTypeBitVectorContext(evaluator, false, null,
	  evaluator.getManager());
      IELParamValue initialValue = null;
      /*
       * static non-parameter fields get the default value of their data type
       */
      if (field.isStorageStatic() && !field.isParameter()) {
	if (fieldDataType == null) {
	  return ELParamValueScope.EMPTY;
	}
	DVTNumber dataDefaultNumber = fieldDataType.getNumber().asSigned(false);
	if (DVTNumber.isNullOrUndefined(dataDefaultNumber)) {
	  return ELParamValueScope.EMPTY;
	}
	initialValue = ELParamValues.ParamValueNumber.ofNumber(dataDefaultNumber);
      } else {
	initialValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(this.initialValue, evaluator, fieldDataType, guardian));
      }
      if (container != null) {
	container.put2(field.getName(), initialValue);
      }

      return ELParamValueScope.EMPTY;
    }

    /**
     * Creates a copy of this declaration marked with {@link HidQualifierCache#IS_LHS_INOUT_DRIVER_QUALIFIER}.
     */
    @Override
    public HidEvalCenter.IInitialValueDeclarationStatement createOutputCopy() {
      HidOperatorOccurrence occurrence = getOccurrence();
      XInitialDeclarationOperator xInitialDeclarationOperator = new XInitialDeclarationOperator(field, initialValue,
	  occurrence);
      // The copy shares the operand lists with this declaration instead of using the ones its
      // constructor built.
      xInitialDeclarationOperator.lhValue = this.lhValue;
      xInitialDeclarationOperator.rhValues = this.rhValues;
      xInitialDeclarationOperator.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
      return xInitialDeclarationOperator;
    }
  }

  /**
   * A call of a property or sequence inside an assertion: the call as written (the hid naming the
   * property or sequence, with its arguments), the declaration's operator with the formal
   * arguments replaced by the actual ones, and the declaration's operators that carry the
   * defaults and other information of the arguments.
   */
  public static class XPropertySequenceCallOperator extends RfHidOperator {

    private static final long serialVersionUID = 1L;

    private final IHidObject propertyCall;

    private final HidOperator operator;

    private final List<HidOperator> declarationOperators;

    public XPropertySequenceCallOperator(IHidObject propertyCall, HidOperator operator, List<HidOperator> declarationOperators) {
      super(IHidOperatorConstants.OperatorType.PROPERTY_SEQUENCE_CALL.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
	  "", operator.getOffset(), -1, operator.getLine(), -1, -1, -1, -1, 0L, null, null);
      this.propertyCall = propertyCall;
      this.operator = operator;
      this.declarationOperators = declarationOperators;
      addLHValue(operator, false);
    }

    public IHidObject getPropertyCall() {
      return propertyCall;
    }

    public HidOperator getOperator() {
      return operator;
    }

    @SuppressWarnings("rawtypes")
    public List getDeclarationOperators() {
      return declarationOperators;
    }

    /** The called property or sequence; for a call with arguments, p(a), it is resolved from p. */
    public ro.evvono.dvt.model.reflection.IRfPropertySequence getRfPropertySequence() {
      IRfNamedElement element = HidUtils.getResolvedElement(
	  propertyCall instanceof HidAccess ? ((HidAccess) propertyCall).getParentHid() : propertyCall);
      return element instanceof ro.evvono.dvt.model.reflection.IRfPropertySequence
	  ? (ro.evvono.dvt.model.reflection.IRfPropertySequence) element : null;
    }
  }

  /**
   * Takes a sample of an expression used by a sampled value function ($past, $rose, $stable, ...)
   * into the instance holder that keeps its samples. The value is stored under the expression's
   * sample name (XUtils.makePrevName) at index 0 or, for a function with a clocking scope, at the
   * index held by the occurrence counter that XSamplingOccurenceEvent advances before it; $past
   * counts back from that index.
   */
  public static class XSamplingExpressionEvent extends RfHidOperator {

    private static final long serialVersionUID = 1L;

    private final IHidObject expression;

    private final IHidEvaluator sampleHolder;

    private final boolean counted;

    public XSamplingExpressionEvent(IHidObject expression, IHidEvaluator sampleHolder, boolean counted,
	HidOperatorOccurrence occurrence) {
      super(IHidOperatorConstants.OperatorType.SAMPLING_EVENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "",
	  occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
	  occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	  occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	  occurrence.getQualifiers(), occurrence.getReparseInfo(), null);
      this.expression = expression;
      this.sampleHolder = sampleHolder;
      this.counted = counted;
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
      if (!(sampleHolder instanceof XValueHolder)) {
	return ELParamValueScope.EMPTY;
      }
      XValueHolder holder = (XValueHolder) sampleHolder;
      ELParamValueScope sample = ELUtils.evaluateHidObject(expression, sampleHolder, (BitVectorContext) null, guardian);
      if (ELUtils.isEmptyScope(sample)) {
	guardian.logError("Fail to sample expression '" + expression + "' in context of '" + holder + "'");
	return ELParamValueScope.EMPTY;
      }
      int index = 0;
      if (counted) {
	IELParamValue counter = holder.getValueDirectly("occurence@" + XUtils.makePrevName(expression, 0));
	if (ELUtils.isEmptyParamValue(counter) || DVTNumber.isNullOrUndefined(counter.getNumber())) {
	  guardian.logError("Fail to determine number of clocking events of expression '" + expression + "' in context of '" + holder + "'");
	  return ELParamValueScope.EMPTY;
	}
	index = counter.getNumber().intValue2();
      }
      holder.putValueDirectly(XUtils.makePrevName(expression, index), sample.value.getNextValue());
      return ELParamValueScope.NOT_SET;
    }
  }

  /**
   * Advances the occurrence counter (stored under the given name in the instance holder) of an
   * expression sampled for a sampled value function with a clocking scope, so that the sample
   * taken right after it is stored at the next index.
   */
  public static class XSamplingOccurenceEvent extends RfHidOperator {

    private static final long serialVersionUID = 1L;

    private final String counterName;

    private final IHidEvaluator sampleHolder;

    public XSamplingOccurenceEvent(String counterName, IHidEvaluator sampleHolder, HidOperatorOccurrence occurrence) {
      super(IHidOperatorConstants.OperatorType.SAMPLING_OCCURENCE_EVENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "",
	  occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
	  occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	  occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	  occurrence.getQualifiers(), occurrence.getReparseInfo(), null);
      this.counterName = counterName;
      this.sampleHolder = sampleHolder;
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
      if (!(sampleHolder instanceof XValueHolder)) {
	return ELParamValueScope.EMPTY;
      }
      XValueHolder holder = (XValueHolder) sampleHolder;
      IELParamValue counter = holder.getValueDirectly(counterName);
      if (ELUtils.isEmptyParamValue(counter) || DVTNumber.isNullOrUndefined(counter.getNumber())) {
	guardian.logError("Fail to determine number of clocking events '" + counterName + "' in context of '" + holder + "'");
	return ELParamValueScope.EMPTY;
      }
      holder.putValueDirectly(counterName,
	  ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(counter.getNumber().intValue2() + 1)));
      return ELParamValueScope.NOT_SET;
    }
  }

  private RfHidOperator(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
      int offset, int virtualOffset, int line, int openBoundary, int openVirtualBoundary, int closeBoundary,
      int closeVirtualBoundary, long qualifiers, IReparseInfo reparseInfo, VlogMacroZone macroZone) {
    // Virtual offsets and boundaries are not stored here; only the virtual-offset layers keep and
    // report them.
    super(operatorType, operatorKind, operatorText, offset, line, openBoundary, closeBoundary, qualifiers);
    this.macroZone = macroZone;
  }

  @Override
  public HidOperator shallowCopy() {
    RfHidOperator shallowCopy = create(operatorType, operatorKind, operatorText, getOccurrence(),
	macroZone);
    shallowCopy.lhValue = lhValue;
    shallowCopy.rhValues = rhValues;
    return shallowCopy;
  }

  /**
   * Shallow copies this operator with the given drive strength
   * 
   * @param driveStrength
   *          the new strength of the operator
   * @return the HidOperator
   */
  @Override
  public HidOperator shallowCopy(MaskType[] driveStrength) {
    HidOperatorOccurrence occurrence = getOccurrence();

    // The drive-strength layer is used so the copy can carry the given strength pair; operand
    // lists are shared with this operator.
    RfHidOperator result = new RfHidOperator_VO_RI_OV_CV_DS(operatorType, operatorKind, operatorText,
	occurrence.getOffset(), occurrence.getVirtualOffset(),
	occurrence.getLine(), occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(),
	occurrence.getCloseBoundary(), occurrence.getCloseVirtualBoundary(),
	occurrence.getQualifiers(), occurrence.getReparseInfo(), macroZone);

    result.lhValue = lhValue;
    result.rhValues = rhValues;
    ((RfHidOperator_VO_RI_OV_CV_DS) result).driveStrength = driveStrength;
    return result;
  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public int getUsageIndex() {
    // Without a macro zone both the usage index and the invocation number are -1.
    return macroZone == null ? -1 : macroZone.getIndex();
  }

  @Override
  public int getInvocNumber() {
    return macroZone == null ? -1 : macroZone.getInvocNumber();
  }

  /**
   * The dependency flags of both sides are ORed, so the result has a flag set if any operand has
   * it.
   */
  @Override
  public int getParametricDependencyValue() {
    int val = lhValue.getParametricDependencyValue();

    if (rhValues != null) {
      for (IHidObject rhValue : rhValues) {
	val = val | rhValue.getParametricDependencyValue();
      }
    }
    return val;
  }

  @Override
  public int getInducedParametricDependencyValue() {
    int val = lhValue.getInducedParametricDependencyValue();

    if (rhValues != null) {
      for (IHidObject rhValue : rhValues) {
	val = val | rhValue.getInducedParametricDependencyValue();
      }
    }
    return val;
  }

  @Override
  public boolean hasHierarchyPathReferences() {
    if (lhValue.hasHierarchyPathReferences()) {
      return true;
    }
    if (rhValues != null && !rhValues.isEmpty()) {
      for (IHidObject object : rhValues) {
	if (object.hasHierarchyPathReferences()) {
	  return true;
	}
      }
    }
    return false;
  }

  @Override
  public ro.evvono.dvt.elaboration.model.ELParamValueScope evaluateForSize(IHidEvaluator hidEvaluator,
      IRfNamedElement field, IHidEvaluationGuardian guardian) {
    if (guardian.shouldSkip(this)) {
      throw new SkippedHidObjectEvaluationException(this);
    }

    guardian.checkBuildCanceled();

    if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
      if (isStreamConcatenation()) {
	return ELParamValueScope.EMPTY;
      } else if (isVLOGConcatenation(true)) {
	int multiplier = 0, width = 0;
	boolean sign = false;

	// Exactly three operands with an implicit replication marker in the middle form
	// {count{value}}: index 0 holds the replicated value and index 2 the count. Any other shape
	// falls through to the plain concatenation sum below.
	if (rhValues.size() == 3) {
	  IHidObject hidObject = rhValues.get(1);
	  if (HidUtils.isHidImplicit(hidObject) && ((IHidImplicit) hidObject).isConcatenationReplication()) {
	    ELParamValueScope s_obj = evaluateOperandForSize(rhValues.get(0), hidEvaluator, guardian, field);
	    if (ELUtils.isUnknown(s_obj)) {
	      return ELParamValueScope.EMPTY;
	    }

	    DVTNumber dvObj = s_obj.getNumber();
	    if (dvObj instanceof VlogBitVector == false) {
	      return ELParamValueScope.EMPTY;
	    }

	    if (dvObj == VlogBitVector.ZERO_BIT) {
	      return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
	    }

	    hidObject = rhValues.get(2);
	    // When sizing, the repeat count must be a real value, so it is evaluated under a fresh
	    // RANGE guardian rather than the size-only one; the result is cached on the outer guardian
	    // so later passes reuse it.
	    IHidEvaluationGuardian opGuardian = guardian.isEvaluateForSize()
		? ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false,
		    hidEvaluator.getManager())
		: guardian;
	    ELParamValueScope evaluateResult = evaluateOperand(hidObject, hidEvaluator,
		BitVectorContext.forElement(field, false), opGuardian);
	    guardian.cacheMethodCall(hidObject, evaluateResult);

	    if (ELUtils.isUnknown(evaluateResult) || DVTNumber.isNullOrUndefined(evaluateResult.getNumber())) {
	      return ELParamValueScope.EMPTY;
	    }
	    DVTNumber dvRep = evaluateResult.getNumber();
	    // A zero repeat count yields an empty vector, not a zero-width one, so callers see the
	    // same result as an empty operand.
	    if (BigInteger.ZERO.equals(dvRep.bigIntegerValue())) {
	      return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
	    }
	    // The replicated width is operand width times the repeat count, e.g. an 8-bit operand
	    // under {4{...}} gives 32 bits, so the vector spans 31 down to 0. Four-state comes from
	    // the operand; the result is always unsigned.
	    return ELParamValueScope.of(
		ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createDefault(false, (dvObj.getWidth() * dvRep.intValue2()) - 1, 0,
		    null, dvObj.isRealValued(), false, false, false, null, null)));
	  }
	}

	// Plain concatenation: the width is the sum of operand widths, and the result is four-state if
	// any operand is. An empty operand contributes nothing. Any unknown or undefined operand makes
	// the whole size unknown; a non-vector operand is an error.
	for (int i = rhValues.size() - 1; i >= 0; i--) {
	  ELParamValueScope s_obj = evaluateOperandForSize(rhValues.get(i), hidEvaluator, guardian, field);
	  if (ELUtils.isUnknown(s_obj)) {
	    return ELParamValueScope.EMPTY;
	  }

	  DVTNumber dvObj = s_obj.getNumber();
	  if (DVTNumber.isNullOrUndefined(dvObj)) {
	    return ELParamValueScope.EMPTY; // cannot evaluate size
	  }

	  if (dvObj instanceof VlogBitVector == false) {
	    throw new UnknownHidObjectEvaluationException(this);
	  }

	  if (dvObj == VlogBitVector.ZERO_BIT) {
	    multiplier += 0;
	    sign |= false;
	  } else {
	    multiplier += dvObj.getWidth();
	    sign |= dvObj.isRealValued();
	  }
	}
	width = multiplier;
	// Only an overflowed sum of widths can be negative here, which is reported as an empty vector.
	if (width < 0) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
	}
	return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
	    VlogBitVector.createDefault(false, width - 1, 0, null, sign, false, false, false, null, null)));
      } else if (isAssignmentPattern()) {
	return ELParamValueScope.of(getAssignmentPatternSize(rhValues, hidEvaluator, guardian, field));
      } else {
	throw new UnknownHidObjectEvaluationException(this);
      }
    } else if (isConcatenationRange()) {
      return ELParamValueScope.of(evaluateRangeConcatenation(hidEvaluator, true, null, guardian));
    } else if (isTickCast()) {
      if (rhValues.size() != 1) {
	throw new UnknownHidObjectEvaluationException(this);
      }
      IHidEvaluationGuardian opGuardian = guardian.isEvaluateForSize()
	  ? ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, null, false, hidEvaluator.getManager())
	  : guardian;
      ELParamValueScope s_func;
      if (lhValue instanceof Hid) {
	Hid hid = (Hid) lhValue;
	// In the interpreter a class-typed cast target has no bit width, so a 1-bit placeholder is
	// returned instead of evaluating the type.
	if (hidEvaluator.isInterpreter() && (hid.getElement() instanceof RfClass)) {
	  return ELParamValueScope.of(
	      ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createDefault(false, 0, 0, null, false, false, false, false, null,
		  null)));
	}
	s_func = ELUtils.evaluateHidObject(hid, hidEvaluator, BitVectorContext.forElement(field, true), opGuardian);
	guardian.cacheMethodCall(hid, s_func);
	if (ELUtils.isUnknown(s_func)) {
	  return ELParamValueScope.EMPTY;
	}
	IELParamValue val = XUtils.getScopeValue(s_func);
	// A type value already carries the cast result's shape, so its number is used directly.
	if (val instanceof ELParamValues.ParamValueType) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(val.getNumber()));
	}
	// A hid marked as a type gives its own evaluation as the cast result without looking at the
	// operand.
	if (hid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
	  return s_func;
	}
	BitVectorContext rhCtx = BitVectorContext.forElement(null, false);
	rhCtx.setPinned(true);
	rhCtx.setSelfDetermined(true);
	ELParamValueScope s_rh;
	if (guardian.isEvaluateForSize()) {
	  s_rh = evaluateRHValueForSize(hidEvaluator, field, guardian);
	} else {
	  s_rh = evaluateRHValue(hidEvaluator, rhCtx, guardian);
	}
	if (ELUtils.isUnknown(s_rh) || DVTNumber.isNullOrUndefined(s_rh.getNumber())) {
	  return ELParamValueScope.EMPTY;
	}
	// Casting a real or shortreal keeps the operand's real result rather than building a bit
	// vector.
	if (s_rh.getNumber() instanceof VlogAbstractRealNumber) {
	  return s_rh;
	}
	// the width comes from the cast, signedness and four-state from the operand
	return ELParamValueScope.of(
	    ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createDefault(s_rh.getNumber().isSigned(),
		s_func.getNumber().intValue2() - 1, 0, null, s_rh.getNumber().isRealValued(), false, false, false, null,
		null)));
      } else if (lhValue instanceof IHidImplicit) {
	IHidImplicit realTransl = (IHidImplicit) lhValue;
	boolean isLeftMostCastForsign = realTransl.getName().equalsIgnoreCase("unsigned");
	boolean isLeftMostCastForSign = realTransl.getName().equalsIgnoreCase("signed");
	// signed'(x) and unsigned'(x) change only signedness, so the size is that of the operand.
	if (isLeftMostCastForsign || isLeftMostCastForSign) {
	  // evaluate the cast operand for its size
	  return evaluateRHValueForSize(hidEvaluator, field, guardian);
	}

	// it means we have to try to resolve it as scalar type
	RfScalarType scalarType = RfProject.getScalarType(realTransl.getName());
	if (scalarType != null) {
	  return ELParamValueScope.of(ELParamValues.ParamValueNumber
	      .ofNumber(scalarType.getBitVectorContext(hidEvaluator, opGuardian, null).getNumber()));
	}
      }
      s_func = ELUtils.evaluateHidObject(lhValue, hidEvaluator, BitVectorContext.forElement(field, true), opGuardian);
      guardian.cacheMethodCall(lhValue, s_func);
      if (ELUtils.isUnknown(s_func)) {
	throw new UnknownHidObjectEvaluationException(this);
      }
      // Otherwise the cast target evaluates to a width, e.g. 16'(x) gives size 16; the operand is
      // evaluated inside a four-state context of that width with the cast flag set.
      int size = s_func.getNumber().intValue2();
      BitVectorContext ctx = BitVectorContext
	  .forNumber(VlogBitVector.createDefault(false, size - 1, 0, null, true, false, false, false, null, null), null);
      ctx.setPinned(true);
      ELParamValueScope s_obj;
      if (guardian.isEvaluateForSize()) {
	s_obj = evaluateRHValueForSize(hidEvaluator, field, guardian);
      } else {
	s_obj = evaluateRHValue(hidEvaluator, ctx, guardian);
      }
      if (ELUtils.isUnknown(s_obj) || DVTNumber.isNullOrUndefined(s_obj.getNumber())) {
	return ELParamValueScope.EMPTY;
      }
      return ELParamValueScope.create(
	  ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createDefault(s_obj.getNumber().isSigned(), size - 1, 0, null,
	      s_func.getNumber().isRealValued(), false, false, false, null, null)),
	  XUtils.getScopeEvaluator(s_obj));
    } else if (isWithClause()) {
      return ELUtils.evaluateHidObjectForSize(lhValue, hidEvaluator, field, guardian);
    } else if (isConditionalTernary()) {
      // A ternary needs at least two operands. Its size is computed from operands 0 and 1 only: a
      // real one wins over shortreal, otherwise the wider width, signed only if both are,
      // four-state if either is.
      if (rhValues.size() < 2) {
	throw new UnsupportedOperationException();
      }
      ELParamValueScope s_obj_condition = evaluateOperandForSize(rhValues.get(0), hidEvaluator, guardian, field);
      ELParamValueScope s_obj_value1 = evaluateOperandForSize(rhValues.get(1), hidEvaluator, guardian, field);

      if (ELUtils.isUnknown(s_obj_condition) || ELUtils.isUnknown(s_obj_value1)) {
	return ELParamValueScope.EMPTY;
      }

      DVTNumber v1 = s_obj_condition.getNumber();
      DVTNumber v2 = s_obj_value1.getNumber();

      if (DVTNumber.isNullOrUndefined(v1) || DVTNumber.isNullOrUndefined(v2)) {
	return ELParamValueScope.EMPTY;
      }

      if (v1 instanceof VlogRealNumber) {
	return s_obj_condition;
      }
      if (v2 instanceof VlogRealNumber) {
	return s_obj_value1;
      }
      if (v1 instanceof VlogShortrealNumber) {
	return s_obj_condition;
      }
      if (v2 instanceof VlogShortrealNumber) {
	return s_obj_value1;
      }

      return ELParamValueScope
	  .of(ELParamValues.ParamValueNumber
	      .ofNumber(VlogBitVector.createDefault(v1.isSigned() && v2.isSigned(), Math.max(v1.getWidth(), v2.getWidth()) - 1, 0,
		  null, v1.isRealValued() || v2.isRealValued(), false, false, false, null, null)));
    } else if ((operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && isLogical()) || isInside()
	|| isRelational() || isEqualityOrInequality() || isLogicalNot() || isReduction()) {
      return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT));
    }

    ELParamValueScope s_obj1 = evaluateOperandForSize(lhValue, hidEvaluator, guardian, field), s_obj2;
    if (ELUtils.isUnknown(s_obj1)) {
      return ELParamValueScope.EMPTY;
    }

    DVTNumber v1 = s_obj1.getNumber();
    if (DVTNumber.isNullOrUndefined(v1)) {
      return ELParamValueScope.EMPTY;
    }

    s_obj2 = evaluateRHValueForSize(hidEvaluator, field, guardian);

    // Unary operators have no right-hand values, so the right-hand result is checked only when one
    // exists, and signedness then comes from the left operand alone.
    if (hasRHValues() && ELUtils.isUnknown(s_obj2)) {
      return ELParamValueScope.EMPTY;
    }

    DVTNumber v2 = s_obj2.getNumber();
    if (hasRHValues() && DVTNumber.isNullOrUndefined(v2)) {
      return ELParamValueScope.EMPTY;
    }

    boolean s = false;

    if (hasRHValues()) {
      s = v1.isSigned() && v2.isSigned();
    } else {
      s = v1.isSigned();
    }

    int size = 0;
    boolean sign = false;
    boolean unknownPresent = false;

    switch (operatorType) {
    // These operators take size and four-state from the left operand only; a real left operand
    // gives a real result of that width.
    case 466:
    case 468:
    case 469:
    case 470:
    case 478:
    case 507:
    case 508:
    case 513:
    case 514:
    case 515:
    case 516:
      unknownPresent = v1 instanceof VlogAbstractRealNumber;
      size = v1.getWidth();
      sign = v1.isRealValued();
      break;

    // These operators take the wider operand width with no real handling.
    case 471:
    case 472:
    case 473:
    case 474:
    case 475:
    case 476:
      size = Math.max(v1.getWidth(), v2.getWidth());
      sign = v1.isRealValued() || v2.isRealValued();
      break;

    // This operator takes the left operand's width unless a real operand is present, in which case
    // the real width rule applies.
    case 506:
      unknownPresent = v1 instanceof VlogAbstractRealNumber || v2 instanceof VlogAbstractRealNumber;
      size = unknownPresent ? resultWidth(v1, v2, true) : v1.getWidth();
      sign = v1.isRealValued();
      break;

    default:
      unknownPresent = v1 instanceof VlogAbstractRealNumber || v2 instanceof VlogAbstractRealNumber;
      size = resultWidth(v1, v2, unknownPresent);
      sign = v1.isRealValued() || v2.isRealValued();
      break;
    }

    // A real operand turns the result into a real number of the computed width instead of a bit
    // vector.
    return ELParamValueScope.of(ELParamValues.ParamValueNumber
	.ofNumber(unknownPresent ? VlogAbstractRealNumber.createForWidth(size)
	    : VlogBitVector.createDefault(s, size - 1, 0, null, sign, false, false, false, null, null)));

  }

  /**
   * Computes the result width: the larger operand width, or 64 bits when a real operand is present and 32 bits when
   * only shortreal operands are present.
   * 
   * @param v1
   * @param v2
   * @param unknownPresent
   * @return
   */
  private int resultWidth(DVTNumber v1, DVTNumber v2, boolean unknownPresent) {
    // Without a real operand the wider width wins, e.g. 8 and 16 bits give 16.
    if (unknownPresent == false) {
      return Math.max(v1.getWidth(), v2.getWidth());
    }
    if (!(v1 instanceof VlogRealNumber) && !(v2 instanceof VlogRealNumber)) {
      return 32;
    }
    return 64;
  }

  static class RangeResult {
    public IntVariable variable;
    public BigInteger lowerBound;
    public BigInteger upper;
    public BigInteger lower;
    public boolean bounded;
  }


  /**
   * Collect constraints for the specific operator and context. Handle the following kinds of
   * VARIADIC operators:
   * <ul>
   * <li>comma operator. Each rhs operand is combined with the others via the AND operator</li>
   * <li>concatenation operator. Each operand is collected and the constraint results are put one
   * after the other to create a larger model result</li>
   * </ul>
   */
  @SuppressWarnings("unchecked")
  public @Override XCValue collectConstraints(XCModel model, XCModel.VariableName parentName, IHidEvaluator aScope, BitVectorContext aContext, IHidEvaluationGuardian aGuardian) {
    try {
      IRfNamedElement ctxNE = (aContext != null) ? aContext.getScopeElement() : null;
      var zeroX = model.getCachedConstant(true, 32, BigInteger.ZERO);
      if (operatorType == 534) {
        XCValue allowOrZeroVariable = lhValue.collectConstraints(model, parentName, aScope, null, aGuardian.copy());
        if (allowOrZeroVariable == null) {
          return null;
        }
        XCValue assertedVariable = rhValues.get(0).collectConstraints(model, parentName, aScope, null, aGuardian.copy());
        if (assertedVariable == null) {
          return null;
        }
        IntVariable o = allowOrZeroVariable.getVariable();
        // The left operand becomes true when it is false. A non-boolean value counts as false when
        // it equals 0. ORing this with the right operand makes the constraint hold whenever the
        // left side is false or the right side is true.
        BoolVariable allowOrZBool = (o instanceof BoolVariable) ? (BoolVariable) o.lnot() : o.eq(zeroX).reify();
        IntVariable a = assertedVariable.getVariable();
        // A non-boolean right operand counts as true when it differs from 0.
        BoolVariable rhsBool = (a instanceof BoolVariable) ? ((BoolVariable) a) : a.ne(zeroX).reify();
        return model.wrapVariable(allowOrZBool.or(rhsBool), allowOrZeroVariable.isPlaceholder() || assertedVariable.isPlaceholder(), this);
      } else if ((operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) && isComma()) {
        if (rhValues.isEmpty()) {
          return null;
        }
        XCValue firstOpValue = rhValues.get(0).collectConstraints(model, parentName, aScope, null, aGuardian.copy());
        if (firstOpValue == null) {
          return null;
        }
        // The combined value depends on randomness if any of the collected operands does.
        boolean inferMinBitsFlag = firstOpValue.isPlaceholder();
        for (int i = 1; i < rhValues.size(); i++) {
          XCValue scopeParamResult = rhValues.get(i).collectConstraints(model, parentName, aScope, null, aGuardian.copy());
          // An operand that yields no constraint value is skipped, so it does not take part in the
          // AND chain.
          if (scopeParamResult == null) {
            continue;
          }
          inferMinBitsFlag |= scopeParamResult.isPlaceholder();
          firstOpValue = model.wrapVariable(firstOpValue.getVariable().and(scopeParamResult.getVariable()), inferMinBitsFlag, this);
        }
        return firstOpValue;
      } else if ((operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) && isVLOGConcatenation(true)) { // merge all result after one another
        // Three operands with an implicit replication marker in the middle are handled as a
        // replication. Operand 0 is the count expression and operand 2 is the replicated value.
        if (rhValues.size() == 3) { // handle the replicator case
          IHidObject replicationMarker = rhValues.get(1);
          if (HidUtils.isHidImplicit(replicationMarker) && ((IHidImplicit) replicationMarker).isConcatenationReplication()) {
            Object firstValue = rhValues.get(0) instanceof IHidOperator ? ((IHidOperator) rhValues.get(0)).getFirstRHValue() : null;
            if (firstValue instanceof RfHidImplicit) {
              // When the first operand's value is implicit, the whole expression is evaluated to a
              // constant instead of being constrained.
              return model.wrapValue(XUtils.getScopeValue(ELUtils.evaluateHidObject(this, aScope, aContext, aGuardian)), aGuardian);
            } else {
              IELParamValue scopeParam = XUtils.getScopeValue(evaluateOperand(rhValues.get(0), aScope, null, aGuardian));
              if (ELUtils.isEmptyParamValue(scopeParam)) {
                aGuardian.logError("Fail to evaluate '" + rhValues.get(0) + "' in scope of '" + aScope + "' (id:0025)");
                return null;
              }
              DVTNumber v = scopeParam.getNumber();
              if (DVTNumber.isNullOrUndefined(v)) {
                return null;
              }
              // DVTNumber.UNDEFINED is compared by identity, so only that exact instance is
              // rejected here.
              if (v == DVTNumber.UNDEFINED) {
                return null;
              }
              scopeParam = XUtils.getScopeValue(evaluateOperand(rhValues.get(2), aScope, null, aGuardian));
              if (ELUtils.isEmptyParamValue(scopeParam)) {
                return null;
              }
              DVTNumber r = scopeParam.getNumber();
              if (DVTNumber.isNullOrUndefined(r)) {
                return null;
              }
              // The width of one copy comes from the evaluated first operand.
              int opWidth = v.getWidth();
              XCValue lr = rhValues.get(0).collectConstraints(model, parentName, aScope, null, aGuardian.copy());
              if (lr == null) {
                return null;
              }
              // The result width is the operand width times the replication count, for example an
              // 8-bit operand replicated 4 times gives a 32-bit variable whose domain runs from 0
              // to the 32-bit maximum.
              int totalWidth = opWidth * r.intValue2();
              IntVariable resVariable = model.intVar(null, false, totalWidth, BigInteger.ZERO, VlogBitVector.lowBitsMask(totalWidth));
              XCValue result = model.wrapVariable(resVariable, lr.isPlaceholder(), this);
              int lb = 0;
              int lnob = lr.getVariable().nofBits();
              // Each pass ties one slice of the result, starting at bit lb and lnob bits wide, to
              // the operand's variable, so the slices sit one after another from bit 0 upward.
              // With an 8-bit operand the slices start at bits 0, 8, 16 and 24.
              for (int i = 0; i < r.intValue2(); i++) {
                IntVariable resVar = model.extractBits(result, lb, lnob, false).getVariable();
                resVar.eq(lr.getVariable());
                lb += lnob;
              }
              return result;
            }
          }
        }
        IntVariable result = null;
        int wp = 0;
        for (IHidObject hidO : rhValues) {
          XCValue opValues = hidO.collectConstraints(model, parentName, aScope, null, aGuardian.copy());
          if (opValues == null) {
            return null;
          }
          int nofb = opValues.getVariable().nofBits();
          if (result == null) {
            result = opValues.getVariable();
          } else {
            // Each later operand is shifted left by the total width of the operands before it and
            // ORed in, so the first operand keeps the low bits. For a 4-bit then an 8-bit operand,
            // the second one is shifted by 4 and the result is 12 bits wide.
            IntVariable shiftCst = model.getCachedConstant(true, 32, BigInteger.valueOf(wp));
            IntVariable shLeft = opValues.getVariable().sl(shiftCst);
            // The shifted variable must be wide enough to hold both the shift and the operand's
            // own bits, or the high bits of the operand would be lost.
            shLeft.setNofBits(wp + nofb);
            result = shLeft.or(result);
          }
          wp += nofb;
        }
        if (result != null) {
          // The final width is the sum of all operand widths. Any operand that yields no
          // constraint value aborts the whole concatenation with null.
          result.setNofBits(wp);
          return model.wrapVariable(result, true, this);
        }
        return null;
      } else if (isSoftConstraint()) {
        XCValue expressionValue = lhValue.collectConstraints(model, parentName, aScope, null, aGuardian.copy());
        if (expressionValue == null) {
          return null;
        }
        return model.wrapVariable(expressionValue.getVariable().soft(), expressionValue.isPlaceholder(), this);
      } else if (isInside()) {
        IELParamValue scopeParam = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isEmptyParamValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0026)");
          return null;
        }
        // collect the left operand
        BitVectorContext ctx = (lhValue instanceof Hid) || (lhValue instanceof HidAccess) ? null : collectScopeContext(aScope, aContext, ctxNE, aGuardian);
        XCValue inVar = lhValue.collectConstraints(model, parentName, aScope, ctx, aGuardian.copy());
        if (inVar == null) {
          return null;
        }
        // Anonymous variables keep their search strategy. Named variables are searched in random
        // order.
        if (!inVar.getVariable().isAnonymous()) {
          inVar.getVariable().setSearchStrategy(IDomain.SearchStrategy.RANDOM);
        }
        // The evaluated left value is bound into the context before the right-hand set is read, so
        // that the inside constraint can use it.
        obtainBitVectorContext(aContext, ctxNE, false).convertValue(scopeParam);
        IHidObject parameterValue = rhValues.get(0);
        // A variadic right operand is a list of set members, so its operands are passed one by
        // one. Any other operator is passed as a single set.
        if ((parameterValue instanceof RfHidOperator)
            && (((RfHidOperator) parameterValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR)) {
          RfHidOperator arrayContainer = (RfHidOperator) parameterValue;
          return createInsideConstraint(model, inVar, scopeParam, arrayContainer.rhValues, aScope, aContext, aGuardian);
        } else if (parameterValue instanceof RfHidOperator) {
          return createInsideConstraint(model, inVar, scopeParam, parameterValue, aScope, aContext, aGuardian);
        }
        // This error is logged only when the right side is not an operator. Execution then falls
        // through to the checks that follow.
        aGuardian.logError("RFHidOperator.collectConstraints() not implemented! " + this);
      }
      if (isTickCast()) {
        ELParamValueScope scopeParam = ELUtils.evaluateHidObjectForSize(this, aScope, ctxNE, aGuardian.copy());
        if (ELUtils.isEmptyScope(scopeParam)) {
          return null;
        }
        // The cast's evaluated bit vector sets the width and signedness used when the inner
        // expression is collected.
        BitVectorContext ctx = BitVectorContext.forNumber(scopeParam.getNumber(), null);
        XCValue expressionV = rhValues.get(0).collectConstraints(model, parentName, aScope, ctx, aGuardian.copy());
        // An inner expression that is still unsolved and random is resized to the cast width and
        // returned as a variable. Otherwise the whole cast is evaluated to a constant.
        if (!expressionV.getVariable().isInstantiated() && expressionV.isPlaceholder()) {
          int w = scopeParam.value.getWidth();
          expressionV.getVariable().setNofBits(w);
          return expressionV;
        }
        IELParamValue elResult = XUtils.getScopeValue(ELUtils.evaluateHidObject(this, aScope, ctx, aGuardian));
        if (ELUtils.isEmptyParamValue(elResult)) {
          return null;
        }
        return model.wrapValue(elResult, aGuardian);
      } else if (isConditionalTernary()) {
        // ternary operator
        XCValue op1v = lhValue.collectConstraints(model, parentName, aScope, null, aGuardian.copy());
        if (op1v == null) {
          return null;
        }
        // rhValues holds the branches in reverse order. Index 1 is the value taken when the
        // condition is true and index 0 is the value taken when it is false.
        XCValue op2v = rhValues.get(1).collectConstraints(model, parentName, aScope, aContext, aGuardian.copy());
        if (op2v == null) {
          return null;
        }
        XCValue op3v = rhValues.get(0).collectConstraints(model, parentName, aScope, aContext, aGuardian.copy());
        if (op3v == null) {
          return null;
        }
        IntVariable o = op1v.getVariable();
        // a non-boolean condition is tested against 0
        BoolVariable condBool = (o instanceof BoolVariable) ? (BoolVariable) o : o.ne(zeroX).reify();
        // The mux picks its first argument when the condition holds.
        IntVariable ternaryRes = condBool.mux(op2v.getVariable(), op3v.getVariable());
        return model.wrapVariable(ternaryRes, op1v.isPlaceholder() || op2v.isPlaceholder() || op3v.isPlaceholder(), this);
      } else if (operatorType == 210) {
        List<XCValue> exprQV = this.collectConstraintList(model, lhValue, aScope, null, aGuardian.copy());
        if ((exprQV == null) || exprQV.isEmpty()) {
          return null;
        }
        List<XCValue> rangesBoundsV = this.collectConstraintList(model, this.rhValues.get(0), aScope, null, aGuardian.copy());
        if ((rangesBoundsV == null) || rangesBoundsV.isEmpty()) {
          return null;
        }
        // each random left side variable is solved before each random right side variable
        for (XCValue ecQV : exprQV) {
          if (!ecQV.isPlaceholder()) {
            continue;
          }
          IntVariable exprVar = ecQV.getVariable();
          for (XCValue rhsV : rangesBoundsV) {
            if (!rhsV.isPlaceholder()) {
              continue;
            }
            exprVar.solveBefore(rhsV.getVariable());
          }
        }
        return null;
      } else if (operatorType == 69) {
        IELParamValue scopeParam = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isEmptyParamValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0027)");
          return null;
        }
        // collect the left operand
        BitVectorContext ctx = obtainBitVectorContext(aContext, ctxNE, false);
        // Identifiers and accesses use the context derived from the caller's context. Other
        // expressions get a context computed for this operand.
        BitVectorContext internalClassRefMemberContext = (lhValue instanceof Hid) || (lhValue instanceof HidAccess) ? ctx : collectScopeContext(aScope, aContext, ctxNE, aGuardian);
        XCValue arraySizeV = lhValue.collectConstraints(model, parentName, aScope, internalClassRefMemberContext, aGuardian.copy());
        if (arraySizeV == null) {
          return null;
        }
        // The size variable is always searched randomly, with no anonymity check as in the inside
        // case.
        arraySizeV.getVariable().setSearchStrategy(IDomain.SearchStrategy.RANDOM);
        Object parameterValue = this.rhValues.get(0);
        // The right operand is cast without checking its type, so anything other than an
        // RfHidOperator throws. The outer catch then logs the exception and null is returned.
        RfHidOperator arrayContainer = (RfHidOperator) parameterValue;
        return createDistConstraint(model, arraySizeV, scopeParam, arrayContainer.rhValues, aScope, aContext, aGuardian);
      } else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) { // handle the normal binary operator chain: ==, !=, %,/,*, &&, etc
        IHidObject rhOpnd = this.rhValues.get(0);
        // A comparison with the literal null is not modelled in the solver. The whole expression
        // is evaluated and returned as a constant.
        if ((lhValue instanceof RfHidImplicit && "null".equals(((RfHidImplicit) lhValue).getName()))
            || ((rhOpnd instanceof RfHidImplicit) && "null".equals(((RfHidImplicit) rhOpnd).getName()))) {
          // an operand is null: return the evaluated result
          ELParamValueScope scopeParamV = ELUtils.evaluateHidObject(this, aScope, aContext, aGuardian.copy());
          if (ELUtils.isEmptyScope(scopeParamV)) {
            return null;
          }
          XCValue evalR = model.wrapValue(scopeParamV.value, aGuardian);
          evalR.setOperator(this);
          return evalR;
        }
        IELParamValue scopeParam = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(lhValue, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isEmptyParamValue(scopeParam)) {
          aGuardian.logError("Fail to evaluate '" + lhValue + "' in scope of '" + aScope + "' (id:0028)");
          return null;
        }
        IELParamValue rhVPs = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(rhOpnd, aScope, (IRfNamedElement) null, aGuardian));
        if (ELUtils.isEmptyParamValue(rhVPs)) {
          aGuardian.logError("Fail to evaluate '" + rhOpnd + "' in scope of '" + aScope + "' (id:0029)");
          return null;
        }
        // Signed arithmetic is used only when the context and both evaluated operands are all
        // signed. Any unsigned part, or a missing context, makes it unsigned.
        boolean isSigned = (aContext != null) && aContext.isSigned() && scopeParam.isSigned() && rhVPs.isSigned();
        int lhr = scopeParam.getWidth();
        int rhr = rhVPs.getWidth();
        // The common operand width is the largest of the two operand widths and the context width.
        // For example, 8 and 16 bits with a 32-bit context give 32.
        int maxrc = Math.max(Math.max(lhr, rhr), (aContext != null) ? aContext.getWidth() : 0);
        VlogBitVector opbv = VlogBitVector.createWithValue(isSigned, maxrc - 1, 0, BigInteger.ZERO);
        boolean rhImplicitParamRangesSelectable = (rhOpnd instanceof Hid) || (rhOpnd instanceof HidAccess);
        boolean lhImplicitParamRangesSelectable = (lhValue instanceof Hid) || (lhValue instanceof HidAccess);
        BitVectorContext rc;
        BitVectorContext lc;
        // Identifiers and accesses keep their own declared width in their context. Other operands
        // are widened to the common width.
        if (lhImplicitParamRangesSelectable && rhImplicitParamRangesSelectable) {
          // With mixed signedness both sides are treated as unsigned.
          if (scopeParam.isSigned() ^ rhVPs.isSigned()) {
            // one signed and one unsigned
            lc = BitVectorContext.forNumber(VlogBitVector.createWithValue(false, lhr - 1, 0, BigInteger.ZERO), ctxNE);
            rc = BitVectorContext.forNumber(VlogBitVector.createWithValue(false, rhr - 1, 0, BigInteger.ZERO), ctxNE);
          } else {
            // both signed or both unsigned
            lc = BitVectorContext.forNumber(VlogBitVector.createWithValue(scopeParam.isSigned(), lhr - 1, 0, BigInteger.ZERO), ctxNE);
            rc = BitVectorContext.forNumber(VlogBitVector.createWithValue(rhVPs.isSigned(), rhr - 1, 0, BigInteger.ZERO), ctxNE);
          }
        } else if (lhImplicitParamRangesSelectable) {
          lc = BitVectorContext.forNumber(VlogBitVector.createWithValue(scopeParam.isSigned(), lhr - 1, 0, BigInteger.ZERO), ctxNE);
          rc = BitVectorContext.forNumber(opbv, ctxNE);
        } else if (rhImplicitParamRangesSelectable) {
          lc = BitVectorContext.forNumber(opbv, ctxNE);
          rc = BitVectorContext.forNumber(VlogBitVector.createWithValue(rhVPs.isSigned(), rhr - 1, 0, BigInteger.ZERO), ctxNE);
        } else {
          lc = BitVectorContext.forNumber(opbv, ctxNE);
          rc = BitVectorContext.forNumber(opbv, ctxNE);
        }
        XCValue lr = lhValue.collectConstraints(model, parentName, aScope, lc, aGuardian.copy());
        if (lr == null) {
          return null;
        }
        XCValue rr = rhOpnd.collectConstraints(model, parentName, aScope, rc, aGuardian.copy());
        if (rr == null) {
          return null;
        }
        IntVariable op1V = lr.getVariable();
        IntVariable op2V = rr.getVariable();
        // if both operands are anonymous constants, the evaluated result is returned
        boolean op1Anonymous = op1V.isAnonymous() && op1V.isConstant();
        boolean op2Anonymous = op2V.isAnonymous() && op2V.isConstant();
        // When both operands are anonymous constants, the expression is evaluated directly, so no
        // solver variables are created for it.
        if (op1Anonymous && op2Anonymous) {
          ELParamValueScope scopeParamV = ELUtils.evaluateHidObject(this, aScope, aContext, aGuardian.copy());
          if (ELUtils.isEmptyScope(scopeParamV)) {
            return null;
          }
          XCValue evalR = model.wrapValue(scopeParamV.value, aGuardian);
          evalR.setOperator(this);
          return evalR;
        }
        // When one side is an access with arguments and the other side is random, the argument
        // values are solved before the other side's identifiers.
        if ((lhValue instanceof RfHidAccessArgs) && rr.isPlaceholder()) {
          addSolveBeforeConstraints(model, ((RfHidAccessArgs) lhValue).getArgumentValues(), getRHHids(XUtils.implicitAndConstantFlattening), aScope, aGuardian);
        } else if ((rhOpnd instanceof RfHidAccessArgs) && lr.isPlaceholder()) {
          addSolveBeforeConstraints(model, ((RfHidAccessArgs) rhOpnd).getArgumentValues(), getLHHids(XUtils.implicitAndConstantFlattening), aScope, aGuardian);
        }
        // a negative signed constant compared with an unsigned operand is converted to its unsigned value
        if (op1Anonymous && op1V.isSigned() && !op2V.isSigned() && (op1V.value().signum() < 0)) {
          lr.setVariable(model.getCachedConstant(isSigned, maxrc, VlogBitVector.toUnsignedBits(op1V.value(), maxrc)));
          op1V = lr.getVariable();
          op1V.setSigned(false);
          op1V.setNofBits(maxrc);
        }
        // This is the same conversion as above for a negative right-hand constant. It is checked
        // against op1V after that operand may already have been converted.
        if (op2Anonymous && op2V.isSigned() && !op1V.isSigned() && (op2V.value().signum() < 0)) {
          rr.setVariable(model.getCachedConstant(isSigned, maxrc, VlogBitVector.toUnsignedBits(op2V.value(), maxrc)));
          op2V = rr.getVariable();
          op2V.setSigned(false);
          op2V.setNofBits(maxrc);
        }
        boolean inferMinBitsFlag = lr.isPlaceholder() || rr.isPlaceholder();
        switch (operatorType) {
          case 488:
            // Relational and equality comparisons first bring both operands to the common width.
            // The != case does not do this.
            setOperandBits(maxrc, op1V, op2V);
            return model.wrapVariable(op1V.le(op2V).reify(), inferMinBitsFlag, this);
          case 489:
            setOperandBits(maxrc, op1V, op2V);
            return model.wrapVariable(op1V.ge(op2V).reify(), inferMinBitsFlag, this);
          case 486:
            setOperandBits(maxrc, op1V, op2V);
            return model.wrapVariable(op1V.lt(op2V).reify(), inferMinBitsFlag, this);
          case 487:
            setOperandBits(maxrc, op1V, op2V);
            return model.wrapVariable(op1V.gt(op2V).reify(), inferMinBitsFlag, this);
          case 483:
            return model.wrapVariable(op1V.ne(op2V).reify(), inferMinBitsFlag, this);
          case 482:
            setOperandBits(maxrc, op1V, op2V);
            return model.wrapVariable(op1V.eq(op2V).reify(), inferMinBitsFlag, this);
          case 475:
            return model.wrapVariable(op1V.xor(op2V), inferMinBitsFlag, this);
          case 476:
            return model.wrapVariable(op1V.xor(op2V).not(), inferMinBitsFlag, this);
          case 471:
            return model.wrapVariable(op1V.and(op2V), inferMinBitsFlag, this);
          case 473:
            return model.wrapVariable(op1V.or(op2V), inferMinBitsFlag, this);
          case 480:
            // The logical forms reduce each operand to a boolean "differs from 0" before combining
            // them.
            return model.wrapVariable(op1V.ne(zeroX).reify().and(op2V.ne(zeroX).reify()), inferMinBitsFlag, this);
          case 481:
            return model.wrapVariable(op1V.ne(zeroX).reify().or(op2V.ne(zeroX).reify()), inferMinBitsFlag, this);
          case 470:
          case 508:
            {
              // Shift and arithmetic results take the width and signedness of the context when
              // there is one. The domain is then reset to the full range of that width, so the
              // result wraps like a fixed-width value.
              XCValue result = model.wrapVariable(op1V.sl(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 469:
          case 507:
            {
              XCValue result = model.wrapVariable(op1V.sr(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 465:
            {
              XCValue result = model.wrapVariable(op1V.add(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 467:
            {
              XCValue result = model.wrapVariable(op1V.sub(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 462:
            {
              XCValue result = model.wrapVariable(op1V.mul(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 463:
            {
              XCValue result = model.wrapVariable(op1V.div(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          case 464:
            // The modulo result keeps the variable the solver built for it. Its width and domain
            // are not set from the context.
            return model.wrapVariable(op1V.mod(op2V), inferMinBitsFlag, this);
          case 506:
            {
              XCValue result = model.wrapVariable(op1V.pow(op2V), inferMinBitsFlag, this);
              if (aContext != null) {
                result.getVariable().setNofBits(aContext.getWidth());
                result.getVariable().setSigned(aContext.isSigned());
              }
              result.getVariable().setDomain(new IntDomain(result.getVariable().isSigned(), result.getVariable().nofBits()));
              return result;
            }
          default:
            aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
        }
      }
      // The uniqueness check is reached only when none of the branches above returned.
      if (isInitialOperator()) {
        // uniqueness constraint over the operands or over the elements of an array
        boolean needsAbsence = false;
        if (lhValue instanceof RfHidOperator && ((RfHidOperator) lhValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
          ListContainer<IHidObject> operands = ((RfHidOperator) lhValue).getRHValues();
          List<IntVariable> operandVars = new ArrayList<>(operands.size());
          for (IHidObject re : operands) {
            XCValue ev = re.collectConstraints(model, parentName, aScope, aContext, aGuardian.copy());
            if (ev == null) {
              continue;
            }
            IntVariable vv = ev.getVariable();
            if (vv == null) {
              continue;
            }
            // we go back to ranges here
            needsAbsence |= ev.isPlaceholder();
            vv.setDomain(new IntDomain(vv.isSigned(), vv.nofBits()));
            operandVars.add(vv);
          }
          return model.wrapVariable(model.uniq(operandVars.toArray(new IntVariable[operandVars.size()])).reify(), needsAbsence, this);
        } else {
          XCValue arrayresult = lhValue.collectConstraints(model, parentName, aScope, aContext, aGuardian.copy());
          if (arrayresult == null) {
            return null;
          }
          IELParamValue lhvpv = XUtils.getScopeValue(ELUtils.evaluateHidObject(lhValue, aScope, aContext, aGuardian.copy()));
          if (lhvpv == null) {
            return null;
          }

          if (lhvpv instanceof XArrayValueHolder) {
            int s = ((XArrayValueHolder) lhvpv).getSize();
            // Arrays whose size is already known are constrained at once.
            if (s > 0) {
              IntVariable childQ = uniqOperands(model, s, aScope, aContext, aGuardian.copy());
              if (childQ == null) {
                return null;
              }
              return model.wrapVariable(childQ, true, this);
            } else {
              // arrays with unknown sizes are constrained through a ForeachExpander, once the solver assigns a value to the size variable
              XCValue sizeValue = model.getArraySize((XArrayValueHolder) lhvpv, aGuardian.copy());
              XCValue aEv = model.getArraySum((XArrayValueHolder) lhvpv, aGuardian.copy());
              // This boolean stands in for the uniqueness result until the expander runs. The
              // expander then ties it to the real constraint.
              IntVariable resultVar = model.boolVar(null);


              model.addForeachExpander(new Model.IForeachExpander() {
                @Override
                public Variable getVariable() {
                  return sizeValue.getVariable();
                }

                @Override
                public void expand() {
                  // s is the size of the array
                  int s = getVariable().value().intValueExact();
                  if (s == 0) {
                    // nothing to constrain for an empty array
                    return;
                  }
                  IntVariable childQ = uniqOperands(model, s, aScope, aContext, aGuardian.copy());
                  if (childQ == null) {
                    return;
                  }
                  childQ.eq(resultVar).post();
                  if (aEv != null) {
                    // constrain the sum value to the sum of the array elements
                    String fieldName = aEv.getVariable().getName();
                    // Element names are built from the sum field's name with its last dotted
                    // segment removed, followed by [j].
                    String objName = fieldName.substring(0, fieldName.lastIndexOf("."));
                    IntVariable sumVar = null;
                    for (int j = 0; j < s; j++) {
                      // The loop stops early, without posting the sum constraint, when the solver
                      // is interrupted.
                      if (model.getSolver().isInterrupted()) {
                        return;
                      }
                      String current = DVTStringUtil.concat(objName, "[", j, "]");
                      XCValue targetEv = model.getValue(XCModel.VariableName.parse(current));
                      // The sum starts with element 0 and then adds each further element, so an
                      // array of 3 elements gives e[0]+e[1]+e[2].
                      if (sumVar == null) {
                        sumVar = targetEv.getVariable();
                      } else {
                        sumVar = sumVar.add(targetEv.getVariable());
                      }
                    }
                    aEv.getVariable().eq(sumVar).post();
                  }
                }
              });
              // link the resultVar to the logic above 
              return model.wrapVariable(resultVar, true, this);
            }
          }

          // otherwise the size comes from the range of the evaluated value
          IntVariable resultQ = uniqOperands(model, ((IDVTRangeSelectable) lhvpv.getNumber()).getRangeLength(), aScope, aContext, aGuardian);
          return model.wrapVariable(resultQ, true, this);
        }
      } else if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
        XCValue cv = lhValue.collectConstraints(model, parentName, aScope, aContext, aGuardian.copy());
        if (cv == null) {
          return null;
        }
        boolean uca = cv.isPlaceholder();
        // Unary operators are only built as solver expressions when the operand depends on
        // randomness. If it does not, or if the operator is not handled, the expression is
        // evaluated to a constant.
        if (uca) {
          if (operatorType == 479) {
            return model.wrapVariable(cv.getVariable().lnot(), uca, this);
          } else if (operatorType == 478) {
            return model.wrapVariable(cv.getVariable().not(), uca, this);
          } else if (operatorType == 474) {
            // The negated reductions are formed by applying not to the plain reduction.
            return model.wrapVariable(cv.getVariable().uor().not(), uca, this);
          } else if (operatorType == 473) {
            return model.wrapVariable(cv.getVariable().uor(), uca, this);
          } else if (operatorType == 472) {
            return model.wrapVariable(cv.getVariable().uand().not(), uca, this);
          } else if (operatorType == 471) {
            return model.wrapVariable(cv.getVariable().uand(), uca, this);
          } else if (operatorType == 476) {
            return model.wrapVariable(cv.getVariable().uxor().not(), uca, this);
          } else if (operatorType == 475) {
            return model.wrapVariable(cv.getVariable().uxor(), uca, this);
          } else if (operatorType == 467) {
            return model.wrapVariable(cv.getVariable().neg(), uca, this);
          } else if (operatorType == 293) {
            return model.wrapVariable(cv.getVariable().abs(), uca, this);
          } else {
            aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
          }
        }
        // otherwise return the evaluated value
        IELParamValue evalRV = XUtils.getScopeValue(this.evaluate(aScope, aContext, aGuardian.copy()));
        if (ELUtils.isEmptyParamValue(evalRV)) {
          aGuardian.logError("Fail to evaluate '" + this + "' in scope of '" + aScope + "' (id:0032)");
          return null;
        }
        return model.wrapValue(evalRV, aGuardian);
      } else {
        aGuardian.logError("RfHidOperator.collectConstraints() not implemented! " + this);
      }
    } catch (Exception e) {
      // Any exception thrown while collecting is logged, and the method then returns null like any
      // other failure.
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }


	/**
	 * Builds the bit-vector context in which the operands of this operator are evaluated.
	 */
	private BitVectorContext collectScopeContext(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement contextObj,
			IHidEvaluationGuardian guardian) {
		BitVectorContext thisContext = obtainBitVectorContext(context, contextObj, false);

		BitVectorContext ctx = copyBitVectorContext(context);

		// An invalid left operand leaves the context as a plain copy of the incoming context, with
		// nothing added.
		ELParamValueScope op0EvalValue = evaluateOperand(this.lhValue, evaluator, thisContext, guardian);
		if (ELUtils.isEmptyScope(op0EvalValue)) {
			return ctx;
		}

		ctx.convertScope(op0EvalValue);
		if (((RfHidOperator) this.rhValues).getRHValues().isEmpty()) {
			return ctx;
		}

		IHidObject op1Val = ((RfHidOperator) this.rhValues).getFirstRHValue();

		if (isWeightedDistItem(op1Val)) {
			op1Val = ((RfHidOperator) op1Val).lhValue;
		}

		// For a range item, the low end is evaluated with op0's value in scope. Only that end
		// contributes to the context.
		if (op1Val instanceof RfHidOperator && ((RfHidOperator) op1Val).getOperatorType() == 461) {
			IHidObject distRangeVal = ((RfHidOperator) op1Val).lhValue;
			BitVectorContext newContext = copyBitVectorContext(context);
			newContext.convertScope(op0EvalValue);
			ELParamValueScope evalScope = evaluateOperand(distRangeVal, evaluator, newContext, guardian);
			if (ELUtils.isEmptyScope(evalScope)) {
				return ctx;
			}
			ctx.convertScope(evalScope);
			return ctx;
		}

		ELParamValueScope op1EvalValue = evaluateOperand(op1Val, evaluator, thisContext, guardian);
		if (ELUtils.isEmptyScope(op1EvalValue)) {
			return ctx;
		}

		// A non-array right operand is added as a scope. An array instead replaces the whole
		// context with the array's own context.
		if (op1EvalValue.evaluator instanceof XArrayValueHolder == false) {
			ctx.convertScope(op1EvalValue);
			return ctx;
		}

		// we got an array
		XArrayValueHolder opArray = (XArrayValueHolder) op1EvalValue.evaluator;
		return opArray.getElementContext();

	}

	private void addSolveBeforeConstraints(XCModel model, List<? extends IHidObject> predicateList, Set<IHid> solveBeforeList,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {

		// Nothing is added when either list is null or empty.
		if (predicateList == null || predicateList.isEmpty()) {
			return;
		}

		if (solveBeforeList == null || solveBeforeList.isEmpty()) {
			return;
		}

		for (IHidObject predicate : predicateList) {
			Set<IHid> whenPredHids = HidUtils.flattenToHids(predicate, XUtils.implicitAndConstantFlattening);
			if (whenPredHids == null || whenPredHids.isEmpty()) {
				continue;
			}

			for (IHid when : whenPredHids) {
				when = XUtils.getRootHid(when);
				if (when == null) {
					continue;
				}

				for (IHid solveBeforePredicate : solveBeforeList) {
					solveBeforePredicate = XUtils.getRootHid(solveBeforePredicate);
					if (solveBeforePredicate == null) {
						continue;
					}

					// Each pair is evaluated with a fresh guardian copy, so the pairs do not
					// affect each other's state. The 'when' side is ordered before the
					// solve-before item.
					ELParamValueScope solveBeforePredicateScope = ELUtils.evaluateHidObject(solveBeforePredicate, evaluator, (BitVectorContext) null,
							guardian.copy());
					ELParamValueScope whenScope = ELUtils.evaluateHidObject(when, evaluator, (BitVectorContext) null, guardian.copy());
					model.solveBefore(XCModel.createVariable(when.getName(), whenScope, null), XCModel.createVariable(solveBeforePredicate.getName(), solveBeforePredicateScope, null));
				}
			}
		}
	}

	private void setOperandBits(int width, IntVariable op0Variable, IntVariable op1Variable) {
		IHidObject op1Val = getFirstRHValue();

		boolean isOp0TickCast = lhValue instanceof HidOperator && ((HidOperator) lhValue).isTickCast();
		boolean isOp1TickCast = op1Val instanceof HidOperator && ((HidOperator) op1Val).isTickCast();

		// Only anonymous, non-constant, non-cast operands are resized. Named variables, constants
		// and cast results keep their own widths.
		if (op0Variable.isAnonymous() && !op0Variable.isConstant() && !isOp0TickCast) {
			op0Variable.setNofBits(width);
		}

		if (op1Variable.isAnonymous() && !op1Variable.isConstant() && !isOp1TickCast) {
			op1Variable.setNofBits(width);
		}
	}

	private static List<XCValue> collectConstraintList(XCModel model, IHidObject value, IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		if (value instanceof RfHidOperator && ((RfHidOperator) value).operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR
				&& ((RfHidOperator) value).isComma()) {
			// An empty comma list returns null rather than an empty list.
			if (((RfHidOperator) value).rhValues.isEmpty()) {
				return null;
			}

			List<XCValue> list = new ArrayList<XCValue>(((RfHidOperator) value).rhValues.size());
			for (int i = 0; i < ((RfHidOperator) value).rhValues.size(); i++) {
				XCValue elValue = ((RfHidOperator) value).rhValues.get(i).collectConstraints(model, null, evaluator, context, guardian.copy());
				if (elValue != null) {
					list.add(elValue);
				}
			}
			return list;
		} else {
			// In the non-comma case the single element may be null, unlike the comma branch, which
			// filters nulls.
			return Collections.singletonList(value.collectConstraints(model, null, evaluator, context, guardian.copy()));
		}
	}

	private boolean isDistOperator(IHidObject distOp) {
		if (!(distOp instanceof RfHidOperator
				&& (((RfHidOperator) distOp).getOperatorType() == 524 || ((RfHidOperator) distOp).getOperatorType() == 525))) {
			return false;
		}
		return true;
	}

	private IntVariable uniqOperands(XCModel model, int start, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// The first 'start' elements of the left operand are constrained unique. Each variable's
		// domain is reset to its full signed/width range first. Null results are skipped.
		List<IntVariable> variables = new ArrayList<>(start);

		for (int i = 0; i < start; i++) {
			IHidObject lh = getHidAccess(lhValue, i);
			XCValue lhValue = lh.collectConstraints(model, null, evaluator, context, guardian.copy());
			if (lhValue != null) {
				IntVariable lhVar = lhValue.getVariable();
				if (lhVar != null) {
					IDomain lhDomain = new IntDomain(lhVar.isSigned(), lhVar.nofBits());
					lhVar.setDomain(lhDomain);
					variables.add(lhVar);
				}
			}
		}

		IntVariable[] variablesArray = variables.toArray(new IntVariable[variables.size()]);
		return model.uniq(variablesArray).reify();
	}

	protected XCValue createInsideConstraint(XCModel model, XCValue op0Value, final IELParamValue op0EvalValue,
			ListContainer<IHidObject> predicateList, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

		final boolean[] areValuesConstant = { true };
		final BigInteger[] minValue = new BigInteger[1];
		final BigInteger[] maxValue = new BigInteger[1];

		final IntVariable[] constraintResult = new IntVariable[1];
		IELParamValue distArray = null;
		// A single plain identifier is evaluated as a possible array. Array elements are then each
		// compared for equality with op0.
		if (predicateList.size() == 1 && predicateList.get(0) instanceof Hid) {
			ELParamValueScope scope = ELUtils.evaluateHidObject(predicateList.get(0), evaluator, (BitVectorContext) null, guardian.copy());
			distArray = XUtils.getScopeValue(scope);
			if (ELUtils.isEmptyParamValue(distArray)) {
				guardian.logError("Fail to evaluate '" + predicateList.get(0) + "' in scope of '" + evaluator + "' (id:0039)");
				return null;
			}
		}

		// In the non-array path, a null range result for any item aborts the whole constraint.
		if ((distArray instanceof XArrayValueHolder) == false) {
			for (IHidObject op1 : predicateList) {

				RangeResult res = computeRange(model, evaluator, op0Value.getVariable(), op0EvalValue, op1, context, guardian);
				if (res == null) {
					return null;
				}

				if (areValuesConstant[0] && res.bounded) {
					minValue[0] = minValue[0] == null ? res.lower : res.lower.min(minValue[0]);
					maxValue[0] = maxValue[0] == null ? res.upper : res.upper.max(maxValue[0]);
				} else {
					areValuesConstant[0] = false;
				}

				constraintResult[0] = constraintResult[0] == null ? res.variable : constraintResult[0].or(res.variable);
			}

		} else {
			// we have an array
			XArrayValueHolder opArray = (XArrayValueHolder) distArray;
			opArray.forEachItem((index, op1) -> {
				// Every array element is a constant, so the min/max envelope always stays valid
				// here.
				XCValue boolOp1 = model.wrapValue(op1, guardian);
				if (areValuesConstant[0]) {
					minValue[0] = minValue[0] == null ? op1.getBigValue() : op1.getBigValue().min(minValue[0]);
					maxValue[0] = maxValue[0] == null ? op1.getBigValue() : op1.getBigValue().max(maxValue[0]);
				}
				ReifBoolVariable res = op0Value.getVariable().eq(boolOp1.getVariable()).reify();
				constraintResult[0] = constraintResult[0] == null ? res : constraintResult[0].or(res);
				return true;
			});
		}

		// An empty predicate list, or an empty array, yields no constraint.
		if (constraintResult[0] == null) {
			return null;
		}

		// The negation flag passed on is whether op0 is random.
		boolean isOp0Negated = op0Value.isPlaceholder();

		XCValue result = model.wrapVariable(constraintResult[0], isOp0Negated, this);

		// Adds explicit op0 >= min and op0 <= max checks around the OR of alternatives. They use
		// enough bits for op0 and both bounds. Example: an 8-bit op0 with max 300 (9 bits)
		// compares at 9 bits.
		if (areValuesConstant[0] && minValue[0] != null && maxValue[0] != null) {
			boolean isSigned = op0EvalValue.isSigned();
			int nofbits = Math.max(Math.max(op0EvalValue.getWidth(), minValue[0].bitLength()), maxValue[0].bitLength());

			IntVariable op0Var = op0Value.getVariable();
			XCValue minCheck = model.wrapVariable(
					op0Var.ge(model.getCachedConstant(isSigned, nofbits, minValue[0])).reify(), isOp0Negated, null);
			XCValue maxCheck = model.wrapVariable(
					op0Var.le(model.getCachedConstant(isSigned, nofbits, maxValue[0])).reify(), isOp0Negated, null);

			result = model.wrapVariable(result.getVariable().and(minCheck.getVariable()).and(maxCheck.getVariable()),
					isOp0Negated, this);
		}

		return result;
	}

	static class WeightedDomain {
		private BigInteger weight;
		private IDomain domain;

		public WeightedDomain(BigInteger weight, IDomain domain) {
			this.weight = weight;
			this.domain = domain;
		}
	}

	protected XCValue createDistConstraint(XCModel model, XCValue op0Value, final IELParamValue op0EvalValue,
			ListContainer<IHidObject> predicateList, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

		int listSize = predicateList.size();

		List<WeightedDomain> domains = new ArrayList<>(listSize);

		boolean areValuesConstant = true;
		BigInteger minValue = null;
		BigInteger maxValue = null;

		IntVariable op0Var = op0Value.getVariable();
		IntVariable constraintResult = null;

		for (IHidObject element : predicateList) {
			IHidObject op1 = element;

			IHidObject weightVal = null;
			boolean isRepeatingWeight = true;

			if (isWeightedDistItem(element)) {
				op1 = ((RfHidOperator) element).getLHValue();

				weightVal = ((RfHidOperator) element).getFirstRHValue();

				isRepeatingWeight = element instanceof RfHidOperator && ((RfHidOperator) element).getOperatorType() == 524;

			}

			RangeResult res = computeRange(model, evaluator, op0Var, op0EvalValue, op1, context, guardian);
			if (res == null) {
				return null;
			}

			BigInteger weight = null;

			if (weightVal == null) {
				weight = BigInteger.ONE;
			} else {
				ELParamValueScope scope = ELUtils.evaluateHidObject(weightVal, evaluator, (BitVectorContext) null, guardian);
				IELParamValue weightExprValue = XUtils.getScopeValue(scope);
				if (weightExprValue == null) {
					guardian.logError("Fail to evaluate weight value '" + weightVal + "'");
					return null;
				} else {
					weight = weightExprValue.getBigValue();
					// A zero weight drops the item entirely, so its values are neither allowed nor
					// weighted.
					if (weight.signum() == 0) {
						continue;
					}
				}
			}

			// Once any item has non-constant bounds, the min/max envelope is abandoned for all
			// later items, and no further weighted domains are recorded.
			if (areValuesConstant && res.bounded) {
				minValue = minValue == null ? res.lower : res.lower.min(minValue);
				maxValue = maxValue == null ? res.upper : res.upper.max(maxValue);
			} else {
				areValuesConstant = false;
			}

			constraintResult = constraintResult == null ? res.variable : constraintResult.or(res.variable);

			if (areValuesConstant && res.bounded) {

				// For operator 524 the weight is multiplied by the range's value count
				// (lowerBound). Example: weight 2 on [1:5] gives 2*5 = 10. Operator 525 and
				// unweighted items keep the weight unchanged.
				BigInteger deltaWeight = isRepeatingWeight ? weight.multiply(res.lowerBound) : weight;
				BigInteger lower = res.lower.min(res.upper);
				BigInteger upper = res.lower.max(res.upper);

				domains.add(new WeightedDomain(deltaWeight, new IntDomain(lower, upper)));
			}
		}

		if (constraintResult == null) {
			return null;
		}

		if (!domains.isEmpty()) {

			// Sorts by descending weight, so heavier ranges are visited first when the roll is
			// walked.
			Collections.sort(domains, (lhs, rhs) -> {
				return rhs.weight.compareTo(lhs.weight);
			});

			String variableName = op0Var.getName();
			// For an element name such as "a[3]", the variable is ordered after "a". A bracket at
			// index 0 is ignored.
			int p = variableName.lastIndexOf("[");
			if (p > 0) {
				op0Var.solveBefore(variableName.substring(0, p));
			}
			op0Var.setRandomCandidateDelegate((dom, strategy, rng, context1) -> {

				List<WeightedDomain> subdomains = new ArrayList<>(domains.size());
				BigInteger weightSum = BigInteger.ZERO;

				for (WeightedDomain domain : domains) {
					// Only the parts of each weighted range that overlap the solver's current
					// domain are kept. If none overlap, the current branch has no candidate and a
					// contradiction is thrown.
					IDomain intersectResult = domain.domain.intersect(dom);
					if (intersectResult.isEmpty()) {
						continue;
					}

					// A negative weight counts as 1, both here and when the roll is consumed
					// below, so the sum and the walk stay consistent.
					weightSum = weightSum.add(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
					subdomains.add(new WeightedDomain(domain.weight, intersectResult));
				}

				if (subdomains.isEmpty()) {
					throw new AbstractSolver.ContradictionException();
				}

				// Adds one to the total before rolling. If the roll lands past every subdomain, no
				// domain is selected and the delegate returns null instead of a candidate.
				weightSum = weightSum.add(BigInteger.ONE);

				BigInteger roll = IntDomain.nextInt(rng, weightSum);

				BigInteger w = roll;

				IntDomain selectedDomain = null;

				// Walks the sorted subdomains, subtracting each weight from the roll until it
				// reaches zero or below. Example: weights 6 and 3 with the extra 1 give a sum of
				// 10; rolls up to 6 pick the first subdomain and rolls from 7 to 9 pick the
				// second.
				for (WeightedDomain domain : subdomains) {
					w = w.subtract(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
					if (w.signum() <= 0) {
						selectedDomain = (IntDomain) domain.domain;
						break;
					}
				}

				if (selectedDomain == null) {
					guardian.logError("Fail to evaluate dist subdomain");
					w = roll;
					for (WeightedDomain domain : subdomains) {
						w = w.subtract(domain.weight.signum() < 0 ? BigInteger.ONE : domain.weight);
						if (w.signum() <= 0) {
							selectedDomain = (IntDomain) domain.domain;
							break;
						}
					}
					return null;
				}

				return selectedDomain.randomCandidate(strategy, rng);
			});

		}

		boolean isOp0Negated = op0Value.isPlaceholder();

		XCValue result = model.wrapVariable(constraintResult, isOp0Negated, this);

		if (areValuesConstant && minValue != null && maxValue != null) {
			boolean isSigned = op0EvalValue.isSigned();
			int nofbits = Math.max(Math.max(op0EvalValue.getWidth(), minValue.bitLength()), maxValue.bitLength());

			XCValue minCheck = model.wrapVariable(
					op0Var.ge(model.getCachedConstant(isSigned, nofbits, minValue)).reify(), isOp0Negated, null);
			XCValue maxCheck = model.wrapVariable(
					op0Var.le(model.getCachedConstant(isSigned, nofbits, maxValue)).reify(), isOp0Negated, null);

			result = model.wrapVariable(result.getVariable().and(minCheck.getVariable()).and(maxCheck.getVariable()),
					isOp0Negated, this);
		}

		return result;
	}

	private boolean isWeightedDistItem(IHidObject predicate) {
		if ((predicate instanceof RfHidOperator) == false) {
			return false;
		}
		int rhOpType = ((RfHidOperator) predicate).getOperatorType();
		if (!(rhOpType == 524 || rhOpType == 525)) {
			return false;
		}
		return true;
	}

	private RangeResult computeRange(XCModel model, IHidEvaluator evaluator, IntVariable op0Var, IELParamValue op0EvalValue, IHidObject op1,
			BitVectorContext context, IHidEvaluationGuardian guardian) {

		if (op1 instanceof RfHidOperator
				&& ((RfHidOperator) op1).getOperatorType() == 461
				&& ((RfHidOperator) op1).getFirstRHValue() != null) {

			IHidObject lhs = ((RfHidOperator) op1).lhValue;
			IHidObject rhs = ((RfHidOperator) op1).getFirstRHValue();

			// The low side of the range uses op0's domain lower bound as the '$' substitute, while
			// the high side uses the upper bound.
			XCValue lhsValue = evaluateRangeBound(model, evaluator, op0EvalValue, lhs, op0Var.getDomain().getLowerBound(), context, guardian);
			if (lhsValue == null) {
				return null;
			}

			XCValue rhsValue = evaluateRangeBound(model, evaluator, op0EvalValue, rhs, op0Var.getDomain().getUpperBound(), context, guardian);
			if (rhsValue == null) {
				return null;
			}

			RangeResult ret = new RangeResult();
			ret.variable = op0Var.ge(lhsValue.getVariable()).reify().and(op0Var.le(rhsValue.getVariable()).reify());
			ret.lowerBound = BigInteger.ONE;

			// Bounds are recorded only when both ends are constants. Otherwise the result is
			// unbounded and excluded from the envelope.
			if (rhsValue.getVariable().isInstantiated() && lhsValue.getVariable().isInstantiated()) {
				ret.upper = rhsValue.getVariable().value();
				ret.lower = lhsValue.getVariable().value();
				// Value count of a constant range is upper - lower + 1. Example: [3:7] gives 5.
				// This assumes lower <= upper, and the dist code reorders the bounds only for the
				// domain it builds.
				ret.lowerBound = ret.upper.subtract(ret.lower).add(BigInteger.ONE);
				ret.bounded = true;
			}

			return ret;
		}

		// Type 65 marks a catch-all item that matches any value. Its value count is the full
		// domain size of op0.
		if (op1 instanceof RfHidImplicit && 65 == ((RfHidImplicit) op1).getType()) {
			// always satisfied; covers the whole domain of the operand
			RangeResult ret = new RangeResult();
			ret.variable = model.getCachedConstant(true, 1, BigInteger.ONE);
			ret.upper = op0Var.getDomain().getUpperBound();
			ret.lower = op0Var.getDomain().getLowerBound();
			ret.lowerBound = op0Var.getDomain().size();
			ret.bounded = true;
			return ret;
		}

		// A single value is an equality item with a value count of 1. It is bounded only when it
		// evaluates to a constant.
		XCValue op1Val = evaluateRangeBound(model, evaluator, op0EvalValue, op1, op0Var.getDomain().getUpperBound(), context, guardian);
		if (op1Val == null) {
			return null;
		}

		RangeResult ret = new RangeResult();

		if (op1Val.getVariable().isInstantiated()) {
			BigInteger value = (op1Val.getVariable().value());
			ret.upper = value;
			ret.lower = value;
			ret.bounded = true;
		}
		ret.variable = op0Var.eq(op1Val.getVariable()).reify();
		ret.lowerBound = BigInteger.ONE;

		return ret;
	}

	private XCValue evaluateRangeBound(XCModel model, IHidEvaluator evaluator, IELParamValue op0EvalValue, IHidObject op1, BigInteger upperBound,
			BitVectorContext context, IHidEvaluationGuardian guardian) {

		BitVectorContext newContext = copyBitVectorContext(context);
		newContext.convertValue(op0EvalValue);

		// '$' resolves to the supplied bound as a signed 32-bit constant, without being evaluated.
		if (op1 instanceof RfHidImplicit && ((RfHidImplicit) op1).isDollar()) {
			return model.wrapValue(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, upperBound)), guardian);
		}

		if (op1 instanceof RfHidImplicit) {
			ELParamValueScope scope = ELUtils.evaluateHidObject(op1, evaluator, newContext, guardian.copy());
			IELParamValue op1EvalValue = XUtils.adaptToContext(newContext, XUtils.getScopeValue(scope));
			if (ELUtils.isEmptyParamValue(op1EvalValue)) {
				guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
				return null;
			}

			return model.wrapValue(op1EvalValue, guardian);
		}

		// The model state is saved so that constraints added while probing can be rolled back if
		// the operand turns out not to be random.
		Model.ModelState modelState = model.saveModelState();
		XCValue op1Val = op1.collectConstraints(model, null, evaluator, null, guardian.copy());
		if (op1Val == null) {
			guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
			return null;
		}

		// Non-random operands are re-evaluated as plain values, in a context that carries op0,
		// rather than kept as solver expressions.
		if (op1Val.isPlaceholder() == false) {
			model.restoreModelState(modelState);
			ELParamValueScope scope = ELUtils.evaluateHidObject(op1, evaluator, newContext, guardian.copy());
			IELParamValue op1EvalValue = XUtils.adaptToContext(newContext, XUtils.getScopeValue(scope));
			if (ELUtils.isEmptyParamValue(op1EvalValue)) {
				guardian.logError("Fail to evaluate range '" + op1 + "' (id:0033)");
				return null;
			}

			op1Val = model.wrapValue(op1EvalValue, guardian);
		}

		return op1Val;
	}


	// ------------------------
	//     Public   Methods
	// ------------------------

	/**
	 * @see HidOperator
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// The skip check comes before any bookkeeping, so a skipped object is neither counted as a
		// step nor marked as evaluated.
		if (guardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}
		guardian.checkBuildCanceled();
		guardian.incrementStepCount();
		guardian.markEvaluated(this);

		IRfNamedElement originElement = context != null ? context.getScopeElement() : null;

		// The first group of branches returns or throws. A return statement is the exception:
		// evaluateReturn always throws, so control never reaches the second group through it.
		if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
			return evaluateVariadicOperator(evaluator, context, originElement, guardian);
		} else if (isTypeReference()) {
			RfTypesResolver typesResolver = RfTypesResolver.fromEvaluator(evaluator, guardian.getElement(), guardian.getHierarchyPath(), 0, true);
			typesResolver.setPortContext(true);
			return ELUtils.evaluateHidObject(getLHValue(), typesResolver, context, guardian);
		} else if (isConcatenationRange()) {
			return ELParamValueScope.of(evaluateRangeConcatenation(evaluator, false, context, guardian));
		} else if (isDeassign()) {
			return evaluateWithOverrideRemoved(evaluator, context, guardian, originElement);
		} else if (isRelease()) {
			return evaluateWithOverride(evaluator, context, originElement, guardian);
		} else if (isVoidCast()) {
			ELUtils.evaluateHidObject(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);
			
			return ELParamValueScope.EMPTY;
		} else if (isTickCast()) {
			return ELParamValueScope.of(evaluateCast(evaluator, context, guardian));
		} else if (isConditionalTernary()) {
			return ELParamValueScope.of(evaluateConditionalTernary(evaluator, context, guardian));
		} else if (isSimpleOperator()) {
			ELParamValueScope scope = evaluateOperand(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);

			if (ELUtils.isUnknown(scope)) {
				guardian.logError("Fail to evaluate operand '" + lhValue + "'");
				return ELParamValueScope.EMPTY;
			}
			
			// The value is copied so the returned scope does not share a holder with the operand,
			// while the target is kept so callers can still assign through the result.
			return ELParamValueScope.create(XUtils.getScopeValue(scope).copyValue(), XUtils.getScopeEvaluator(scope));
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && (operatorType == 535 || operatorType == 534)) {
			return evaluateImply(evaluator, context, originElement, guardian);
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && (operatorType == 481 || operatorType == 480)) {
			return evaluateLogicalAndOr(evaluator, context, originElement, guardian);
		} else if (isBreakStatement()) {
			throw HidEvalJumpStatementException.HidEvalBreakException.INSTANCE;
		} else if (isContinueStatement()) {
			throw HidEvalJumpStatementException.HidEvalContinueException.INSTANCE;
		} else if (isReturnStatement()) {
			evaluateReturn(evaluator, originElement, guardian);
		}

		// The let body's result is delivered by throwing a return-result exception, not by a
		// normal return.
		if (isLetBody()) {
			IHidObject letBody = getLHValue();
			ELParamValueScope result = ELUtils.evaluateHidObject(
					letBody, evaluator, BitVectorContext.forElement(context != null ? context.getScopeElement() : null, false), guardian);
			throw new HidEvalJumpStatementException.HidEvalReturnResultException(letBody, result);
		} else if (isWaitStatement()) {
			return waitFork(evaluator, guardian);
		} else if (isVlogDelayControlStatement()) {
			return yieldThread(evaluator, guardian);
		} else if (isVlogDisableForkStatement()) {
			return disableFork(guardian);
		} else if (isDisableStatement()) {
			return disable(evaluator, guardian);
		} else if (isVlogEventControl()) {
			return waitEventControl(evaluator, originElement, guardian);
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR && isVlogEventTrigger()) {
			return evaluateEventTrigger(evaluator, context, originElement, guardian);
		} else {
			boolean isPortConnection = hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
			boolean isPortExpression = hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER);

			// ports are evaluated as continuous drivers when interpreting
			if ((isPortConnection || isPortExpression) && evaluator.isInterpreter() && HidUtils.isHid(lhValue)) {
				boolean isLHSInOutDriver = hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
				IHidObject firstRHValue = getFirstRHValue();
				boolean isSourcePort = isPortConnection && XUtils.isOutputDriver((IHid) lhValue, firstRHValue)
						|| isPortExpression && XUtils.isInputDriver((IHid) lhValue, firstRHValue)
						|| isLHSInOutDriver && XUtils.isInoutDriver((IHid) lhValue, firstRHValue);
				
				return evaluateContinuousOperand(evaluator, isSourcePort, originElement, context, guardian);
			} else if (isInside()) {
				return evaluateInside(evaluator, context, originElement, guardian);
			} else {
				BitVectorContext operatorContext = null;
				// The operand chosen by the manager's min/typ/max selection is evaluated in place
				// of the whole expression.
				if (isMinTypMax()) {
					operatorContext = copyBitVectorContext(context);
					return evaluateOperand(XUtils.selectMinTypMax(this, guardian.getManager().getMinTypMax()), evaluator, operatorContext, guardian);
				}

				if (isReduction()) {
					return evaluateReduction(evaluator, context, originElement, guardian);
				} if (isArithmeticShift() || isLogicalShift()) {
					return evaluateShift(evaluator, context, originElement, guardian);
				} else if (isPower()) {
					return evaluatePower(evaluator, context, originElement, guardian);
				}


				boolean isDeclaration = hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
				if (isAssignment()) {
					return evaluateAssignment(evaluator, isDeclaration, context, originElement, guardian);
				}

				ELParamValueScope typesScope2;
				
				ELParamValueScope typesScope1;
				
				// The size comes from the left operand alone, and the context passed in by the
				// caller is replaced. If that context does not accept this operator, the operands
				// start from a zero-size context rather than one derived from it.
				if (isSelfDetermined() || isLogicalNot() ||
						isUnaryPlusOrMinus()) {
					ELParamValueScope typesScopeForLHS = evaluateOperandForSize(lhValue, evaluator, guardian, originElement);
					
					if (ELUtils.isUnknown(typesScopeForLHS)) {
						context = BitVectorContext.forElement(originElement, false);
					} else {
						context = BitVectorContext.forNumber(typesScopeForLHS.getNumber(), originElement);
					}
					
					if (!context.acceptsOperator(this)) {
						operatorContext = BitVectorContext.forRange(0, false, context.getScopeElement());
					} else {
						operatorContext = context.deriveRange(false);
					}
					
					// The right side is evaluated before the left side is marked as an assignment
					// target, so the right operand never sees the left-hand-side flag.
					operatorContext.adjustSize(typesScopeForLHS);
					
					typesScope2 = evaluateRHValue(evaluator, operatorContext, guardian);
					
					if (hasRHValues() && ELUtils.isUnknown(typesScope2)) {
						guardian.logError("Fail to evaluate assignment operand '" + rhValues.get(0) + "'");	
						return ELParamValueScope.EMPTY;
					}
					
					operatorContext.setAdjustSign(true);
					typesScope1 = evaluateAsLHValue(lhValue, evaluator, operatorContext, guardian);
					
					if (ELUtils.isUnknown(typesScope1)) {
						guardian.logError("Fail to evaluate assignment operand '" + typesScope1 + "'");	
						return ELParamValueScope.EMPTY;
					}
				} else {
					operatorContext = copyBitVectorContext(context);

					// A sized caller context fixes the width, except for relational and equality
					// operators, whose width comes from the left operand instead.
					if (context != null && !context.isUnsized() && (!isRelational() && !isEqualityOrInequality())) {
						operatorContext.adjustSize(context.getWidth());
					} else {
						ELParamValueScope instanceScope = evaluateOperandForSize(lhValue, evaluator, guardian, originElement);
						operatorContext.setSigned(context != null && context.isSigned());
						operatorContext.adjustSize(instanceScope);
					}
					
					// A port connection evaluates its right side on a copy of the guardian, so
					// that state recorded there does not leak into the guardian used for the left
					// side.
					typesScope2 = evaluateRHValue(evaluator, operatorContext, isPortConnection ? guardian.copy() : guardian);

					if (hasRHValues() && ELUtils.isUnknown(typesScope2)) {
						guardian.logError("Fail to evaluate RHS operand '" + rhValues.get(0) + "'");
						return ELParamValueScope.EMPTY;
					}

					// The right side is evaluated first. A false right side yields LOGIC_ZERO
					// without evaluating the left side at all.
					if (isIffExpression() && ELUtils.isFalse(XUtils.getScopeValue(typesScope2))) {
						return ELParamValueScope.of(
								ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
					}
					
					operatorContext.setAdjustSign(true);
					
					// In a declaration the left value is not read; ZERO stands in for the target.
					if (isDeclaration) {
						typesScope1 = ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT));
					} else {
						typesScope1 = evaluateOperand(lhValue, evaluator, operatorContext, guardian);

						if (ELUtils.isUnknown(typesScope1)) {
							guardian.logError("Fail to evaluate LHS operand '" + lhValue + "'");
							return ELParamValueScope.EMPTY;
						}
					}

					if (isIffExpression()) {
						return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
								ELUtils.isFalse(XUtils.getScopeValue(typesScope1)) ? VlogBitVector.ZERO_BIT : VlogBitVector.ONE_BIT));
					}
				}

				// A value of 0 means the computed result is only returned. A value of 1 means it
				// is written back to the left operand, and 2 marks an assignment made in a
				// declaration. Type 498 takes 2 only with the declaration qualifier.
				int assignContext = 0;
				switch (operatorType) {
				case 466:
				case 468:
				case 509:
				case 510:
				case 511:
				case 512:
				case 513:
				case 514:
				case 515:
				case 516:
				case 517:
				case 518:
				case 519:
				case 520:
					assignContext = 1; 
					break;
				case 498: 
					assignContext = isDeclaration ? 2 : 1;
					break;
				}

				// For these operators, a left operand that evaluates to a holder and has no right
				// operand yields UNKNOWN if it has unknown bits. Otherwise it yields ONE if the
				// holder is null and ZERO if it is not.
				if (isLogicalNot() && XUtils.getScopeValue(typesScope1) instanceof XValueHolder && !hasRHValues()) {
					return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
							typesScope1.isUnknown() ? VlogBitVector.UNKNOWN_BIT
									: typesScope1.isNull() ? VlogBitVector.ONE_BIT
											: VlogBitVector.ZERO_BIT));
				}

				if (this.operatorType == 498) {
					return typesScope1.apply(this, XUtils.getScopeValue(typesScope2), assignContext, evaluator, lhValue, guardian);
				} else if (this.operatorType == 482){
					return ELParamValueScope.of(XUtils.getScopeValue(typesScope1).compareEq(XUtils.getScopeValue(typesScope2), context));
				} else if (this.operatorType == 483){
					return ELParamValueScope.of(XUtils.getScopeValue(typesScope1).compareNeq(XUtils.getScopeValue(typesScope2), context));
				} else if (this.operatorType == 484 && typesScope2 != null) {
					// Unknown bits take precedence over nullness. Two nulls compare equal, one
					// null compares unequal, and otherwise the numbers are compared.
					if (typesScope1.isUnknown() || typesScope2.isUnknown()) {
						return ELParamValueScope.of(IELParamValue.createUnknownValue(context, true));
					} else if (typesScope1.isNull() && typesScope2.isNull()) {
						return ELParamValueScope.of(IELParamValue.createOneValue(context));
					} else if (typesScope1.isNull() || typesScope2.isNull()) {
						return ELParamValueScope.of(IELParamValue.createZeroValue(context));
					} else {
						return ELParamValueScope.of(
								XUtils.getScopeValue(typesScope1).getNumber().equals(XUtils.getScopeValue(typesScope2).getNumber())
								? IELParamValue.createOneValue(context)
										: IELParamValue.createZeroValue(context));	
					}
				} else if (this.operatorType == 485 && typesScope2 != null) {
					// This is the mirror of the branch above: every outcome for type 484 is
					// inverted here.
					if (typesScope1.isUnknown() || typesScope2.isUnknown()) {
						return ELParamValueScope.of(IELParamValue.createUnknownValue(context, true));
					} else if (typesScope1.isNull() && typesScope2.isNull()) {
						return ELParamValueScope.of(IELParamValue.createZeroValue(context));
					} else if (typesScope1.isNull() || typesScope2.isNull()) {
						return ELParamValueScope.of(IELParamValue.createOneValue(context));
					} else {
						return ELParamValueScope.of(
								XUtils.getScopeValue(typesScope1).getNumber().equals(XUtils.getScopeValue(typesScope2).getNumber())
								? IELParamValue.createZeroValue(context)
										: IELParamValue.createOneValue(context));	
					}
				}

				// The error is only logged and does not stop evaluation. computeNumber still runs
				// and may return UNKNOWN.
				if (XUtils.getScopeValue(typesScope1) instanceof XValueHolder ||
						XUtils.getScopeValue(typesScope2) instanceof XValueHolder) {
					guardian.logError("Fail to evaluate operator '" + this + "' (id: 0036)");
				}

				DVTNumber dvtNumber = evaluateOperation(context, operatorContext, XUtils.getScopeValue(typesScope1), XUtils.getScopeValue(typesScope2), guardian);

				if (dvtNumber == DVTNumber.UNDEFINED) {
					return ELParamValueScope.EMPTY;
				}

				IELParamValue result = ELParamValues.ParamValueNumber.ofNumber(dvtNumber);

				// For operator types 466 and 468 with the deferred-update qualifier, the computed
				// value is stored into the operand but the value from before the update is
				// returned. For example, an operand holding 5 whose computed result is 6 gets 6
				// stored and yields 5.
				if (hasQualifier(HidQualifierCache.IS_DEFERRED_UPDATE_QUALIFIER) && (operatorType == 466 || operatorType == 468)) {
					// postfix increment/decrement: store the new value, yield the previous one
					IELParamValue postResult = ELParamValues.ParamValueNumber.copyOf(XUtils.getScopeValue(typesScope1));

					ELParamValueScope assignmentResult = typesScope1.apply(this, result, 1, evaluator, lhValue, guardian);
					if (ELUtils.isUnknown(assignmentResult)) {
						guardian.logError("Fail to evaluate increment/decrement operand '" + lhValue + "'");
						return ELParamValueScope.EMPTY;
					}

					return ELParamValueScope.create(postResult, XUtils.getScopeEvaluator(typesScope1));
				}

				if (assignContext != 0) {
					return typesScope1.apply(this, result, assignContext, evaluator, lhValue, guardian);
				}

				return ELParamValueScope.of(result);
			}
		}
	}

	private ELParamValueScope evaluateVariadicOperator(IHidEvaluator evaluator, BitVectorContext context,
			IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		// A struct pattern context with a pattern list fills a deep copy of its target, so the
		// original target value is never changed. If the pattern list is null, evaluation falls
		// through to the checks below.
		if (context instanceof XStructAssignmentPatternBitVectorContext) {
			IELParamValue paramValue = ((XStructAssignmentPatternBitVectorContext) context).value;
			ListContainer values = ((XStructAssignmentPatternBitVectorContext) context).items;

			if (values != null) {
				paramValue = ((XValueHolder) paramValue).deepCopy();
				assignStructMembers((XValueHolder) paramValue, values, originElement, evaluator, guardian);
				return ELParamValueScope.of(paramValue);
			}
		}

		if (isStreamConcatenation()) {
			return ELParamValueScope.of(evaluateStreamConcatenation(evaluator, context, guardian, originElement, rhValues));
		} else if (context instanceof XArrayAssignmentPatternBitVectorContext) {
			IELParamValue paramValue = ((XArrayAssignmentPatternBitVectorContext) context).value;
			ListContainer values = ((XArrayAssignmentPatternBitVectorContext) context).objects;

			if (values != null) {
				paramValue = ((XValueHolder) paramValue).deepCopy();
				assignArrayAggregate((XArrayValueHolder) paramValue, values, originElement, evaluator, guardian);
				return ELParamValueScope.of(paramValue);
			}
		}

		if (isVLOGConcatenation(true)) {
			// Replication is detected only when there are exactly three right values and the
			// second one is an implicit replication marker.
			if (rhValues.size() == 3) {
				IHidObject firstElement = rhValues.get(1);
				if (HidUtils.isHidImplicit(firstElement) && ((IHidImplicit) firstElement).isConcatenationReplication()) {
					return ELParamValueScope.of(
							evaluateReplication(evaluator, context, BitVectorContext.forElement(originElement, false), rhValues, guardian));
				}
			}

			if (context instanceof UnpackedArrayContext) {
				return ELParamValueScope.of(evaluateAggregate(context, rhValues, evaluator, guardian));
			} else {
				return ELParamValueScope.of(evaluateConcatenation(evaluator, context, guardian, rhValues));
			}
		} else if (!isAssignmentPattern()) {
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			// An assignment pattern cannot be shaped without a context, so a null context makes
			// the evaluation unknown.
			if (context == null) {
				throw new UnknownHidObjectEvaluationException(this);
			}

			if (context instanceof UnpackedArrayContext) {
				return ELParamValueScope.of(evaluateAggregate(context, rhValues, evaluator, guardian));
			} else if (context.getNumber() instanceof VlogBitVector) {
				return ELParamValueScope.of(evaluateAggregateToBitVector(context, rhValues, evaluator, guardian));
			} else if (context instanceof UnpackedStructContext) {
				return ELParamValueScope.of(evaluateStructLiteral(context, rhValues, evaluator, guardian));
			} else {
				return ELParamValueScope.of(buildBitVectorValue(context, rhValues, evaluator, guardian));
			}
		}
	}
	
	private ELParamValueScope evaluateImply(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		BitVectorContext operatorContext = obtainBitVectorContext(context, originElement, false);
		
		ELParamValueScope lhvScope = evaluateOperand(lhValue, evaluator, operatorContext, guardian);
		ELParamValueScope rhvScope = evaluateRHValue(evaluator, operatorContext, guardian);
		
		if (ELUtils.isUnknown(lhvScope) || ELUtils.isUnknown(rhvScope)) {
			guardian.logError("Fail to evaluate imply operand '" + lhValue + "'");
			return ELParamValueScope.EMPTY;
		} else if (lhvScope.isUnknown() || rhvScope.isUnknown()) {
			return ELParamValueScope.of(IELParamValue.createUnknownValue(context, true));
		} else if (lhvScope.isNull() && rhvScope.isNull()) {
			return ELParamValueScope.of(IELParamValue.createOneValue(context));
		} else if (lhvScope.isNull() || rhvScope.isNull()) {
			return ELParamValueScope.of(IELParamValue.createZeroValue(context));
		} else if (lhvScope.getNumber().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})
				|| rhvScope.getNumber().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})){
			return ELParamValueScope.of(IELParamValue.createUnknownValue(context, false));
		} else {
			// Operands are reduced to truth values through doubleValue, so any nonzero value
			// counts as true.
			boolean lhv = lhvScope.getNumber().doubleValue2() != 0.0;
			boolean rhv = rhvScope.getNumber().doubleValue2() != 0.0;
			boolean result;
			
			// For type 535 the result is true only when both sides have the same truth value, so 1
			// and 3 give 1 while 0 and 2 give 0. For the other type the result is false only when
			// the left side is true and the right side is false.
			if (operatorType == 535) {
				result = !(lhv && !rhv || !lhv && rhv);
			} else {
				result = !lhv || rhv;
			}
			
			return ELParamValueScope.of(result ? IELParamValue.createOneValue(context) : IELParamValue.createZeroValue(context));
		}
	}
	
	private void evaluateReturn(IHidEvaluator evaluator, IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		// Only a single right value counts as a return value. Anything else is treated as null and
		// rejected below.
		IHidObject returnValue = rhValues != null && rhValues.size() == 1 ? rhValues.get(0) : null;
		// A return with no expression leaves through the plain return exception and carries no
		// value.
		if (returnValue instanceof IHidImplicit && ((IHidImplicit) returnValue).isEmptyJump()) {
			throw HidEvalJumpStatementException.HidEvalReturnException.INSTANCE;
		} else if (returnValue == null) {
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			BitVectorContext returnContext = null;
			if (originElement != null) {
				// The origin is replaced by its enclosing function, so the return context and the
				// value update below refer to that function.
				originElement = originElement.getEnclosingScope(RfFunction.class);
			}
			
			ELManager manager = evaluator.getManager();
			if (originElement instanceof IRfMethodElement) {
				if (evaluator instanceof XValueHolder) {
					// In the interpreter, the return context is the type context of the local field
					// that has the same name as the function.
					RfField returnField = ((RfFunction) originElement).getLocalMember(RfField.class, originElement.getName(), false);
					if (returnField != null) {
						returnContext = ((XValueHolder) evaluator).getTypeBitVectorContext(returnField, evaluator);
					}
				} else {
					returnContext = ((IRfMethodElement) originElement).getDataTypeBitVectorContext(evaluator, false, null, manager); 
				}
			}
			
			// answer the UVM verbosity query with the configured simulator verbosity
			if (XUtils.overrideUvmVerbosity && guardian.isInterpreter() && evaluator instanceof XValueHolder && ((XValueHolder) evaluator).getXElement() != null &&
					"work.uvm_pkg::uvm_report_handler.get_verbosity_level".equals(((XValueHolder) evaluator).getXElement().getQualifiedName(true))) {
				String verbosityString = guardian.getFactory().getUvmVerbosity();
				int v = 0;
				if ("UVM_NONE".equals(verbosityString)) {
					v = 0;
				} else if ("UVM_LOW".equals(verbosityString)) {
					v = 100;
				} else if ("UVM_MEDIUM".equals(verbosityString)) {
					v = 200;
				} else if ("UVM_HIGH".equals(verbosityString)) {
					v = 300;
				} else if ("UVM_FULL".equals(verbosityString)) {
					v = 400;
				} else if ("UVM_DEBUG".equals(verbosityString)) {
					v = 500;
				}
				VlogBitVector vbv = VlogBitVector.ofInt(v);
				throw new HidEvalJumpStatementException.HidEvalReturnResultException(returnValue, ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(vbv)));
			}
			
			ELParamValueScope result = ELUtils.evaluateHidObject(returnValue, evaluator, returnContext, guardian);
			
			// update value of return value hid (in case of interpreter)
			if (evaluator.isInterpreter() && originElement instanceof IRfMethodElement) {
				evaluator.updateValue(originElement.getName(), null, XUtils.getScopeValue(result), false);
			}
			throw new HidEvalJumpStatementException.HidEvalReturnResultException(returnValue, result);
		}
	}
	
	private ELParamValueScope evaluateEventTrigger(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement originElement,
			IHidEvaluationGuardian guardian) {
		ELParamValueScope result = evaluateOperand(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);
		if (ELUtils.isUnknown(result)) {
			return ELParamValueScope.EMPTY;
		} else {
			((XValueHolder.XEventValueHolder) result.value).resolveNamedElement();
			Hid hid = XUtils.asHid(lhValue);
			int entityType = -1;
			XValueHolderFactory factory = guardian.getFactory();
			int variables;
			// When the left value is a Hid, the variable id is resolved from the evaluated value.
			// Otherwise the Hid form is evaluated again without a context and its variable is
			// resolved from that.
			if (HidUtils.isHid(lhValue)) {
				variables = factory.getIndex(XUtils.unwrapValue(result.value, true), false);
			} else {
				variables = factory.getIndex(XUtils.unwrapValue(ELUtils.evaluateHidObject((IHidObject) hid, evaluator, (BitVectorContext) null, guardian).value, true), false);
			}
			// A trigger is reported as a change from ZERO to ONE, and the variable is then
			// scheduled in the Active region.
			guardian.callbackValueChanged(variables, this, evaluator, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT), ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT));
			guardian.scheduleWaitingThreads(variables, XSimRegion.XRegionKind.Active);
			return ELParamValueScope.EMPTY;
		}
	}


	/**
	 * Do evaluation in scope of override expression.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateWithOverride(IHidEvaluator evaluator, BitVectorContext context,
			IRfNamedElement declarationContext, IHidEvaluationGuardian evaluationGuardian) {
		// Overrides exist only for value holder evaluators; any other evaluator gets EMPTY and
		// nothing is registered.
		if (!(evaluator instanceof XValueHolder))
			return ELParamValueScope.EMPTY;
		XValueHolderFactory factory = evaluationGuardian.getFactory();
		// Assignment operator wrapping the left-hand value
		RfHidOperator overrideExpr = RfHidOperator.create(
			497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			"=", this.getOccurrence(), macroZone);
		overrideExpr.addLHValue(this.lhValue);
		XInstValueHolder.XEvalOverrideHidOperator overrideExprWrapper = new XInstValueHolder.XEvalOverrideHidOperator(
			(XValueHolder) evaluator, overrideExpr, null);
		BitVectorContext assignContext = obtainBitVectorContext(context,
			declarationContext, false);
		IELParamValue lvalue = XUtils.getScopeValue(ELUtils.evaluateHidObject(lhValue,
			evaluator, assignContext, evaluationGuardian));
		// A failed left-hand evaluation is only logged; the reference lookup and override
		// registration still run with the invalid value.
		if (ELUtils.isEmptyParamValue(lvalue)) {
			evaluationGuardian.logError("Fail to evaluate '" + this.lhValue
				+ "' in scope of '" + evaluator + "' (id:0037)");
		}
		int reference = factory.getIndex(XUtils.unwrapValue(lvalue, true), false);
		// The override is added before listing the overrides for the reference, so the new one is
		// also re-evaluated in the loop below.
		factory.release(overrideExprWrapper);
		Collection<?> overrideExprs = factory.getOverrides(reference);
		if (overrideExprs != null && !overrideExprs.isEmpty()) {
			for (Object obj : overrideExprs) {
				XInstValueHolder.XEvalOverrideHidOperator candidate = (XInstValueHolder.XEvalOverrideHidOperator) obj;
				// Assignments whose right side refers back to their own left side are not
				// re-evaluated, which keeps the re-evaluation from looping on itself.
				boolean selfAssignment = XUtils.isAssignmentOverride(candidate)
					&& HidUtils.isHid(candidate.getLHValue())
					&& XUtils.refersTo((IHid) candidate.getLHValue(),
						candidate.getFirstRHValue());
				if (!selfAssignment)
					ELUtils.evaluateHidObject(
						(IHidObject) candidate,
						(IHidEvaluator) candidate.getOverrideEvaluator(),
						(BitVectorContext) null, evaluationGuardian.copy());
			}
		}

		return ELParamValueScope.EMPTY;
	}

	private ELParamValueScope evaluateWithOverrideRemoved(IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian evaluationGuardian,
			IRfNamedElement declarationContext) {
		if (!(evaluator instanceof XValueHolder))
			return ELParamValueScope.EMPTY;

		XValueHolderFactory factory = evaluationGuardian.getFactory();
		// Assignment operator wrapping the left-hand value
		RfHidOperator overrideExpr = RfHidOperator.create(
			497, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			"=", this.getOccurrence(), macroZone);
		overrideExpr.addLHValue(this.lhValue);
		XInstValueHolder.XEvalOverrideHidOperator overrideExprWrapper = new XInstValueHolder.XEvalOverrideHidOperator(
			(XValueHolder) evaluator, overrideExpr, null);
		BitVectorContext assignContext = obtainBitVectorContext(context,
			declarationContext, false);
		IELParamValue lvalue = XUtils.getScopeValue(ELUtils.evaluateHidObject(lhValue,
			evaluator, assignContext, evaluationGuardian));
		if (ELUtils.isEmptyParamValue(lvalue)) {
			evaluationGuardian.logError("Fail to evaluate '" + this.lhValue
				+ "' in scope of '" + evaluator + "' (id:0038)");
		}
		int reference = factory.getIndex(XUtils.unwrapValue(lvalue, true), false);
		// After removal the remaining overrides of the same reference are re-evaluated; unlike
		// adding, no self-assignment filter is applied here.
		factory.releaseAlt(overrideExprWrapper);
		// Update all the references to this object to reevaluate their associated objects
		Collection<?> overrideExprs = factory.getOverrides(reference);
		if (overrideExprs != null && !overrideExprs.isEmpty()) {
			for (Object obj : overrideExprs) {
				XInstValueHolder.XEvalOverrideHidOperator candidate = (XInstValueHolder.XEvalOverrideHidOperator) obj;
				ELUtils.evaluateHidObject(
					(IHidObject) candidate,
					(IHidEvaluator) candidate.getOverrideEvaluator(),
					(BitVectorContext) null, evaluationGuardian.copy());
			}
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * Does evaluation for logical and/or operator.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       Has bit vector context
	 * @param declarationContext
	 *       Context declaration
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateLogicalAndOr(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {

		// Evaluate left operand
		BitVectorContext opContext = this.obtainBitVectorContext(context,
			declarationContext, false);

		ELParamValueScope lhVScope = evaluateOperand(this.lhValue, evaluator,
			opContext, evaluationGuardian);
		if (ELUtils.isEmptyScope(lhVScope)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.EMPTY;
		}

		DVTNumber lhVBV = getNumber(XUtils.getScopeValue(lhVScope));
		if (DVTNumber.isNullOrUndefined(lhVBV)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.EMPTY;
		}

		boolean isUnknown = lhVBV.hasUnknownBits();
		boolean lhvTrue = !isUnknown && !DVTNumber.valueEquals(lhVBV, VlogBitVector.ZERO_BIT);

		// Handle true || unknown cases
		if (operatorType == 481 && lhvTrue) {
			VlogBitVector resultBV = VlogBitVector.ONE_BIT;
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
				(context != null) ? context.resolveNumber((DVTNumber) resultBV) : resultBV));
		}

		// Handle false && unknown cases
		if (operatorType == 480 && !lhvTrue && !isUnknown) {
			VlogBitVector resultBV = VlogBitVector.ZERO_BIT;
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
				(context != null) ? context.resolveNumber((DVTNumber) resultBV) : resultBV));
		}

		ELParamValueScope rfvScope = evaluateRHValue(evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isEmptyScope(rfvScope)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.EMPTY;
		}

		DVTNumber rhVBV = getNumber(XUtils.getScopeValue(rfvScope));
		if (DVTNumber.isNullOrUndefined(rhVBV)) {
			evaluationGuardian.logError("Fail to evaluate and/lor operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.EMPTY;
		}

		isUnknown = rhVBV.hasUnknownBits();
		boolean rhVTrue = !isUnknown && !DVTNumber.valueEquals(rhVBV, VlogBitVector.ZERO_BIT);

		// For '||' a known-true right operand wins over an unknown left one; otherwise unknown
		// bits of both operands are merged, and a null merge means both operands are known and
		// false, giving 0.
		if (operatorType == 481) {
			DVTNumber resultBV = rhVTrue ? VlogBitVector.ONE_BIT
				: DVTNumber.combineUnknown(lhVBV, rhVBV);

			resultBV = (resultBV == null) ? VlogBitVector.ZERO_BIT : resultBV;
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
				(context != null) ? context.resolveNumber(resultBV) : resultBV));
		}

		// For '&&' a known-zero right operand wins over an unknown left one; a null merge means
		// both operands are known and true, giving 1.
		if (operatorType == 480) {
			DVTNumber resultBV = !rhVTrue && !isUnknown ? VlogBitVector.ZERO_BIT
				: DVTNumber.combineUnknown(lhVBV, rhVBV);

			resultBV = (resultBV == null) ? VlogBitVector.ONE_BIT : resultBV;
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(
				(context != null) ? context.resolveNumber(resultBV) : resultBV));
		}

		evaluationGuardian.logError("Fail to evaluate lor/land operator");
		return ELParamValueScope.EMPTY;
	}

	/**
	 * Interpret inside expressions.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateInside(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {

		//First operand: Interpret operand
		BitVectorContext opContext = this.obtainBitVectorContext(context,
			declarationContext, false);

		ELParamValueScope lvalueScope = evaluateOperand(this.lhValue, evaluator,
			opContext, evaluationGuardian);
		if (ELUtils.isEmptyScope(lvalueScope)) {
			return ELParamValueScope.EMPTY;
		}
		// An unknown tested value makes the whole inside expression X without looking at the set
		// items.
		if (lvalueScope.isUnknown()) {
			return ELParamValueScope.of(ELParamValues.ParamValueNumber
				.ofNumber(VlogBitVector.X_BIT));
		}

		// Interpret the second operand
		if ((rhValues instanceof RfHidOperator)
			&& ((RfHidOperator) rhValues).isInsideSet()) {
			IELParamValue res = ELParamValues.ParamValueNumber
				.ofNumber(VlogBitVector.ZERO_BIT);
			for (IHidObject insideItem : ((RfHidOperator) rhValues)
				.getRHValues()) {
				// Items with operator type 461 are ranges whose bounds may be '$'; any other item
				// is compared directly with the tested value.
				if ((insideItem instanceof RfHidOperator) && ((RfHidOperator) insideItem)
					.getOperatorType() == 461) {
					IHidObject lhIns = ((RfHidOperator) insideItem).lhValue;
					ELParamValueScope ivalLVal;
					DVTNumber expectedMax = XUtils.getScopeValue(lvalueScope).getNumber();
					// A '$' lower bound is replaced by the minimum of the tested operand's type:
					// for a signed 8-bit operand this is -2^7 = -128, for an unsigned one it is 0.
					if (lhIns instanceof HidImplicit
						&& ((HidImplicit) lhIns).isDollar()
						&& expectedMax instanceof VlogBitVector) {
						// Calculate min(op_type)
						boolean signed = expectedMax.isSigned();
						int width = expectedMax.getWidth();
						BigInteger iMin = signed
							? VlogBitVector.powerOfTwo(width - 1).negate() : BigInteger.ZERO;
						ivalLVal = ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.createWithValue(signed, width - 1, 0, iMin)));
					} else {
						// Evaluate first operand of expression
						BitVectorContext insideContext = copyBitVectorContext(context);
						insideContext.convertScope(lvalueScope);
						ivalLVal = evaluateOperand(lhIns, evaluator, insideContext, evaluationGuardian);
						if (ELUtils.isEmptyScope(ivalLVal)) {
							evaluationGuardian.logError("Fail to evaluate inside operand '"
								+ lhIns + "'");
							return ELParamValueScope.EMPTY;
						}
					}
					// An unknown bound makes the whole result X, even when a later item would
					// match.
					if (ivalLVal.isUnknown())
						return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.X_BIT));

					IHidObject rhOHigh = ((RfHidOperator) insideItem)
						.getFirstRHValue();
					ELParamValueScope ivalLHgh;
					// A '$' upper bound is replaced by the maximum of the tested operand's type:
					// for a signed 8-bit operand maxUnsigned(7) = 127, for an unsigned one
					// maxUnsigned(8) = 255.
					if (rhOHigh instanceof HidImplicit
						&& ((HidImplicit) rhOHigh).isDollar()
						&& expectedMax instanceof VlogBitVector) {
						// Calculate max(op_type)
						boolean signed = expectedMax.isSigned();
						int width = expectedMax.getWidth();
						BigInteger iMaxuns = signed
							? VlogBitVector.lowBitsMask(width - 1)
							: VlogBitVector.lowBitsMask(width);
						ivalLHgh = ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.createWithValue(signed, width - 1, 0, iMaxuns)));
					} else {
						// Evaluate second operand of expression
						BitVectorContext insideContext = copyBitVectorContext(context);
						insideContext.convertScope(lvalueScope);
						ivalLHgh = evaluateOperand(rhOHigh, evaluator, insideContext, evaluationGuardian);
						if (ELUtils.isEmptyScope(ivalLHgh)) {
							evaluationGuardian.logError("Fail to evaluate inside operand '"
								+ rhOHigh + "'");
							return ELParamValueScope.EMPTY;
						}
					}
					if (ivalLHgh.isUnknown())
						return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.X_BIT));

					// Evaluate range expression
					if (DVTNumber.greaterEqual(lvalueScope.getNumber(), ivalLVal.getNumber())
						&& DVTNumber.lessEqual(lvalueScope.getNumber(),
						ivalLHgh.getNumber())) {
						res = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
						break;
					}
				} else {
					// Evaluate the second operand
					ELParamValueScope inItemScope = evaluateOperand(insideItem,
						evaluator, opContext, evaluationGuardian);
					if (ELUtils.isEmptyScope(inItemScope)) {
						evaluationGuardian.logError("Fail to evaluate inside operand '"
							+ insideItem + "'");
						return ELParamValueScope.EMPTY;
					}

					if (inItemScope.isUnknown()) {
						return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(VlogBitVector.X_BIT));
					}

					// Match in array
					IELParamValue match = null;
					// An array item matches when any of its elements matches the tested value; any
					// other item is compared with the caller's context.
					if (XUtils.getScopeValue(inItemScope) instanceof XArrayValueHolder) {
						match = ((XArrayValueHolder) XUtils.getScopeValue(inItemScope))
							.containsItemValue(XUtils.getScopeValue(lvalueScope));
					} else {
						// Simple matching
						match = XUtils.getScopeValue(lvalueScope).compareEq(
							XUtils.getScopeValue(inItemScope), context);
					}
					// Any comparison result that is not false counts as a match, so an unknown
					// comparison result also yields 1.
					if (!ELUtils.isFalse(match)) {
						res = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
						break;
					}
				}
			}
			return ELParamValueScope.of(res);
		}

		evaluationGuardian.logError("Fail to evaluate inside operator");
		return ELParamValueScope.EMPTY;
	}

	/**
	 * Evaluate reduction operations
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A constant
	 */
	private ELParamValueScope evaluateReduction(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue,
			evaluator,
			this.obtainBitVectorContext(context, declarationContext, false),
			evaluationGuardian);
		if (ELUtils.isEmptyScope(lvalueScope)) {
			return ELParamValueScope.EMPTY;
		}

		// The operand goes through evaluateOperation with no second operand; only the INVALID
		// instance counts as failure.
		DVTNumber result = this.evaluateOperation(context, this.copyBitVectorContext(context),
			XUtils.getScopeValue(lvalueScope), null, evaluationGuardian);
		if (result == DVTNumber.UNDEFINED) {
			evaluationGuardian.logError("Fail to evaluate reduction expression");
			return ELParamValueScope.EMPTY;
		}

		return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(result));
	}

	/**
	 * Evaluates shift operations.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The bit vector context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A value corresponding to the shift operation
	 */
	private ELParamValueScope evaluateShift(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		BitVectorContext opContext = this.copyBitVectorContext(context);
		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue, evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isEmptyScope(lvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate shift operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.EMPTY;
		}

		ELParamValueScope rvalueScope = this.evaluateRHValue(evaluator,
			this.obtainBitVectorContext(context, declarationContext, false),
			evaluationGuardian);
		if (this.hasRHValues() && ELUtils.isEmptyScope(rvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate shift operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.EMPTY;
		}
		rvalueScope = ELParamValueScope.of(ELParamValues.ParamValueNumber
			.ofNumber(DVTNumber.normalize(rvalueScope.getNumber())));

		// Do the operation
		DVTNumber lvalNumber = lvalueScope.getNumber();
		DVTNumber rvalNumber = rvalueScope.getNumber();
		DVTNumber auxRes = null;
		boolean auxOpNeeded = false;

		BigInteger rValNoAsInt = rvalNumber.bigIntegerValue();

		switch (this.operatorType) {
		case 469:
			try {
				if (!rvalNumber.hasUnknownBits())
					auxRes = DVTNumber.shiftRight(lvalNumber,
						rValNoAsInt.intValueExact(), false);
				else
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.ofMaskType((DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				auxRes = VlogBitVector.ZERO_BIT;
			}
			break;

		case 470:
		case 508:
			try {
				if (!rvalNumber.hasUnknownBits())
					// Shift amounts wider than 26 bits are clamped to 2^26
					auxRes = DVTNumber.shiftLeft2(lvalNumber,
						rValNoAsInt.bitLength() > 26 ? 67108864 : rValNoAsInt.intValueExact());
				else
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.ofMaskType((DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				evaluationGuardian.logWarning("Overflow on shift left operation.");
				auxRes = VlogBitVector.ZERO_BIT;
			}
			break;

		case 507:
			try {
				if (!rvalNumber.hasUnknownBits())
					auxRes = DVTNumber.shiftRight(lvalNumber,
						rValNoAsInt.intValueExact(), true);
				else
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.ofMaskType((DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) ? MaskType.UNKNOWN
							: MaskType.X, lvalNumber.getWidth())));
			} catch (ArithmeticException ex) {
				auxRes = VlogBitVector.ZERO_BIT;
			}
			break;

		case 517:
		case 519:
			// For these shifts only a fully unknown amount gives an all-unknown result; a partly
			// unknown amount still goes through the shift helper, and the result is further
			// processed by the auxiliary operation on the operand scope.
			if (DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) {
				auxRes = VlogBitVector.ofMaskType(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftLeftWidth(lvalNumber, rvalNumber.intValue2(),
					lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		case 518:
			if (DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) {
				auxRes = VlogBitVector.ofMaskType(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftRightWidth(lvalNumber, rvalNumber.intValue2(),
					false, lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		case 520:
			if (DVTNumber.toCondition(rvalNumber) == VlogBitVector.UNKNOWN_BIT) {
				auxRes = VlogBitVector.ofMaskType(MaskType.UNKNOWN,
					lvalNumber.getWidth());
			} else {
				auxRes = DVTNumber.shiftRightWidth(lvalNumber, rvalNumber.intValue2(),
					true, lvalNumber.getWidth());
			}
			auxOpNeeded = true;
			break;

		default:
			break;
		}

		// The result is sized by the caller's context when there is one, otherwise kept at the
		// width the shift produced.
		IELParamValue result = ELParamValues.ParamValueNumber
			.ofNumber((context != null) ? context.resolveNumber(auxRes) : auxRes);
		if (auxOpNeeded) {
			// Do an auxiliary operation
			return lvalueScope.apply(this, result, auxOpNeeded ? 1 : 0, evaluator, lhValue,
				evaluationGuardian);
		} else {
			return ELParamValueScope.of(result);
		}
	}

	/**
	 * Evaluates power operations.
	 *
	 * @param evaluator
	 *       The evaluator
	 * @param context
	 *       The evaluation context
	 * @param declarationContext
	 *       The declaration context
	 * @param evaluationGuardian
	 *       The guardian
	 * @return A value representing the power operation
	 */
	private ELParamValueScope evaluatePower(IHidEvaluator evaluator,
			BitVectorContext context, IRfNamedElement declarationContext,
			IHidEvaluationGuardian evaluationGuardian) {
		BitVectorContext opContext = this.copyBitVectorContext(context);
		// The copied context keeps only the caller's self-determined flag, and a missing caller
		// context means not self-determined.
		opContext.setSelfDetermined(context != null && context.isSelfDetermined());

		ELParamValueScope lvalueScope = this.evaluateOperand(this.lhValue, evaluator, opContext,
			evaluationGuardian);
		if (ELUtils.isEmptyScope(lvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate power operand '"
				+ this.lhValue + "'");
			return ELParamValueScope.EMPTY;
		}

		ELParamValueScope rvalueScope = this.evaluateRHValue(evaluator, opContext, evaluationGuardian);
		if (this.hasRHValues() && ELUtils.isEmptyScope(rvalueScope)) {
			evaluationGuardian.logError("Fail to evaluate power operand '"
				+ this.rhValues.get(0) + "'");
			return ELParamValueScope.EMPTY;
		}

		// IEEE Std 1800-2012 in section "11.4.3 Arithmetic operators" says:
		// "The precision of the result shall be the precision of the base operand."

		DVTNumber auxRes = DVTNumber.power(lvalueScope.getNumber(),
			rvalueScope.getNumber(), lvalueScope.getNumber().getWidth(), false);
		return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber((context != null) ? context
			.resolveNumber(auxRes) : auxRes));
	}


	protected ELParamValueScope evaluateAssignment(IHidEvaluator evaluator, boolean reevaluation, BitVectorContext contextCtor, IRfNamedElement element, IHidEvaluationGuardian guardian) {
		try {
			guardian.setAssignment(true);
			BitVectorContext assignCtor = obtainBitVectorContext(contextCtor, element, false);

			IHidObject rhsHid = this.rhValues.get(0);

			XValueHolderFactory vhFactory = guardian.getFactory();
			
			//nonblocking clocking block value assignment
			boolean valueSource = isValueSource(rhsHid);
			boolean interpreter = evaluator.isInterpreter();
			if (interpreter && valueSource){
				ParserPath path = vhFactory.getParserPath();
				// A clocking-block source is sampled in the re-NBA region rather than now, so the
				// right-hand side is re-evaluated inside the callback with a fresh guardian copy;
				// the caller gets SCHEDULED instead of a value.
				guardian.callbackDelayedAssign(XUtils.minusOne, XSimRegion.XRegionKind.ReNBA, () -> {
					vhFactory.setParserPath(path);
					vhFactory.setLine(line);
					ELParamValueScope scope = evaluateRHValue(evaluator, assignCtor, guardian.copy());
					final IHidEvaluator vh = XUtils.getScopeEvaluator(scope);
					String varName = XUtils.getHidName((IHid)rhsHid);
					// Outside linter mode the delayed assignment is dropped when the clocking
					// holder has no record of the sampled signal name, so nothing is written for
					// an undriven clocking signal.
					if (!guardian.isLinterStaticAnalysisMode() && vh instanceof XInstValueHolder.XClockingValueHolder && !(((XInstValueHolder.XClockingValueHolder)vh).checkAndMarkDirty(varName, false))){
						return;
					}
					IELParamValue rhv = XUtils.getScopeValue(scope);
					evaluateAsLHValue(this.lhValue, evaluator, null, guardian.copy()).apply(this, rhv, 1, evaluator, lhValue, guardian.copy());
				}
				);
				return ELParamValueScope.NOT_SET;
			}

			// The LHS flag is set only while the left side is evaluated and restored in finally,
			// so the right side is evaluated with the caller's setting even when evaluation
			// throws.
			boolean restore = guardian.setLHS(true);
			ELParamValueScope lhsScope;
			try {
				lhsScope = evaluateAsLHValue(this.lhValue, evaluator, assignCtor, guardian);
				if (ELUtils.isEmptyScope(lhsScope)) {
					return ELParamValueScope.EMPTY;
				}
			} finally {
				guardian.setLHS(restore);
			}

			// A procedural continuous assign is recorded as an override on a shallow copy whose
			// qualifier is swapped to the processed form, so re-running the copy takes the
			// ordinary path and does not register itself again.
			if (this.hasQualifier(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER) && (evaluator instanceof XValueHolder)) {
				XInstValueHolder overridedh = ((XValueHolder) evaluator).getInstanceHolder();
				HidOperator clmp = this.shallowCopy();
				clmp.removeQualifier(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER);
				clmp.addQualifier(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
				vhFactory.forceAlt(new XInstValueHolder.XEvalOverrideHidOperator((XValueHolder) evaluator, clmp, overridedh != null ? overridedh.getParserPath2() : null));
			}
			BitVectorContext ctor = null;
			// A stream concatenation target keeps the assignment context, because its width comes
			// from the stream rather than from the left-hand value; every other target sizes the
			// right side from the evaluated left value.
			if (HidUtils.isOperator(this.lhValue) && ((HidOperator)this.lhValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR && ((HidOperator)this.lhValue).isStreamConcatenation()){
				ctor = assignCtor;
			} else {
				ctor = XValueHolderFactory.createContext(XUtils.getScopeValue(lhsScope), this.rhValues.get(0), element);
			}

			ELParamValueScope rhsScope = evaluateRHValue(evaluator, ctor, guardian);
			if (ELUtils.isEmptyScope(rhsScope)) {
				return ELParamValueScope.EMPTY;
			}

			// Drive strength is normalised before the assignment: assign-signal targets get assign
			// strength, signal targets keep the value's own strength, and all other targets get
			// default strength.
			rhsScope = transformDriveStrength(rhsScope, XUtils.isGateScope(lhsScope), XUtils.isTranSwitchScope(lhsScope));
			boolean procclockblock = false;
			// When the left side resolves to a clocking holder, the clocking signal name is
			// registered so that later delayed reads of it pass the hasSignal check;
			// procclockblock then keeps the write from being rescheduled as a plain nonblocking
			// assignment.
			if (!guardian.isLinterStaticAnalysisMode() && interpreter && (this.lhValue instanceof RfHid || this.lhValue instanceof RfHidAccess) && (lhsScope.evaluator instanceof XInstValueHolder.XClockingValueHolder)) {
				Hid hid = XUtils.asHid(this.lhValue);
				hid = findClockingBlockHid((hid));
				if (isValueSource(hid)) {
					((XInstValueHolder.XClockingValueHolder) lhsScope.evaluator).addForcedName(XUtils.getHidName((IHid) hid));
					procclockblock = true;
				}
			} else if (!guardian.isLinterStaticAnalysisMode() && interpreter && (this.lhValue instanceof RfHid||this.lhValue instanceof RfHidAccess) && this.hasQualifier(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER) && !(this.rhValues.get(0) instanceof RfHid && ((RfHid)this.rhValues.get(0)).getName().startsWith("<"))){
				XInstValueHolder inst = findInstValueHolder(lhsScope.evaluator);
				Hid ihid = XUtils.asHid(this.lhValue);
				ihid = findInterfaceFieldHid(ihid);
				if (inst != null && ihid != null) {
					for (XInstValueHolder.XEvalOverrideHid oh : inst.getNameScopeHids(XUtils.getHidName((IHid)ihid), ihid.getOffset(), ihid.getLine())){
						IHidObject lhshid = oh;
						// For an access chain the left side is copied upwards and the access whose
						// parent has the interface name gets the override hid as its parent, so
						// the original chain is not changed.
						if (ihid != this.lhValue){//access chain case
							String ifname = XUtils.getHidName((IHid)ihid);
							if (this.lhValue instanceof Hid){
								RfHid hidcp = ((RfHid)this.lhValue).upwardsCopy(true);
								HidAccess access = hidcp.getParentAccess();
								while (access != null){
									Hid hh = access.getParentHid();
									if (hh != null){
										if (hh.getName().equals(ifname)){
											access.setParentHid(oh);
											break;
										}
									} else {
										// A chain ending without a parent hid before the interface
										// name is found is logged, and the partly rewired copy is
										// still assigned.
										guardian.logError("Fail to evaluate clocking block port");
										break;
									}
									access = hh.getParentAccess();
								}
								lhshid = hidcp;
							} else {
								HidAccess ac = ((RfHidAccess)this.lhValue).upwardsCopy(true);
								HidAccess access = ac;
								while (access != null){
									Hid hh = access.getParentHid();
									if (hh != null){
										if (hh.getName().equals(ifname)){
											access.setParentHid(oh);
											break;
										}
									} else {
										guardian.logError("Fail to evaluate clocking block port");
										break;
									}
									access = hh.getParentAccess();
								}
								lhshid = ac;
							}
						}
						evaluateAsLHValue(lhshid, evaluator, assignCtor, guardian.copy()).apply(this, XUtils.getScopeValue(rhsScope), 1, evaluator, lhshid, guardian.copy());
					}
				}
			}

				// A clocking-block write already handled above is not also queued as an NBA. The
				// value is taken now and only the store is delayed, so later changes to the right
				// side do not affect it.
				boolean nazn = this.isNBAssignment() && !procclockblock;
				if (interpreter && nazn) {
					ParserPath path = vhFactory.getParserPath();
					IELParamValue val = XUtils.getScopeValue(rhsScope);
					ELParamValueScope lhss = lhsScope;
					guardian.callbackDelayedAssign(XUtils.minusOne, XSimRegion.XRegionKind.NBA, () -> {
						vhFactory.setParserPath(path);
						vhFactory.setLine(line);
						lhss.apply(this, val, 1, evaluator, this.lhValue, guardian.copy());
					});
					return ELParamValueScope.NOT_SET;
				}
				// A force is stored as an override on a copy with the processed qualifier, so the
				// forced value can be applied again later; the immediate assignment below still
				// happens.
				if (interpreter && this.isForce() && (evaluator instanceof XValueHolder)){
					ParserPath path = vhFactory.getParserPath();
					HidOperator clmp = this.shallowCopy();
					clmp.removeQualifier(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
					clmp.addQualifier(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
					vhFactory.force(new XInstValueHolder.XEvalOverrideHidOperator((XValueHolder) evaluator, clmp, path));
				}
				// A reevaluation assigns with strength 2 and a first evaluation with strength 1.
				int strength = reevaluation ? 2 : 1;
				return lhsScope.apply(this, XUtils.getScopeValue(rhsScope), strength, evaluator, this.lhValue, guardian);
			} finally {
			// The assignment flag is always cleared, including after the early SCHEDULED and
			// INVALID returns.
			guardian.setAssignment(false);
		}
	}

	/**
	 * The assign-strength check comes first, so an assign-signal target gets assign strength even
	 * when it is also a signal.
	 */
	protected ELParamValueScope transformDriveStrength(ELParamValueScope elps, boolean rhsignal, boolean assignsignal){
		if (ELUtils.isEmptyScope(elps)) {
			return elps;
		}
		if (assignsignal) {
			return ELParamValueScope.create(IELParamValue.promoteSupplyToStrong(elps.value), elps.evaluator);
		}
		if (rhsignal) {
			return elps;
		}
		return ELParamValueScope.create(IELParamValue.stripNonDriveMasks(elps.value), elps.evaluator);
	}

	private XInstValueHolder findInstValueHolder(IHidEvaluator vh){
		if (vh instanceof XInstValueHolder) {
			return ((XInstValueHolder) vh);
		} else if ((vh instanceof XValueHolder) && ((XValueHolder) vh).getInstanceHolder() != null) {
			return ((XValueHolder) vh).getInstanceHolder();
		}
		return null;
	}
	
	/**
	 * Walks up the parents and returns the hid directly under a clocking block, or the parent when
	 * that parent is a field declared in a clocking block. Returns null when the chain ends with
	 * neither, so callers must handle a null result.
	 */
	private static Hid findClockingBlockHid(Hid contexthid){
		Hid hid = contexthid;
		while (hid.getParentHid() != null) {
			Hid phid = hid.getParentHid();
			if (phid.getElement() instanceof RfClockingBlock) {
				return hid;
			} else if (phid.getElement() instanceof IRfFieldElement && phid.getElement().getEnclosingScope() instanceof RfClockingBlock) {
				return phid;
			}
			hid = phid;
		}
		return null;
	}
	
	/**
	 * Returns the first hid, starting with the given one, that is a field of an interface, or null
	 * when there is none.
	 */
	private static Hid findInterfaceFieldHid(Hid contexthid){
		Hid phid = contexthid;
		do {
			if (phid.getElement() instanceof RfField && (phid.getElement().getEnclosingScope() instanceof RfInterface)) {
				return phid;
			}
			phid = phid.getParentHid();
		} while (phid != null);
		return null;
	}

	private static boolean isValueSource(IHidObject valueHid){
		return (XUtils.isClockingInput(valueHid) || XUtils.isClockingInout(valueHid));
	}

	/**
	 * When isLhv is true the roles are swapped: the first right-hand operand is the target and
	 * lhValue gives the value. An implicit target cannot be assigned and gives INVALID.
	 */
	private ELParamValueScope evaluateContinuousOperand(IHidEvaluator vh, boolean isLhv, IRfNamedElement context,
			BitVectorContext bitvecCtor, IHidEvaluationGuardian ge) {
		IHidObject op = this.rhValues.get(0);
		if (isLhv) {
			if (HidUtils.isHidImplicit(op)) {
				return ELParamValueScope.EMPTY;
			}
			ELParamValueScope lhsScope = evaluateAsLHValue(
					op,	vh, obtainBitVectorContext(bitvecCtor, context, false), ge);
			if (ELUtils.isEmptyScope(lhsScope)) {
				return ELParamValueScope.EMPTY;
			}

			BitVectorContext contextCtor = XValueHolderFactory.createContext(XUtils.getScopeValue(lhsScope), this.lhValue, context);
			ELParamValueScope rhsScope = evaluateOperand(this.lhValue, vh, contextCtor, ge);
			if (ELUtils.isEmptyScope(rhsScope)) {
				return ELParamValueScope.EMPTY;
			}

			return lhsScope.apply(this, XUtils.getScopeValue(rhsScope), 1, vh,
					op, ge);
		} else {
			ELParamValueScope lhsScope = evaluateAsLHValue(this.lhValue, vh, obtainBitVectorContext(bitvecCtor, context, false), ge);
			if (ELUtils.isEmptyScope(lhsScope)) {
				return ELParamValueScope.EMPTY;
			}

			BitVectorContext contextCtor = XValueHolderFactory.createContext(XUtils.getScopeValue(lhsScope), op, context);

			ELParamValueScope rhsScope = evaluateRHValue(vh, contextCtor, ge);
			if (ELUtils.isEmptyScope(rhsScope)) {
				return ELParamValueScope.EMPTY;
			}

			return lhsScope.apply(this, XUtils.getScopeValue(rhsScope), 1, vh,
					this.lhValue, ge);
		}
	}

	/**
	 * The given context is reused only when it is valid; otherwise a new context is built for the
	 * element.
	 */
	private static BitVectorContext obtainBitVectorContext(BitVectorContext contendtIn, IRfNamedElement context, boolean makeone){
		return (contendtIn != null && contendtIn.isValid()) ? contendtIn : BitVectorContext.forElement(context, makeone);
	}
	/**
	 * An XBitVectorContext is shared, not copied. A context owned by this operator becomes an
	 * empty sized context for the same element, and null gives an element-less empty context; the
	 * origin is kept in every case.
	 */
	private BitVectorContext copyBitVectorContext(BitVectorContext copeContext){
		BitVectorContext ct = null;
		if (copeContext == null){
			ct = BitVectorContext.forRange(0, false, null);
		} else if (copeContext instanceof XBitVectorContext){
			ct = copeContext;
		} else if (copeContext.isOwnedBy(this)){
			ct = BitVectorContext.forRange(0, false, copeContext.getScopeElement());
		} else {
			ct = copeContext.deriveRange(false);
		}
		ct.setOrigin(copeContext == null ? null : copeContext.getOrigin());
		return ct;
	}
	private IELParamValue evaluateRangeConcatenation(IHidEvaluator vh, boolean lhs, BitVectorContext ctor, IHidEvaluationGuardian ge){
		IRfNamedElement context = ctor == null ? null : ctor.getScopeElement();

		IELParamValue lhvp = lhs ? XUtils.getScopeValue(evaluateOperandForSize(this.lhValue, vh, ge, context)) : XUtils.getScopeValue(evaluateOperand(this.lhValue, vh,
				obtainBitVectorContext(ctor, context, false), ge));
		// The left value must be range-selectable, since the right operand is applied to it as a
		// computed select.
		if (ELUtils.isEmptyParamValue(lhvp) || !(lhvp.getNumber() instanceof IDVTRangeSelectable)) {
			ge.logError("Fail to create range concatenation");
			return IELParamValue.EMPTY;
		}
		XComputedSelect cs = XValueHolderFactory.computeSelect(this.getFirstRHValue(), vh, ge, false, context, null);
		XSelectProxy sp = new XSelectProxy(lhvp, cs, ctor, ge);
		lhvp = XValueHolderFactory.selectValue(sp, lhs, LanguageKind.VLOG);
		return lhvp;
	}
	
	/**
	 * Convert an {@link IELParamValue} to a VlogBitVector
	 */
	protected DVTNumber getNumber(IELParamValue elpv) {
		if (elpv == null) {
			return null;
		} else if (elpv instanceof IELParamValue.NullXValue) {
			// Null values and value holders are reduced to single bits: X stays X, zero becomes 0
			// and any other value becomes 1.
			return VlogBitVector.ZERO_BIT; // null is interpreted as bit-0
		} else if (elpv instanceof XValueHolder) {
			return elpv.hasXZ() ? VlogBitVector.X_BIT
					: elpv.isFalse() ? VlogBitVector.ZERO_BIT
							: VlogBitVector.ONE_BIT;
		} else {
			return elpv.getNumber();
		}
	}

	@Override
	public HidAccess getHidAccess(IHidObject lhs, int base) {
		HidAccess dharhs = null;
		if (HidUtils.isHidAccess(lhs) && ((HidAccess) lhs).isSelect()) {
			HidAccess oldHidAccess = (HidAccess)lhs;
			dharhs = oldHidAccess.deepCopy();
			dharhs.setParentHid(oldHidAccess.getParentHid());
			List<IHidObject> selects = dharhs.getSelects();
			IHidObject lastSelect;
			// A trailing +: or -: part select is replaced by the base index, not stacked under it.
			// Integer.MAX_VALUE as base means no index is added.
			if (!selects.isEmpty() && ((lastSelect = selects.get(selects.size()-1)) instanceof RfHidOperator)
					&& (((RfHidOperator)lastSelect).isMinusIndexPartSelect() || ((RfHidOperator)lastSelect).isPlusIndexPartSelect())){
				RfHidImplicit select = STransformer.makeStandInImplicit(String.valueOf(base), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
				selects.set(selects.size()-1, select);
				dharhs.setSelectsContainer(OptimizedUtils.listContainerCreate(selects, true));
			} else {
				if (base != Integer.MAX_VALUE) {
					dharhs.addSelect(RfHidImplicit.makeImplicit(Integer.toString(base), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
				}
			}
		} else if (HidUtils.isHid(lhs)) {
			List<IHidObject> selects = base == Integer.MAX_VALUE ? 
					Collections.<IHidObject> emptyList() : 
						Collections.<IHidObject> singletonList(RfHidImplicit.makeImplicit(Integer.toString(base),
							IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
			// Without an index the new access gets offset 0; with an index it gets
			// Integer.MIN_VALUE.
			dharhs = new RfHidAccess(base == Integer.MAX_VALUE ? 0 : Integer.MIN_VALUE, selects, null);

			dharhs.setParentHid((Hid)lhs);
		}
		return dharhs;
	}
	
	private DVTNumber evaluateConcatenationWidth(IHidEvaluator evaluator, BitVectorContext contextCtor, IHidEvaluationGuardian guardian, IRfNamedElement context, ListContainer<IHidObject> contained, int[] totalSize) {
		// An empty list, or a leading nested operator that cannot be evaluated, cannot be sized
		// and throws.
		if ((contained == null) || contained.isEmpty()) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		if ((contained.get(0) instanceof RfHidOperator)) {
			RfHidOperator nestedOp = (RfHidOperator)contained.get(0);
			if (nestedOp.isWithKeyword()) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			if (nestedOp.hasRHValues()) {
				IHidObject innerOp = nestedOp.rhValues.get(0);
				if ((innerOp instanceof RfHidOperator) && (((RfHidOperator)innerOp).isWithKeyword())) {
					throw new UnknownHidObjectEvaluationException(this);
				}
			}
		}
		DVTNumber result = VlogBitVector.ZERO_BIT;
		IHidObject head = contained.get(0);
		if (((head instanceof RfHidOperator)) && (((RfHidOperator)head).isStreamConcatenation())) {
			DVTNumber headResult = evaluateConcatenationWidth(evaluator, contextCtor, guardian, context, ((RfHidOperator)head).rhValues, totalSize);
			if (DVTNumber.isNullOrUndefined(headResult)) {
				return headResult;
			}
			// For a left-shift stream the slice size must be positive; with a size of zero or less
			// an error is logged and the unsplit result is returned.
			boolean sliceSize = ((RfHidOperator)head).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
			if (sliceSize) {
				int size = resolveOperandWidth(evaluator, guardian, context, ((RfHidOperator)head).rhValues);
				if (size <= 0) {
					guardian.logError("Negative or zero stream concatenation slice size is not allowed.");
					return headResult;
				}
				headResult = splitIntoChunks(headResult, size);
			}
			return headResult;
		}
		ListContainer<IHidObject> streamcontained = (ListContainer<IHidObject>)contained.get(0);
		if (((contained instanceof RfHidOperator)) && (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR == ((HidOperator)contained).getOperatorKind())) {
			streamcontained = ((RfHidOperator)contained.get(0)).getRHValues();
		}
		// Three operands with a replication marker in the middle are the replication form and are
		// evaluated as a whole.
		if (streamcontained.size() == 3) {
			IHidObject s = streamcontained.get(1);
			if ((HidUtils.isHidImplicit(s)) && (((IHidImplicit)s).isConcatenationReplication())) {
				IELParamValue repRes = evaluateReplication(evaluator, contextCtor, BitVectorContext.forElement(context, false), streamcontained, guardian);
				return ELUtils.isEmptyParamValue(repRes) ? DVTNumber.UNDEFINED : repRes.getNumber();
			}
		}
		// Operands are walked from last to first, so each result goes in the order
		// DVTNumber.concatenate builds it. Empty arrays add no bits, and totalSize[0] grows by
		// each operand's width, e.g. 8 and 4 bits add 12.
		for (int n = streamcontained.size() - 1; n >= 0; n--) {
			IHidObject co = streamcontained.get(n);
			IELParamValue elpv = XUtils.getScopeValue(evaluateOperand(co, evaluator, BitVectorContext.forElement(context, false), guardian));
			if (ELUtils.isEmptyParamValue(elpv)) {
				return elpv.getNumber();
			}
			if (((elpv instanceof XArrayValueHolder)) && (((XArrayValueHolder)elpv).isEmpty())) {
			}
			else {
				DVTNumber dvtn = elpv.getNumber();
				if (DVTNumber.isNullOrUndefined(dvtn)) {
					return DVTNumber.UNDEFINED;
				}
				VlogBitVector vbv = dvtn instanceof VlogBitVector ? (VlogBitVector) dvtn : dvtn.asBitVector();
				if (vbv == null) {
					return DVTNumber.UNDEFINED;
				}
				result = DVTNumber.concatenate(result, vbv);
				totalSize[0] += vbv.getWidth();
			}
		}
		return result;
	}



    /**
     * <p>
     * Evaluate an operator as LH value.
     * </p>
     * <p>
     * A stream concatenation is evaluated element by element, from the last element to the first one, and the
     * values are collected into a stream concatenation list. Any other operator is evaluated by the parent class
     * with the LHS flag set on the guardian.
     * </p>
     *
     * @param hidObject the current HID object
     * @param evaluator the evaluator
     * @param context the bit vector context
     * @param guardian the evaluation guardian
     * @return the evaluated scope, or null when an element of the stream concatenation cannot be evaluated
     */
    @Override
    public ELParamValueScope evaluateAsLHValue(IHidObject hidObject, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

        // stream concat
        if( HidUtils.isOperator(hidObject) && ((HidOperator)hidObject).isStreamConcatenation() ){
            HidOperator operator = (HidOperator) hidObject;
            ListContainer<IHidObject> rhValues = operator.getRHValues();
            if(rhValues == null || rhValues.isEmpty()) throw new UnknownHidObjectEvaluationException(this);
            if(rhValues.get(0) instanceof RfHidOperator) {
                RfHidOperator lhsOperator = (RfHidOperator) rhValues.get(0);
                if (lhsOperator.isWithKeyword()) {
                    // cannot evaluate an unresolved hid
                    throw new UnknownHidObjectEvaluationException(this);
                }
                if (lhsOperator.hasRHValues()) {
                    IHidObject tempObject = lhsOperator.rhValues.get(0);
                    if (tempObject instanceof RfHidOperator) {
                        if (((RfHidOperator) tempObject).isWithKeyword()) {
                            // cannot evaluate an operator on unresolved hid
                            throw new UnknownHidObjectEvaluationException(this);
                        }
                    }
                }
            }

            // Slice width defaults to 1. When there is more than one RH value, the last one gives
            // the width, either as a type or as a value. An undefined scope keeps the default of
            // 1.
            int remainingBitsCount = 1;
            if(rhValues.size() > 1){
                ELParamValueScope scope = evaluateOperand(rhValues.get(rhValues.size()-1), evaluator, context, guardian);
                if(ELUtils.isUndefined(scope)){
                    remainingBitsCount = 1;
                }
                else{
                    // a type operand gives the slice width from the type itself
                    if(scope.value instanceof ELParamValues.ParamValueType) {
                        remainingBitsCount = scope.value.getWidth();
                    } else {
                        remainingBitsCount = scope.getSize();
                    }
                }
            }

            // The first RH value holds the concatenated operand. When it is itself an operator,
            // its own RH values become the list to stream, replacing the outer list.
            IHidObject lhsObj = operator.getFirstRHValue();
            // stream concat on stream concat has no influence on lhs
            if(lhsObj instanceof RfHidOperator && ((RfHidOperator)lhsObj).isStreamConcatenation()){
                // A nested stream concatenation is evaluated on its own, so the slice width read
                // above is dropped.
                return evaluateAsLHValue(lhsObj, evaluator, context, guardian);
            }
            else if(lhsObj instanceof RfHidOperator){
                rhValues = ((RfHidOperator)lhsObj).getRHValues();
            }

            IRfNamedElement scope = context!=null
                    ? context.getScopeElement()
                    : null;
            List<IELParamValue> vlist = new ArrayList<IELParamValue>();

            // iterate backwards to evaluate the HID list
            for(int iObjCnt = rhValues.size()-1; iObjCnt >= 0; iObjCnt--){
                IHidObject childHid = rhValues.get(iObjCnt);
                ELParamValueScope scope1 = evaluateAsLHValue(childHid, evaluator, BitVectorContext.forElement(scope, false), guardian);
                if(ELUtils.isUndefined(scope1)){
                    // One undefined or discarded element makes the whole LH stream unusable, so
                    // null is returned here. Undefined members or array elements further down
                    // return UNDEFINED_SCOPE instead.
                    return null;
                }

                if (ELUtils.isEmptyParamValue(scope1.value)) {
                    return null;
                }

                // structure
                if(scope1.value instanceof XValueHolder && scope1.value.isCertain(true)){

                    XValueHolder itemHolder = (XValueHolder) scope1.value;

                    // A structure is flattened member by member. Each member gets its own HID
                    // access built on the child and is added to vlist in declaration order.
                    for (IRfNamedElement m : itemHolder.getNamedElement().xGetLocalMembers()) {
                        HidAccess node = this.getHidAccess(childHid, Integer.MAX_VALUE);

                        RfHid hid2 = RfHid.create(m.getName(), m, this.getOccurrence(), null);
                        node.addHid(hid2);
                        ELParamValueScope scope2 = evaluateAsLHValue(hid2, evaluator, BitVectorContext.forElement(scope, false), guardian);

                        if(ELUtils.isUndefined(scope2)){
                            return ELParamValueScope.ILLEGAL;
                        }
                        else{
                            vlist.add(scope2.value);
                        }
                    }
                }
                // array
                else if(scope1.value instanceof XArrayValueHolder){
                    XArrayValueHolder aHolder = (XArrayValueHolder)scope1.value;
                    // arrays with fixed bounds are expanded element by element
                    if (aHolder.isFixedSize() || (!aHolder.isDynamicArray() && !aHolder.isAssociativeArray())) {
                        {
                            int count = aHolder.getSize();

                            int firstIndex = aHolder.getLeftBound();

                            // The walk runs from the left bound toward the right bound. For [3:0],
                            // left is 3 and right is 0, so the increment is -1 and the indices
                            // visited are 3, 2, 1, 0. For [0:3] they are 0, 1, 2, 3. When left
                            // equals right the count is 1, so the direction does not matter.
                            int increment = (firstIndex < aHolder.getRightBound()) ? +1 : -1;
                            int index = firstIndex;

                            while (count > 0) {
                                count--;
                                HidAccess node = this.getHidAccess(childHid, index);

                                {
                                    ELParamValueScope scope2 = evaluateAsLHValue(node, evaluator, BitVectorContext.forElement(scope, false), guardian);
                                    if (ELUtils.isUndefined(scope2)) {
                                        return ELParamValueScope.ILLEGAL;
                                    }
                                    if (scope2.value instanceof XValueHolder
                                            && scope2.value.isCertain(true)) {
                                        for (IRfNamedElement m : ((XValueHolder) scope2.value).getNamedElement().xGetLocalMembers()) {
                                            // Each member works on a deep copy of the element
                                            // access, with the same parent. This keeps members
                                            // from stacking onto one shared access chain.
                                            HidAccess node2 = node.deepCopy();
                                            node2.setParentHid(node.getParentHid());

                                            RfHid hid2 = RfHid.create(m.getName(), m, this.getOccurrence(), null);
                                            node2.addHid(hid2);
                                            ELParamValueScope scope3 = evaluateAsLHValue(hid2, evaluator, BitVectorContext.forElement(scope, false), guardian);
                                            if (ELUtils.isUndefined(scope3)) {
                                                return ELParamValueScope.ILLEGAL;
                                            }
                                            else {
                                                vlist.add(scope3.value);
                                            }
                                        }
                                    } else {
                                        vlist.add(scope2.value);
                                    }
                                }

                                // Update index
                                index += increment;
                            }

                        }

                        // The array has already been expanded into vlist, so the whole-array add
                        // below must be skipped.
                        continue;
                    } else {

                        vlist.add(scope1.value);
                    }
                }
                // concat array
                else if(scope1.value instanceof ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList){
                    // A nested stream list is spliced in flat, not kept as one value.
                    vlist.addAll(((ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList)scope1.value).getParts());
                }
                // scalar
                else{
                    vlist.add(scope1.value);
                }
            }

            // The LT operator type is recorded in the resulting list together with the slice
            // width.
            boolean lTor = ((HidOperator)hidObject).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
            return ELParamValueScope.of(new ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList(lTor, vlist, remainingBitsCount));
        }

        // The LHS flag is set only for the parent evaluation. The finally block restores the
        // previous value, even when evaluation throws.
        boolean oldLhsSetting = guardian.setLHS(true);
        try{
            return super.evaluateAsLHValue(hidObject, evaluator, context, guardian);
        }
        finally{
            guardian.setLHS(oldLhsSetting);
        }
    }

    /*
     * Evaluates a stream concatenation and fits the result to the width of the context.
     */
    private IELParamValue evaluateStreamConcatenation(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, IRfNamedElement scope, ListContainer<IHidObject> rhValues){
        // A one-element array serves as an out parameter for the remaining width.
        int remainingWidth[] = new int[1];
        remainingWidth[0] = 0;
        DVTNumber resultBV = evaluateConcatenationWidth(evaluator, context, guardian, scope, rhValues, remainingWidth);
        if(DVTNumber.isNullOrUndefined(resultBV)){
            guardian.logError("Fail to create stream concatenation");
            return IELParamValue.UNDEFINED;
        }

        // Process fixed-size packing
        boolean lTor = ((HidOperator)this).getOperatorType() == IHidOperatorConstants.OperatorType.STREAM_CONCATENATION_LT.id;
        // Chunk splitting is done only for the LT operator type and a non-empty result.
        if(!resultBV.isEmpty() && lTor){

            // Try to negotiate the slice size constant
            int constExprW = resolveOperandWidth(evaluator, guardian, scope, rhValues);
            // A slice width of zero or less means the width constant is not known yet. Throwing
            // UnknownHidObjectEvaluationException defers the evaluation instead of producing a
            // wrong packing.
            if(constExprW > 0) {
                resultBV = splitIntoChunks(resultBV, constExprW);
            } else{
                // could not evaluate, postpone
                throw new UnknownHidObjectEvaluationException(this);
            }
        }

        // ensure the result number is on the destination number width
        if(context!=null && resultBV instanceof VlogBitVector){
            // The destination width comes from the context reference number. For an array
            // assignment pattern it comes from the pattern's value instead.
            int w1 = context.getNumber().getWidth();
            // an array assignment pattern takes the width of its destination value
            if (context instanceof XArrayAssignmentPatternBitVectorContext) {
                w1 = ((XArrayAssignmentPatternBitVectorContext) context).value.getWidth();
            }
            int w2 = resultBV.getWidth();

            // A narrower stream is left-aligned in the destination and zero-filled at the bottom.
            // For example, with w1 = 8 and w2 = 5, shiftWidth is 3: the value ends up in bits 7..3
            // and bits 2..0 are zero. When w1 <= w2 nothing is shifted, and adaptNumber below fits
            // the width.
            if(w1 > w2){
                int shiftWidth = w1 - w2;
                resultBV = DVTNumber.bitOr(
                        DVTNumber.shiftLeftWidth(resultBV, shiftWidth, w1),
                        VlogBitVector.createWithValue(false, shiftWidth-1, 0, BigInteger.ZERO));

                // Special handling for array assignment pattern: a range vector must be assigned to a range of the target array
                if (context instanceof XArrayAssignmentPatternBitVectorContext && resultBV instanceof IDVTRangeSelectable) {
                    return ((XArrayAssignmentPatternBitVectorContext) context).assignRange((IDVTRangeSelectable) resultBV, guardian);
                }
                return ELParamValues.ParamValueNumber.ofNumber(resultBV);
            }
        }

        // special handling for array assignment pattern
        if (context instanceof XArrayAssignmentPatternBitVectorContext && resultBV instanceof IDVTRangeSelectable) {
            return ((XArrayAssignmentPatternBitVectorContext) context).assignRange((IDVTRangeSelectable)resultBV, guardian);
        }

        // Without a context, the number is returned at its own width.
        resultBV = (context==null
                ? resultBV
                : context.adaptNumber(resultBV));
        return ELParamValues.ParamValueNumber.ofNumber(resultBV);
    }

    /*
     * Evaluates the conditional ternary operator: the condition is the LH value, the operands are the first two RH values.
     */
    private IELParamValue evaluateConditionalTernary(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
        // Both operands of the ternary are required. The condition comes from lhValue, not from
        // rhValues.
        if (rhValues == null || rhValues.size() < 2) {
            throw new UnsupportedOperationException();
        }

        IRfNamedElement scope = context!=null
                ? context.getScopeElement()
                : null;
        IHidObject condObj = lhValue;

        IELParamValue conditionBool =  XUtils.getScopeValue(evaluateOperand(condObj, evaluator, BitVectorContext.forElement(scope, false), guardian));
        if(ELUtils.isUndefined(conditionBool) || DVTNumber.isNullOrUndefined(conditionBool.getNumber())){
            guardian.logError("Fail to evaluate ternary operator condition '" + condObj + "'");
            return IELParamValue.UNDEFINED;
        }

        // rhValues holds the branches in reverse order: index 1 is the value when true
        IHidObject obj1 = rhValues.get(1);
        IHidObject obj2 = rhValues.get(0);

        boolean complexExpression1 = (obj1 instanceof HidOperator && (((HidOperator)obj1).isAssignmentPattern() || ((HidOperator)obj1).isConditionalTernary()));
        boolean complexExpression2 = (obj2 instanceof HidOperator && (((HidOperator)obj2).isAssignmentPattern() || ((HidOperator)obj2).isConditionalTernary()));
        BitVectorContext valueContext = null;

        // choose the context in which both operands are evaluated
        if (context == null) {
            valueContext = BitVectorContext.forElement(null, false);
        } else if ((!(context instanceof XBitVectorContext)) && !context.isStrict() && !context.isPinned()) {
            if (complexExpression1 || complexExpression2) {
                valueContext = context.deriveRange(true);
            } else {
                valueContext = BitVectorContext.forRange(context.getWidth(), context.isSigned(), context.getScopeElement());
            }
        } else {
            valueContext = context;
        }

        // the ternary operator evaluation will only happen once if a ternary context exists already
        if (context != null && context.isTernaryResolved()) {
            valueContext.adaptNumber(context.getNumber());
        } else {
            try {
                // Artificially disable non-blocking assign error notifications during evaluation
                guardian.setDisableNullChecks(true);

                if (!complexExpression1) {
                    valueContext.convertValue(XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(obj1, evaluator, scope, guardian)));
                }
                if (!complexExpression2) {
                    valueContext.convertValue(XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(obj2, evaluator, scope, guardian)));
                }
            }
            finally {
                guardian.setDisableNullChecks(false);
            }
        }
        // Setting this flag stops nested ternaries that receive this context from repeating the
        // sizing pass.
        valueContext.setTernaryResolved(true);

        // An undetermined condition still evaluates both operands. This catches undefined operands
        // and picks the result kind: real, shortreal, an array copy marked undetermined, or an
        // all-unknown vector of the context width.
        if(conditionBool.getNumber().hasUnknownBits()){
            IELParamValue value1 =  XUtils.getScopeValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value1)){
                return IELParamValue.UNDEFINED;
            }

            IELParamValue value2 =  XUtils.getScopeValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value2)){
                return IELParamValue.UNDEFINED;
            }

            // NOTE: if both sides are real or shortreal then the resulting value is considered to be real/shortreal
            if(value1 instanceof VlogRealNumber && value2 instanceof VlogRealNumber){
                return ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.UNKNOWN);
            }
            if(value1 instanceof VlogShortrealNumber && value2 instanceof VlogShortrealNumber){
                return ELParamValues.ParamValueNumber.ofNumber(VlogShortrealNumber.UNKNOWN);
            }

            boolean a1 = value1 instanceof XArrayValueHolder;
            boolean a2 = value2 instanceof XArrayValueHolder;

            if(a1 && a2){
                XArrayValueHolder x = ((XArrayValueHolder)value1).copy();
                x.setUnknown(true);
                return x;
            }

            if(!a1 && !a2 && value1.getNumber() instanceof VlogBitVector && value2.getNumber() instanceof VlogBitVector){
                IELParamValue derivedResultRhValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofMaskType(MaskType.UNKNOWN, valueContext.getWidth()));
                return (context==null
                        ? derivedResultRhValue
                        : context.convertValue(derivedResultRhValue));
            }

            // Mixed or unsupported operand kinds give no result.
            return IELParamValue.UNDEFINED;
        }
        else if(conditionBool.getNumber() instanceof VlogBitVector && conditionBool.getNumber().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})){
            /*
             * LRM: If it is ambiguous whether that expression|_1 is true or false, expression|_2 and expression|_3 are both
             * evaluated, and these values are combined bitwise. For each bit, the result is 0 if both operands are 0 and is 1 if
             * both are 1; otherwise, the result is x.
             */
            IELParamValue value1 =  XUtils.getScopeValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value1)){
                guardian.logError("Fail to evaluate ternary operand '" + obj1 + "'");
                return IELParamValue.UNDEFINED;
            }

            IELParamValue value2 =  XUtils.getScopeValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value2)){
                guardian.logError("Fail to evaluate ternary operand '" + obj2 + "'");
                return IELParamValue.UNDEFINED;
            }

            // if one of the values is true, the result is taken from it
            if (value1.isTrue() || value2.isTrue()) {
                IELParamValue resultValue = (value1.isTrue() ? value1 : value2).copyValue();
                return (context==null ? resultValue : context.convertValue(resultValue));
            }
            // Bitwise merging is done only when both values are cacheable. Otherwise the first
            // operand is returned.
            if (value1.isCacheable() && value2.isCacheable()) {
                DVTNumber n1 = value1.getNumber();
                DVTNumber n2 = value2.getNumber();

                BigInteger xBits1 = BitSetUtils.toBigInteger(n1.getMaskBits(MaskType.X));
                BigInteger zBits1 = BitSetUtils.toBigInteger(n1.getMaskBits(MaskType.Z));
                boolean hasXLVL1 = (xBits1 != null && !BigInteger.ZERO.equals(xBits1)) || (zBits1 != null && !BigInteger.ZERO.equals(zBits1));

                BigInteger xBits2 = BitSetUtils.toBigInteger(n2.getMaskBits(MaskType.X));
                BigInteger zBits2 = BitSetUtils.toBigInteger(n2.getMaskBits(MaskType.Z));
                boolean hasXLVL2 = (xBits2 != null && !BigInteger.ZERO.equals(xBits2)) || (zBits2 != null && !BigInteger.ZERO.equals(zBits2));

                // Two equal values with no X or Z bits merge to themselves.
                if (!hasXLVL1 && !hasXLVL2 && DVTNumber.valueEquals(n1, n2)) {
                    return (context==null ? value1 : context.convertValue(value1));
                }

                // The real result has a resolved bit if each corresponding bit pair in the two values are all resolved and equal
                DVTNumber result = DVTNumber.bitXor(n1, n2);
                DVTNumber resolved = DVTNumber.bitAnd(n1, DVTNumber.bitwiseNot(result));
                BigInteger xBits = result.bigIntegerValue();
                if (xBits1 != null) {
                    xBits = xBits.or(xBits1);
                }
                if (zBits1 != null) {
                    xBits = xBits.or(zBits1);
                }
                if (xBits2 != null) {
                    xBits = xBits.or(xBits2);
                }
                if (zBits2 != null) {
                    xBits = xBits.or(zBits2);
                }
                EnumMap<MaskType, BitSet> mask = new EnumMap<MaskType, BitSet>(MaskType.class);
                mask.put(MaskType.X, BitSetUtils.toBitSet(xBits));
                // The X mask is attached only when the resolved number is a bit vector.
                if (resolved instanceof VlogBitVector) {
                    resolved = VlogBitVector.withMasks((VlogBitVector)resolved, mask);
                }

                IELParamValue resultValue = ELParamValues.ParamValueNumber.ofNumber(resolved);
                if (ELUtils.isUndefined(resultValue)) {
                    guardian.logError("Fail to evaluate ternary operator result");
                    return IELParamValue.UNDEFINED;
                }
                return (context==null ? resultValue : context.convertValue(resultValue));
            }
            return (context==null ? value1 : context.convertValue(value1));
        }
        else if(DVTNumber.valueEquals(conditionBool.getNumber(), VlogBitVector.ONE_BIT)){
            IELParamValue value1 =  XUtils.getScopeValue(evaluateOperand(obj1, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value1)){
                guardian.logError("Fail to evaluate ternary operand '" + obj1 + "'");
                return IELParamValue.UNDEFINED;
            }
            return (context==null ? value1 : context.convertValue(value1));
        }
        else{
            IELParamValue value2 =  XUtils.getScopeValue(evaluateOperand(obj2, evaluator, valueContext, guardian));
            if(ELUtils.isUndefined(value2)){
                guardian.logError("Fail to evaluate ternary operand '" + obj2 + "'");
                return IELParamValue.UNDEFINED;
            }
            return (context==null ? value2 : context.convertValue(value2));
        }
    }

	
	/**
	 * Cast expression: lhValue is the cast type and the single right-hand value is the operand.
	 */
	private IELParamValue evaluateCast(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		// A cast takes exactly one operand; any other count cannot be evaluated.
		if(rhValues.size()!=1) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		
		IRfNamedElement location = (ctx!=null)? ctx.getScopeElement(): null;

		if(lhValue instanceof Hid) {
		
			Hid castHid =  (Hid)lhValue;
			
			// In the interpreter, a cast to a class leaves the operand value unchanged and
			// evaluates it with no context.
			if(evaluator.isInterpreter() && castHid.getElement() instanceof RfClass) { // cast is request in interpreter
				return XUtils.getScopeValue(evaluateRHValue(evaluator, null, guardian));
			}
			
			// The cast type is taken from the guardian cache first and only resolved when the
			// cache has nothing for it.
			IELParamValue value = XUtils.getScopeValue(guardian.getMethodCallFromCache(castHid));
			if(value==null) { 
				value = XUtils.getScopeValue(ELUtils.evaluateHidObject(castHid, evaluator, BitVectorContext.forElement(location, true), guardian));
			} 
            
			
			BitVectorContext castCtx = null;
			// For a type qualifier or a type value, the cast context is a holder built from the
			// type and the operand, unsigned and exact.
			if(castHid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
				castCtx = XValueHolderFactory.createContext(value, rhValues.get(0), location);
				castCtx.setSigned(false);
				castCtx.setStrict(true);
			} else {
				if (value instanceof ELParamValues.ParamValueType) {
					castCtx = XValueHolderFactory.createContext(value, rhValues.get(0), location);
					castCtx.setSigned(false);
					castCtx.setStrict(true);
				} else {
					boolean bs = false;
					if(ELUtils.isUndefined(value)) {
						guardian.logError("Fail to evaluate cast");
						return IELParamValue.UNDEFINED;
					}

					// Otherwise the cast value only gives the width: size 8 gives a vector [7:0],
					// signed and exact.
					castCtx = BitVectorContext.forNumber(VlogBitVector.createWithBounds(bs, (value.getNumber().getWidth()-1), 
							0, null, true), location);
					castCtx.setSigned(true);
					castCtx.setStrict(true);
				}
			}
			
			IELParamValue result = XUtils.getScopeValue(evaluateRHValue(evaluator, castCtx, guardian));
			// Undefined operands are logged and give UNDEFINED instead of throwing.
			if(ELUtils.isUndefined(result)) {
				guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			if(castCtx instanceof XBitVectorContext) {
				return ctx!=null ? ctx.convertValue(result) : result;
			}
			
			DVTNumber  castWidth = null;
			boolean isArrayVar = (castCtx instanceof XBitVectorContext) && (((XBitVectorContext)castCtx).getValue() instanceof XArrayValueHolder);
			if(isArrayVar || castCtx.getNumber() instanceof DVTUnpackedArray || castCtx.getNumber() instanceof DVTUnpackedStruct) {
				// casting to an array or struct variable
				castWidth = result.getNumber();
			} else if (result instanceof XArrayValueHolder ) {
                // casting a bit-stream to a simple variable
				castWidth = ((XArrayValueHolder) result).getNumber();
				// A bit-stream operand must have exactly the width of the cast target; any other
				// width makes the cast undefined.
				if ( castCtx.getWidth() != castWidth.getWidth() ) {
					castWidth = DVTNumber.UNDEFINED; // undefined !
            		guardian.logError("Fail to evaluate bit-stream casting");					
				}	
			} else if (result instanceof XValueHolder) {
				// value holders are returned as they are
				return result;
			} else {
				castWidth = result.getNumber(); 
			}
			
			if(DVTNumber.isNullOrUndefined(castWidth)){
				guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			return ELParamValues.ParamValueNumber.ofNumber(ctx!=null ? ctx.resolveNumber(castWidth) : castWidth);
		}
		
		
		// signed or unsigned cast
		if (lhValue instanceof IHidImplicit) {
			IHidImplicit implicit = (IHidImplicit)lhValue;
			
			// The signed and unsigned casts ignore case in the name and evaluate the operand in an
			// unsigned context before converting its sign.
			boolean isUnsigned = "unsigned".equalsIgnoreCase(implicit.getName());
			boolean isSigned = "signed".equalsIgnoreCase(implicit.getName());
			
			if (isUnsigned || isSigned) {
				ELParamValueScope param = evaluateRHValue(evaluator, BitVectorContext.forElement(location, true), guardian);
				if(ELUtils.isEmptyScope(param)) {
					guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
					return IELParamValue.UNDEFINED;
				}
				DVTNumber castWidth = param.getNumber();
				
				if(DVTNumber.isNullOrUndefined(castWidth)){
					guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
					return IELParamValue.UNDEFINED;
				}
				DVTNumber result = isSigned ? DVTNumber.asSignedWidth(castWidth) : DVTNumber.normalize(castWidth);

				return ELParamValues.ParamValueNumber.ofNumber(ctx!=null ? ctx.resolveNumber(result) : result);
			}
			
			// cast to a scalar type
			RfScalarType scaType = RfProject.getScalarType(implicit.getName());
			if(scaType!=null) {
				BitVectorContext scaTypeCtx = scaType.getBitVectorContext(evaluator,
						ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, null, null, false, evaluator.getManager()), 
						location);
				
				if(scaTypeCtx!=null) {
					scaTypeCtx.setStrict(true);
					IELParamValue castData= XUtils.getScopeValue(evaluateRHValue(evaluator, scaTypeCtx, guardian));
					if(ELUtils.isUndefined(castData)) {
						guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
						return IELParamValue.UNDEFINED;
					}
					
					DVTNumber castWidth;
					// check array size
					if(castData instanceof XArrayValueHolder ) {
						castWidth = ((XArrayValueHolder) castData).getNumber();
						// An array operand must have the same width as the scalar type, or the
						// cast fails.
						if ( scaTypeCtx.getWidth() != castWidth.getWidth() ) {
							castWidth = DVTNumber.UNDEFINED; // undefined !
		            		guardian.logError("Fail to evaluate cast because operands size differs");					
						}	
					} else {
						castWidth = castData.getNumber(); 
					}
					
					
					if(DVTNumber.isNullOrUndefined(castWidth)){
						guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
						return IELParamValue.UNDEFINED;
					}
					
					return ELParamValues.ParamValueNumber.ofNumber(ctx!=null ? ctx.resolveNumber(castWidth) : castWidth);
				}
				
			}
		}
		

		// Fallback for any other left side: it is resolved like the cast type above, and its size
		// gives a signed [size-1:0] context for the operand.
		ELParamValueScope lhParam = guardian.getMethodCallFromCache(lhValue);
		if(lhParam==null) {
			lhParam = ELUtils.evaluateHidObject(lhValue, evaluator, BitVectorContext.forElement(location, false), guardian);
		}
		
		// A left side that cannot be resolved makes the whole cast expression unknown, not just
		// undefined.
		if(ELUtils.isEmptyScope(lhParam)) {
			throw new UnknownHidObjectEvaluationException(this);
		}
			
		DVTNumber castWidth;
		
		BitVectorContext castCtx = BitVectorContext.forNumber(VlogBitVector.createWithBounds(false, 
				(lhParam.getNumber().intValue2()-1), 
				0, null, true), 
				location);
		castCtx.setSigned(true);
		
		
		ELParamValueScope castData = evaluateRHValue(evaluator, castCtx, guardian);
		if(ELUtils.isEmptyScope(castData)) {
			guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
			return IELParamValue.UNDEFINED;
		}
		// the operand's value is cut to the size, 4'(20) giving 4
		castWidth = castData.getNumber() instanceof VlogBitVector
				? ((VlogBitVector) castCtx.getNumber()).resizeTo((VlogBitVector) castData.getNumber()) : castData.getNumber();
		
		
		if(DVTNumber.isNullOrUndefined(castWidth)){
			guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
			return IELParamValue.UNDEFINED;
		}
		
		return ELParamValues.ParamValueNumber.ofNumber(ctx!=null ? ctx.resolveNumber(castWidth) : castWidth);
		
	}
	
	/**
	 * Concatenation. The last operand in list has the MSBs.
	 * The concatenation value gets the sign if one of the operands is signed.
	 */
	private IELParamValue evaluateConcatenation(IHidEvaluator evaluator, BitVectorContext ctx, 
			IHidEvaluationGuardian guardian, ListContainer<IHidObject> unevaluatedRhValues) {
		 
		int resLen = 0;		
		boolean hasSomeUnknowns = false;
		boolean allOperandsAreSigned = (ctx!=null && ctx.isSigned());
		VlogBitVector tmpValue;		
		DVTNumber opValue;
		VlogBitVector res;
		
		ELParamValueScope vcParam;
		
		
		BitVectorContext opCtx = null;
		// Operands get the signed outer context only when it is signed; otherwise each one is
		// evaluated in a plain unsigned context.
		if((!allOperandsAreSigned) || ctx==null) {
			opCtx = null;
		} else {
			opCtx = BitVectorContext.forNumber(ctx.getNumber(), ctx.getScopeElement());
		}
		IRfNamedElement location = (ctx!=null)? ctx.getScopeElement(): null;
		
		
		List<VlogBitVector> orderedOps = new ArrayList<VlogBitVector>();
		// Walks the list backwards so that orderedOps starts with the MSB operand, which the
		// placement loop puts at the top bit.
		for(int i=unevaluatedRhValues.size()-1; i>=0; i--) { // the last operand is the MSBs
			vcParam = evaluateOperand(unevaluatedRhValues.get(i), evaluator, 
					(opCtx==null) ? BitVectorContext.forElement(location, false) : opCtx, guardian);								
			if (ELUtils.isEmptyScope(vcParam) || DVTNumber.isNullOrUndefined(vcParam.getNumber()))  {
				guardian.logError("Fail to evaluate concatenation operand '" + unevaluatedRhValues.get(i) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			opValue = vcParam.getNumber();
			
			if(! (opValue instanceof VlogBitVector)) { // it is not a time, string, null expression
				throw new UnknownHidObjectEvaluationException(this);
			}
			
			// Empty operands add no bits, do not affect the sign and are skipped.
			if(opValue == VlogBitVector.ZERO_BIT) {
				continue;
			}

			// A special value ends the evaluation and becomes the result of the whole
			// concatenation.
			if (opValue.isNaN()) {
				return ELParamValues.ParamValueNumber.ofNumber(opValue);
			}
			
			// The concatenation value is signed even if one operand is signed
			if( !allOperandsAreSigned && opValue.isNormalized() && !HidUtils.isHidImplicit(unevaluatedRhValues.get(i))) {
				allOperandsAreSigned = true;				
			}
			
			// empty strings are left out of a string concatenation
			if (((VlogBitVector)opValue).isEmptyString() && ( allOperandsAreSigned || (opCtx!=null && opCtx.isSigned()))) {
				continue;
			}
			
			if(!hasSomeUnknowns && opValue.hasUnknownBits()) {
				hasSomeUnknowns = true;
			}
			
			orderedOps.add((VlogBitVector) opValue);
			resLen+=opValue.getWidth();						
		}
		
		
		// When every operand was skipped (empty or parameter values), a signed result is the empty
		// signed vector; an unsigned one cannot be evaluated.
		if(resLen==0) {
			if(allOperandsAreSigned) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.withSigned(VlogBitVector.ZERO_BIT, true));
			}
			throw new UnknownHidObjectEvaluationException(this);
		}
		
		
		int[] dims = null;
		// Dimensions are only passed for a signed result; for 7 bits dims is {0, 6}.
		if(allOperandsAreSigned) {
			dims = new int[2];
			dims[1] = resLen-1;
			
		}
		
		tmpValue =  VlogBitVector.createWithFlags(false, resLen-1, 0, dims, hasSomeUnknowns, allOperandsAreSigned);
		int pos = tmpValue.getWidth()-1;
		// place the operands from the MSB down
		for(VlogBitVector op: orderedOps) {
			// Each operand fills bits [pos-width+1, pos]; e.g. widths 4 then 3 give resLen 7, the
			// first at [6:3], the next at [2:0].
			tmpValue = tmpValue.replaceBitsMasked(pos-op.getWidth()+1, pos, op, 0, 0, true);
			pos-=op.getWidth();
		}
		res = tmpValue;
		
		return ctx != null? ctx.convertValue(ELParamValues.ParamValueNumber.ofNumber(res)) : ELParamValues.ParamValueNumber.ofNumber(res);
	}

	/**
	 * Split the <code>value</code> into chunks
	 */
	private DVTNumber splitIntoChunks(DVTNumber value, int chunkSize) {
		
		// The value must be range-selectable; the cast throws ClassCastException for any other
		// number type.
		IDVTRangeSelectable rangeAccessValue = (IDVTRangeSelectable)value;
		
		// Only the shared ZERO instance comes back as it is; a zero built elsewhere is still
		// split.
		if(value == VlogBitVector.ZERO_BIT) {
			return VlogBitVector.ZERO_BIT;
		}
		
		DVTNumber res = null;
		DVTNumber chunk = null;
		int[] dim = rangeAccessValue.getRangeBounds();
		
		// Chunks are selected from bit 0 upward and the last one is cut at dim[0]; with dim[0]=9
		// and chunk size 4 they are [3:0], [7:4] and [9:8].
		for(int pos=0; pos<=dim[0]; pos+= chunkSize) {
			int end = (pos+chunkSize-1);
			end = end > dim[0] ? dim[0] : end;
			chunk = rangeAccessValue.selectPart( new XComputedSelect(null, 
					ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(end)), 
					ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(pos))), false, LanguageKind.VLOG);			
			
			if(value instanceof VlogBitVector) {
				if(res==null) {
					res = chunk;
				} else {
					// For vectors each new chunk is shifted in below the earlier ones, so the
					// chunk from bit 0 ends up at the top of the result.
					res = DVTNumber.bitOr(DVTNumber.shiftLeftWidth(res, chunk.getWidth(), res.getWidth()+chunk.getWidth()), 
							chunk);
				}
			} else if (value instanceof DVTUnpackedArray) {
				if(res==null) {
					// For unpacked arrays the first chunk starts the array and each further chunk
					// is appended as an element.
					res =  new DVTUnpackedArray(chunkSize-1, 0, ((DVTUnpackedArray) value).getContext(), new DVTNumber[]{chunk});
				} else {
					res = DVTNumber.concatenate(res, chunk);
				}
			} else {
				// Any other value type is returned unsplit.
				return value;
			}
		}	
		return res;
	}
	
	/**
	 * Computes the slice size given by the second operand: 1 when there is none, 8 for 'byte'.
	 */
	private int resolveOperandWidth(IHidEvaluator evaluator, 
			IHidEvaluationGuardian guardian, 
			IRfNamedElement ownerunevaluatedOps, 
			ListContainer<IHidObject> unevaluatedOps) {
		
		// With only one operand there is no slice size given, so the width is 1.
		if (unevaluatedOps.size() == 1) {
			return 1;
		}
		
		IHidObject rhExpr = unevaluatedOps.get(1);
		IELParamValue value;
		
		// The byte keyword is checked before evaluation and gives 8 directly.
		if (rhExpr instanceof RfHidImplicit && "byte".equals(((RfHidImplicit) rhExpr).getName())) {
			return 8;
		}
		
		value = XUtils.getScopeValue(evaluateOperand(rhExpr, evaluator, 
				BitVectorContext.forElement(ownerunevaluatedOps, false), guardian));
		
		// A second operand that evaluates to null cannot give a width and is reported against that
		// operand.
		if(value ==  null ) {
			throw new UnknownHidObjectEvaluationException(rhExpr);
		}
	
		return value.getIntValue();		
	}
	
	
	/**
	 * Based on the current operator do the calculation 
	 */
	private DVTNumber evaluateOperation(BitVectorContext ctx, BitVectorContext lhCtx, IELParamValue lhValue, IELParamValue rhValue,
			IHidEvaluationGuardian guardian) {
	
		if(lhValue==null) {
			guardian.logError("Fail to evaluate expression (left operand is null)");
			return DVTNumber.UNDEFINED;
		}
		DVTNumber lhNum = getNumber(lhValue);
		if(DVTNumber.isNullOrUndefined(lhNum)) {
			guardian.logError("Fail to evaluate expression (left operand is UNDEFINED)");
			return DVTNumber.UNDEFINED;
		}
		
		if(hasRHValues() && rhValue==null) {
			guardian.logError("Fail to evaluate expression (right operand is null)");
			return DVTNumber.UNDEFINED;
		}
		
		// With no right-hand values rhNum may be undefined, and that is only an error when a right
		// operand is expected.
		DVTNumber rhNum = getNumber(rhValue);
		if(hasRHValues() && DVTNumber.isNullOrUndefined(rhNum)) {
			guardian.logError("Fail to evaluate expression (right operand is UNDEFINED)");
			return DVTNumber.UNDEFINED;
		}
		
		int rhWidth = DVTNumber.isNullOrUndefined(rhNum)?0: rhNum.getWidth();
		// The result width is the widest of the left context, the left operand and the right
		// operand; a missing right operand counts as 0 bits.
		int maxNumSize = Math.max(lhCtx.getWidth(), Math.max(lhNum.getWidth(), rhWidth));
		
		DVTNumber result = DVTNumber.UNDEFINED;
		
		
		switch(operatorType) {
		
			case 462:
				result = DVTNumber.multiplyWidth(lhNum, rhNum, maxNumSize);
				break;
				
			case 463:
				result = DVTNumber.divideWidth(lhNum, rhNum, maxNumSize);
				break;
				
			case 464:
				result = DVTNumber.moduloWidth(lhNum, rhNum, maxNumSize);
				break;
	
			case 465:
				// In unary form the operand is added to a zero of its own kind, so the result
				// still goes through add with maxNumSize.
				result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.plusWidth(lhNum, lhNum.resolveWith(VlogBitVector.ZERO_BIT, false), maxNumSize) : DVTNumber.plusWidth(lhNum, rhNum, maxNumSize);
				break;
				
			case 466:
				result = DVTNumber.plus(lhNum, lhNum.resolveWith(VlogBitVector.ONE_BIT, false));
				break;

	    	case 467:
	    	{
	    		IRfNamedElement lhElem = lhValue.getElement();
	    		if(ctx != null) {
	    			if((lhElem instanceof RfField) && ((RfField)lhElem).isParameter()) {
	    				// An unsigned zero parameter on the left of a binary subtraction, with a
	    				// 1-bit unsigned target, makes the target signed so that the result is
	    				// fitted as a signed value.
	    				if(lhNum instanceof VlogBitVector && BigInteger.ZERO.equals(lhNum.bigIntegerValue()) && !lhNum.isSigned()) {
	    					DVTNumber number = ctx.getNumber();	    					
	    					if(number instanceof VlogBitVector && number.getWidth()==1 && (!number.isSigned())) {
	    						ctx = BitVectorContext.forNumber(VlogBitVector.withSigned((VlogBitVector)number, true), ctx.getScopeElement());
	    					}
	    				}
	    			}
	    		}
	    		
				// Unary form: reals are negated directly, anything else is computed as zero minus
				// the operand.
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						(lhNum instanceof VlogAbstractRealNumber ? VlogAbstractRealNumber.negate((VlogAbstractRealNumber)lhNum) :
							DVTNumber.minusWidth(lhNum.resolveWith(VlogBitVector.ZERO_BIT, false), lhNum, maxNumSize)) : DVTNumber.minusWidth(lhNum, rhNum, maxNumSize);
				break;
	    	}
				
			case 468:
				result = DVTNumber.minus(lhNum, lhNum.resolveWith(VlogBitVector.ONE_BIT, false));
				break;
	
			case 471:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reduceAnd(lhNum) : DVTNumber.bitAndWidth(lhNum, rhNum, maxNumSize);
				break;
			case 472:
				result = DVTNumber.reduceNand(lhNum);
				break;

			case 473:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reduceOr(lhNum) : DVTNumber.bitOrWidth(lhNum, rhNum, maxNumSize);
				break;
			case 474:
				result = DVTNumber.reduceNor(lhNum);
				break;

	        case 475:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reduceXor(lhNum) : DVTNumber.bitXorWidth(lhNum, rhNum, maxNumSize);
				break;

	        case 476:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reduceXnor(lhNum) : DVTNumber.bitXnorWidth(lhNum, rhNum, maxNumSize);
				break;

	    	case 478:
	    	    result = DVTNumber.bitwiseNot(lhNum);
	    		break;
	    	case 479:
	    	    result = DVTNumber.toCondition(lhNum); 
	    		
	    		// When logicalNot gives null, the result is 1 only for an operand equal to zero
	    		// and 0 otherwise.
	    		if(result==null) {
	    			result = VlogBitVector.ZERO_BIT.equals(lhNum) ? VlogBitVector.ONE_BIT :  VlogBitVector.ZERO_BIT;
	    		}
	    		break;
				
	    	// compareUnknown returns null when both operands are known; only then is the ordered
	    	// comparison turned into 1 or 0.
	    	case 486:
				result = DVTNumber.combineUnknown(lhNum, rhNum);
				 if (result == null) { result = DVTNumber.lessThan(lhNum, rhNum)? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT; }
				break;
	    	case 487:
	    		result = DVTNumber.combineUnknown(lhNum, rhNum);
	    		 if (result == null) { result = DVTNumber.greaterThan(lhNum, rhNum)? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT; }
				break;
	    	case 488:
	    		result = DVTNumber.combineUnknown(lhNum, rhNum);
	    		if (result == null) {  result =  DVTNumber.lessEqual(lhNum, rhNum) ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT; }
				break;
	    	case 489:
	    		result = DVTNumber.combineUnknown(lhNum, rhNum);
	    		if (result == null) {  result =  DVTNumber.greaterEqual(lhNum, rhNum) ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT; }
				break;

			case 502:
			case 503:
				result = DVTNumber.equal(lhNum, rhNum);
				break;
				
			case 504:
			case 505:
				result = DVTNumber.equal(lhNum, rhNum);
				// negate the equality unless it could not be decided
				if (!result.hasUnknownBits()) { result = DVTNumber.valueEquals(result, VlogBitVector.ONE_BIT) ? VlogBitVector.ZERO_BIT : VlogBitVector.ONE_BIT; }
				
				break;
			// These cases size the result to the left operand's width instead of maxNumSize,
			// except the multiply case, which still uses maxNumSize.
			case 509:
				result = DVTNumber.plusWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 510:
				result = DVTNumber.minusWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 511:
				result = DVTNumber.multiplyWidth(lhNum, rhNum, maxNumSize);
				break;
			case 512:
				result = DVTNumber.divideWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 513:
				result = DVTNumber.moduloWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 514:
				result = DVTNumber.bitAndWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 515:
				result = DVTNumber.bitOrWidth(lhNum, rhNum, lhNum.getWidth());
				break;
			case 516:
				result = DVTNumber.bitXorWidth(lhNum, rhNum, lhNum.getWidth());
				break;
	    	
			default:
				// Condition operators pass the left value through unchanged.
				if (operatorType == IHidOperatorConstants.OperatorType.IF_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.CASE_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.FOREACH_CONDITION.id) {
					result = lhNum;
					break;
				}
				if (operatorType == IHidOperatorConstants.OperatorType.CASE_ITEM_CONDITION.id) {
					if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
						result = lhNum;
					}
					
					if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) { 
						// an unknown operand gives an unknown match
						if (lhNum.hasUnknownBits() || rhNum.hasUnknownBits()) {
					    	result = VlogBitVector.UNKNOWN_BIT;
						} else {
							result = DVTNumber.valueEquals(lhNum, rhNum) ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT;
						}
						
					}
					break;
				}
				// Any other operator type cannot be evaluated here.
				throw new UnknownHidObjectEvaluationException(this);
    	
    	}
		
		// The result is fitted to the outer context when there is one, so it comes back at the
		// caller's width.
		return ctx != null? ctx.resolveNumber(result) : result;
	}

    private IELParamValue evaluateReplication(IHidEvaluator evaluator, BitVectorContext typeElement, BitVectorContext enclosingContext, ListContainer<IHidObject> rhValues, IHidEvaluationGuardian evaluationGuardian) {
        int isVectorCast = typeElement instanceof UnpackedArrayContext ? 1 : 0;
        ELParamValueScope paramValue = evaluateOperand(rhValues.get(0), evaluator, enclosingContext, evaluationGuardian);
        if (ELUtils.isUndefined(paramValue) || DVTNumber.isNullOrUndefined(paramValue.getNumber())) {
            return IELParamValue.UNDEFINED;
        }
        DVTNumber evalValue = paramValue.getNumber();
        // The empty operand is identity-compared with the shared ZERO_BIT constant; replicating it
        // gives the empty value again, so the multiplier is never evaluated.
        if (evalValue == VlogBitVector.ZERO_BIT) {
            evalValue = typeElement != null ? typeElement.resolveBitVector(VlogBitVector.ZERO_BIT) : VlogBitVector.ZERO_BIT;
            return ParamValueNumber.ofNumber(evalValue);
        } else if (evalValue.isNaN()) {
            return ParamValueNumber.ofNumber(evalValue);
        }

        int repeatedBitCount = evalValue.getWidth();
        // The multiplier may already be cached by the guardian; evaluating it only on a miss
        // avoids repeating that work.
        paramValue = evaluationGuardian.getMethodCallFromCache(rhValues.get(2));
        if (paramValue == null) {
            paramValue = evaluateOperand(rhValues.get(2), evaluator, enclosingContext, evaluationGuardian);
        }

        if (ELUtils.isUndefined(paramValue)) {
            evaluationGuardian.logError("Concatenation replication multiplier evaluation fail.");
            return IELParamValue.UNDEFINED;
        }

        DVTNumber valuePattern = paramValue.getNumber();
        if (DVTNumber.isNullOrUndefined(valuePattern)) {
            evaluationGuardian.logError("Concatenation replication multiplier evaluation fail.");
            return IELParamValue.UNDEFINED;
        }

        int replicationCount;
        // An all-x/z multiplier makes the whole result unknown at the operand's width; partially
        // unknown multipliers are only reported and then used through their known bits.
        if (valuePattern.isAllUnknown() && evalValue instanceof VlogBitVector) {
            return ParamValueNumber.ofNumber(VlogBitVector.withSizeMode((VlogBitVector) evalValue, true, null));
        } else if (valuePattern.hasUnknownBits()) {
            evaluationGuardian.logError("Ignored x/z bits in concatenation replication multiplier.");
        }
        // A zero multiplier yields the empty vector, adapted to the target type when there is one,
        // before the count is used to size any array or loop.
        if (BigInteger.ZERO.equals(valuePattern.bigIntegerValue())) {
            return ParamValueNumber.ofNumber(typeElement != null ? typeElement.resolveBitVector(VlogBitVector.ZERO_BIT) : VlogBitVector.ZERO_BIT);
        }
        replicationCount = valuePattern.intValue2();
        // For an unpacked-array target each replica becomes one element, so the array holds
        // replicationCount entries instead of one packed vector.
        if (typeElement != null && isVectorCast != 0) {
            DVTNumber[] toConcatenate = new DVTNumber[replicationCount];
            Arrays.fill(toConcatenate, evalValue);
            DVTUnpackedArray arr = (DVTUnpackedArray) typeElement.getNumber();
            int[] limits = arr.getRangeBounds();
            return ParamValueNumber.ofNumber(new DVTUnpackedArray(limits[0], limits[1], arr.getContext(), toConcatenate));
        }
        if (evalValue instanceof VlogBitVector) {
            VlogBitVector lhs = (VlogBitVector) evalValue;
            evaluationGuardian.incrementStepCount(replicationCount);

            // The step count is charged before the bounds check, so a rejected multiplier still
            // counts against the guardian's budget. Counts above 1048576 or negative after
            // intValue() narrowing abort evaluation.
            if (replicationCount < 0 || replicationCount > 1048576) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // Small counts are built by repeated resize-and-concatenate; larger ones go through a
            // single binary literal so the cost does not grow with repeated copies. Example: a
            // 4-bit value replicated 3 times grows totalLen 4, 8, 12 and ends as a 12-bit vector.
            if (replicationCount <= 50) {
                VlogBitVector bv = VlogBitVector.ZERO_BIT;
                int totalLen = 0;
                for (int i = 0; i < replicationCount; i++) {
                    totalLen += repeatedBitCount;
                    if (i > 0) {
                        // The accumulated vector must be widened to the new total length before
                        // the next copy is concatenated; the first pass skips this because
                        // ZERO_BIT holds nothing yet.
                        bv = (VlogBitVector) DVTNumber.shiftLeftWidth(bv, repeatedBitCount, totalLen);
                    }
                    bv = bv.concatAt(lhs, totalLen);
                }
                // A zero-width result in a string context is returned as the empty string instead
                // of creating a vector with range (-1, 0).
                if (totalLen == 0 && DVTNumber.isSignedVector(enclosingContext.getNumber())) {
                    return ELUtils.parseParamValue("");
                }
                VlogBitVector result = VlogBitVector.createWithBounds(false, totalLen - 1, 0, null, evalValue.isNormalized())
                        .resizeTo(bv);
                return ParamValueNumber.ofNumber((typeElement != null ? typeElement.resolveBitVector(result) : result));
            } else {
                String literal = lhs.repeatToString(replicationCount);
                if (literal.length() == 0 && DVTNumber.isSignedVector(enclosingContext.getNumber())) {
                    return ELUtils.parseParamValue("");
                }
                // The literal is prefixed with its width, replicationCount * repeatedBitCount, so
                // that leading zero bits survive parsing. Example: 3 copies of 4 bits give "12'b"
                // followed by 12 digits.
                VlogBitVector result = ELUtils.parseVlogBitVector(DVTStringUtil.concat(replicationCount * repeatedBitCount, "\'b", literal), null,
                        BitVectorContext.forElement(enclosingContext.getScopeElement(), false));
                if (result != null) {
                    return ParamValueNumber.ofNumber((typeElement != null ? typeElement.resolveBitVector(result) : result));
                } else {
                    return IELParamValue.UNDEFINED;
                }
            }
        } else {
            throw new UnknownHidObjectEvaluationException(this);
        }
    }

    /**
     * Bundles the operands keyed by type, plus any "others" entry, into a single '{...} assignment
     * pattern so that an aggregate member receives them as a nested pattern. When no type-keyed
     * operands exist, the named operand is returned unchanged.
     */
    private IHidObject buildVariadicOperand(
            RfHidOperator operand,
            ListContainer<IHidObject> parentRhValues,
            Set<Integer> membersIdx,
            RfHidOperator others) {
        if (membersIdx == null || membersIdx.isEmpty()) {
            return operand;
        }
        IHidObject lhv = operand != null ? operand.rhValues.get(0) : null;
        // A named operand whose value is not itself an operator is used directly; only an existing
        // variadic pattern gets merged.
        if (operand != null && lhv != null && !(lhv instanceof RfHidOperator)) {
            return lhv;
        }
        RfHidOperator variadicLimit = lhv instanceof RfHidOperator ? (RfHidOperator) lhv : null;
        if (variadicLimit != null && !HidUtils.isVariadicOperand(variadicLimit.lhValue)) {
            return operand;
        }

        int operandLength = variadicLimit != null && variadicLimit.rhValues != null ? variadicLimit.rhValues.size() : 0;
        int opLen = operandLength + (others != null ? 1 : 0) + membersIdx.size();
        List<IHidObject> tmpRhValues = new ArrayList<>(opLen);
        if (variadicLimit != null && variadicLimit.rhValues != null && !variadicLimit.rhValues.isEmpty()) {
            // Only operator children of the existing pattern are carried over; any other child is
            // dropped from the merged pattern.
            for (IHidObject tmpOperand : variadicLimit.rhValues) {
                if (tmpOperand instanceof RfHidOperator) {
                    tmpRhValues.add(tmpOperand);
                }
            }
        }
        if (others != null) {
            tmpRhValues.add(others);
        }
        for (Integer memberIdx : membersIdx) {
            IHidObject op = parentRhValues.get(memberIdx);
            // The operand being merged is skipped if it also appears among the type-keyed members,
            // so it is not added twice.
            if (op != operand) {
                tmpRhValues.add(op);
            }
        }

        return STransformer.BUILDERS.buildOperator(
                STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                tmpRhValues,
                IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                "'{",
                variadicLimit != null ? variadicLimit.getOccurrence() : this.getOccurrence(),
                variadicLimit != null ? variadicLimit.getQualifiers() : this.getQualifiers());
    }

    private IELParamValue evaluateStructLiteral(BitVectorContext typeElement, ListContainer<IHidObject> rhValues, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
        if (rhValues == null || rhValues.isEmpty()) {
            return null;
        }
        DVTUnpackedStruct struct = (DVTUnpackedStruct) typeElement.getNumber();
        List<StructMemberContextInfo> structContext = struct.getSortedMembers();
        int nofMembers = rhValues.size();

        ELParamValueScope evaluated;
        /* Positional aggregate: each operand is evaluated in the context of its matching struct member. */
        if (this.isNonAssociationAggregate(rhValues)) {
            Map<String, DVTNumber> evaluatedMem = new HashMap<>();
            // Operands are walked from last to first; operand i is paired with struct member
            // (nofMembers - i - 1), so the last operand meets member 0. Example: with 3 operands,
            // operand 2 takes member 0 and operand 0 takes member 2.
            for (int i = rhValues.size() - 1; i >= 0; i--) {
                IHidObject operand = rhValues.get(i);
                // The struct is checked for being incomplete inside the loop, so a zero-operand
                // positional aggregate never reaches this check; that case is already rejected by
                // the empty test above.
                StructMemberContextInfo memberContext = structContext.get(nofMembers - i - 1);
                if (struct.isIncomplete()) {
                    throw new UnknownHidObjectEvaluationException(operand);
                }
                evaluated = evaluateOperand(operand, evaluator, memberContext.context, evaluationGuardian);
                if (ELUtils.isUndefined(evaluated) || DVTNumber.isNullOrUndefined(evaluated.getNumber())) {
                    return null;
                } else {
                    evaluatedMem.put(memberContext.name, evaluated.getNumber());
                }
            }
            // Every struct member must receive exactly one value; fewer operands than members, or
            // two members sharing a name, leaves the map short and fails the evaluation.
            if (evaluatedMem.size() != structContext.size()) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            return ParamValueNumber.ofNumber(new DVTUnpackedStruct(struct.getContext(), evaluatedMem));
        }
        RfTypesResolver typesResolver = RfTypesResolver.fromEvaluator(evaluator, evaluationGuardian.getElement(), evaluationGuardian.getHierarchyPath(), 0, true);
        IRfNamedElement contextElement = typeElement.getScopeElement();
        IRfNamedElement associated = contextElement;
        if (associated instanceof RfField) {
            associated = ((RfField) associated).getAssociatedType(RfTypesResolver.copyOf(typesResolver));
        }
        if (associated instanceof RfTypeAlias) {
            associated = ((RfTypeAlias) associated).getTranslatedType(RfTypesResolver.copyOf(typesResolver));
        }
        if (associated == null) {
            throw new UnknownHidObjectEvaluationException(this);
        }
        Map<String, StructMemberContextInfo> members = struct.getMemberInfos();
        Map<Integer, RfPredefinedField> wrappedFields = new LinkedHashMap<>();
        Map<String, Integer> structFieldsIdx = new HashMap<>();
        RfHidOperator others = null;
        boolean ignoreOthers = false;
        // nofMembers may grow inside this loop when a cast "others" value is appended, so the
        // appended association is also visited as an ordinary member.
        for (int i = 0; i < nofMembers; i++) {
            RfHidOperator currentMember = (RfHidOperator) rhValues.get(i);
            if (!(currentMember.getLHValue() instanceof IHid)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            IHid memberHid = (IHid) currentMember.getLHValue();
            IRfNamedElement fieldType = null;
            if (HidUtils.isResolved(memberHid)) {
                fieldType = memberHid.getElement();
            } else if (HidUtils.isHidImplicit(memberHid)) {
                if (((IHidImplicit) memberHid).isOthers()) {
                    // Only one "others" entry is allowed per aggregate; a second one aborts
                    // evaluation.
                    if (ignoreOthers) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ignoreOthers = true;
                    IHidObject child = currentMember.rhValues.get(0);
                    if (child instanceof RfHidOperator && ((RfHidOperator) child).isTickCast()) {
                        // A cast "others" value is appended as an association of its own
                        RfHidOperator castedAssociation = (RfHidOperator) child;
                        IHidObject realOthers = STransformer.BUILDERS.buildOperator(
                                castedAssociation.lhValue,
                                OptimizedUtils.listContainerToList(castedAssociation.rhValues, false),
                                IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                                ":",
                                castedAssociation.getOccurrence(),
                                castedAssociation.getQualifiers()
                        );
                        rhValues = OptimizedUtils.listHolderAdd(rhValues, realOthers);
                        nofMembers++;
                        continue;
                    }
                    others = currentMember;
                    continue;
                } else {
                    fieldType = RfProject.getScalarType(memberHid.getName());
                }
            } else if (HidUtils.isHid(memberHid)) {
                String fieldName = memberHid.getName();
                StructMemberContextInfo memberContext = members.get(fieldName);
                if (memberContext != null && memberContext.isUnsupported()) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                fieldType = memberContext != null ? memberContext.context.getScopeElement() : contextElement.semanticGetMember(fieldName, memberHid, null, associated, null, true, true, true);
                // A member naming a type parameter is resolved to the type it is bound to, through
                // a plain name lookup with the pattern-key qualifier removed.
                if (fieldType instanceof IRfFieldElement && ((IRfFieldElement) fieldType).isTypeParameter()) {
                    Hid alteredFieldHid = STransformer.BUILDERS.buildHid(fieldName, null, memberHid.getOccurrence(), 0L);
                    alteredFieldHid.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
                    IELParamValue typeValue = XUtils.getScopeValue(typesResolver.getValue(alteredFieldHid, BitVectorContext.forElement(contextElement, true), evaluationGuardian));
                    if (typeValue instanceof ParamValueType) {
                        fieldType = ((ParamValueType) typeValue).getNamedElement();
                    }
                }
                ((Hid) memberHid).setElement(fieldType);
            }

            // Named struct fields are indexed by name; any other key (scalar type, resolved type)
            // is treated as a type key and indexed by operand position.
            if (fieldType == null) {
                throw new UnknownHidObjectEvaluationException(this);
            } else if (fieldType instanceof RfField) {
                structFieldsIdx.put(memberHid.getName(), i);
            } else {
                RfPredefinedField wrappedType = RfPredefinedField.wrapperOf(fieldType);
                wrappedFields.put(i, wrappedType);
            }
        }

        final IRfSingleLangProject project = associated.getRfProject();
        if(project == null){
            throw new UnknownHidObjectEvaluationException(this);
        }
        ConfigInfo cfg = new ConfigInfo(false, project, project.getEnclosingLibrary(), true, project.getToolCompat());
        final ELWidthCheckContext genCtx = ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.EMPTY_LIST, evaluator.getManager());
        cfg.setWidthCheckContext(genCtx);
        final IRfNamedElement finalAssociated = associated;
        // Two types count as compatible when the compatibility check reports no undefined data
        // type.
        final BiPredicate<IRfNamedElement, IRfNamedElement> isCompatible = (t1, t2) -> {
            if (SDataUtils
                    .getUndefinedDataType(
                            SEvaluator.INSTANCE
                                    .checkTypeCompatibility(t1, t2, true, true, finalAssociated, cfg)) != null) {
                return false;
            } else {
                return true;
            }
        };
        Map<String, DVTNumber> evaluatedMem = new HashMap<>();
        Integer opIdx;
        // Members are filled in struct declaration order. Each one is resolved in this order: an
        // operand naming it, else a type-keyed operand whose type matches, else "others". If none
        // applies, evaluation fails.
        for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
            String key = entry.getKey();
            StructMemberContextInfo memberContext = entry.getValue();
            if (memberContext.isUnsupported()) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            if (!(memberContext.context.getScopeElement() instanceof RfField)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            RfField lhType = (RfField) memberContext.context.getScopeElement();
            RfTypesResolver tr = RfTypesResolver.forWidthContext(lhType.getEnclosingScope(), genCtx, 6);
            IRfNamedElement memberType = lhType.getAssociatedType(tr);
            if (memberType instanceof RfTypeAlias) {
                memberType = ((RfTypeAlias) memberType).getTranslatedType(tr);
            }
            RfPredefinedField lastType = RfPredefinedField.wrapperOf(memberType);
            boolean isVariadic = memberContext.context instanceof UnpackedStructContext;
            boolean isVariadicList = memberContext.context instanceof UnpackedArrayContext;
            boolean validType = true;
            IRfNamedElement parent = null;
            List<RfPredefinedField> inheritanceList = new ArrayList<>();
            opIdx = structFieldsIdx.get(key);
            RfHidOperator operand = opIdx != null ? (RfHidOperator) rhValues.get(opIdx) : null;
            IHidObject op = null;
            // With no type-keyed operands, a member either takes its named operand's value or, if
            // none, falls through to "others".
            if (wrappedFields.isEmpty()) {
                if(operand != null) {
                    op = operand.rhValues.get(0);
                }
            } else {
                boolean isVariadicLimit = false;
                RfPredefinedField toInherit;
                if (operand == null) {
                    /* No named operand for this member: take the first type-keyed operand compatible with the
                    member type or, for unpacked array members, with one of its element types. */
                    candidates:
                    for (Map.Entry<Integer, RfPredefinedField> opEntry : wrappedFields.entrySet()) {
                        opIdx = opEntry.getKey();
                        toInherit = opEntry.getValue();
                        if (isCompatible.test(lastType, toInherit)) {
                            operand = (RfHidOperator) rhValues.get(opIdx);
                            break;
                        }
                        if (isVariadicList) {
                            for (RfPredefinedField memberEntry : inheritanceList) {
                                if (isCompatible.test(memberEntry, toInherit)) {
                                    operand = (RfHidOperator) rhValues.get(opIdx);
                                    isVariadicLimit = true;
                                    break candidates;
                                }
                            }
                            // The element types of the member are unwrapped one array level per
                            // step and cached in inheritanceList, so later candidates are first
                            // checked against levels already seen. Unwrapping stops at a non-list
                            // type or one with no unpacked dimensions.
                            if (validType) {
                                IRfNamedElement current = parent == null ? memberType : parent;
                                do {
                                    current = ((RfAssociatedType) current).getAssociatedType(tr);
                                    if (current instanceof RfTypeAlias) {
                                        current = ((RfTypeAlias) current).getTranslatedType(tr);
                                    }
                                    if (current == null) {
                                        break;
                                    }
                                    // Associative arrays cannot be filled from a type key and
                                    // abort evaluation.
                                    if (RfListType.isAssociativeArray(current)) {
                                        throw new UnknownHidObjectEvaluationException(this);
                                    }
                                    RfPredefinedField wrappedType = RfPredefinedField.wrapperOf(current);
                                    inheritanceList.add(wrappedType);
                                    parent = current;
                                    validType = current instanceof RfListType && ((RfListType) current).getNofUnpackedDimensions() != 0;
                                    if (isCompatible.test(wrappedType, toInherit)) {
                                        operand = (RfHidOperator) rhValues.get(opIdx);
                                        isVariadicLimit = true;
                                        break candidates;
                                    }
                                } while (validType);
                            }
                        }
                    }
                }

                // Plain members take the matched value directly, or wrapped in a '{...} pattern
                // when it matched an element type. Struct members, or members whose element type
                // is a struct, get the merged variadic pattern.
                if (!isVariadic && !(parent instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) parent).isStruct())) {
                    if (operand != null) {
                        if (isVariadicLimit) {
                            op = STransformer.BUILDERS.buildOperator(
                                    STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                                    OptimizedUtils.listAdd((Collection) null, operand),
                                    IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                                    IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                                    "'{",
                                    operand.getOccurrence(),
                                    operand.getQualifiers());
                        } else {
                            op = operand.rhValues.get(0);
                        }
                    }
                } else {
                    op = buildVariadicOperand(operand, rhValues, wrappedFields.keySet(), others);
                }
            }

            // Fall back on the "others" member
            if (op == null && others != null) {
                // Array and struct members get "others" wrapped as a nested pattern so it applies
                // to each of their elements; scalar members take its value as is.
                if (!isVariadic && !isVariadicList) {
                    op = others.rhValues.get(0);
                } else {
                    op = STransformer.BUILDERS.buildOperator(
                            STransformer.BUILDERS.buildImplicit("'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                            OptimizedUtils.listAdd((Collection) null, others),
                            IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                            IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
                            "'{",
                            others.getOccurrence(),
                            others.getQualifiers());
                }
            }

            if (op == null) {
                throw new UnknownHidObjectEvaluationException(this);
            }

            evaluated = evaluateOperand(op, evaluator, memberContext.context, evaluationGuardian);
            // Any undefined or unknown member value makes the whole literal unevaluable; null is
            // returned instead of a partial struct.
            if (ELUtils.isUndefined(evaluated) || DVTNumber.isNullOrUndefined(evaluated.getNumber())) {
                return null;
            } else {
                evaluatedMem.put(key, evaluated.getNumber());
            }
        }
        return ParamValueNumber.ofNumber(new DVTUnpackedStruct(struct.getContext(), evaluatedMem));
    }

	
	private void assignStructMembers(XValueHolder flavor, ListContainer<IHidObject> operands,
			IRfNamedElement structType, IHidEvaluator evaluator, IHidEvaluationGuardian guard) {
		
				if(operands==null || operands.isEmpty()) return;
				
				int n=operands.size();
				RfNamedElement owner=(RfNamedElement) flavor.getNamedElement();
				@SuppressWarnings("unchecked")
				List<RfField> nameSpaceMembers=owner.getLocalMembers(RfField.class);
				
				if(nameSpaceMembers == null || nameSpaceMembers.isEmpty()) {
					return;
				}
				
				if(this.isNonAssociationAggregate(operands)){
					// Operands are stored last-to-first, so operand k is paired with member n-1-k;
					// extra operands or extra members beyond the shorter list are ignored.
					for(int i=0,k=n-1;k>=0 && i<nameSpaceMembers.size();k--,i++) {
						IHidObject exp=operands.get(k);
						
						IELParamValue qchartDst=XUtils.getScopeValue(flavor.evaluateElement(nameSpaceMembers.get(i)));
						
						if(ELUtils.isUnknownParamValue(qchartDst))
							throw new UnknownHidObjectEvaluationException(exp);
						
						IELParamValue qchartSrc=XUtils.getScopeValue(this.evaluateOperand(exp, evaluator,
								XValueHolderFactory.createContext(qchartDst, exp, structType), guard));
						
						qchartDst.applyValue(qchartSrc,guard);
					}
				} else {
					// look for members with the same name
					RfTypesResolver resolver=RfTypesResolver.fromEvaluator(evaluator,
							guard.getElement(),guard.getHierarchyPath(), 0, true);
					// Keys are operand indexes; insertion order keeps the typed (non-field) keys
					// in order of appearance, which the positional search below relies on.
					Map<Integer, RfField> unplacedExpressions=new LinkedHashMap<Integer, RfField>();
					Map<String, Integer> unplacedNamed=new HashMap<String, Integer>();
					RfHidOperator arrayOthers=null;
					boolean othersSeen=false;
					
					// first analysis
					for(int i=0;i<n;i++) {
						RfHidOperator exp=(RfHidOperator) operands.get(i);
						IHidObject lhv=exp.getLHValue();
						
						if(!(lhv instanceof IHid)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						IHid hid=(IHid) lhv;
						IRfNamedElement element=null;
						
						if(HidUtils.isResolved(hid)) {
							element=hid.getElement();
							
						} else if(HidUtils.isHidImplicit(hid)){
							if(((IHidImplicit)hid).isOthers()) {
								// A second "default" key makes the pattern ambiguous, so
								// evaluation gives up.
								if(othersSeen)
									throw new UnknownHidObjectEvaluationException(this);
								
								othersSeen=true;
								// A default whose value is a tick cast is rewritten as a
								// type:value association, so it competes with the other type keys
								// instead of filling every member.
								IHidObject expOth=exp.rhValues.get(0);
								if(expOth instanceof RfHidOperator && ((RfHidOperator)
										expOth).isTickCast()) {
									
									RfHidOperator tickCast=(RfHidOperator) expOth;
									
									// the cast becomes an extra association, analysed in a later iteration
									operands=OptimizedUtils.listHolderAdd(operands,
											STransformer.BUILDERS.buildOperator(tickCast.lhValue,
													OptimizedUtils.listContainerToList(tickCast.rhValues, false),
													IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
													tickCast.getOccurrence(), tickCast.getQualifiers()));
									n++;
								} else {
									arrayOthers=exp;
								}
								continue;
							}
							
							element=RfProject.getScalarType(hid.getName());
							
						} else if(HidUtils.isHid(hid)) {
							String fieldName=hid.getName();
							
							element=owner.getLocalMember(RfField.class, fieldName, true);
							
							if(element == null) {
								element=owner.semanticGetMember(fieldName, hid, null, owner,
									null, true, true, true);
							}
							
							// A key naming a type parameter is resolved to the type it is bound
							// to, so it can match members by type like any other type key.
							if((element instanceof IRfFieldElement) && ((IRfFieldElement) element)
									.isTypeParameter()) {
								Hid typeParam = STransformer.BUILDERS.buildHid(fieldName, null, hid.getOccurrence(), 0L);
								typeParam.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
								
								IELParamValue typeValue = XUtils.getScopeValue(resolver.getValue(typeParam,
										BitVectorContext.forElement(owner, true), guard));

								if(typeValue instanceof ELParamValues.ParamValueType) {
									element = ((ELParamValues.ParamValueType)typeValue).getNamedElement();	
								}
							}
							
							((Hid)hid).setElement(element);
						}
						
						if(element==null) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						// Keys that resolve to fields are matched by member name; any other
						// resolved element is treated as a type key and matched by compatibility.
						if(element instanceof RfField) {
							unplacedNamed.put(hid.getName(), i);
						} else {
							unplacedExpressions.put(i, RfPredefinedField.wrapperOf(element));
						}
					} // end of first analysis
					
					IRfSingleLangProject rfProj=owner.getRfProject();
					
					if(rfProj == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					
					// A throwaway configuration and width context used only to run type
					// compatibility checks without real width diagnostics.
					ConfigInfo fake=new ConfigInfo(false, rfProj,
						rfProj.getEnclosingLibrary(), true,
						rfProj.getToolCompat());
					
					ELWidthCheckContext fakeCheckContext=ELWidthCheckContext.ofCommon(
							ELParamValues.EMPTY_CASE_SENSITIVE,Collections.emptyList(),evaluator.getManager());
					fake.setWidthCheckContext(fakeCheckContext);
					
					// a type can be assigned when the compatibility check yields no undefined data type
					BiPredicate<IRfNamedElement, IRfNamedElement> canBeAssigned=(left, right) ->
							SDataUtils.getUndefinedDataType(SEvaluator.INSTANCE.checkTypeCompatibility(left,
									right, true, true, owner, fake)) == null;
					
					// now do the job
					for(RfField field : nameSpaceMembers) { 
						String name=field.getName();
						
						RfTypesResolver fakeResolver=RfTypesResolver.forWidthContext(
								field.getEnclosingScope(),fakeCheckContext, 6);
						
						IRfNamedElement tdField=field.getAssociatedType(fakeResolver);
						IRfNamedElement tdDst=tdField;
						
						if(tdDst instanceof RfTypeAlias) {
							tdDst=((RfTypeAlias) tdDst).getTranslatedType(fakeResolver);
						}
						
						if(tdDst==null)
							throw new UnknownHidObjectEvaluationException(this);
						
						// Union members are not supported by this assignment and stop evaluation.
						if((tdDst instanceof IRfCompositeTypeElement) 
								&& ((IRfCompositeTypeElement) tdDst).isUnion())
							throw new UnknownHidObjectEvaluationException(this);
						
						RfPredefinedField wrapped=RfPredefinedField.wrapperOf(tdDst);
						
						boolean goIn=(tdDst instanceof IRfCompositeTypeElement) && ((
								IRfCompositeTypeElement) tdDst).isStruct();
						boolean goInArray=(tdDst instanceof RfListType)
								&& ((RfListType)tdDst).getNofUnpackedDimensions()!=0;
						boolean goInAnonArray=true;
						IRfNamedElement lastTdDst=null;
						List<RfPredefinedField> rightSideTypes=new ArrayList<RfPredefinedField>();
						
						Integer k=unplacedNamed.get(name);
						RfHidOperator g;
						
						if(k!=null) {
							g=(RfHidOperator) operands.get(k);
							
						} else {
							g=null;
						}
						IHidObject src=null;
						
						// search expression in order of appearance
						if(!unplacedExpressions.isEmpty()) {
							boolean matchedElementType=false;
							
							// A name match wins; type keys are only searched when no key names
							// this member.
							if(g==null) {
								for(Map.Entry<Integer, RfField> fieldOther : unplacedExpressions.entrySet()) {
									RfField peek=fieldOther.getValue();
									Integer key=fieldOther.getKey();
									
									// The first type key (in order of appearance) assignable to
									// the whole member type is taken before trying element types.
									if(canBeAssigned.test(wrapped,peek)) {
										g=((RfHidOperator) operands.get(key));
										break;
										
									} else if(goInArray) {
										boolean b=false;
										for(RfPredefinedField el : rightSideTypes) {
											if(canBeAssigned.test(el,peek)) {
												b=true;
												break;
											}
										}
										
										// descend into the element types of the unpacked array
										if(!b && goInAnonArray) {
											// Walks one level deeper per iteration, from the
											// member type or from where the previous key left off,
											// caching each element type in rightSideTypes so later
											// keys reuse it.
											IRfNamedElement elementType=lastTdDst==null ? tdField : lastTdDst;
											do {
												elementType=((RfAssociatedType) elementType)
														.getAssociatedType(fakeResolver);
												
												if(elementType instanceof RfTypeAlias) {
													elementType=((RfTypeAlias) elementType).getTranslatedType(
															fakeResolver);
												}
												
												if(elementType == null) {
													break;
												}
												
												// Associative arrays have no fixed element layout,
												// so they cannot be filled from a type key.
												if(RfListType.isAssociativeArray(elementType)) {
													throw new UnknownHidObjectEvaluationException(this);
												}
												
												RfPredefinedField wrappedElement=RfPredefinedField.wrapperOf(elementType);
												rightSideTypes.add(wrappedElement);
												lastTdDst=elementType;
												
												goInAnonArray=(elementType instanceof RfListType)
														&& ((RfListType)elementType).getNofUnpackedDimensions()!=0;
												
												if(canBeAssigned.test(wrappedElement,peek)) {
													b=true;
													break;
												}
											} while(goInAnonArray);
										}
										
										if(b) {
											g=((RfHidOperator) operands.get(key));
											matchedElementType=true;
											break;
										}
									}
								}
							}
							
							// Struct members, or arrays of structs, are handed on so the nested
							// pattern can be built from the remaining keys.
							if(!goIn && !((lastTdDst instanceof IRfCompositeTypeElement)
									&& ((IRfCompositeTypeElement) lastTdDst).isStruct())) {
								if(g != null) {
									// A key matched an element type rather than the member itself,
									// so it is wrapped in a new '{...} pattern to be applied to
									// each element.
									if(matchedElementType) {
										src=STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
												IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
												OptimizedUtils.listAdd((Collection) null, (Object) g),
												IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
												IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
												g.getOccurrence(), g.getQualifiers());
									} else {
										src=g.rhValues.get(0);
									}
								}
							} else {
								src=this.buildVariadicOperand(g, operands, unplacedExpressions.keySet(),
										arrayOthers);
							}
						} else if(g != null) {
							src=g.rhValues.get(0);
						}
						
						// The default applies directly to a scalar member, but is wrapped in a
						// '{...} pattern for structs and unpacked arrays so it reaches every
						// nested element.
						if(src==null && arrayOthers!=null) {
							if(!goIn && !goInArray) {
								src=arrayOthers.rhValues.get(0);
							} else {
								src=STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
										IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
										OptimizedUtils.listAdd((Collection) null, (Object) arrayOthers),
										IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
										IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
										arrayOthers.getOccurrence(), arrayOthers.getQualifiers());
							}
						}
						
						// Every member must receive a value; an uncovered member makes the whole
						// pattern unknown.
						if(src==null) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						
						IELParamValue qchartDst=XUtils.getScopeValue(flavor.evaluateElement(field));
						
						if(ELUtils.isUnknownParamValue(qchartDst))
							throw new UnknownHidObjectEvaluationException(this);
						
						IELParamValue qchartSrc=XUtils.getScopeValue(this.evaluateOperand(src, evaluator,
							XValueHolderFactory.createContext(qchartDst, src, structType), guard));
						
						if(ELUtils.isUnknownParamValue(qchartSrc))
							throw new UnknownHidObjectEvaluationException(this);
						
						qchartDst.applyValue(qchartSrc,guard);
					}
				}
	}
	
	private IELParamValue evaluateAggregateToBitVector(BitVectorContext flavor, ListContainer<IHidObject> operands,
			IHidEvaluator evaluator, IHidEvaluationGuardian guard) {
		
		VlogBitVector bv=(VlogBitVector) flavor.getNumber();
		
		if(!bv.hasFlag(true))
			return null;
		
		// More than two dimensions means the vector is not a single struct, so it is built element
		// by element instead of by member layout.
		if(bv.getDimensions().length>2)  {
			return this.buildBitVectorValue(flavor, operands, evaluator, guard);
		}
		
		BitVectorContext flavorNonPacked=BitVectorContext.forElement(
				flavor.getScopeElement(), false);
		
		Map<String, StructMemberContextInfo> structInfo=bv.getMembers();
		List<StructMemberContextInfo> fieldsOrder=bv.getSortedMembers();
		
		int n=operands.size();
		
		//unlabeled
		if(this.isNonAssociationAggregate(operands)) {
			// More positional values than struct members is an invalid pattern, not an unknown
			// one.
			if(n>fieldsOrder.size()) {
				return IELParamValue.EMPTY;
			}
			
			List<VlogBitVector> fields=new ArrayList<VlogBitVector>();
			
			for(int k=n-1;k>=0;k--) {
				IHidObject exp=operands.get(k);
				// Operands are last-to-first, so operand k fills member n-k-1; e.g. with three
				// operands, operand 2 fills member 0.
				StructMemberContextInfo info=fieldsOrder.get(n-k-1);
				
				if(bv.hasUnsupportedMembers()) {
					throw new UnknownHidObjectEvaluationException(exp);
				}
				
				ELParamValueScope qvalue=this.evaluateOperand(exp, evaluator, info.context,
						guard);
				
				if(ELUtils.isUnknown(qvalue) || DVTNumber.isNullOrUndefined(qvalue.getNumber())) {
					return null;
				}
				
				DVTNumber value=qvalue.getNumber();
				if(value instanceof VlogBitVector) {
					fields.add((VlogBitVector) value);
				} else {
					throw new UnknownHidObjectEvaluationException(this);
				}
			}
			
			// Fewer positional values than members is also rejected, so each member is set exactly
			// once.
			if(fields.size()!=fieldsOrder.size())
				throw new UnknownHidObjectEvaluationException(this);
			
			return ELParamValues.ParamValueNumber.ofNumber(flavor.resolveNumber(
					(DVTNumber) VlogBitVector.concat(-1, fields, null)));
		}
		
		//labeled
		Map<String, VlogBitVector> values=new HashMap<String, VlogBitVector>();
		RfHidOperator others=null;
		
		for(int k=n-1;k>=0;k--) {
			RfHidOperator exp=(RfHidOperator) operands.get(k);
			IHidObject lhv=exp.getLHValue();
			
			if(bv.hasUnsupportedMembers()) {
				throw new UnknownHidObjectEvaluationException(exp);
			}
						
			if((lhv instanceof IHidImplicit) && ((IHidImplicit)lhv).isOthers()) {
				others=exp;
				
			} else if(HidUtils.isHid(lhv)) {
				String name=((IHid)lhv).getName();
				
				StructMemberContextInfo info=structInfo.get(name);
				
				// The key is not a member name; it is tried as a type name and assigns every
				// member whose declared type has that name.
				if(info==null) {
					IRfNamedElement p=flavorNonPacked.getScopeElement();
					
					if(p instanceof RfField) {
						IRfNamedElement struct=((RfField)p).getAssociatedType();
						
						// Aliases are unwrapped until the underlying struct is reached.
						while(struct instanceof RfTypeAlias) {
							struct=((RfTypeAlias)struct).getAssociatedType();
						}
						
						if(struct instanceof RfStruct) {
							Map<String, RfNamedElement> structMembers=((RfStruct)struct).getLocalMembers(true);
							
							for(Map.Entry<String, RfNamedElement> entry: structMembers.entrySet()) {
								IRfNamedElement member=entry.getValue();
								
								if(member instanceof RfField) {
									DataType dt=((RfField)member).getDataType();
									if(dt==null) {
										throw new UnknownHidObjectEvaluationException(exp);
									}
									
									if(name.equals(dt.getType())) {
										StructMemberContextInfo memberInfo=
												structInfo.get(member.getName());
										if(memberInfo==null) {
											throw new UnknownHidObjectEvaluationException(exp);
										}
										
										IHidObject value=exp.rhValues.get(0);
										ELParamValueScope qvalue=this.evaluateOperand(value, evaluator,
												memberInfo.context, guard);
									
										if(ELUtils.isUnknown(qvalue) || DVTNumber.isNullOrUndefined(qvalue.getNumber())) {
											return null;
										}
										
										DVTNumber qnumber=qvalue.getNumber();
										
										if(qnumber instanceof VlogBitVector) {
											values.put(member.getName(), (VlogBitVector) qnumber);
										} else {
											throw new UnknownHidObjectEvaluationException(this);
										}
									}
								}
							}
						} else {
							throw new UnknownHidObjectEvaluationException(this);
						}
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				} else {
					IHidObject value=exp.rhValues.get(0);
					ELParamValueScope qvalue=this.evaluateOperand(value, evaluator, info.context,
							guard);
				
					if(ELUtils.isUnknown(qvalue) || DVTNumber.isNullOrUndefined(qvalue.getNumber())) {
						return null;
					}
					
					DVTNumber qnumber=qvalue.getNumber();
					
					if(qnumber instanceof VlogBitVector) {
						values.put(name, (VlogBitVector) qnumber);
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				}
				
			} else {
				throw new UnknownHidObjectEvaluationException(this);
			}
		}
		
		// The default fills only members that no explicit key has set, resized to each member's
		// own context.
		if(others!=null) {
			IHidObject value=others.rhValues.get(0);
			ELParamValueScope qvalue=this.evaluateOperand(value, evaluator, flavorNonPacked, guard);
			
			if(ELUtils.isUnknown(qvalue) || DVTNumber.isNullOrUndefined(qvalue.getNumber())) {
				return null;
			}
			
			DVTNumber othersValue=qvalue.getNumber();
			if(!(othersValue instanceof VlogBitVector)) {
				return null;
			}
			VlogBitVector vvalue=(VlogBitVector) othersValue;
			
			for(Map.Entry<String, StructMemberContextInfo> entry: structInfo.entrySet()) {
				String name=entry.getKey();
				StructMemberContextInfo info=entry.getValue();
				
				if(!values.containsKey(name)) {
					VlogBitVector newValue=VlogBitVector.replicateByContext(info.context,
							vvalue);
					if(newValue==null) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					
					values.put(name, newValue);
				}
			}
		}
		
		// Slots start empty and are then filled by member position, so the concatenation keeps
		// declaration order whatever the key order was.
		List<VlogBitVector> fields=new ArrayList<VlogBitVector>();
		for(int i=0;i<fieldsOrder.size();i++) {
			fields.add(VlogBitVector.ZERO_BIT);
		}
		
		for(Map.Entry<String, StructMemberContextInfo> entry: structInfo.entrySet()) {
			StructMemberContextInfo info=entry.getValue();
			int index=fieldsOrder.indexOf(info);
			
			VlogBitVector value=values.get(entry.getKey());
			
			// A member without a value takes the one of its own context, or the result is unknown
			// when that is not a bit vector.
			if(value==null) {
				// a member without a value takes the one of its own context
				if(info.context.getNumber() instanceof VlogBitVector) {
					fields.set(index, (VlogBitVector) info.context.getNumber());
				} else {
					return null;
				}
			} else {
				fields.set(index,value);
			}
		}
		
		return ELParamValues.ParamValueNumber.ofNumber(flavor.resolveNumber(
				(DVTNumber) VlogBitVector.concat(-1, fields, null)));
	}


    /**
     * Builds the unpacked-array value for an aggregate pattern from its operands. There are three
     * shapes: a replication {value, implicit, count}, a positional list, and an association list
     * of index, type or default keys. It returns null when there are no operands, when the context
     * value is not an unpacked array, or when a positional or fill value is unknown or invalid.
     * Shapes that cannot be evaluated throw UnknownHidObjectEvaluationException.
     */
    private IELParamValue evaluateAggregate(BitVectorContext context, ListContainer<IHidObject> operands, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
        if (operands == null || operands.isEmpty()) {
            return null;
        }

        DVTNumber contextValue = context.getNumber();
        if (!(contextValue instanceof DVTUnpackedArray)) {
            return null;
        }
        DVTUnpackedArray acv = (DVTUnpackedArray) contextValue;
        // save operands size for comparison
        int operandsSize = operands.size();
        // get the array bounds
        int[] bounds = acv.getRangeBounds();
        // An array without declared bounds is treated as ascending from zero over the operands,
        // e.g. 3 operands give [0, 2].
        if (bounds == null) {
            bounds = new int[] {0, operandsSize - 1};
        }
        // Replication counts and index expressions are evaluated against a signless context, so
        // they are not read as negative.
        BitVectorContext signlessContext = BitVectorContext.forElement(context.getScopeElement(), false);

        List<DVTNumber> resultNumbers = new ArrayList<>();

        // Every result element is shaped after this prototype, so nothing can be evaluated without
        // it.
        DVTNumber acvElement = acv.getElementValue();
        if (acvElement == null) {
            throw new UnknownHidObjectEvaluationException(this);
        }
        BitVectorContext evaluationContext = BitVectorContext.ofValue(acvElement, context.isSigned(), context.getScopeElement());

        // This is the replication form: operand 0 is the value, operand 1 is the
        // concatenation-replication marker, and operand 2 is the count.
        if (operands.size() == 3 && operands.get(1) instanceof RfHidImplicit && ((RfHidImplicit) operands.get(1)).isConcatenationReplication()) {
            ELParamValueScope operand1Scope = evaluateOperand(operands.get(0), evaluator, evaluationContext, guardian);
            if (ELUtils.isEmptyScope(operand1Scope) || DVTNumber.isNullOrUndefined(operand1Scope.getNumber())) {
                return IELParamValue.UNDEFINED;
            }
            DVTNumber operand1 = operand1Scope.getNumber();
            ELParamValueScope operand3Scope = evaluateOperand(operands.get(2), evaluator, signlessContext, guardian);
            if (ELUtils.isEmptyScope(operand3Scope) || DVTNumber.isNullOrUndefined(operand3Scope.getNumber())) {
                return IELParamValue.UNDEFINED;
            }
            DVTNumber operand3 = operand3Scope.getNumber();
            if (!(operand3 instanceof VlogBitVector)) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // The same value object is added count times, e.g. a count of 4 yields four references
            // to operand1. A count of zero or below yields an empty list.
            for (int i = 0; i < operand3.intValue2(); i++) {
                resultNumbers.add(operand1);
            }
        } else if (isNonAssociationAggregate(operands)) {
            IHidObject firstOp = operands.get(0);
            // A leading empty-type implicit produces an array with the declared bounds and no
            // explicit elements.
            if (HidUtils.isHidImplicit(firstOp) && ((IHidImplicit) firstOp).isEmptyType()) {
                return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedArray(bounds[0], bounds[1], acvElement));
            }

            // Operands are visited from last to first, so the list fills in reverse operand order.
            // The bounds check below depends only on the count.
            for (int i = operandsSize - 1; i >= 0; i--) {
                ELParamValueScope operandScope = evaluateOperand(operands.get(i), evaluator,
                        isVLOGConcatenation(true) ? signlessContext : evaluationContext, guardian);
                if (ELUtils.isEmptyScope(operandScope) || DVTNumber.isNullOrUndefined(operandScope.getNumber())) {
                    return null;
                }
                DVTNumber as = operandScope.getNumber();
                // When elements are themselves arrays, an operand is added whole if its bit width
                // matches one element. It is spread into its elements if its width matches the
                // whole array. Any other width adds nothing, which then shows up in the size
                // check.
                if (acvElement instanceof DVTUnpackedArray) {
                    if (as instanceof DVTUnpackedArray) {
                        DVTUnpackedArray anArray = (DVTUnpackedArray) as;
                        int nofBits = anArray.width();
                        if (acvElement != null && ((DVTUnpackedArray) acvElement).width() == nofBits)
                            resultNumbers.add(anArray);
                        else if (acv.width() == nofBits)
                            resultNumbers.addAll(Arrays.asList(anArray.getElements()));
                    } else {
                        return null;
                    }
                } else if (as instanceof DVTUnpackedArray) {
                    // A nested array operand for a scalar element type contributes each of its
                    // elements separately.
                    resultNumbers.addAll(Arrays.asList(((DVTUnpackedArray) as).getElements()));
                } else
                    resultNumbers.add(evaluationContext.resolveNumber(as));
            }
            // check sizes
            if (bounds[0] == -1 && bounds[1] == -1) {
                // no array boundary was specified
                bounds[0] = 0;
                // For unsized arrays (-1, -1), the bounds are taken from what was collected, e.g.
                // 5 values give [0, 4].
                bounds[1] = resultNumbers.size() - 1;
            } else if (resultNumbers.size() != Math.abs(bounds[0] - bounds[1]) + 1) {
                throw new UnknownHidObjectEvaluationException(this);
            }
        } else {
            LinkedHashMap<Integer, RfPredefinedField> variadicOperands = new LinkedHashMap<>();

            // An unsized association list is accepted only as a single default entry. That entry
            // yields an array with the (-1, -1) bounds.
            if (bounds[0] == -1 && bounds[1] == -1) {
                // no array boundary was specified
                if (operandsSize != 1) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                IHid lh = (IHid) ((RfHidOperator) operands.get(0)).getLHValue();
                if (HidUtils.isHidImplicit(lh) && ((IHidImplicit) lh).isOthers()) {
                    return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedArray(bounds[0], bounds[1], acvElement));
                }
                throw new UnknownHidObjectEvaluationException(this);
            }
            RfTypesResolver typesResolver = RfTypesResolver.fromEvaluator(evaluator, guardian.getElement(), guardian.getHierarchyPath(), 0, true);
            IRfNamedElement contextElement = context.getScopeElement();
            IRfNamedElement context0 = contextElement;
            if (context0 instanceof RfField) {
                context0 = ((RfField) context0).getAssociatedType(RfTypesResolver.copyOf(typesResolver));
            }
            // if encountered a type alias, extract the actual element
            if (context0 instanceof RfTypeAlias) {
                context0 = ((RfTypeAlias) context0).getTranslatedType(RfTypesResolver.copyOf(typesResolver));
            }
            if (context0 == null) {
                throw new UnknownHidObjectEvaluationException(this);
            }
            // Direction is removed here, e.g. bounds [3, 0] give hiBound 3, lowBound 0 and
            // arrayDim 4.
            int hiBound = Math.max(bounds[0], bounds[1]), lowBound = Math.min(bounds[0], bounds[1]);
            int arrayDim = hiBound - lowBound + 1;
            int nofInits = 0;
            // every element starts as not assigned
            for (int i = 0; i < arrayDim; i++) {
                // The UNASSIGNED sentinel is compared by identity below to detect unfilled and
                // duplicate slots.
                resultNumbers.add(VlogBitVector.UNASSIGNED);
            }
            RfHidOperator othersOperator = null;
            boolean othersFound = false;
            // check each operand and its partial evaluations
            for (int index = 0; index < operandsSize; index++) {
                RfHidOperator operator = (RfHidOperator) operands.get(index);
                IHidObject lhExpression = operator.getLHValue();
                IRfNamedElement operandElement = null;
                boolean isIndexExpression = false;
                // Once every slot has been filled by an index, further index, type or scalar keys
                // are not evaluated. An index key reached at that point throws.
                boolean useRhsValue = nofInits != arrayDim;

                if (lhExpression instanceof IHid) {
                    IHid hid = (IHid) lhExpression;
                    if (useRhsValue && HidUtils.isResolved(hid)) {
                        operandElement = hid.getElement();
                        if (operandElement instanceof RfField) {
                            isIndexExpression = true;
                        }
                    } else if (HidUtils.isHidImplicit(hid)) {
                        IHidImplicit implicit = (IHidImplicit) hid;
                        if (implicit.isOthers()) {
                            // Only one default entry is allowed.
                            if (othersFound) {
                                throw new UnknownHidObjectEvaluationException(this);
                            }
                            othersFound = true;
                            // A default whose value is a tick cast is appended as a new
                            // association operand. operandsSize is increased so this same loop
                            // visits it later as a type key.
                            IHidObject childHoExpression = operator.rhValues.get(0);
                            if (childHoExpression instanceof RfHidOperator && ((RfHidOperator) childHoExpression).isTickCast()) {
                                RfHidOperator rfChildHoExpression = (RfHidOperator) childHoExpression;
                                // the cast is appended as an association operand
                                operands = OptimizedUtils.listHolderAdd(operands,
                                        STransformer.BUILDERS.buildOperator(rfChildHoExpression.lhValue,
                                        OptimizedUtils.listContainerToList(rfChildHoExpression.rhValues, false),
                                        IHidOperatorConstants.OperatorType.ASSOCIATION.id,
                                        IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
                                        rfChildHoExpression.getOccurrence(), rfChildHoExpression.getQualifiers()));
                                operandsSize++;
                            } else {
                                othersOperator = operator;
                            }
                            continue;
                        }
                        if (implicit.isNumber()) {
                            // [5: value]
                            isIndexExpression = true;
                        } else if (useRhsValue) {
                            operandElement = RfProject.getScalarType(hid.getName());
                        }
                    } else if (useRhsValue && HidUtils.isHid(hid)) {
                        IHid parentHid = hid.getParentHid();
                        if (parentHid != null) {
                            // For a scoped name, the parent is resolved first. When it is a
                            // package, lookups continue inside that package.
                            IRfNamedElement el = contextElement.semanticGetMember(parentHid.getName(), parentHid, null, context0, null, true, true, true);
                            ((Hid) parentHid).setElement(el);
                            if (el instanceof RfPackage) {
                                contextElement = el;
                                context0 = contextElement;
                            }
                        }
                        operandElement = contextElement.semanticGetMember(hid.getName(), hid, null, context0, null, true, true, true);
                        // A type parameter key is replaced by the type it stands for, so it is
                        // matched as a type rather than as an index.
                        if (operandElement instanceof IRfFieldElement && ((IRfFieldElement) operandElement).isTypeParameter()) {
                            // a type parameter is replaced by the type it stands for
                            Hid asType = STransformer.BUILDERS.buildHid(hid.getName(), null, hid.getOccurrence(), 0L);
                            asType.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
                            IELParamValue pv = XUtils.getScopeValue(typesResolver.getValue(asType, BitVectorContext.forElement(contextElement, true), guardian));
                            if (pv instanceof ELParamValues.ParamValueType) {
                                operandElement = ((ELParamValues.ParamValueType) pv).getNamedElement();
                            }
                        }
                        ((Hid) hid).setElement(operandElement);
                        if (operandElement instanceof RfField)
                            isIndexExpression = true;
                    }
                } else
                    isIndexExpression = true;

                if (isIndexExpression) {
                    if (!useRhsValue) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ELParamValueScope subEvaluationScope = evaluateOperand(lhExpression, evaluator,
                            (operandElement != null ? BitVectorContext.forElement(operandElement, true) : signlessContext),
                            guardian);
                    if (ELUtils.isEmptyScope(subEvaluationScope) || DVTNumber.isNullOrUndefined(subEvaluationScope.getNumber())) {
                        throw new UnknownHidObjectEvaluationException(lhExpression);
                    }
                    // Index keys must evaluate to a known number within the declared range.
                    int intIndex = subEvaluationScope.getNumber().intValue2();
                    if (intIndex < lowBound || intIndex > hiBound) {
                        // value out of bounds
                        throw new OutOfBoundsAggregateException(operator, bounds, intIndex);
                    }

                    // This maps the index to a list position. For bounds [7, 0] and index 6, 6 - 0
                    // = 6; because the left bound is the upper one, the position is 8 - 6 - 1 = 1.
                    intIndex -= lowBound; // left index is the lowest index
                    if (bounds[0] == hiBound) {
                        // left is the upper index
                        intIndex = arrayDim - intIndex - 1;
                    }
                    // the value was not assigned in the previous operators
                    if (resultNumbers.get(intIndex) != VlogBitVector.UNASSIGNED) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    ELParamValueScope evaluationScope = evaluateOperand(operator.rhValues.get(0), evaluator,
                            evaluationContext, guardian);
                    if (ELUtils.isEmptyScope(evaluationScope) || DVTNumber.isNullOrUndefined(evaluationScope.getNumber())) {
                        throw new UnknownHidObjectEvaluationException(this);
                    }
                    resultNumbers.set(intIndex, evaluationScope.getNumber());
                    nofInits++;
                } else if (useRhsValue) {
                    if (operandElement instanceof RfTypeAlias) {
                        operandElement = ((RfTypeAlias) operandElement).getTranslatedType(RfTypesResolver.copyOf(typesResolver));
                    }
                    if (operandElement == null)
                        throw new UnknownHidObjectEvaluationException(this);
                    // Type and scalar keys are kept by operand index, in insertion order, so the
                    // first matching key wins in the loop below.
                    variadicOperands.put(index, RfPredefinedField.wrapperOf(operandElement));
                }
            }
            // The slots not set by an index take the value of a type-keyed or default operand.
            if (nofInits != arrayDim) {
                // the elements not initialized by index take the value of a typed or 'default' operand
                if (RfListType.isAssociativeArray(context0)) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                // A project is required to build the type-compatibility configuration used by the
                // comparator.
                IRfSingleLangProject p = context0.getRfProject();
                if (p == null) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                ConfigInfo configInfo = new ConfigInfo(false, p, (p.getEnclosingLibrary()), true, p.getToolCompat());
                ELWidthCheckContext widthCheckContext = ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), evaluator.getManager());
                configInfo.setWidthCheckContext(widthCheckContext);
                final IRfNamedElement targetType = context0;
                // two types match when the compatibility check reports no undefined data type
                BiPredicate<IRfNamedElement, IRfNamedElement> simpleTypeComparator = (exprType, exprElem) -> SDataUtils.getUndefinedDataType(
                        SEvaluator.INSTANCE.checkTypeCompatibility(exprType, exprElem, true, true, targetType, configInfo)) == null;
                IRfNamedElement originElement = guardian.getElement();
                RfTypesResolver currentContextResolver = RfTypesResolver.forWidthContext(originElement instanceof RfField
                        ? originElement.getEnclosingScope()
                        : originElement, widthCheckContext, 6);
                BitVectorContext variadicContext = null;
                RfHidOperator childOperator = null;
                IHidObject rhs = null;
                boolean dereferenced = true;
                IRfNamedElement previouslyFoundExprType = null;
                List<RfPredefinedField> expressionTypes = new ArrayList<>();
                int conversionsBeforeLastType = 0;
                if (!variadicOperands.isEmpty()) {
                    nextOperand:
                    for (Map.Entry<Integer, RfPredefinedField> entry : variadicOperands.entrySet()) {
                        RfPredefinedField exprElem = entry.getValue();
                        Integer opIndex = entry.getKey();

                        variadicContext = null;
                        conversionsBeforeLastType = 0;
                        // Element types found for earlier keys are tried again first. Each one
                        // tried counts as a conversion level.
                        for (RfPredefinedField exprType : expressionTypes) {
                            conversionsBeforeLastType++;
                            if (simpleTypeComparator.test(exprType, exprElem)) {
                                childOperator = (RfHidOperator) operands.get(opIndex);
                                break;
                            }
                        }
                        if (childOperator == null && dereferenced) {
                            IRfNamedElement currentExpressionType = previouslyFoundExprType == null ? context0 : previouslyFoundExprType;
                            // The search descends one element type at a time from the array type,
                            // and stops at the first type compatible with the key. Each list level
                            // passed counts as a conversion.
                            do {
                                if (currentExpressionType instanceof RfListType) {
                                    conversionsBeforeLastType++;
                                }
                                currentExpressionType = ((RfAssociatedType) currentExpressionType).getAssociatedType(currentContextResolver);
                                if (currentExpressionType instanceof RfTypeAlias)
                                    currentExpressionType = ((RfTypeAlias) currentExpressionType).getTranslatedType(currentContextResolver);
                                if (currentExpressionType == null) {
                                    // When no further element type exists, this key is given up
                                    // and the next key is tried.
                                    continue nextOperand;
                                }
                                if (RfListType.isAssociativeArray(currentExpressionType))
                                    throw new UnknownHidObjectEvaluationException(this);
                                RfPredefinedField pField = RfPredefinedField.wrapperOf(currentExpressionType);
                                expressionTypes.add(pField);
                                previouslyFoundExprType = currentExpressionType;
                                // Descent continues only while the current type is a list that
                                // still has unpacked dimensions.
                                dereferenced = currentExpressionType instanceof RfListType && ((RfListType) currentExpressionType).getNofUnpackedDimensions() != 0;
                                if (simpleTypeComparator.test(pField, exprElem)) {
                                    childOperator = (RfHidOperator) operands.get(opIndex);
                                    break;
                                }
                            } while (dereferenced);
                        }
                        if (childOperator == null) {
                            continue;
                        }
                        if (previouslyFoundExprType != null) {
                            DVTNumber location = contextValue;
                            // The value is peeled down by as many array levels as conversions were
                            // counted, so that the context matches the matched element type.
                            for (int decomposeIterations = conversionsBeforeLastType; location instanceof DVTUnpackedArray && (decomposeIterations--) > 0; ) {
                                location = ((DVTUnpackedArray) location).getElementValue();
                            }
                            variadicContext = BitVectorContext.forNumber(location, previouslyFoundExprType);
                        }
                        break;
                    }
                    // A matched element type that is itself an aggregate gets a nested pattern
                    // built from the keyed operands instead of the raw value.
                    if (variadicContext instanceof UnpackedArrayContext || variadicContext instanceof UnpackedStructContext) {
                        rhs = buildVariadicOperand(childOperator, operands, variadicOperands.keySet(), othersOperator);
                    } else if (childOperator == null && previouslyFoundExprType instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) previouslyFoundExprType).isStruct()) {
                        rhs = buildVariadicOperand(null, operands, variadicOperands.keySet(), othersOperator);
                        DVTNumber location = contextValue;
                        for (; location instanceof DVTUnpackedArray; ) {
                            location = ((DVTUnpackedArray) location).getElementValue();
                        }
                        variadicContext = BitVectorContext.forNumber(location, previouslyFoundExprType);
                    } else if (childOperator != null) {
                        rhs = childOperator.rhValues.get(0);
                    }
                }
                // default / others
                if (rhs == null && othersOperator != null) {
                    // The default starts from the levels already descended, and then goes down to
                    // the first element type that is not an unpacked list.
                    conversionsBeforeLastType = expressionTypes.size();
                    if (dereferenced) {
                        IRfNamedElement currentExpressionType = previouslyFoundExprType == null ? context0 : previouslyFoundExprType;
                        do {
                            if (currentExpressionType instanceof RfListType) {
                                conversionsBeforeLastType++;
                            }
                            currentExpressionType = ((RfAssociatedType) currentExpressionType).getAssociatedType(currentContextResolver);
                            if (currentExpressionType instanceof RfTypeAlias)
                                currentExpressionType = ((RfTypeAlias) currentExpressionType).getTranslatedType(currentContextResolver);
                            if (currentExpressionType == null)
                                throw new UnknownHidObjectEvaluationException(this);
                            if (RfListType.isAssociativeArray(currentExpressionType))
                                throw new UnknownHidObjectEvaluationException(this);
                            if (!(currentExpressionType instanceof RfListType))
                                break;
                        } while (((RfListType) currentExpressionType).getNofUnpackedDimensions() != 0);
                        DVTNumber location = contextValue;
                        for (; location instanceof DVTUnpackedArray; ) {
                            location = ((DVTUnpackedArray) location).getElementValue();
                        }
                        variadicContext = BitVectorContext.forNumber(location, currentExpressionType);
                    }
                    if (variadicContext instanceof UnpackedArrayContext || variadicContext instanceof UnpackedStructContext) {
                        // For an aggregate element type, the default is wrapped in a '{ pattern so
                        // that it fills each nested element.
                        rhs = STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit(
                                "'{", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
                                OptimizedUtils.listAdd((Collection) null, (Object) othersOperator),
                                IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
                                IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
                                othersOperator.getOccurrence(), othersOperator.getQualifiers());
                    } else {
                        rhs = othersOperator.rhValues.get(0);
                    }
                }
                if (rhs == null) {
                    throw new UnknownHidObjectEvaluationException(this);
                }
                // The fill value is evaluated in the element-type context when one was found, and
                // otherwise in the array element context.
                ELParamValueScope groupifiedOperandScope = evaluateOperand(rhs, evaluator, (variadicContext != null ? variadicContext : evaluationContext), guardian);
                if (ELUtils.isEmptyScope(groupifiedOperandScope) || DVTNumber.isNullOrUndefined(groupifiedOperandScope.getNumber())) {
                    return null;
                }
                DVTNumber atRhs = groupifiedOperandScope.getNumber();
                // When the fill value matched a type more than one level down, it is broadcast to
                // the shape of one array element.
                if (variadicContext != null && evaluationContext.getNumber() instanceof DVTUnpackedArray
                        && conversionsBeforeLastType > 1) {
                    atRhs = DVTUnpackedArray.build(evaluationContext, atRhs, evaluator, guardian);
                    if (DVTNumber.isNullOrUndefined(atRhs)) {
                        return null;
                    }
                }
                // Only unfilled slots take the fill value. Every one of them receives the same
                // object.
                for (int i = 0; i < arrayDim; i++) {
                    if (resultNumbers.get(i) == VlogBitVector.UNASSIGNED) {
                        resultNumbers.set(i, atRhs);
                    }
                }
            }
        }
        // The original bounds are kept, so the direction of the declared range is preserved in the
        // result.
        return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedArray(bounds[0], bounds[1], acv.getContext(),
                resultNumbers.toArray(new DVTNumber[] {})));
    }


	private void assignArrayAggregate(XArrayValueHolder assignedArrayValue, ListContainer<IHidObject> arrayElepressions,
			IRfNamedElement namedElement, IHidEvaluator elemenetEvaluator, IHidEvaluationGuardian evaluationGuardian) {
		if (arrayElepressions == null || arrayElepressions.isEmpty())
			return;

		int nofAggregateElements = arrayElepressions.size();
		IELParamValue constantKeyValue = assignedArrayValue.getElementValue();
		boolean asoc = assignedArrayValue.isAssociativeArray();
		if (ELUtils.isEmptyParamValue(constantKeyValue))
			return;
		// replication: the value, the replication operator and the number of replications
		if (arrayElepressions.size() == 3 && arrayElepressions.get(1) instanceof RfHidImplicit
				&& ((RfHidImplicit) arrayElepressions.get(1)).isConcatenationReplication()) {
			// Only the third element, the count, is evaluated here; the replicated value is
			// evaluated later against a context built from the array's element value.
			ELParamValueScope nofReplications = evaluateOperand(arrayElepressions.get(2),
					elemenetEvaluator, null, evaluationGuardian);
			if (ELUtils.isEmptyScope(nofReplications) || DVTNumber.isNullOrUndefined(nofReplications.getNumber()))
				return;
			// An unresolved replication count marks the whole array unresolved instead of guessing
			// how many copies to write.
			if (nofReplications.value.isUnresolved())
				assignedArrayValue.setUnknown(true);
			else {
				DVTNumber number = nofReplications.getNumber();

				BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue, arrayElepressions.get(0),
						namedElement);
				ELParamValueScope pV = evaluateOperand(arrayElepressions.get(0), elemenetEvaluator, bitContext, evaluationGuardian);
				IELParamValue repllicationPV = XUtils.getScopeValue(pV);
				// Replicated values are placed starting at the lower of the two bounds, so [7:4]
				// and [4:7] both begin at key 4.
				int start = Math.min(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());

				// The loop runs number.toInt() times writing the same value at consecutive indices
				// from the lower bound; e.g. bounds [3:0] and 2 replications fill keys 0 and 1,
				// whatever the declared direction.
				for (int i = 0; i < number.intValue2(); i++) {
					assignedArrayValue.setItem(ELParamValues.ParamValueNumber.ofNumber(
							VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(start + i))), repllicationPV);
				}
			}
			return;
		}
		// array element
		if (isNonAssociationAggregate(arrayElepressions) == false && asoc == false) {
			if (!assignedArrayValue.isDynamicArray() && !assignedArrayValue.isQueue()) {
				RfNamedElement concreteNamedElement = (RfNamedElement) assignedArrayValue.getNamedElement();
				if (concreteNamedElement == null)
					throw new UnknownHidObjectEvaluationException(this);

				Map<Integer, RfField> ixToIxComputedFieldType = new LinkedHashMap<>();
				int start = Math.min(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());
				int end = Math.max(assignedArrayValue.getLeftBound(), assignedArrayValue.getRightBound());

				// number of elements expected by the array bounds
				int nofExpectedElements = end - start + 1;
				// current number of elements that were bounds checked and assigned
				int currentNumberOfNestedElements = 0;

				RfTypesResolver elementResolver = RfTypesResolver.fromEvaluator(elemenetEvaluator,
						evaluationGuardian.getElement(), evaluationGuardian.getHierarchyPath(), 0, true);
				// the association holding the others value
				RfHidOperator othersOperator = null;
				boolean addGlobalOthers = false;
				for (int i = 0; i < nofAggregateElements; i++) {
					RfHidOperator elementOperator = (RfHidOperator) arrayElepressions.get(i);
					IHidObject operandLHS = elementOperator.getLHValue();
					IRfNamedElement namedElementOfID = null;
					// set when the left side is an index to be evaluated
					boolean valuesCheck = false;
					// Once as many elements as the bounds allow have been assigned, named keys are
					// no longer looked up, and an index key throws below.
					boolean hasUnassignedElements = currentNumberOfNestedElements != nofExpectedElements;
					if (operandLHS instanceof IHid) {
						IHid elementId = (IHid) operandLHS;

						if (hasUnassignedElements && HidUtils.isResolved(elementId)) {
							namedElementOfID = elementId.getElement();
							if (namedElementOfID instanceof RfField) {
								valuesCheck = true;
							}
						} else if (HidUtils.isHidImplicit(elementId)) {
							if (((IHidImplicit) elementId).isOthers()) {
								// A second others key in the same aggregate is rejected.
								if (addGlobalOthers)
									throw new UnknownHidObjectEvaluationException(this);
								addGlobalOthers = true;
								IHidObject othersLocalHid = elementOperator.rhValues.get(0);
								if (othersLocalHid instanceof RfHidOperator && ((RfHidOperator) othersLocalHid).isTickCast()) {
									// we have a casted others; we need to convert it to association
									RfHidOperator castOperator = (RfHidOperator) othersLocalHid;
									// A type-cast others value is appended as a new association
									// with the cast type as key, and the count is raised so the
									// loop also visits that appended element.
									arrayElepressions = OptimizedUtils.listHolderAdd(arrayElepressions,
											STransformer.BUILDERS.buildOperator(castOperator.lhValue,
													OptimizedUtils.listContainerToList(castOperator.rhValues, false),
													IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":",
													castOperator.getOccurrence(), castOperator.getQualifiers()));
									// Without this increment the loop would stop before reaching
									// the appended association.
									nofAggregateElements++;
									continue;
								}
								othersOperator = elementOperator;
								continue;
							}
							if (((IHidImplicit) elementId).isNumber()) {
								valuesCheck = true;
							} else if (hasUnassignedElements) {
								// is scalar
								namedElementOfID = RfProject.getScalarType(elementId.getName());
							}
						} else if (hasUnassignedElements && HidUtils.isHid(elementId)) {
							// check the element to be a field
							namedElementOfID = concreteNamedElement.semanticGetMember(elementId.getName(), elementId,
									null, concreteNamedElement, null, true, true, true);

							// if field is a type parameter get the element value for type parameter
							if (namedElementOfID instanceof IRfFieldElement
									&& ((IRfFieldElement) namedElementOfID).isTypeParameter()) {
								// A type parameter key is resolved to its actual type through the
								// resolver; the pattern key qualifier is removed before the
								// lookup.
								Hid tacForId = STransformer.BUILDERS.buildHid(elementId.getName(), null,
										elementId.getOccurrence(), 0L);
								tacForId.removeQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER);
								IELParamValue pV = XUtils.getScopeValue(elementResolver.getValue(tacForId,
										BitVectorContext.forElement(concreteNamedElement, true), evaluationGuardian));
								if (pV instanceof ELParamValues.ParamValueType) {
									namedElementOfID = ((ELParamValues.ParamValueType) pV).getNamedElement();
								}
							}
							// set it as value
							((Hid) elementId).setElement(namedElementOfID);
							if (namedElementOfID instanceof RfField) {
								valuesCheck = true;
							}
						}
					} else {
						valuesCheck = true;
					}

					if (valuesCheck) {
						if (!hasUnassignedElements)
							throw new UnknownHidObjectEvaluationException(this);
						// Array element
						ELParamValueScope nofDynamicElements = evaluateOperand(operandLHS, elemenetEvaluator, null,
								evaluationGuardian);
						if (ELUtils.isEmptyScope(nofDynamicElements) || DVTNumber.isNullOrUndefined(nofDynamicElements.getNumber()))
							throw new UnknownHidObjectEvaluationException(this);
						// The key is bounds-checked against the normalized [start, end] range,
						// e.g. for [0:3] an index 4 throws OutOfBoundsAggregateException.
						int elementIndex = nofDynamicElements.getNumber().intValue2();
						if (elementIndex < start || elementIndex > end) {
							throw new OutOfBoundsAggregateException(elementOperator, new int[] { start, end },
									elementIndex);
						}
						BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue,
								elementOperator.rhValues.get(0), namedElement);
						IELParamValue pV = XUtils.getScopeValue(evaluateOperand(elementOperator.rhValues.get(0),
								elemenetEvaluator, bitContext, evaluationGuardian));
						// if element is omitted do nothing
						if (pV != IELParamValue.VOID) {
							if (pV.isUnresolved()) {
								assignedArrayValue.setUnknown(true);
								// One unresolved element makes the whole array unresolved and
								// stops further assignment.
								return;
							}
							// A failed put is treated as an evaluation failure.
							if (assignedArrayValue.setItem(XUtils.getScopeValue(nofDynamicElements), pV) == false) {
								throw new UnknownHidObjectEvaluationException(this);
							}
							currentNumberOfNestedElements++;
						}
					} else if (hasUnassignedElements) {
						// all possible named elements will be needed later on
						if (namedElementOfID instanceof RfTypeAlias) {
							namedElementOfID = ((RfTypeAlias) namedElementOfID)
									.getTranslatedType(RfTypesResolver.copyOf(elementResolver));
						}
						if (namedElementOfID == null)
							throw new UnknownHidObjectEvaluationException(this);
						// Type keys are kept by their position in the aggregate, in insertion
						// order, so the first matching type key wins in the search below.
						ixToIxComputedFieldType.put(i, RfPredefinedField.wrapperOf(namedElementOfID));
					}
				}

				// Slots not set by index keys must be filled from a type key or the others value;
				// associative arrays cannot be completed this way.
				if (currentNumberOfNestedElements != nofExpectedElements) {
					if (RfListType.isAssociativeArray(concreteNamedElement)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					IRfSingleLangProject currentProject = concreteNamedElement.getRfProject();
					if (currentProject == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}

					ConfigInfo configInfo = new ConfigInfo(false, currentProject, currentProject.getEnclosingLibrary(),
							true, currentProject.getToolCompat());
					ELWidthCheckContext vlogELWidthCheckContext = ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE,
							Collections.emptyList(), elemenetEvaluator.getManager());
					configInfo.setWidthCheckContext(vlogELWidthCheckContext);

					// Two types match when the compatibility check reports no undefined data type.
					BiPredicate<IRfNamedElement, IRfNamedElement> namedElementsMatcher = (candidateType, expectedType) -> {
						if (SDataUtils.getUndefinedDataType(SEvaluator.INSTANCE.checkTypeCompatibility(
								candidateType, expectedType, true, true,
								concreteNamedElement, configInfo)) == null)
							return true;
						return false;
					};

					RfTypesResolver rfResolver = RfTypesResolver.forWidthContext(concreteNamedElement instanceof RfField
							? concreteNamedElement.getEnclosingScope() : concreteNamedElement, vlogELWidthCheckContext, 6);
					RfHidOperator operandFound = null;
					IHidObject operand = null;
					// set while the element types still have unpacked dimensions
					boolean resolveToTypeDef = true;
					IRfNamedElement elementOfID = null;
					List<RfField> fields = new ArrayList<>();
					Integer dimensionToAssign = 0;

					// Each type key is tried against the element types of the array, from the
					// outermost unpacked dimension inward; dimensionToAssign counts how deep the
					// match was found.
					if (ixToIxComputedFieldType.isEmpty() == false) {
						searchFields:
						for (Map.Entry<Integer, RfField> fieldAtIndex : ixToIxComputedFieldType.entrySet()) {
							RfField memberType = fieldAtIndex.getValue();
							Integer ixToTry = fieldAtIndex.getKey();
							// The depth is recounted for every key, first over the element types
							// already collected and then over newly resolved ones.
							dimensionToAssign = 0;

							// the element types found so far are checked first
							for (RfField field : fields) {
								dimensionToAssign++;
								if (namedElementsMatcher.test(field, memberType)) {
									operandFound = (RfHidOperator) arrayElepressions.get(ixToTry);
									break searchFields;
								}
							}

							// see if multi dimensional array aggregate, then go down on types
							if (operandFound == null && resolveToTypeDef) {
								IRfNamedElement nextType = elementOfID == null ? concreteNamedElement : elementOfID;
								do {
									if (nextType instanceof RfListType) {
										dimensionToAssign++;
									}
									nextType = ((RfAssociatedType) nextType).getAssociatedType(rfResolver);
									if (nextType instanceof RfTypeAlias) {
										nextType = ((RfTypeAlias) nextType).getTranslatedType(rfResolver);
									}
									if (nextType == null)
										break;
									// Associative arrays cannot be reached by descending into
									// element types.
									if (RfListType.isAssociativeArray(nextType))
										throw new UnknownHidObjectEvaluationException(this);
									RfPredefinedField field = RfPredefinedField.wrapperOf(nextType);
									fields.add(field);
									elementOfID = nextType;
									// Descent continues only while the current type still has
									// unpacked dimensions; packed or scalar types end it.
									resolveToTypeDef = nextType instanceof RfListType
											&& ((RfListType) nextType).getNofUnpackedDimensions() != 0;
									if (namedElementsMatcher.test(field, memberType)) {
										operandFound = (RfHidOperator) arrayElepressions.get(ixToTry);
										break searchFields;
									}
								} while (resolveToTypeDef);
							}
						}
						// For a struct element type, every type key and the others value are
						// combined into one variadic operand instead of choosing a single match.
						if (elementOfID instanceof IRfCompositeTypeElement
								&& ((IRfCompositeTypeElement) elementOfID).isStruct()) {
							operand = buildVariadicOperand(operandFound, arrayElepressions,
									ixToIxComputedFieldType.keySet(), othersOperator);
						} else if (operandFound != null) {
							operand = operandFound.rhValues.get(0);
						}
					}

					// With no matching type key, the others value supplies every remaining slot,
					// using the innermost element type.
					if (operand == null && othersOperator != null) {
						if (resolveToTypeDef) {
							// go down to the innermost element type
							IRfNamedElement nextType = elementOfID == null ? concreteNamedElement : elementOfID;
							do {
								nextType = ((RfAssociatedType) nextType).getAssociatedType(rfResolver);
								if (nextType instanceof RfTypeAlias) {
									nextType = ((RfTypeAlias) nextType).getTranslatedType(rfResolver);
								}
								if (nextType == null)
									throw new UnknownHidObjectEvaluationException(this);
								if (RfListType.isAssociativeArray(nextType))
									throw new UnknownHidObjectEvaluationException(this);
								elementOfID = nextType;
							} while (nextType instanceof RfListType
									&& ((RfListType) nextType).getNofUnpackedDimensions() != 0);
						}
						IHidObject othersValue = othersOperator.rhValues.get(0);
						boolean isPattern = othersValue instanceof IHidOperator
								&& ((IHidOperator) othersValue).isAssignmentPattern();
						boolean sameType = false;
						if (HidUtils.isHid(othersValue) && HidUtils.isResolved(othersValue)) {
							IRfNamedElement associatedType = ((RfAssociatedType) ((Hid) othersValue).getElement())
									.getAssociatedType(rfResolver);
							if (associatedType instanceof RfTypeAlias) {
								associatedType = ((RfTypeAlias) associatedType).getTranslatedType(rfResolver);
							}
							// An others value that already has the element's type is used directly
							// rather than wrapped in an assignment pattern.
							sameType = associatedType.equals(elementOfID);
						}
						// a struct element gets an assignment pattern built around the others association
						if (elementOfID instanceof IRfCompositeTypeElement
								&& ((IRfCompositeTypeElement) elementOfID).isStruct() && !isPattern && !sameType) {
							// The others association is wrapped as '{others: value} so it is
							// evaluated as a struct pattern.
							operand = STransformer.BUILDERS.buildOperator(STransformer.BUILDERS.buildImplicit("'{",
									IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
									OptimizedUtils.listAdd((Collection) null, (Object) othersOperator),
									IHidOperatorConstants.OperatorType.ASSIGNMENT_PATTERN.id,
									IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "'{",
									othersOperator.getOccurrence(), othersOperator.getQualifiers());
						} else {
							operand = othersOperator.rhValues.get(0);
						}
						// An assignment pattern is assigned at the first nested level; otherwise a
						// null depth makes the value be assigned at the nested level below.
						dimensionToAssign = isPattern ? Integer.valueOf(1) : null;
					}
					if (operand == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}

					// A depth of zero or less means the value fits the array's own element type
					// and is written to every slot.
					if (dimensionToAssign != null && dimensionToAssign.intValue() <= 0) {
						IELParamValue pV = XUtils.getScopeValue(evaluateOperand(operand, elemenetEvaluator,
								XValueHolderFactory.createContext(constantKeyValue, operand, namedElement),
								evaluationGuardian));
						if (ELUtils.isEmptyParamValue(pV)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						if (!assignedArrayValue.matchesValue(pV, 0, evaluationGuardian)) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						return;
					}
					// The value is evaluated against the nested element at the matched depth so
					// its width and type follow that dimension.
					IELParamValue nestedValue = assignedArrayValue.getNestedValue(dimensionToAssign);
					if (ELUtils.isEmptyParamValue(nestedValue)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					IELParamValue pV = XUtils.getScopeValue(evaluateOperand(operand, elemenetEvaluator,
							XValueHolderFactory.createContext(nestedValue, operand, elementOfID),
							evaluationGuardian));
					if (ELUtils.isEmptyParamValue(pV)) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					assignedArrayValue.matchesValue(pV, dimensionToAssign, evaluationGuardian);
				}
				return;
			}
			// only a single others value is accepted here
			if (nofAggregateElements != 1) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			IHid othersAsIdentifier = (IHid) ((RfHidOperator) arrayElepressions.get(0)).getLHValue();
			if (HidUtils.isHidImplicit(othersAsIdentifier) && ((IHidImplicit) othersAsIdentifier).isOthers()) {
				return;
			}
			// not handled; can't do multiple assign of others aggregate
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			// A bound of -1 on either side is taken as no declared bounds, so positional keys
			// start at 0 and grow upward.
			boolean hasBounds = assignedArrayValue.getLeftBound() != -1 && assignedArrayValue.getRightBound() != -1;

			// direction of for loop iteration
			int step = hasBounds && assignedArrayValue.getLeftBound() > assignedArrayValue.getRightBound() ? -1 : 1;
			int[] nextIndex = new int[] { hasBounds ? assignedArrayValue.getLeftBound() : 0 };
			RfHidOperator othersOperator = null;
			// Elements are visited from last to first, so positional keys are assigned in reverse
			// of the source order.
			for (int size = nofAggregateElements - 1; size >= 0; size--) {
				try {
					boolean nonAssoc = isNonAssociationAggregate(arrayElepressions);
					IELParamValue rightSide;
					IHidObject operand;
					if (nonAssoc) {
						rightSide = ELParamValues.ParamValueNumber.ofNumber(
								VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(nextIndex[0])));
						operand = arrayElepressions.get(size);
					} else {
						RfHidOperator aggregateElement = (RfHidOperator) arrayElepressions.get(size);
						IHidObject operatorLHS = aggregateElement.getLHValue();
						operand = aggregateElement.rhValues.get(0);

						// the others value is handled after all the other elements
						if (operatorLHS instanceof IHidImplicit && ((IHidImplicit) operatorLHS).isOthers()) {
							othersOperator = aggregateElement;
							continue;
						}

						// get the index value
						rightSide = XUtils.getScopeValue(evaluateOperand(operatorLHS, elemenetEvaluator, null,
								evaluationGuardian));
					}

					BitVectorContext bitContext = XValueHolderFactory.createContext(constantKeyValue, operand,
							namedElement);
					IELParamValue leftSidePV = XUtils.getScopeValue(evaluateOperand(operand, elemenetEvaluator,
							bitContext, evaluationGuardian));

					if (leftSidePV != IELParamValue.VOID) {
						if (leftSidePV.isUnresolved()) {
							assignedArrayValue.setUnknown(true);
							return;
						}
						// A positional element that is itself a compatible array is flattened, its
						// elements taking consecutive keys; these keys always increase, regardless
						// of the step direction.
						if (nonAssoc && leftSidePV instanceof XArrayValueHolder
								&& isCompatibleType(assignedArrayValue.getNamedElement(),
										((XValueHolder) leftSidePV).getNamedElement())) {
							// nested array aggregates
							((XArrayValueHolder) leftSidePV).forEachItem((nestedKey, nestedValue) -> {
								assignedArrayValue.setItem(
										ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true,
												31, 0, BigInteger.valueOf(nextIndex[0]))),
										nestedValue);
								nextIndex[0]++;
								return true;
							});
						} else {
							assignedArrayValue.setItem(rightSide, leftSidePV);
							nextIndex[0] += step;
						}
					}
				} catch (XQueueValues.ExceedMaxSize e) {
					evaluationGuardian.logWarning(e.getMessage());
				}
			}
			// the others value of an associative array becomes its default value
			if (asoc && othersOperator != null) {
				IHidObject othersValue = othersOperator.rhValues.get(0);
				IELParamValue pV = XUtils.getScopeValue(evaluateOperand(othersValue, elemenetEvaluator,
						XValueHolderFactory.createContext(constantKeyValue, othersValue, namedElement),
						evaluationGuardian));
				if (ELUtils.isEmptyParamValue(pV)) {
					throw new UnknownHidObjectEvaluationException(this);
				}
				assignedArrayValue.setItemTemplate(pV);
			}
		}
	}

	/**
	 * Types are compared after conversion to predefined types; identical types, or types the
	 * source can be cast to, are compatible.
	 */
	private boolean isCompatibleType(IRfNamedElement destination, IRfNamedElement source) {
		IRfNamedElement leftPredef = XValueHolderFactory.resolveTypeAlias(destination);
		IRfNamedElement rightPredef = XValueHolderFactory.resolveTypeAlias(source);

		if (leftPredef != rightPredef) {
			if (rightPredef.xCanCastTo(leftPredef) == false) {
				// arrays are compatible when their element types are
				if (leftPredef instanceof IRfListType && rightPredef instanceof IRfListType) {
					return isCompatibleType(((IRfListType) leftPredef).getAssociatedType(), ((IRfListType) rightPredef).getAssociatedType());
				}

				return false;
			}
		}

		return true;
	}


	/**
	 * Build the bit vector value of an aggregate expression
	 * 
	 * @param bitVectorContext
	 * @param vList
	 * @param evaluator
	 * @param evaluationGuardian
	 * @return null if the bit vector cannot be built, otherwise the resulting bit vector value
	 */
	private IELParamValue buildBitVectorValue(BitVectorContext bitVectorContext, ListContainer<IHidObject> vList, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluationGuardian) {

		DVTNumber vBitVectorParamValue = bitVectorContext.getNumber();
		if (!(vBitVectorParamValue instanceof VlogBitVector))
			return null;
		VlogBitVector vBitVector = (VlogBitVector) vBitVectorParamValue;
		int elementsNb = vList.size();
		// Without declared bounds the aggregate is treated as an ascending range over its element
		// count, e.g. 4 elements give [0:3] and bitNumber 4.
		int rightIndice[] = vBitVector.getRangeBounds() != null ? vBitVector.getRangeBounds() : new int[] { 0, elementsNb - 1 };
		int bitNumber = Math.abs(rightIndice[0] - rightIndice[1]) + 1;
		int vLogState = vBitVector.getElementWidth(null, null);
		// Two contexts are built: the right-hand one carries only the target of the outer context,
		// while the left-hand one is sized by the element value type so each element is evaluated
		// as a single slot.
		BitVectorContext rhvBitVectorContext = BitVectorContext.forElement(bitVectorContext.getScopeElement(), false);
		List<VlogBitVector> vBitList = new ArrayList<>();
		VlogBitVector valueToSet = vBitVector.getElementVector();
		if (valueToSet == null)
			return null;
		BitVectorContext lhvBitVectorContext = BitVectorContext.forNumberWithType(valueToSet, bitVectorContext.getContextType(), bitVectorContext.getScopeElement());

		// The replication form is recognised only by exactly three entries with a replication
		// marker in the middle; any other three-element list falls through to the other branches.
		if (vList.size() == 3 && vList.get(1) instanceof RfHidImplicit && ((RfHidImplicit) vList.get(1)).isConcatenationReplication()) {
			// we have the form: {2{1'b1}} = "[expression]{[operator] [expression]}"
			ELParamValueScope rhvElParamValueScope = evaluateOperand(vList.get(0), evaluator, lhvBitVectorContext, evaluationGuardian);
			// In the replication branch an unknown operand yields the unknown number value instead
			// of null, unlike the other branches.
			if (ELUtils.isEmptyScope(rhvElParamValueScope) || DVTNumber.isNullOrUndefined(rhvElParamValueScope.getNumber()))
				return IELParamValue.UNDEFINED;
			DVTNumber rhvElValue = rhvElParamValueScope.getNumber();
			if (!(rhvElValue instanceof VlogBitVector))
				return IELParamValue.UNDEFINED;
			// The count is evaluated in the right-hand context, so it is sized independently of
			// the element width.
			ELParamValueScope lhvElParamValueScope = evaluateOperand(vList.get(2), evaluator, rhvBitVectorContext, evaluationGuardian);
			if (ELUtils.isEmptyScope(lhvElParamValueScope) || DVTNumber.isNullOrUndefined(lhvElParamValueScope.getNumber()))
				return IELParamValue.UNDEFINED;
			DVTNumber lhvElValue = lhvElParamValueScope.getNumber();
			if (!(rhvElValue instanceof VlogBitVector))
				throw new UnknownHidObjectEvaluationException(this);
			// The replicated value is added once per count, so a count of 3 yields three
			// references to the same element in the list.
			for (int i = 0; i < lhvElValue.intValue2(); i++)
				vBitList.add((VlogBitVector) rhvElValue);
		} else if (isNonAssociationAggregate(vList)) { // align-to-right
			// Elements are visited from last to first so the list is filled from the least
			// significant position, which is the align-to-right order.
			for (int i = elementsNb - 1; i >= 0; i--) {
				ELParamValueScope vELParamValueScope = evaluateOperand(vList.get(i), evaluator, lhvBitVectorContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(vELParamValueScope) || DVTNumber.isNullOrUndefined(vELParamValueScope.getNumber()))
					return null;
				DVTNumber vElValue = vELParamValueScope.getNumber();
				if (!(vElValue instanceof VlogBitVector))
					return null;
				vBitList.add((VlogBitVector) vElValue);
			}

			// When the context does not relax sizing, the element count must equal the declared
			// width; e.g. a [3:0] target needs exactly 4 elements.
			if (bitVectorContext.isUnsized() == false && vBitList.size() != Math.abs(rightIndice[0] - rightIndice[1]) + 1)
				throw new UnknownHidObjectEvaluationException(this);
		} else {
			// Keyed form: bounds are normalised so lowIndice <= highIndice whatever the declared
			// direction.
			int lowIndice = Math.min(rightIndice[0], rightIndice[1]);
			int highIndice = Math.max(rightIndice[0], rightIndice[1]);
			int maxIndice = highIndice - lowIndice + 1;

			// Every slot starts as the placeholder so that slots not set by a key can later be
			// recognised and filled by the default entry.
			for (int i = 0; i < maxIndice; i++)
				vBitList.add(VlogBitVector.UNASSIGNED);

			RfHidOperator rfHidOperatorOthers = null;
			// Every entry in this form must be an operator of this class; the cast fails
			// otherwise.
			for (int i = elementsNb - 1; i >= 0; i--) {
				RfHidOperator rfHidOperator = (RfHidOperator) vList.get(i);
				IHidObject rfLHHidObject = ((IHidOperator) rfHidOperator).getLHValue();
				// The default entry is only remembered here and applied after all keyed entries,
				// so explicit keys always win over it regardless of their order.
				if (rfLHHidObject instanceof IHidImplicit && ((IHidImplicit) rfLHHidObject).isOthers()) {
					rfHidOperatorOthers = rfHidOperator;
					continue;
				}

				ELParamValueScope vELParamValueScope = evaluateOperand(rfLHHidObject, evaluator, rhvBitVectorContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(vELParamValueScope) || DVTNumber.isNullOrUndefined(vELParamValueScope.getNumber()))
					throw new UnknownHidObjectEvaluationException(this);
				DVTNumber vElValue = vELParamValueScope.getNumber();
				if (vElValue == null)
					throw new UnknownHidObjectEvaluationException(this);

				// The key is an absolute index in the declared range; e.g. in [7:4] a key of 3 or
				// 8 is rejected.
				int bValueIndice = vElValue.intValue2();
				if (bValueIndice < lowIndice || bValueIndice > highIndice) {
					throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(rfLHHidObject) ? rfHidOperator : rfLHHidObject, rightIndice, bValueIndice);
				}
				// For an ascending range like [4:7], key 5 maps to slot 1.
				int vValue = bValueIndice - lowIndice;
				// descending range: count the position from the other end
				if (rightIndice[0] == highIndice)
					vValue = bitNumber - 1 - vValue;

				// Guards the slot index after the reversal, before it is used with the list.
				if (vValue < 0 || vValue >= maxIndice) {
					throw new OutOfBoundsAggregateException(HidUtils.isHidImplicit(rfLHHidObject) ? rfHidOperator : rfLHHidObject, rightIndice, vValue);
				}

				// Only the first right-hand value of each keyed entry is used.
				ELParamValueScope rhvValue = evaluateOperand(rfHidOperator.rhValues.get(0), evaluator, lhvBitVectorContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(rhvValue) || DVTNumber.isNullOrUndefined(rhvValue.getNumber()))
					return null;
				DVTNumber bValue = rhvValue.getNumber();
				if (!(bValue instanceof VlogBitVector))
					return null;
				// A repeated key overwrites the slot set earlier in this loop.
				vBitList.set(vValue, (VlogBitVector) bValue);
			}

			if (rfHidOperatorOthers != null) {
				ELParamValueScope rhvOthersElParamValueScope = evaluateOperand(rfHidOperatorOthers.rhValues.get(0), evaluator, rhvBitVectorContext,
						evaluationGuardian);
				if (ELUtils.isEmptyScope(rhvOthersElParamValueScope) || DVTNumber.isNullOrUndefined(rhvOthersElParamValueScope.getNumber()))
					return null;
				DVTNumber rhvOthersdElValue = rhvOthersElParamValueScope.getNumber();
				if (!(rhvOthersdElValue instanceof VlogBitVector))
					return null;
				// Only slots still holding the placeholder take the default value, converted to
				// the element context.
				for (int i = 0; i < maxIndice; i++) {
					if (vBitList.get(i) == VlogBitVector.UNASSIGNED) {
						VlogBitVector bitVector = VlogBitVector.replicateByContext(lhvBitVectorContext, (VlogBitVector) rhvOthersdElValue);
						if (bitVector == null)
							throw new UnknownHidObjectEvaluationException(this);
						else
							vBitList.set(i, bitVector);
					}
				}
			} else if (elementsNb != Math.abs(rightIndice[1] - rightIndice[0]) + 1) {
				throw new UnknownHidObjectEvaluationException(this);
			}
		}

		// The collected slots are joined with the original state flag and wrapped in the caller's
		// context.
		return ELParamValues.ParamValueNumber.ofNumber(bitVectorContext.resolveNumber((DVTNumber) VlogBitVector.concat(vLogState, vBitList, null)));
	}

	/**
	 * Get the size of an aggregate expression.
	 */
	public IELParamValue getAssignmentPatternSize(ListContainer<IHidObject> vList, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian,
			IRfNamedElement refParent) {
		int vListSize = vList.size();
		BitVectorContext bitVectorContext = BitVectorContext.forElement(refParent, false);
		// When evaluating only for size, errors are routed through a range-zone guardian instead
		// of the caller's guardian.
		IHidEvaluationGuardian guardianLogAdapter = evaluationGuardian.isEvaluateForSize() ? ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, refParent, null, false,
				evaluator.getManager()) : evaluationGuardian;

		if (vList.size() == 3 && vList.get(1) instanceof RfHidImplicit && ((RfHidImplicit) vList.get(1)).isConcatenationReplication()) {
			// we have the form: {2{1'b1}} = "[expression]{[operator] [expression]}"

			// evaluate lhv
			ELParamValueScope vELParamValueScope0 = evaluateOperand(vList.get(0), evaluator, bitVectorContext, guardianLogAdapter);
			if (ELUtils.isEmptyScope(vELParamValueScope0) || DVTNumber.isNullOrUndefined(vELParamValueScope0.getNumber()))
				return IELParamValue.UNDEFINED;

			// evaluate rhv
			ELParamValueScope vELParamValueScope2 = evaluateOperand(vList.get(2), evaluator, bitVectorContext, guardianLogAdapter);
			if (ELUtils.isEmptyScope(vELParamValueScope2) || DVTNumber.isNullOrUndefined(vELParamValueScope2.getNumber()))
				return IELParamValue.UNDEFINED;

			// Build the resulting bit vector with length equal to the lhv size multiplied by the rhv value
			DVTNumber vElValue0 = vELParamValueScope0.getNumber();
			DVTNumber vElValue2 = vELParamValueScope2.getNumber();
			// Width is the element width times the count, e.g. an 8-bit element replicated 4 times
			// gives [31:0]; signedness follows the element.
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(false, vElValue0.width() * vElValue2.intValue2() - 1, 0, null, vElValue0.isRealValued()));
		} else if (isNonAssociationAggregate(vList)) { // align-to-right
			// compute the sum of all bitVector sizes from align-to-right
			int totalSize = 0;
			// The result is signed if any element is signed.
			boolean isSigned = false;
			for (int i = vListSize - 1; i >= 0; i--) {
				ELParamValueScope vELParamValueScope = evaluateOperand(vList.get(i), evaluator, bitVectorContext, guardianLogAdapter);
				if (ELUtils.isEmptyScope(vELParamValueScope) || DVTNumber.isNullOrUndefined(vELParamValueScope.getNumber()))
					return null;
				DVTNumber vElValue = vELParamValueScope.getNumber();
				isSigned |= vElValue.isRealValued();
				// Widths are summed, e.g. elements of 8, 4 and 1 bits give [12:0].
				totalSize += vElValue.width();
			}

			// Build a bit vector with range [totalSize-1:0]
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(false, totalSize - 1, 0, null, isSigned));
		} else {
			// we have the form: "[rhv] {[operator] [lhv]}"
			boolean isSigned = false;
			int totalSize = 0;
			// for each operator, get the size of the resulting expression and update the total
			for (int i = vListSize - 1; i >= 0; i--) {
				RfHidOperator rfHidOperator = (RfHidOperator) vList.get(i);
				IHidObject vLHHidObjectReference = rfHidOperator.getLHValue();
				// A default entry makes the size undeterminable from the pattern alone, so the
				// unknown value is returned.
				if (vLHHidObjectReference instanceof IHidImplicit && ((IHidImplicit) vLHHidObjectReference).isOthers()) // ex: '{default:expr}
					return IELParamValue.UNDEFINED;

				// A named key also makes the size unknown here; only index keys are summed.
				if (vLHHidObjectReference instanceof Hid)
					return IELParamValue.UNDEFINED;
				// Evaluate the rhv to get its size
				ELParamValueScope vELParamValueScope1 = evaluateOperand(rfHidOperator.rhValues.get(0), evaluator, bitVectorContext, guardianLogAdapter);
				if (ELUtils.isEmptyScope(vELParamValueScope1) || DVTNumber.isNullOrUndefined(vELParamValueScope1.getNumber()))
					return null;
				DVTNumber vElValue1 = vELParamValueScope1.getNumber();
				if (!(vElValue1 instanceof VlogBitVector))
					return null;
				isSigned |= vElValue1.isRealValued();
				// Each keyed value contributes its own width; keys themselves are not checked
				// against any range.
				totalSize += vElValue1.width();
			}
			// Build a bit vector with range [totalSize-1:0]
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(false, totalSize - 1, 0, null, isSigned));
		}
	}

	/**
	 * true if this is an aggregate that executes by align-to-right algorithm: ie {[expr1], [exprN]}<br>
	 * false if this is an aggregate that has special association like '{<assoc1>:<value1> [, <assoc 2>:<value 2>] }
	 * 
	 * @param vList
	 * @return true if it is like {expr, expr,expr} and false for {value:value} etc.
	 */
	private boolean isNonAssociationAggregate(ListContainer<IHidObject> vList) {
		// Only the first entry is inspected, so a pattern mixing keyed and positional entries is
		// classified by its first one; an empty list fails here.
		IHidObject hidObject = vList.get(0);
		if (hidObject instanceof RfHidOperator && ((RfHidOperator) hidObject).isAssociation())
			return false; // ie. 1 : 1'b1
		return true; // ie.1'b1 , 1'b0
	}

	/**
	 * True for the operators that store their result back into their left operand: the
	 * compound assignments (+=, -=, *=, /=, %=, &=, |=, ^=, <<=, >>=, <<<=, >>>=) and the
	 * increment and decrement. As in an assignment, the left operand alone gives the width of
	 * the operation, whatever the surrounding context.
	 */
	public boolean isSelfDetermined() {
		return isCompoundAssignment() || isModuloEqual() || isShiftOperator() || isIncrementOrDecrement();
	}

	/**
	 * True for the operators that only wrap the condition or expression of a statement (if, case,
	 * for, foreach, while and repeat conditions, coverpoint expressions): their operand is checked
	 * only for a type that the statement accepts (see the semantic ParticularOperations).
	 */
	public boolean isParticularOperation() {
		int type = getOperatorType();
		return isIfCondition() || isCoverpointExpression()
				|| type == IHidOperatorConstants.OperatorType.CASE_CONDITION.id
				|| type == IHidOperatorConstants.OperatorType.FOR_CONDITION.id
				|| type == IHidOperatorConstants.OperatorType.FOREACH_CONDITION.id
				|| type == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id
				|| type == IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id;
	}

	/**
	 * True for a node that has no operator of its own (no operator type and no operator text)
	 * and only wraps its operand.
	 */
	public boolean isSimpleOperator() {
		return getOperatorType() == IHidOperatorConstants.OperatorType.NO_TYPE.id
				&& (getOperatorText() == null || getOperatorText().isEmpty());
	}

	@Override
	public boolean isVlogDelayControlStatement() {
		return isPound();
	}

	@Override
	public boolean isIffExpression() {
		if (117 == getOperatorType())
			return true;
		return false;
	}

	@Override
	public boolean isVlogEventControl() {
		if (496 == getOperatorType())
			return true;
		return false;
	}

	@Override
	public boolean isVlogEventTrigger() {
		if (534 == getOperatorType() || 536 == getOperatorType())
			return true;
		return false;
	}

	private ELParamValueScope yieldThread(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		// Threads are only yielded by the interpreter; other evaluators get the neutral result.
		if (!evaluator.isInterpreter())
			return ELParamValueScope.NOT_SET;
		ELParamValueScope eELParamValueScope = evaluateOperand(lhValue, evaluator, null, evaluationGuardian);
		if (ELUtils.isEmptyScope(eELParamValueScope))
			return ELParamValueScope.NOT_SET;
		DVTNumber enumLiteral = eELParamValueScope.getNumber();
		if (DVTNumber.isNullOrUndefined(enumLiteral))
			return ELParamValueScope.NOT_SET;
		// The evaluator is cast to a value holder, so it must implement that type when
		// interpreting.
		evaluationGuardian.callbackYieldThread(XUtils.scaleDelay(enumLiteral.doubleValue2(), (XValueHolder) evaluator, evaluationGuardian));
		return ELParamValueScope.NOT_SET;
	}

	private ELParamValueScope disableFork(IHidEvaluationGuardian evaluationGuardian) {
		evaluationGuardian.callbackDisableFork();
		return ELParamValueScope.NOT_SET;
	}

	private ELParamValueScope disable(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		evaluationGuardian.callbackDisable((IHid) lhValue, evaluator);
		return ELParamValueScope.NOT_SET;
	}

	private ELParamValueScope waitEventControl(IHidEvaluator evaluator, IRfNamedElement contextRfElement, IHidEvaluationGuardian evaluationGuardian) {
		// Waiting is skipped outside the interpreter and in static lint mode, since there is no
		// thread to suspend.
		if (!evaluator.isInterpreter() || evaluationGuardian.isLinterStaticAnalysisMode())
			return ELParamValueScope.NOT_SET;

		// Edge controls inside an action block without the sensitivity-list qualifier may be
		// rewritten by the block; the rewritten operator is then processed by this same method.
		if (!hasQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER) && contextRfElement instanceof RfActionBlock && XUtils.hasEventControlSensitivity((IHidObject) this)) {
			// Transform the edge control operator
			HidOperator iHidOp = ((RfActionBlock) contextRfElement).xGetSnsvtEventControlOperator(this, false, evaluator, evaluationGuardian);
			if (iHidOp != null) {
				return ((RfHidOperator) iHidOp).waitEventControl(evaluator, contextRfElement, evaluationGuardian); // recursive call to this method
			}
		}

		ListContainer<IHidObject> eventControlComponents = getEventControls(evaluationGuardian);
		XThread activeThread = evaluationGuardian.getActiveThread();
		// A wait on a single clocking block uses a dedicated scope that waits on that block's
		// clock event.
		if (eventControlComponents != null && eventControlComponents.size() == 1 && HidUtils.isHid(eventControlComponents.get(0))
				&& ((Hid) eventControlComponents.get(0)).xGetElement(evaluator, evaluationGuardian) instanceof RfClockingBlock) {
			XEvalScope evalScope = new XWaitControlEvalScope.XWaitCbControlEvalScope(this, (Hid) eventControlComponents.get(0), evaluator, null,
					evaluationGuardian);
			evaluationGuardian.startEvalScope(evalScope);

			return evalScope.evaluate(activeThread);
		}
		XEvalScope evalScope = new XEventControlEvalScope(this, evaluator, null, evaluationGuardian);
		evaluationGuardian.startEvalScope(evalScope);

		return evalScope.evaluate(activeThread);
	}

	private ELParamValueScope waitFork(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		if (!evaluator.isInterpreter() || evaluationGuardian.isLinterStaticAnalysisMode())
			return ELParamValueScope.NOT_SET;
		// A "wait fork" is delegated to the guardian instead of opening a wait scope.
		if (HidUtils.isHidImplicit(lhValue) && "fork".equals(((IHidImplicit) lhValue).getName())) {
			evaluationGuardian.callbackWaitFork();
			return ELParamValueScope.NOT_SET;
		}

		XEvalScope evalScope = new XWaitControlEvalScope(this, evaluator, null, evaluationGuardian);
		evaluationGuardian.startEvalScope(evalScope);

		return evalScope.evaluate(evaluationGuardian.getActiveThread());
	}

	@SuppressWarnings("unchecked")
	public ListContainer<IHidObject> getEventControls(IHidEvaluationGuardian evaluationGuardian) {
		// A single hierarchical name or access is returned as the list itself; the casts assume
		// those types are list containers.
		if (HidUtils.isHid(lhValue))
			return (ListContainer<IHidObject>) (ListContainer<?>) lhValue;
		if (HidUtils.isHidAccess(lhValue))
			return (ListContainer<IHidObject>) (ListContainer<?>) lhValue;
		else if (XUtils.isAlwaysSensitive(lhValue))
			throw new UnsupportedOperationException();
		else if (HidUtils.isOperator(lhValue))
			return ((IHidOperator) lhValue).getRHValues();
		else {
			// Returns null after logging, so callers must check for null.
			evaluationGuardian.logError("Fail to evaluate event control '" + lhValue + "'");
			return null;
		}
	}

	/**
	 * Get the event controls of a clocking block
	 * 
	 * @param rfClockingBlock
	 * @param evaluationGuardian
	 */
	private ListContainer<IHidObject> getClockingEventControls(RfClockingBlock rfClockingBlock, IHidEvaluationGuardian evaluationGuardian) {
		HidOperator eventControlHidOperator = rfClockingBlock.xGetEventControlEq();
		if (eventControlHidOperator == null)
			return null;
		return ((RfHidOperator) eventControlHidOperator).getEventControls(evaluationGuardian);
	}

	/**
	 * Get the event controll kind for an event/wait/disable expression: ie: posedge clk
	 */
	@Override
	public IHidOperator.XEventControlKind xEventKind() {
		// Any other operator, including plain names, is treated as a value change.
		switch (operatorType) {
			case 169:
				return IHidOperator.XEventControlKind.POSEDGE;
			case 73:
				return IHidOperator.XEventControlKind.EDGE;
			case 151:
				return IHidOperator.XEventControlKind.NEGEDGE;
			default:
				return IHidOperator.XEventControlKind.CHANGE;
		}
	}

	@Override
	public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian evaluationGuardian) {
		ListContainer<IHidObject> eventControls = getEventControls(evaluationGuardian);
		// Null and empty control lists are both reported as null.
		if (eventControls == null || eventControls.isEmpty())
			return null;
		return buildEventControls(eventControls, null, null, evaluationGuardian);
	}

	/**
	 * Get a list of event controls when having clocking blocks
	 * 
	 * @param eventControls
	 * @param controlIffExpr
	 * @param controlCbAccess
	 * 
	 * @param evaluationGuardian
	 */
	private List<IHidOperator.XEventControl> buildEventControls(ListContainer<IHidObject> eventControls, IHidObject controlIffExpr,
			HidAccess controlCbAccess, IHidEvaluationGuardian evaluationGuardian) {
		List<IHidOperator.XEventControl> xEventControls = new ArrayList<>(eventControls.size());
		for (IHidObject eventControlComponent : eventControls) {
			// ie: posedge clk iff (enable)
			IHidObject iffExpr = controlIffExpr;
			boolean isIffExpression = HidUtils.isOperator(eventControlComponent);
			// For an "iff" operator the condition is split off and the guarded event becomes the
			// component.
			if (isIffExpression && 117 == ((HidOperator) eventControlComponent).getOperatorType()) {
				// the rhv is the expression that if true then the control will be applied
				iffExpr = ((HidOperator) eventControlComponent).getRHValues().get(0);
				eventControlComponent = ((HidOperator) eventControlComponent).getLHValue();
				isIffExpression = HidUtils.isOperator(eventControlComponent);
			}

			// A clocking block reference is expanded into that block's own event controls,
			// carrying the current iff condition and the access used to reach the block.
			if (HidUtils.isHid(eventControlComponent) && ((Hid) eventControlComponent).getElement() instanceof RfClockingBlock) {
				// add event controls from clocking block
				xEventControls.addAll(buildEventControls(getClockingEventControls((RfClockingBlock) ((Hid) eventControlComponent).getElement(), evaluationGuardian),
						iffExpr, ((Hid) eventControlComponent).getParentAccess(), evaluationGuardian));
				continue;
			}
			// The kind is taken before unwrapping, because it comes from the edge operator itself.
			IHidOperator.XEventControlKind xEventKind = eventControlComponent.xEventKind();
			// get the lhv, when having operator like: iff, posedge etc.
			if (isIffExpression)
				eventControlComponent = ((HidOperator) eventControlComponent).getLHValue();

			xEventControls.add(new IHidOperator.XEventControl(eventControlComponent, xEventKind, controlCbAccess, iffExpr));
		}
		return xEventControls;
	}

	/**
	 * Get a list of event control values
	 * 
	 * @param eventControls
	 * @param evaluator
	 * @param bitVectorContext
	 * @param evaluationGuardian
	 */
	@Override
	public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> eventControls, IHidEvaluator evaluator,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian evaluationGuardian) {
		// evaluate the event controls
		if (eventControls == null || eventControls.isEmpty())
			return null;
		List<IHidOperator.XEventControlValue> xEventControlValues = new ArrayList<IHidOperator.XEventControlValue>(eventControls.size());
		IHidEvaluator evalInstance = null;
		HidAccess moredCbAccess = null;
		for (IHidOperator.XEventControl xEventControl : eventControls) {
			IHidObject xHidObject = xEventControl.hidObject;
			IHidObject iffExpr = xEventControl.iffCondOperator;

			IHidOperator.XEventControlKind xEventControlKind = xEventControl.eventKind;
			HidAccess currentCbAccess = xEventControl.cbAccessEval;
			// first evaluate the iff expression
			boolean assess = true;
			if (iffExpr != null) {
				ELParamValueScope elParamValueScope = ELUtils.evaluateHidObject(iffExpr, evaluator, bitVectorContext, evaluationGuardian);
				if (ELUtils.isEmptyScope(elParamValueScope))
					evaluationGuardian.logError("Fail to evaluate event control expression (id: 0039)");
				// A failed or false condition makes the control inactive, but its value is still
				// evaluated.
				if (ELUtils.isNotDefinite(XUtils.getScopeValue(elParamValueScope)))
					assess = false;
			}
			// get the instance to evaluate
			if (currentCbAccess != null && currentCbAccess != moredCbAccess) {
				ELParamValueScope elParamValueScope = ELUtils.evaluateHidObject(currentCbAccess, evaluator, bitVectorContext, evaluationGuardian);
				evalInstance = XUtils.getScopeValue(elParamValueScope);
				moredCbAccess = currentCbAccess;
			} else if (currentCbAccess == null) {
				evalInstance = evaluator;
			}
			// get the event control value in another instance
			ELParamValueScope elParamValueScope = ELUtils.evaluateHidObject(xHidObject, evalInstance, bitVectorContext, evaluationGuardian);
			if (ELUtils.isEmptyScope(elParamValueScope))
				evaluationGuardian.logError("Fail to evaluate event control expression (id: 0040)");
			xEventControlValues.add(new IHidOperator.XEventControlValue(xHidObject, elParamValueScope, assess, xEventControlKind));
		}
		return xEventControlValues;
	}

	/**
	 * Get the variable assigned by this operator: ex: "a=1"--> "a"
	 */
	@Override
	public IHidObject xGetAssignmentLHS() {
		return getLHValue();
	}

	/**
	 * @return Port connection in HID Operator format: .AA(BB) ==> AA <= BB or BB <= AA, depending on the driving side
	 */
	@Override
	public String toString() {
		boolean isPConn = hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
		IHidObject assignLHS = getLHValue();
		if (isPConn && HidUtils.isHid(assignLHS)) {
			IHidObject assignRHS = getFirstRHValue();
			// The arrow direction follows which side drives the port; for inout ports the
			// qualifier picks the side.
			if (XUtils.isOutputDriver((IHid) assignLHS, assignRHS)
					|| XUtils.isInoutDriver((IHid) assignLHS, assignRHS) && hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER))
				return assignRHS.toString() + " <= " + getLHValue().toString();
			if (XUtils.isInputDriver((IHid) assignLHS, assignRHS)
					|| XUtils.isInoutDriver((IHid) assignLHS, assignRHS) && !hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER))
				return getLHValue().toString() + " <= " + assignRHS.toString();
		}
		// Non-port connections, or ones whose direction cannot be determined, use the generic
		// form.
		return super.toString();
	}

	@Override
	public boolean isNullTest(IHidObject controlObj) {
		if (getOperatorType() != 482)
			return false;
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
			return false;
		// Only binary comparisons with exactly one right-hand operand are recognised, with null on
		// either side.
		if (rhValues != null && rhValues.size() == 1) {
			// checks null == condition
			if (isNullLiteral(rhValues.get(0)) && controlObj.equals(lhValue))
				return true;
			// checks condition == null
			if (isNullLiteral(lhValue) && controlObj.equals(rhValues.get(0)))
				return true;
		}
		return false;
	}

	@Override
	public boolean isNotNullTest(IHidObject controlObj) {
		if (getOperatorType() != 483)
			return false;
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)
			return false;
		if (rhValues != null && rhValues.size() == 1) {
			// checks null != otherObj sequence
			if (isNullLiteral(rhValues.get(0)) && controlObj.equals(lhValue))
				return true;
			// checks otherObj != null sequence
			if (isNullLiteral(lhValue) && controlObj.equals(rhValues.get(0)))
				return true;
		}
		return false;
	}

	private boolean isNullLiteral(IHidObject hidObject) {
		// A null literal is recognised only by an implicit element named "null".
		if (hidObject instanceof RfHidImplicit && "null".equals(((RfHidImplicit) hidObject).getName()))
			return true;
		return false;
	}

	@Override
	public IHidBuilders getHidBuilders() {
		return STransformer.BUILDERS;
	}

	public VlogMacroZone getMacroZone() {
		return macroZone;
	}
}
