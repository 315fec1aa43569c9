package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Class that represents a coverage bin item, defined inside a cover point
 */
public class RfCoverbin extends RfNamedElement implements IRfCoverbin {

	private static final long serialVersionUID = 1L;

	/**
	 * The coverbin - wildcard 
	 */
	private boolean isWildcard;

	/**
	 * The coverbin - array
	 */
	private boolean isArray;

	/**
	 * The coverbin - kind
	 */
	private short kind;

	/**
	 * The coverbin size expression
	 */
	private IHidObject arraySizeExpression;

	/**
	 * The coverbin bins expressions
	 */
	private ArrayList<IHidObject> binsExpressions;

	/**
	 * The coverbin with expression
	 */
	private IHidObject withExpression;

	/**
	 * The coverbin iff expression
	 */
	private IHidObject iffExpression;
	
	/**
	 * Implementation class for the automatic bins of a cover point.
	 */
	public static final class RfAutomaticCoverbin extends RfCoverbin {
				
		private static final long serialVersionUID = 1L;

		/**
		 * The name of the automatic ranges
		 */
		public final static String NAME = "auto";
		
		/**
		 * C-tor 
		 */
		public RfAutomaticCoverbin(RfCoverpoint parent) {
			// Automatic bins are never wildcard, are always arrays, and have kind 0.
			super(NAME, false, false, true, 0);
			
			setEnclosingScope(parent);
		}	

		/**
		 * Indicates if the item is an automatic one (no user action) or a user defined one 
		 * ( bins, illegal_bins and ignore_bins)  
		 */
		@Override
		public boolean isAutomatic() {
			return true;
		}				

		/**
		 * Return {@code true}, since it is an automatic bin
		 */
		@Override
		public boolean isPredefined() {
			return true;
		}
		
		@Override
		public boolean isOpen() {
			return false;
		}
		
		/** {@inheritDoc} */
		@Override
		public int getArraySize(IHidEvaluator resolver, ElementPath reference) {
			RfCoverpoint cp = (RfCoverpoint) getEnclosingScope();
			IHidObject cpExpr = cp.getExpression();

			if (!(cpExpr instanceof RfHid)) {
				// Return codes: -2 means the size cannot be determined from the coverpoint
				// expression; -1 means the auto_bin_max option could not be evaluated.
				return -2;
			}
			RfHid hid = (RfHid) cpExpr;
			
			RfTypesResolver eManager = RfTypesResolver.fromEvaluator(resolver, null, null, 0, true);
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, eManager.getHierarchyPath(), false, eManager.getManager());
			
			// check the auto_bin_max option value
			ELParamValueScope hidObject = ELUtils.evaluateHidObject(cp.getMaxAutoBinsOptionExpression(), 
																												eManager, 
																												BitVectorContext.forElement(this, true), 
																												guardian);
			
			if (ELUtils.isEmptyScope(hidObject)) {
				return -1;
			}
			
			VlogBitVector min = null;
			DVTNumber value = hidObject.getNumber();
			if (value instanceof VlogBitVector) {
				min = (VlogBitVector) value;
			}
			else {
				return -1;
			}
			
			// The wider port-context evaluation applies only to the coverpoint expression, after
			// the option has been read.
			eManager.setPortContext(true);
			hidObject = ELUtils.evaluateHidObject(hid, 
														eManager, 
														BitVectorContext.forElement(this, true), 
														guardian);
			if (ELUtils.isEmptyScope(hidObject)) {
				return -2;
			}
			
			IRfNamedElement type = XUtils.getScopeValue(hidObject).getNamedElement();
			if (!(type instanceof IRfTypeElement)) {
				return -2;
			}
			
			IRfTypeElement auxType = (IRfTypeElement) type;
			// Enum coverpoints are not sized here, so they yield -2.
			if (auxType instanceof RfStruct && ((RfStruct) auxType).isEnum()) {
				return -2;
			}
			
			// number of values of the type, saturated where the shift would overflow a long
			long valueCount = auxType.getBitSize() < 63 ? 1L << auxType.getBitSize() : Long.MAX_VALUE;
			
			// The cast to int truncates if auto_bin_max exceeds the int range.
			return (int) Long.min(valueCount, min.bigIntegerValue().longValue());
		}
		
	}	

	/**
	 * C-tor
	 */
	public RfCoverbin(String name, boolean validated, boolean isWildCard, boolean isArray, int kind) {
		super(name, validated);
		
		this.isWildcard = isWildCard;
		this.isArray = isArray;
		this.kind = (short) kind;
	}
	
	public void init(boolean isWildcard, boolean isArray, int kind) {
		this.isWildcard = isWildcard;
		this.isArray = isArray;
		this.kind = (short) kind;
	}

	@Override
	public boolean isWildcard() {
		return isWildcard;
	}

	@Override
	public boolean isArray() {
		return isArray;
	}

	/**
	 * Indicates if the item is an automatic one (no user action) or a user defined one 
	 * ( bins, illegal_bins and ignore_bins)  
	 */
	@Override
	public boolean isAutomatic() {
		return false;
	}
	
	/**
	 * Indicates if this coverbin is an {@code open} one, i.e. an array coverbin without a size expression.
	 */
	@Override
	public boolean isOpen() {
		if (isArray && arraySizeExpression == null) {
			return true;
		}
		
		return false;
	}

	@Override
	public int getKind() {
		return this.kind;
	}

	@Override
	public IHidObject getArraySizeExpression() {
		return arraySizeExpression;
	}
	
	public void setArraySizeExpression(IHidObject exp) {
		this.arraySizeExpression = exp;
	}

	@Override
	public ArrayList<IHidObject> getBinExpressions() {
		return this.binsExpressions;
	}
	
	public void setBinsExpressions(ArrayList<IHidObject> exps) {
		this.binsExpressions = exps;
	}

	@Override
	public IHidObject getWithExpression() {
		return this.withExpression;
	}
	
	/**
	 * @param exp the withExpression to set
	 */
	public void setWithExpression(IHidObject exp) {
		this.withExpression = exp;
	}

	@Override
	public IHidObject getIffExpression() {
		return iffExpression;
	}

	/**
	 * @param exp the iffExpression to set
	 */
	public void setIffExpression(IHidObject exp) {
		this.iffExpression = exp;
	}
	
	@Override
	public void removeDef(IncrementalDeltaContainer deltaContainer, RfDefElement def) {
		super.removeDef(deltaContainer, def);
		
		// reset the data
		arraySizeExpression = null;
		// A fresh empty list is set rather than null, so getBinExpressions is non-null after a
		// definition is removed.
		binsExpressions = new ArrayList<IHidObject>();
		withExpression = null;
		iffExpression = null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_COVERBIN: Duplicate coverbin ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}
	
	@Override
	public int getArraySize(IHidEvaluator resolver, ElementPath reference) {
		if (!isArray) {
			// Non-array bins give -2; open arrays (without a size expression) give -1.
			return -2;
		}
		
		if (arraySizeExpression == null) {
			return -1;
		}
		
		IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, reference, false, resolver.getManager());
	
		BitVectorContext ctx = BitVectorContext.forElement(this, true);
		ELParamValueScope hidObject = ELUtils.evaluateHidObject(arraySizeExpression, resolver, ctx, guardian);			
		
		return ELUtils.isEmptyScope(hidObject) ? -2 : hidObject.getSize();
	}

	@Override
	public boolean checkEquals(Object object) {
		if (!(object instanceof RfCoverbin)) {
			return false;
		}
		RfCoverbin refObject = (RfCoverbin) object;
		
		// Bins are equal when their enclosing scopes match; names are not compared.
		if (!getEnclosingScope().checkEquals(refObject.getEnclosingScope())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.COVER_BIN);
	}
	
	@Override
	public String getSignature(RfTypesResolver context) {
		int size = getArraySize(context, context.getHierarchyPath());
				
		return "bins " +
					printScope() +					 
					getName() + 
					(isArray() ? ("[" + (size > 0 ? size : "") + "]")
					 					 : "");
	}
	
}
