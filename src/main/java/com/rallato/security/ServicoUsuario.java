/*
 * Registers this terminal with a remote validation service and carries that service's reply. The
 * constructor collects the company CNPJ, fixed system and version tags, the MAC address, the host
 * name and the public IP, all at construction time. enviar serializes a freshly built instance to
 * JSON with Gson, POSTs it to the logged-in company's web service, and turns the JSON reply back
 * into an instance. The status fields come only from that reply, and the getters and setters serve
 * callers and JSON mapping.
 */
package com.rallato.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

public class ServicoUsuario
{

    private String cnpj;
    private String sistema;
    private String ip;
    private String ip_publico_cliente;
    private String mac;
    private String hostName;
    private Boolean servidor;
    private String versao;
    private Date data_cliente;
    /**
     * situacao, bloqueado, diasVencimento, tipoSistema, ip_publico, chave and data_bloqueio stay
     * null after the constructor, so Gson leaves them out of the request; they are filled only
     * when the reply is parsed.
     */
    private String situacao;
    private Boolean bloqueado;
    private Integer diasVencimento;
    private String tipoSistema;
    private String ip_publico;
    private String chave;
    private Date data_bloqueio;

    /**
     * Each construction does blocking network work: a local host lookup for the MAC and host name,
     * and an HTTP request for the public IP.
     */
    public ServicoUsuario(Empresa empresa)
    {
        this.cnpj = empresa.getCnpj();
        this.sistema = "SG";
        this.ip = "127.0.0.1";
        this.mac = capturaMACdoTerminal();
        this.servidor = true;
        this.versao = "3.3.F ";
        this.data_cliente = new Date();
        this.hostName = getNamePC();
        this.ip_publico_cliente = getIPNetwork();
    }

    /**
     * Captura o NOME do TERMINAL
     */
    public static String getNamePC()
    {
        // Returned unchanged when the local host name cannot be resolved.
        String hostname = "Unknown";

        try {
            InetAddress addr = InetAddress.getLocalHost();
            // Get hostname
            hostname = addr.getHostName();
        } catch (UnknownHostException ex) {
            System.out.println("Hostname can not be resolved");
        }

        return hostname;
    }

    /**
     * Captura o MAC ADDRESS Function to collect the MAC Address details of that
     * system
     */
    private static String capturaMACdoTerminal()
    {
        try {

            InetAddress address = InetAddress.getLocalHost();

            NetworkInterface ni = NetworkInterface.getByInetAddress(address);

            // If no interface matches the local address, ni is null, and the resulting
            // NullPointerException is caught below, giving "".
            byte[] mac = ni.getHardwareAddress();

            String macAddress = "";
            // Each byte becomes two uppercase hex digits and a dash, e.g. bytes 0x00, 0x1A, 0x2B
            // build "00-1A-2B-".
            for (int i = 0; i < mac.length; i++) {
                macAddress += String.format("%02X-", mac[i]);
            }

            // Drops the trailing dash; an empty hardware address makes this substring(0, -1)
            // throw, which the catch turns into "".
            return macAddress.substring(0, macAddress.length() - 1);
        } catch (Exception e) {
            System.out.println("Erro ao capturar o MAC ADDRESS");
        }
        return "";
    }

    /**
     * The instance used for the request is built from emp, not from this object, and the result is
     * a new object parsed from the reply.
     */
    public ServicoUsuario enviar(Empresa emp) throws IOException, ConnectException, Exception
    {
        ServicoUsuario su = new ServicoUsuario(emp);
        Gson gson = new Gson();
        // Gson reads fields directly, not getters, so the JSON keys are the field names such as
        // ip_publico_cliente and data_cliente.
        String json = gson.toJson(su);
        String url = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/valida";
        try {
            // Accents are stripped from the whole JSON text before sending.
            String jsonRetorno = OUtils.POST(url, OUtils.removeAcentos(json));
            // Dates in the reply are expected in yyyy-MM-dd form; this parser replaces the default
            // one used for the request.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            ServicoUsuario sa = gson.fromJson(jsonRetorno, ServicoUsuario.class);
            return sa;
        } catch (ConnectException e) {
            throw new IOException("Não foi possível conectar à URL: " + url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Não foi possível conectar à URL: " + url);
        }
    }

    /**
     * Captura o IP de internet utilizado pelo cliente
     */
    public String getIPNetwork()
    {
        String systemipaddress = "";
        try {
            // Uses the url key under IpPublico in the ini config, or a fixed default URL when that
            // value is null.
            URL url_name = new URL(java.util.Objects.requireNonNullElse(com.obdanix.ECF.Util.OFile.iniConfig.get("IpPublico", "url"), "http://bot.whatismyipaddress.com"));

            BufferedReader sc
                    = new BufferedReader(new InputStreamReader(url_name.openStream()));

            // reads system IPAddress
            systemipaddress = sc.readLine().trim();
        } catch (Exception e) {
            // Any failure, including an empty response where readLine returns null, yields this
            // marker text instead of an address.
            systemipaddress = "Cannot Execute Properly";
        }

        return systemipaddress;
    }

    public String getCnpj()
    {
        return cnpj;
    }

    public String getSistema()
    {
        return sistema;
    }

    public String getIp()
    {
        return ip;
    }

    public String getIp_publico_cliente()
    {
        return ip_publico_cliente;
    }

    public String getMac()
    {
        return mac;
    }

    public String getHostName()
    {
        return hostName;
    }

    public Boolean getServidor()
    {
        return servidor;
    }

    public String getVersao()
    {
        return versao;
    }

    public Date getData_cliente()
    {
        return data_cliente;
    }

    public String getSituacao()
    {
        return situacao;
    }

    public Boolean getBloqueado()
    {
        return bloqueado;
    }

    public Integer getDiasVencimento()
    {
        return diasVencimento;
    }

    public String getTipoSistema()
    {
        return tipoSistema;
    }

    public String getIp_publico()
    {
        return ip_publico;
    }

    public String getChave()
    {
        return chave;
    }

    public Date getData_bloqueio()
    {
        return data_bloqueio;
    }

    public void setCnpj(String cnpj)
    {
        this.cnpj = cnpj;
    }

    public void setSistema(String sistema)
    {
        this.sistema = sistema;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setIp_publico_cliente(String ip_publico_cliente)
    {
        this.ip_publico_cliente = ip_publico_cliente;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public void setServidor(Boolean servidor)
    {
        this.servidor = servidor;
    }

    public void setVersao(String versao)
    {
        this.versao = versao;
    }

    public void setData_cliente(Date data_cliente)
    {
        this.data_cliente = data_cliente;
    }

    public void setSituacao(String situacao)
    {
        this.situacao = situacao;
    }

    public void setBloqueado(Boolean bloqueado)
    {
        this.bloqueado = bloqueado;
    }

    public void setDiasVencimento(Integer diasVencimento)
    {
        this.diasVencimento = diasVencimento;
    }

    public void setTipoSistema(String tipoSistema)
    {
        this.tipoSistema = tipoSistema;
    }

    public void setIp_publico(String ip_publico)
    {
        this.ip_publico = ip_publico;
    }

    public void setChave(String chave)
    {
        this.chave = chave;
    }

    public void setData_bloqueio(Date data_bloqueio)
    {
        this.data_bloqueio = data_bloqueio;
    }

}
