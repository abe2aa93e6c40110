/*
 * Bean for a forma_quitacao record holding two ids, descricao, forma, an acrescimo_desconto string
 * with its percentage, and a usado_ecf flag. No field is checked and no amount is computed here.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Forma_quitacao {

    private Integer id_forma_quitacao;
    private Integer id_plano_contas;
    private String descricao;
    private String forma;
    /**
     * acrescimo_desconto and percentual_acrescimo_desconto are stored separately and the class
     * applies neither, so callers decide how a total is adjusted and what a null or zero
     * percentage means.
     */
    private String acrescimo_desconto;
    private BigDecimal percentual_acrescimo_desconto;
    /**
     * A boxed Boolean, so null is possible alongside true and false; unboxing it while it is unset
     * throws.
     */
    private Boolean usado_ecf;

    public Forma_quitacao() {
    }

    /**
     * Returns descricao so a display of this object shows it; returns null if unset.
     */
    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public String getAcrescimo_desconto() {
        return acrescimo_desconto;
    }

    public void setAcrescimo_desconto(String acrescimo_desconto) {
        this.acrescimo_desconto = acrescimo_desconto;
    }

    public BigDecimal getPercentual_acrescimo_desconto() {
        return percentual_acrescimo_desconto;
    }

    public void setPercentual_acrescimo_desconto(BigDecimal percentual_acrescimo_desconto) {
        this.percentual_acrescimo_desconto = percentual_acrescimo_desconto;
    }

    public Boolean getUsado_ecf() {
        return usado_ecf;
    }

    public void setUsado_ecf(Boolean usado_ecf) {
        this.usado_ecf = usado_ecf;
    }
}
