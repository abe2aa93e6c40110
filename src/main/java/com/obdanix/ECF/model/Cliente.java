/*
 * Holds one customer record: identity and document fields, address, credit figures, status flags
 * and contact data, with public fields alongside getters and setters. The constructor fills
 * defaults, and the getters for inativo, bloqueado, credito, limite_credito, cep and tipo_pessoa
 * replace a null with a default and store it back. Reading through those getters therefore never
 * yields null, while reading the public field directly still can. Equality and hashing depend on
 * id_cliente alone. Linked Cidade and Bairro objects keep their id fields in step when set through
 * their setters, and a few derived getters format the name and birth date for display.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Cliente {

    /**
     * Gives a new customer these defaults: active, unblocked, zero credit and credit limit,
     * complemento "S/C", empty tipo_logradouro and referencia, an empty phone list and the current
     * time as registration date. tipo_pessoa, tipo_contribuinte and cartao come from their field
     * initialisers, which run before this body. id_cliente stays null until one is assigned.
     */
    public Cliente() {
        this.inativo = false;
        this.bloqueado = false;
        this.sistema = true;
        this.limite_credito = BigDecimal.ZERO;
        this.credito = BigDecimal.ZERO;
        this.tipo_logradouro = "";
        this.complemento = "S/C";
        this.referencia = "";
        this.dt_cadastro = new Date();
        this.telefoneList = new ArrayList<>();
    }

    /**
     * These fields are public, so code that reads them directly bypasses the null-replacing
     * getters further down and can still see null.
     */
    public Integer id_cliente;
    public Integer id_empresa;
    public Integer id_estado;
    public Integer id_bairro;
    public Integer id_cidade;
    public Integer id_cargo;
    public Integer id_firma;
    public String nome;
    public String tipo_pessoa = "F";
    public String cgcpf;
    public String email;
    public String codigo_custom;
    public String tipo_logradouro;
    public String logradouro;
    public String numero;
    public String complemento;
    public BigDecimal limite_credito;
    public BigDecimal credito;
    public Boolean inativo;
    public Boolean bloqueado;
    public String contato;
    public String observacao;
    public Date dt_cadastro;
    public Date dt_alteracao;
    public String cep;
    public Integer id_colaborador;
    public Date dt_nascimento;
    public String latitude;
    public String longitude;
    public String ie;
    public String tipo_contribuinte = "9";
    public Boolean cartao = false;

    /**
     * Fields from here on are private and reachable only through accessors; razao_social and
     * id_ifood_app are private as well but carry no NoGenerateSQL mark.
     */
    @NoGenerateSQL
    private String telefone;

    @NoGenerateSQL
    private String estado;

    @NoGenerateSQL
    private String cidade;

    /**
     * Starts as an empty ArrayList from the constructor; setTelefoneList replaces the reference,
     * so passing null there makes getTelefoneList return null.
     */
    @NoGenerateSQL
    private List<Telefone> telefoneList;

    @NoGenerateSQL
    private Boolean sistema;

    public String referencia;

    private String razao_social;

    private String id_ifood_app;

    @NoGenerateSQL
    private Cidade cidadeObj;

    @NoGenerateSQL
    private Bairro bairroObj;

    @NoGenerateSQL
    private Estado estadoObj;

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public List<Telefone> getTelefoneList() {
        return telefoneList;
    }

    public void setTelefoneList(List<Telefone> telefoneList) {
        this.telefoneList = telefoneList;
    }

    /**
     * Returns true whatever the sistema field holds; the constructor sets that field to true and
     * no setter for it is shown in this class.
     */
    public Boolean getSistema() {
        return true;
    }

    @Override
    public String toString() {
        return nome;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.id_cliente);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain Cliente, even
        // when both have the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Cliente other = (Cliente) obj;
        // Two customers with the same id_cliente are equal whatever their other fields hold, and
        // two with null ids are equal as well, because Objects.equals treats a pair of nulls as
        // equal.
        if (!Objects.equals(this.id_cliente, other.id_cliente)) {
            return false;
        }
        return true;
    }

    public Boolean getInativo() {
        // Writes false back into the field, so after the first call the public field is non-null
        // too; the getters below follow the same pattern.
        if (this.inativo == null) {
            this.inativo = false;
        }
        return inativo;
    }

    public Boolean getBloqueado() {
        if (this.bloqueado == null) {
            this.bloqueado = false;
        }
        return bloqueado;
    }

    public BigDecimal getCredito() {
        if (this.credito == null) {
            this.credito = BigDecimal.ZERO;
        }
        return this.credito;
    }

    public BigDecimal getLimite_credito() {
        if (this.limite_credito == null) {
            this.limite_credito = BigDecimal.ZERO;
        }
        return this.limite_credito;
    }

    public String getCep() {
        if (this.cep == null) {
            this.cep = "";
        }
        return this.cep;
    }

    /**
     * Ignores the receiver's own state and returns a new instance. Fields not set here keep the
     * constructor defaults, such as a zero credit limit, bloqueado false and complemento "S/C",
     * and id_cliente stays null.
     */
    public Cliente getConsumidorFinal(Integer idEmpresa) {
        Cliente c = new Cliente();
        c.setId_empresa(idEmpresa);
        c.setNome("CONSUMIDOR FINAL");
        c.setTipo_pessoa("F");
        c.setCgcpf("000.000.000-00");
        c.setCredito(BigDecimal.ZERO);
        c.setDt_cadastro(new Date());
        c.setCartao(false);
        c.setInativo(false);
        return c;
    }

    public String getTipo_pessoa() {
        if (tipo_pessoa == null) {
            tipo_pessoa = "F";
        }
        return tipo_pessoa;
    }

    /**
     * Initials for an avatar. Example: "maria silva" gives "MS", "joão" gives "J", and a null or
     * blank name gives "-".
     */
    public String getAvatar() {
        if (nome == null || nome.trim().isEmpty()) {
            return "-";
        }
        // The name is trimmed and split on runs of spaces, so double or leading spaces yield no
        // empty token.
        String[] partes = nome.trim().split(" +");
        // With two or more tokens, only the first two count: "ana maria souza" gives "AM". The
        // format puts a space between the letters, and replace then removes it.
        if (partes.length > 1) {
            return String.format("%s %s",
                    partes[0].substring(0, 1).toUpperCase(),
                    partes[1].substring(0, 1).toUpperCase()).replace(" ", "").trim();
        }
        // With a single token, takes the first character of the trimmed name, so "  joão" gives
        // "J".
        return nome.trim().substring(0, 1).toUpperCase().replace(" ", "").trim();
    }

    public String getDataNascimento() {
        if (this.dt_nascimento == null) {
            return "";
        }
        // Formats as day, month and four-digit year in the default time zone: 7 March 1990 gives
        // "07/03/1990". A fresh formatter is built on every call, so no formatter instance is
        // shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(this.dt_nascimento);
    }

    public void setBairroObj(Bairro bairroObj) {
        this.bairroObj = bairroObj;
        // Copies the key from the linked object, so id_bairro follows whichever Bairro was set. A
        // null argument throws NullPointerException here, after bairroObj has already been set to
        // null.
        this.id_bairro = bairroObj.getId_bairro();
    }

    public void setCidadeObj(Cidade cidadeObj) {
        this.cidadeObj = cidadeObj;
        // Keeps id_cidade in step with the linked Cidade. A null argument throws
        // NullPointerException here, after cidadeObj has already been cleared.
        this.id_cidade = cidadeObj.getId_cidade();
    }

    //SECUNDARIAS
    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_cargo() {
        return id_cargo;
    }

    public void setId_cargo(Integer id_cargo) {
        this.id_cargo = id_cargo;
    }

    public Integer getId_firma() {
        return id_firma;
    }

    public void setId_firma(Integer id_firma) {
        this.id_firma = id_firma;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTipo_pessoa(String tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    public String getCgcpf() {
        return cgcpf;
    }

    public void setCgcpf(String cgcpf) {
        this.cgcpf = cgcpf;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCodigo_custom() {
        return codigo_custom;
    }

    public void setCodigo_custom(String codigo_custom) {
        this.codigo_custom = codigo_custom;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    /**
     * Accepts null without a check; getLimite_credito turns a stored null back into zero on the
     * next read. setCredito behaves the same way with getCredito.
     */
    public void setLimite_credito(BigDecimal limite_credito) {
        this.limite_credito = limite_credito;
    }

    public void setCredito(BigDecimal credito) {
        this.credito = credito;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Date getDt_cadastro() {
        return dt_cadastro;
    }

    public void setDt_cadastro(Date dt_cadastro) {
        this.dt_cadastro = dt_cadastro;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    /**
     * A null stored here is read back as an empty string by getCep, which also writes that empty
     * string into the field.
     */
    public void setCep(String cep) {
        this.cep = cep;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Date getDt_nascimento() {
        return dt_nascimento;
    }

    public void setDt_nascimento(Date dt_nascimento) {
        this.dt_nascimento = dt_nascimento;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getTipo_contribuinte() {
        return tipo_contribuinte;
    }

    public void setTipo_contribuinte(String tipo_contribuinte) {
        this.tipo_contribuinte = tipo_contribuinte;
    }

    public Boolean getCartao() {
        return cartao;
    }

    public void setCartao(Boolean cartao) {
        this.cartao = cartao;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public String getId_ifood_app() {
        return id_ifood_app;
    }

    public void setId_ifood_app(String id_ifood_app) {
        this.id_ifood_app = id_ifood_app;
    }

    public Cidade getCidadeObj() {
        return cidadeObj;
    }

    public Bairro getBairroObj() {
        return bairroObj;
    }

    /**
     * Unlike setBairroObj and setCidadeObj, this leaves id_estado unchanged, so the linked Estado
     * and id_estado can disagree.
     */
    public void setEstadoObj(Estado estadoObj) {
        this.estadoObj = estadoObj;
    }

    public Estado getEstadoObj() {
        return this.estadoObj;
    }
}
