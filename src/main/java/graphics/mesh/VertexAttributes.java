/*
 * Builds an interleaved vertex layout in the order of add calls, tracking the running vertex size
 * in bytes.
 */
package graphics.mesh;

import java.util.ArrayList;
import java.util.List;

public class VertexAttributes {
    public List<VertexAttribute> attributes;
    public int vertexSize = 0;

    public VertexAttributes() {
        attributes = new ArrayList<>();
        vertexSize = 0;
    }
    public int getVertexSize() { return vertexSize; }
    public int getAttributeCount() { return attributes.size(); }
    public VertexAttribute getAttribute(int i) { return attributes.get(i); }

    public void add(String name, int type, int componentBytes, int components) {
        VertexAttribute att = new VertexAttribute();
        att.name = name;
        att.type = type;
        // Offset is the size so far: adding 3 components of 4 bytes then 4 more gives offsets 0
        // and 12 and a vertex size of 28.
        att.offset = vertexSize;
        att.componentBytes = componentBytes;
        att.components = components;
        att.usageIndex = 0;
        // count the attributes of the same type added before this one
        for (int i = 0; i < getAttributeCount(); i++) {
            if (getAttribute(i).type == att.type) att.usageIndex++;
        }
        attributes.add(att);
        vertexSize += att.components * att.componentBytes;
    }
}
