/*
 * ComboBox helpers: one narrows an editable combo's items to the ones matching the typed text on
 * each key release, and one reads the selected item by index.
 */
package com.obdanix.paf.util;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FxUtilTest {

    public interface AutoCompleteComparator<T> {

        /**
         * Decides per item whether it stays visible for the current editor text.
         */
        boolean matches(String typedText, T objectToCompare);
    }

    /** Editable combo whose list narrows to the items matching the typed text. */
    public static <T> void autoCompleteComboBoxPlus(ComboBox<T> comboBox, AutoCompleteComparator<T> comparator) {
        // Holds the full list taken at setup. Each filter pass builds a new list from it, so the
        // original items are never lost while typing.
        ObservableList<T> todos = comboBox.getItems();
        comboBox.setEditable(true);
        comboBox.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
            KeyCode k = e.getCode();
            // Navigation and confirm keys skip filtering, so choosing with arrows or Enter does
            // not rebuild the list.
            if (k.isArrowKey() || k == KeyCode.ENTER || k == KeyCode.TAB || k == KeyCode.ESCAPE || k.isModifierKey()) {
                return;
            }
            String texto = comboBox.getEditor().getText();
            ObservableList<T> filtrados = FXCollections.observableArrayList();
            todos.stream().filter(i -> comparator.matches(texto, i)).forEach(filtrados::add);
            comboBox.setItems(filtrados);
            // The typed text is written back and the caret moved to its end after the items are
            // swapped, so typing continues where it left off.
            comboBox.getEditor().setText(texto);
            comboBox.getEditor().positionCaret(texto.length());
            if (!filtrados.isEmpty()) {
                comboBox.show();
            }
        });
    }

    public static <T> T getComboBoxValue(ComboBox<T> comboBox) {
        int i = comboBox.getSelectionModel().getSelectedIndex();
        // Reads from the current, possibly filtered, items. It returns null when nothing is
        // selected, even if the editor holds text.
        return i < 0 ? null : comboBox.getItems().get(i);
    }
}
