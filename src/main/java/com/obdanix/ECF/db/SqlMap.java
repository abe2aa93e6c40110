/*
 * Generates and runs SQL for one model class through sql2o, opening a new connection per call and
 * closing it with try-with-resources. The constructor splits the declared fields once into the key
 * field and the other columns. Inserts bind only non-null fields, so omitted columns take database
 * defaults, while updates write every non-key column, nulls included. insert and merge re-read the
 * row by key after writing, so the result holds what the database stored.
 */
package com.obdanix.ECF.db;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.Sql2o;

/**
 * Maps one model class onto its table: table = class name in lower case, key = "id_" + table,
 * columns = the declared fields not marked @NoGenerateSQL.
 */
public class SqlMap<T> {

    private final Class<T> classe;
    private final Sql2o sql2o;
    private final String tabela;
    private final String chave;
    private final List<Field> colunas = new ArrayList<>();
    /**
     * Null when no field matches the key name; then merge always inserts and insert returns the
     * generated key.
     */
    private Field campoChave;

    @SuppressWarnings("unchecked")
    public SqlMap(T model, Sql2o sql2o) {
        this.classe = (Class<T>) model.getClass();
        this.sql2o = sql2o;
        // Example: Caixa_item gives table caixa_item and key column id_caixa_item.
        this.tabela = classe.getSimpleName().toLowerCase();
        this.chave = "id_" + tabela;
        // getDeclaredFields leaves out inherited fields, so only fields declared on the runtime
        // class of model become columns.
        for (Field f : classe.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(NoGenerateSQL.class)) {
                continue;
            }
            f.setAccessible(true);
            // Matched ignoring case; a matching field becomes the key and is kept out of colunas.
            if (f.getName().equalsIgnoreCase(chave)) {
                campoChave = f;
            } else {
                colunas.add(f);
            }
        }
    }

    public List<T> customSelect(String sql) {
        return listar(sql);
    }

    public List<T> customSelect(String sql, T model) {
        return listar(sql);
    }

    public T Select(String sql, T model) {
        return primeiro(sql);
    }

    public T getByID(Integer id, T model) {
        // A null id returns null without a query; otherwise the id binds to :p1.
        return id == null ? null : primeiro("select * from " + tabela + " where " + chave + " = :p1", id);
    }

    public List<T> list() {
        return listar("select * from " + tabela);
    }

    public T insert(T obj) {
        // Re-reads the row by its key so database-filled values appear; if no key comes back the
        // result is null.
        return getByID(inserir(obj), obj);
    }

    public void insertnoreturn(T obj) {
        inserir(obj);
    }

    public T merge(T obj) {
        Integer id = valorChave(obj);
        if (id == null) {
            return insert(obj);
        }
        atualizar(obj, id);
        return getByID(id, obj);
    }

    public void mergenoreturn(T obj) {
        Integer id = valorChave(obj);
        if (id == null) {
            inserir(obj);
        } else {
            atualizar(obj, id);
        }
    }

    public String CustomQueryString(String sql) {
        return escalar(sql, String.class);
    }

    public Integer CustomQueryInteger(String sql) {
        return escalar(sql, Integer.class);
    }

    public BigDecimal CustomQueryBigdecimal(String sql, Object... parametros) {
        return escalar(sql, BigDecimal.class, parametros);
    }

    public void CustomMerge(String sql) {
        executar(sql);
    }

    public void execute(String sql) {
        executar(sql);
    }

    /**
     * Rows of a query whose values are bound in order to :p1, :p2, ...
     */
    public List<T> listar(String sql, Object... parametros) {
        try (Connection con = sql2o.open()) {
            // Mapping failures are off, so result columns with no matching field are ignored
            // rather than raising an error.
            return parametrizar(con.createQuery(sql), parametros).throwOnMappingFailure(false).executeAndFetch(classe);
        }
    }

    /**
     * First row of the query, or null when there is none.
     */
    public T primeiro(String sql, Object... parametros) {
        List<T> lista = listar(sql, parametros);
        return lista.isEmpty() ? null : lista.get(0);
    }

    public void executar(String sql, Object... parametros) {
        try (Connection con = sql2o.open()) {
            parametrizar(con.createQuery(sql), parametros).executeUpdate();
        }
    }

    private <V> V escalar(String sql, Class<V> tipo, Object... parametros) {
        try (Connection con = sql2o.open()) {
            return parametrizar(con.createQuery(sql), parametros).executeScalar(tipo);
        }
    }

    private Integer inserir(T obj) {
        List<Field> campos = new ArrayList<>();
        for (Field f : todos()) {
            if (ler(f, obj) != null) {
                campos.add(f);
            }
        }
        // With no non-null field the column list is empty and every column takes its default; for
        // example, a Bairro with only nome set binds just :nome.
        String sql = campos.isEmpty() ? "insert into " + tabela + " () values ()"
                : "insert into " + tabela + " (" + campos.stream().map(Field::getName).collect(Collectors.joining(", "))
                + ") values (" + campos.stream().map(f -> ":" + f.getName()).collect(Collectors.joining(", ")) + ")";
        try (Connection con = sql2o.open()) {
            Query q = con.createQuery(sql, true);
            for (Field f : campos) {
                q.addParameter(f.getName(), valor(ler(f, obj)));
            }
            q.executeUpdate();
            // A preset key is reused as the id, otherwise the generated key is fetched; either way
            // it is written back so the caller's object carries it.
            Integer id = campoChave != null && ler(campoChave, obj) != null ? (Integer) ler(campoChave, obj) : con.getKey(Integer.class);
            if (campoChave != null) {
                campoChave.set(obj, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void atualizar(T obj, Integer id) {
        // Writes every non-key column, nulls included, so unset fields clear stored values; the
        // key binds separately under chave_sqlmap.
        String sql = "update " + tabela + " set " + colunas.stream().map(f -> f.getName() + " = :" + f.getName()).collect(Collectors.joining(", "))
                + " where " + chave + " = :chave_sqlmap";
        try (Connection con = sql2o.open()) {
            Query q = con.createQuery(sql);
            for (Field f : colunas) {
                q.addParameter(f.getName(), valor(ler(f, obj)));
            }
            q.addParameter("chave_sqlmap", id).executeUpdate();
        }
    }

    private List<Field> todos() {
        List<Field> l = new ArrayList<>(colunas);
        if (campoChave != null) {
            l.add(0, campoChave);
        }
        return l;
    }

    private Integer valorChave(T obj) {
        // The cast assumes an Integer key field; any other type throws ClassCastException here.
        return campoChave == null ? null : (Integer) ler(campoChave, obj);
    }

    private static Object ler(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object valor(Object v) {
        // A plain java.util.Date becomes a Timestamp so the time of day survives; the java.sql
        // subclasses already bind as SQL types and pass unchanged.
        if (v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time) && !(v instanceof Timestamp)) {
            return new Timestamp(((Date) v).getTime());
        }
        return v;
    }

    private static Query parametrizar(Query q, Object... parametros) {
        for (int i = 0; i < parametros.length; i++) {
            q.addParameter("p" + (i + 1), valor(parametros[i]));
        }
        return q;
    }
}
