/*
 * Fills one row of a caixa list from a Caixa: user name, date, and entries, outflows and balance
 * formatted as money. carregar looks the user up by id on each call and shows an empty name when
 * none is found. initialize does nothing, so the labels stay unset until carregar runs.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.CaixaConferidoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class RowCaixaAutoatendimentoFXMLController implements Initializable {

    @FXML
    private Label lblUsuario;
    @FXML
    private Label lblData;
    @FXML
    private Label lblEntradas;
    @FXML
    private Label lblSaidas;
    @FXML
    private Label lblSaldo;
    private CaixaConferidoController ccc;

    public void setCcc(CaixaConferidoController ccc) {
        this.ccc = ccc;
    }

    public void carregar(Caixa caixa) {
        // This is one database read for every row loaded.
        Usuario u = SessaoController.defaultDao.usuarioService.getByID(caixa.getId_usuario(), new Usuario());
        lblUsuario.setText(u == null ? "" : u.getNome());
        lblData.setText(OUtils.formataData(caixa.getDt_caixa()));
        lblEntradas.setText(OUtils.formataParaMoeda(caixa.getTotal_entradas()));
        lblSaidas.setText(OUtils.formataParaMoeda(caixa.getTotal_saidas()));
        lblSaldo.setText(OUtils.formataParaMoeda(caixa.getSaldo()));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
