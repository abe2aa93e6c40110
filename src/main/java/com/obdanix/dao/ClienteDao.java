/*
 * Builds SQL strings by concatenation and hands them to services reached through
 * SessaoController.defaultDao, which run them and map rows to Cliente, Telefone and
 * Cliente_Produto objects. Most client queries are limited to the company in
 * SessaoController.empresaLogada and skip rows with inativo set. pesquisarEnderecoPorCep fetches a
 * JSON address for a postal code and resolves it to Estado, Cidade and Bairro rows through
 * enderecoDao. It then writes the resulting ids into the given Cliente. The phone search and
 * montarEnderecoCliente each combine several lookups into one result.
 */
package com.obdanix.dao;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cliente_Produto;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.WSConsumeJson;
import com.obdanix.pojo.Endereco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Scene;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteDao {

    public ClienteDao() {

    }

    public List<Cliente> listarClientes() {

        // Keeps active rows (inativo = 0) of the logged company whose cartao is not 1;
        // empresaLogada must be set, or building the string throws.
        String sql = "select * from cliente  where inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and cartao != 1";

        return SessaoController.defaultDao.clienteService.customSelect(sql);

    }

    public List<Telefone> listarTelefones(Integer idCliente) {

        // The id is concatenated as-is; a null produces "id_cliente = null", which matches no row
        // in SQL.
        String sql = "select * from telefone  where id_cliente = " + idCliente;

        return SessaoController.defaultDao.telefoneService.customSelect(sql);

    }

    public List<Cliente_Produto> listaProdutosByCliente(Integer idCliente) {

        // Loads the client only to read id_firma; products linked to the firma take precedence
        // over products linked to the client itself.
        Cliente cliente = SessaoController.defaultDao.clienteService.getByID(idCliente, new Cliente());

        if (cliente.getId_firma() != null) {

            String sql = "select * from cliente_produto where id_firma = " + cliente.getId_firma();

            List<Cliente_Produto> prods = SessaoController.defaultDao.clienteProdutoService.customSelect(sql);

            if (prods.size() > 0) {

                return prods;

            } else {

                // Fallback when the firma has no products, e.g. firma 7 with zero rows leads to a
                // query by the client's own id.
                sql = "select * from cliente_produto where id_cliente = " + idCliente;
                return SessaoController.defaultDao.clienteProdutoService.customSelect(sql);

            }

        } else {

            // Without a firma only client-level products are returned.
            String sql = "select * from cliente_produto where id_cliente = " + idCliente;

            return SessaoController.defaultDao.clienteProdutoService.customSelect(sql);

        }
    }

    public Cliente selecionarConsumidorFinal() {

        String sqlInsert = "INSERT INTO cliente(id_empresa, nome, tipo_pessoa,cgcpf,dt_cadastro,cartao,credito,inativo) VALUES (:id_empresa, :nome, :tipo_pessoa,:cgcpf,:dt_cadastro,:cartao,:credito,:inativo);";

        // The final consumer is recognised per company by the fixed all-zero CPF literal.
        String sqlFound = "select * from cliente  where cgcpf = " + "'000.000.000-00' and id_empresa =  " + SessaoController.empresaLogada.getId_empresa();

        Cliente cli = SessaoController.defaultDao.clienteService.Select(sqlFound, new Cliente());

        // A missing row is detected by a null return or a null id on the returned object.
        if (cli == null || cli.getId_cliente() == null) {

            // The first call for a company inserts the row built by getConsumidorFinal and returns
            // what insert returns; later calls find that row.
            Cliente cliente = new Cliente().getConsumidorFinal(SessaoController.empresaLogada.getId_empresa());

            return SessaoController.defaultDao.clienteService.insert(cliente);

        } else {

            return cli;

        }

    }

    public Telefone telefoneCliente(Integer idCliente) {

        // "limit 1" keeps at most one row; with no order by, which row comes back is up to the
        // database.
        Telefone telefone = SessaoController.defaultDao.telefoneService.Select("select * from telefone  where id_cliente = " + idCliente + " limit 1", new Telefone());

        // A null from Select makes getId_telefone throw NullPointerException, which the catch
        // turns into a fresh Telefone; either way a caller gets an object whose numero is "" when
        // nothing was found.
        try {

            if (telefone.getId_telefone() != null) {

                return telefone;

            } else {

                telefone.setNumero("");
                return telefone;

            }

        } catch (Exception e) {

            telefone = new Telefone();

            telefone.setNumero("");

            return telefone;

        }

    }

    public Cliente clientePorID(Integer id) {

        return SessaoController.defaultDao.clienteService.getByID(id, new Cliente());

    }

    public void pesquisarEnderecoPorCep(String cep, Cliente cliente, Scene cena) {

        // Keeps the formatted input, e.g. "12345-678", to store on the client, while the dash-free
        // "12345678" goes into the request URL.
        String cepNoReplace = cep;

        cep = cep.replace("-", "").trim();

        // Empty or dash-only input leaves the client untouched.
        if (!cep.isEmpty()) {

            try {

                // The base URL comes from the ViaCep/url config entry, with a built-in default.
                // getString throws JSONException when a key is missing, e.g. a reply without "uf".
                JSONObject json = new JSONObject(WSConsumeJson.get(Objects.requireNonNullElse(OFile.iniConfig.get("ViaCep", "url"), "https://viacep.com.br/ws/") + cep + "/json/"));

                String uf = json.getString("uf"), cidade = json.getString("localidade"), bairro = json.getString("bairro"), logradouro = json.getString("logradouro"), tipo = "";

                // The first word is taken as the street type: "Rua das Flores" gives tipo "Rua"
                // and logradouro "das Flores".
                tipo = logradouro.split(" ")[0];

                logradouro = logradouro.replace(tipo + " ", "");

                Endereco endereco = new Endereco();

                Estado estado = new Estado();

                if (uf.length() > 2) {

                    uf = uf.substring(0, 2);

                }

                // Only JSONException is caught; a null estado or cidade from these lookups
                // surfaces as NullPointerException.
                estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(uf);

                Cidade cidadeDoCep = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorNome(cidade, estado.getId_estado());

                Bairro bairroDoCep = SessaoController.defaultDao.enderecoDao.pesquisaBairro(cidadeDoCep.getId_cidade(), bairro);

                endereco.setUf(estado);

                endereco.setCidade(cidadeDoCep);

                endereco.setBairro(bairroDoCep);

                endereco.setTipo_logradouro(tipo.toUpperCase());

                endereco.setLogradouro(logradouro.toUpperCase());

                // All client fields are set after every lookup has finished, so any failure before
                // this point leaves the client unchanged.
                cliente.setTipo_logradouro(endereco.getTipo_logradouro());

                cliente.setLogradouro(endereco.getLogradouro());

                cliente.setId_bairro(endereco.getBairro().getId_bairro());

                cliente.setId_cidade(endereco.getCidade().getId_cidade());

                cliente.setId_estado(endereco.getUf().getId_estado());

                cliente.setCep(cepNoReplace);

            } catch (JSONException ex) {

                ex.printStackTrace();

                // Shows the message on the given Scene before logging.
                Mensagem.mesagemErroNoPalco("O CEP informado não está correto. Verifique e tente novamente!", cena);

                Logger.getLogger(ClienteDao.class.getName()).log(Level.SEVERE, null, ex);

            }

        }

    }

    public List<Cliente> listarClientes(String numero) {

        // Remove caracteres especiais do número fornecido pelo usuário
        String numeroFormatado = numero.replaceAll("[()\\-\\s]", "").trim();

        // Stored numbers are stripped of the same characters in SQL and matched as substrings. The
        // backslashes are doubled twice: once for Java and once for the SQL literal.
        String sqlFone = "select * from telefone  t "
                + "WHERE REGEXP_REPLACE(t.numero, '[()\\\\-\\\\s]', '') LIKE '%" + EnderecoDao.escaparSql(numeroFormatado) + "%';";

        System.out.println(sqlFone);

        // This phone query has no company filter; the company and inativo checks are applied per
        // client below.
        List<Telefone> fones = SessaoController.defaultDao.telefoneService.customSelect(sqlFone);

        // Duplicates from several matching phones collapse only as far as Cliente's equals and
        // hashCode treat them as equal; the returned order is not defined.
        Set<Cliente> clientes = new HashSet<>();

        for (Telefone t : fones) {

            // Issues one query per matched phone.
            String sql = "select * from cliente  "
                    + "WHERE inativo = 0 AND id_empresa = " + SessaoController.empresaLogada.getId_empresa()
                    + " AND id_cliente = " + t.getId_cliente();

            Cliente cliente = SessaoController.defaultDao.clienteService.Select(sql, new Cliente());

            if (cliente != null) {
                clientes.add(cliente);
            }
        }

        return new ArrayList<>(clientes);
    }

    public Cliente clientePorCPF(String cpf) {

        // Uses the same filters as listarClientes(), plus an exact CPF match with the value
        // escaped.
        String sql = "select * from cliente  where inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa()
                + " and cartao != 1 and cgcpf = '" + EnderecoDao.escaparSql(cpf) + "'";

        return SessaoController.defaultDao.clienteService.Select(sql, new Cliente());

    }

    public String montarEnderecoCliente(Cliente c) {

        try {

            if (c == null) {

                return "";
            }

            StringBuilder sb = new StringBuilder();
            String logradouro = c.getLogradouro();
            String numero = c.getNumero();

            // Names are fetched by id only when the id is set.
            String bairro = (c.getId_bairro() != null ? SessaoController.defaultDao.bairroService.getByID(c.getId_bairro(), new Bairro()).getNome() : null);
            String cidade = (c.getId_cidade() != null ? SessaoController.defaultDao.cidadeService.getByID(c.getId_cidade(), new Cidade()).getNome() : null);

            // With no logradouro the result is "" even when bairro or cidade is known; a null
            // numero is appended as "null". An example result is "RUA X, 10 - CENTRO . CAMPINAS".
            if (logradouro == null || logradouro.isEmpty()) return "";
            sb.append(logradouro + ", " + numero);
            
            if (bairro != null && !bairro.isEmpty()) sb.append(" - ").append(bairro);
            if (cidade != null && !cidade.isEmpty()) sb.append(" . ").append(cidade);

            return sb.toString();

        } catch (Exception e) {
            // Any exception, including from the name lookups, yields "".
            return "";
        }

    }

}
