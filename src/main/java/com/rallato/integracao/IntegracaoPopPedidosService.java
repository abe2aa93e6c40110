package com.rallato.integracao;

/** A POP shop: its name on the orders (deliveredby), its logo file and its order service. */
public class IntegracaoPopPedidosService {
    public String currentCompany;
    public String logo;
    /**
     * Each shop gets its own WApp, created along with the shop.
     */
    public WApp wapp = new WApp();

    public IntegracaoPopPedidosService(String currentCompany, String logo) {
        this.currentCompany = currentCompany;
        this.logo = logo;
    }
}
