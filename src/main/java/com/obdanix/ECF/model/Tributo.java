/*
 * Mutable holder for one tax rule row: an id, two BigDecimal rates (aliquota_icms_ecf and
 * perc_red_icms) and three code strings (cst_csosn, cfop, ncm). Each field has a plain getter and
 * setter and no checks.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Tributo {

    private Integer id_tributo;
    /**
     * Rates are BigDecimal so percentages stay exact; nothing here bounds them, so any value,
     * negative included, is accepted.
     */
    private BigDecimal aliquota_icms_ecf;
    private BigDecimal perc_red_icms;
    /**
     * The codes are Strings rather than numbers, so leading zeros and their exact width are
     * preserved as stored.
     */
    private String cst_csosn;
    private String cfop;
    private String ncm;

    public Tributo() {
    }

    public Integer getId_tributo() {
        return id_tributo;
    }

    public void setId_tributo(Integer id_tributo) {
        this.id_tributo = id_tributo;
    }

    public BigDecimal getAliquota_icms_ecf() {
        return aliquota_icms_ecf;
    }

    public void setAliquota_icms_ecf(BigDecimal aliquota_icms_ecf) {
        this.aliquota_icms_ecf = aliquota_icms_ecf;
    }

    public BigDecimal getPerc_red_icms() {
        return perc_red_icms;
    }

    public void setPerc_red_icms(BigDecimal perc_red_icms) {
        this.perc_red_icms = perc_red_icms;
    }

    public String getCst_csosn() {
        return cst_csosn;
    }

    public void setCst_csosn(String cst_csosn) {
        this.cst_csosn = cst_csosn;
    }

    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }
}
