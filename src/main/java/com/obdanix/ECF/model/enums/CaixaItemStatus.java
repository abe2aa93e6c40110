/*
 * Three fixed kinds of caixa item, each carrying a Portuguese display label that getDescricao
 * returns, for instance "Recebimento" for RECEBIMENTO.
 */
package com.obdanix.ECF.model.enums;

public enum CaixaItemStatus {
    PAGAMENTO("Pagamento"),
    ADIANTAMENTO("Adiantamento"),
    RECEBIMENTO("Recebimento");

    private final String descricao;

    CaixaItemStatus(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
