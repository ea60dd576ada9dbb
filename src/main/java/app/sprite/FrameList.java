/*
 * Labelled holder of a list of texture bindings that starts out empty.
 */
package app.sprite;

import app.core.Label;

import java.util.ArrayList;
import java.util.List;

public class FrameList extends Label {

    public List<TextureBinding> frames = null;

    public FrameList() {
        super();
        frames = new ArrayList<>();
    }
}
