/*
 * Wires the issued NFC-e screen: the constructor sets every column through coluna, routes
 * selection in both tables to detalhar, adds the refresh listeners, fills the filter with today on
 * the day radio and runs the first search. pesquisarNotas fills both tables through notas, which
 * binds NFCEUtil.CONTINGENCIA as :p1; the normal table takes notes whose situacao differs from it
 * and the contingency table those equal to it, each with an optional equality filter bound as :p2.
 * Transmission, cancellation and the SEFAZ query show their result in a dialog and then search
 * again, so a note whose situation changed moves to its new table.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.NFCeEmitidasController;
import com.obdanix.controller.SessaoController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.layout.VBox;

/**
 * Data and actions of the issued NFC-e screen: the normal and contingency tables, the filters, the details of the
 * selected note, transmission, cancellation and the SEFAZ query.
 */
public class NFCeEmitidasView {

    /**
     * The same pattern prefills iptFiltro and parses it, so the default text always parses while a
     * day radio is selected.
     */
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final NFCeEmitidasController c;

    public NFCeEmitidasView(NFCeEmitidasController controller) {
        c = controller;
        coluna(c.colNormalNumero, Nota_saida::getNumero);
        coluna(c.colSerie, Nota_saida::getSerie);
        coluna(c.colPedido, Nota_saida::getNum_pedido);
        coluna(c.colNormalCliente, this::cliente);
        coluna(c.colNormalStatus, Nota_saida::getSituacao);
        // An ambiente of "2" shows Homologação; any other value, null included, shows Produção.
        coluna(c.colNormalAmbiente, ns -> "2".equals(ns.getAmbiente()) ? "Homologação" : "Produção");
        coluna(c.colNormalTotal, ns -> OUtils.formataParaMoeda(ns.getValor_total_nota()));
        coluna(c.colContigenciaNumero, Nota_saida::getNumero);
        coluna(c.colContigenciaSerie, Nota_saida::getSerie);
        coluna(c.colContigenciaCliente, this::cliente);
        coluna(c.colContigenciaEmissao, ns -> OUtils.formataDataTime(ns.getDt_emissao()));
        coluna(c.colContigenciaValor, ns -> OUtils.formataParaMoeda(ns.getValor_total_nota()));
        // The order cell stacks the order number above the note's retorno_motivo_cancelamento
        // text.
        c.colContigenciaPedido.setCellValueFactory(p -> new SimpleObjectProperty<>(new VBox(new Label("Pedido " + p.getValue().getNum_pedido()),
                new Label(p.getValue().getRetorno_motivo_cancelamento()))));
        c.colDatas.setCellValueFactory(p -> new SimpleObjectProperty<>(new VBox(new Label("Contingência: " + OUtils.formataDataTime(p.getValue().getData_contigencia())),
                new Label("Última tentativa: " + OUtils.formataDataTime(p.getValue().getDt_tentativa_emissao())))));
        // Both tables feed the same detail labels, so the latest selection in either one is what
        // they show.
        c.tblNotasNormais.getSelectionModel().selectedItemProperty().addListener((o, a, ns) -> detalhar(ns));
        c.tblNotasContigencia.getSelectionModel().selectedItemProperty().addListener((o, a, ns) -> detalhar(ns));
        // Emitted orders leave the pending list; the note tables follow, whatever list pesqusiarPedidos put there.
        c.tblPedidosAguardando.itemsProperty().addListener((o, a, lista) -> lista.addListener((ListChangeListener<Pedido>) m -> startData()));
        // The windows opened over the region (transmission, import) may change the notes.
        c.region.visibleProperty().addListener((o, a, visivel) -> {
            // Only hiding the region triggers a new search; showing it does nothing.
            if (!visivel) {
                pesquisarNotas();
            }
        });
        // These defaults make the first search list today's normal notes by issue date; dtIni and
        // dtFim are set but not read in this class.
        c.cbDia.setSelected(true);
        c.iptFiltro.setText(LocalDate.now().format(DIA));
        c.dtIni.setValue(LocalDate.now());
        c.dtFim.setValue(LocalDate.now());
        startData();
    }

    public void startData() {
        pesquisarNotas();
    }

    /** Normal tab: the radio's field (number, order, day of issue or of contingency) equal to iptFiltro; contingency tab: every note still pending, or the number in iptFiltro1. */
    public void pesquisarNotas() {
        // Trimmed, with a null field read as empty text.
        String texto = texto(c.iptFiltro);
        Toggle t = c.filter.getSelectedToggle();
        Object valor = texto;
        // Either day radio turns the dd/MM/yyyy text into ISO yyyy-MM-dd, the form compared with
        // date(...) in the query.
        if (t == c.cbDia || t == c.cbDiaContigencia) {
            try {
                // Empty text skips parsing; on bad text the alert returns before either table
                // changes, the contingency table included.
                valor = texto.isEmpty() ? "" : LocalDate.parse(texto, DIA).toString();
            } catch (DateTimeParseException e) {
                MetreMessage.dialogAlert("Informe a data como dd/mm/aaaa", null, null);
                return;
            }
        }
        // Any radio other than number, order or issue day, cbDiaContigencia included, falls to the
        // contingency date field; a null toggle also falls here but is discarded on the next line.
        String campo = t == c.cbNumero ? "n.numero" : t == c.cbID ? "n.num_pedido" : t == c.cbDia ? "date(n.dt_emissao)" : "date(n.data_contigencia)";
        // The filter applies only with a radio chosen and non-empty text; e.g. cbNumero with "123"
        // adds "and n.numero = :p2" bound to "123", and otherwise every non-contingency note is
        // listed.
        c.tblNotasNormais.setItems(notas("<>", t == null || texto.isEmpty() ? "" : " and " + campo + " = :p2", valor));
        String numero = texto(c.iptFiltro1);
        // The contingency table is filtered only by number in iptFiltro1, whichever radio is
        // selected.
        c.tblNotasContigencia.setItems(notas("=", numero.isEmpty() ? "" : " and n.numero = :p2", numero));
    }

    public void enviarNFCeContigencia() {
        Nota_saida ns = c.tblNotasContigencia.getSelectionModel().getSelectedItem();
        if (ns == null) {
            MetreMessage.dialogAlert("Selecione uma nota em contingência!", c.region, null);
            return;
        }
        // The message returned by the emission is shown as is; the search that follows moves the
        // note if its situation changed.
        MetreMessage.dialogInformacao(NFCEUtil.EmitirNFCeContigencia(NFCEUtil.xmlDa(ns), ns, true), c.region, null);
        pesquisarNotas();
    }

    public void cancelarNFCe() {
        Nota_saida ns = c.tblNotasNormais.getSelectionModel().getSelectedItem();
        // Only a note whose situação is exactly "Autorizada" may be cancelled.
        if (ns == null || !"Autorizada".equals(ns.getSituacao())) {
            MetreMessage.dialogAlert("Selecione uma nota autorizada!", c.region, null);
            return;
        }
        String justificativa = MetreMessage.dialogText("Cancelar NFC-e " + ns.getNumero(), "Justificativa do cancelamento (mínimo 15 caracteres)", c.region);
        // A null from the text dialog ends the action without any message or search.
        if (justificativa == null) {
            return;
        }
        // Length is counted after trimming, so padding spaces do not help reach 15, and the
        // trimmed text is what gets sent.
        if (justificativa.trim().length() < 15) {
            MetreMessage.dialogAlert("A justificativa precisa de ao menos 15 caracteres!", c.region, null);
            return;
        }
        try {
            MetreMessage.dialogInformacao(NFCEUtil.cancelar(ns, justificativa.trim()), c.region, null);
        } catch (Exception e) {
            // A failure is shown as an alert, and the search below still runs.
            MetreMessage.dialogAlert("Erro ao cancelar: " + e.getMessage(), c.region, null);
        }
        pesquisarNotas();
    }

    /** The selected note's situation at SEFAZ; with no note selected, the status of the service. */
    public void consultarSituacao() {
        // The note comes from the table of the tab that is open.
        Nota_saida ns = (c.tabContigencia.isSelected() ? c.tblNotasContigencia : c.tblNotasNormais).getSelectionModel().getSelectedItem();
        try {
            // With nothing selected in that table, the service status is asked instead of a note's
            // situation.
            MetreMessage.dialogInformacao(ns == null ? NFCEUtil.statusServico() : NFCEUtil.consultar(ns), c.region, null);
        } catch (Exception e) {
            MetreMessage.dialogAlert("Erro na consulta: " + e.getMessage(), c.region, null);
        }
        pesquisarNotas();
    }

    private ObservableList<Nota_saida> notas(String operador, String filtro, Object valor) {
        // :p2 is added only when a filter clause exists, keeping the parameter count equal to the
        // placeholders in the query.
        List<Object> p = new ArrayList<>(List.of(NFCEUtil.CONTINGENCIA));
        if (!filtro.isEmpty()) {
            p.add(valor);
        }
        // Newest first by id; a new list is returned on every call, so setItems replaces the
        // table's list and its selection.
        return FXCollections.observableArrayList(SessaoController.defaultDao.notaSaidaService.listar(
                "select * from nota_saida n where n.situacao " + operador + " :p1" + filtro + " order by n.id_nota_saida desc", p.toArray()));
    }

    private void detalhar(Nota_saida ns) {
        // A cleared selection leaves the labels showing the previous note.
        if (ns == null) {
            return;
        }
        c.lblNumero.setText(ns.getNumero() + " / série " + ns.getSerie());
        c.lblCliente.setText(cliente(ns));
        c.lblModelo.setText(ns.getModelo());
        c.lblChave.setText(ns.getChave_acesso());
        c.lblEmissao.setText(OUtils.formataDataTime(ns.getDt_emissao()));
        c.lblAcrescimos.setText(OUtils.formataParaMoeda(ns.getOutras_despesas()));
        c.lblDescontos.setText(OUtils.formataParaMoeda(ns.getDesconto()));
        c.lblTotal.setText(OUtils.formataParaMoeda(ns.getValor_total_nota()));
        c.lblDigitacao.setText(OUtils.formataDataTime(ns.getDt_emissao()));
        c.lblTransmissao.setText(OUtils.formataDataTime(ns.getData_autorizacao()));
        // The contingency block is visible only for notes with a contingency date; its labels are
        // filled either way.
        c.gridContigencia.setVisible(ns.getData_contigencia() != null);
        c.lblDataEnvioContigencia.setText(OUtils.formataDataTime(ns.getData_contigencia()));
        c.lblMotivo.setText(ns.getRetorno_motivo_cancelamento());
        c.lblUltimaTentativa.setText(OUtils.formataDataTime(ns.getDt_tentativa_emissao()));
    }

    private String cliente(Nota_saida ns) {
        // A client the lookup does not return (null) is shown as "Consumidor".
        Cliente cl = SessaoController.defaultDao.clienteService.getByID(ns.getId_cliente(), new Cliente());
        return cl == null ? "Consumidor" : cl.getNome();
    }

    private static void coluna(TableColumn<Nota_saida, String> col, Function<Nota_saida, String> valor) {
        // The cell text is computed from the note each time a cell asks for it, and is read-only.
        col.setCellValueFactory(p -> new SimpleStringProperty(valor.apply(p.getValue())));
    }

    private static String texto(TextField campo) {
        // Null text becomes "", otherwise the trimmed text.
        return campo.getText() == null ? "" : campo.getText().trim();
    }
}
