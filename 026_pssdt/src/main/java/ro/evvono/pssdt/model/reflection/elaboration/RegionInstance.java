/*
 * Models a memory region with a base address, a size and an allocatable flag, backed by a byte
 * buffer of that size that readBytes and writeBytes access big-endian at absolute addresses.
 * initRegion must run before the address, size or byte methods, since it sets the fields they
 * read. getFullAllocatableDomain uses a small local constraint model to check whether a claim's
 * trait can equal the region's trait. If it can, the part of the region not yet covered is merged
 * into a shared allocatable domain. The instance path is built lazily and dropped whenever the
 * parent changes.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.elaboration.util.ByteArray;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;

public class RegionInstance extends FieldInstance {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Lowest address of the region; addresses passed to readBytes and writeBytes are turned into
	 * buffer offsets relative to it.
	 */
	private BigInteger address;
	private BigInteger size;
	private boolean isAllocatable;
	
	private ByteArray byteArray;
	
	/**
	 * Cached result of getInstancePath; being transient, it is rebuilt on first use after
	 * deserialization.
	 */
	private transient InstancePath instancePath;

	protected RegionInstance(RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, BigInteger runtimeId, Scenario scenario) {
		super(rfField, rfFieldType, arraySize, arrayItemIndex, runtimeId, scenario);
	}

	public void initRegion(BigInteger address, BigInteger size, boolean isAllocatable) {
		this.address = address;
		this.size = size;
		this.isAllocatable = isAllocatable;
		// intValueExact throws ArithmeticException if size does not fit in an int, so the buffer
		// is limited to int-sized regions.
		this.byteArray = new ByteArray(size.intValueExact());
	}
	
	@Override
	public void setParentInstance(InstancesContainer parentInstance) {
		super.setParentInstance(parentInstance);
		// The cached path embeds the parent component's path, so it must be rebuilt after
		// reparenting.
		instancePath = null;
	}

	public ByteArray getByteArray() {
		return byteArray;
	}
	
	public void setByteArray(ByteArray byteArray) {
		this.byteArray = byteArray;
	}
	
	public BigInteger getLowerAddress() {
		return address;
	}

	public BigInteger getUpperAddress() {
		// Inclusive upper bound: address 0x1000 with size 0x100 gives 0x10FF.
		return address.add(size).subtract(BigInteger.ONE);
	}
	
	public BigInteger getSize() {
		return size;
	}
	
	public boolean isAllocatable() {
		return isAllocatable;
	}

	@Override
	public ActionInstance getParentActionInstance() {
		return null;
	}

	@Override
	public InstancePath getInstancePath() {
		if (instancePath != null) return instancePath;
		ComponentInstance parentComponentInstance = getParentComponentInstance();
		instancePath = new InstancePath(parentComponentInstance == null ? null : parentComponentInstance.getInstancePath(), isArrayItem(), this);
		return instancePath;
	}
	
	@Override
	public InstancePath getHierarchicalPath() {
		return getInstancePath();
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public Expression.Value getVariableValue() {
		return Expression.Value.from(this, address, BigInteger.ZERO, size, true);
	}
	
	/**
	 * Get handle for a specific offset in the region
	 */
	public Expression.Value.HndlValue getRegionHandle(BigInteger offset) {
		return Expression.Value.from(this, address, offset, size, true);
	}

	public BigInteger nextOpaqueAddress() {
		// First address past the region, one above getUpperAddress: address 0x1000 with size 0x100
		// gives 0x1100.
		return address.add(size);
	}

	public final void getFullAllocatableDomain(ComponentInstance.AllocatableRegions allocatableRegions, InstancesContainer claimInstance) {
		Solver solver = scenario.getSolver();
		// The debug level is saved and forced to 0 while the local model is solved; the finally
		// block restores it even when an early return or an exception leaves the method.
		int debugLevel = solver.CONFIG_DEBUG_LEVEL;
		try {
			solver.CONFIG_DEBUG_LEVEL = 0;
			FieldInstance claimTraitInstance = claimInstance.getFieldInstance("trait");
			FieldInstance regionTraitInstance = getFieldInstance("trait");
			// A region whose trait field has a different type from the claim's trait is not
			// considered at all.
			if (claimTraitInstance.getRfFieldType() != regionTraitInstance.getRfFieldType()) return;
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap = new LinkedHashMap<>();
			// create local model
			Model model = new Model(solver.getMonitor()::isCanceled, scenario.stringVariableMapping);
			IntVariable claimTrait = claimTraitInstance.getVariable(model, null, claimTraitInstance.getHierarchicalPath(), variableSolverMap, false);
			IntVariable regionTrait = regionTraitInstance.getVariable(model, null, regionTraitInstance.getHierarchicalPath(), variableSolverMap, false);
			// The local model only asks whether the two trait variables can take an equal value,
			// so the scenario's own solver is left untouched.
			claimTrait.eq(regionTrait).post();
			if (!model.getSolver().findFirst()) return;
			// they are compatible
			allocatableRegions.regionInstances.add(this);
			IntDomain regionDomain = new IntDomain(getLowerAddress(), getUpperAddress());
			boolean isReturn = false;
			// remove the allocations from the region
			for (IntDomain.IntSubDomain intSubDomain : allocatableRegions.allocatableDomain.getSubDomains()) {
				// Each subdomain already collected is cut out of this region's range; e.g. region
				// 0x1000..0x10FF minus 0x1000..0x103F leaves 0x1040..0x10FF, which is then added
				// below.
				regionDomain = regionDomain.remove(intSubDomain.getLowerBound(), intSubDomain.getUpperBound());
				if (regionDomain.isEmpty()) {
					isReturn = true;
					break;
				}
			}
			// The region stays in regionInstances even when nothing of it is left to add to the
			// domain.
			if (!isReturn) {
				for (IntDomain.IntSubDomain intSubDomain : regionDomain.getSubDomains()) allocatableRegions.allocatableDomain.addSubdomain(intSubDomain.getLowerBound(),
						intSubDomain.getUpperBound());
				allocatableRegions.allocatableDomain.subDomainsSort();
				allocatableRegions.allocatableDomain.updateBounds();
			}
		} finally {
			solver.CONFIG_DEBUG_LEVEL = debugLevel;
		}
	}

	public Expression.Value readBytes(int nofBytes, BigInteger address) {
		// intValueExact throws if the distance from the region base does not fit in an int.
		int indexOffset = address.subtract(this.address).intValueExact();
		byte[] dataBytes = new byte[nofBytes];
		for (int i = 0; i < nofBytes; ++i) dataBytes[i] = byteArray.get(indexOffset + i);
		// BigInteger reads the bytes as unsigned big-endian, matching the unsigned value with
		// width nofBytes*8.
		return Expression.Value.from(new BigInteger(1, dataBytes), nofBytes * 8, false); 
	}

	public void writeBytes(int nofBytes, BigInteger address, Expression.Value data) {
		int indexOffset = address.subtract(this.address).intValueExact();
		// we use big-endian
		byte[] dataBytes = data.getIntValue().toByteArray();

		// Short values are left-padded with the sign byte; long ones keep their low bytes. Writing
		// 0x3fff0102 into 1 byte stores 0x02; writing 1 into 4 bytes stores 00 00 00 01.
		int padding = Math.max(0, nofBytes - dataBytes.length);
		int truncate = Math.max(0, dataBytes.length - nofBytes);
		// toByteArray gives the shortest two's-complement form, so its first byte carries the
		// sign: writing -1 (the single byte 0xFF) into 2 bytes stores FF FF.
		byte signByte = dataBytes[0] < 0 ? (byte) 0xFF : 0x00;
		for (int i = 0; i < nofBytes; ++i) {
			// e.g. writeMem('h0000_0001, 1, 'h3fff0102)
			byte writeByte = i >= padding ? dataBytes[i - padding + truncate] : signByte;
			byteArray.put(indexOffset + i, writeByte);
		}
	}

}
