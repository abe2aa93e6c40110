/*
 * Lists finished orders that have no NFCe note yet and emits notes for the ones the user selects.
 * A search builds one SQL query from the date range, payment method, client name and order ID
 * inputs and puts the rows in the table. Emitting walks the selection, loads each order's received
 * payments and calls the normal or retroactive emit routine, removing each order that succeeds.
 * Ten clicks on a label switch later runs to the retroactive routine. Table cells and the payment
 * combo are set up after FXML injection, since the injected fields are still unset while the
 * constructor runs.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.test.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class NFCeEmitidasOrderController {
    @FXML
    public Label lblSelecionados;
    @FXML
    public Label lblPendentes;
    @FXML
    public TableView<Pedido> tblPedidosAguardando;
    @FXML
    public TableColumn<Pedido, String> colPedidoAguardando;
    @FXML
    public TableColumn<Pedido, String> colClienteAguardando;
    @FXML
    public TableColumn<Pedido, String> colTipoAguardando;
    @FXML
    public TableColumn<Pedido, String> colDataAguardando;
    @FXML
    public TableColumn<Pedido, String> colTotalAguardando;
    @FXML
    public TableColumn<Pedido, String> colFormas;
    @FXML
    public DatePicker dtIni;
    @FXML
    public DatePicker dtFim;
    @FXML
    public JFXButton btnPesquisarPedidos;
    @FXML
    public TextField iptCliente;
    @FXML
    public TextField iptID;
    @FXML
    public JFXButton btnEmitir;
    @FXML
    public ComboBox<Forma_quitacao> cbForma;

    /**
     * Chooses the emit routine in emitir; it starts at "Normal" and only clickLabel changes it, to
     * "Retroativo".
     */
    private String tipoEmissao = "Normal";
    /**
     * Counts label clicks for clickLabel and is never reset.
     */
    private int count = 0;
    /**
     * The table's backing list, replaced on each search; removing an order from it also removes
     * the row from the table.
     */
    public ObservableList<Pedido> pedidosPendentes = FXCollections.observableArrayList();

    public NFCeEmitidasOrderController() {
        // The @FXML fields are still null inside the constructor, so this setup is queued to run
        // on the FX thread after the loader has injected them.
        Platform.runLater(() -> {
            colPedidoAguardando.setCellValueFactory(param -> {
                return new SimpleStringProperty(param.getValue().getId_pedido().toString());
            });
            colClienteAguardando.setCellValueFactory(param -> {
                // Each cell runs its own query for the client name, so every rendered row costs
                // one database call.
                return new SimpleStringProperty(SessaoController.defaultDao.clienteService.CustomQueryString("Select nome from cliente where id_cliente = " + param.getValue().getId_cliente()));
            });
            colTotalAguardando.setCellValueFactory(param -> {
                return new SimpleStringProperty(getForma(param.getValue().getId_pedido()));
            });
            colFormas.setCellValueFactory(param -> {
                return new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getTotal_pedido()));
            });
            colDataAguardando.setCellValueFactory(param -> {
                return new SimpleStringProperty(OUtils.formataData(param.getValue().getDt_fechamento()));
            });
            colTipoAguardando.setCellValueFactory(param -> {
                // Maps the type code to a label, e.g. "M" gives Mesa and "B" gives Balcão; any
                // other code, including an empty one, shows as Delivery.
                return new SimpleStringProperty((param.getValue().getTipo_pedido().equals("M") ? "Mesa" : (param.getValue().getTipo_pedido().equals("B") ? "Balcão" : "Delivery")));
            });

            tblPedidosAguardando.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            // This tracks only the most recently selected item, so with several rows selected the
            // label shows just one order ID and the button stays on while that item is set.
            tblPedidosAguardando.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null && newValue.getId_pedido() != null) {
                    btnEmitir.setDisable(false);
                    lblSelecionados.setText("#" + newValue.getId_pedido());
                } else {
                    btnEmitir.setDisable(true);
                    lblSelecionados.setText("~");
                }
            });

            // Loads every payment method once, for the search filter.
            cbForma.getItems().addAll(SessaoController.defaultDao.formasQuitacaoService.list());
        });
    }

    /**
     * Returns the descriptions of the order's payments with status Recebido; the GROUP BY gives
     * one row per distinct method, so an order paid twice in cash still yields one row.
     */
    public String getForma(Integer id_pedido){
        return SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("SELECT f.descricao FROM pedido_recebimento pr, forma_quitacao f\n" +
                "WHERE f.id_forma_quitacao = pr.id_forma_quitacao AND pr.id_pedido = " + id_pedido +"  AND pr.`status` = 'Recebido'\n" +
                "GROUP by f.descricao;");
    }

    @FXML
    public void emitir(ActionEvent ae) {
        // With nothing selected the method does nothing, and the pending label stays as it was.
        if (tblPedidosAguardando.getSelectionModel().getSelectedItems().size() > 0) {
            List<Pedido> pedsRemove = new ArrayList<>();
            // The loop walks a copy of the selection, because emitting removes the order from the
            // table and so changes the live selection list mid-loop.
            for (Pedido ped : new ArrayList<>(tblPedidosAguardando.getSelectionModel().getSelectedItems())) {
                // Only receipts marked Recebido are passed on to the emit routine.
                List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + ped.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());
                // Both branches pass the last NFe number from the session parameters; an order is
                // added to pedsRemove only when its routine returns true, so failed orders stay
                // listed.
                if (tipoEmissao.equalsIgnoreCase("Retroativo")) {
                    if(NFCEUtil.EmitirNFCeCorrigeProblemaPOS(ped, SessaoController.parametroNFCE.getUltimaNFe().toString(), prs, null, true, false)) {
                        pedidosPendentes.remove(ped);
                        SessaoController.windowsMensagens.info("Nota emitida!", "Nota emitida!");
                        pedsRemove.add(ped);
                    }
                } else {
                    if(NFCEUtil.EmitirNFCe(ped, SessaoController.parametroNFCE.getUltimaNFe().toString(), prs, null, true, null, false)) {
                        pedidosPendentes.remove(ped);
                        SessaoController.windowsMensagens.info("Nota emitida!", "Nota emitida!");
                        pedsRemove.add(ped);
                    }
                }
            }

            // Each emitted order has already left the table above, so the pending count shows what
            // is still pending after this run.
            lblPendentes.setText(tblPedidosAguardando.getItems().size() + "");
            // Takes the successful orders out of the table items in one pass after the loop.
            tblPedidosAguardando.getItems().removeAll(pedsRemove);
        }
    }

    @FXML
    private void pesqusiarPedidos(ActionEvent ae) {
        // A search needs either an ID field that is not null or both dates; with either date
        // missing and the ID field null, the search stops here.
        if(iptID.getText() == null && (dtIni.getValue() == null || dtFim.getValue() == null)){
            MetreMessage.dialogAlert("Preencha as datas!", null, null);
            return;
        }

        StringBuilder filtrosAdicionais = new StringBuilder();

        if (cbForma.getValue() != null && cbForma.getValue().getId_forma_quitacao() != null) {
            // Picking a payment method also limits the join to receipts with status Recebido.
            filtrosAdicionais.append(" AND pr.id_forma_quitacao = ").append(cbForma.getValue().getId_forma_quitacao()).append(" AND pr.status = 'Recebido'");
        }

        if (iptCliente.getText() != null && !iptCliente.getText().isEmpty()) {
            // Matches any part of the client name, so "ana" finds "Mariana".
            filtrosAdicionais.append(" AND p.id_cliente IN (SELECT c.id_cliente FROM cliente c WHERE c.nome LIKE '%").append(escapeSql(iptCliente.getText())).append("%')");
        }

        if(StringUtils.isNotEmpty(iptID.getText())){
            // The ID is compared as a quoted literal after escaping, like the name.
            filtrosAdicionais.append(" and p.id_pedido = '" + escapeSql(iptID.getText()) + "'").append(" ");
        }

        String filtroData = "";
        if (dtIni.getValue() != null && dtFim.getValue() != null) {
            // The range starts at midnight on the start day and ends at 23:59:59 on the end day.
            String inicio = OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dtIni.getValue())) + " 00:00:00";
            String fim = OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dtFim.getValue())) + " 23:59:59";
            filtroData = " AND p.dt_fechamento BETWEEN '" + inicio + "' AND '" + fim + "' \n";
        }

        // Keeps finished orders with no NFCe, some amount received, and no nota_saida row linked
        // by either num_pedido or id_pedido_viajante. The extra filters fill %s after that check.
        // The join gives one row per receipt, and GROUP BY p.id_pedido folds them back to one row
        // per order.
        String query = String.format(
                "SELECT p.*\n" +
                        "FROM pedido p\n" +
                        "JOIN pedido_recebimento pr ON pr.id_pedido = p.id_pedido\n" +
                        "WHERE p.nfce IS NULL\n" +
                        "  AND p.situcao = 'Finalizado'\n" +
                        "  AND p.valor_recebido > 0\n" + filtroData +
                        "  AND NOT EXISTS (\n" +
                        "       SELECT 1 FROM nota_saida ns WHERE ns.num_pedido = p.id_pedido\n" +
                        "      UNION ALL\n" +
                        "      SELECT 1 FROM nota_saida ns WHERE ns.id_pedido_viajante = p.id_pedido" +
                        "   ) %s group by p.id_pedido",
                filtrosAdicionais
        );

        // Swaps in a fresh list, so emitir now removes orders from this search's results.
        pedidosPendentes = FXCollections.observableArrayList(SessaoController.defaultDao.pedidoService.customSelect(query));
        System.out.println(query);
        tblPedidosAguardando.setItems(pedidosPendentes);
        lblPendentes.setText(tblPedidosAguardando.getItems().size() + "");
        // An empty result still clears the table before the alert is shown.
        if(pedidosPendentes.isEmpty()) MetreMessage.dialogAlert("Nenhum registro encontrado!", null, null);
    }

    // Escapes user text placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles backslashes first and then single quotes, so O'Brien becomes O''Brien. Doing
        // quotes first would leave the backslash step free to act on text the quote step had just
        // written.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @FXML
    public void clickLabel(MouseEvent ae) {
        // The switch fires only on the tenth click; clicks after that leave the mode as Retroativo
        // and show no message.
        count++;
        if (count == 10) {
            SessaoController.windowsMensagens.info("Atenção", "Emissão retroativa ativado!");
            tipoEmissao = "Retroativo";
        }
    }

    public ObservableList<Pedido> getPedidosPendentes() {
        return pedidosPendentes;
    }

    /**
     * Replaces only the field; the table keeps the list it was last given until the next search
     * sets it again.
     */
    public void setPedidosPendentes(ObservableList<Pedido> pedidosPendentes) {
        this.pedidosPendentes = pedidosPendentes;
    }
}
