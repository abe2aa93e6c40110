/*
 * Records a card receipt entered by hand. The caller sets the static forma, valor and
 * adiantamentoController. initialize shows the amount and loads the company's administradoras and
 * all bandeiras. confirmar requires both choices, then looks up the administradora_tipo matching
 * the forma. Only with all three found does it call adicionar, which RecebimentoTEFController also
 * uses after a pin-pad sale.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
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
 * Card payment without TEF: the administradora (its tipo follows the forma, CC or CD) and the
 * bandeira of the card.
 */
public class AdministradoraCartaoController implements Initializable {
    public static Forma_quitacao forma;
    public static Mesa mesa;
    public static Pedido pedido;
    public static BigDecimal valor;
    public static AdiantamentoController adiantamentoController;

    @FXML
    private Label lblValor;
    @FXML
    private ComboBox<Administradora> cbAdministradora;
    @FXML
    private ComboBox<Bandeira> cbBandeira;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblValor.setText(forma.getDescricao() + " " + OUtils.formataParaMoeda(valor));
        cbAdministradora.getItems().setAll(SessaoController.defaultDao.administradoraService.listar("select * from administradora where id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
        cbBandeira.getItems().setAll(SessaoController.defaultDao.bandeiraService.list());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Administradora a = cbAdministradora.getValue();
        if (LancamentoCaixa.falta(a, "Escolha a administradora!", lblValor) || LancamentoCaixa.falta(cbBandeira.getValue(), "Escolha a bandeira!", lblValor)) {
            return;
        }
        Administradora_tipo t = SessaoController.defaultDao.administradoraTipoService.primeiro("select * from administradora_tipo where id_administradora = :p1 and tipo = :p2",
                a.getId_administradora(), forma.getForma().substring(1));
        // When the chosen administradora has no row for that tipo, nothing is added and the window
        // stays open so another can be picked.
        if (LancamentoCaixa.falta(t, "A administradora não trabalha com " + forma.getDescricao() + "!", lblValor)) {
            return;
        }
        adicionar(adiantamentoController, a, t, cbBandeira.getValue());
        fechar(event);
    }

    /**
     * Adds the receipt with this card data, then clears it so the next receipt does not carry it.
     */
    static void adicionar(AdiantamentoController ac, Administradora a, Administradora_tipo t, Bandeira b) {
        // These three statics are the only way the card data reaches AdiantamentoController, so
        // the order set, call, reset must stay as it is. If ac.adicionar() throws, the reset lines
        // do not run and the fields keep this card.
        AdiantamentoController.administradora = a;
        AdiantamentoController.at = t;
        AdiantamentoController.bandeira = b;
        ac.adicionar();
        AdiantamentoController.administradora = new Administradora();
        AdiantamentoController.at = new Administradora_tipo();
        AdiantamentoController.bandeira = new Bandeira();
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }
}
