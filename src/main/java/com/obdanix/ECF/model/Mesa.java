/*
 * Mutable bean for a mesa record: its number, situacao text, the id of the current pedido, a
 * running total and two flags. Nothing links these fields, so the code that updates them must keep
 * pedido_corrente, valor_total and situacao consistent.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Mesa {

    private Integer id_mesa;
    private Integer id_empresa;
    /**
     * Kept as text, so leading zeros and non-digit labels are preserved as given.
     */
    private String numero_mesa;
    private String situacao;
    /**
     * Holds only an id, not a pedido object; it is null when no value has been set.
     */
    private Integer pedido_corrente;
    /**
     * An exact decimal that is stored rather than summed here, so it reflects only what was last
     * set.
     */
    private BigDecimal valor_total;
    /**
     * inativo and temporaria are boxed Booleans; null is possible, and unboxing a null throws.
     */
    private Boolean inativo;
    private Boolean temporaria;

    public Mesa() {
    }

    public Integer getId_mesa() {
        return id_mesa;
    }

    public void setId_mesa(Integer id_mesa) {
        this.id_mesa = id_mesa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNumero_mesa() {
        return numero_mesa;
    }

    public void setNumero_mesa(String numero_mesa) {
        this.numero_mesa = numero_mesa;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Integer getPedido_corrente() {
        return pedido_corrente;
    }

    public void setPedido_corrente(Integer pedido_corrente) {
        this.pedido_corrente = pedido_corrente;
    }

    public BigDecimal getValor_total() {
        return valor_total;
    }

    public void setValor_total(BigDecimal valor_total) {
        this.valor_total = valor_total;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public Boolean getTemporaria() {
        return temporaria;
    }

    public void setTemporaria(Boolean temporaria) {
        this.temporaria = temporaria;
    }
}
