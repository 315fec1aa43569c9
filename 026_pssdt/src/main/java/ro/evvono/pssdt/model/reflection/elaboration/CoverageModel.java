/*
 * Collects functional coverage during scenario elaboration in one enum instance. Covergroups,
 * coverpoints and their bins are declared through start/end calls and then instantiated either per
 * scope or per instance path. Calls must nest as startCovergroup, startCoverpoint, bin and option
 * calls, endCoverpoint, then endCovergroup, because bins and options go to the "current" member
 * fields. Samples are only queued as DataSample records; computeCoverage later routes them to
 * CoverpointInstance objects, whose BinInstance copies count hits per value up to the at_least
 * option. init turns the first fill-enabled bin that still has uncovered values into a solver
 * constraint, and reset clears all state and refreshes the coverage view.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression.CrossDomain;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InterruptException;
import ro.evvono.pssdt.model.reflection.elaboration.coverage.CoverageView;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.parser.BinKind;

public enum CoverageModel {

	INSTANCE;

	/**
	 * Domain for cross bins whose members are value tuples, one element per crossed coverpoint,
	 * instead of single integers. Only the set-based operations are supported; single-value
	 * removal and iteration throw UnsupportedOperationException.
	 */
	public static class IntCrossDomain extends IntDomain {

		/**
		 * LinkedHashSet keeps tuples unique by list equality and keeps insertion order, which is
		 * the order toString prints.
		 */
		private Set<List<BigInteger>> values = new LinkedHashSet<>();

		public IntCrossDomain() {
		}

		public IntCrossDomain(List<BigInteger> value) {
			this();
			this.values.add(value);
		}

		/**
		 * Arrays.asList wraps the array, so tuples compare element by element; adding (1,2) twice
		 * keeps one entry.
		 */
		public void append(BigInteger[] value) {
			values.add(Arrays.asList(value));
		}

		/**
		 * Wraps the array the same way as append, so a lookup matches a stored tuple with equal
		 * elements in the same order.
		 */
		public boolean contains(BigInteger[] values) {
			return this.values.contains(Arrays.asList(values));
		}

		@Override
		public BigInteger size() {
			return BigInteger.valueOf(values.size());
		}

		@Override
		public IntDomain copy() {
			IntCrossDomain result = new IntCrossDomain();
			result.values.addAll(values);
			return result;
		}

		/**
		 * The argument must also be an IntCrossDomain, or the cast throws ClassCastException; the
		 * result keeps only the tuples found in both domains.
		 */
		@Override
		public IDomain intersect(IDomain domain) {
			IntCrossDomain result = (IntCrossDomain) copy();
			result.values.retainAll(((IntCrossDomain) domain).values);
			return result;
		}

		@Override
		public IntDomain remove(BigInteger value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public IntDomain remove(BigInteger lowerBound, BigInteger upperBound) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Set difference on tuples, with the same IntCrossDomain precondition as intersect; the
		 * receiver is left unchanged because the work is done on a copy.
		 */
		@Override
		public IntDomain remove(IDomain domain) {
			IntCrossDomain result = (IntCrossDomain) copy();
			result.values.removeAll(((IntCrossDomain) domain).values);
			return result;
		}

		@Override
		public Iterator<BigInteger> iterator() {
			throw new UnsupportedOperationException();
		}

		/**
		 * A single tuple prints as the bare list, for example [1, 2], while several print as a set
		 * of lists.
		 */
		public String toString() {
			if (values.size() == 1) {
				return values.iterator().next().toString();
			}
			return values.toString();
		}

		/**
		 * Projects the tuples onto one crossed variable. For example, tuples (1,2) and (3,2) with
		 * index 1 add the single value 2 twice, giving a domain of just 2. updateBounds is called
		 * once, after all subdomains are added.
		 */
		public IntDomain getDomainOfVariable(int index) {
			IntDomain result = new IntDomain();
			for (List<BigInteger> value : values) {
				result.addSubdomain(value.get(index), value.get(index));
			}
			result.updateBounds();
			return result;
		}

	}

	/**
	 * Coverage figures for one bin or one coverpoint: the percentage, the number of values the bin
	 * defines, and how many of them are covered.
	 */
	public static class CoverInfo {
		private float percent;
		private int totalSamples;
		private int coveredSamples;

		public CoverInfo(float percent, int totalSamples, int coveredSamples) {
			this.percent = percent;
			this.totalSamples = totalSamples;
			this.coveredSamples = coveredSamples;
		}

		public float getPercent() {
			return percent;
		}

		/**
		 * Prints, for example, 75.00% (3/4) for 3 of 4 values covered.
		 */
		public String toString() {
			return String.format("%.2f%% (%d/%d)", percent, coveredSamples, totalSamples);
		}

	}

	/**
	 * Declared covergroup holding its options and, keyed by field object identity, the coverpoints
	 * declared under it.
	 */
	public static class Covergroup implements ICoverageMember {
		private String name;

		private Options options;
		private Map<RfField, Coverpoint> coverpoints;

		public Covergroup(String name, Options options) {
			this.name = name;
			this.options = options;
			coverpoints = new IdentityHashMap<>();
		}

		@Override
		public void setOption(String optionName, Value optionValue) {
			options.setOption(optionName, optionValue);
		}

		@Override
		public Options getOptions() {
			return options;
		}

		/**
		 * An explicit name option takes precedence over the name given at construction.
		 */
		public String getName() {
			return options.name != null ? options.name : name;
		}

		/**
		 * Also sets the back reference, so the coverpoint reaches this group's options.
		 */
		public void addCoverpoint(RfField rfCoverpoint, Coverpoint coverpoint) {
			this.coverpoints.put(rfCoverpoint, coverpoint);
			coverpoint.covergroup = this;
		}

		public Coverpoint getCoverpoint(RfField rfCoverpoint) {
			return this.coverpoints.get(rfCoverpoint);
		}

	}

	/**
	 * Declared coverpoint or cover cross; it holds the bin templates that each CoverpointInstance
	 * copies into its own BinInstance objects.
	 */
	public static class Coverpoint implements ICoverageMember {

		Covergroup covergroup;
		private String name;
		private Options options;
		private List<Bin> bins;
		private RfField rfCoverpoint;

		public Coverpoint(RfField rfCoverpoint, Covergroup covergroup) {
			this.name = ScenarioUtils.getDeduplicateName(rfCoverpoint);
			this.covergroup = covergroup;
			// Starts from the group's inheritable options, so options set later on the group do
			// not reach coverpoints that already exist.
			this.options = Options.inheritFrom(covergroup.getOptions());
			this.bins = new ArrayList<>();
			this.rfCoverpoint = rfCoverpoint;
		}

		public void addBin(Bin bin) {
			this.bins.add(bin);
			bin.coverpoint = this;
		}

		@Override
		public void setOption(String optionName, Value optionValue) {
			options.setOption(optionName, optionValue);
		}

		@Override
		public Options getOptions() {
			return options;
		}

		public String getName() {
			return options.name != null ? options.name : name;
		}

		public Covergroup getCovergroup() {
			return covergroup;
		}

		/**
		 * Cover-cross fields get a distinct icon from plain coverpoints.
		 */
		private Image getImage() {
			if (rfCoverpoint.getFieldModifier() == FieldModifier.COVERCROSS) {
				return DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
			}
			return DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
		}

	}

	/**
	 * Runtime copy of a coverpoint with its own hit state per bin. It is named either by the
	 * struct, covergroup and field path or by the field instance path.
	 */
	public static class CoverpointInstance implements ICoverageInstanceElement {
		private Coverpoint coverpoint;
		private List<BinInstance> bins;
		private String instanceName;

		public static CoverpointInstance create(Coverpoint coverpoint, String instanceName) {
			return new CoverpointInstance(coverpoint, instanceName);
		}

		/**
		 * Bins are copied when the instance is created, so bins added to the coverpoint afterwards
		 * do not appear here.
		 */
		private CoverpointInstance(Coverpoint coverpoint, String instanceName) {
			this.coverpoint = coverpoint;
			this.bins = new ArrayList<>(coverpoint.bins.size());
			this.instanceName = instanceName;
			for (Bin bin : coverpoint.bins) {
				bins.add(new BinInstance(bin));
			}
		}

		@Override
		public String getName() {
			return instanceName;
		}

		/**
		 * One sample can hit several bins. Cross bins get the whole tuple, and plain bins get only
		 * the first value, which is the only one a coverpoint sample carries.
		 */
		public void addSample(Value[] value) {
			BigInteger[] bigIntegerValue = new BigInteger[value.length];
			for (int i = 0; i < value.length; i++) {
				bigIntegerValue[i] = value[i].getIntValue();
			}

			for (BinInstance bin : bins) {
				if (bin.isCoverCross()) {
					bin.addCrossSample(bigIntegerValue);
				} else {
					bin.addSample(bigIntegerValue[0]);
				}
			}
		}

		/**
		 * The percentage is the plain mean of the bin percentages, with no weight option applied.
		 * For example, bins at 100% and 50% give 75%, while the counts are summed.
		 */
		public CoverInfo coverInfo() {
			float coverPercent = 0;
			int nofSamples = 0;
			int nofCoveredSamples = 0;
			for (BinInstance bin : bins) {
				CoverInfo coverInfo = bin.coverInfo();
				coverPercent += coverInfo.percent;
				nofSamples += coverInfo.totalSamples;
				nofCoveredSamples += coverInfo.coveredSamples;
			}
			coverPercent /= bins.size();
			return new CoverInfo(coverPercent, nofSamples, nofCoveredSamples);
		}

		/**
		 * Lists only bins with some coverage; bins at 0% are left out of the report.
		 */
		public void printCoverage() {
			for (BinInstance bin : bins) {
				CoverInfo binCoverInfo = bin.coverInfo();
				if (binCoverInfo.percent > 0) {
					ScenarioUtils
							.print(Utils.append("\u2007   ", "      Bin '", bin.name, "' coverage: "							, binCoverInfo.toString()));
				}
			}
		}

		public List<BinInstance> getBins() {
			return bins;
		}

		@Override
		public Image getImage() {
			return coverpoint.getImage();
		}

		@Override
		public RfNamedElement getRfElement() {
			return coverpoint.rfCoverpoint;
		}

		/**
		 * Returns early when every bin already has the requested state; otherwise it sets the same
		 * state on each bin.
		 */
		@Override
		public void enableFill(boolean isEnableFill) {
			if (isEnableFill() == isEnableFill) {
				return;
			}
			for (BinInstance bin : bins) {
				bin.enableFill(isEnableFill);
			}
		}

		/**
		 * True only when every bin is fill-enabled, and also true when there are no bins.
		 */
		@Override
		public boolean isEnableFill() {
			for (BinInstance bin : bins) {
				if (!bin.isEnableFill) {
					return false;
				}
			}
			return true;
		}

		public void setPerInstanceScope(FieldInstance fieldInstance) {
			for (BinInstance bin : bins) {
				bin.setPerInstanceScope(fieldInstance);
			}
		}

		@Override
		public String getComment() {
			return coverpoint.options.comment;
		}

	}

	/**
	 * Coverage options with their defaults. These fields are read directly by the enclosing
	 * classes, for example at_least when bins are instantiated and per_instance in endCoverpoint.
	 */
	public static class Options {
		private int weight = 1;
		private int goal = 100;
		private String name;
		private String comment;
		private int at_least = 1;
		private boolean detect_overlap;
		private int auto_bin_max = 64;
		private boolean per_instance;

		/**
		 * Copies only weight, goal, at_least, detect_overlap and auto_bin_max; name, comment and
		 * per_instance stay at their defaults in the child.
		 */
		public static Options inheritFrom(Options options) {
			Options result = new Options();
			result.weight = options.weight;
			result.goal = options.goal;
			result.at_least = options.at_least;
			result.detect_overlap = options.detect_overlap;
			result.auto_bin_max = options.auto_bin_max;
			return result;
		}

		/**
		 * Option names are matched exactly, and unknown names are ignored. Integer options use
		 * intValueExact, which throws ArithmeticException for values outside the int range. The
		 * boolean options are true for any nonzero value.
		 */
		public void setOption(String optionName, Value optionValue) {
			if (optionName.equals("weight")) {
				this.weight = optionValue.getIntValue().intValueExact();
			}
			if (optionName.equals("goal")) {
				this.goal = optionValue.getIntValue().intValueExact();
			}
			if (optionName.equals("name")) {
				this.name = optionValue.getStringValue();
			}
			if (optionName.equals("comment")) {
				this.comment = optionValue.getStringValue();
			}
			if (optionName.equals("at_least")) {
				this.at_least = optionValue.getIntValue().intValueExact();
			}
			if (optionName.equals("detect_overlap")) {
				this.detect_overlap = !optionValue.getIntValue().equals(BigInteger.ZERO);
			}
			if (optionName.equals("auto_bin_max")) {
				this.auto_bin_max = optionValue.getIntValue().intValueExact();
			}
			if (optionName.equals("per_instance")) {
				this.per_instance = !optionValue.getIntValue().equals(BigInteger.ZERO);
			}
		}

	}

	/**
	 * Bin template as declared. It holds the value domain, the coverpoint expression used for fill
	 * constraints, and the source position used in error messages.
	 */
	public static class Bin {

		protected Coverpoint coverpoint;
		protected BinKind binKind;
		protected String name;
		protected Expression coverpointExpr;
		protected IntDomain binDomain;
		protected int line;
		protected ParserPath parserPath;

		public Bin(BinKind binKind, String name, IntDomain binDomain, Expression coverpointExpr,
				Coverpoint coverpoint, int line, ParserPath parserPath) {
			this.binKind = binKind;
			this.name = name;
			this.binDomain = binDomain;
			this.coverpointExpr = coverpointExpr;
			this.coverpoint = coverpoint;
			this.line = line;
			this.parserPath = parserPath;
		}

		/**
		 * A bin counts as a cross bin exactly when its domain is an IntCrossDomain, and this
		 * choice decides which sample path and which domain type are used.
		 */
		public boolean isCoverCross() {
			return binDomain instanceof IntCrossDomain;
		}

		@Override
		public String toString() {
			return Utils.append(name, ": domain ", binDomain);
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Per-instance copy of a bin that tracks which of its values have been hit. The at_least count
	 * is handled by keeping that many parallel covered-value domains.
	 */
	public static class BinInstance extends Bin implements ICoverageInstanceElement {

		private IntDomain[] coverDomains;
		boolean isEnableFill;

		public BinInstance(Bin bin) {
			super(bin.binKind, bin.name, bin.binDomain, bin.coverpointExpr, bin.coverpoint, bin.line,
					bin.parserPath);
			int atLeast = bin.coverpoint.options.at_least;
			boolean isCoverCross = bin.isCoverCross();
			// One covered domain is created for each required hit. A value is covered only once it
			// appears in all of them, so with at_least = 2 a value becomes covered on its second
			// hit.
			coverDomains = isCoverCross ? new IntCrossDomain[atLeast] : new IntDomain[atLeast];
			for (int i = 0; i < atLeast; i++) {
				coverDomains[i] = isCoverCross ? new IntCrossDomain() : new IntDomain();
			}
		}

		public void setPerInstanceScope(FieldInstance fieldInstance) {
		}

		/**
		 * The covered set is the intersection of all hit levels. For example, a bin domain of 4
		 * values where 3 appear in every level gives 75.0% with counts 4 and 3.
		 */
		public CoverInfo coverInfo() {
			IntDomain coverDomain = coverDomains[0].copy();
			for (int i = 1; i < coverDomains.length; i++) {
				 coverDomain = (IntDomain) coverDomain.intersect(coverDomains[i]);
			}
			return new CoverInfo(coverDomain.size().intValue() * 100.f / binDomain.size().intValue(), binDomain.size().intValue(),
					coverDomain.size().intValue());
		}

		/**
		 * Tuples outside the bin are ignored. A hit on an illegal bin reports an error and stops
		 * with InterruptException; otherwise the tuple goes into the first hit level that lacks
		 * it.
		 */
		public void addCrossSample(BigInteger[] value) {
			if (!((IntCrossDomain) binDomain).contains(value)) {
				return;
			}
			if (binKind == BinKind.ILLEGAL) {
				ScenarioUtils.printError(
						Utils.append("Illegal value ", value, " of '", coverpoint.getName(), "'"), false,
						line, parserPath);
				throw new InterruptException();
			}
			// Fills the hit levels in order, so the n-th hit of a tuple lands in level n-1; once
			// every level holds the tuple, further hits change nothing.
			for (IntDomain coverDomain : coverDomains) {
				if (!((IntCrossDomain) coverDomain).contains(value)) {
					ScenarioUtils.print(Utils.append("*** Note: Hit bin '", name, "' value = ", Arrays.toString(value)));
					((IntCrossDomain) coverDomain).append(value);
					break;
				}
			}
		}

		/**
		 * Same flow as addCrossSample for single values: outside values are ignored, an illegal
		 * bin interrupts, and otherwise the value is recorded at the next unfilled hit level.
		 */
		public void addSample(BigInteger value) {
			if (!binDomain.contains(value)) {
				return;
			}
			if (binKind == BinKind.ILLEGAL) {
				ScenarioUtils.printError(
						Utils.append("Illegal value ", value, " of '", coverpoint.getName(), "'"), false,
						line, parserPath);
				throw new InterruptException();
			}
			for (IntDomain coverDomain : coverDomains) {
				if (!coverDomain.contains(value)) {
					ScenarioUtils.print(Utils.append("*** Note: Hit bin '", name, "' value = ", value));
					coverDomain.append(value);
					break;
				}
			}
		}

		/**
		 * Intersects every hit level, including the first one with itself, so the result is the
		 * set of values hit at least at_least times.
		 */
		public IntDomain getCoveredDomain() {
			IntDomain result = coverDomains[0].copy();
			for (IntDomain coverDomain : coverDomains) {
				result = (IntDomain) result.intersect(coverDomain);
			}
			return result;
		}

		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.COVER_BIN);
		}

		@Override
		public RfNamedElement getRfElement() {
			return coverpoint.rfCoverpoint;
		}

		@Override
		public void enableFill(boolean isEnableFill) {
			this.isEnableFill = isEnableFill;
		}

		/**
		 * Returns true only when a constraint was added. That happens only when fill is enabled, a
		 * coverpoint expression exists, and some bin values are still uncovered.
		 */
		public boolean createFillConstraint() {
			if (!isEnableFill) {
				return false;
			}
			if (coverpointExpr == null) {
				return false;
			}
			IntDomain coverDomain = coverDomains[0].copy();
			for (int i = 1; i < coverDomains.length; i++) {
				 coverDomain = (IntDomain) coverDomain.intersect(coverDomains[i]);
			}
			// Bin values not yet covered at every hit level; if none remain, the bin needs no fill
			// constraint.
			IntDomain inDomain = binDomain.remove(coverDomain);
			if (inDomain.isEmpty()) {
				return false;
			}
			// The coverpoint expression constrained to the uncovered values, one sub-range each.
			Expression.InRange inExpression = new Expression.InRange(coverpointExpr, line, parserPath);
			// Each subrange becomes one low-to-high range of the in-expression. For example, if
			// the uncovered values are [0..1] and [4..9], two ranges are added.
			for (IntDomain.IntSubDomain subDomain : inDomain.getSubDomains()) {
				inExpression.addInRange(
						new Expression.IntExpression(subDomain.getLowerBound().toString(), subDomain.getLowerBound(), true, line, parserPath),
						new Expression.IntExpression(subDomain.getUpperBound().toString(), subDomain.getUpperBound(), true, line, parserPath));
			}
			ConstraintDescriptor fillConstraint = new ConstraintDescriptor(getName(), inExpression, false,
					0, true);
			fillConstraint.setDebugInfo("fill coverage bin: " + getRfElement().getEnclosingScope().getElabName() + "." + getRfElement().getElabName() + " "
					+ inDomain.toListString() + " ");
			// The constraint is registered on the nearest enclosing struct of the coverpoint
			// field.
			RfStruct ownerScope = getRfElement().getEnclosingScope(RfStruct.class);
			ScenarioUtils.getSolver().addConstraintDescriptor(ownerScope, fillConstraint);
			return true;
		}

		@Override
		public boolean isEnableFill() {
			return isEnableFill;
		}

		@Override
		public String getComment() {
			return null;
		}
	}

	/**
	 * Queued sample kept until computeCoverage. The field reference is transient, so after
	 * serialization only the instance path remains for lookup.
	 */
	private static class DataSample implements Serializable {

		private static final long serialVersionUID = 1L;
		private String instancePath;
		private String coverpointName;
		private Value[] value;
		private transient RfField rfCoverpoint;

		public DataSample(RfField rfCoverpoint, String instancePath, String coverpointName, Value value) {
			this.rfCoverpoint = rfCoverpoint;
			this.instancePath = instancePath;
			this.coverpointName = coverpointName;
			this.value = new Value[] { value };
		}

		/**
		 * Cross samples keep the order in which the collection iterates; for the LinkedHashMap
		 * values passed by addCovercrossSample, that is insertion order.
		 */
		public DataSample(RfField rfCoverpoint, String instancePath, String coverpointName,
				Collection<Value> value) {
			this.rfCoverpoint = rfCoverpoint;
			this.instancePath = instancePath;
			this.coverpointName = coverpointName;
			this.value = value.toArray(new Value[value.size()]);
		}

		public String getName() {
			return coverpointName;
		}

	}

	/**
	 * Keyed by identity, so one Covergroup is reused each time the same reflected covergroup
	 * object is started.
	 */
	private Map<RfCovergroup, Covergroup> covergroups;
	/* coverpoint name -> coverpoint instance */
	private Map<String, CoverpointInstance> perInstanceCoverpoints;
	/* RfField -> coverpoint instance */
	private Map<RfField, CoverpointInstance> perScopeCoverpoints;

	/**
	 * Field instance of the coverpoint currently being declared; it is cleared by endCoverpoint.
	 */
	private InstancesContainer coverpointInstance;
	private List<DataSample> coverageDataSamples;

	private transient Covergroup currentCovergroup;
	private transient Coverpoint currentCoverpoint;
	private transient ICoverageMember currentCoverageMember;

	/**
	 * Root action from the last resetOnChange call, compared by reference.
	 */
	private RfStruct prevRootAction;

	{
		// Linked maps keep insertion order, and that order drives both the reporting order and
		// which bin init tries first.
		covergroups = new IdentityHashMap<>();
		coverageDataSamples = new ArrayList<>();
		perInstanceCoverpoints = new LinkedHashMap<String, CoverpointInstance>();
		perScopeCoverpoints = new LinkedHashMap<RfField, CoverpointInstance>();
	}

	/**
	 * Forgets all declarations, instances and queued samples. prevRootAction is kept, so
	 * resetOnChange still compares against the last root action.
	 */
	public void reset() {
		coverpointInstance = null;
		currentCovergroup = null;
		currentCoverpoint = null;
		currentCoverageMember = null;
		covergroups.clear();
		coverageDataSamples.clear();
		perScopeCoverpoints.clear();
		perInstanceCoverpoints.clear();
		viewUpdate();
	}

	private final void viewUpdate() {
		// Update coverage view.
		try {
			// The view refresh runs later on the UI thread, and the view is looked up by its id
			// each time.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				CoverageView view = (CoverageView) ViewsUtils
						.getViewById("ro.evvono.pssdt.coverage.ScenarioCoverageView", true);
				if (view == null) {
					return;
				}
				view.update(null);
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Clears coverage only when a different root action object arrives, so repeated runs of the
	 * same root keep their accumulated hits.
	 */
	public final void resetOnChange(RfStruct rootAction) {
		if (rootAction == prevRootAction) {
			return;
		}
		reset();
		prevRootAction = rootAction;
	}

	/**
	 * The instance name is used only when the covergroup is first created; later starts reuse the
	 * existing group and its name. It also becomes the target of setOption calls.
	 */
	public final void startCovergroup(RfCovergroup rfCovergroup, String instanceName,
			InstancesContainer currentInstanceScope, boolean isInlineCovergroup) {
		currentCovergroup = covergroups.get(rfCovergroup);
		if (currentCovergroup == null) {
			currentCovergroup = new Covergroup(instanceName, new Options());
		}
		currentCoverageMember = currentCovergroup;
		covergroups.put(rfCovergroup, currentCovergroup);
	}

	public final void endCovergroup(RfCovergroup rfCovergroup,
			InstancesContainer currentInstanceScope) {
		currentCovergroup = null;
		currentCoverageMember = currentCoverpoint;
	}

	/**
	 * Requires a started covergroup. It returns true only when the coverpoint is new, which means
	 * its bins still have to be added; an existing coverpoint is reused with its bins.
	 */
	public final boolean startCoverpoint(RfField rfCoverpoint, FieldInstance coverpointInstance) {
		this.coverpointInstance = coverpointInstance;
		currentCoverpoint = currentCovergroup.getCoverpoint(rfCoverpoint);
		if (currentCoverpoint != null) {
			currentCoverageMember = currentCoverpoint;
			return false;
		}
		currentCoverpoint = new Coverpoint(rfCoverpoint, currentCovergroup);
		currentCovergroup.addCoverpoint(rfCoverpoint, currentCoverpoint);
		currentCoverageMember = currentCoverpoint;
		return true;
	}

	public final void endCoverpoint(RfField rfCoverpoint, FieldInstance coverpointInstance) {
		// Per-scope unless per_instance is set on the coverpoint or on the covergroup; the
		// coverpoint does not inherit this option from the group.
		if (!currentCoverpoint.options.per_instance && !currentCovergroup.options.per_instance) {
			// One per-scope instance exists per field, named struct.covergroup.field; later
			// declarations of the same field keep the first instance.
			if (!perScopeCoverpoints.containsKey(rfCoverpoint)) {
				RfStruct enclosingStruct = rfCoverpoint.getEnclosingScope(RfStruct.class);
				String name = Utils.append(enclosingStruct.getName(), ".",
						currentCoverpoint.covergroup.getName(), ".", rfCoverpoint.getName());
				CoverpointInstance coverpoint = CoverpointInstance.create(currentCoverpoint, name);
				perScopeCoverpoints.put(rfCoverpoint, coverpoint);
			}
		} else {
			// Per-instance entries are keyed by the instance path string. An instance is created
			// each time, but only the first one with a given path is stored.
			CoverpointInstance coverpoint = CoverpointInstance.create(currentCoverpoint,
					coverpointInstance.getInstancePath().toString());
			if (!perInstanceCoverpoints.containsKey(coverpoint.getName())) {
				perInstanceCoverpoints.put(coverpoint.getName(), coverpoint);
				coverpoint.setPerInstanceScope(coverpointInstance);
			}
		}
		rfCoverpoint = null;
		currentCoverpoint = null;
		coverpointInstance = null;
		// The enclosing covergroup becomes the target of later options.
		currentCoverageMember = currentCovergroup;
	}

	/**
	 * Goes to the covergroup or coverpoint most recently started, so the option must be set before
	 * the matching end call.
	 */
	public final void setOption(String optionName, Value optionValue) {
		currentCoverageMember.setOption(optionName, optionValue);
	}

	/**
	 * Samples are only queued here; bins are not touched until computeCoverage.
	 */
	public final void addCoverpointSample(RfField rfCoverpoint, InstancesContainer coverpointInstance,
			Value sampleValue) {
		DataSample dataSample = new DataSample(rfCoverpoint,
				coverpointInstance.getInstancePath().toString(), rfCoverpoint.getElabName(),
				sampleValue);
		coverageDataSamples.add(dataSample);
	}

	public final void addCovercrossSample(RfField rfCovercross, InstancesContainer coverpointInstance,
			LinkedHashMap<RfField, Value> sampleValue) {
		DataSample dataSample = new DataSample(rfCovercross,
				coverpointInstance.getInstancePath().toString(), rfCovercross.getElabName(),
				sampleValue.values());
		coverageDataSamples.add(dataSample);
	}

	protected final InstancesContainer getCoverpointInstance() {
		return coverpointInstance;
	}

	/**
	 * Read from the current member, so a value set on a coverpoint overrides the one it inherited
	 * from the group.
	 */
	public final int getAutoBinMax() {
		return currentCoverageMember.getOptions().auto_bin_max;
	}

	/**
	 * Needs a current coverpoint, so it must be called between startCoverpoint and endCoverpoint;
	 * the bin becomes part of every CoverpointInstance created afterwards.
	 */
	public final void addCoverpointBin(BinKind binKind, Expression coverpointExpr, String binName,
			IntDomain binDomain, int line, ParserPath parserPath) {
		Bin bin = new Bin(binKind, binName, binDomain, coverpointExpr, currentCoverpoint, line,
				parserPath);
		currentCoverpoint.addBin(bin);
		ScenarioUtils.print(Utils.append("\u2007   ", binName, " : ", binDomain));
	}

	/**
	 * Same as addCoverpointBin, but the bin domain is the tuple set of the cross, which marks the
	 * bin as a cross bin.
	 */
	public final void addCovercrossBin(BinKind binKind, Expression coverpointExpr, String binName,
			CrossDomain crossBinDomain, int line, ParserPath parserPath) {
		IntCrossDomain binDomain = crossBinDomain.getDomain();
		Bin bin = new Bin(binKind, binName, binDomain, coverpointExpr, currentCoverpoint, line,
				parserPath);
		currentCoverpoint.addBin(bin);
		ScenarioUtils.print(Utils.append("\u2007   ", binName, " : ", binDomain));
	}

	public final void init() {
		// Create a fill constraint for the first fill-enabled bin that still
		// has uncovered values, per-scope coverpoints first
		for (CoverpointInstance coverpoint : perScopeCoverpoints.values()) {
			List<BinInstance> bins = coverpoint.getBins();
			for (BinInstance bin : bins) {
				if (bin.createFillConstraint()) {
					return;
				}
			}
		}
		for (CoverpointInstance coverpoint : perInstanceCoverpoints.values()) {
			List<BinInstance> bins = coverpoint.getBins();
			for (BinInstance bin : bins) {
				if (bin.createFillConstraint()) {
					return;
				}
			}
		}
	}

	/**
	 * Replays queued samples into the instances and then clears the queue, so each sample is
	 * counted once while bin hits keep accumulating across calls.
	 */
	public final void computeCoverage() {
		if (coverageDataSamples.isEmpty()) {
			return;
		}
		ScenarioUtils.print(Utils.append("*** Info: Coverage results (",
				Integer.valueOf(coverageDataSamples.size()), " samples):"));

		for (DataSample dataSample : coverageDataSamples) {
			// The field lookup is tried first, and the instance path is the fallback key for
			// per-instance coverpoints.
			CoverpointInstance coverpoint = perScopeCoverpoints.get(dataSample.rfCoverpoint);
			if (coverpoint == null) {
				coverpoint = perInstanceCoverpoints.get(dataSample.instancePath);
			}
			coverpoint.addSample(dataSample.value);
		}
		coverageDataSamples.clear();

		for (CoverpointInstance coverpoint : perScopeCoverpoints.values()) {
			ScenarioUtils.print(Utils.append("*** Note: Cover point '", coverpoint.getName(),
					"' coverage: ", coverpoint.coverInfo().toString()));
			coverpoint.printCoverage();
		}
		for (CoverpointInstance coverpoint : perInstanceCoverpoints.values()) {
			ScenarioUtils.print(Utils.append("*** Note: Cover point '", coverpoint.getName(),
					"' coverage: ", coverpoint.coverInfo().toString()));
			coverpoint.printCoverage();
		}
		viewUpdate();
	}

	public final Collection<CoverpointInstance> getPerInstanceCoverpoints() {
		return perInstanceCoverpoints.values();
	}

	public final Collection<CoverpointInstance> getPerScopeCoverpoints() {
		return perScopeCoverpoints.values();
	}

	/**
	 * Counts coverpoint instances: one per field for per-scope coverpoints and one per instance
	 * path for per-instance coverpoints.
	 */
	public final int getNofCoverpoints() {
		return perScopeCoverpoints.size() + perInstanceCoverpoints.size();
	}

	/**
	 * Groups instances by the part of their name before the last dot. For example, S.cg.cp and
	 * S.cg.cp2 both count as covergroup S.cg.
	 */
	public final int getNofCovergroups() {
		Set<String> covergroups = new HashSet<>();
		for (CoverpointInstance coverpoint : perScopeCoverpoints.values()) {
			int coverpointNameIndex = coverpoint.getName().lastIndexOf('.');
			covergroups.add(coverpoint.getName().substring(0, coverpointNameIndex));
		}
		for (CoverpointInstance coverpoint : perInstanceCoverpoints.values()) {
			int coverpointNameIndex = coverpoint.getName().lastIndexOf('.');
			covergroups.add(coverpoint.getName().substring(0, coverpointNameIndex));
		}
		return covergroups.size();
	}

	/**
	 * Declared element that can receive coverage options: a covergroup or a coverpoint.
	 */
	public static interface ICoverageMember {
		void setOption(String optionName, Value optionValue);

		Options getOptions();
	}

	/**
	 * Runtime coverage element shown in the coverage view, either a coverpoint instance or a bin
	 * instance.
	 */
	public static interface ICoverageInstanceElement {
		String getName();

		CoverInfo coverInfo();

		Image getImage();

		RfNamedElement getRfElement();

		void enableFill(boolean isEnableFill);

		boolean isEnableFill();
		
		String getComment();
	}
	
}
