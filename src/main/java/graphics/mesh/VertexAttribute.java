/*
 * Describes one vertex attribute: type, byte offset within a vertex, component size and count.
 */
package graphics.mesh;

public class VertexAttribute {
    public int type = 0;
    public int componentBytes = 0;
    public int components = 0;
    public int offset = 0;
    public int usageIndex = 0;
    public String name;

    public VertexAttribute() { }
}
