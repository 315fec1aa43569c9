/*
 * Extends the LSP workspace symbol with a nature string, which only this package or subclasses can
 * set and anyone can read through the public getter.
 */
package ro.evvono.dvt.ls.workspaceSymbols;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolLocation;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class DVTWorkspaceSymbol extends WorkspaceSymbol{
	
	private String nature;

	protected DVTWorkspaceSymbol(String name,
			SymbolKind kind, Either<Location, WorkspaceSymbolLocation> location, String containerName) {
		super(name, kind, location, containerName);
	}
	
	/**
	 * Builds a package-kind symbol with no real position: its location has an empty URI and the
	 * shared empty range.
	 */
	protected DVTWorkspaceSymbol(String name, String containerName) {
		super(name, SymbolKind.Package, Either.forLeft(new Location("", WorkspaceSymbolsUtils.EMPTY_RANGE)), containerName);
	}
	
	public String getNature() {
		return nature;
	}
		
	protected void setNature(String nature) {
		this.nature = nature;
	}
	
}
