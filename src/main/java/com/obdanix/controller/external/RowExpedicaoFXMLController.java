/*
 * Fills one row of the expedição list with a delivery order and keeps its elapsed and countdown
 * times current. `carregar` fills the labels, moves the row's `RowControllerRegistry` entry to the
 * new order id, and starts periodic tasks on a two-thread pool shared by every row. One task shows
 * the time since the order was opened, and a second, only for scheduled orders, counts down to the
 * scheduled time. The tasks run off the FX thread and post label changes through
 * `Platform.runLater` only when the text changes. `stopTimers` and `cleanup` act on one row, while
 * `shutdownExecutor` stops the pool for all rows, after which no row can schedule tasks again.
 */
package com.obdanix.controller.external;

import com.rallato.controllers.RowControllerRegistry;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class RowExpedicaoFXMLController implements Initializable {

    /**
     * A single pool serves every row instance, so two threads run the ticks of all visible rows.
     */
    private static final ScheduledExecutorService SHARED_EXECUTOR = Executors.newScheduledThreadPool(2);

    // Cache de strings constantes
    private static final String CACHE_RETIRADA = "RETIRADA EM LOJA!";
    private static final String CACHE_ENVIAR_NOTA = " (Enviar Nota)";
    private static final String CACHE_AGENDADO = "Agendado ";
    private static final String CACHE_ENTREGA_NORMAL = "Entrega Normal - Taxa ";

    // Cache de cores do semáforo
    private static final String STYLE_ATRASO = "-fx-background-color: #dc4238; -fx-background-radius: 8px;";
    private static final String STYLE_NORMAL = "-fx-background-color: #48a5ea; -fx-background-radius: 8px;";

    private static final double EXPANDED_HEIGHT = 120.0;
    private static final double COLLAPSED_HEIGHT = 0.0;

    // Intervalo dos timers em segundos
    private static final long TIMER_INTERVAL_SEC = 60L;

    @FXML
    private Label lblNome, lblidMetre, lblFone, lblEndereco, lblFormaQuitacao, lblNumeroPedido;
    @FXML
    private Label lblValorImportado, lblPedidoImportado, lblHoraPedido, lblHoraAgendada;
    @FXML
    private Label lblTimeEntrega, lblTime, labelDescontos, labelDescontos1;
    @FXML
    private HBox boxAgendado, boxDescontoCliente, row;
    @FXML
    public VBox vboxCliente;
    @FXML
    public VBox vinfo;
    @FXML
    public VBox infoMore;

    // Propriedades e estado
    private final BooleanProperty expanded = new SimpleBooleanProperty(false);
    /**
     * Reused by the setup methods, each of which resets its length to 0 first. `cleanup` nulls it,
     * so a cleaned-up controller cannot be loaded again.
     */
    private StringBuilder stringBuilder = new StringBuilder(200);

    // Timers agendados
    private ScheduledFuture<?> mainTimerTask;
    private ScheduledFuture<?> agendamentoTimerTask;

    private Pedido currentPedido;
    /**
     * Matches what `calcTime` returns for an order with no opening date, so such an order never
     * posts a label update.
     */
    private String cachedTimeString = "Há\n00:00";
    private String cachedAgendamentoString = "";
    private boolean isDirty = true;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        initializeInfoMore();
    }

    private void setupExpandedListener() {
        expanded.addListener((obs, old, newVal) -> animateExpansion(newVal));
    }

    private void initializeInfoMore() {
        setInfoMoreHeight(false);
    }

    private void animateExpansion(boolean expand) {
        setInfoMoreHeight(expand);
    }

    /**
     * Collapsed rows are 76 px high and expanded rows 150 px, with the extra panel shown only when
     * expanded.
     */
    private void setInfoMoreHeight(boolean expand) {
        infoMore.setVisible(expand);
        // Ajustar altura quando expandido
        row.setPrefHeight(expand ? 150 : 76);
    }

    public void carregar(Pedido pedido) {
        // Passing the same order again, by `Pedido.equals`, changes nothing and leaves the running
        // timers alone. Timers are stopped before `currentPedido` is swapped.
        if (pedido != null && !pedido.equals(currentPedido)) {
            stopTimers();

            // Remover do registro anterior
            if (currentPedido != null) {
                RowControllerRegistry.unregisterController(currentPedido.getId_pedido());
            }

            currentPedido = pedido;

            // Registrar novo controller
            RowControllerRegistry.registerController(pedido.getId_pedido(), this);

            isDirty = true;

            setupAllInfo(pedido);
            startOptimizedTimers();
        }
    }

    private void setupAllInfo(Pedido pedido) {
        setupBasicInfo(pedido);
        setupClientInfo(pedido);
        setupPaymentInfo(pedido);
        setupDateTimeInfo(pedido);
        setupDiscountInfo(pedido);
        setupDeliveryInfo(pedido);
    }

    private void setupBasicInfo(Pedido pedido) {
        lblNumeroPedido.setText("#" + montarNumeroPedido(pedido));
        String idMetre = "#" + pedido.getId_pedido();
        lblidMetre.setText(idMetre);
        // When the displayed number equals the id, the separate id label is removed from `vinfo`.
        // For example, id 123 with no `num_pedido` shows "#123" and drops the label. Nothing
        // re-adds it for later orders.
        if (montarNumeroPedido(pedido).equals(pedido.getId_pedido().toString()) && vinfo.getChildren().contains(lblidMetre)) {
            vinfo.getChildren().remove(lblidMetre);
        }
        lblValorImportado.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        String pedidoImportado = montarNumeroPedidoImportado(pedido);
        // The imported-number label is likewise removed only while it is still present. Once
        // removed, later text updates leave it off screen.
        if(pedidoImportado.isEmpty() && vinfo.getChildren().contains(lblPedidoImportado)){
            vinfo.getChildren().remove(lblPedidoImportado);
        }else {
            lblPedidoImportado.setText(pedidoImportado);
        }
    }

    private void setupClientInfo(Pedido pedido) {
        stringBuilder.setLength(0);
        stringBuilder.append(pedido.getNome());
        if (hasDocumento(pedido)) {
            stringBuilder.append(CACHE_ENVIAR_NOTA);
        }
        lblNome.setText(stringBuilder.toString());
        lblFone.setText(pedido.getNumero_telefone());
        lblEndereco.setText(montarEndereco(pedido));
    }

    private void setupPaymentInfo(Pedido pedido) {
        stringBuilder.setLength(0);
        stringBuilder.append(pedido.getForma_pagamento());
        if (pedido.getLevar_troco()) {
            stringBuilder.append(" - Troco para: ")
                    .append(OUtils.formataParaMoeda(pedido.getTroco_para()))
                    .append(" : (").append(OUtils.formataParaMoeda(pedido.getValor_troco())).append(")");
        }
        // The observation is appended only for orders whose origin is `TESTE`.
        if (isTestOrder(pedido) && pedido.getObservacao() != null) {
            stringBuilder.append(" - OBS: ").append(pedido.getObservacao());
        }
        lblFormaQuitacao.setText(stringBuilder.toString());
    }

    private void setupDateTimeInfo(Pedido pedido) {
        lblHoraPedido.setText(OUtils.formataDataTime(pedido.getDt_abertura()));
    }

    private void setupDiscountInfo(Pedido pedido) {
        if (pedido.getDesconto_app_origem() != null) {
            String desconto = pedido.getDesconto_app_origem().replace("MERCHANT", "Loja");
            labelDescontos.setText(desconto);
        } else {
            labelDescontos.setText("");
        }
        BigDecimal descontoCliente = pedido.getDesconto_cliente();
        BigDecimal desconto = pedido.getDesconto();

        // The sum of both discounts decides whether the label appears, but the amount shown is
        // `desconto` alone.
        descontoCliente = descontoCliente.add(desconto);

        if (descontoCliente.doubleValue() > 0) {
            labelDescontos1.setText(OUtils.formataParaMoeda(desconto));
        } else {
            labelDescontos1.setText("");
        }
    }

    private void setupDeliveryInfo(Pedido pedido) {
        stringBuilder.setLength(0);
        // The countdown label stays hidden unless the order is scheduled.
        lblTimeEntrega.setVisible(false);

        // A scheduled time takes precedence over pickup, which takes precedence over normal
        // delivery. An `INDOOR` order then replaces the text entirely, and the courier name is
        // appended in every case. For example, indoor table 7 with a courier gives "ENTREGA7
        // (name)".
        if (pedido.getDt_agendamento() != null) {
            stringBuilder.append(CACHE_AGENDADO)
                    .append(OUtils.formataDataTime(pedido.getDt_agendamento()));
            lblTimeEntrega.setVisible(true);
        } else if (pedido.getRetirada()) {
            stringBuilder.append("RETIRADA");
        } else {
            stringBuilder.append(CACHE_ENTREGA_NORMAL)
                    .append(OUtils.formataParaMoeda(pedido.getTaxa_entrega()));
        }

        if (isIndoorOrder(pedido)) {
            stringBuilder.setLength(0);
            stringBuilder.append("ENTREGA").append(pedido.getNumeromesa());
        }

        if (pedido.getId_colaborador_entregador() != null) {
            stringBuilder.append("  (").append(pedido.getNome_entregador()).append(")");
        }

        lblHoraAgendada.setText(stringBuilder.toString());
    }

    private void startOptimizedTimers() {
        // An initial delay of 0 makes the first tick run immediately on a pool thread.
        mainTimerTask = SHARED_EXECUTOR.scheduleAtFixedRate(
                this::updateTimeElapsed,
                0,
                TIMER_INTERVAL_SEC,
                TimeUnit.SECONDS
        );

        // Whether the countdown runs is decided once, at load time, from the order's scheduled
        // date.
        if (currentPedido.getDt_agendamento() != null) {
            agendamentoTimerTask = SHARED_EXECUTOR.scheduleAtFixedRate(
                    this::updateTimeAgendamento,
                    0,
                    TIMER_INTERVAL_SEC,
                    TimeUnit.SECONDS
            );
        }
    }

    private void updateTimeElapsed() {
        if (currentPedido == null) return;

        // Runs on a pool thread. Comparing with the cached text avoids queuing an FX update on
        // every tick.
        String newTime = calcTime(currentPedido);
        if (!newTime.equals(cachedTimeString)) {
            cachedTimeString = newTime;
            // The lambda shows the value computed here, even if cleanup clears the field first.
            Platform.runLater(() -> lblTime.setText(newTime));
        }
    }

    private void updateTimeAgendamento() {
        if (currentPedido == null || currentPedido.getDt_agendamento() == null) return;

        String newTime = calcTimeAgendado(currentPedido);
        if (!newTime.equals(cachedAgendamentoString)) {
            cachedAgendamentoString = newTime;
            Platform.runLater(() -> {
                        lblTimeEntrega.setText(newTime);
                        // The "Atraso" prefix comes from `calcTimeAgendado` and selects the red
                        // style; every other text gets the blue style.
                        if (newTime.startsWith("Atraso")) {
                            lblTimeEntrega.setStyle(STYLE_ATRASO);
                        } else {
                            lblTimeEntrega.setStyle(STYLE_NORMAL);
                        }
                    }
            );
        }
    }

    private String calcTime(Pedido pedido) {
        if (pedido.getDt_abertura() == null) return "Há\n00:00";

        Duration timeElapsed = Duration.between(pedido.getDt_abertura().toInstant(), Instant.now());
        // For an order opened 2 h 05 min ago, hours is 2 and minutes is 125 % 60 = 5, giving
        // "Há\n02:05". Hours are not capped, so past 99 h more digits appear.
        long hours = timeElapsed.toHours();
        long minutes = timeElapsed.toMinutes() % 60;
        return String.format("Há\n%02d:%02d", hours, minutes);
    }

    private String calcTimeAgendado(Pedido pedido) {
        if (pedido.getDt_agendamento() == null) return "";

        Duration timeUntil = Duration.between(Instant.now(), pedido.getDt_agendamento().toInstant());
        // Truncates toward zero. Being 30 s late gives 0, shown as "Entregar em 0 min", while 90 s
        // late gives -1, shown as "Atraso de 1 min".
        int minutes = (int) timeUntil.toMinutes();

        if (minutes < 0) {
            return "Atraso de " + Math.abs(minutes) + " min";
        }
        return "Entregar em " + minutes + " min";
    }

    private String montarEndereco(Pedido pedido) {
        if (pedido.getRetirada()) {
            return CACHE_RETIRADA;
        }
        stringBuilder.setLength(0);
        return stringBuilder.append(pedido.getEnderecoEntregaSingleLine()).toString();
    }

    /**
     * The `IFOOD` display id wins first, and any exception while checking it is ignored. Next a
     * non-null `num_pedido` overrides everything else. Failing that, the sequential
     * `numero_pedido` is used when the company parameter enables it, and otherwise the order id.
     */
    private String montarNumeroPedido(Pedido pedido) {
        try {
            if ("IFOOD".equals(pedido.getOrigem()) && pedido.getDisplayid() != null) {
                return pedido.getDisplayid();
            }
        } catch (Exception e) {
        }
        Integer numPedido = pedido.getId_pedido();
        if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && pedido.getNumero_pedido() != null){
            numPedido = pedido.getNumero_pedido();
        }
        if(pedido.getNum_pedido() != null){
            return pedido.getNum_pedido().toString();
        }else{
            return numPedido.toString();
        }
    }

    private String montarNumeroPedidoImportado(Pedido pedido) {
        // `POPSALES` orders prefer the fiscal information, then `num_pedido`. Otherwise the result
        // is empty, which hides the label.
        if("POPSALES".equalsIgnoreCase(pedido.getOrigem()) && pedido.getInformacoes_fisco() != null){
            return pedido.getInformacoes_fisco();
        }
        if(pedido.getNum_pedido() != null){
            return pedido.getNum_pedido().toString();
        }
        return "";
    }

    private boolean hasDocumento(Pedido pedido) {
        String cpfcnpj = pedido.getCpfcnpj();
        return cpfcnpj != null && !cpfcnpj.isEmpty();
    }

    private boolean isTestOrder(Pedido pedido) {
        return "TESTE".equalsIgnoreCase(pedido.getOrigem());
    }

    private boolean isIndoorOrder(Pedido pedido) {
        return "INDOOR".equalsIgnoreCase(pedido.getOrdertype());
    }

    /**
     * `cancel(false)` lets a tick already in progress finish. Nulling the fields makes a repeated
     * call do nothing.
     */
    public void stopTimers() {
        if (mainTimerTask != null) {
            mainTimerTask.cancel(false);
            mainTimerTask = null;
        }

        if (agendamentoTimerTask != null) {
            agendamentoTimerTask.cancel(false);
            agendamentoTimerTask = null;
        }
    }

    public void cleanup() {
        stopTimers();
        currentPedido = null;
        stringBuilder = null;
        cachedTimeString = null;
        cachedAgendamentoString = null;
    }

    /**
     * Shuts down the pool shared by every row, waiting up to 5 seconds for running ticks before
     * forcing a stop. After this, scheduling new tasks is rejected.
     */
    public static void shutdownExecutor() {
        SHARED_EXECUTOR.shutdown();
        try {
            if (!SHARED_EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                SHARED_EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            SHARED_EXECUTOR.shutdownNow();
        }
    }

    public BooleanProperty getExpanded() {
        return expanded;
    }
}
