package com.obdanix.controller.external;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.controller.CaixaConferidoController;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class RowCaixaAutoatendimentoFXMLController implements Initializable {

    public void setCcc(CaixaConferidoController ccc) {
    }

    public void carregar(Caixa caixa) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
