/*
 * Kinds of terminal; TOTEN is currently the only constant.
 */
package com.obdanix.pojo;

public enum TipoTerminal {
    TOTEN
}
