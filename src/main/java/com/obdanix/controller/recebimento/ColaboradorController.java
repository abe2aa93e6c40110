package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class ColaboradorController implements Initializable {
    public static AdiantamentoController adiantamentoController;
    public static BigDecimal valor;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    public static Mesa mesa;
    public static FechamentoContaController fechamentoContaController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
