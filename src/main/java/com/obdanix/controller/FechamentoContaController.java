package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

public class FechamentoContaController implements Initializable {
    @FXML
    public Region region;
    @FXML
    public Label lblThread;
    @FXML
    public AnchorPane anchorThread;
    public String situacao;
    public Integer id_contas_receber;
    public Boolean recebimentoEmAndamento = false;
    public Thread threadLoading;
    public Mesa mesaReceber;

    public FechamentoContaController() {
    }

    public void Receber(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, BigDecimal troco, String observacao,
            String nomeCliente, Cliente cliente, Bandeira bandeira, Administradora administradora, Cheque cheque,
            Administradora_tipo administradoraTipo, Contas_receber contasReceber, Adiantamento adiantamento, String tipo,
            Object extra1, Object extra2) {
    }

    public void finalizarPedido() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
