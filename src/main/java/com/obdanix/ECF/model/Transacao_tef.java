/*
 * Holds one card transaction as a Transacao_tef row: its ids and those of the related empresa,
 * pedido and administradora records, the valor, the operator's CNPJ, and descriptive names of the
 * product, brand, card type and provider. The RetornoElgin constructor fills only the four names
 * from the approval data, and the caller sets the ids and valor through the setters. clone gives
 * an independent copy that can be adjusted without touching the original.
 */
package com.obdanix.ECF.model;

import com.rallato.elgin.impl.DadosAprovacao;
import com.rallato.elgin.impl.RetornoElgin;

import java.math.BigDecimal;

public class Transacao_tef implements Cloneable {

    private Integer id_transacao_tef;
    private Integer id_empresa;
    private Integer id_pedido;
    private Integer id_bandeira;
    private Integer id_administradora;
    private Integer id_administradora_tipo;
    private Integer id_administradora_bandeira;
    /**
     * BigDecimal keeps the amount exact; the RetornoElgin constructor leaves it null, so it has to
     * be set before anything reads it.
     */
    private BigDecimal valor;
    private String cnpj_operadora;
    private String nome_produto;
    private String nome_bandeira;
    private String tipo_cartao;
    private String nome_provedor;

    public Transacao_tef() {
    }

    /**
     * Copies only nome_produto, nome_bandeira, tipo_cartao and nome_provedor from the approval
     * data; every id, valor and cnpj_operadora stay null. A null re, or a null result from
     * getDadosAprovacao, ends in a NullPointerException at the first dereference.
     */
    public Transacao_tef(RetornoElgin re) {
        DadosAprovacao d = re.getDadosAprovacao();
        this.nome_produto = d.getNomeProduto();
        this.nome_bandeira = d.getNomeBandeira();
        this.tipo_cartao = d.getTipoCartao();
        this.nome_provedor = d.getNomeProvedor();
    }

    /**
     * Object.clone copies each field reference, but every field is an Integer, BigDecimal or
     * String, which are immutable. Calling a setter on the copy therefore never changes the
     * original.
     */
    @Override
    public Transacao_tef clone() {
        try {
            return (Transacao_tef) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; wrapping it in an unchecked
            // exception lets callers call clone without a try block.
            throw new IllegalStateException(e);
        }
    }

    public Integer getId_transacao_tef() {
        return id_transacao_tef;
    }

    public void setId_transacao_tef(Integer id_transacao_tef) {
        this.id_transacao_tef = id_transacao_tef;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getCnpj_operadora() {
        return cnpj_operadora;
    }

    public void setCnpj_operadora(String cnpj_operadora) {
        this.cnpj_operadora = cnpj_operadora;
    }

    public String getNome_produto() {
        return nome_produto;
    }

    public void setNome_produto(String nome_produto) {
        this.nome_produto = nome_produto;
    }

    public String getNome_bandeira() {
        return nome_bandeira;
    }

    public void setNome_bandeira(String nome_bandeira) {
        this.nome_bandeira = nome_bandeira;
    }

    public String getTipo_cartao() {
        return tipo_cartao;
    }

    public void setTipo_cartao(String tipo_cartao) {
        this.tipo_cartao = tipo_cartao;
    }

    public String getNome_provedor() {
        return nome_provedor;
    }

    public void setNome_provedor(String nome_provedor) {
        this.nome_provedor = nome_provedor;
    }
}
