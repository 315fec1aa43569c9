/*
 * Presents an E test module to the documentation templates. The name comes from the module file
 * name, the description from the text before the first code block of the file, and the lists of
 * subtypes, structs, units, sequences and scalar types from the module's direct children. Each
 * list skips children that LanguageContributor filters out and is empty when the module has no
 * children.
 */
package ro.evvono.edt.specador;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.ITestWrapper;
import ro.evvono.dvt.specador.templates.IUnitWrapper;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class TestWrapper extends Wrapper implements ITestWrapper {

	private RfModule module;

	public TestWrapper(SpecadorModel model, RfModule module) {
		super(model, module);
		this.module = module;
	}

	@Override
	public String getName() {
		// Removes the last extension, e.g. 'my_test.e' gives 'my_test'.
		String fullTestName = module.getName();
		if (!fullTestName.contains(".")) {
			return fullTestName;
		}
		return fullTestName.substring(0, fullTestName.lastIndexOf('.'));
	}

	@Override
	public String getDeclarationLine() {
		// A fixed '0' is reported as the declaration line.
		return "0";
	}

	@Override
	protected RfModule getModule() {
		return module;
	}

	@Override
	public String getDeclarationLocation() {
		return module.getName();
	}

	/**
	 * Get the comment on the test.
	 *
	 * @return a list that contains the test comments.
	 */
	@Override
	public List<SpecadorCommentWrapper> getComment() {
		StringBuilder docBuffer = new StringBuilder();
		// The module file is read from disk on each call; a missing file yields an empty list.
		File moduleFile = new File(module.getParserPath().path);
		if (!moduleFile.exists()) {
			return Collections.emptyList();
		}
		String contents = DVTFileUtils.getInstance().readFile(moduleFile);
		// The header is everything before the first line that begins with <' ; a file opening with
		// <' on its very first line has no newline before it, so it yields no comment.
		int startPos = contents.indexOf("\n<'");
		if (startPos < 0) {
			return Collections.emptyList();
		}
		String testComment = contents.substring(0, startPos);
		// The header is cleaned as a multi-line comment before being split into sections.
		testComment = clearComment(testComment, Comment.CommentStyle.ML_KIND);
		docBuffer.append(testComment);

		// Sections whose content is blank after trimming are dropped.
		return splitComment(docBuffer).stream().filter(c -> !c.getContent().trim().isEmpty())
				.collect(Collectors.toList());
	}

	/**
	 * Returns a collection of SubtypeWrappers for each layer in the test that extends or is a when of a struct.
	 */
	@Override
	public List<? extends IFreeMarkerWrapper> getSubtypes() {
		List<RfDefElement> children = module.getChildren();
		if (children == null) {
			return Collections.emptyList();
		}

		List<SubtypeWrapper> subtypes = new LinkedList<>();
		for (RfDefElement child : children) {
			if (!(child instanceof RfStructLayer)) {
				// we require only structs
				continue;
			}

			// Only extend and when layers become subtypes; defining layers are listed by
			// filterStructs.
			if (!((child).isExtend() || (child).isWhen())) {
				continue;
			}

			if (LanguageContributor.get(LanguageKind.E).shouldFilter(child.getNamedElement())) {
				continue;
			}

			SubtypeWrapper subtype = new SubtypeWrapper(getModel(), (RfStructLayer) child);
			// Several layers with the same subtype name give one entry, the first one found.
			if (subtypes.stream().anyMatch(st -> st.getName().equals(subtype.getName()))) {
				continue;
			}
			subtypes.add(subtype);
		}
		return subtypes;
	}

	@Override
	public List<IUnitWrapper> getStructs() {
		// The predicate names structs to skip, so this keeps plain structs that are neither units
		// nor sequences.
		return filterStructs(s -> s.isUnit() || s.isSequence());
	}

	@Override
	public List<IUnitWrapper> getUnits() {
		// Skips every struct that is not a unit, keeping units only.
		return filterStructs(s -> !s.isUnit());
	}

	@Override
	public List<IUnitWrapper> getSequences() {
		// Skips every struct that is not a sequence, keeping sequences only.
		return filterStructs(s -> !s.isSequence());
	}

	private List<IUnitWrapper> filterStructs(Predicate<RfStruct> predicate) {
		List<RfDefElement> children = module.getChildren();
		if (children == null) {
			return Collections.emptyList();
		}

		List<IUnitWrapper> units = new LinkedList<>();
		for (RfDefElement child : children) {
			if (!(child instanceof RfStructLayer)) {
				// we require only structs
				continue;
			}

			if (!(child.getNamedElement() instanceof RfStruct)) {
				continue;
			}

			// Extend and when layers are left to getSubtypes, so each struct is listed from its
			// defining layer only.
			if (child.isExtend() || (child).isWhen()) {
				continue;
			}

			if (LanguageContributor.get(LanguageKind.E).shouldFilter(child.getNamedElement())) {
				continue;
			}

			RfStruct namedElement = (RfStruct) child.getNamedElement();
			// the predicate tells which structs to skip
			if (predicate.test(namedElement)) {
				continue;
			}
			units.add(new UnitWrapper(getModel(), namedElement, true));
		}
		return units;
	}

	@Override
	public List<IFreeMarkerWrapper> getScalars() {
		List<RfDefElement> children = module.getChildren();
		if (children == null) {
			return Collections.emptyList();
		}

		// A set keeps a scalar type once even if several layers in the module refer to it; the
		// returned list follows HashSet iteration order, not declaration order.
		Set<RfScalarType> set = new HashSet<>();
		for (RfDefElement child : children) {
			if (!(child instanceof RfScalarTypeLayer)) {
				// we require only scalar types
				continue;
			}

			if (!((child.getNamedElement() instanceof RfScalarType))) {
				continue;
			}

			if (LanguageContributor.get(LanguageKind.E).shouldFilter(child.getNamedElement())) {
				continue;
			}

			set.add((RfScalarType) child.getNamedElement());
		}
		return set.stream().map(pt -> new ScalarWrapper(getModel(), pt)).collect(Collectors.toList());
	}
}
