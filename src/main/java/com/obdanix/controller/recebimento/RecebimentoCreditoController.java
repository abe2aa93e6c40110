package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class RecebimentoCreditoController implements Initializable {
    public static AdiantamentoController adiantamentoController;
    public static Pedido pedido;
    public static Mesa mesa;
    public static BigDecimal valor;
    public static Forma_quitacao forma_quitacao;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
