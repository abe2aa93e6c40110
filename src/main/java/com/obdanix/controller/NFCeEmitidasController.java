/*
 * Lists issued NFC-e notes in two tabs, normal and contingency, and sends each button or mouse
 * action either to the NFCeEmitidasView helper built in initialize or to a window opened through
 * Modulo. Table selection is the shared state. The XML, print and info actions read the selected
 * Nota_saida, load its stored XML from the xml table by id_nota_saida, and pass it to NFCEUtil or
 * to an external editor. Two static flags reach across windows: transmitir opens the transmission
 * screen on load, and a hidden ten-click gesture sets SessaoController.reprocessarNFCE.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTabPane;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.NFCeEmitidasView;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

import javax.xml.bind.JAXBException;

public class NFCeEmitidasController extends NFCeEmitidasOrderController implements Initializable {

    /**
     * Static, so every instance shares it. When it is true at load time, initialize opens the
     * contingency transmission window without a button press.
     */
    public static Boolean transmitir = false;

    /**
     * Created in initialize with this controller, so every handler that delegates to it must run
     * after FXML loading has finished.
     */
    public NFCeEmitidasView ceEmitidasView;

    @FXML
    public FontAwesomeIconView iconReprocessar;

    @FXML
    public JFXTabPane abaSystem;
    @FXML
    public ToggleGroup filter;
    @FXML
    public Tab tabNormais;
    @FXML
    public TableView<Nota_saida> tblNotasNormais;
    @FXML
    public TableColumn<Nota_saida, String> colNormalNumero;
    @FXML
    public TableColumn<Nota_saida, String> colSerie;
    @FXML
    public TableColumn<Nota_saida, String> colPedido;
    @FXML
    public TableColumn<Nota_saida, String> colNormalCliente;
    @FXML
    public TableColumn<Nota_saida, String> colNormalStatus;
    @FXML
    public TableColumn<Nota_saida, String> colNormalAmbiente;
    @FXML
    public TableColumn<Nota_saida, String> colNormalTotal;

    @FXML
    public Tab tabContigencia;
    @FXML
    public TableView<Nota_saida> tblNotasContigencia;
    @FXML
    public JFXButton btnTransmitir;
    @FXML
    public JFXButton btnCancelarNota;
    @FXML
    public JFXButton btnInutilizar;
    @FXML
    public TableColumn<Nota_saida, String> colContigenciaNumero;
    @FXML
    public TableColumn<Nota_saida, String> colContigenciaSerie;
    @FXML
    public TableColumn<Nota_saida, String> colContigenciaCliente;
    @FXML
    public TableColumn<Nota_saida, VBox> colContigenciaPedido;
    @FXML
    public TableColumn<Nota_saida, String> colContigenciaEmissao;
    @FXML
    public TableColumn<Nota_saida, String> colContigenciaValor;
    @FXML
    public TableColumn<Nota_saida, VBox> colDatas;

    @FXML
    public Label lblNumero;
    @FXML
    public Label lblCliente;
    @FXML
    public Label lblModelo;
    @FXML
    public Label lblChave;
    @FXML
    public Label lblEmissao;
    @FXML
    public Label lblAcrescimos;
    @FXML
    public Label lblDescontos;
    @FXML
    public Label lblTotal;
    @FXML
    public Label lblDataEnvioContigencia;
    @FXML
    public Label lblMotivo;
    @FXML
    public Label lblUltimaTentativa;
    @FXML
    public VBox gridRight;
    @FXML
    public HBox gridContigencia;
    @FXML
    public Label lblDigitacao;
    @FXML
    public Label lblTransmissao;
    public Label lblAvisoCancelamento;

    @FXML
    public JFXRadioButton cbNumero;
    @FXML
    public JFXRadioButton cbID;
    @FXML
    public JFXRadioButton cbDia;
    @FXML
    public JFXRadioButton cbDiaContigencia;
    @FXML
    public JFXTextField iptFiltro;
    @FXML
    public Region region;

    @FXML
    public JFXButton btnReimprimir;
    @FXML
    public JFXButton btnReimprimir1;

    @FXML
    private JFXButton btnTransmitirContigencia;

    @FXML
    private JFXButton btnInfo;

    @FXML
    private JFXButton btnImportar;

    @FXML
    public JFXTextField iptFiltro1;

    @FXML
    private JFXButton btnConsultar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ceEmitidasView = new NFCeEmitidasView(this);
        // Several rows can be selected in the normal table, but the print, XML and info handlers
        // call getSelectedItem, which gives only one of them.
        tblNotasNormais.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        tblNotasContigencia.setOnMousePressed((MouseEvent event) -> {
            // A primary-button double press on a contingency row sends that note, just like
            // enviaNotaContigencia.
            if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
                System.out.println("ENVIA CONTIGENCIA");
                ceEmitidasView.enviarNFCeContigencia();
            }
        });

        // Any change to the item list of tblPedidosAguardando reloads the view's data through
        // startData.
        tblPedidosAguardando.getItems().addListener((ListChangeListener) c -> {
            ceEmitidasView.startData();
        });

        // Deferred with runLater because transmitirContigencias reads iptFiltro.getScene(), and
        // the scene is still null while the FXML loader is calling initialize.
        Platform.runLater(() -> {
            if (NFCeEmitidasController.transmitir) {
                transmitirContigencias(new ActionEvent());
            }
        });

    }

    /**
     * Counts presses on the reprocess icon for ativarReprocessar. It is never reset.
     */
    int contadorClick = 0;

    @FXML
    public void enviaNotaContigencia(ActionEvent event) {
        System.out.println("ENVIA CONTIGENCIA");
        ceEmitidasView.enviarNFCeContigencia();
    }

    @FXML
    public void cancelarNota(ActionEvent event) {
        ceEmitidasView.cancelarNFCe();
    }

    @FXML
    public void inutilizarNotas(ActionEvent event) {
        // The filter field is used only to find the owner window for the new dialog.
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/InutilizarNFCeFXML.fxml"), iptFiltro.getScene().getWindow());
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        ceEmitidasView.pesquisarNotas();
    }

    @FXML
    private void reimprimir(ActionEvent event) throws JAXBException {

        // With no selection, ns is null and is passed to reimprimirNota as it is.
        Nota_saida ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        NFCEUtil.reimprimirNota(ns);
    }

    @FXML
    private void pegarXML(ActionEvent ae) {
        Nota_saida ns = null;
        // The note comes from the tab that is showing. If that tab has no selected row, the method
        // returns without any message.
        if (tabContigencia.isSelected() && tblNotasContigencia.getSelectionModel().getSelectedItem() != null) {
            ns = tblNotasContigencia.getSelectionModel().getSelectedItem();
        } else if (tabNormais.isSelected() && tblNotasNormais.getSelectionModel().getSelectedItem() != null) {
            ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        } else {
            return;
        }

        if (ns != null) {
            try {
                String sql = "SELECT xx.xml FROM xml xx WHERE xx.id_nota_saida = " + ns.getId_nota_saida();
                String xml = SessaoController.defaultDao.xmlService.CustomQueryString(sql);

                // A null or blank result stops here with a warning, so the dialog below always has
                // text to work with.
                if (xml == null || xml.trim().isEmpty()) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, "XML não encontrado para esta nota.", ButtonType.OK);
                    alert.showAndWait();
                    return;
                }

                // Perguntar se quer formatado
                Alert confirm = new Alert(Alert.AlertType.CONFIRMATION);
                confirm.setTitle("Abrir XML");
                confirm.setHeaderText("Deseja abrir o XML formatado?");
                confirm.setContentText("Escolha 'Sim' para abrir formatado ou 'Não' para abrir bruto.");

                ButtonType buttonSim = new ButtonType("Sim");
                ButtonType buttonNao = new ButtonType("Não");
                ButtonType buttonCancelar = new ButtonType("Cancelar", ButtonBar.ButtonData.CANCEL_CLOSE);

                // Replaces the default buttons. Cancelar carries CANCEL_CLOSE, so closing the
                // dialog window counts as that choice.
                confirm.getButtonTypes().setAll(buttonSim, buttonNao, buttonCancelar);

                confirm.showAndWait().ifPresent(response -> {
                    // Cancelar ends here. Não falls through with the raw text unchanged, and Sim
                    // formats it first.
                    if (response == buttonCancelar) return;

                    try {
                        // xml is captured by the lambda and must stay effectively final, so the
                        // chosen version goes into a separate local.
                        String xmlFinal = xml;
                        if (response == buttonSim) {
                            // Formatar usando OUtils
                            try {
                                xmlFinal = OUtils.formatarXML(xml);
                            } catch (Exception formatError) {
                                // A formatting failure shows its message and opens nothing; it
                                // does not fall back to the raw XML.
                                Alert alertErro = new Alert(Alert.AlertType.ERROR, "Erro ao formatar XML: " + formatError.getMessage(), ButtonType.OK);
                                alertErro.showAndWait();
                                return;
                            }
                        }

                        // Criar arquivo temporário
                        File tempFile = File.createTempFile("nota_saida_", ".xml");
                        // The temp file lasts until the JVM exits, so the editor launched below
                        // can still read it after this handler returns.
                        tempFile.deleteOnExit();

                        // try-with-resources flushes and closes the writer before the editor
                        // starts, so the editor sees the full content.
                        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile))) {
                            writer.write(xmlFinal);
                        }

                        // Abrir no Notepad
                        Runtime.getRuntime().exec(new String[]{"notepad.exe", tempFile.getAbsolutePath()});

                    } catch (IOException ex) {
                        // This catch covers creating the temp file, writing it and launching the
                        // editor.
                        ex.printStackTrace();
                        Alert alert = new Alert(Alert.AlertType.ERROR, "Erro ao abrir XML: " + ex.getMessage(), ButtonType.OK);
                        alert.showAndWait();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR, "Erro ao abrir XML: " + e.getMessage(), ButtonType.OK);
                alert.showAndWait();
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, "Selecione uma nota antes de tentar abrir o XML.", ButtonType.OK);
            alert.showAndWait();
        }
    }



    @FXML
    private void imprimirView(ActionEvent event) throws JAXBException {
        // Only the normal-notes table is read, even when the contingency tab is showing.
        Nota_saida ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        if (ns == null) {
            MetreMessage.dialogAlert("Selecione uma nota!", region, null);
            return;
        }

        //CARREGA TODOS OS DADOS DA NOTA
        // An imported note has no order; it is printed from its XML alone.
        Pedido p = ns.getNum_pedido() == null ? null : SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

        // An imported note has a null num_pedido, which leaves both p and itens null, and
        // ImprimirNFCe receives nulls for them. A non-numeric num_pedido makes Integer.parseInt
        // throw NumberFormatException, which this method does not catch.
        Pedido_item pedidoItem = new Pedido_item();
        // ItensMontagensRegistradosCancelados receives both the items loaded for the order and the
        // order itself.
        List<Pedido_item> itens = p == null ? null : pedidoItem.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        String xml = SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = " + ns.getId_nota_saida());
        // Only null is rejected here. pegarXML also rejects blank text.
        if (xml == null) {
            MetreMessage.dialogAlert("XML não encontrado para esta nota.", region, null);
            return;
        }

        if (!new File(xml).exists()) {
            try {
                // Saves a copy under DIR_XML_NFCE named by note number, so number 123 gives
                // NFCE_123.xml. A write failure is only logged, and printing goes on.
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + "NFCE_" + ns.getNumero() + ".xml"), xml.getBytes());
            } catch (IOException ex) {
                Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String url = "";

        // Parsed outside the try below, so a failure here leaves the method instead of being
        // logged.
        TNfeProc nfe = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);

        try {
            // Receives the note's stored QR code, an empty url, the order and items (null for
            // notes with no order), and the raw XML. Any exception during printing is only logged.
            NFCEUtil.ImprimirNFCe(ns.getQr_code(), url, nfe, p, itens, xml, true, true, null);
        } catch (Exception ex) {
            Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void transmitirContigencias(ActionEvent event) {
        // The owner window comes from iptFiltro's scene, which is why initialize defers the
        // automatic call.
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/TransmissaoNFCeFXML.fxml"), iptFiltro.getScene().getWindow(), region);
    }

    @FXML
    private void informacaoInfo(ActionEvent event) {
        // The info window opens before NFCEInfoController.ns is set. If neither visible table has
        // a selection, ns keeps whatever note it held before.
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/NFCEInfoFXML.fxml"), iptFiltro.getScene().getWindow());
        if (tblNotasNormais.getSelectionModel() != null && tblNotasNormais.getSelectionModel().getSelectedItem() != null && tabNormais.isSelected()) {
            NFCEInfoController.ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        } else if (tblNotasContigencia.getSelectionModel() != null && tblNotasContigencia.getSelectionModel().getSelectedItem() != null && tabContigencia.isSelected()) {
            NFCEInfoController.ns = tblNotasContigencia.getSelectionModel().getSelectedItem();
        }

    }

    @FXML
    private void importarNFCe(ActionEvent event) {
        try {
            // The entered password must be one of SessaoController.senhasAdministradores. A
            // mismatch shows an alert, and the import window is not opened.
            String senha = MetreMessage.dialogPassword("Digite a senha de ADMINISTRADOR!", region, true);
            if (!SessaoController.senhasAdministradores.contains(senha)) {
                MetreMessage.dialogAlert("Senha inválida", region, iptFiltro.getScene().getWindow());
                return;
            }
            Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ImportarNFCEFXML.fxml"), iptFiltro.getScene().getWindow(), region);
        } catch (Exception e) {
            // Any exception from the password dialog or from opening the window is only printed.
            e.printStackTrace();
        }
    }

    @FXML
    private void consultarSituacao(ActionEvent event) {
        ceEmitidasView.consultarSituacao();
    }

    @FXML
    private void ativarReprocessar(MouseEvent event) {
        contadorClick++;
        // Uses ==, so only the tenth click turns reprocessing on. Later clicks keep raising the
        // counter but do nothing else.
        if (contadorClick == 10) {
            System.out.println("ATivou reprocessar");
            SessaoController.windowsMensagens.info("Reprocessar NFC-e Ativo", "Reprocessar NFC-e Ativo");
            // A session-wide flag, so it stays set for other screens after this one closes. The
            // icon fill then changes to a fixed color as visible feedback.
            SessaoController.reprocessarNFCE = true;
            iconReprocessar.setFill(Paint.valueOf("02B022"));
        }
    }

}
