/*
 * Scans only the top level of a compilation root directory for Quartus, Xilinx ISE and Vivado
 * project files and bundles what it finds into one result. The walk sorts files into sets by
 * file-name suffix, then turns each set into a project info object, or null when too little was
 * found. An optional timer can end the walk early, and the result is still built from the files
 * collected up to that point. Each boolean flag is set by the same private setter as its info
 * field.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.buildconfig.AlteraAutoconfigUtils.QuartusProjectInfo;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils.XilinxProjectInfo;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils.XilinxProjectType;

public class AutoconfigCompilationRootInfo {

	/**
	 * Holder for Quartus project info.<br>
	 * A project info object will always have <code>.qpf</code> file, but importing
	 * a Quartus project does not make sense if there are no <code>.qsf</code> files
	 */
	public QuartusProjectInfo quartusInfo;

	/**
	 * Holder for Xilinx Vivado project info.
	 */
	public XilinxProjectInfo vivadoInfo;

	/**
	 * Holder for Xilinx ISE project info.
	 */
	public XilinxProjectInfo iseInfo;

	/**
	 * Each flag is true exactly when the matching info field is non-null, because the private
	 * setters assign both together.
	 */
	public boolean hasQuartus;
	public boolean hasIse;
	public boolean hasVivado;

	/**
	 * Instances are created only by scan, so the fields are always filled through the setters.
	 */
	private AutoconfigCompilationRootInfo() {

	}

	private void setVivadoInfo(XilinxProjectInfo vivadoInfo) {
		this.hasVivado = vivadoInfo != null;
		this.vivadoInfo = vivadoInfo;
	}

	private void setIseInfo(XilinxProjectInfo iseInfo) {
		this.hasIse = iseInfo != null;
		this.iseInfo = iseInfo;
	}

	private void setQuartusInfo(QuartusProjectInfo quartusInfo) {
		this.hasQuartus = quartusInfo != null;
		this.quartusInfo = quartusInfo;
	}

	/**
	 * Returns null unless the root exists, is a directory and is readable and executable; the
	 * timer may be null, meaning no time limit.
	 */
	public static AutoconfigCompilationRootInfo scan(File compilationRoot, TimeoutTimer timer) throws Exception {
		if (compilationRoot != null && compilationRoot.exists() && compilationRoot.isDirectory()
				&& compilationRoot.canRead() && compilationRoot.canExecute()) {
			final AutoconfigCompilationRootInfo rootInfo = new AutoconfigCompilationRootInfo();
			// TreeSet keeps the project file sets in sorted order, so the arrays built from them
			// later have a stable order, while the .qsf set has no order.
			Set<File> quartusPrjFiles = new TreeSet<>();
			Set<File> quartusDesignFiles = new HashSet<>();
			Set<File> vivadoProjectFiles = new TreeSet<>();
			Set<File> iseProjectFiles = new TreeSet<>();

			final LinkedHashSet<String> failures = new LinkedHashSet<>();

			// Max depth 1 visits only direct entries of the root, so subdirectories are not
			// descended into.
			Files.walkFileTree(compilationRoot.toPath(), EnumSet.noneOf(FileVisitOption.class), 1,
					new FileVisitor<Path>() {
				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
					return recordFailure(file, exc);
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					return collectProjectFile(file, attrs);
				}

				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					return checkDirectory(dir, attrs);
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					return finishDirectory(dir, exc);
				}

				public FileVisitResult checkDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					// With depth 1 this runs for the root itself, so an already expired timer
					// stops the walk before any file is looked at.
					if (timer != null && timer.hasExpired()) {
						return FileVisitResult.TERMINATE;
					} else {
						return FileVisitResult.CONTINUE;
					}
				}

				public FileVisitResult collectProjectFile(Path file, BasicFileAttributes attrs) throws IOException {
					// Ending here still lets scan go on and build the result from the files
					// gathered so far.
					if (timer != null && timer.hasExpired()) {
						return FileVisitResult.TERMINATE;
					}

					// Matching is a case-sensitive suffix test on the whole path string, and a
					// file is added to every set whose suffix it ends with.
					String pathStr = file.toString();
					if (pathStr.endsWith(".qpf")) {
						quartusPrjFiles.add(file.toFile());
					}
					if (pathStr.endsWith(".qsf")) {
						quartusDesignFiles.add(file.toFile());
					}
					if (pathStr.endsWith(XilinxProjectType.ISE_PROJECT.projectFileSuffix)) {
						iseProjectFiles.add(file.toFile());
					}
					if (pathStr.endsWith(XilinxProjectType.VIVADO_PROJECT.projectFileSuffix)) {
						vivadoProjectFiles.add(file.toFile());
					}

					return FileVisitResult.CONTINUE;
				}

				public FileVisitResult recordFailure(Path file, IOException exc) throws IOException {
					// An unreadable entry is noted by its absolute path and the walk goes on
					// instead of failing.
					failures.add(file.toAbsolutePath().toString());
					return FileVisitResult.CONTINUE;
				}

				public FileVisitResult finishDirectory(Path dir, IOException exc) throws IOException {
					return FileVisitResult.CONTINUE;
				}

			});

			rootInfo.setQuartusInfo(createQuartusInfo(quartusPrjFiles, quartusDesignFiles));
			rootInfo.setIseInfo(createXilinxInfo(iseProjectFiles, XilinxProjectType.ISE_PROJECT));
			rootInfo.setVivadoInfo(createXilinxInfo(vivadoProjectFiles, XilinxProjectType.VIVADO_PROJECT));

			return rootInfo;
		} else {
			return null;
		}
	}

	private static QuartusProjectInfo createQuartusInfo(Set<File> quartusPrjFiles, Set<File> quartusDesignFiles) {
		// Both kinds are needed, so a folder holding a .qpf but no .qsf yields null and hasQuartus
		// stays false.
		if (quartusPrjFiles.isEmpty() || quartusDesignFiles.isEmpty()) {
			return null;
		}
		return new QuartusProjectInfo(quartusPrjFiles.toArray(new File[quartusPrjFiles.size()]), quartusDesignFiles);
	}

	private static XilinxProjectInfo createXilinxInfo(Set<File>_projectFiles, XilinxProjectType type) throws Exception {
		if (_projectFiles.isEmpty()) {
			return null;
		}

		final XilinxProjectInfo info = new XilinxProjectInfo(_projectFiles.toArray(new File[_projectFiles.size()]),
				type);

		// Any one project file serves to build the parser; with the sorted set it is the first by
		// file ordering, and a parser failure leaves scan as an exception.
		final File arbitraryProjectFile = info.files[0];

		final var parser = type.getConfigParser(info.baseName, arbitraryProjectFile,
				arbitraryProjectFile.getParent(), null, null, null);
		// The info's file names come from the natures the parser reports as required.
		info.setFileNames(parser.getRequiredNatures());

		return info;
	}
}
