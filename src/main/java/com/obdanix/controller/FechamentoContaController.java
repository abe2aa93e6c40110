/*
 * Drives payment of the current order. initialize takes the order from the session, loads its mesa
 * by id (or uses the session mesa), adds one button per forma and shows the total, received and
 * remaining amounts. Both the cash receipt window and the partial window get this controller
 * through static fields. Receber writes the receipt, the caixa movement and the card or advance
 * records. It then finalizes the order once it is fully paid, or otherwise refreshes the labels.
 * Without FXML the label fields stay null and every UI step is skipped.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.dao.DefaultDao;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;

/**
 * Bill closing of SessaoController.pedidoCorrente: Dinheiro goes to the cash receipt, the other
 * formas to the partial-payment window. Receber also serves FXML-less instances.
 */
public class FechamentoContaController implements Initializable {
    @FXML
    public Region region;
    @FXML
    public Label lblThread;
    @FXML
    public AnchorPane anchorThread;
    @FXML
    private Label lblPedido, lblTotal, lblRecebido, lblRestante;
    @FXML
    private FlowPane boxFormas;
    public String situacao;
    /**
     * Fallback contas_receber id for the receipt when the given Contas_receber is null or has no
     * id.
     */
    public Integer id_contas_receber;
    /**
     * Set when the cash receipt window opens and cleared at the end of Receber, so repeated
     * Dinheiro clicks open only one window.
     */
    public Boolean recebimentoEmAndamento = false;
    public Thread threadLoading;
    public Mesa mesaReceber;
    /**
     * Reloaded from the database in mostrar and replaced by the argument passed to Receber.
     */
    private Pedido pedido;

    public FechamentoContaController() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        pedido = SessaoController.pedidoCorrente;
        mesaReceber = pedido.getId_mesa() == null ? SessaoController.mesaCorrente : SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        for (Forma_quitacao f : SessaoController.defaultDao.formasQuitacaoService.list()) {
            Button b = new Button(f.getDescricao());
            // Each button's lambda captures its own forma.
            b.setOnAction(e -> receber(f));
            boxFormas.getChildren().add(b);
        }
        mostrar();
    }

    private void mostrar() {
        // Reloading makes the amounts written by Receber show up on screen.
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        lblPedido.setText("Conta/pedido " + mesaReceber.getNumero_mesa() + "/" + pedido.getId_pedido() + " " + pedido.getNome());
        lblTotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        lblRecebido.setText(OUtils.formataParaMoeda(pedido.getValor_recebido()));
        // For example, a total of 100.00 with 40.00 received shows 60.00.
        lblRestante.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(pedido.getValor_recebido())));
    }

    private void receber(Forma_quitacao f) {
        // Any forma other than D opens the partial-payment window, without passing the chosen
        // forma.
        if (!"D".equals(f.getForma())) {
            parcial(null);
        } else if (!recebimentoEmAndamento) {
            recebimentoEmAndamento = true;
            CaixaRecebimentoController.pedido = pedido;
            CaixaRecebimentoController.f = f;
            CaixaRecebimentoController.fechamentoContaController = this;
            // The receipt window reads the order, forma and this controller from the statics set
            // just above, so they must be assigned before it opens.
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CaixaRecebimentoFXML.fxml"), lblTotal.getScene().getWindow(), region);
        }
    }

    @FXML
    private void parcial(ActionEvent event) {
        AdiantamentoController.pedido = pedido;
        AdiantamentoController.mesa = mesaReceber;
        AdiantamentoController.fechamentoContaController = this;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AdiantamentoFXML.fxml"), lblTotal.getScene().getWindow(), null);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblTotal.getScene());
    }

    /**
     * Records one payment of the order (valor less troco) in pedido_recebimento and in the current
     * caixa, with the card, account, advance and cheque data given; the order is finalised once
     * fully paid.
     */
    public void Receber(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, BigDecimal troco, String observacao,
            String nomeCliente, Cliente cliente, Bandeira bandeira, Administradora administradora, Cheque cheque,
            Administradora_tipo administradoraTipo, Contas_receber contasReceber, Adiantamento adiantamento, String tipo,
            Object extra1, Object extra2) {
        DefaultDao d = SessaoController.defaultDao;
        this.pedido = pedido;
        mesaReceber = mesa;
        // Troco is taken off the amount: paying 50.00 on a 42.00 bill with 8.00 troco records
        // 42.00.
        BigDecimal v = valor.subtract(troco == null ? BigDecimal.ZERO : troco);
        // The adiantamento's client wins over the chosen client, and this is the client whose
        // credito is debited further down.
        Integer idCliente = adiantamento != null && adiantamento.getId_cliente() != null ? adiantamento.getId_cliente() : cliente == null ? null : cliente.getId_cliente();
        // The cheque is stored as JSON only when it has a number; the payer name falls back to the
        // client's name when none is typed.
        Pedido_recebimento pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), v,
                nomeCliente == null || nomeCliente.isEmpty() ? cliente == null ? null : cliente.getNome() : nomeCliente, observacao, forma.getId_forma_quitacao(),
                bandeira == null ? null : bandeira.getId_bandeira(), administradora == null ? null : administradora.getId_administradora(),
                adiantamento == null ? null : adiantamento.getId_colaborador(), SessaoController.empresaLogada.getId_empresa(),
                administradoraTipo == null ? null : administradoraTipo.getId_administradora_tipo(),
                contasReceber != null && contasReceber.getId_contas_receber() != null ? contasReceber.getId_contas_receber() : id_contas_receber,
                idCliente, null, cheque == null || cheque.getNumero() == null ? null : OUtils.gson.toJson(cheque), null);
        pr.setStatus("Recebido");
        pr = d.pedidoRecebimentoService.insert(pr);
        // ifnull starts a first receipt from zero. The order is then reread so the closing check
        // compares the stored sum with the stored total.
        d.pedidoService.executar("update pedido set valor_recebido = ifnull(valor_recebido, 0) + :p1 where id_pedido = :p2", v, pedido.getId_pedido());
        Pedido p = d.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        Caixa_item ci = LancamentoCaixa.novo("C", CaixaItemStatus.RECEBIMENTO.getDescricao(), v,
                "Recebimento da conta/pedido " + (mesa == null ? "" : mesa.getNumero_mesa()) + "/" + pedido.getId_pedido(), forma.getId_plano_contas(), forma);
        ci.setId_pedido(pedido.getId_pedido());
        ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
        // The receipt that brings the amount received up to the total closes the account (the board's Finalizado).
        ci.setRecebimento_encerramento_conta(p.getValor_recebido().compareTo(p.getTotal_pedido()) >= 0);
        LancamentoCaixa.gravar(ci);
        // A card movement is written only when an administradora tipo was given, and its tipo
        // comes from that object.
        if (pr.getId_administradora_tipo() != null) {
            Movimento_cartao mc = new Movimento_cartao();
            mc.setId_empresa(pr.getId_empresa());
            mc.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            mc.setId_administradora_tipo(pr.getId_administradora_tipo());
            mc.setTipo(administradoraTipo.getTipo());
            mc.setValor(v);
            mc.setData(new Date());
            d.movimentoCartaoService.insertnoreturn(mc);
        }
        if (adiantamento != null && adiantamento.getId_adiantamento() != null) {
            // Links the used adiantamento to this receipt.
            d.adiantamentoService.executar("update adiantamento set id_pedido_recebimento = :p1 where id_adiantamento = :p2", pr.getId_pedido_recebimento(), adiantamento.getId_adiantamento());
            // A colaborador's adiantamento raises credito_atual by the amount. Otherwise the
            // client's credito drops, e.g. 100.00 less a 30.00 payment leaves 70.00.
            if (adiantamento.getId_colaborador() != null) {
                d.colaboradorService.executar("update colaborador set credito_atual = ifnull(credito_atual, 0) + :p1 where id_colaborador = :p2", v, adiantamento.getId_colaborador());
            } else {
                d.clienteService.executar("update cliente set credito = credito - :p1 where id_cliente = :p2", v, idCliente);
            }
        }
        // Cleared before finalizing or refreshing, so the next Dinheiro receipt can open.
        recebimentoEmAndamento = false;
        if (ci.getRecebimento_encerramento_conta()) {
            finalizarPedido();
        } else if (lblTotal != null) {
            // runLater runs mostrar on the JavaFX application thread, whichever thread called
            // Receber.
            Platform.runLater(this::mostrar);
        }
    }

    /**
     * Closes the order and frees its mesa, unless it is the temporary one.
     */
    public void finalizarPedido() {
        // Marks the order Finalizado, with the closing time taken from the database's now().
        SessaoController.defaultDao.pedidoService.executar("update pedido set situcao = :p1, dt_fechamento = now() where id_pedido = :p2", "Finalizado", pedido.getId_pedido());
        // A pickup order gets its NFC-e when it is paid (the dispatch board refuses it before).
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        // The NFC-e is emitted only when NFC-e parameters exist and the order has no nfce yet. It
        // is given the last NFe number held in those parameters.
        if (SessaoController.parametroNFCE != null && Boolean.TRUE.equals(p.getRetirada()) && p.getNfce() == null) {
            NFCEUtil.EmitirNFCe(p, SessaoController.parametroNFCE.getUltimaNFe().toString(), null, null, true, true, null);
        }
        // A temporary mesa is left untouched; any other mesa is reset to Livre with no order and a
        // zero total.
        if (mesaReceber != null && !Boolean.TRUE.equals(mesaReceber.getTemporaria())) {
            SessaoController.defaultDao.mesaService.executar("update mesa set situacao = :p1, pedido_corrente = null, valor_total = 0 where id_mesa = :p2", "Livre", mesaReceber.getId_mesa());
        }
        // Instances without FXML have no window to close.
        if (lblTotal != null) {
            Modulo.fecharJanela(lblTotal.getScene());
        }
    }
}
