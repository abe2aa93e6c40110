/*
 * Lists and looks up estados, cidades, bairros and regiao_bairro rows by building SQL strings run
 * through services on SessaoController.defaultDao. Text placed inside quoted literals goes through
 * escaparSql, which ClienteDao also uses, while numeric ids are concatenated directly.
 * pesquisaBairro by city and name creates the bairro through BairroDao when it is not found. This
 * lets the CEP lookup in ClienteDao obtain a bairro id for names not yet stored.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.controller.SessaoController;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class EnderecoDao {

    public EnderecoDao() {

    }

    // Escapa barras e aspas simples de um valor usado dentro de literal SQL
    static String escaparSql(String valor) {

        // Null stays null, so a caller that concatenates it gets the text null inside the quotes.
        if (valor == null) {
            return null;
        }

        // Backslashes are doubled first and quotes doubled afterwards: O'Brien\ becomes
        // O''Brien\\.
        return valor.replace("\\", "\\\\").replace("'", "''");

    }

    public List<Estado> listarEstados() {

        return SessaoController.defaultDao.estadoService.customSelect("Select * from estado order by uf", new Estado());

    }

    public List<Cidade> listarCidades(Integer idEstado) {

        // FIELD(nome, X) is 1 for the logged company's city and 0 otherwise, so DESC lists that
        // city first and the rest in unspecified order. The company's city id must resolve to a
        // row, or getNome throws.
        return SessaoController.defaultDao.cidadeService.customSelect("Select * from cidade where id_estado = " + idEstado + " order by field(nome,'" + escaparSql(SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()).getNome()) + "')  DESC", new Cidade());

    }

    public List<Bairro> listarBairros(Integer idCidade) {

        // Rows with a blank nome are left out.
        return SessaoController.defaultDao.bairroService.customSelect("Select * from bairro where id_cidade = " + idCidade + " and nome != '' order by nome", new Bairro());

    }

    public Estado pesquisaEstadoPorUF(String uf) {

        return SessaoController.defaultDao.estadoService.Select("Select * from estado where uf = '" + escaparSql(uf) + "' ", new Estado());

    }
    
    public Estado pesquisaEstadoPorID(Integer id){
        
        return SessaoController.defaultDao.estadoService.Select("Select * from estado where id_estado = " + id + " ", new Estado());
        
    }

    public Cidade pesquisaCidadePorNome(String nome, Integer estado) {

        return SessaoController.defaultDao.cidadeService.Select("Select * from cidade where id_estado = " + estado + " and nome = '" + escaparSql(nome) + "' order by nome", new Cidade());

    }
    
    public Cidade pesquisaCidadePorID(Integer id){
        
        return SessaoController.defaultDao.cidadeService.getByID(id, new Cidade());
        
    }
    
    /**
     * This overload takes a bairro id, unlike the (id_cidade, nome) version below.
     */
    public Bairro pesquisaBairro(Integer idBairro){
        
        return SessaoController.defaultDao.bairroService.getByID(idBairro, new Bairro());
        
    }

    public Regiao_bairro pesquisarRegiao(String bairro, String cidade) {

        String sql = "select rb.id_regiao_bairro, rb.id_bairro, rb.id_regiao, rb.valor_cobrado from regiao_bairro rb, bairro b, cidade c where b.id_bairro = rb.id_bairro and b.id_cidade = c.id_cidade and b.nome = '" + escaparSql(bairro) + "' and c.nome = '" + escaparSql(cidade) + "'";

        return SessaoController.defaultDao.regiaoBairroService.Select(sql, new Regiao_bairro());

    }

    /**
     * Matches the bairro with the given name; if none exists it inserts one and searches again, so
     * the result is never null unless the insert fails to produce a matching row, which would
     * recurse without end.
     */
    public Bairro pesquisaBairro(Integer id_cidade, String nome) {

        // The printed query differs from the executed one in escaping.
        System.out.println("Select * from bairro where id_cidade = " + id_cidade + " and nome = '" + nome + "'");
        Bairro bairro = SessaoController.defaultDao.bairroService.Select("Select * from bairro where id_cidade = " + id_cidade + " and nome = '" + escaparSql(nome) + "'", new Bairro());

        if (bairro != null) {

            return bairro;

        } else {
            BairroDao bda = new BairroDao();
            // The insert receives the raw name, while the retry searches with the escaped one.
            bda.insert(nome, id_cidade);

            return pesquisaBairro(id_cidade, nome);

        }
    }

    public ObservableList<Estado> getEstadosObervableList() {

        // Wraps the list in an observable list that JavaFX controls can bind to.
        ObservableList<Estado> estados = FXCollections.observableArrayList();

        estados.addAll(this.listarEstados());

        return estados;
    }
}
