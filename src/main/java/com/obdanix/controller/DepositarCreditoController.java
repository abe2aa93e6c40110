/*
 * Records a client's credit deposit into the open caixa. initialize masks the value field, lists
 * the clients with inativo 0 in the logged company whose cartao matches cartao(), and offers the
 * formas coded D, CC, CD or CH, with Dinheiro preselected. confirmar validates the inputs and
 * inserts an adiantamento of tipo R. It then writes a credit caixa_item linked to that
 * adiantamento and raises the client's credito. For card formas it also adds a movimento_cartao.
 * Finally it refreshes the static caixaConferidoController and closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * Credit deposited by a client into the caixa: an adiantamento of the client, a credit item and
 * the client's credito raised; a card payment also gets its movimento_cartao.
 */
public class DepositarCreditoController implements Initializable {
    /**
     * Must be set before confirmar runs, because confirmar calls refresh on it only after every
     * insert and update has been written.
     */
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    protected ComboBox<Cliente> cbCliente;
    @FXML
    protected ComboBox<Forma_quitacao> cbForma;
    @FXML
    protected TextField iptValor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.novoMonetaryField(iptValor);
        // The p2 parameter takes cartao(), so overriding that one method is all a subclass needs
        // to switch which clients appear.
        cbCliente.getItems().setAll(SessaoController.defaultDao.clienteService.listar("select * from cliente where inativo = 0 and id_empresa = :p1 and cartao = :p2 order by nome",
                SessaoController.empresaLogada.getId_empresa(), cartao()));
        cbForma.getItems().setAll(SessaoController.defaultDao.formasQuitacaoService.listar("select * from forma_quitacao where forma in ('D', 'CC', 'CD', 'CH')"));
        cbForma.setValue(SessaoController.formaQuitacaoDinheiro);
    }

    /** Prepaid credit goes to the kiosk card clients (cartao 1), a deposit to the others. */
    protected boolean cartao() {
        return false;
    }

    @FXML
    protected void confirmar(ActionEvent event) {
        BigDecimal valor = LancamentoCaixa.valor(iptValor);
        Cliente c = cbCliente.getValue();
        Forma_quitacao f = cbForma.getValue();
        // Each check alerts and returns true when its value is missing, and the || chain stops at
        // the first failure, so only one alert shows. A null valor has already alerted inside
        // LancamentoCaixa.valor.
        if (valor == null || LancamentoCaixa.falta(SessaoController.caixaCorrente.getId_caixa(), "Abra o caixa primeiro!", iptValor)
                || LancamentoCaixa.falta(c, "Escolha o cliente!", cbCliente) || LancamentoCaixa.falta(f, "Escolha a forma!", cbForma)) {
            return;
        }
        Adiantamento a = new Adiantamento();
        a.setId_cliente(c.getId_cliente());
        a.setObservacao("Crédito depositado pelo cliente " + c.getNome());
        // The stored adiantamento returned by insert supplies the id and plano de contas the caixa
        // item links to, so the reassignment is needed.
        a = SessaoController.defaultDao.adiantamentoService.insert(LancamentoCaixa.adiantamento(a, valor, "R"));
        Caixa_item ci = LancamentoCaixa.novo("C", CaixaItemStatus.RECEBIMENTO.getDescricao(), valor, a.getObservacao(), a.getId_plano_contas(), f);
        ci.setId_adiantamento(a.getId_adiantamento());
        LancamentoCaixa.gravar(ci);
        // ifnull counts a client with no credito yet as zero, so a first deposit of 50.00 leaves
        // credito at 50.00 rather than null.
        SessaoController.defaultDao.clienteService.executar("update cliente set credito = ifnull(credito, 0) + :p1 where id_cliente = :p2", valor, c.getId_cliente());
        // matches needs the whole code to match, so only CC and CD qualify. The card tipo stored
        // is the second letter: CC gives C and CD gives D.
        if (f.getForma().matches("C[CD]")) {
            Movimento_cartao mc = new Movimento_cartao();
            mc.setId_empresa(a.getId_empresa());
            mc.setId_adiantamento(a.getId_adiantamento());
            mc.setTipo(f.getForma().substring(1));
            mc.setValor(valor);
            mc.setData(new Date());
            SessaoController.defaultDao.movimentoCartaoService.insertnoreturn(mc);
        }
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    protected void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
