package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class NotinhaController implements Initializable {
    public static BigDecimal valor;
    public static AdiantamentoController adiantamentoController;
    public static Forma_quitacao forma;
    public static Cliente cliente;
    public static FechamentoContaController fechamentoContaController;

    public NotinhaController() {
    }

    public static void setPedido(Pedido pedido) {
    }

    public void imprimirPromissoria(Contas_receber contasReceber, Pedido pedido) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
