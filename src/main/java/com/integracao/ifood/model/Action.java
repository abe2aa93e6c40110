/*
 * Four fixed action constants with no fields or behavior.
 */
package com.integracao.ifood.model;

public enum Action {
    READY_PICKUP,
    START_PREPARATION,
    DISPATCH,
    REQUEST_CANCEL
}
