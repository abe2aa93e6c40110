package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.ObjectValue;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.sql2o.Sql2o;

/**
 * Delivery orders (tipo_pedido 'D') of the logged company and their items. A date given to the
 * searches means "from that day on" (the caixa date).
 */
public class PedidoDao {

    /**
     * Open means any situation other than these three; shared by every search for open orders.
     */
    private static final String ABERTOS = "p.situcao not in ('Finalizado','Cancelado','Aguardando Aceite')";

    private final SqlMap<Pedido> pedidos;
    private final SqlMap<Pedido_item> itens;
    private final SqlMap<Mesa> mesas;
    private final SqlMap<ObjectValue> valores;

    public PedidoDao(DefaultDao dao, Sql2o sql2o) {
        pedidos = dao.pedidoService;
        itens = dao.pedidoItemService;
        mesas = dao.mesaService;
        valores = new SqlMap<>(new ObjectValue(), sql2o);
    }

    /**
     * Delivery orders from the date on, counted per situcao, plus "Agendados" (open scheduled
     * orders due from the date on).
     */
    public List<ObjectValue> countDelivery(Date data) {
        // Copied into an ArrayList so the Agendados count can be appended to it. A situation with
        // no orders gets no entry rather than a zero count.
        List<ObjectValue> lista = new ArrayList<>(valores.listar("select p.situcao `key`, count(*) `value` from pedido p "
                + "where p.id_empresa = :p1 and p.tipo_pedido = 'D' and p.dt_abertura >= :p2 group by p.situcao", empresa(), dia(data)));
        // Always adds exactly one Agendados entry, possibly with count 0, because an aggregate
        // without group by returns one row.
        lista.addAll(valores.listar("select 'Agendados' `key`, count(*) `value` from pedido p "
                + "where p.id_empresa = :p1 and p.tipo_pedido = 'D' and p.dt_agendamento >= :p2 and " + ABERTOS, empresa(), dia(data)));
        return lista;
    }

    /**
     * Delivery orders in the situation; "Todos" = every open one, "Agendados" = open and scheduled
     * (filtered by dt_agendamento). A null date does not filter by date.
     */
    public List<Pedido> pesquisarDeliveryPorData(String situacao, Date data) {
        // Only Agendados is filtered by the scheduling date; every other situation uses the
        // opening date.
        String campoData = "Agendados".equals(situacao) ? "p.dt_agendamento" : "p.dt_abertura";
        // Parameters are numbered by position: :p1 is the company, filtro may add the situation as
        // :p2, and the date takes the next number. The order of the add calls must match the
        // placeholders.
        List<Object> parametros = new ArrayList<>(Collections.singletonList(empresa()));
        StringBuilder sql = new StringBuilder("select * from pedido p where p.id_empresa = :p1 and p.tipo_pedido = 'D' and ").append(filtro(situacao, parametros));
        if (data != null) {
            parametros.add(dia(data));
            sql.append(" and ").append(campoData).append(" >= :p").append(parametros.size());
        }
        return pedidos.listar(sql.append(" order by p.id_pedido desc").toString(), parametros.toArray());
    }

    public List<Pedido> pesquisarDelivery(String situacao) {
        return pesquisarDeliveryPorData(situacao, null);
    }

    /**
     * Open scheduled delivery orders, soonest first.
     */
    public List<Pedido> pesquisarAgendamentos() {
        return pedidos.listar("select * from pedido p where p.id_empresa = :p1 and p.tipo_pedido = 'D' and p.dt_agendamento is not null and "
                + ABERTOS + " order by p.dt_agendamento", empresa());
    }

    /**
     * Cancels the order and its items with the reason (a free text also becomes the order's note)
     * and frees its mesa unless it is the shared temporary one.
     */
    public void cancelarPedido(Mesa mesa, String motivo, Pedido pedido) {
        pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
        pedido.setMotivo_cancelamento_integrado(motivo);
        // A motivo that starts with '{' after trimming is kept only in
        // motivo_cancelamento_integrado, not as the observacao.
        if (motivo != null && !motivo.trim().startsWith("{")) {
            pedido.setObservacao(motivo);
        }
        pedido.setSincronizado(false);
        pedidos.mergenoreturn(pedido);
        // Items are cancelled in the database by id_pedido whatever the in-memory list holds; the
        // list, when loaded, is then brought in line.
        itens.executar("update pedido_item set situacao = :p1 where id_pedido = :p2", PedidoStatus.Cancelado.getStatus(), pedido.getId_pedido());
        if (pedido.getPedidoItemList() != null) {
            pedido.getPedidoItemList().forEach(i -> i.setSituacao(PedidoStatus.Cancelado.getStatus()));
        }
        // The shared temporary mesa (temporaria true) is left as it is. A null temporaria counts
        // as not temporary.
        if (mesa != null && mesa.getId_mesa() != null && !Boolean.TRUE.equals(mesa.getTemporaria())) {
            mesa.setSituacao("Livre");
            mesa.setPedido_corrente(null);
            mesa.setValor_total(BigDecimal.ZERO);
            mesas.mergenoreturn(mesa);
        }
    }

    public List<Pedido_item> carregarItensDoPedido(Pedido pedido) {
        return carregarItensDoPedido(pedido.getId_pedido());
    }

    public List<Pedido_item> carregarItensDoPedido(Integer idPedido) {
        return itens.listar("select * from pedido_item where id_pedido = :p1 order by id_pedido_item", idPedido);
    }

    /**
     * Items of the orders whose ids are given comma-separated, e.g. "12,15".
     */
    public List<Pedido_item> listaItensByPedido(String ids) {
        // Blank pieces are skipped, so "12, ,15" gives [12, 15]. A piece that is not a number
        // throws NumberFormatException. The result is collected as List<Object> to pass as the
        // parameters.
        List<Object> lista = Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());
        // An empty "in ()" is not valid SQL, so no query is made.
        if (lista.isEmpty()) {
            return new ArrayList<>();
        }
        // One placeholder per id: three ids give ":p1, :p2, :p3".
        String marcas = java.util.stream.IntStream.rangeClosed(1, lista.size()).mapToObj(i -> ":p" + i).collect(Collectors.joining(", "));
        return itens.listar("select * from pedido_item where id_pedido in (" + marcas + ") order by id_pedido, id_pedido_item", lista.toArray());
    }

    /**
     * Items that go on the fiscal coupon: all but the cancelled ones.
     */
    public List<Pedido_item> listaItensByPedidoToCupomFiscal(Pedido pedido) {
        // In SQL, null <> value is not true, so items with a null situacao would drop out without
        // the explicit "is null".
        return itens.listar("select * from pedido_item where id_pedido = :p1 and (situacao is null or situacao <> :p2) order by id_pedido_item",
                pedido.getId_pedido(), PedidoStatus.Cancelado.getStatus());
    }

    /**
     * Only a concrete situation adds a parameter; its number is its position in the list.
     */
    private static String filtro(String situacao, List<Object> parametros) {
        if ("Todos".equals(situacao)) {
            return ABERTOS;
        }
        if ("Agendados".equals(situacao)) {
            return "p.dt_agendamento is not null and " + ABERTOS;
        }
        parametros.add(situacao);
        return "p.situcao = :p" + parametros.size();
    }

    /**
     * Needs a logged company; it is read again on every call.
     */
    private static Integer empresa() {
        return SessaoController.empresaLogada.getId_empresa();
    }

    /**
     * Midnight of the day in the default time zone, and null means today. E.g. 14:35 becomes
     * 00:00:00.000 of the same day, so ">=" covers that whole day onward.
     */
    private static Date dia(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data == null ? new Date() : data);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
