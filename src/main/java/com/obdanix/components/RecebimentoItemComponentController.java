/*
 * Controller class with no fields, handlers or behaviour.
 */
package com.obdanix.components;

public class RecebimentoItemComponentController {
}
