/*
 * Charges the products of an account to an employee. initialize shows the static valor and loads
 * the company's colaboradores. confirmar requires a choice, builds an Adiantamento for that
 * colaborador described by mesa number, pedido id and name, and passes it to adicionar.
 * RecebimentoCreditoController reuses adicionar for client credit. The static mesa and pedido must
 * be set before confirmar, since the description reads both.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.LancamentoCaixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Products charged to an employee (vale): an adiantamento of the colaborador that the payment
 * records and adds to the employee's balance.
 */
public class ColaboradorController implements Initializable {
    public static AdiantamentoController adiantamentoController;
    public static BigDecimal valor;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    public static Mesa mesa;
    public static FechamentoContaController fechamentoContaController;

    @FXML
    private Label lblValor;
    @FXML
    private ComboBox<Colaborador> cbColaborador;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblValor.setText("Vale de " + OUtils.formataParaMoeda(valor));
        cbColaborador.getItems().setAll(SessaoController.defaultDao.colaboradorService.listar("select * from colaborador where id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Colaborador c = cbColaborador.getValue();
        if (LancamentoCaixa.falta(c, "Escolha o colaborador!", lblValor)) {
            return;
        }
        Adiantamento a = new Adiantamento();
        a.setId_colaborador(c.getId_colaborador());
        // For mesa 7 and pedido 120 the text reads "Vale de produtos da conta/pedido 7/120 para "
        // followed by the colaborador's name.
        a.setObservacao("Vale de produtos da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + " para " + c.getNome());
        adicionar(adiantamentoController, a, c.getNome(), valor);
        fechar(event);
    }

    /**
     * Adds the receipt carrying the adiantamento (tipo P, origem C), then clears it from the next
     * receipts.
     */
    static void adicionar(AdiantamentoController ac, Adiantamento a, String nome, BigDecimal valor) {
        // The adiantamento reaches AdiantamentoController as a JSON string in one of its static
        // fields, built by LancamentoCaixa.adiantamento with tipo "P". The name is written into
        // the payment screen's iptNome before adicionar is called. The field is set to null
        // afterwards, and that reset is skipped if adicionar throws.
        AdiantamentoController.adiantamentoJSON = OUtils.gson.toJson(LancamentoCaixa.adiantamento(a, valor, "P"));
        ac.iptNome.setText(nome);
        ac.adicionar();
        AdiantamentoController.adiantamentoJSON = null;
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }
}
