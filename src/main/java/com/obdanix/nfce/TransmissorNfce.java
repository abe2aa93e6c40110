/*
 * Retries contingency NFC-e notes in the background. Once iniciar starts its thread, every hour
 * transmitir loads model-65 notes still in contingency whose last attempt is at least three hours
 * old. It reads each note's stored XML, resubmits it through NFCEUtil.EmitirNFCeContigencia and
 * sends all failures of the run in one notification. The public lists are replaced or cleared at
 * the start of every run.
 */
package com.obdanix.nfce;

import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.controller.SessaoController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TransmissorNfce {

    /**
     * Stays null until iniciar runs; once set, later iniciar calls start no second thread.
     */
    public Thread thread = null;
    
    /**
     * Replaced by the query result on each run.
     */
    public List<Nota_saida> notas = new ArrayList<>();
    /**
     * The notes that failed in the last run; each run starts it empty, so only its own failures are
     * reported.
     */
    public List<Nota_saida> notasErro = new ArrayList<>();

    
    private void transmitir() {
    	System.out.println("Select * from nota_saida n where n.modelo = '65' and n.situacao = 'Em Contigência'");
    	notasErro.clear();
    	// A note last tried two hours ago is skipped this pass and picked up on a later hourly
    	// run.
    	notas = SessaoController.defaultDao.notaSaidaService.customSelect("Select * from nota_saida n where n.modelo = '65' and n.situacao = 'Em Contigência' AND (n.dt_tentativa_emissao <= NOW() - INTERVAL 3 HOUR )");
		
		System.out.println("ACHOU "+notas.size()+" NOTAS!");
		for(Nota_saida ns : notas) {
			try {
				// The XML row is matched on both the note id and its number.
				String xml = SessaoController.defaultDao.xmlService.CustomQueryString("Select xx.xml from xml xx, nota_saida ns "
						+ " where xx.id_nota_saida = ns.id_nota_saida and xx.id_nota_saida = "+ns.getId_nota_saida()+" and ns.numero = '"+ns.getNumero()+"'");
				String retorno =	NFCEUtil.EmitirNFCeContigencia(xml, ns, false);
							
				System.out.println("RETORNO DE EMISSAO "+retorno);
				// Any reply without "Autorizado" counts as a failure, and so does a note that throws.
				if(!retorno.contains("Autorizado"))
					notasErro.add(ns);
			} catch (Exception e) {
				e.printStackTrace();
				notasErro.add(ns);
		          
			}
		}
    	
    	// Each failed note becomes one block of series, number and stored reason, joined with
    	// blank lines.
    	if(notasErro != null && notasErro.size() > 0) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("Erro de emissssão de NFC-e em Background\n");
    		String msg =notasErro
			           .stream()
			            .map(m -> "Série: "+m.getSerie() + " Nº " + m.getNumero() + "\nErro: "+m.getRetorno_motivo_cancelamento() + "\n---------------\n")
			            .collect(Collectors.joining("\n"));
    		NotifyExceptions.errorNotify(msg, "Emissão NFC-e");
    	}

		
    }
    public void iniciar() {
	      if (thread == null) {
	          thread = new Thread(() -> {
	              System.out.println("THREAD NFCE BACKGROUND INICIADA!");
	              // 1000 × 3600 ms is one hour; the sleep comes first, so the first run happens an
	              // hour after start.
	              long wakeupInterval = 1000 * 3600; 
	              // The loop has no exit: an interrupt or any other exception is reported and the
	              // next hourly cycle follows.
	              while (true) {
	                  try {
	                      Thread.sleep(wakeupInterval);
	                      System.out.println("VAI TRANSMITIR LEVA DE NFCE");
	                      
	          			  transmitir();
	                  } catch (InterruptedException e) {
	                      e.printStackTrace();
	                      NotifyExceptions.errorNotify(e, "Iniciar Emissão NFC-e");
	                  } catch (Exception e) {
	                      // Captura outras exceções para evitar que a thread seja interrompida
	                      e.printStackTrace();
	                      NotifyExceptions.errorNotify(e, "Iniciar Emissão NFC-e");
	                  }
	              }


	          });
	          thread.setName("NFC-e Backgroud");
	          // As a daemon, the thread does not keep the JVM running on shutdown.
	          thread.setDaemon(true);
	          thread.start();
	      }
    }
    
}
