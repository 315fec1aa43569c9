package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.vlogdt.parser.VlogMacroZone;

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
	
}
