package com.obdanix.controller.recebimento;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.MainApp;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * *
 * <br> Classe responsável pelo recebimento em dinheiro
 * <br> O método principal desta classe é o confirmar, que irá usar o recebimento do pedido utilizado no FechamentoContaController
 * <br>
 * Método de operar:
 * <br>O que este método faz?
 * <br> - Monta o totalizado dinamicamente de acordo com a digitação
 * <br> - permite o desconto e acréscimo informado na forma de recebimento
 * <br>Regras
 * <br> - informar valor acima de zero
 * <br> - Valor informado não pode ultrapassar 9 dígitos
 */
public class CaixaRecebimentoController implements Initializable {

    @FXML
    private Label iptTotal, lblTipoDescontoAcrescimo, iptValorDescontoAcrescimo, percentualDescontoAcrescimo;
    @FXML
    private TextField iptEntregue, iptTroco;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private HBox buttons, cardDescontoAcrescimo;
    @FXML
    private VBox vBoxGEral;
    public boolean spamming = false;
    public static FechamentoContaController fechamentoContaController;
    /**
     * Static fields are set by the opener before this screen loads; init() reads pedido, f and
     * fechamentoContaController at once, so a null there fails during FXML loading.
     */
    public static Mesa mesaReceber;
    public static Pedido pedido;
    public static Forma_quitacao f;
    /**
     * restante is given totalReceber while that is still null, so it stays null until calcular
     * meets an amount below the total.
     */
    private BigDecimal totalReceber,totalRecebido = new BigDecimal(BigInteger.ZERO),troco = new BigDecimal(BigInteger.ZERO),restante = totalReceber,valorRecebido = new BigDecimal(BigInteger.ZERO);
    BigDecimal valorCalculadoAcrescimoDesconto = new BigDecimal(BigInteger.ZERO), totalDoPedido = new BigDecimal(BigInteger.ZERO);
    private BooleanProperty aplicarDescontoAcrescimo = new SimpleBooleanProperty(false);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        initListeners();
        init();
    }

    private void initListeners() {
        for (Node n : conteudo.getChildren()) {
            n.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    Modulo.fecharJanela(iptEntregue.getScene());
                }
            });
        }
        // While the forma's adjustment is active, the amount can't be typed and the keypad is
        // hidden, so the customer pays exactly the adjusted total.
        iptEntregue.editableProperty().bind(aplicarDescontoAcrescimo.not());

        teclado.visibleProperty().bind(aplicarDescontoAcrescimo.not());

        buttons.getChildren().forEach(b -> {
            JFXButton button = (JFXButton) b;
            button.setOnAction(event -> {
                // Quick-value buttons add their face value to the current amount. Example: field
                // "R$ 1.250,00" plus button "R$ 50" becomes 1300.00.
                String value = button.getText().replace("R$ ", "");
                String output = value;
                if (iptEntregue.getText() != null && !iptEntregue.getText().isEmpty()) {
                    BigDecimal valorInformado = new BigDecimal(iptEntregue.getText().replace("R$ ", "").replace(".", "").replace(",", "."));
                    BigDecimal novoValor = valorInformado.add(new BigDecimal(value));
                    output = novoValor.toString();
                }
                iptEntregue.setText(OUtils.formataParaMoeda(new BigDecimal(output)));
            });
        });
        // Deferred because the scene does not exist yet while initialize runs.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = iptTotal.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CaixaRecebimentoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        //Faz o calculo enquanto são digitados numeros no campo Valor Pago
        iptEntregue.textProperty().addListener((observable, oldValue, newValue) -> {
            calcular(newValue);
        });
        Platform.runLater(() -> {
            Stage stage = (Stage) iptEntregue.getScene().getWindow();

            // Closing by the window frame must release the recebimentoEmAndamento lock as
            // sairRecebimento does, or the caller stays blocked.
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if (CaixaRecebimentoController.fechamentoContaController != null) {
                    CaixaRecebimentoController.fechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });
    }

    public void init() {
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        // totalDoPedido is taken before any acréscimo or desconto of the forma is applied, so
        // iptTotal shows the amount still open without that adjustment.
        totalDoPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
        // The forma's percentage is applied only to a pedido with nothing received and no desconto
        // or acréscimo yet, so the adjustment is never stacked on a later partial payment.
        if (f.getPercentual_acrescimo_desconto() != null && f.getPercentual_acrescimo_desconto().doubleValue() > 0
                && pedido.getValor_recebido().doubleValue() <= 0
                && pedido.getDesconto().doubleValue() <= 0
                && pedido.getAcrescimo().doubleValue() <= 0) {

            // Example: total 200.00 with 5% gives 200.00 × 0.05 = 10.00. The division uses
            // DECIMAL32 (7 significant digits), so long percentages are rounded.
            valorCalculadoAcrescimoDesconto = pedido.getTotal_pedido().multiply(f.getPercentual_acrescimo_desconto().divide(new BigDecimal(100), MathContext.DECIMAL32));
            // Valor do desconto/acréscimo da forma
            iptValorDescontoAcrescimo.setText(OUtils.formataParaMoeda(valorCalculadoAcrescimoDesconto));
            // Any value other than "A" is treated as a desconto.
            if (f.getAcrescimo_desconto().equals("A")) {
                lblTipoDescontoAcrescimo.setText("Acréscimo da Forma");
                // Only the in-memory pedido is changed here; it is persisted only in confirmar,
                // for a full payment.
                pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorCalculadoAcrescimoDesconto));
            } else {
                lblTipoDescontoAcrescimo.setText("Desconto da Forma");
                pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorCalculadoAcrescimoDesconto));
            }
            percentualDescontoAcrescimo.setText(OUtils.formataParaMoeda(f.getPercentual_acrescimo_desconto()) + "%");
            cardDescontoAcrescimo.setVisible(true);
            aplicarDescontoAcrescimo.set(true);
        } else {
            cardDescontoAcrescimo.setVisible(false);
            aplicarDescontoAcrescimo.set(false);
        }
        // This repeats the guard above so the card and flag end up hidden and off even when the
        // percentage branch was entered.
        if (pedido.getValor_recebido().doubleValue() > 0 || pedido.getAcrescimo().doubleValue() > 0 || pedido.getDesconto().doubleValue() > 0) {
            cardDescontoAcrescimo.setVisible(false);
            aplicarDescontoAcrescimo.set(false);
        }
        // This is read after the adjustment, so with the example above and nothing received the
        // amount to receive is 210.00 (acréscimo) or 190.00 (desconto).
        totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The text is set on a later pulse so the listener added in initListeners fires
                // calcular with totalReceber already assigned.
                iptEntregue.setText(OUtils.formataParaMoeda(totalReceber));
            }

        });
        iptEntregue.requestFocus();
        iptEntregue.selectAll();
        MaskFieldUtil.monetaryField(iptEntregue);
        iptTotal.setText(OUtils.formataParaMoeda(totalDoPedido));
        iptTroco.setText(OUtils.formataParaMoeda(troco));
        mesaReceber = fechamentoContaController.mesaReceber;
    }

    //Metodo que calcula o troco e os valores restantes conforme digitados no campo "Valor Pago"
    private void calcular(String newValue) {
        // With length above zero the isEmpty branch below can never run; an empty field skips the
        // whole calculation.
        if (newValue.length() > 0) {
            try {
                //Adiciona 0.00 caso a variavel esteja vazia
                if (newValue.isEmpty()) {
                    newValue = "0.00";
                }
                //Tratamento da String newValue
                String calc = newValue.replace(".", "");
                calc = calc.replace(",", ".").replace("R$", "").trim();
                //Converte a String calc para BigDecimal
                BigDecimal valorDigitado = new BigDecimal(calc);
                // compareTo ignores scale, so 50.0 and 50.00 count as equal and give zero change.
                int saida = valorDigitado.compareTo(totalReceber);//-1 menor 0 igual 1 maior
                //Verifica se o valor digitado cobre o total,se for menor,calcula o restante
                if (saida == 1 || saida == 0) {
                    //Calcula o troco passando o valor digitado em "Valor Recebido" e o valor total
                    troco = valorDigitado.subtract(totalReceber, MathContext.DECIMAL128);
                    //Seta o troco no TextField Apropriado
                    iptTroco.setText(OUtils.formataParaMoeda(troco));
                    //Atualiza o Valor Recebido
                    totalRecebido = totalRecebido.subtract(troco);
                } else {
                    //Calcula o restante que esta faltando para pagar o pedido
                    restante = totalReceber.subtract(valorDigitado);
                    //Atualiza o Valor Recebido com o que o cliente está entregando
                    totalRecebido = totalRecebido.subtract(valorDigitado);
                    //Zera o campo troco pois o usuario não gerou troco
                    iptTroco.setText(OUtils.formataParaMoeda(new BigDecimal(BigInteger.ZERO)));
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
            //Converte a String newValue para BigDecimal para a var valorRecebido
            valorRecebido = new BigDecimal(newValue.replace("R$ ", "").replace(".", "")
                    .replace(",", ".").replace(" ", "").trim());
        }
    }

    //Botao Confirmar
    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            try {
                //Captura o valor que o cliente está entregando
                BigDecimal valEntregue = OUtils.moneyToBigDecimal(iptEntregue.getText());
                // The amount is limited to 9 significant digits, as the class rule states;
                // 1234567.89 already has 9.
                if (valEntregue.precision() > 9) {
                    Mensagem.mensagemAlerta("Informe um valor válido!");
                    return;
                }
                // A zero amount is refused here, with the window still open, so the user can
                // type the value and confirm again.
                if (valEntregue.doubleValue() <= 0) {
                    Mensagem.mesagemAlerta("Informe um valor acima de zero!", conteudo.getScene().getWindow());
                    return;
                }
                // spamming is never reset, so this instance accepts only one confirmation; the
                // window is closed before the thread starts anyway.
                if (!spamming) {
                    spamming = true;
                    //Captura o troco se houver
                    BigDecimal valtroco = OUtils.moneyToBigDecimal(iptTroco.getText());
                    // Done here on the JavaFX thread; the thread below updates the loading panel
                    // through Platform.runLater.
                    btnConfirmar.setDisable(true);
                    Modulo.fecharJanela(iptEntregue.getScene());
                    fechamentoContaController.threadLoading = new Thread(() -> {
                        Platform.runLater(() -> {
                            fechamentoContaController.lblThread.setText("Recebendo Valores");
                            fechamentoContaController.anchorThread.setVisible(true);
                        });
                        try {
                            if (valEntregue.doubleValue() > 0) {
                                // Comparison is done in double; amounts at or above the open total
                                // are treated as full payment.
                                if (valEntregue.doubleValue() >= totalReceber.doubleValue()) {
                                    //Executa o recebimento um pedido completo
                                    if (aplicarDescontoAcrescimo.get() && valorCalculadoAcrescimoDesconto.doubleValue() > 0 && f.getPercentual_acrescimo_desconto() != null && f.getPercentual_acrescimo_desconto().doubleValue() > 0) {

                                        if (f.getAcrescimo_desconto().equals("A")) {
                                            pedido.setAcrescimo(valorCalculadoAcrescimoDesconto);
                                        } else {
                                            pedido.setDesconto(valorCalculadoAcrescimoDesconto);
                                        }
                                        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                                    }
                                    fechamentoContaController.Receber(mesaReceber, pedido, f, valEntregue, valtroco, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);
                                    fechamentoContaController.finalizarPedido();

                                } else {
                                    //Executa o recebimento parcial do pedido
                                    fechamentoContaController.Receber(mesaReceber, pedido, f, valEntregue, valtroco, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Parcial", null, null);
                                }
                            } else {
                                // A zero value is refused before the thread starts, so this
                                // branch is not reached from the button; it releases the bill
                                // closing for a new try.
                                fechamentoContaController.recebimentoEmAndamento = false;
                                Mensagem.mesagemAlerta("Informe um valor acima de zero!", conteudo.getScene().getWindow());
                            }
                            Platform.runLater(() -> {
                                fechamentoContaController.anchorThread.setVisible(false);

                            });
                        } catch (Exception e) {
                            LogUtils.error(e);
                            // The window is closed already: release the bill closing and tell
                            // the operator the payment was not recorded.
                            fechamentoContaController.recebimentoEmAndamento = false;
                            Mensagem.mensagemErro("Erro ao efetuar o recebimento: " + e.getMessage());
                            Platform.runLater(() -> {
                                fechamentoContaController.anchorThread.setVisible(false);
                            });
                        } finally {
                            // The finally hides the loading panel on every path, so the try and
                            // catch calls are redundant but harmless.
                            Platform.runLater(() -> {
                                fechamentoContaController.anchorThread.setVisible(false);
                            });
                        }
                    });
                    fechamentoContaController.threadLoading.setName("Recebimetno em Dinheiro");
                    // Daemon, so a pending receipt does not keep the JVM alive at exit.
                    fechamentoContaController.threadLoading.setDaemon(true);
                    fechamentoContaController.threadLoading.start();
                }

            } catch (NumberFormatException e) {
                Mensagem.mesagemAlerta("Ocorreu um erro ao tentar converter a moeda.\nVerifique o formato!", conteudo.getScene().getWindow());
            }
        } else {
            Mensagem.mesagemErroNoPalco("Você não tem caixa aberto!", iptEntregue.getScene());
        }

    }

    //Botao Limpar
    @FXML
    private void limpar(ActionEvent event) {
        // calcular runs with "0.00" before the field is cleared, so the change is reset to zero;
        // the empty text then skips calculation.
        calcular("0.00");
        iptEntregue.setText("");
    }
    //Se o campo estiver em foco e for precionado "ENTER" este metodo sera chamado

    @FXML
    private void confirmaRecebimentoEnter(KeyEvent event) throws IOException {
        if (event.getCode() == KeyCode.ENTER) {
            if (!btnConfirmar.isDisable()) {
                // ENTER asks for confirmation first, while the button calls confirmar directly.
                if (MetreMessage.dialogConfirm("Atenção", "Confirma o recebimento no valor de " + iptEntregue.getText() + "?", null, iptEntregue.getScene().getWindow())) {
                    confirmar(new ActionEvent());
                    btnConfirmar.setDisable(spamming);
                } else {
                    iptEntregue.requestFocus();
                    iptEntregue.selectAll();
                }
            }
        }
    }

    @FXML
    private void sairRecebimento(ActionEvent event) {
        if (CaixaRecebimentoController.fechamentoContaController != null) {
            CaixaRecebimentoController.fechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(iptEntregue.getScene());
    }

    @FXML
    public void excluirDescontoAcrescimo(ActionEvent ae) {
        if (!MetreMessage.dialogConfirm("Atenção!", "Confirma a remoção?", null, conteudo.getScene().getWindow())) {
            return;
        }
        cardDescontoAcrescimo.setVisible(false);
        aplicarDescontoAcrescimo.set(false);
        // Reverses exactly the adjustment applied in init, using the same stored amount, before it
        // is zeroed; a second removal then changes nothing.
        if (f.getAcrescimo_desconto().equals("A")) {
            pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorCalculadoAcrescimoDesconto));
        } else {
            pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorCalculadoAcrescimoDesconto));
        }
        valorCalculadoAcrescimoDesconto = new BigDecimal(BigInteger.ZERO);
        // Shows totalDoPedido, which never included the adjustment, so the label keeps its value.
        iptTotal.setText(OUtils.formataParaMoeda(totalDoPedido));
        // Recomputed so a later confirmar compares against the unadjusted total, and the change
        // recalculated for the amount in the field; the field is editable again through the
        // binding.
        totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
        calcular(iptEntregue.getText());
    }
}
