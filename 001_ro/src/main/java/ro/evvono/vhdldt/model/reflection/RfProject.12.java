package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.vhdldt.interpreter.factory.XVhdlValueHolderFactory;
import ro.evvono.vhdldt.model.reflection.semantic.RfSemanticError;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.OperatorScopeCache;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;
import ro.evvono.vhdldt.test.TestHelper;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	
	private static final String NON_TOP_FILES = "non-top-files";
	private RfProjectContent fRfProjectContent = new RfProjectContent();
	private transient RfCompiledFiles fCompiledFiles = new RfCompiledFiles();
	private transient long fBuildTimestamp;
	private transient boolean fBuilding;
	private transient boolean fDirty;
	private transient IProgressMonitor fBuildProgressMonitor;
	private transient ChangedFilesManager fChangedFilesManager;

	/** Returns true if the invocation or any of its parent invocations is not a regular one. */
	private boolean isInNonRegularInvocation(Invocation invocation)
	{
		// Walks the invocation and each parent via fParentInvocation up to the root; the first
		// non-REGULAR kind found ends the walk with true.
		do
		{
			if (invocation.getState().fKind != BuildConfigParser.InvocationKind.REGULAR)
			{
				return true;
			}
			invocation = invocation.getState().fParentInvocation;
		}
		while (invocation != null);
		return false;
	}

	@Override
	public Set<ParserPath> getRawCompiledFilesSet()
	{
		if (fCompiledFiles == null)
		{
			return null;
		}
		return fCompiledFiles.fCompiledFiles;
	}

	@Override
	public IBuildConfigParserConstants.ToolCompat getToolCompat()
	{
		return fRfProjectContent.fToolCompat;
	}

	public void setToolCompat(IBuildConfigParserConstants.ToolCompat fToolCompat)
	{
		fRfProjectContent.fToolCompat = fToolCompat;
	}

	/** For some tool compat modes "worklib" is an alias of "work". */
	private String mapWorkLibName(String libName)
	{
		// Only for tool compat modes in WORKLIB_TOOL_COMPATS is "worklib" (any case) mapped to
		// "work"; every other name, and every name under other modes, is returned unchanged.
		return IBuildConfigParserConstants.WORKLIB_TOOL_COMPATS.contains(getToolCompat()) && "worklib".equalsIgnoreCase(libName) ? "work" : libName;
	}

	public void addBuildFileMapping(Integer index, String buildFilePath, Integer line)
	{
		// The mapping is created on first use and keeps insertion order; a repeated index replaces
		// the earlier path and line.
		if (fRfProjectContent.fParserPathToBuildFile == null)
		{
			fRfProjectContent.fParserPathToBuildFile = new LinkedHashMap<>();
		}
		fRfProjectContent.fParserPathToBuildFile.put(index, new BuildFilePathLine(buildFilePath, line));
	}

	public List<VhdlFileInstance> getFiles()
	{
		List<VhdlFileInstance> list = new ArrayList<>();
		getCompiledFilesSet().stream().forEach(path -> list.addAll(getFileInstancesMap().getFileInstances(path)));
		// instances without a positive index go last
		Collections.sort(list, (instance, instance1) -> {
			if (instance.getIndex() <= 0)
			{
				return 1;
			}
			if (instance1.getIndex() <= 0)
			{
				return -1;
			}
			// Plain subtraction of indices; it relies on indices staying small enough that the
			// difference cannot overflow an int.
			return instance.getIndex() - instance1.getIndex();
		});
		return list;
	}

	public BuildFilePathLine getBuildFilePathLine(VhdlFileInstance instance)
	{
		// Throws if no build file mapping was ever added, because the map is only created lazily
		// in addBuildFileMapping.
		return fRfProjectContent.fParserPathToBuildFile.get(instance.getIndex());
	}

	@Override
	public IProgressMonitor getBuildProgressMonitor()
	{
		return fBuildProgressMonitor;
	}

	@Override
	public IXValueHolderFactoryContributor getFactoryContributor(IRfSingleLangProject.FactoryContributorKind kind,
			IXSim sim)
	{
		return new XVhdlValueHolderFactory();
	}

	public ChangedFilesManager getChangedFilesManager()
	{
		if (fChangedFilesManager == null)
		{
			fChangedFilesManager = new ChangedFilesManager();
		}
		return fChangedFilesManager;
	}

	/**
	 * Compares only by name and casts each argument to RfNamedElement, so other objects cause a
	 * ClassCastException. Equality is identity.
	 */
	private class RfNamedElementComparator implements Comparator<Object>
	{
		public int compareByName(RfNamedElement d1, RfNamedElement d2)
		{
			return  d1.getName().compareTo(d2.getName());
		}
		
		@Override
		public boolean equals(Object other)
		{
			if(other == this)
			{
				return true;
			}
			return false;
		}
		
		public int hashCode()
		{
			int c = super.hashCode();
			return c;
		}
		
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareByName((RfNamedElement) o1, (RfNamedElement) o2);
		}
	}

	abstract static class LibraryWorker
	{
		abstract void work(ExecutorService executor, RfLibrary library, Set<String> names);

		public void submit(ExecutorService executor, RfLibrary library, Set<String> names)
		{
			// The worker gets the same executor so it can submit further work to it.
			executor.execute(() -> work(executor, library, names));
		}
	}

	
	/**
	 * Reports an error when a name is used before its declaration in the current holder's scope.
	 * External names, predefined elements, instances, loop labels and aliases used as generic map
	 * formals are skipped.
	 */
	private class UsageBeforeDeclarationVisitor extends HidVisitor
	{
		private IRfNamedElement scope;
		private ParserPath parserPath2;
		public UsageBeforeDeclarationVisitor()
		{
			super(null); 
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			// Holders that are not HidHolder give a null scope, and then every visit accepts the
			// occurrence without checking.
			scope = holder instanceof HidHolder ? ((HidHolder) holder).getScope() : null;
		}

		@Override
		public void setParserPath(ParserPath path)
		{
			this.parserPath2 = path;
		}
		
		@Override
		public boolean visit(Hid hid)
		{
			if (hid.isExternalName())
				return true;

			if (scope == null)
				return true;

			IRfNamedElement occurrenceElement = hid.getElement();
			if (!(occurrenceElement instanceof RfNamedElement) || occurrenceElement.isPredefined()
					|| occurrenceElement instanceof RfInstance
			)
				return true;

			if(hid.hasQualifier(HidQualifierCache.LOOP_LABEL))
				return true;
			
			if(hid.hasQualifier(HidQualifierCache.GENERIC_MAP_FORMAL_PART) && occurrenceElement instanceof RfAlias)
				return true;
			
			HidOccurrence occurrence = hid.getOccurrence();
			
			// The use counts as before the declaration unless the element was declared before this
			// usage index, line and offset.
			boolean usageError = !((RfNamedElement) occurrenceElement).isDeclaredBefore(
					hid.getUsageIndex(), occurrence.getLine(), occurrence.getOffset());
			Object prj = scope.getRfProject();
			if(usageError && RfProject.isEnableDefBeforeUseCheck(scope, occurrenceElement, prj instanceof RfProject ? (RfProject) prj : null))
			{
				IRfDefElement def = RfProject.getUsageBeforeDeclaration(occurrenceElement);
				if(def != null)
				{				
					// The error is marked from the occurrence offset to offset plus the name
					// length, and reports the declaration's start line and file.
					RfProject.this.addSemanticError(
						1,
						"USAGE_BEFORE_DECLARATION: {0} ''{1}'' is used before being declared\n    at line {2,number,#######} in {3}",
						scope.getLibPkgScope(), occurrence.getOffset(), occurrence.getOffset() + hid.getName().length(), null, occurrence.getLine(),
						parserPath2,
						RfKind.of(occurrenceElement).getCapitalizedName(),
						occurrenceElement.getName(),
						def.getStartLine(), def.getParserPath());
				}
			}
			// Always returns true, so the visit goes on after an error is reported.
			return true;
		}
	}
}
