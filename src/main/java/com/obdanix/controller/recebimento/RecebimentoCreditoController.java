/*
 * Pays an account from a client's stored credit. initialize shows the static valor and lists only
 * the company's clients with credito above zero. confirmar requires a client whose credit covers
 * the amount, then builds an Adiantamento for that client described by mesa number, pedido id and
 * name. It hands the Adiantamento to ColaboradorController.adicionar, the same path employee vales
 * take. mesa and pedido must be set before confirmar.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.LancamentoCaixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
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
 * Payment from a client's credit: an adiantamento of the client that the payment records and
 * takes from the credit.
 */
public class RecebimentoCreditoController implements Initializable {
    public static AdiantamentoController adiantamentoController;
    public static Pedido pedido;
    public static Mesa mesa;
    public static BigDecimal valor;
    public static Forma_quitacao forma_quitacao;

    @FXML
    private Label lblValor;
    @FXML
    private ComboBox<Cliente> cbCliente;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblValor.setText("Pagar " + OUtils.formataParaMoeda(valor) + " com crédito");
        cbCliente.getItems().setAll(SessaoController.defaultDao.clienteService.listar("select * from cliente where credito > 0 and id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Cliente c = cbCliente.getValue();
        if (LancamentoCaixa.falta(c, "Escolha o cliente!", lblValor)) {
            return;
        }
        // A negative compareTo means the credit is smaller than the amount. For example, credit
        // 30.00 against 45.00 stops here, while exactly 45.00 passes. The credit checked is the
        // value loaded when the window opened.
        if (c.getCredito().compareTo(valor) < 0) {
            Mensagem.mesagemAlerta("Crédito insuficiente: " + OUtils.formataParaMoeda(c.getCredito()), lblValor.getScene().getWindow());
            return;
        }
        Adiantamento a = new Adiantamento();
        a.setId_cliente(c.getId_cliente());
        a.setObservacao("Pagamento da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + " com crédito de " + c.getNome());
        // Only the owner differs from the employee path: the Adiantamento carries id_cliente
        // instead of id_colaborador, and the client's name goes into iptNome.
        ColaboradorController.adicionar(adiantamentoController, a, c.getNome(), valor);
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }
}
