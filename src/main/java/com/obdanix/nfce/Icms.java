/*
 * Builds the ICMS tax group of one NF-e item, choosing the schema sub-element from the CST or
 * CSOSN code given to the constructor. getImposto creates that group, fills it, attaches it to the
 * ICMS object passed in and returns that same object. Only the 000 and 020 branches compute
 * amounts, from the item total, the product's discount and other charges, and the Tributo rates.
 * The 010, 070 and 090 branches copy those amounts from a fresh Icms run on 000 or 020. Most other
 * codes send fixed origin "0" and zeroed values, and an unknown code leaves the object untouched.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS00;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS10;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS20;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS30;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS40;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS51;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS60;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS70;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS90;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Icms {
	
	/**
	 * The code is matched against three-character case labels; a null code makes the switch in
	 * getImposto throw NullPointerException.
	 */
	public Icms(String cstCsosn) {
		this.cstCsosn = cstCsosn;
	}
	
	String cstCsosn;

	/**
	 * Each getImposto call replaces only the field for its own code, so the others keep whatever
	 * an earlier call on this instance left.
	 */
	ICMS00 icms00 ;  
	ICMS10 icms10 ;  
	ICMS20 icms20 ;  
	ICMS30 icms30 ;  
	ICMS40 icms40 ;  
	ICMS51 icms51 ;  
	ICMS60 icms60 ;  
	ICMS70 icms70 ;  
	ICMS90 icms90 ;  
	ICMSSN101 icms101 ;  
	ICMSSN102 icms102 ;  
	ICMSSN201 icms201 ;  
	ICMSSN202 icms202 ;  
	ICMSSN500 icms500 ;  
	ICMSSN900 icms900 ; 
	
	/**
	 * Mutates and returns icms. Item, trib and prod are read only on the 000 and 020 paths,
	 * including the 010, 070 and 090 paths that delegate to them. A non-null VDesc or VOutro must
	 * parse as a BigDecimal.
	 */
	public ICMS getImposto(ICMS icms, Pedido_item item, Tributo trib, Prod prod) {
		BigDecimal baseCalculo = BigDecimal.ZERO;
		
		switch (cstCsosn) {
		case "000":

			icms00 = new ICMS00();
			icms00.setOrig("0");
			icms00.setCST("00");
			icms00.setModBC("0");
			// When the logged company's type is "A", base, rate and tax are all sent as 0.00 and
			// nothing is read from item, trib or prod.
			if(SessaoController.empresaLogada.getTipo_empresa().equals("A")) {
				baseCalculo = BigDecimal.ZERO;
				icms00.setVBC(baseCalculo.setScale(2, RoundingMode.DOWN).toString());
				icms00.setPICMS(baseCalculo.setScale(2, RoundingMode.DOWN).toString() );
				icms00.setVICMS(baseCalculo.setScale(2, RoundingMode.DOWN).toString() );
			}
			else {
				// Base is the item total minus the discount plus other charges, with null strings
				// read as zero; for example 100.00 - 5.00 + 0 gives 95.00.
				baseCalculo = item.getTotal().subtract(new BigDecimal(prod.getVDesc() == null ? "0" : prod.getVDesc())).add(new BigDecimal(prod.getVOutro() == null ? "0" : prod.getVOutro()));
				icms00.setVBC(baseCalculo.setScale(2, RoundingMode.DOWN).toString() );
				icms00.setPICMS(trib.getAliquota_icms_ecf().setScale(2, RoundingMode.DOWN).toString() );		
				// The tax is truncated, not rounded: a base of 10.55 at 17% gives 1.7935, sent as
				// 1.79.
				icms00.setVICMS(baseCalculo.multiply(trib.getAliquota_icms_ecf()).divide(new BigDecimal(100),2,RoundingMode.DOWN).toString());
			}
			
			icms.setICMS00(icms00);
			break;
		case "020":
			icms20 = new ICMS20();
			icms20.setOrig("0");
			icms20.setCST("20");
			icms20.setModBC("0");
			if(SessaoController.empresaLogada.getTipo_empresa().equals("A")) {
				baseCalculo = BigDecimal.ZERO;
				icms20.setVBC(baseCalculo.setScale(2, RoundingMode.DOWN).toString());
				icms20.setPICMS(baseCalculo.setScale(2, RoundingMode.DOWN).toString() );
				icms20.setVICMS(baseCalculo.setScale(2, RoundingMode.DOWN).toString() );
				icms20.setPICMS(BigDecimal.ZERO.setScale(2, RoundingMode.DOWN).toString() );
				icms20.setPRedBC(BigDecimal.ZERO.setScale(2, RoundingMode.DOWN).toString());
			}
			else {
				BigDecimal valorTotalItem = item.getTotal()
			            .subtract(new BigDecimal(prod.getVDesc() == null ? "0" : prod.getVDesc()))
			            .add(new BigDecimal(prod.getVOutro() == null ? "0" : prod.getVOutro()));
				icms20.setPICMS(trib.getAliquota_icms_ecf().setScale(2, RoundingMode.DOWN).toString() );		
				// The reduction percentage is sent at whatever scale Tributo holds it, without
				// setScale.
				icms20.setPRedBC(trib.getPerc_red_icms().toString());
				
				// A positive reduction uses the helpers below, which round HALF_UP; with no
				// reduction the full base is used and the tax is truncated as in CST 000.
				if (trib.getPerc_red_icms().doubleValue() > 0) {
		            BigDecimal baseCalculoReduzida = calcularBaseCalculoReduzida(valorTotalItem, trib.getPerc_red_icms());
		            BigDecimal valorICMS = calcularValorICMS(baseCalculoReduzida, trib.getAliquota_icms_ecf());
		            icms20.setVBC(baseCalculoReduzida.setScale(2, RoundingMode.DOWN).toString() );
		            icms20.setVICMS(valorICMS.toString());  
		        } else {
		        	icms20.setVBC(valorTotalItem.setScale(2, RoundingMode.DOWN).toString() );
		            icms20.setVICMS(valorTotalItem.multiply(trib.getAliquota_icms_ecf()).divide(new BigDecimal(100),2,RoundingMode.DOWN).toString());	
		        }
				}
			
			icms.setICMS20(icms20);
			break;

		
		case "040":
		case "041":
		case "050":
			icms40 = new ICMS40();
			icms40.setOrig("0");
			// Drops the leading digit, so "041" is sent as "41".
			icms40.setCST(cstCsosn.length() == 3 ? cstCsosn.substring(1) : cstCsosn);
			
			icms.setICMS40(icms40);
			break;
		case "030":
			icms30 = new ICMS30();
			icms30.setOrig("0");
			icms30.setCST("30");
			// The tributo holds no substitution data, so the ST base, rate and tax are sent as 0.00.
			icms30.setModBCST("4");
			icms30.setVBCST("0.00");
			icms30.setPICMSST("0.00");
			icms30.setVICMSST("0.00");
			
			icms.setICMS30(icms30);
			break;
		case "051":
			icms51 = new ICMS51();
			icms51.setOrig("0");
			icms51.setCST("51");
			
			icms.setICMS51(icms51);
			break;
		case "060":
			icms60 = new ICMS60();
			icms60.setOrig("0");
			// The retained-tax and effective-tax fields are fixed at 0.00.
			icms60.setCST(cstCsosn.length() == 3 ? cstCsosn.substring(1) : cstCsosn);
			icms60.setVBCSTRet("0.00");
			icms60.setPST("0.00");
			icms60.setVICMSSTRet("0.00");
			icms60.setPRedBCEfet("0.00");
			icms60.setVBCEfet("0.00");
			icms60.setPICMSEfet("0.00");
			icms60.setVICMSEfet("0.00");
			
			icms.setICMS60(icms60);
			break;
		case "010":
			// The item's own ICMS is worked out as for CST 000, the ST part as for CST 030.
			ICMS00 proprio10 = new Icms("000").getImposto(new ICMS(), item, trib, prod).getICMS00();
			icms10 = new ICMS10();
			icms10.setOrig("0");
			icms10.setCST("10");
			// Amounts come as strings from the 000 branch, so type "A" companies get zeros here
			// too.
			icms10.setModBC(proprio10.getModBC());
			icms10.setVBC(proprio10.getVBC());
			icms10.setPICMS(proprio10.getPICMS());
			icms10.setVICMS(proprio10.getVICMS());
			icms10.setModBCST("4");
			icms10.setVBCST("0.00");
			icms10.setPICMSST("0.00");
			icms10.setVICMSST("0.00");
			
			icms.setICMS10(icms10);
			break;
		case "070":
			// The item's own ICMS is worked out as for CST 020, with its reduced base, the ST part as
			// for CST 030.
			ICMS20 proprio70 = new Icms("020").getImposto(new ICMS(), item, trib, prod).getICMS20();
			icms70 = new ICMS70();
			icms70.setOrig("0");
			icms70.setCST("70");
			icms70.setModBC(proprio70.getModBC());
			// The reduction, base and tax are those from the 020 branch, so the reduced base
			// applies when the percentage is positive.
			icms70.setPRedBC(proprio70.getPRedBC());
			icms70.setVBC(proprio70.getVBC());
			icms70.setPICMS(proprio70.getPICMS());
			icms70.setVICMS(proprio70.getVICMS());
			icms70.setModBCST("4");
			icms70.setVBCST("0.00");
			icms70.setPICMSST("0.00");
			icms70.setVICMSST("0.00");
			
			icms.setICMS70(icms70);
			break;
		case "090":
			// The item's own ICMS is worked out as for CST 000; the ST fields are optional here.
			ICMS00 proprio90 = new Icms("000").getImposto(new ICMS(), item, trib, prod).getICMS00();
			icms90 = new ICMS90();
			icms90.setOrig("0");
			icms90.setCST("90");
			icms90.setModBC(proprio90.getModBC());
			icms90.setVBC(proprio90.getVBC());
			icms90.setPICMS(proprio90.getPICMS());
			icms90.setVICMS(proprio90.getVICMS());
			
			icms.setICMS90(icms90);
			break;

		case "101":
			icms101 = new ICMSSN101();
			icms101.setOrig("0");
			icms101.setCSOSN("101");	
			
			icms.setICMSSN101(icms101);
			break;
		case "102":
		case "103":
		case "400":
		case "300":
			icms102 = new ICMSSN102();
			icms102.setOrig("0");
			// All four codes share the ICMSSN102 group and send their own code unchanged as the
			// CSOSN.
			icms102.setCSOSN(cstCsosn);		
			
			icms.setICMSSN102(icms102);
			break;
		case "900":
			icms900 = new ICMSSN900();
			icms900.setOrig("0");
			icms900.setCSOSN("900");
			
			icms.setICMSSN900(icms900);
			break;
		case "201":
			icms201 = new ICMSSN201();
			icms201.setOrig("0");
			icms201.setCSOSN("201");
			// As for CST 030, the ST base, rate and tax are sent as 0.00, and so is the credit.
			icms201.setModBCST("4");
			icms201.setVBCST("0.00");
			icms201.setPICMSST("0.00");
			icms201.setVICMSST("0.00");
			icms201.setPCredSN("0.00");
			icms201.setVCredICMSSN("0.00");
			
			icms.setICMSSN201(icms201);
			break;
		case "202":
		case "203":
			icms202 = new ICMSSN202();
			icms202.setOrig("0");
			// Codes 202 and 203 share ICMSSN202 and send their own code as the CSOSN.
			icms202.setCSOSN(cstCsosn);
			icms202.setModBCST("4");
			icms202.setVBCST("0.00");
			icms202.setPICMSST("0.00");
			icms202.setVICMSST("0.00");
			
			icms.setICMSSN202(icms202);
			break;
		case "500":
			icms500 = new ICMSSN500();
			// The retained values are sent as zero.
			icms500.setCSOSN(cstCsosn);
			icms500.setOrig("0");
			icms500.setVBCSTRet("0");
			icms500.setVICMSSTRet("0");
			icms500.setPST("0.00");
			
			icms.setICMSSN500(icms500);
			break;
		
		default:
			// Only prints a message; icms comes back with no group set, so the caller gets no
			// error.
			System.err.println("CSOS/CST " + cstCsosn + " NÃO EXISTE NA VERIFICAÇÃO");
			break;
		}
		
		return icms;
	}
	/**
	 * The factor is 1 minus the percentage over 100, kept to four places HALF_UP; 33.33 gives
	 * 0.6667, so 100.00 becomes 66.67. A percentage such as 12.345 is first rounded to 0.1235.
	 */
	private static BigDecimal calcularBaseCalculoReduzida(BigDecimal valorTotalItem, BigDecimal percentualReducaoBC) {
        // Percentual a ser aplicado na base de cálculo do imposto
        BigDecimal fatorReducao = BigDecimal.ONE.subtract(
                percentualReducaoBC.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP)
        );

        // Calcula a base de cálculo reduzida
        return valorTotalItem.multiply(fatorReducao).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Rounds HALF_UP to two places: 66.67 at 18% is 12.0006, returned as 12.00.
     */
    private static BigDecimal calcularValorICMS(BigDecimal baseCalculo, BigDecimal percentualICMS) {
        // Calcula o valor do imposto com base na base de cálculo e percentual do ICMS
        return baseCalculo.multiply(percentualICMS).divide(
                BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP
        );
    }

}
