/*
 * Fade-and-rise animation for one node over 500 ms: as the progress goes from 0 to 1, the node
 * goes from transparent and 20 px down to opaque and in place.
 */
package com.obdanix.animations;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInUpTransition extends Transition {

    private final Node node;

    public FadeInUpTransition(Node node) {
        this.node = node;
        setCycleDuration(Duration.millis(500));
    }

    @Override
    protected void interpolate(double f) {
        node.setOpacity(f);
        // Offset shrinks linearly as progress rises: at f = 0.5 the opacity is 0.5 and translateY
        // is 10. Any translateY set before play is overwritten on each frame.
        node.setTranslateY(20 * (1 - f));
    }
}
