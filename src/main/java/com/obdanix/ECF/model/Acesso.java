/*
 * Plain row holder whose lower-cased class name acesso and field id_acesso fit SqlMap's table and
 * key rules, with every other field a column. The flags are boxed Booleans that start null, so
 * SqlMap's insert omits unset flags and its update writes them as null.
 */
package com.obdanix.ECF.model;

public class Acesso {

    /**
     * Named id_ plus the table name, so SqlMap treats it as the key and writes the generated id
     * back into it on insert.
     */
    private Integer id_acesso;
    /**
     * Boxed flags can be null; unboxing an unset one, for example in an if test, throws
     * NullPointerException.
     */
    private Boolean administrador;
    private Boolean alterar_forma_recebida;
    private Boolean cancelar_conta;
    private Boolean cancelar_item_pedido;
    private Boolean edita_pedido_delivery;
    private Boolean liberar_sangria_deposito;
    private Boolean liberar_transferencia_fundos;

    /**
     * Public no-argument constructor, which sql2o's executeAndFetch uses to create each row
     * object.
     */
    public Acesso() {
    }

    public Integer getId_acesso() {
        return id_acesso;
    }

    public void setId_acesso(Integer id_acesso) {
        this.id_acesso = id_acesso;
    }

    public Boolean getAdministrador() {
        return administrador;
    }

    public void setAdministrador(Boolean administrador) {
        this.administrador = administrador;
    }

    public Boolean getAlterar_forma_recebida() {
        return alterar_forma_recebida;
    }

    public void setAlterar_forma_recebida(Boolean alterar_forma_recebida) {
        this.alterar_forma_recebida = alterar_forma_recebida;
    }

    public Boolean getCancelar_conta() {
        return cancelar_conta;
    }

    public void setCancelar_conta(Boolean cancelar_conta) {
        this.cancelar_conta = cancelar_conta;
    }

    public Boolean getCancelar_item_pedido() {
        return cancelar_item_pedido;
    }

    public void setCancelar_item_pedido(Boolean cancelar_item_pedido) {
        this.cancelar_item_pedido = cancelar_item_pedido;
    }

    public Boolean getEdita_pedido_delivery() {
        return edita_pedido_delivery;
    }

    public void setEdita_pedido_delivery(Boolean edita_pedido_delivery) {
        this.edita_pedido_delivery = edita_pedido_delivery;
    }

    public Boolean getLiberar_sangria_deposito() {
        return liberar_sangria_deposito;
    }

    public void setLiberar_sangria_deposito(Boolean liberar_sangria_deposito) {
        this.liberar_sangria_deposito = liberar_sangria_deposito;
    }

    public Boolean getLiberar_transferencia_fundos() {
        return liberar_transferencia_fundos;
    }

    public void setLiberar_transferencia_fundos(Boolean liberar_transferencia_fundos) {
        this.liberar_transferencia_fundos = liberar_transferencia_fundos;
    }
}
