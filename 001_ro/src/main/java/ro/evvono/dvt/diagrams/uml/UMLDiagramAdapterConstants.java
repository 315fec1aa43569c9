/*
 * Shared constants for a layout adapter: a layered layout algorithm name, spacing sizes and
 * factors, label padding and edge thickness.
 */
package ro.evvono.dvt.diagrams.uml;

/**
 * Interface fields are implicitly public static final, so any implementing class can use these
 * names unqualified.
 */
public interface UMLDiagramAdapterConstants {

	String algorithmName= "de.cau.cs.kieler.klay.layered";
	float labelSpacing = 4.0f;
	float nodeLabelSpacing = 4.0f;
	
	float zeroSpacing = 0.0f;
	float zeroBorderSpacing = 0.0f;
	float spacing = 20f;
	float borderSpacing = 12f;
	
	float edgeNodeSpacingFactor = 1f;
	float edgeSpacingFactor = 1f;
	float objSpacingFactor = 1f;
	String labelPadding = "  ";
	
	float edgeThicknessValue = 2.0f;

}
