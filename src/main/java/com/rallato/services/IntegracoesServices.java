package com.rallato.services;

import com.google.gson.JsonObject;
import com.integracao.ifood.model.Action;
import com.integracao.ifood.model.IfoodConfig;
import com.integracao.ifood.model.Merchant;
import com.integracao.ifood.model.MerchantStatus;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.MotivoCancelamento;
import com.rallato.integracao.IntegracaoPopPedidosService;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The delivery platforms of config.ini [Integracoes] (iFood, POP shops, Chamei Chegou courier
 * service), all reached at its url.
 */
public class IntegracoesServices {
    public static IfoodConfig IfoodConfig2;
    public static Boolean ifoodLocal = false;
    public static IntegracaoPopPedidosService pop;
    /**
     * Only the POP shops after the main one; the main shop is in pop.
     */
    public static List<IntegracaoPopPedidosService> popDarkKitchen = new ArrayList<>();
    public static Boolean chameiChegouLocal = false;
    public static ChameiChegouService chameiChegouService;
    private static String url;
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Sets the integrations up from the settings, with the iFood shop and its status in the
     * session; null when none is on. pop holds "name|logo file" of each POP shop, comma separated,
     * the first being the main one.
     */
    public static IntegracoesServices carregar() {
        // Read first, because consultar and enviar put this url in front of every path.
        url = OFile.iniConfig.get("Integracoes", "url");
        IfoodConfig2 = new IfoodConfig();
        IfoodConfig2.setAtivo(ligado("ifood"));
        ifoodLocal = IfoodConfig2.getAtivo();
        // The shop is fetched only when iFood is on; a failed fetch gives null.
        String loja = ifoodLocal ? consultar("/merchants/" + OFile.iniConfig.get("Integracoes", "merchant"), String.class) : null;
        // fromJson of a null string gives null, so both stay null when iFood is off.
        SessaoController.merchant = OUtils.gson.fromJson(loja, Merchant.class);
        SessaoController.merchantStatus = OUtils.gson.fromJson(loja, MerchantStatus.class);
        // Reset so that calling carregar again does not add the shops twice.
        popDarkKitchen = new ArrayList<>();
        String lojas = OFile.iniConfig.get("Integracoes", "pop");
        for (String l : lojas == null || lojas.isBlank() ? new String[0] : lojas.split(",")) {
            // Each entry needs both parts. "A|a.png" works; an entry without "|" throws
            // ArrayIndexOutOfBoundsException.
            String[] c = l.trim().split("\\|");
            popDarkKitchen.add(new IntegracaoPopPedidosService(c[0], c[1]));
        }
        // The first shop moves out of the list into pop: "A|a.png,B|b.png" gives pop A and the
        // list [B].
        pop = popDarkKitchen.isEmpty() ? null : popDarkKitchen.remove(0);
        chameiChegouService = ligado("chameiChegou") ? new ChameiChegouService() : null;
        // Chamei Chegou counts as on only when its config could be read.
        chameiChegouLocal = chameiChegouService != null && chameiChegouService.getConfig() != null;
        return ifoodLocal || pop != null || chameiChegouLocal ? new IntegracoesServices() : null;
    }

    private static boolean ligado(String chave) {
        // A missing key, or anything other than "true" in any case, is false.
        return Boolean.parseBoolean(OFile.iniConfig.get("Integracoes", chave));
    }

    public static void cancelarIfood(Pedido pedido) {
        if (IfoodConfig2 != null && IfoodConfig2.getAtivo()) {
            enviar("/ifood/pedidos", pedido, Action.REQUEST_CANCEL.name(), pedido.getMotivo_cancelamento_integrado());
        }
    }

    /**
     * Sends a board change of an iFood or POP order to its platform: the action, or the order's
     * situação when there is none. Cancellations go through cancelarIfood and the shop's WApp.
     */
    public static void status(Pedido pedido, Action action, MotivoCancelamento motivo, Object extra) {
        // Upper-cased, so the origin matches in any case; a null origin becomes "NULL" and sends
        // nothing.
        String origem = String.valueOf(pedido.getOrigem()).toUpperCase();
        if (action == Action.REQUEST_CANCEL) {
            return;
        }
        // && binds tighter than ||, so each platform is checked with its own condition.
        if (origem.equals("IFOOD") && IfoodConfig2 != null && IfoodConfig2.getAtivo() || origem.equals("POPPEDIDOS") && pop != null) {
            enviar("/" + (origem.equals("IFOOD") ? "ifood" : "pop") + "/pedidos", pedido, action != null ? action.name() : pedido.getSitucao(), null);
        }
    }

    public static void enviar(String caminho, Pedido pedido, String acao, String motivo) {
        JsonObject o = new JsonObject();
        o.addProperty("pedido", pedido.getId_pedido());
        o.addProperty("displayId", pedido.getDisplayid());
        o.addProperty("loja", pedido.getDeliveredby());
        o.addProperty("acao", acao);
        o.addProperty("motivo", motivo);
        try {
            // Failures are reported, not thrown, so callers carry on as if the order was sent.
            OUtils.POST(url + caminho, o.toString());
        } catch (Exception e) {
            NotifyExceptions.errorNotify(e, "Integração: pedido " + pedido.getId_pedido() + " " + acao);
        }
    }

    /** GET of a JSON answer as the given type (String: as is); null when it fails. */
    static <T> T consultar(String caminho, Class<T> tipo) {
        // try-with-resources closes the response on every path, non-success answers included.
        try (Response r = HTTP.newCall(new Request.Builder().url(url + caminho).build()).execute()) {
            if (!r.isSuccessful()) {
                throw new IllegalStateException("HTTP " + r.code() + " " + caminho);
            }
            String corpo = r.body().string();
            // A String request gets the body as is, without JSON parsing.
            return tipo == String.class ? tipo.cast(corpo) : OUtils.gson.fromJson(corpo, tipo);
        } catch (Exception e) {
            NotifyExceptions.errorNotify(e, "Integração");
            return null;
        }
    }
}
