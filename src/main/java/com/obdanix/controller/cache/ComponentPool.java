package com.obdanix.controller.cache;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Hands out fresh nodes for the dispatch table's cells (a node can have only one parent).
 */
public class ComponentPool {

    /**
     * Each call returns a new instance; nothing is kept or reused.
     */
    public VBox getVBox() {
        return new VBox();
    }

    public HBox getHBox() {
        return new HBox();
    }

    public Label getLabel() {
        return new Label();
    }
}
