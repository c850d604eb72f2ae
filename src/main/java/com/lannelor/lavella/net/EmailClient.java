package com.lannelor.lavella.net;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.Debug;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class EmailClient extends CommonThread {
 private String responseMessage = "";
 private Debug responseTarget;
 private String subject;
 private String body;
 private String userName;
 private boolean stopped2;
 
 public EmailClient (Debug callback, String userName, String subject, String body) {
  this.responseTarget = callback;
  this.subject = subject;
  this.body = body;
  this.userName = userName;
  new Thread (this).start();
 }
 
 public String getResponseMessage () {
  return responseMessage;
 }
 
 public void stop () {
  stopped2 = true;
 }
   
  private String sendMail() {
    HttpConnection c = null;
    InputStream is = null;
    DataOutputStream os = null;
    try {
     try {
      String boundaryKey = "------------------";
      Random random = new Random(System.currentTimeMillis());
      boundaryKey+=Integer.toHexString(random.nextInt());
      boundaryKey+=Integer.toHexString(random.nextInt());
      String civ = "--" + boundaryKey + "\r\n";
      String cc = "Content-Disposition: form-data; name=\"";

      String ct = "\"\r\n\r\n";

      String ca = civ + cc + "u" + ct + userName + "\r\n";
      ca += civ + cc + "from" + ct + "Orbita" + "\r\n";
      ca += civ + cc + "sbj" + ct + subject + "\r\n";
      ca += civ + cc + "msg" + ct + body + "\r\n";
      ca += civ + "\r\n" + "\r\n" + "--" + boundaryKey + "--\r\n";
      
      if (stopped2)
       return "";
      
      c = (HttpConnection) Connector.open
       ("http://mailer.example/broadcast/send_mail.php?", Connector.READ_WRITE);
      c.setRequestProperty("User-Agent", "MOBI");
      c.setRequestProperty("Content-Language", "en-US");
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundaryKey);
      
      if (stopped2)
       return "";
      
      os = ((OutputConnection) c).openDataOutputStream();
      os.write(ca.getBytes());
      os.close();
      
      if (stopped2)
       return "";
      
      is = ((InputConnection) c).openInputStream();

      int clen = (int) ((ContentConnection)c).getLength();
      if (clen==-1) clen = 255;

      byte[] data = new byte[clen];
      int n = 0, count;
      while (n < clen && (count = is.read(data, n, clen - n)) != -1)
       n += count;
           
      return new String (data, 0, n);
     } finally {
      if (is != null)
       is.close();
      if (os != null)
       os.close();
      if (c != null)
       c.close();
     }
    }
    catch (Exception e) {
        reportError(e.getMessage());
    }
    
    return "";
   }
  
  private void deliverResponse () {
   if (responseTarget != null)
    responseTarget.setResponse(responseMessage);
  }
  
  public void run() {
   Log.write ("EmailClient.run");
   responseMessage = sendMail();
   
   deliverResponse();
  }
}
