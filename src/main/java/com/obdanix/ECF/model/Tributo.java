package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Tributo {

    private Integer id_tributo;
    private BigDecimal aliquota_icms_ecf;
    private BigDecimal perc_red_icms;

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
}
