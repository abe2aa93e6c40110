package com.obdanix.view;

import com.obdanix.controller.NFCeEmitidasController;

public class NFCeEmitidasView {

    public NFCeEmitidasView(NFCeEmitidasController controller) {
    }

    public void startData() {
    }

    public void pesquisarNotas() {
    }

    public void enviarNFCeContigencia() {
    }

    public void cancelarNFCe() {
    }

    public void consultarSituacao() {
    }
}
