/*
 * Drives the delivery receipt window: it checks the listed delivery orders and then settles each
 * one through `FechamentoContaController.Receber`. `initialize` builds a `RecebimentoDeliveryView`
 * around this controller and keeps it in the static `rdv`. `confirmar` walks the static
 * `RecebimentoDeliveryView.pedidos` list. For each order it loads the client, the stored order and
 * its table, picks a `Forma_quitacao` from the payment label, and hands off to one of three
 * private helpers. After the loop it closes the window, reports success only when every order was
 * received, and reloads the expedição table through the static `expedicaoController`.
 */
package com.obdanix.controller.external;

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
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.view.RecebimentoDeliveryView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class RecebimentosDeliveryController implements Initializable {

    /**
     * Reassigned on every `initialize`, so it always refers to the view of the most recently
     * opened window.
     */
    public static RecebimentoDeliveryView rdv;
    /**
     * Static and never set in this class, so it must be assigned before `confirmar` runs.
     * Otherwise the reload after the loop throws and falls into the error alert.
     */
    public static ExpedicaoController expedicaoController;

    @FXML
    public Button btnConfirmar;

    @FXML
    public TableView<Pedido> tblPedido;
    @FXML
    public TableColumn<Pedido, String> colPedido;
    @FXML
    public TableColumn<Pedido, String> colTotal;
    @FXML
    public TableColumn<Pedido, String> colCliente;

    @FXML
    public TableColumn<Pedido, ComboBox> colForma;
    @FXML
    public TableColumn<Pedido, ComboBox> colTipoCartao;
    @FXML
    public TableColumn<Pedido, ComboBox> colMaquina;

    @FXML
    public Label lblTotalPedido;
    @FXML
    public Label lblTotalRecebendo;
    @FXML
    public Label lblTotalEntrega;
    @FXML
    public Label lblFaturado;

    @FXML
    public PieChart chartEntregadores;

    @FXML
    public VBox contentFormas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        rdv = new RecebimentoDeliveryView(this);
    }

    @FXML
    public void sair(ActionEvent ev) {
        Modulo.fecharJanela(this.btnConfirmar.getScene());
    }

    @FXML
    public void confirmar(ActionEvent ev) {
        FechamentoContaController fcc = new FechamentoContaController();
        // The pre-check blocks the whole confirmation, receiving nothing, when any order with one
        // of the three card labels lacks an administradora tipo or a bandeira id.
        if (RecebimentoDeliveryView.pedidos.filtered(pedido -> (pedido.getForma_pagamento().equals("Cartão") || pedido.getForma_pagamento().equals("Cartão de Crédito") || pedido.getForma_pagamento().equals("Cartão de Débito")) && (pedido.getId_administradora_tipo() == null || pedido.getId_bandeira() == null)).stream().collect(Collectors.toList()).size() > 0){
            Mensagem.mesagemAlerta("Vendas no cartão deve ser informado administradora e bandeira!", btnConfirmar.getScene().getWindow());
        }else {
            // Tracked so that both catch blocks can name the order that was being processed when
            // the exception occurred.
            Pedido pedidoCorrente = null;
            boolean todosRecebidos = true;
            try {
                Mesa mesa;
                Forma_quitacao fq;
                Cliente cliente;
                for (Pedido ped : RecebimentoDeliveryView.pedidos) {
                    pedidoCorrente = ped;
                    fq = new Forma_quitacao();
                    cliente = SessaoController.defaultDao.clienteService.getByID(ped.getId_cliente(), new Cliente());
                    // The order is re-read from the database. The reloaded copy only serves to
                    // find the table, and `Receber` gets the row object `ped`.
                    Pedido p = SessaoController.defaultDao.pedidoService.getByID(ped.getId_pedido(), new Pedido());
                    // An order with no table gets the session's temporary table. It is merged and
                    // read again so that the table lookup below uses the stored id.
                    if (p.getId_mesa() == null) {
                        p.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
                        SessaoController.defaultDao.pedidoService.merge(p);
                        p = SessaoController.defaultDao.pedidoService.getByID(ped.getId_pedido(), new Pedido());
                    }
                    mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
                    // Payment labels are matched by exact, case-sensitive equality, so a label
                    // with different spelling or case falls through to the description lookup
                    // below.
                    if (ped.getForma_pagamento().equals("Dinheiro")) {
                        fq = SessaoController.formaQuitacaoDinheiro;
                        receberDinheiroEFormasSimples(fcc, mesa, ped, fq, cliente);
                    } else if (ped.getForma_pagamento().equals("Notinha")) {
                        // Takes the first `forma_quitacao` row whose `forma` code is `'N'`.
                        fq = SessaoController.defaultDao.formasQuitacaoService.Select("select * from forma_quitacao where forma = 'N' limit 1", new Forma_quitacao());
                        receberNotinhaPrazo(ped, fcc, mesa, fq);
                    } else if ((ped.getForma_pagamento().equals("Cartão") || ped.getForma_pagamento().equals("Cartão de Crédito") || ped.getForma_pagamento().equals("Cartão de Débito"))) {
                        // Card payments use the CC forma flagged usado_ecf; if none is configured,
                        // the loop stops, the remaining orders stay unreceived and no success is
                        // shown.
                        fq = SessaoController.defaultDao.formasQuitacaoService.Select("select * from forma_quitacao f where f.forma = 'CC' and usado_ecf = 1;", new Forma_quitacao());
                        if (fq != null) {
                            receberEmCartao(ped, fq, fcc, mesa, cliente);
                        } else {
                            Mensagem.mesagemAlerta("Forma de Cartão não se encontra configurado no sistema!", btnConfirmar.getScene().getWindow());
                            // The break only leaves the loop, so the window still closes below.
                            todosRecebidos = false;
                            break;
                        }
                    } else {
                        // Aspas simples escapadas para não quebrar a consulta
                        fq = SessaoController.defaultDao.formasQuitacaoService.Select("select * from forma_quitacao f where f.descricao = '" + ped.getForma_pagamento().replace("'", "''") + "'", new Forma_quitacao());
                        // A label with no matching description stops the loop in the same way as a
                        // missing card form.
                        if (fq != null) {
                            receberDinheiroEFormasSimples(fcc, mesa, ped, fq, cliente);
                        } else {
                            Mensagem.mesagemAlerta("Forma de " + ped.getForma_pagamento() + " não se encontra configurado no sistema!", btnConfirmar.getScene().getWindow());
                            todosRecebidos = false;
                            break;
                        }
                    }
                }
                // Reached after a normal end of the loop or after a break; only an exception skips
                // closing and reloading the expedição table. The success message needs every order.
                Modulo.fecharJanela(btnConfirmar.getScene());
                WindowsMessage wm = new WindowsMessage();
                if (todosRecebidos) {
                    wm.info("Informação", "Contas recebidas com sucesso!");
                }
                expedicaoController.loadTableExpedicao(false);
            } catch (NullPointerException ex) {
                LogUtils.error(ex);
                Mensagem.mesagemAlerta("Erro ao receber o pedido " + pedidoCorrente.getId_pedido(), btnConfirmar.getScene().getWindow());
            } catch (Exception e) {
                LogUtils.error(e);
                Mensagem.mesagemAlerta("Erro ao receber o pedido " + pedidoCorrente.getId_pedido(), btnConfirmar.getScene().getWindow());
            }
        }
    }

    /**
     * Loads the bandeira, administradora and administradora tipo from the ids stored on the order,
     * then receives the outstanding amount. For example, a total of 50.00 with 20.00 already
     * received passes 30.00.
     */
    private void receberEmCartao(Pedido ped, Forma_quitacao fq, FechamentoContaController fcc, Mesa mesa, Cliente cliente) {
        Bandeira bandeira = SessaoController.defaultDao.bandeiraService.getByID(ped.getId_bandeira(), new Bandeira());
        Administradora admin = SessaoController.defaultDao.administradoraService.getByID(ped.getId_administradora(), new Administradora());
        Administradora_tipo adminTipo = SessaoController.defaultDao.administradoraTipoService.getByID(ped.getId_administradora_tipo(), new Administradora_tipo());
        fcc.Receber(mesa, ped, fq, ped.getTotal_pedido().subtract(ped.getValor_recebido()), BigDecimal.ZERO, "", "", cliente, bandeira, admin, new Cheque(), adminTipo, new Contas_receber(), new Adiantamento(), "Completo", null, null);
    }

    private void receberDinheiroEFormasSimples(FechamentoContaController fcc, Mesa mesa, Pedido ped, Forma_quitacao fq, Cliente cliente) {
        // Same outstanding-amount calculation as the card path, but blank card, cheque and
        // receivable objects are passed, and the two text arguments are null instead of empty
        // strings.
        fcc.Receber(mesa, ped, fq, ped.getTotal_pedido().subtract(ped.getValor_recebido()), BigDecimal.ZERO, null, null, cliente, new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);
    }

    /**
     * Creates a single open receivable due in 30 days for the outstanding part (total_pedido minus
     * valor_recebido), then receives the order against it.
     */
    private void receberNotinhaPrazo(Pedido ped, FechamentoContaController fcc, Mesa mesa, Forma_quitacao fq) {
        Contas_receber cr = new Contas_receber();
        cr.setId_cliente(ped.getId_cliente());
        cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        cr.setDt_documento(new Date());
        cr.setDt_lancamento(new Date());
        // The due date is 30 days after the moment the receivable is created.
        cr.setDt_vencimento(OUtils.addDia(new Date(), 30));
        cr.setValor(ped.getTotal_pedido().subtract(ped.getValor_recebido()));
        cr.setDesconto(BigDecimal.ZERO);
        cr.setMulta(BigDecimal.ZERO);
        cr.setParcela(1);
        cr.setTotal_parcelas(1);
        cr.setSituacao("Aberto");
        cr.setParcelado(false);
        cr.setNum_docto(ped.getId_pedido().toString());
        cr.setId_pedido(ped.getId_pedido());
        cr.setNum_docto(ped.getId_pedido().toString());
        // The account id reuses the order id, as do the document number and `id_pedido`.
        cr.setId_conta(ped.getId_pedido());
        // The client is fetched here only for its name in the observation text, and it is fetched
        // again for the `Receber` call.
        cr.setObservacao("Notinha gerada para o cliente " + SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente()).getNome() + " no dia " + OUtils.formataData(new Date()) + " pelo delivery.");
        // `Receber` is linked to the object returned by `insert`, not to the local `cr`.
        Contas_receber contaInserida = SessaoController.defaultDao.contasReceberService.insert(cr);
        fcc.Receber(mesa, ped, fq, cr.getValor(), BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(ped.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), contaInserida, new Adiantamento(), "Completo", null, null);
    }
}
