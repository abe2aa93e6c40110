/*
 * Searches delivery orders for the board: the database query is given the status and the start
 * date, and the period end and client text are applied in memory. The result replaces the board's
 * list through the static expedicao, and the static region is hidden when the window closes; both
 * statics must be set before the window loads.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

/**
 * Advanced search of delivery orders by period, client (name or phone) and status; the result
 * replaces the board's list.
 */
public class PesquisaExpedicaoController implements Initializable {
    public static ExpedicaoController expedicao;
    public static Region region;
    @FXML
    private DatePicker dtInicio;
    @FXML
    private DatePicker dtFim;
    @FXML
    private TextField iptCliente;
    @FXML
    private ComboBox<String> cbSituacao;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dtInicio.setValue(LocalDate.now());
        dtFim.setValue(LocalDate.now());
        cbSituacao.getItems().setAll("Todos", "Produção", "Agendados", "Aguardando Entrega", "Saiu Entrega", "Entregue", "Aguardando Conferência", "Finalizado", "Cancelado");
        cbSituacao.getSelectionModel().selectFirst();
        // Deferred because the scene and window are not attached yet while initialize runs;
        // closing the window by any means hides the region.
        Platform.runLater(() -> iptCliente.getScene().getWindow().setOnHidden(e -> region.setVisible(false)));
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        if (dtInicio.getValue() == null || dtFim.getValue() == null) {
            Mensagem.mesagemAlerta("Informe o período.", iptCliente.getScene().getWindow());
            return;
        }
        // One day is added to the end date and orders must be before it, so an end of the 10th
        // takes every time up to midnight at the end of the 10th.
        Date fim = OUtils.convertLocalDateToDate(dtFim.getValue().plusDays(1));
        String cliente = iptCliente.getText().trim().toUpperCase();
        String digitos = cliente.replaceAll("\\D", "");
        // Agendados is compared by its scheduled date, every other status by its opening date.
        List<Pedido> lista = SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData(cbSituacao.getValue(), OUtils.convertLocalDateToDate(dtInicio.getValue())).stream()
                .filter(p -> ("Agendados".equals(cbSituacao.getValue()) ? p.getDt_agendamento() : p.getDt_abertura()).before(fim))
                .filter(p -> cliente.isEmpty() || (p.getNome() != null && p.getNome().toUpperCase().contains(cliente))
                        || (!digitos.isEmpty() && p.getNumero_telefone() != null && p.getNumero_telefone().replaceAll("\\D", "").contains(digitos)))
                .collect(Collectors.toList());
        expedicao.popularTabela(lista);
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptCliente.getScene());
    }
}
