/*
 * One replayable path step that returns translated or scaled versions of itself.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Path;

public interface PathAction {

    void apply(Path path);

    PathAction translate(float x, float y);

    PathAction scale(float sx, float sy);

}
