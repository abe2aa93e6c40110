/*
 * Runs one example against the configured database, chosen by the first argument, after setting
 * the session DAO and logging in as admin. The email branch renders today's cash summary as HTML,
 * saves it and sends it as an attachment. The licenca branch sends the company to the user
 * service. The catraca branch switches the turnstile on in the in-memory config, frees one account
 * and blocks another. Any other word starts JavaFX and shows four sample item cards.
 */
package com.obdanix.app;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.DefaultDao;
import com.obdanix.paf.util.EmailUtil;
import com.rallato.controllers.kiosk.CardItem;
import com.rallato.security.ServicoUsuario;
import com.rallato.services.CatracaService;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/** The README's examples: email | licenca | catraca | carditem, logged in as admin on config.ini's database. */
public class Exemplos {

    public static void main(String[] args) throws Exception {
        SessaoController.defaultDao = new DefaultDao(Conexao.getSql2o());
        MainApp.iniciarSessao(MainApp.buscarUsuario("admin", "admin"));
        Empresa empresa = SessaoController.empresaLogada;
        // Without arguments, args[0] throws ArrayIndexOutOfBoundsException after the login; any
        // unmatched word, not only carditem, falls to the card window.
        switch (args[0]) {
            case "email" -> {
                Caixa caixa = new Caixa();
                caixa.setDt_caixa(new Date());
                String html = new EmailUtil().totalizaCaixa(caixa);
                // Files.writeString creates or overwrites target/caixa.html and fails if the
                // target directory is missing; the returned path is then used as the attachment.
                Path anexo = Files.writeString(Path.of("target/caixa.html"), html);
                System.out.println(html + "\nEnviado: " + EmailUtil.enviarEmailApi(List.of("gerente@exemplo.com"), List.of(anexo.toString()), "Caixa do dia", empresa.getNome_fantasia(), html));
            }
            case "licenca" -> {
                ServicoUsuario r = new ServicoUsuario(empresa).enviar(empresa);
                System.out.println("Licença: " + r.getSituacao() + ", bloqueado = " + r.getBloqueado());
            }
            case "catraca" -> {
                OFile.iniConfig.put("Catraca", "habilitada", "1");
                // The second argument chooses the turnstile: Galileo is its database (port 3306), whose accounts are not listed over TCP.
                boolean galileo = args.length > 1;
                if (galileo) {
                    OFile.iniConfig.put("Catraca", "marca", args[1]);
                    OFile.iniConfig.put("Catraca", "porta", "3306");
                }
                // true goes with "Liberar" and account 7, false with "Bloquear" and account 8;
                // buscarContas takes the same flag to list that side.
                System.out.println("Liberar 7: " + CatracaService.liberarConta("7", true) + (galileo ? "" : ", liberadas: " + CatracaService.buscarContas(true)));
                System.out.println("Bloquear 8: " + CatracaService.liberarConta("8", false) + (galileo ? "" : ", bloqueadas: " + CatracaService.buscarContas(false)));
            }
            // Platform.startup boots the JavaFX toolkit and runs the lambda on its thread, where
            // the Stage has to be built; it can be called only once per JVM.
            default -> Platform.startup(() -> {
                // Each comanda call inserts new rows and returns an order id, so with ids 5 and 6
                // the text is ",5,6", leading comma included.
                String comandas = "," + comanda("12", "2") + "," + comanda("15", "1");
                VBox lista = new VBox(8);
                lista.getChildren().addAll(new CardItem(item("Comida por quilo", "0.350", "59.90", true, false, null), lista),
                        new CardItem(item("Refrigerante lata", "2.000", "6.00", false, false, null), lista),
                        new CardItem(item("Sobremesa do dia", "1.000", "5.00", false, true, null), lista),
                        new CardItem(item("Chope 300 ml", "3.000", "9.00", false, false, comandas), lista));
                Stage janela = new Stage();
                janela.setScene(new Scene(lista, 800, 420));
                janela.show();
            });
        }
    }

    /**
     * Builds an unsaved item whose total is price times quantity in BigDecimal, e.g. 59.90 × 0.350
     * = 20.96500, where the scales add up to five digits.
     */
    private static Pedido_item item(String produto, String quantidade, String preco, boolean balanca, boolean promocional, String solicitante) {
        Pedido_item i = new Pedido_item();
        i.setProduto(produto);
        i.setQuantidade(new BigDecimal(quantidade));
        i.setPreco(new BigDecimal(preco));
        i.setTotal(i.getPreco().multiply(i.getQuantidade()));
        i.setBalanca(balanca);
        i.setItem_promocional(promocional);
        i.setSolicitante(solicitante);
        return i;
    }

    /**
     * Inserts the table, the order and the item in that order, each using the generated id
     * returned by the previous insert; company 1 is fixed and the rows stay in the database.
     */
    private static Integer comanda(String numero, String quantidade) {
        DefaultDao dao = SessaoController.defaultDao;
        Mesa mesa = new Mesa();
        mesa.setId_empresa(1);
        mesa.setNumero_mesa(numero);
        Pedido pedido = new Pedido();
        pedido.setId_empresa(1);
        pedido.setId_mesa(dao.mesaService.insert(mesa).getId_mesa());
        Pedido_item i = item("Chope 300 ml", quantidade, "9.00", false, false, null);
        i.setId_pedido(dao.pedidoService.insert(pedido).getId_pedido());
        dao.pedidoItemService.insert(i);
        return i.getId_pedido();
    }
}
