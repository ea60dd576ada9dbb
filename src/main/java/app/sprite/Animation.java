/*
 * Cycles a FrameList's single visible frame through a stored sequence. addFrame appends to
 * allFrames, and advance steps currentIndex, wrapping to 0, and copies that binding into frames
 * slot 0.
 */
package app.sprite;

import java.util.ArrayList;
import java.util.List;

public class Animation extends FrameList {

    public List<TextureBinding> allFrames = null;
    public int currentIndex = 0;
    public float frameDuration = 0.0f;
    public float elapsed = 0.0f;

    public Animation() {
        super();
        allFrames = new ArrayList<>();
    }

    public void addFrame(TextureBinding bind) {
        allFrames.add(bind);
        if(frames.size() == 0) frames.add(bind);
    }

    public void advance(float deltaTime) {
        elapsed += deltaTime;
        // The check is strictly greater, so there is at most one step per call and the remainder
        // carries over. With a duration of 0.1, an elapsed 0.05 plus a delta of 0.08 gives 0.13,
        // which steps once and leaves 0.03.
        if(elapsed > frameDuration) {
            elapsed = elapsed - frameDuration;
            currentIndex++;
            if(currentIndex == allFrames.size()) currentIndex = 0;
            frames.set(0, allFrames.get(currentIndex));
        }
    }
}
