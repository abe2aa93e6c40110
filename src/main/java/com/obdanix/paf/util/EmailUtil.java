/*
 * Helpers for email content and delivery. The row builders append HTML table rows to a
 * StringBuilder the caller owns, and totalizaCaixa returns the summary text EmailCaixa builds for
 * a cash register's date. enviarEmailApi posts subject, message, sender, company, recipients and
 * attachments as one multipart form to an HTTP endpoint and reports whether it answered 200.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.pojo.EmailCaixa;

import java.io.File;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EmailUtil {



    private String mailSMTPServer;
    private String mailSMTPServerPort;
    private String hostEmail;
    private String hostPort;
    private String email;
    private String pass;
    
    public EmailUtil() {}

    EmailUtil(String mailSMTPServer, String mailSMTPServerPort) {

        this.mailSMTPServer = mailSMTPServer;
        this.mailSMTPServerPort = mailSMTPServerPort;
        
    }
    
    /**
     * Construction of EmailCaixa is outside the try, so its exceptions reach the caller; only a
     * failure while reading the content yields an empty string.
     */
    public String totalizaCaixa(Caixa caixa) {
    	
    	EmailCaixa ec = new EmailCaixa(caixa.getDt_caixa());
		try {
			
			return ec.getConteudo2().toString();

		}catch(Exception e) {
			return "";
		}
	}
    
    /**
     * Appends one row of two header cells, label then value, inserted as given.
     */
    public void generteRow(StringBuilder header, String label, String value) {
	    
	    header.append("<tr>");
	    header.append("<th>").append(label).append("</th>");
	    header.append("<th>").append(value).append("</th>");
	    header.append("</tr>");
	    
    }
    /**
     * One header cell per argument; with no arguments it appends an empty row.
     */
    public void generteRow2 (StringBuilder header, String... label) {
	   
	    header.append("<tr>");
	    for(String s : label) {
	    	header.append("<th>").append(s).append("</th>");
	    }
	    
	    header.append("</tr>");
	    
   }
    /**
     * Same as generteRow2 but with data cells instead of header cells.
     */
    public void generteRow2TD (StringBuilder header, String... label) {
    	   
	    header.append("<tr>");
	    for(String s : label) {
	    	header.append("<td>").append(s).append("</td>");
	    }
	    
	    header.append("</tr>");
    
    }

	/**
	 * Both lists are iterated, so neither may be null. Returns true only on an HTTP 200 reply; any
	 * exception, including a failed request, is printed and gives false.
	 */
	public static Boolean enviarEmailApi(List<String> emailsTo, List<String> anexos, String titulo, String company, String mensagem) {

		for (String email : emailsTo) {
			System.out.println("Enviando email para " + email);
		}

		try {
			OkHttpClient client = new OkHttpClient().newBuilder()
			        .build();

			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
			        .addFormDataPart("subject",titulo)
			        .addFormDataPart("message",mensagem)
			        .addFormDataPart("from", "nfe@sender.example")
			        .addFormDataPart("company",company);

			// Adicionar múltiplos recipients no corpo da requisição
			for (String email : emailsTo) {
			    // Each address is sent as its own recipients[] part, so the endpoint receives them
			    // as a list.
			    builder.addFormDataPart("recipients[]", email);
			}
			for (String filePath : anexos) {

	            // Adiciona o arquivo como anexo
	            File file = new File(filePath);
	            // A missing file is reported and skipped; the email is still sent without it.
	            if (file.exists()) {
	                builder.addFormDataPart("attachments[]", file.getName(),
	                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
	            } else {
	                System.err.println("Arquivo não encontrado: " + filePath);
	            }
	        }
			RequestBody body = builder.build();
			Request request = new Request.Builder()
			        .url(Objects.requireNonNullElse(OFile.iniConfig.get("Email", "url"), "https://sender.example/public/api/send-email"))
			        .post(body)
			        .build();
			Response response = client.newCall(request).execute();
			System.out.println(response.body().string());
			return response.code() == 200;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}


}
