package com.obdanix.view;

import com.obdanix.ECF.model.Cliente;

public class DeliveryView {

    public void selecionarCliente(Cliente cliente) {
    }
}
