// Stands in for the SEFAZ NFC-e web services (autorização, retorno de autorização, status, consulta protocolo,
// evento de cancelamento, inutilização): a local SOAP-over-HTTP server that checks the signature of what it
// receives, numbers the protocols and answers with the SEFAZ cStat codes. Run: java stubs/java/sefaz/SefazNfce.java [porta]
package sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Answers NFC-e SOAP requests on the loopback address by sending the payload inside nfeDadosMsg to
 * one handler per service, and each handler builds its reply with ret and the SEFAZ cStat codes.
 * Authorizations, batch receipts and cancellations are kept only in the in-memory maps protocolos,
 * lotes and canceladas, keyed by access key or receipt number. A consulta or evento therefore
 * finds only notes authorized since this process started, unlike SEFAZ, whose records persist.
 * Protocol numbers and receipt numbers both draw on one counter seeded from the clock.
 */
public class SefazNfce {

    static final String NS = "http://www.portalfiscal.inf.br/nfe";
    static final Map<String, String> protocolos = new ConcurrentHashMap<>();
    static final Map<String, String> lotes = new ConcurrentHashMap<>();
    static final Set<String> canceladas = ConcurrentHashMap.newKeySet();
    static final AtomicLong sequencia = new AtomicLong(System.currentTimeMillis() / 1000 % 10_000_000_000L);

    public static void main(String[] args) throws IOException {
        iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
    }

    public static void iniciar(int porta) throws IOException {
        // Serves plain HTTP and asks for no client certificate, unlike the SEFAZ endpoints, which
        // require HTTPS with mutual TLS using the issuer's certificate.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        s.createContext("/", SefazNfce::atender);
        s.start();
    }

    static void atender(HttpExchange ex) throws IOException {
        String soap = "http://www.w3.org/2003/05/soap-envelope";
        String corpo;
        int status = 200;
        try {
            Document env = ler(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            soap = env.getDocumentElement().getNamespaceURI();
            Element msg = (Element) env.getElementsByTagNameNS("*", "nfeDadosMsg").item(0);
            Node dados = msg.getFirstChild();
            while (dados.getNodeType() != Node.ELEMENT_NODE) {
                dados = dados.getNextSibling();
            }
            // The payload is read again on its own, so its canonical form is the one that was signed.
            Document d = ler(texto(dados));
            String ret;
            // No payload is checked against the XSD schemas, unlike SEFAZ, which rejects a
            // malformed message before applying any business rule.
            switch (dados.getLocalName()) {
                case "enviNFe": ret = autorizar(d); break;
                case "consReciNFe": ret = recibo(d); break;
                case "consStatServ": ret = ret("retConsStatServ", "4.00", d, "107", "Servico em Operacao", "<cUF>" + valor(d, "cUF") + "</cUF><dhRecbto>" + agora() + "</dhRecbto>"); break;
                case "consSitNFe": ret = situacao(d); break;
                case "envEvento": ret = evento(d); break;
                case "inutNFe": ret = inutilizar(d); break;
                default: throw new IllegalArgumentException("Servico desconhecido: " + dados.getLocalName());
            }
            corpo = "<env:Body><nfeResultMsg xmlns=\"" + msg.getNamespaceURI() + "\">" + ret + "</nfeResultMsg></env:Body>";
        } catch (Exception e) {
            status = 500;
            corpo = "<env:Body><env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason><env:Text xml:lang=\"pt\">"
                    + e + "</env:Text></env:Reason></env:Fault></env:Body>";
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + soap + "\">" + corpo + "</env:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (soap.contains("2003") ? "application/soap+xml" : "text/xml") + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String autorizar(Document d) throws Exception {
        StringBuilder prots = new StringBuilder();
        NodeList nfes = d.getElementsByTagNameNS(NS, "NFe");
        for (int i = 0; i < nfes.getLength(); i++) {
            prots.append(protocolo((Element) nfes.item(i)));
        }
        String cab = "<cUF>" + valor(d, "cUF") + "</cUF><dhRecbto>" + agora() + "</dhRecbto>";
        if ("1".equals(valor(d, "indSinc"))) {
            return ret("retEnviNFe", "4.00", d, "104", "Lote processado", cab + prots);
        }
        String nRec = valor(d, "cUF") + "0" + sequencia.incrementAndGet();
        lotes.put(nRec, prots.toString());
        return ret("retEnviNFe", "4.00", d, "103", "Lote recebido com sucesso", cab + "<infRec><nRec>" + nRec + "</nRec><tMed>1</tMed></infRec>");
    }

    static String protocolo(Element nfe) throws Exception {
        String chave = ((Element) nfe.getElementsByTagNameNS(NS, "infNFe").item(0)).getAttribute("Id").substring(3);
        String c = "100", m = "Autorizado o uso da NF-e";
        BigDecimal soma = BigDecimal.ZERO;
        NodeList prods = nfe.getElementsByTagNameNS(NS, "prod");
        for (int i = 0; i < prods.getLength(); i++) {
            soma = soma.add(new BigDecimal(valor((Element) prods.item(i), "vProd")));
        }
        if (!assinado(nfe)) {
            c = "297";
            m = "Rejeicao: Assinatura difere do calculado";
        } else if (!chave.equals(chaveDosCampos(nfe))) {
            c = "502";
            m = "Rejeicao: Erro na Chave de Acesso - Campo Id nao corresponde a concatenacao dos campos correspondentes";
        } else if (protocolos.containsKey(chave)) {
            c = "204";
            m = "Rejeicao: Duplicidade de NF-e";
        } else if (soma.compareTo(new BigDecimal(valor((Element) nfe.getElementsByTagNameNS(NS, "ICMSTot").item(0), "vProd"))) != 0) {
            c = "564";
            m = "Rejeicao: Total do Produto / Servico difere do somatorio dos itens";
        }
        String prot = "<protNFe versao=\"4.00\"><infProt><tpAmb>" + valor(nfe, "tpAmb") + "</tpAmb><verAplic>SEFAZ-STUB</verAplic><chNFe>" + chave
                + "</chNFe><dhRecbto>" + agora() + "</dhRecbto>" + (c.equals("100") ? "<nProt>" + protocoloNovo(chave) + "</nProt>" : "")
                + "<digVal>" + valor(nfe, "DigestValue") + "</digVal><cStat>" + c + "</cStat><xMotivo>" + m + "</xMotivo></infProt></protNFe>";
        if (c.equals("100")) {
            protocolos.put(chave, prot);
        }
        return prot;
    }

    static String recibo(Document d) {
        String prots = lotes.get(valor(d, "nRec"));
        String cab = "<nRec>" + valor(d, "nRec") + "</nRec>";
        return prots == null ? ret("retConsReciNFe", "4.00", d, "106", "Lote nao localizado", cab)
                : ret("retConsReciNFe", "4.00", d, "104", "Lote processado", cab + "<cUF>" + valor(d, "nRec").substring(0, 2) + "</cUF><dhRecbto>" + agora() + "</dhRecbto>" + prots);
    }

    static String situacao(Document d) {
        String chave = valor(d, "chNFe");
        String prot = protocolos.get(chave);
        String cab = "<cUF>" + chave.substring(0, 2) + "</cUF><dhRecbto>" + agora() + "</dhRecbto><chNFe>" + chave + "</chNFe>";
        if (prot == null) {
            return ret("retConsSitNFe", "4.00", d, "217", "Rejeicao: NF-e nao consta na base de dados da SEFAZ", cab);
        }
        return canceladas.contains(chave) ? ret("retConsSitNFe", "4.00", d, "101", "Cancelamento de NF-e homologado", cab + prot)
                : ret("retConsSitNFe", "4.00", d, "100", "Autorizado o uso da NF-e", cab + prot);
    }

    static String evento(Document d) throws Exception {
        StringBuilder rets = new StringBuilder();
        NodeList eventos = d.getElementsByTagNameNS(NS, "evento");
        for (int i = 0; i < eventos.getLength(); i++) {
            Element ev = (Element) eventos.item(i);
            String chave = valor(ev, "chNFe"), prot = protocolos.get(chave), c = "135", m = "Evento registrado e vinculado a NF-e", n = "";
            if (!assinado(ev)) {
                c = "297";
                m = "Rejeicao: Assinatura difere do calculado";
            } else if (!"110111".equals(valor(ev, "tpEvento"))) {
                c = "490";
                m = "Rejeicao: Tipo do evento nao atendido por este servidor";
            } else if (prot == null) {
                c = "217";
                m = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
            } else if (!prot.contains("<nProt>" + valor(ev, "nProt") + "</nProt>")) {
                c = "222";
                m = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
            } else if (!canceladas.add(chave)) {
                c = "573";
                m = "Rejeicao: Duplicidade de Evento";
            } else {
                n = "<nProt>" + protocoloNovo(chave) + "</nProt>";
            }
            rets.append("<retEvento versao=\"1.00\"><infEvento><tpAmb>").append(valor(ev, "tpAmb")).append("</tpAmb><verAplic>SEFAZ-STUB</verAplic><cOrgao>")
                    .append(valor(ev, "cOrgao")).append("</cOrgao><cStat>").append(c).append("</cStat><xMotivo>").append(m).append("</xMotivo><chNFe>").append(chave)
                    .append("</chNFe><tpEvento>").append(valor(ev, "tpEvento")).append("</tpEvento><nSeqEvento>").append(valor(ev, "nSeqEvento"))
                    .append("</nSeqEvento><dhRegEvento>").append(agora()).append("</dhRegEvento>").append(n).append("</infEvento></retEvento>");
        }
        return ret("retEnvEvento", "1.00", d, "128", "Lote de Evento Processado", "<idLote>" + valor(d, "idLote") + "</idLote>" + rets);
    }

    static String inutilizar(Document d) throws Exception {
        // Only the signature is checked, unlike SEFAZ, which also refuses a range that contains
        // numbers already used.
        boolean ok = assinado(d.getDocumentElement());
        StringBuilder s = new StringBuilder("<retInutNFe xmlns=\"" + NS + "\" versao=\"4.00\"><infInut><tpAmb>" + valor(d, "tpAmb") + "</tpAmb><verAplic>SEFAZ-STUB</verAplic>");
        s.append(ok ? "<cStat>102</cStat><xMotivo>Inutilizacao de numero homologado</xMotivo>" : "<cStat>297</cStat><xMotivo>Rejeicao: Assinatura difere do calculado</xMotivo>");
        for (String campo : new String[]{"cUF", "ano", "CNPJ", "mod", "serie", "nNFIni", "nNFFin"}) {
            s.append('<').append(campo).append('>').append(valor(d, campo)).append("</").append(campo).append('>');
        }
        s.append("<dhRecbto>").append(agora()).append("</dhRecbto>").append(ok ? "<nProt>" + protocoloNovo(valor(d, "cUF")) + "</nProt>" : "");
        return s.append("</infInut></retInutNFe>").toString();
    }

    static String ret(String tag, String versao, Document d, String cStat, String xMotivo, String resto) {
        return "<" + tag + " xmlns=\"" + NS + "\" versao=\"" + versao + "\"><tpAmb>" + valor(d, "tpAmb") + "</tpAmb><verAplic>SEFAZ-STUB</verAplic><cStat>"
                + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo>" + resto + "</" + tag + ">";
    }

    /** 15 digits: the state, the year and a sequence. */
    static String protocoloNovo(String chave) {
        return "1" + chave.substring(0, 2) + OffsetDateTime.now().getYear() % 100 + String.format("%010d", sequencia.incrementAndGet());
    }

    static boolean assinado(Element pai) throws Exception {
        NodeList sigs = pai.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (sigs.getLength() == 0) {
            return false;
        }
        Element sig = (Element) sigs.item(0);
        String b64 = sig.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0).getTextContent().replaceAll("\\s", "");
        // The key comes from the certificate carried inside the signature itself, and its chain,
        // validity and issuer CNPJ are not checked, unlike SEFAZ, which requires an ICP-Brasil
        // certificate belonging to the issuer.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
        DOMValidateContext ctx = new DOMValidateContext(KeySelector.singletonKeySelector(cert.getPublicKey()), sig);
        ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
    }

    /** cUF, AAMM, CNPJ, modelo, série, número, tpEmis and cNF, then the mod-11 check digit. */
    static String chaveDosCampos(Element nfe) {
        String dh = valor(nfe, "dhEmi");
        String c = valor(nfe, "cUF") + dh.substring(2, 4) + dh.substring(5, 7) + valor((Element) nfe.getElementsByTagNameNS(NS, "emit").item(0), "CNPJ")
                + valor(nfe, "mod") + String.format("%03d", Integer.parseInt(valor(nfe, "serie"))) + String.format("%09d", Long.parseLong(valor(nfe, "nNF")))
                + valor(nfe, "tpEmis") + valor(nfe, "cNF");
        int soma = 0;
        for (int i = c.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (c.charAt(i) - '0') * peso;
        }
        int dv = 11 - soma % 11;
        return c + (dv >= 10 ? 0 : dv);
    }

    static String valor(Document d, String nome) {
        return valor(d.getDocumentElement(), nome);
    }

    static String valor(Element e, String nome) {
        NodeList l = e.getElementsByTagNameNS("*", nome);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    static String agora() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static Document ler(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList todos = d.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element e = (Element) todos.item(i);
            if (e.hasAttribute("Id")) {
                e.setIdAttribute("Id", true);
            }
        }
        return d;
    }

    static String texto(Node n) throws Exception {
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(n), new StreamResult(w));
        return w.toString();
    }
}
