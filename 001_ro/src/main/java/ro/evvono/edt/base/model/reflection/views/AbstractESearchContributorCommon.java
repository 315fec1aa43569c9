/*
 * Provides the shared search-view checks for a language plugin: whether a project has the plugin's
 * nature, whether a document has a partitioner for "__e_partitioning", and whether an offset lies
 * in its default content type. Scope text and file models come through the config from
 * getPluginConfig, and unit structs are the only instantiable elements.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.IEModel;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.util.RfEnclosingScopeUtils;

public abstract class AbstractESearchContributorCommon implements ISearchContributor {

	public abstract IEPluginConfig getPluginConfig();

	/**
	 * Any exception from the nature check, such as one for a closed project, counts as not
	 * enabled.
	 */
	@Override
	public boolean isEnabled(IProject iProject) {
		try {
			return iProject.hasNature(getNature());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True only when a partitioner is registered for the plugin partitioning. A document that is
	 * not an IDocumentExtension3 fails the cast, which is caught and gives false.
	 */
	@Override
	public boolean hasValidPartitioner(IDocument doc) {
		try {
			IDocumentExtension3 docEx3 = (IDocumentExtension3) doc;
			if (docEx3.getDocumentPartitioner("__e_partitioning") == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The partitioning must be listed before its content type is queried, and only the default
	 * content type counts as valid. Bad offsets or partitionings come out as
	 * IndexOutOfBoundsException, while a failed cast is not caught here.
	 */
	@Override
	public boolean validContentType(IDocument doc, int offset) {
		try {
			IDocumentExtension3 docEx3 = (IDocumentExtension3) doc;
			String[] partTypes = docEx3.getPartitionings();

			if (partTypes == null) {
				return false;
			}

			boolean found = false;
			for (String p : partTypes) {
				if (p.equals("__e_partitioning")) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}

			String ct = docEx3.getContentType("__e_partitioning", offset, false);
			if (ct.equals("__dftl_partition_content_type")) {

				return true;
			}
			return false;
		} catch (BadLocationException | BadPartitioningException ee) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getScopeInfo(IProject project, ParserPath path, int start, int end) {
		return RfEnclosingScopeUtils.getScopeInfo(getPluginConfig().getRfManager(), project, path, start, end);
	}

	@Override
	public boolean isInstantiable(IRfNamedElement goToElement) {
		if (goToElement instanceof RfStruct && ((RfStruct) goToElement).isUnit()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Walks config, model manager and model in turn, returning null at the first missing link.
	 */
	@Override
	public IDVTFile getIDVTFile(IFile file) {
		IEPluginConfig pluginConfig = getPluginConfig();
		if (pluginConfig == null) {
			return null;
		}
		AbstractEModelManager pluginModelManager = pluginConfig.getEModelManager();
		if (pluginModelManager == null) {
			return null;
		}
		IEModel model = pluginModelManager.getModel();
		if (model == null) {
			return null;
		}
		return model.getFileModel(file);
	}

}
