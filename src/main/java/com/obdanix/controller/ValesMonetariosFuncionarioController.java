package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * Cash voucher to an employee: an adiantamento of the colaborador paid out of the caixa.
 */
public class ValesMonetariosFuncionarioController implements Initializable {

    @FXML
    private ComboBox<Colaborador> cbColaborador;
    @FXML
    private TextField iptValor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.novoMonetaryField(iptValor);
        cbColaborador.getItems().setAll(SessaoController.defaultDao.colaboradorService.listar("select * from colaborador where id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        BigDecimal valor = LancamentoCaixa.valor(iptValor);
        Colaborador c = cbColaborador.getValue();
        if (valor == null || LancamentoCaixa.falta(c, "Escolha o colaborador!", cbColaborador)) {
            return;
        }
        Integer plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente();
        Adiantamento a = new Adiantamento();
        a.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        a.setId_colaborador(c.getId_colaborador());
        a.setId_plano_contas(plano);
        a.setValor(valor);
        a.setBaixado(false);
        a.setData(new Date());
        a.setOrigem("C");
        a.setTipo("P");
        a.setObservacao("Vale ao colaborador " + c.getNome());
        a = SessaoController.defaultDao.adiantamentoService.insert(a);
        Caixa_item ci = LancamentoCaixa.novo("D", CaixaItemStatus.ADIANTAMENTO.getDescricao(), valor, "Vale ao colaborador " + c.getNome(), plano, null);
        ci.setId_adiantamento(a.getId_adiantamento());
        LancamentoCaixa.gravar(ci);
        SessaoController.defaultDao.colaboradorService.executar("update colaborador set credito_atual = ifnull(credito_atual, 0) + :p1 where id_colaborador = :p2",
                valor, c.getId_colaborador());
        AppControllerController.caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
