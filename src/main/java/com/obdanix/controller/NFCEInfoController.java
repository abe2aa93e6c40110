/*
 * Shows one sale note, held in the static ns, in read-only labels plus a table of its line items,
 * filling everything once on the FX thread after the view loads. carregarDados fills the header,
 * client, totals, taxes and extra sections from ns getters in a fixed order. It then reads the
 * stored XML for the note and unmarshals it into TNfeProc, whose Det entries become the table
 * rows. Column cell factories read values straight from those Det objects. ns must be assigned
 * before the FXML is loaded, because nothing else feeds this controller.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.obdanix.ECF.Util.OUtils;
import com.obdanix.ECF.model.Nota_saida;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import javax.xml.bind.JAXBException;

/**
 * FXML Controller class
 */
public class NFCEInfoController implements Initializable {

    /**
     * Static input read by every load method; a null value makes the first getter throw, which
     * carregarDados logs and then stops.
     */
    public static Nota_saida ns;
    
    // Header
    @FXML private Label lblStatusNota;
    
    // Informações Gerais
    @FXML private Label lblNumero;
    @FXML private Label lblSerie;
    @FXML private Label lblModelo;
    @FXML private Label lblAmbiente;
    @FXML private Label lblDataEmissao;
    @FXML private Label lblDataContingencia;
    @FXML private Label lblSituacao;
    @FXML private Label lblNumPedido;
    @FXML private Label lblChave;
    
    // Informações do Cliente
    @FXML private Label lblCliente;
    @FXML private Label lblDocumentoCliente;
    @FXML private Label lblTelefoneCliente;
    
    // Valores
    @FXML private Label lblProdutos;
    @FXML private Label lblDescontos;
    @FXML private Label lblAcrescimos;
    @FXML private Label lblTotal;
    @FXML private Label lblFrete;
    @FXML private Label lblSeguro;
    @FXML private Label lblOutrasDespesas;
    @FXML private Label lblTotalTributos;
    
    // Impostos
    @FXML private Label lblBaseICMS;
    @FXML private Label lblValorICMS;
    @FXML private Label lblBaseICMSST;
    @FXML private Label lblValorICMSST;
    @FXML private Label lblTotalIPI;
    @FXML private Label lblTotalPIS;
    @FXML private Label lblTotalCOFINS;
    @FXML private Label lblValorFCP;
    
    // Informações Adicionais
    @FXML private Label lblProtocoloAutorizacao;
    @FXML private Label lblDataAutorizacao;
    @FXML private Label lblTipoEmissao;
    @FXML private Label lblInformacoes;
    @FXML private Label lblQuantidadeItens;
    
    // Tabela de Produtos
    @FXML private TableView<TNFe.InfNFe.Det> tblProdutos;
    
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colSequencia;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colProduto;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colQuantidade;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colUnidade;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colValorUnitario;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colValorTotal;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colCFOP;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colNCM;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colCST;
    @FXML private TableColumn<TNFe.InfNFe.Det, String> colCEST;
    
    /**
     * Backing list for tblProdutos, cleared and refilled by carregarProdutos rather than replaced.
     */
    public final ObservableList<TNFe.InfNFe.Det> itens = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred with runLater so both steps run after initialize returns. Columns are
        // configured before data loads so the rows render through the cell factories.
        Platform.runLater(() -> {
            configurarTabela();
            carregarDados();
        });
    }

    /**
     * Runs the sections in sequence under one catch, so an exception in one section skips every
     * section after it. The client lookup and the JAXB parse catch their own errors and don't stop
     * the sequence.
     */
    private void carregarDados() {
        try {
            carregarInformacoesPrincipais();
            carregarDadosCliente();
            carregarValores();
            carregarImpostos();
            carregarInformacoesAdicionais();
            carregarProdutos();
            
        } catch (Exception ex) {
            Logger.getLogger(NFCEInfoController.class.getName()).log(Level.SEVERE, "Erro ao carregar dados", ex);
        }
    }

    /**
     * Requires a non-null situacao, since toUpperCase is called on it directly. A null modelo
     * shows 65, and a null contingency date shows a dash.
     */
    private void carregarInformacoesPrincipais() {
        lblNumero.setText(ns.getNumero());
        lblSerie.setText(ns.getSerie());
        lblModelo.setText(ns.getModelo() != null ? ns.getModelo() : "65");
        lblChave.setText(ns.getChave_acesso());
        lblNumPedido.setText(ns.getNum_pedido());
        
        String situacao = ns.getSituacao();
        lblSituacao.setText(situacao);
        
        // Define o status com cor apropriada
        lblStatusNota.setText(situacao.toUpperCase());
        // Case-insensitive match, so "AUTORIZADA" gets the same style as "Autorizada". Any value
        // other than the two named ones falls into the third style.
        if ("Autorizada".equalsIgnoreCase(situacao)) {
            lblStatusNota.setStyle("-fx-background-color: #27ae60; -fx-background-radius: 15; -fx-padding: 5 15 5 15;");
        } else if ("Cancelada".equalsIgnoreCase(situacao)) {
            lblStatusNota.setStyle("-fx-background-color: #e74c3c; -fx-background-radius: 15; -fx-padding: 5 15 5 15;");
        } else {
            lblStatusNota.setStyle("-fx-background-color: #f39c12; -fx-background-radius: 15; -fx-padding: 5 15 5 15;");
        }
        
        lblDataEmissao.setText(OUtils.formataData(ns.getDt_emissao()));
        lblDataContingencia.setText(ns.getData_contigencia() != null ? OUtils.formataData(ns.getData_contigencia()) : "-");
        // Only the exact string "2" maps to Homologação; "1", null or anything else shows
        // Produção.
        lblAmbiente.setText("2".equals(ns.getAmbiente()) ? "Homologação" : "Produção");
    }

    /**
     * Looks up the client name with a single-value query by id. Errors are logged as a warning and
     * stay inside this method, so the later sections still load.
     */
    private void carregarDadosCliente() {
        try {
            String nomeCliente = SessaoController.defaultDao.clienteService.CustomQueryString(
                "SELECT nome FROM cliente WHERE id_cliente = " + ns.getId_cliente()
            );
            // A null result, for example when no row matches the id, shows a fixed placeholder
            // instead of an empty label.
            lblCliente.setText(nomeCliente != null ? nomeCliente : "Cliente não informado");
            lblDocumentoCliente.setText("-");
            lblTelefoneCliente.setText(ns.getFone_cliente() != null ? ns.getFone_cliente() : "-");
            
        } catch (Exception ex) {
            lblCliente.setText("Erro ao carregar cliente");
            Logger.getLogger(NFCEInfoController.class.getName()).log(Level.WARNING, "Erro ao carregar dados do cliente", ex);
        }
    }

    private void carregarValores() {
        // Valores principais
        lblTotal.setText(formatarMoeda(ns.getValor_total_nota()));
        lblProdutos.setText(formatarMoeda(ns.getValor_total_produtos()));
        lblDescontos.setText(formatarMoeda(ns.getDesconto()));
        lblAcrescimos.setText(formatarMoeda(ns.getOutras_despesas()));
        
        // Frete e despesas
        lblFrete.setText(formatarMoeda(ns.getValor_frete()));
        lblSeguro.setText(formatarMoeda(ns.getValor_seguro()));
        lblOutrasDespesas.setText(formatarMoeda(ns.getOutras_despesas()));
        
        // Tributos
        lblTotalTributos.setText(formatarMoeda(ns.getValor_total_tributos()));
    }

    private void carregarImpostos() {
        // ICMS
        lblBaseICMS.setText(formatarMoeda(ns.getBase_calculo_icms()));
        lblValorICMS.setText(formatarMoeda(ns.getValor_icms()));
        lblBaseICMSST.setText(formatarMoeda(ns.getBase_calculo_icms_st()));
        lblValorICMSST.setText(formatarMoeda(ns.getValor_icms_st()));
        
        // Outros impostos
        lblTotalIPI.setText(formatarMoeda(ns.getValor_total_ipi()));
        lblTotalPIS.setText(formatarMoeda(ns.getTotal_pis()));
        lblTotalCOFINS.setText(formatarMoeda(ns.getTotal_cofins()));
        lblValorFCP.setText(formatarMoeda(ns.getValor_fcp()));
    }

    private void carregarInformacoesAdicionais() {
        lblProtocoloAutorizacao.setText(ns.getProtocolo_autorizacao() != null ? ns.getProtocolo_autorizacao() : "-");
        lblDataAutorizacao.setText(ns.getData_autorizacao() != null ? OUtils.formataData(ns.getData_autorizacao()) : "-");
        lblTipoEmissao.setText(ns.getTipo_emissao() != null ? ns.getTipo_emissao() : "Normal");
        lblInformacoes.setText(ns.getInformacoes_complementares() != null ? ns.getInformacoes_complementares() : "-");
    }

    /**
     * Loads the note's stored XML by id_nota_saida and parses it as a processed NF-e. A null or
     * empty XML leaves the table and the item count untouched. A parse failure is logged here.
     * Other runtime errors, such as a missing NFe element, reach the catch in carregarDados.
     */
    private void carregarProdutos() {
        try {
            String xml = SessaoController.defaultDao.xmlService.CustomQueryString(
                "SELECT xml FROM xml WHERE id_nota_saida = " + ns.getId_nota_saida()
            );
            
            if (xml != null && !xml.isEmpty()) {
                TNfeProc nfe = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
                // Clearing first keeps rows from a previous load from piling up in the shared
                // list.
                itens.clear();
                itens.addAll(nfe.getNFe().getInfNFe().getDet());
                tblProdutos.setItems(itens);
                // Pluralizes the count: 1 gives "1 item", 3 gives "3 itens", and 0 gives "0
                // itens".
                lblQuantidadeItens.setText(itens.size() + " " + (itens.size() == 1 ? "item" : "itens"));
            }
        } catch (JAXBException ex) {
            Logger.getLogger(NFCEInfoController.class.getName()).log(Level.SEVERE, "Erro ao carregar produtos", ex);
        }
    }

    /**
     * Each factory wraps a value taken from the row's Det in a new SimpleStringProperty. Cells
     * therefore don't update if the Det changes after it is shown.
     */
    private void configurarTabela() {
        colSequencia.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getNItem()));
        
        colProduto.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getProd().getXProd()));
        
        // The quantity string from the XML is normalized by formatarQuantidade before display.
        colQuantidade.setCellValueFactory(cellData -> 
            new SimpleStringProperty(formatarQuantidade(cellData.getValue().getProd().getQCom())));
        
        colUnidade.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getProd().getUCom()));
        
        // The unit price and line total are stored as strings in the XML. They are parsed into
        // BigDecimal so they can go through formatarMoeda.
        colValorUnitario.setCellValueFactory(cellData -> 
            new SimpleStringProperty(formatarMoeda(new BigDecimal(cellData.getValue().getProd().getVUnCom()))));
        
        colValorTotal.setCellValueFactory(cellData -> 
            new SimpleStringProperty(formatarMoeda(new BigDecimal(cellData.getValue().getProd().getVProd()))));
        
        colCFOP.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getProd().getCFOP()));
        
        colNCM.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getProd().getNCM()));
        
        // Coluna CST - obtendo dos impostos
        colCST.setCellValueFactory(cellData -> {
            // Imposto content is a list of JAXB elements holding several tax groups. The first
            // element whose value is an ICMS group is used, and null is passed on when a row has
            // none.
            TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) cellData.getValue().getImposto().getContent().stream()
                .map(m -> m.getValue())
                .filter(v -> v instanceof TNFe.InfNFe.Det.Imposto.ICMS)
                .findFirst()
                .orElse(null);
            return new SimpleStringProperty(obterCST(icms));
        });
        
        // Coluna CEST
        colCEST.setCellValueFactory(cellData -> 
            new SimpleStringProperty(cellData.getValue().getProd().getCEST()));
    }

    // Método auxiliar para obter CST do imposto ICMS
    private String obterCST(TNFe.InfNFe.Det.Imposto.ICMS icms) {
        // Checks the groups in a fixed order and returns the first non-null one. A missing ICMS
        // block, or one with no recognized group, gives an empty string.
        if (icms == null) return "";
        
        // The CST groups return the three-digit code of the origin and the CST stored in the XML;
        // the Simples Nacional groups return the CSOSN stored in the XML.
        if (icms.getICMS00() != null) return icms.getICMS00().getOrig() + icms.getICMS00().getCST();
        if (icms.getICMS10() != null) return icms.getICMS10().getOrig() + icms.getICMS10().getCST();
        if (icms.getICMS20() != null) return icms.getICMS20().getOrig() + icms.getICMS20().getCST();
        if (icms.getICMS30() != null) return icms.getICMS30().getOrig() + icms.getICMS30().getCST();
        if (icms.getICMS40() != null) return icms.getICMS40().getOrig() + icms.getICMS40().getCST();
        if (icms.getICMS51() != null) return icms.getICMS51().getOrig() + icms.getICMS51().getCST();
        if (icms.getICMS60() != null) return icms.getICMS60().getOrig() + icms.getICMS60().getCST();
        if (icms.getICMS70() != null) return icms.getICMS70().getOrig() + icms.getICMS70().getCST();
        if (icms.getICMS90() != null) return icms.getICMS90().getOrig() + icms.getICMS90().getCST();
        
        // Simples Nacional
        if (icms.getICMSSN101() != null) return icms.getICMSSN101().getCSOSN();
        // The Simples Nacional groups are only reached when none of the regular CST groups is set.
        if (icms.getICMSSN102() != null) return icms.getICMSSN102().getCSOSN();
        if (icms.getICMSSN201() != null) return icms.getICMSSN201().getCSOSN();
        if (icms.getICMSSN202() != null) return icms.getICMSSN202().getCSOSN();
        if (icms.getICMSSN500() != null) return icms.getICMSSN500().getCSOSN();
        if (icms.getICMSSN900() != null) return icms.getICMSSN900().getCSOSN();
        
        // Reached when the ICMS element holds only a group not listed above.
        return "";
    }

    /**
     * A null amount shows the fixed text "R$ 0,00". Any other value is formatted by
     * OUtils.formataParaMoeda.
     */
    private String formatarMoeda(BigDecimal valor) {
        return valor != null ? OUtils.formataParaMoeda(valor) : "R$ 0,00";
    }

    private String formatarQuantidade(String quantidade) {
        try {
            BigDecimal qtd = new BigDecimal(quantidade);
            // Removes trailing zeros, and toPlainString avoids scientific notation. For example,
            // "2.5000" gives "2.5", and "10.0000" gives "10" instead of "1E+1".
            return qtd.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            // A non-numeric or null quantity makes the BigDecimal constructor throw, so the raw
            // value is returned unchanged.
            return quantidade;
        }
    }
}
