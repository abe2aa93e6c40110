/*
 * Records a sale on account for a client. The caller sets valor, adiantamentoController and either
 * the static cliente or the pedido through setPedido. initialize loads the company's active
 * clients with cartao = 0, preselects the cliente's id when set and otherwise the pedido's, and
 * proposes a due date 30 days ahead. confirmar fills the shared AdiantamentoController.cr as one
 * open installment, calls adicionar, then replaces cr and clears cliente. imprimirPromissoria is
 * an instance method that prints a promissory note for a given account and order.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.LancamentoCaixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;

/**
 * Sale on account (notinha): the client and due date of the contas_receber the payment creates.
 */
public class NotinhaController implements Initializable {
    public static BigDecimal valor;
    public static AdiantamentoController adiantamentoController;
    public static Forma_quitacao forma;
    public static Cliente cliente;
    public static FechamentoContaController fechamentoContaController;
    private static Pedido pedido;

    @FXML
    private Label lblValor;
    @FXML
    private ComboBox<Cliente> cbCliente;
    @FXML
    private DatePicker dtVencimento;

    public NotinhaController() {
    }

    public static void setPedido(Pedido pedido) {
        NotinhaController.pedido = pedido;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblValor.setText("Notinha de " + OUtils.formataParaMoeda(valor));
        cbCliente.getItems().setAll(SessaoController.defaultDao.clienteService.listar("select * from cliente where inativo = 0 and cartao = 0 and id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
        // pedido is read only when cliente is null, and in that case it must be set or this line
        // throws.
        Integer id = cliente != null ? cliente.getId_cliente() : pedido.getId_cliente();
        // When no listed client has that id, for example an inactive one, the combo stays empty
        // and confirmar will ask for a choice.
        cbCliente.getItems().stream().filter(c -> c.getId_cliente().equals(id)).findFirst().ifPresent(cbCliente::setValue);
        dtVencimento.setValue(LocalDate.now().plusDays(30));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        if (LancamentoCaixa.falta(cbCliente.getValue(), "Escolha o cliente!", lblValor) || LancamentoCaixa.falta(dtVencimento.getValue(), "Informe o vencimento!", lblValor)) {
            return;
        }
        // cr is the object AdiantamentoController holds, filled in place so that adicionar sees
        // these values. pedido must be set, since its id is read below.
        Contas_receber cr = AdiantamentoController.cr;
        cr.setId_cliente(cbCliente.getValue().getId_cliente());
        cr.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        cr.setId_pedido(pedido.getId_pedido());
        cr.setDt_documento(new Date());
        cr.setDt_lancamento(new Date());
        cr.setDt_vencimento(OUtils.convertLocalDateToDate(dtVencimento.getValue()));
        cr.setValor(valor);
        cr.setDesconto(BigDecimal.ZERO);
        cr.setMulta(BigDecimal.ZERO);
        // Every notinha is a single installment: parcela 1 of 1, not parcelado, with zero discount
        // and fine, and situação Aberto.
        cr.setParcela(1);
        cr.setTotal_parcelas(1);
        cr.setParcelado(false);
        cr.setSituacao("Aberto");
        // The order id is reused as the document number. For example, pedido 120 gives num_docto
        // "120".
        cr.setNum_docto(pedido.getId_pedido().toString());
        adiantamentoController.adicionar();
        // cr is replaced with a fresh object and cliente is cleared, so the next notinha starts
        // without this client or these values. The static pedido is kept.
        AdiantamentoController.cr = new Contas_receber();
        cliente = null;
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }

    /**
     * Prints the promissory note the client signs for the account.
     */
    public void imprimirPromissoria(Contas_receber contasReceber, Pedido pedido) {
        Map<String, Object> p = new HashMap<>();
        p.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        // getByID's result is used without a null check, so the account's id_cliente must match a
        // stored client.
        p.put("cliente", SessaoController.defaultDao.clienteService.getByID(contasReceber.getId_cliente(), new Cliente()).getNome());
        p.put("valor", OUtils.formataParaMoeda(contasReceber.getValor()));
        p.put("vencimento", OUtils.formataData(contasReceber.getDt_vencimento()));
        p.put("pedido", String.valueOf(pedido.getId_pedido()));
        // An exception from printing is logged and not passed on to the caller.
        try {
            RelatorioUtil.imprimirDestino(p, SessaoController.impressoraPadrao.getImpressora(), "Promissoria");
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
