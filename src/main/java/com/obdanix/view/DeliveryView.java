/*
 * Holds the client chosen for the delivery order and copies its data into the controller's
 * client-tab inputs. selecionarCliente replaces the held client, fills the name, number,
 * complement and reference with nulls shown as empty text, then calls mostrarEndereco. That method
 * looks up bairro, cidade and estado through EnderecoDao and writes the address fields, using
 * empty text for each one not found. The delivery fee input is written only when the bairro's
 * region is found and has a charged value; otherwise iptTaxa keeps whatever it already held.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.EnderecoDao;

/**
 * The client of the delivery order and its address on the client tab.
 */
public class DeliveryView {
    /**
     * Starts as an empty Cliente rather than null, so code reading it before any selection gets a
     * blank client.
     */
    public Cliente cliente = new Cliente();
    private final PedidoBalcaoController c;

    public DeliveryView(PedidoBalcaoController c) {
        this.c = c;
    }

    /**
     * Turns null into an empty string so the text fields never receive null from these getters.
     */
    public static String s(String v) {
        return v == null ? "" : v;
    }

    /**
     * Joins type and street with a space and trims, so a type of "Rua" with a null street gives
     * "Rua", and both null give "".
     */
    public static String logradouro(Cliente cli) {
        return (s(cli.getTipo_logradouro()) + " " + s(cli.getLogradouro())).trim();
    }

    public void selecionarCliente(Cliente cliente) {
        this.cliente = cliente;
        c.iptNome.setText(s(cliente.getNome()));
        c.iptNumero.setText(s(cliente.getNumero()));
        c.iptComplemento.setText(s(cliente.getComplemento()));
        c.iptReferencia.setText(s(cliente.getReferencia()));
        mostrarEndereco(cliente);
    }

    /**
     * Shows the client's CEP, street, bairro, city and state, and the delivery fee of the bairro's
     * region when it has one.
     */
    public void mostrarEndereco(Cliente cli) {
        EnderecoDao e = SessaoController.defaultDao.enderecoDao;
        Bairro bairro = e.pesquisaBairro(cli.getId_bairro());
        Cidade cidade = e.pesquisaCidadePorID(cli.getId_cidade());
        // The estado is only looked up when the client has one; bairro and cidade are queried with
        // whatever ids the client holds.
        Estado uf = cli.getId_estado() == null ? null : e.pesquisaEstadoPorID(cli.getId_estado());
        c.iptCep.setText(cli.getCep());
        c.iptLogradouro.setText(logradouro(cli));
        c.iptBairro.setText(bairro == null ? "" : bairro.getNome());
        c.iptCidade.setText(cidade == null ? "" : cidade.getNome());
        c.iptUF.setText(uf == null ? "" : uf.getUf());
        // The region is searched by bairro and city names, and only when both lookups succeeded.
        Regiao_bairro r = bairro == null || cidade == null ? null : e.pesquisarRegiao(bairro.getNome(), cidade.getNome());
        if (r != null && r.getValor_cobrado() != null) {
            // setScale(2) pads the value to two decimals, e.g. 5 becomes 5.00, and toPlainString
            // keeps it out of exponent notation.
            c.iptTaxa.setText(r.getValor_cobrado().setScale(2).toPlainString());
        }
    }
}
