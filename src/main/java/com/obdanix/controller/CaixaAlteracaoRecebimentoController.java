package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class CaixaAlteracaoRecebimentoController implements Initializable {
    public static Caixa_item caixa_item;
    public static Pedido_recebimento pedido_recebimento;
    public static CaixaConferidoController caixaConferidoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
