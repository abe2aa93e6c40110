package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;

import java.math.BigDecimal;
import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.TextField;

/**
 * Movements the windows of the cash register screen write into the current caixa.
 */
public class LancamentoCaixa {

    /** The money typed in the field, or null after an alert when it is empty or zero. */
    public static BigDecimal valor(TextField campo) {
        BigDecimal v = MaskFieldUtil.getMonetaryFieldValue(campo);
        // Negative values are rejected along with zero and empty.
        if (v.signum() > 0) {
            return v;
        }
        Mensagem.mesagemAlerta("Informe um valor acima de zero!", campo.getScene().getWindow());
        return null;
    }

    /** True after an alert when nothing was chosen. */
    public static boolean falta(Object escolhido, String msg, Node no) {
        if (escolhido == null) {
            Mensagem.mesagemAlerta(msg, no.getScene().getWindow());
        }
        // True means the caller must stop.
        return escolhido == null;
    }

    /** A movement of the current caixa, in Dinheiro when no forma is given, not yet saved. */
    public static Caixa_item novo(String movimento, String tipo, BigDecimal valor, String historico, Integer planoContas, Forma_quitacao forma) {
        Forma_quitacao f = forma == null ? SessaoController.formaQuitacaoDinheiro : forma;
        Caixa_item ci = new Caixa_item();
        // Requires an open caixa; caixaCorrente must not be null.
        ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
        ci.setData(new Date());
        ci.setHora(new Date());
        ci.setTipo_movimento(movimento);
        ci.setTipo(tipo);
        ci.setValor(valor);
        ci.setHistorico(historico);
        ci.setId_plano_contas(planoContas);
        ci.setId_forma_quitacao(f.getId_forma_quitacao());
        ci.setForma_quitacao(f.getDescricao());
        // A cost centre is set only when the session has one.
        if (SessaoController.centroCusto != null) {
            ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
        }
        return ci;
    }

    /** Fills the adiantamento of this company and user (origem C, plano adiantamento de cliente, not baixado) with its value and tipo. */
    public static Adiantamento adiantamento(Adiantamento a, BigDecimal valor, String tipo) {
        a.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        a.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
        a.setValor(valor);
        a.setBaixado(false);
        a.setData(new Date());
        a.setOrigem("C");
        a.setTipo(tipo);
        return a;
    }

    /** Saves the movement and recomputes the caixa's totals. */
    public static void gravar(Caixa_item ci) {
        SessaoController.defaultDao.caixaItemService.insert(ci);
        // Recomputing after every insert keeps the caixa's saldo current for the closing screens.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
    }
}
