package com.obdanix.view;

import com.obdanix.controller.AdiantamentoController;

public class AdiantamentoView {

    public AdiantamentoView(AdiantamentoController controller) {
    }
}
