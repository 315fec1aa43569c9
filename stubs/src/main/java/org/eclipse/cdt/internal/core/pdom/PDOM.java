package org.eclipse.cdt.internal.core.pdom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.internal.core.index.IIndexFragmentName;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMBinding;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMFile;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMLinkage;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMMacro;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMName;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT's PDOM (org.eclipse.cdt.core, not on Maven Central): the C index of one
 * project, kept in memory and filled by {@link PDOMIndexer}. Readers hold a counted read lock, as
 * CDT's database does; releasing more often than acquiring is tolerated like there.
 */
public class PDOM implements IPDOM, IIndex {

	private final Map<Integer, PDOMLinkage> fLinkages = new LinkedHashMap<>();
	private final Map<String, PDOMFile> fFiles = new LinkedHashMap<>();
	private final List<PDOMMacro> fMacros = new ArrayList<>();

	private final Object fMutex = new Object();
	private int fReadLocks;

	/**
	 * This only counts readers and never blocks, whereas CDT's PDOM waits here while a writer
	 * holds the lock.
	 */
	@Override
	public void acquireReadLock() throws InterruptedException {
		synchronized (fMutex) {
			fReadLocks++;
		}
	}

	@Override
	public void releaseReadLock() {
		synchronized (fMutex) {
			if (fReadLocks > 0) {
				fReadLocks--;
			}
		}
	}

	@Override
	public PDOMLinkage[] getLinkageImpls() {
		return fLinkages.values().toArray(new PDOMLinkage[fLinkages.size()]);
	}

	/**
	 * @return the linkage with the id (ILinkage.C_LINKAGE_ID or CPP_LINKAGE_ID), made on first use
	 */
	public PDOMLinkage getLinkage(int linkageID) {
		return fLinkages.computeIfAbsent(linkageID, PDOMLinkage::new);
	}

	/**
	 * @return the file with this absolute path, made on first use with the given location
	 */
	public PDOMFile getFile(String absolutePath, IIndexFileLocation location) {
		return fFiles.computeIfAbsent(absolutePath, p -> new PDOMFile(location));
	}

	public List<PDOMMacro> getMacros() {
		return fMacros;
	}

	public void addMacro(PDOMMacro macro) {
		fMacros.add(macro);
	}

	@Override
	public IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException {
		String wanted = new String(name);
		List<IIndexBinding> result = new ArrayList<>();
		for (PDOMLinkage linkage : fLinkages.values()) {
			for (PDOMBinding binding : linkage.getBindings()) {
				if (monitor != null && monitor.isCanceled()) {
					return result.toArray(new IIndexBinding[result.size()]);
				}
				if (binding.getName().equals(wanted) && filter.acceptBinding(binding)) {
					result.add(binding);
				}
			}
		}
		return result.toArray(new IIndexBinding[result.size()]);
	}

	@Override
	public IIndexBinding[] findMacroContainers(Pattern pattern, IndexFilter filter, IProgressMonitor monitor)
			throws CoreException {
		List<IIndexBinding> result = new ArrayList<>();
		for (PDOMMacro macro : fMacros) {
			if (pattern.matcher(macro.getName()).matches() && filter.acceptBinding(macro)) {
				result.add(macro);
			}
		}
		return result.toArray(new IIndexBinding[result.size()]);
	}

	@Override
	public IIndexName[] findDeclarations(IBinding binding) throws CoreException {
		return findNames(binding, FIND_DECLARATIONS_DEFINITIONS);
	}

	/**
	 * @param flags
	 *            {@link IIndex#FIND_DECLARATIONS} and/or {@link IIndex#FIND_DEFINITIONS}
	 */
	public IIndexFragmentName[] findNames(IBinding binding, int flags) throws CoreException {
		List<IIndexFragmentName> result = new ArrayList<>();
		if (binding instanceof PDOMBinding) {
			for (PDOMName name : ((PDOMBinding) binding).getNames()) {
				// Names here are only declarations and definitions, so FIND_REFERENCES matches
				// nothing, unlike CDT, whose index also records references.
				if ((flags & (name.isDefinition() ? FIND_DEFINITIONS : FIND_DECLARATIONS)) != 0) {
					result.add(name);
				}
			}
		}
		return result.toArray(new IIndexFragmentName[result.size()]);
	}

	@Override
	public IIndexBinding findBinding(IIndexName name) throws CoreException {
		return name instanceof IIndexFragmentName ? ((IIndexFragmentName) name).getBinding() : null;
	}

	@Override
	public IIndexFile[] getFiles(IIndexFileLocation location) throws CoreException {
		List<IIndexFile> result = new ArrayList<>();
		for (PDOMFile file : fFiles.values()) {
			if (file.getLocation().equals(location)) {
				result.add(file);
			}
		}
		return result.toArray(new IIndexFile[result.size()]);
	}

	/**
	 * @return the linkage a language of a translation unit belongs to
	 */
	static int linkageOf(boolean cpp) {
		return cpp ? ILinkage.CPP_LINKAGE_ID : ILinkage.C_LINKAGE_ID;
	}
}
