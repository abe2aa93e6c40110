/*
 * Static slots sharing one JavaFX Stage and one MesaController across classes.
 */
package com.obdanix.paf.util;

import com.obdanix.controller.mesa.MesaController;

import javafx.stage.Stage;

public class Context {

    public static Stage stage;
    public static MesaController mesaController;

}
