/*
 * Builds the HTML for the logged company's caixas on one date. It runs two queries: the caixas of
 * that day, and their items that are not reversed (estornado = 0). The first table has one row per
 * caixa, with its user, and ends with the summed saldo. The second table groups the item values by
 * forma de quitação into entradas and saídas and prints their difference, using EmailUtil for
 * every row.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.Util.OUtils;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.EmailUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTML body of the e-mail that sums up the logged company's caixas of one date: each caixa with
 * its totals, then the balance per forma de quitação (reversed items left out).
 */
public class EmailCaixa {

    private final Date data;

    public EmailCaixa(Date data) {
        this.data = data;
    }

    public StringBuilder getConteudo2() {
        // Going through LocalDate drops the time of day, e.g. 14:30 becomes midnight, so the
        // equality with dt_caixa compares whole dates. The day is taken in the default time zone.
        java.sql.Date dia = java.sql.Date.valueOf(new java.sql.Date(data.getTime()).toLocalDate());
        Integer empresa = SessaoController.empresaLogada.getId_empresa();
        List<Caixa> caixas = SessaoController.defaultDao.caixaService.listar(
                "select * from caixa where dt_caixa = :p1 and id_empresa = :p2 order by id_caixa", dia, empresa);
        List<Caixa_item> itens = SessaoController.defaultDao.caixaItemService.listar(
                "select ci.* from caixa_item ci join caixa c on c.id_caixa = ci.id_caixa where c.dt_caixa = :p1 and c.id_empresa = :p2 and ci.estornado = 0", dia, empresa);

        EmailUtil eu = new EmailUtil();
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h2>Caixas de ").append(OUtils.formataData(data)).append("</h2>");
        html.append("<table border=\"1\" cellpadding=\"4\">");
        eu.generteRow2(html, "Caixa", "Usuário", "Período", "Situação", "Entradas", "Saídas", "Saldo");
        BigDecimal total = BigDecimal.ZERO;
        for (Caixa c : caixas) {
            // The user is looked up once per caixa; a user that isn't found shows an empty name.
            Usuario u = SessaoController.defaultDao.usuarioService.getByID(c.getId_usuario(), new Usuario());
            eu.generteRow2TD(html, String.valueOf(c.getId_caixa()), u == null ? "" : u.getNome(), texto(c.getPeriodo()), texto(c.getSituacao()),
                    OUtils.formataParaMoeda(c.getTotal_entradas()), OUtils.formataParaMoeda(c.getTotal_saidas()), OUtils.formataParaMoeda(c.getSaldo()));
            // A null saldo adds zero to the total.
            total = total.add(c.getSaldo() == null ? BigDecimal.ZERO : c.getSaldo());
        }
        eu.generteRow(html, "Saldo total", OUtils.formataParaMoeda(total));
        html.append("</table>");

        // The TreeMap prints the formas in alphabetical order. Items without a forma fall under
        // "Sem forma".
        Map<String, BigDecimal[]> porForma = new TreeMap<>();
        for (Caixa_item i : itens) {
            BigDecimal[] v = porForma.computeIfAbsent(i.getForma_quitacao() == null ? "Sem forma" : i.getForma_quitacao(), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            // Tipo "C" adds to index 0 (entradas); any other tipo, null included, adds to index 1
            // (saídas). E.g. C 50 and D 20 give a saldo of 30.
            v["C".equals(i.getTipo_movimento()) ? 0 : 1] = v["C".equals(i.getTipo_movimento()) ? 0 : 1].add(i.getValor() == null ? BigDecimal.ZERO : i.getValor());
        }
        html.append("<h3>Por forma de quitação</h3><table border=\"1\" cellpadding=\"4\">");
        eu.generteRow2(html, "Forma", "Entradas", "Saídas", "Saldo");
        porForma.forEach((forma, v) -> eu.generteRow2TD(html, forma, OUtils.formataParaMoeda(v[0]), OUtils.formataParaMoeda(v[1]), OUtils.formataParaMoeda(v[0].subtract(v[1]))));
        html.append("</table></body></html>");
        return html;
    }

    private static String texto(String s) {
        return s == null ? "" : s;
    }
}
