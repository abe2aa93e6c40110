/*
 * Shared keyboard shortcut constant, Ctrl+M, built once so screens can bind or compare key events
 * against the same combination.
 */
package com.obdanix.components;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public class Atalhos {

    public static final KeyCombination ctrlM = new KeyCodeCombination(KeyCode.M, KeyCombination.CONTROL_DOWN);
}
