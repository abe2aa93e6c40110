package com.rallato.integracao;

public class IntegracaoPopPedidosService {
    public String currentCompany;
    public String logo;
    public WApp wapp;
}
