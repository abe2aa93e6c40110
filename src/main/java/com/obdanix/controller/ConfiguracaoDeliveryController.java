/*
 * Edit dialog for the session's Parametro_empresa. initialize copies its two times and six flags
 * into the fields. confirmar checks both times are whole numbers, writes the values back into that
 * same session object, saves it and closes. Because the session object is changed in place, other
 * screens that read SessaoController.parametroEmpresaLogado see the new values.
 */
package com.obdanix.controller;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Parametro_empresa;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

/**
 * The delivery parameters the dispatch board reads, saved to parametro_empresa.
 */
public class ConfiguracaoDeliveryController implements Initializable {
    @FXML
    private TextField iptTimeout;
    @FXML
    private TextField iptAvisoAgendado;
    @FXML
    private CheckBox cbRequerEntregador;
    @FXML
    private CheckBox cbSequencial;
    @FXML
    private CheckBox cbControlaEntrega;
    @FXML
    private CheckBox cbViaEntregador;
    @FXML
    private CheckBox cbViaAbrirPedido;
    @FXML
    private CheckBox cbCancelamentoCozinha;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        Parametro_empresa p = SessaoController.parametroEmpresaLogado;
        // A null time shows as an empty field, which confirmar then rejects until a number is
        // typed.
        iptTimeout.setText(p.getTimeout_tela_delivery() == null ? "" : p.getTimeout_tela_delivery().toString());
        iptAvisoAgendado.setText(p.getTempo_aviso_pedido_agendado() == null ? "" : p.getTempo_aviso_pedido_agendado().toString());
        // Boolean.TRUE.equals treats a null flag as unchecked instead of failing on unboxing.
        cbRequerEntregador.setSelected(Boolean.TRUE.equals(p.getRequer_entregador_delivery()));
        cbSequencial.setSelected(Boolean.TRUE.equals(p.getTrabalha_pedido_sequencial_delivery()));
        cbControlaEntrega.setSelected(Boolean.TRUE.equals(p.getExpedicao_controla_entrega()));
        cbViaEntregador.setSelected(Boolean.TRUE.equals(p.getImprime_via_entregador_nao_fiscal()));
        cbViaAbrirPedido.setSelected(Boolean.TRUE.equals(p.getImprime_via_abrir_pedido_delivery()));
        cbCancelamentoCozinha.setSelected(Boolean.TRUE.equals(p.getImprime_cancelamento_delivery_cozinha()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // After trim, both texts must be digits only: "30" passes, while "", "1.5" and "-1" are
        // rejected. A digit string too long for an int, such as "99999999999", still passes here
        // and makes Integer.valueOf throw NumberFormatException.
        if (!iptTimeout.getText().trim().matches("\\d+") || !iptAvisoAgendado.getText().trim().matches("\\d+")) {
            Mensagem.mesagemAlerta("Informe o tempo de atualização e o aviso de agendados em números inteiros.", iptTimeout.getScene().getWindow());
            return;
        }
        // Edits the shared session object directly, so its values change in memory even before the
        // merge below writes them.
        Parametro_empresa p = SessaoController.parametroEmpresaLogado;
        p.setTimeout_tela_delivery(Integer.valueOf(iptTimeout.getText().trim()));
        p.setTempo_aviso_pedido_agendado(Integer.valueOf(iptAvisoAgendado.getText().trim()));
        p.setRequer_entregador_delivery(cbRequerEntregador.isSelected());
        p.setTrabalha_pedido_sequencial_delivery(cbSequencial.isSelected());
        p.setExpedicao_controla_entrega(cbControlaEntrega.isSelected());
        p.setImprime_via_entregador_nao_fiscal(cbViaEntregador.isSelected());
        p.setImprime_via_abrir_pedido_delivery(cbViaAbrirPedido.isSelected());
        p.setImprime_cancelamento_delivery_cozinha(cbCancelamentoCozinha.isSelected());
        // Writes the edited parametro_empresa row through a SqlMap bound to this object's type.
        new SqlMap<>(p, Conexao.getSql2o()).mergenoreturn(p);
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptTimeout.getScene());
    }
}
