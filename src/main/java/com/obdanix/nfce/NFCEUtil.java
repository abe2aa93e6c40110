package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import java.util.List;

public class NFCEUtil {

    public static boolean EmitirNFCe(Pedido pedido, String ultimaNFe, List<Pedido_recebimento> recebimentos, Object extra,
            Boolean imprimir, Boolean viaCliente, Boolean retroativo) {
        return false;
    }

    public static boolean EmitirNFCeCorrigeProblemaPOS(Pedido pedido, String ultimaNFe, List<Pedido_recebimento> recebimentos, Object extra,
            Boolean imprimir, Boolean viaCliente) {
        return false;
    }

    public static String EmitirNFCeContigencia(String xml, Nota_saida notaSaida, boolean imprimir) {
        return null;
    }

    public static void ImprimirNFCe(String qrCode, String url, TNfeProc nfeProc, Pedido pedido, List<Pedido_item> itens, String xml,
            boolean viaCliente, boolean viaEstabelecimento, Object extra) {
    }

    public static void reimprimirNota(Nota_saida notaSaida) {
    }
}
