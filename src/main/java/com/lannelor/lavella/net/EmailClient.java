/*
 * Sends a message as a multipart form POST on a background thread that the constructor starts,
 * then hands the server's reply text to a callback. run calls sendMail, keeps its result in
 * responseMessage, and deliverResponse passes that string to the target. stop only sets a flag,
 * and sendMail checks it between steps. A cancel or any failure makes the response an empty
 * string.
 */
package com.lannelor.lavella.net;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.Debug;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class EmailClient extends CommonThread {
 private String responseMessage = "";
 private Debug responseTarget;
 private String subject;
 private String body;
 private String userName;
 /**
  * Set by stop from another thread. It is read only before connecting, before writing and before
  * reading, so a stop during a blocking call takes effect at the next check.
  */
 private boolean cancelled;
 
 public EmailClient (Debug callback, String userName, String subject, String body) {
  this.responseTarget = callback;
  this.subject = subject;
  this.body = body;
  this.userName = userName;
  // The thread starts after every field is assigned, so run sees the complete request.
  new Thread (this).start();
 }
 
 public String getResponseMessage () {
  return responseMessage;
 }
 
 public void stop () {
  cancelled = true;
 }
   
  private String sendMail() {
    HttpConnection c = null;
    InputStream is = null;
    DataOutputStream os = null;
    try {
     try {
      String boundaryKey = "------------------";
      Random random = new Random(System.currentTimeMillis());
      // Dashes plus the hex of two random ints seeded from the clock. A negative int gives eight
      // hex digits, a positive one up to eight.
      boundaryKey+=Integer.toHexString(random.nextInt());
      boundaryKey+=Integer.toHexString(random.nextInt());
      String partStart = "--" + boundaryKey + "\r\n";
      String disposition = "Content-Disposition: form-data; name=\"";

      String nameEnd = "\"\r\n\r\n";

      // Each part is a boundary line, a Content-Disposition naming the field, a blank line, the
      // raw value and CRLF. Values are inserted without escaping.
      String content = partStart + disposition + "u" + nameEnd + userName + "\r\n";
      content += partStart + disposition + "from" + nameEnd + "Orbita" + "\r\n";
      content += partStart + disposition + "sbj" + nameEnd + subject + "\r\n";
      content += partStart + disposition + "msg" + nameEnd + body + "\r\n";
      // An empty part, then the boundary with a trailing "--", closes the body.
      content += partStart + "\r\n" + "\r\n" + "--" + boundaryKey + "--\r\n";
      
      if (cancelled)
       return "";
      
      c = (HttpConnection) Connector.open
       ("http://mailer.example/broadcast/send_mail.php?", Connector.READ_WRITE);
      c.setRequestProperty("User-Agent", "MOBI");
      c.setRequestProperty("Content-Language", "en-US");
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundaryKey);
      
      if (cancelled)
       return "";
      
      os = c.openDataOutputStream();
      os.write(content.getBytes());
      os.close();
      
      if (cancelled)
       return "";
      
      is = c.openInputStream();

      // getLength is -1 when the server gives no length, and then at most 255 bytes are kept. The
      // loop stops at clen or at the end of the stream, so a 100-byte reply fills n = 100.
      int clen = (int) c.getLength();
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
        // This also catches failures while closing, and the method then falls through to return
        // "".
        reportError(e.getMessage());
    }
    
    return "";
   }
  
  private void deliverResponse () {
   // A null callback is allowed; the reply then stays available only through getResponseMessage.
   if (responseTarget != null)
    responseTarget.setResponse(responseMessage);
  }
  
  public void run() {
   Log.write ("EmailClient.run");
   responseMessage = sendMail();
   
   deliverResponse();
  }
}
