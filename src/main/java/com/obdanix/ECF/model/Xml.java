/*
 * Mutable holder for one XML document kept whole as a String, with its own id and an id_nota_saida
 * reference, each field with a plain getter and setter.
 */
package com.obdanix.ECF.model;

public class Xml {

    private Integer id_xml;
    private Integer id_nota_saida;
    private String xml;

    public Xml() {
    }

    public Integer getId_xml() {
        return id_xml;
    }

    public void setId_xml(Integer id_xml) {
        this.id_xml = id_xml;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
