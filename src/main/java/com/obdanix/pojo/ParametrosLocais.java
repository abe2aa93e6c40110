/*
 * carregar fills an instance by reflection. For each non-static declared field, it asks
 * OFile.iniConfig for the key with that field's name in the ParametrosLocais section, passing the
 * field's type, and assigns the result. Renaming a field therefore changes the key it reads, and a
 * new field is picked up with no code changes. The getters and setters are plain.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.Util.OFile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The terminal's own settings, section [ParametrosLocais] of config.ini (one key per field).
 */
public class ParametrosLocais {

    /**
     * Each field name is also its ini key, and each field type is the type requested from the ini
     * lookup.
     */
    private String tipoFechamento;
    private String tipoECF;
    private Integer empresaPrincipal;
    private Boolean efetuaConferenciaContas;
    private Boolean efetuaPagamentosFornecedor;
    private Boolean efetuaRecebimentoClientes;
    private Boolean efetuaValesFuncionarios;
    private Boolean recebeAdiantamentoClientes;
    private Boolean obrigaFecharMesas;
    private Boolean obrigaFecharContasDelivery;
    private Boolean viaCompletaDespachoDelivery;
    private Boolean viaSimplesDespachoDelivery;

    public ParametrosLocais() {
    }

    public static ParametrosLocais carregar() {
        ParametrosLocais p = new ParametrosLocais();
        // getDeclaredFields includes private fields; static ones are skipped so that no
        // class-level value gets written. Each field is read on its own, so their order does not
        // matter.
        for (Field f : ParametrosLocais.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                // Field.set needs no setAccessible here, because the access check is made against
                // the calling class, and ParametrosLocais may touch its own private fields. A
                // returned value that does not fit the field's type makes Field.set throw
                // IllegalArgumentException, which is not caught.
                f.set(p, OFile.iniConfig.get("ParametrosLocais", f.getName(), f.getType()));
            } catch (IllegalAccessException e) {
                // The checked reflection exception is rethrown unchecked, so carregar declares no
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    public String getTipoFechamento() {
        return tipoFechamento;
    }

    public void setTipoFechamento(String tipoFechamento) {
        this.tipoFechamento = tipoFechamento;
    }

    public String getTipoECF() {
        return tipoECF;
    }

    public void setTipoECF(String tipoECF) {
        this.tipoECF = tipoECF;
    }

    public Integer getEmpresaPrincipal() {
        return empresaPrincipal;
    }

    public void setEmpresaPrincipal(Integer empresaPrincipal) {
        this.empresaPrincipal = empresaPrincipal;
    }

    public Boolean getEfetuaConferenciaContas() {
        return efetuaConferenciaContas;
    }

    public void setEfetuaConferenciaContas(Boolean efetuaConferenciaContas) {
        this.efetuaConferenciaContas = efetuaConferenciaContas;
    }

    public Boolean getEfetuaPagamentosFornecedor() {
        return efetuaPagamentosFornecedor;
    }

    public void setEfetuaPagamentosFornecedor(Boolean efetuaPagamentosFornecedor) {
        this.efetuaPagamentosFornecedor = efetuaPagamentosFornecedor;
    }

    public Boolean getEfetuaRecebimentoClientes() {
        return efetuaRecebimentoClientes;
    }

    public void setEfetuaRecebimentoClientes(Boolean efetuaRecebimentoClientes) {
        this.efetuaRecebimentoClientes = efetuaRecebimentoClientes;
    }

    public Boolean getEfetuaValesFuncionarios() {
        return efetuaValesFuncionarios;
    }

    public void setEfetuaValesFuncionarios(Boolean efetuaValesFuncionarios) {
        this.efetuaValesFuncionarios = efetuaValesFuncionarios;
    }

    public Boolean getRecebeAdiantamentoClientes() {
        return recebeAdiantamentoClientes;
    }

    public void setRecebeAdiantamentoClientes(Boolean recebeAdiantamentoClientes) {
        this.recebeAdiantamentoClientes = recebeAdiantamentoClientes;
    }

    public Boolean getObrigaFecharMesas() {
        return obrigaFecharMesas;
    }

    public void setObrigaFecharMesas(Boolean obrigaFecharMesas) {
        this.obrigaFecharMesas = obrigaFecharMesas;
    }

    public Boolean getObrigaFecharContasDelivery() {
        return obrigaFecharContasDelivery;
    }

    public void setObrigaFecharContasDelivery(Boolean obrigaFecharContasDelivery) {
        this.obrigaFecharContasDelivery = obrigaFecharContasDelivery;
    }

    public Boolean getViaCompletaDespachoDelivery() {
        return viaCompletaDespachoDelivery;
    }

    public void setViaCompletaDespachoDelivery(Boolean viaCompletaDespachoDelivery) {
        this.viaCompletaDespachoDelivery = viaCompletaDespachoDelivery;
    }

    public Boolean getViaSimplesDespachoDelivery() {
        return viaSimplesDespachoDelivery;
    }

    public void setViaSimplesDespachoDelivery(Boolean viaSimplesDespachoDelivery) {
        this.viaSimplesDespachoDelivery = viaSimplesDespachoDelivery;
    }
}
