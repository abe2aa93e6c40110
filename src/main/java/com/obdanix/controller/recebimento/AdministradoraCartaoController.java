package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class AdministradoraCartaoController implements Initializable {
    public static Forma_quitacao forma;
    public static Mesa mesa;
    public static Pedido pedido;
    public static BigDecimal valor;
    public static AdiantamentoController adiantamentoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
