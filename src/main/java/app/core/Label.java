/*
 * Holds a mutable string, defaulting to "unmanaged", that is passed to EngineModule.dispatch.
 */
package app.core;

public class Label {
	public String label = "unmanaged";

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
