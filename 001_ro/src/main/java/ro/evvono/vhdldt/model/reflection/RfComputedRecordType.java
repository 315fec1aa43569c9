package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedStructContext;

/**
 * A reference to a struct type that has computed the expression context for
 * members of this type
 * 
 */
public class RfComputedRecordType extends RfRecordType {
	private static final long serialVersionUID = 1L;

	/**
	 * The struct type for which the member context is computed
	 */
	private RfRecordType originalRecordType;
	
	/**
	 * A map that holds the context information for computed members
	 */
	private transient Map<String, StructMemberContextInfo> memberContexts;
	/**
	 * Transient fields are not restored on deserialization, so a deserialized instance has a null
	 * member map and a cached size of 0 rather than the -3 marker.
	 */
	private transient int cachedBitSize;

	public RfComputedRecordType(RfRecordType original,
			Map<String, StructMemberContextInfo> memberContexts) {
		super(original);
		
		this.originalRecordType = original;
		this.memberContexts = memberContexts;
		// -3 marks a bit size that has not been computed yet
		this.cachedBitSize = -3;
	}

	@Override
	public boolean isStruct() {
		return true;
	}

	@Override
	public int getBitSize() {
		// The cache is only set once every member width is known, so an unknown result is
		// recomputed on each call.
		if (cachedBitSize != -3) {
			return cachedBitSize;
		}
		
		int size = 0;
		for (StructMemberContextInfo memberInfo : memberContexts.values()) {
			// A single member with no context or an unknown width makes the whole record unknown,
			// instead of a partial sum.
			if (memberInfo.context == null || memberInfo.context.getWidth() == -3) {
				return -3;
			}
			// Member widths are summed with no padding, e.g. members of 8 and 16 bits give 24.
			size += memberInfo.context.getWidth();
		}
		cachedBitSize = size;
		return cachedBitSize;
	}
	
	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator, boolean packed, ElementPath elPath,
			ELManager elManager) {
		// Record members are always described from the precomputed member contexts; the packed
		// flag and path are not used.
		return new UnpackedStructContext(null, this, memberContexts, this);
	}
	
	@Override
	public boolean hasNoDefs(boolean excludePlainIntegrals) {
		return originalRecordType.hasNoDefs(excludePlainIntegrals);
	}
	
	@Override
	public boolean isDirtyElement() {
		return originalRecordType.isDirtyElement();
	}
	
	@Override
	public int getBitFieldDiagramSize(ElementPath elPath) {
		return getBitSize();
	}

	@Override
	public RfDefElement getDeclaration() {
		return originalRecordType.getDeclaration();
	}

	@Override
	public Collection<? extends RfDefElement> getDeclarations() {
		return originalRecordType.getDeclarations();
	}

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return originalRecordType.getCustomClass();
	}
}
