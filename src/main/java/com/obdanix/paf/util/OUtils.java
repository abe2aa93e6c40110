/*
 * Static helpers shared by the screens. They cover pt-BR date and money text, number and string
 * tweaks, XML indentation, a text filter for orders, the cancellation reasons JSON, HTTP through
 * one shared OkHttpClient, host details and a connectivity check, and an on-screen keyboard. Every
 * currency string goes through formataValor, and moneyToBigDecimal reads that format back.
 */
package com.obdanix.paf.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.MotivoCancelamento;
import com.rallato.security.ServicoUsuario;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import javafx.scene.control.TextField;
import javafx.stage.Window;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class OUtils {

    /**
     * Shared Gson instance, also used by carregaMotivosCancelamentoJSON.
     */
    public static Gson gson = new Gson();
    private static final Locale BR = new Locale("pt", "BR");
    /**
     * Package-private so that WSConsumeJson.get uses the same client as POST, and with it one
     * connection pool.
     */
    static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * A new SimpleDateFormat per call avoids sharing a formatter, since SimpleDateFormat is not
     * thread-safe. A null date gives an empty string.
     */
    private static String data(String padrao, Date d) {
        return d == null ? "" : new SimpleDateFormat(padrao, BR).format(d);
    }

    public static String formataData(Date d) {
        return data("dd/MM/yyyy", d);
    }

    public static String formataDataSQL(Date d) {
        return data("yyyy-MM-dd", d);
    }

    public static String formataDataTime(Date d) {
        return data("dd/MM/yyyy HH:mm:ss", d);
    }

    public static String formataHora(Date d) {
        return data("HH:mm:ss", d);
    }

    /**
     * Calendar carries the overflow into the month and year, e.g. 31/01 plus 1 gives 01/02. A
     * negative dias moves backwards.
     */
    public static Date addDia(Date d, int dias) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c.getTime();
    }

    public static Date convertLocalDateToDate(LocalDate d) {
        // The date becomes midnight in the system default time zone.
        return d == null ? null : Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Minutes from inicio to fim (negative when fim is earlier). */
    public static long intervaloTempo(Date inicio, Date fim) {
        // Long division truncates toward zero, e.g. 90 seconds gives 1 and −90 seconds gives −1.
        return (fim.getTime() - inicio.getTime()) / 60000;
    }

    /** "1.234,56" */
    static String formataValor(BigDecimal v) {
        // Null formats as "0,00". DecimalFormat rounds HALF_EVEN by default, so 0.125 becomes
        // "0,12".
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BR)).format(v == null ? BigDecimal.ZERO : v);
    }

    /** "R$ 1.234,56" */
    public static String formataParaMoeda(BigDecimal v) {
        return "R$ " + formataValor(v);
    }

    public static String formataParaMoeda(Double v) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 instead of the long
        // binary expansion.
        return formataParaMoeda(v == null ? null : BigDecimal.valueOf(v));
    }

    public static String formatToMoney(BigDecimal v) {
        return formataParaMoeda(v);
    }

    /** Reads "R$ 1.234,56", "1.234,56" or "1234.56". */
    public static BigDecimal moneyToBigDecimal(String s) {
        if (s == null) {
            return BigDecimal.ZERO;
        }
        // Trace: "R$ 1.234,56" becomes "1.234,56" and then, because it has a comma, "1234.56".
        // Without a comma a dot is read as the decimal point, so "1.234" gives 1.23 after
        // rounding.
        s = s.replace("R$", "").replaceAll("\\s", "");
        if (s.contains(",")) {
            s = s.replace(".", "").replace(",", ".");
        }
        // Text left empty gives zero. Other non-numeric text makes the BigDecimal constructor
        // throw NumberFormatException. The scale is always 2, rounded HALF_UP.
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    public static BigDecimal moneyToBigDecimal(TextField campo) {
        return moneyToBigDecimal(campo.getText());
    }

    public static BigDecimal formatarValores(String s) {
        return moneyToBigDecimal(s);
    }

    public static boolean isInteiro(BigDecimal v) {
        // Stripping trailing zeros exposes the scale: 3.00 becomes 3 (scale 0, true), 2.50 becomes
        // 2.5 (scale 1, false), and 1E+1 has scale −1 (true).
        return v.signum() == 0 || v.stripTrailingZeros().scale() <= 0;
    }

    public static String isInteiroReturn(BigDecimal v) {
        // Whole values print without decimals (3.00 gives "3"); the rest print with a comma and no
        // trailing zeros (2.50 gives "2,5").
        return isInteiro(v) ? v.setScale(0, RoundingMode.DOWN).toPlainString() : v.stripTrailingZeros().toPlainString().replace('.', ',');
    }

    public static String completaComZerosEsquerda(String s, Integer tamanho) {
        // Null text counts as empty and a null tamanho leaves it unchanged. Longer text is never
        // cut, e.g. "42" with 5 gives "00042".
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (tamanho != null && sb.length() < tamanho) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String removeAcentos(String s) {
        // NFD splits each accented letter into its base letter plus a combining mark, and the
        // regex drops the marks, so "ação" becomes "acao".
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String formatarXML(String xml) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount key is the Apache XSLT output property that the JDK transformer
            // reads. Any parse or transform failure comes back as IllegalArgumentException.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter w = new StringWriter();
            t.transform(new StreamSource(new StringReader(xml)), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Filter of the expedition list: the field's text against phone, name and order numbers. */
    public static boolean matchesFilter(Pedido p, TextField campo) {
        String f = campo.getText();
        // A blank filter keeps every order.
        if (f == null || f.trim().isEmpty()) {
            return true;
        }
        f = f.trim().toLowerCase();
        // The phone comparison uses digits only, e.g. "(11) 9876" searches for "119876". The check
        // is skipped when the filter has no digits, since an empty string would match any phone.
        String digitos = f.replaceAll("\\D", "");
        // The name and displayid match on a case-insensitive substring, while id_pedido and
        // numero_pedido must equal the whole trimmed filter.
        return (p.getNome() != null && p.getNome().toLowerCase().contains(f))
                || (!digitos.isEmpty() && p.getNumero_telefone() != null && p.getNumero_telefone().replaceAll("\\D", "").contains(digitos))
                || f.equals(String.valueOf(p.getId_pedido()))
                || f.equals(String.valueOf(p.getNumero_pedido()))
                || (p.getDisplayid() != null && p.getDisplayid().toLowerCase().contains(f));
    }

    public static List<MotivoCancelamento> carregaMotivosCancelamentoJSON() {
        try (Reader r = new InputStreamReader(OUtils.class.getResourceAsStream("/json/motivosCancelamento.json"), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, new TypeToken<List<MotivoCancelamento>>() {
            }.getType());
        } catch (IOException e) {
            // IOException from reading or closing the resource is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String POST(String url, String json) throws IOException {
        RequestBody corpo = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        // The try-with-resources closes the Response. An HTTP error status does not throw here;
        // its body is returned like any other, and a response without a body gives null.
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(corpo).build()).execute()) {
            return r.body() == null ? null : r.body().string();
        }
    }

    public static String getIPV4() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            // If the local host name can't be resolved (UnknownHostException is an IOException),
            // the loopback address is returned.
            return "127.0.0.1";
        }
    }

    public static String getNamePC() {
        return ServicoUsuario.getNamePC();
    }

    /** True when the configured management host (parametro_empresa.url_webservice_gestao) answers. */
    public static boolean netIsAvailable() {
        try {
            // Any exception counts as "not available", including a failed configuration lookup, a
            // bad URL or a timeout after 3 s to connect or read. Any response code, even an error
            // status, counts as available.
            HttpURLConnection c = (HttpURLConnection) new URL(SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao()).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.connect();
            c.getResponseCode();
            c.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void abreTecladoAlpha() throws IOException {
        // The focused window is preferred, then the first showing one. With neither, or with no
        // scene, no keyboard opens.
        Window w = Window.getWindows().stream().filter(Window::isFocused).findFirst().orElse(Window.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null));
        if (w == null || w.getScene() == null) {
            return;
        }
        KeyBoardPopup teclado = KeyBoardPopupBuilder.create().initLocale(BR).build();
        // The pt-BR keyboard popup follows focus within that window's scene.
        teclado.addFocusListener(w.getScene());
        teclado.setVisible(true);
    }
}
