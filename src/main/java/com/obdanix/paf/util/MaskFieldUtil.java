/*
 * Turns a TextField into a money field. Every edit is reduced to its digits and reformatted, and
 * getMonetaryFieldValue parses the digits back the same way.
 */
package com.obdanix.paf.util;

import java.math.BigDecimal;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/** Monetary mask: digits fill from the right, shown as "1.234,56"; erasing down to zero empties it. */
public class MaskFieldUtil {

    public static void monetaryField(TextField campo) {
        campo.setTextFormatter(new TextFormatter<>(c -> {
            if (!c.isContentChange()) {
                return c;
            }
            // The value is rebuilt from all digits of the proposed text. For example, typing 5
            // after "1,23" gives digits 1235, which becomes 12.35.
            String digitos = c.getControlNewText().replaceAll("\\D", "");
            BigDecimal v = digitos.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digitos).movePointLeft(2);
            // The field clears when no digits remain, or when a pure deletion leaves zero. Typing
            // a 0 into an empty field still shows a formatted zero.
            String texto = digitos.isEmpty() || (v.signum() == 0 && c.isDeleted() && !c.isAdded()) ? "" : OUtils.formataValor(v);
            // The change is widened to the whole old text, so the formatted string replaces
            // everything and the caret lands at its end.
            c.setRange(0, c.getControlText().length());
            c.setText(texto);
            c.selectRange(texto.length(), texto.length());
            return c;
        }));
        // Re-setting the current text runs it through the new filter, so text already in the field
        // gets formatted.
        campo.setText(campo.getText());
    }

    public static void novoMonetaryField(TextField campo) {
        monetaryField(campo);
    }

    public static BigDecimal getMonetaryFieldValue(TextField campo) {
        // Separators are ignored, so "1.234,56" gives 1234.56; null or empty text gives zero.
        String digitos = campo.getText() == null ? "" : campo.getText().replaceAll("\\D", "");
        return digitos.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digitos).movePointLeft(2);
    }
}
