/*
 * Empty class that holds no state and has only a no-argument constructor.
 */
package com.obdanix.ECF.model;

public class Resultado {

    public Resultado() {
    }
}
