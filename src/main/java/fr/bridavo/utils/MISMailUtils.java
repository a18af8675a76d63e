package fr.bridavo.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class provides services like sending emails.
 */
public class MISMailUtils {

    public static final String EMAIL_ADDRESS_REGEX = "^[A-Z0-9a-z._%+-]+@(?:[A-Z0-9a-z-]+\\.)+[A-Za-z]{2,4}$";

    /**
     * Stream variant with no HTML flag. It copies the data into a temporary file and sends a
     * plain-text mail with that file attached. With null data it sends plain text with no
     * attachment.
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, String attachName, InputStream attachedFileData, String mimeType, boolean returnReceiptRequested)
            throws MessagingException, IOException {
        // attachName becomes the temp file's suffix, so the file keeps the attachment's extension.
        // privateSendMail looks the MIME type up by that extension. A null attachName gives the
        // default ".tmp" suffix.
        File fileTemp = File.createTempFile("MisUtilsMailTemp", attachName);
        FileOutputStream output = new FileOutputStream(fileTemp);

        try {
            if (attachedFileData != null) {
                // This consumes and closes attachedFileData before anything is sent.
                convertInputStreamToTempFile(attachedFileData, output);
                sendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachName, fileTemp, mimeType, returnReceiptRequested);
            } else {
                sendMail(from, realName, to, replyTo, cc, bcc, subject, body, returnReceiptRequested);
            }
        } finally {
            // The temporary file only carries the data into the mail, which has been sent.
            output.close();
            fileTemp.delete();
        }
    }

    /**
     * Sends an English e mail with an attached document to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param attachName
     *            Name of the attached file
     * @param attachedFile
     *            The file to be attached. null for no attached file.
     * @param mimeType
     *            The mime type of the attached file
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, String attachName, File attachedFile, String mimeType, boolean returnReceiptRequested)
            throws MessagingException {

        // isHtml is always false here, so the body goes out as plain text.
        privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachName, attachedFile, mimeType, false, returnReceiptRequested);
    }

    /**
     * Sends an English e mail with an attached document to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param attachName
     *            Name of the attached file
     * @param attachedFile
     *            The file to be attached. null for no attached file.
     * @param mimeType
     *            The mime type of the attached file
     * @param isHtml
     *            If true body text is html.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, String attachName, File attachedFile, String mimeType, boolean isHtml, boolean returnReceiptRequested)
            throws MessagingException {

        privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachName, attachedFile, mimeType, isHtml, returnReceiptRequested);
    }

    /**
     * Sends an English e mail with attached documents to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param attachedFiles
     *            Collection of AttachedFiles files to be attached. null or empty for no attached file.
     * @param isHtml
     *            If true body text is html.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, Collection attachedFiles, boolean isHtml, boolean returnReceiptRequested) throws MessagingException {

        privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachedFiles, isHtml, returnReceiptRequested);
    }

    /**
     * Sends an English e mail with an attached document to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param attachName
     *            Name of the attached file
     * @param attachedFileData
     *            The data of the file to be attached. null for no attached file.
     * @param mimeType
     *            The mime type of the attached file
     * @param isHtml
     *            If true body text is html.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, String attachName, InputStream attachedFileData, String mimeType, boolean isHtml, boolean returnReceiptRequested)
            throws MessagingException, IOException {

        // attachName is the suffix so the temp file keeps the extension used for the MIME type
        // lookup in privateSendMail.
        File fileTemp = File.createTempFile("MisUtilsMailTemp", attachName);
        FileOutputStream output = new FileOutputStream(fileTemp);
        try {
            if (attachedFileData != null) {
                // The caller's stream is read to the end and closed here.
                convertInputStreamToTempFile(attachedFileData, output);
                privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachName, fileTemp, mimeType, isHtml, returnReceiptRequested);
            } else {
                // No attached file
                privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, null, null, null, isHtml, returnReceiptRequested);
            }
        } finally {
            // The temporary file only carries the data into the mail, which has been sent.
            output.close();
            fileTemp.delete();
        }
    }

    /**
     * Sends an English e mail to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param bodyIsHtmlText
     *            Message body is HTML text? Used to build email content type.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, boolean bodyIsHtmlText, boolean returnReceiptRequested) throws MessagingException {

        // Defaults come first. A missing sender is read from "email.smis.default", and a missing
        // subject or body gets fixed text, so the header setters below always get a value.
        if (MISStringUtils.isNull(from)) {
            from = MISApplicationProperties.getInstance().getTrimmedProperty("email.smis.default");
        }

        if (MISStringUtils.isNull(subject)) {
            subject = "Automatic e-mail from MIS application";
        }

        if (MISStringUtils.isNull(body)) {
            body = "EMPTY MESSAGE";
        }

        // Properties for mail.
        Properties props = System.getProperties();
        // System.getProperties() is the JVM-wide property set, so the put() below makes the
        // configured host visible to every later call. The configured default is read only while
        // no "mail.smtp.host" system property exists.
        String mailServer = props.getProperty("mail.smtp.host");
        if (MISStringUtils.isEmpty(mailServer)) {
            mailServer = MISApplicationProperties.getInstance().getTrimmedProperty("mail.smtp.host", "smtp.mis.example");
            props.put("mail.smtp.host", mailServer);
        }

        // The host value "no.mail.server" turns sending off. The method returns quietly, without
        // building a message and without an error.
        if (mailServer.equals("no.mail.server")) {
            return;
        }

        // Session.getDefaultInstance builds the session once per JVM, and later calls get that
        // same session. Property changes made after the first mail therefore do not reach it.
        Session session = null;
        Message emailMessage = null;

        // Open session
        session = Session.getDefaultInstance(props, null);
        session.setDebug(false);

        // Create a message with the specified information.
        emailMessage = new MimeMessage(session);
        // sinon les accents ne sont pas geres
        emailMessage.setHeader("content-type", "charset=UTF-8");
        // create the module of from with the real sender name specified when sending the mail
        if (realName != null) {
            from = realName + "<" + from + ">";
        }
        emailMessage.setFrom(new InternetAddress(from));// add the "from" sender
        emailMessage.setSubject(subject);// mail's header;
        emailMessage.setHeader("X-Mailer", "MIS Software");
        emailMessage.setSentDate(new Date());
        if (replyTo != null) {
            emailMessage.setReplyTo(InternetAddress.parse(replyTo));
        }

        // Request return receipt
        if (returnReceiptRequested) {
            // Here the receipt goes to from, which by now includes the real name, even when
            // replyTo is set. privateSendMail sends it to replyTo instead.
            emailMessage.addHeader("Disposition-Notification-To", from);
        }

        String propName = MISApplicationProperties.getInstance().checkNewProp(
                "fr.bridavo.utils.MISMailUtils.app.test", "app.test");

        //Check if this application is "in test" 
        String testStr = MISApplicationProperties.getInstance().getTrimmedProperty(propName, "false");
        // Boolean.valueOf is true only for "true" in any letter case. Any other value, including
        // the "false" default, leaves test mode off.
        boolean test = Boolean.valueOf(testStr).booleanValue();

        // If so, crerate a new body and set destination address to the develoer.
        if (test) {
            // Test mode writes the original to, cc and bcc into the body first, because the three
            // arrays are replaced or dropped right after.
            StringBuffer mailInfo = new StringBuffer(
                    "ATTENTION: This e-mail has been sent in TEST mode. Its to, cc and bcc addresses have "
                            + "been modifed. The original addresses are given below.\n\n");
            mailInfo.append("TO: ");
            mailInfo.append(MISStringUtils.arrayToString(to, ","));
            mailInfo.append("\nCC: ");
            mailInfo.append(MISStringUtils.arrayToString(cc, ","));
            mailInfo.append("\nBCC: ");
            mailInfo.append(MISStringUtils.arrayToString(bcc, ","));
            mailInfo.append("\n--------------------------------------------\n\n");

            // The banner goes just after the first "<body>" so it shows inside the page. The
            // search ignores case but matches only a tag with no attributes, so "<body class=x>"
            // falls to the plain prepend. Example: "<html><body>Hi" becomes "<html><body><pre>\n"
            // + info + "</pre><br>\nHi".
            if (bodyIsHtmlText && body.toLowerCase().indexOf("<body>") > -1) {
                int ind = body.toLowerCase().indexOf("<body>");
                body = body.substring(0, ind + "<body>".length()) + "<pre>\n"
                        + mailInfo.toString() + "</pre><br>\n"
                        + body.substring(ind + "<body>".length());

            } else {
                body = mailInfo.append(body).toString();
            }

            propName = MISApplicationProperties.getInstance().checkNewProp(
                    "fr.bridavo.utils.MISMailUtils.email.developper", "email.developper");
            // From here all mail goes to the developer list, read as a comma-separated property.
            to = MISApplicationProperties.getInstance().getPropertyArray(propName, ",");

            // No Cc and no Bcc
            cc = null;
            // cc and bcc are dropped, but the log bcc below is still added because that step comes
            // later.
            bcc = null;
        }

        int nbOfToRecipients = 0;

        // Treat the aray so no "null" value
        to = MISStringUtils.nvlArray(to);
        // To first email address. If the sender has not set the email adress correctly, troubles
        // can occurs later so ensure that the (first) recipient adresses of the mail are corrects
        // first. Actually, the setRecipients() method seems not to check email adress valdity
        if (!to[0].equals("")) { // If first To address is set
            // to[0] is read without a length check, so the array must not be empty here.
            // setRecipients replaces any TO header, and later entries are appended. One entry may
            // hold several comma-separated addresses, since parse accepts a list.
            emailMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to[0], false));
            nbOfToRecipients++;
        }
        // Now check the others. No exception is thrown in case of an invalid recipient adress, which
        // is bothering. If the recipient does nit exist, a "no such user for domain" is returned later
        // by the SMTP server. Thus do a check on addresses syntax.
        for (int i = 1; i < to.length; i++) {
            if (!to[i].equals("")) {
                emailMessage.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to[i], false));
                nbOfToRecipients++;
            }
        }
        // There is Cc recipients?
        if (cc != null) {
            // Treat the cc list so no "null" value
            cc = MISStringUtils.nvlArray(cc);
            // An empty cc[0] does not stop later cc entries, which are still added through
            // addRecipients.
            if (!cc[0].equals("")) {
                emailMessage.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc[0], false));
            }
            for (int i = 1; i < cc.length; i++) {
                if (!cc[i].equals(""))
                    emailMessage.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc[i], false));
            }
        }
        // There is bcc recipients?
        if (bcc != null) {
            // Treat the bcc list so no "null" value
            bcc = MISStringUtils.nvlArray(bcc);
            // The same rule applies as for cc: an empty first entry is skipped and the rest are
            // still appended.
            if (!bcc[0].equals("")) {
                emailMessage.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc[0], false));
            }
            for (int i = 1; i < bcc.length; i++) {
                if (!bcc[i].equals(""))
                    emailMessage.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc[i], false));
            }
        }

        // Add a bcc recipient if log feature is enabled
        boolean enableLog = Boolean.valueOf(MISApplicationProperties.getInstance().getTrimmedProperty(
                "fr.bridavo.utils.MISMailUtils.enableLog", "false")).booleanValue();
        if (enableLog) {
            String logTo = MISApplicationProperties.getInstance().getTrimmedProperty(
                    "fr.bridavo.utils.MISMailUtils.log.value");
            // This is added after the test-mode redirect, so the log address gets a blind copy in
            // test mode too.
            emailMessage.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(logTo, false));
        }

        // Finally, send mail only if there is at least one To recipient.
        if (nbOfToRecipients > 0) {
            // treat the body
            if (bodyIsHtmlText) {
                // setContent and setText set the final Content-Type, replacing the "charset=UTF-8"
                // header set when the message was created.
                emailMessage.setContent(body, "text/html;charset=UTF-8");
            } else {
                emailMessage.setText(body);
            }
            // With no non-empty To entry nothing is sent and no error is raised, even when cc or
            // bcc addresses were given.
            Transport.send(emailMessage);
        }
    }

    /**
     * Sends an English e mail to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param returnReceiptRequested
     *            requires return receipt ?
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, boolean returnReceiptRequested) throws MessagingException {

        sendMail(from, realName, to, replyTo, cc, bcc, subject, body, false, returnReceiptRequested);
    }

    /**
     * Sends an English e mail to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param returnReceiptRequested
     *            requires return receipt ?
     * 
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String[] cc, String subject,
            String body, boolean returnReceiptRequested) throws MessagingException {

        sendMail(from, realName, to, replyTo, cc, null, subject, body, returnReceiptRequested);
    }

    /**
     * Sends an English e mail to the given destinations. This method uses no security.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param subject
     *            The subject
     * @param body
     *            The message body
     * @param returnReceiptRequested
     *            requires return receipt ?
     * 
     * @throws MessagingException
     */
    public static final void sendMail(String from, String realName, String[] to, String replyTo, String subject, String body,
            boolean returnReceiptRequested) throws MessagingException {

        sendMail(from, realName, to, replyTo, null, null, subject, body, returnReceiptRequested);
    }

    /**
     * Sends an HTML mail.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param bcc
     *            Blind carbon copy list (email)
     * @param subject
     *            The subject
     * @param htmlText
     *            The HTML content of the mail. Assume no attached file.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * 
     * @throws MessagingException
     */
    public static final void sendHtmlMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String htmlText, boolean returnReceiptRequested) throws MessagingException {
        sendMail(from, realName, to, replyTo, cc, bcc, subject, htmlText, true, returnReceiptRequested);
    }

    /**
     * Sends an HTML mail.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param cc
     *            Carbon copy list (email)
     * @param subject
     *            The subject
     * @param htmlText
     *            The HTML content of the mail. Assume no attached file.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * 
     * @throws MessagingException
     */
    public static final void sendHtmlMail(String from, String realName, String[] to, String replyTo, String[] cc, String subject,
            String htmlText, boolean returnReceiptRequested) throws MessagingException {
        sendMail(from, realName, to, replyTo, cc, null, subject, htmlText, true, returnReceiptRequested);
    }

    /**
     * Sends an HTML mail.
     * 
     * @param from
     *            Sender address (email)
     * @param realName
     *            Sender real name
     * @param to
     *            Recipient list (email)
     * @param replyTo
     *            If not null, provides a replyTo all address
     * @param subject
     *            The subject
     * @param htmlText
     *            The HTML content of the mail. Assume no attached file.
     * @param returnReceiptRequested
     *            requires return receipt ?
     * 
     * @throws MessagingException
     */
    public static final void sendHtmlMail(String from, String realName, String[] to, String replyTo, String subject,
            String htmlText, boolean returnReceiptRequested) throws MessagingException {

        sendMail(from, realName, to, replyTo, null, null, subject, htmlText, true, returnReceiptRequested);
    }

    /**
     * A null value, or one lacking "@" or ".", is rejected before the regex. Anything else must
     * match EMAIL_ADDRESS_REGEX in full.
     */
    public final static boolean isValidEmail(String emailAddress) {

        if (MISStringUtils.isNull(emailAddress) || emailAddress.indexOf("@") < 0 || emailAddress.indexOf(".") < 0) {
            return false;
        }
        return Pattern.matches(EMAIL_ADDRESS_REGEX, emailAddress);
    }

    ///////////////
    /* Utilities */
    ///////////////

    private static void privateSendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, Collection attachments, boolean isHtml, boolean returnReceiptRequested) throws MessagingException,
            AddressException {

        // This uses the same defaults as sendMail. A missing sender, subject or body is filled in
        // before any header is set.
        if (MISStringUtils.isNull(from)) {
            from = MISApplicationProperties.getInstance().getTrimmedProperty("email.smis.default");
        }

        if (MISStringUtils.isNull(subject)) {
            subject = "Automatic e-mail from MIS application";
        }

        if (MISStringUtils.isNull(body)) {
            body = "EMPTY MESSAGE";
        }

        // Properties for the mail.
        Properties props = System.getProperties();
        // EMAIL SERVER ADRESS HERE
        String mailServer = props.getProperty("mail.smtp.host");

        if (MISStringUtils.isEmpty(mailServer)) {
            mailServer = MISApplicationProperties.getInstance().getTrimmedProperty("mail.smtp.host", "smtp.mis.example");
            props.put("mail.smtp.host", mailServer);
        }
        // The host value "no.mail.server" turns sending off quietly, as in sendMail.
        if (mailServer.equals("no.mail.server")) {
            return;
        }

        Session session = null;
        Message emailMessage = null;

        // Open session
        session = Session.getDefaultInstance(props, null);
        session.setDebug(false);

        // Create a message with the specified information.
        emailMessage = new MimeMessage(session);
        // sinon les accents ne sont pas geres
        emailMessage.setHeader("content-type", "charset=UTF-8");
        // create the module of from with the real sender name specified when sending the mail

        if (realName != null) {
            from = realName + "<" + from + ">";
        }
        emailMessage.setFrom(new InternetAddress(from));// add the "from" sender
        emailMessage.setSubject(subject);// mail's header ;
        emailMessage.setHeader("X-Mailer", "MIS Software");
        emailMessage.setSentDate(new Date());

        // Requires return receipt
        if (returnReceiptRequested) {
            // First, define the return receipt address. If the replyTo address is not null,
            // the return receipt goes to the replyTo address. In all other cases, it is
            // sent to the sender.
            String returnAddress = from;
            // The receipt goes to the raw replyTo string when it is set, otherwise to from, which
            // by now carries the real name.
            if (replyTo != null) {
                returnAddress = replyTo;
            }
            emailMessage.addHeader("Disposition-Notification-To", returnAddress);
        }

        if (replyTo != null) {
            emailMessage.setReplyTo(InternetAddress.parse(replyTo));
        }

        String propName = MISApplicationProperties.getInstance().checkNewProp(
                "fr.bridavo.utils.MISMailUtils.app.test", "app.test");

        //Check if this application is "in test" 
        String testStr = MISApplicationProperties.getInstance().getTrimmedProperty(propName ,"false");
    	// Test-mode handling is the same as in sendMail. The original recipients are recorded in
    	// the body before they are replaced.
    	boolean test = Boolean.valueOf(testStr).booleanValue();
    	
    	// If so, crerate a new body and set destination address to the develoer.
    	if (test) {
    		StringBuffer mailInfo = new StringBuffer("ATTENTION: This e-mail has been sent in TEST mode. Its to, cc and bcc addresses have " +
			"been modifed. The original addresses are given below.\n\n");
    		mailInfo.append("TO: ");
			mailInfo.append(MISStringUtils.arrayToString(to, ","));
			mailInfo.append("\nCC: ");
			mailInfo.append(MISStringUtils.arrayToString(cc, ","));
			mailInfo.append("\nBCC: ");
			mailInfo.append(MISStringUtils.arrayToString(bcc, ","));
			mailInfo.append("\n--------------------------------------------\n\n");
			
			if (isHtml && body.toLowerCase().indexOf("<body>") > -1) {
				int ind = body.toLowerCase().indexOf("<body>");
				body = body.substring(0, ind + "<body>".length()) + "<pre>\n" + mailInfo.toString() +
					"</pre><br>\n" + body.substring(ind + "<body>".length());
				
			} else {
				body = mailInfo.append(body).toString();
			}
			
          propName = MISApplicationProperties.getInstance().checkNewProp(
                  "fr.bridavo.utils.MISMailUtils.email.developper", "email.developper");
			to = MISApplicationProperties.getInstance().getPropertyArray(propName,",");
			
			// No Cc and no Bcc
			cc = null;
			// Only the log bcc added further down can still reach a non-developer address in test
			// mode.
			bcc = null;
    	}

        int nbOfToRecipients = 0;

        // Treat the aray so no "null" value
        to = MISStringUtils.nvlArray(to);
        // To first email address. If the sender has not set the email adress correctly, troubles
        // can occurs later so ensure that the (first) recipient adresses of the mail are corrects
        // first. Actually, the setRecipients() method seems not to check email adress valdity
        if (!to[0].equals("")) { // If first To address is set
            // to[0] is read without a length check, so the array must not be empty here. The first
            // entry replaces any TO header and the rest are appended.
            emailMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to[0], false));
            nbOfToRecipients++;
        }
        // Now check the others. No exception is thrown in case of an invalid recipient adress, which
        // is bothering. If the recipient does nit exist, a "no such user for domain" is returned later
        // by the SMTP server. Thus do a check on addresses syntax.
        for (int i = 1; i < to.length; i++) {
            if (!to[i].equals("")) {
                emailMessage.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to[i], false));
                // This counts entries, not addresses. Zero means nothing is sent.
                nbOfToRecipients++;
            }
        }
        // there is some Cc recipients?
        if (cc != null) {
            // Treat the cc list so no "null" value
            cc = MISStringUtils.nvlArray(cc);
            if (!cc[0].equals("")) {
                emailMessage.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc[0], false));
            }
            for (int i = 1; i < cc.length; i++) {
                if (!cc[i].equals(""))
                    emailMessage.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc[i], false));
            }
        }
        // there is some bcc recipients?
        if (bcc != null) {
            // Treat the bcc list so no "null" value
            bcc = MISStringUtils.nvlArray(bcc);
            if (!bcc[0].equals("")) {
                emailMessage.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc[0], false));
            }
            for (int i = 1; i < bcc.length; i++) {
                if (!bcc[i].equals(""))
                    emailMessage.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc[i], false));
            }
        }

        // Add a bcc recipient if log feature is enabled
        boolean enableLog = Boolean.valueOf(
                MISApplicationProperties.getInstance().getTrimmedProperty("fr.bridavo.utils.MISMailUtils.enableLog",
                    "false")).booleanValue();
        if (enableLog) {
        	String logTo = MISApplicationProperties.getInstance().getTrimmedProperty("fr.bridavo.utils.MISMailUtils.log.value");
            emailMessage.addRecipients(Message.RecipientType.BCC, (InternetAddress.parse(logTo, false)));
        }
        
        // Finally, send mail only if there is at least one To recipient.
        if (nbOfToRecipients > 0) {

            // With attachments the message becomes multipart. The body is the first, inline part
            // and each file follows as an attachment part.
            if ((attachments != null) && !attachments.isEmpty()) {
                // Treat the body
                BodyPart messageBodyPart = new MimeBodyPart();

                if (isHtml) {
                    messageBodyPart.setContent(body, "text/html;charset=UTF-8");
                } else {
                    messageBodyPart.setText(body);
                }

                messageBodyPart.setDisposition(Part.INLINE);

                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);

                // A fresh map is built for each message. Each attachment registers "mimeType
                // extension", taking the extension from the last "." token of the display name.
                // Example: "application/pdf pdf" for "report.pdf". FileDataSource looks the type
                // up by the real file's name, so the given type applies only when the real file
                // has the same extension; otherwise the map's default types decide.
                MimetypesFileTypeMap mimeTypeFile = new MimetypesFileTypeMap();

                Iterator it = null;
                // TREAT THE NEW ATTACHEMENTS
                if (attachments != null) {
                    for (it = attachments.iterator(); it.hasNext();) {
                        // Every element must be an AttachedFile, or this cast throws
                        // ClassCastException.
                        AttachedFile attachmentFile = (AttachedFile) it.next();
                        if (attachmentFile.getFile() != null) {
                            // Treat the body
                            BodyPart fileBodyPart = new MimeBodyPart();

                            // The recipient sees the display name, not the name of the file on
                            // disk.
                            fileBodyPart.setFileName(attachmentFile.getDisplayName());
                            String token[] = MISStringUtils.getTokens(attachmentFile.getDisplayName(), ".");
                            final int length = token.length;

                            if (length > 0) {
                                mimeTypeFile.addMimeTypes(attachmentFile.getMimeType() + " " + token[length - 1]);
                            }

                            FileDataSource ds = new FileDataSource(attachmentFile.getFile());

                            ds.setFileTypeMap((mimeTypeFile));
                            DataHandler datahandler = new DataHandler(ds);
                            fileBodyPart.setDataHandler(datahandler);
                            fileBodyPart.setDisposition(Part.ATTACHMENT);

                            multipart.addBodyPart(fileBodyPart);
                        }
                    }
                }

                emailMessage.setContent(multipart);

            } else if (isHtml) {
                emailMessage.setContent(body, "text/html;charset=UTF-8");

            } else {
                emailMessage.setText(body);
            }

            try {
                // The failure is printed and rethrown, so callers still receive the
                // MessagingException.
                Transport.send(emailMessage);
            } catch (MessagingException e) {
                System.out.println(e);
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sends an English e mail to the given destinations.
     */
    private static void privateSendMail(String from, String realName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, String attachName, File attachedFile, String mimeType, boolean isHtml, boolean returnReceiptRequested)
            throws MessagingException, AddressException {

        // This wraps the single file as a one-element list. A null file means no attachment, and
        // attachName and mimeType are then ignored.
        Collection    attachements = null;
        if (attachedFile != null) {
            // An unreadable file fails before any message is built, so nothing is sent.
            if (!attachedFile.canRead()) {
                throw new MessagingException("unreadable attachement" + attachedFile.getAbsolutePath());
            }
            attachements = new ArrayList();
            AttachedFile attachmentFile = new AttachedFile(attachedFile, mimeType,
                attachName);
            attachements.add(attachmentFile);
        }

        privateSendMail(from, realName, to, replyTo, cc, bcc, subject, body, attachements, isHtml,
            						returnReceiptRequested);
    }

    /**
     * Copies the given stream into the given file output stream, then closes both streams.
     */
    private static void convertInputStreamToTempFile(InputStream attachedFileData, FileOutputStream output) throws IOException {
        // Convertit l'input stream en fichier temporaire
        BufferedInputStream inputBuffer = new BufferedInputStream(attachedFileData);
        // It copies in 4096-byte chunks until read returns -1. A read may return fewer bytes, so
        // only bytesRead bytes are written.
        byte[] buffer = new byte[4096];
        int bytesRead = 0;
        do {
            bytesRead = inputBuffer.read(buffer, 0, 4096);
            if (bytesRead == -1)
                break;
            output.write(buffer, 0, bytesRead);
        } while (true);
        // Closing the buffer also closes attachedFileData, so this call consumes and closes the
        // caller's stream.
        if (inputBuffer != null)
            inputBuffer.close();

        if (output != null)
            output.close();

        inputBuffer = null;
        output = null;

    }

    /**
     * Tests if the specifies String correspond to a valid e-mail address
     * 
     * @param strInput
     *            The specified e-mail address to be tested.
     * @return boolean true if the String is a valid e-mail address; otherwise false.
     */

    public static boolean isEmailAddress(String strInput) {
        // strInput must not be null, or indexOf throws NullPointerException. Only the first "@" is
        // checked.
        int atIndex = strInput.indexOf("@");
        int dotIndex = strInput.indexOf(".");

        if ((atIndex == -1) || (atIndex == 0) || (atIndex == strInput.length() - 1) || strInput.charAt(atIndex - 1) == '.'
                || strInput.charAt(atIndex + 1) == '.') {
            return false;
        }
        // The "." may be anywhere, even only before "@", so "a.b@host" passes, unlike in
        // isValidEmail. A leading or trailing "." is rejected.
        if ((dotIndex == -1) || (strInput.charAt(strInput.length() - 1) == '.') || (strInput.charAt(0) == '.')) {
            return false;
        }

        // Only the space character is refused. Tabs and other whitespace pass.
        if (strInput.indexOf(" ", 0) != -1) {
            // whitespace not allowed
            return false;
        }

        return true;
    }

    ////////////////////
    // INNER CLASSES  //
    ////////////////////
    public static class AttachedFile implements Serializable {
        /**
         * One attachment: a file on disk, a MIME type that defaults to "application/octet-stream",
         * and the name shown to the recipient, which defaults to the file name.
         */
        private static final long serialVersionUID = -2612464336663781621L;
        /**
         * file is not serialized. After deserialization it is null and getFile rebuilds it from
         * directory + realName.
         */
        private transient File    file;
        private String            mimeType;
        private String            displayName;
        private String            realName;
        /**
         * directory is joined to realName by plain concatenation, so it must end with a path
         * separator. Example: "/tmp/" + "a.pdf".
         */
        private String            directory;
        private boolean           deleteOnExit     = false;

        public AttachedFile(String realname, String directory, String mimeType, String displayName, boolean deleteOnExit) {
            this(realname, directory, mimeType, displayName);
            this.deleteOnExit = deleteOnExit;
            // When directory is null, the delegated constructor has already registered the file
            // for deletion at exit. That cannot be withdrawn, so passing false then only changes
            // the flag.
            if (deleteOnExit) {
                file.deleteOnExit();
            }
        }

        public AttachedFile(File file, String mimeType, String displayName, boolean deleteOnExit) {
            this(file, mimeType, displayName);
            this.deleteOnExit = deleteOnExit;

            if (deleteOnExit) {
                file.deleteOnExit();
            }
        }

        public AttachedFile(String realname, String directory, String mimeType, String displayName) {
            realName = realname;
            if (mimeType != null)
                this.mimeType = mimeType;
            else
                this.mimeType = "application/octet-stream";

            if (displayName != null) {
                this.displayName = displayName;
            } else {
                this.displayName = realname;
            }

            if (directory != null) {
                this.directory = directory;
            } else {
                this.directory = new File(System.getProperty("java.io.tmpdir")).getPath() + File.separator;
                // With no directory the file lives in the temp directory and is always deleted
                // when the JVM exits.
                deleteOnExit = true;
            }

            file = new File(this.directory + realName);

            if (deleteOnExit) {
                file.deleteOnExit();
            }
        }

        public AttachedFile(File file, String mimeType, String displayName) {
            this.file = file;

            if (mimeType != null) {
                this.mimeType = mimeType;
            } else {
                this.mimeType = "application/octet-stream";
            }

            if (displayName != null) {
                this.displayName = displayName;
            } else {
                this.displayName = file.getName();
            }

            // directory is the absolute path up to the file name: "/data/out/a.pdf" gives
            // "/data/out/", keeping its trailing separator.
            this.directory = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(file.getName()));
            realName = file.getName();
        }

        public File getFile() {
            if (file != null)
                return file;
            // This is reached only when file is null, as after deserialization.
            return new File(directory + realName);
        }

        public void setDirectory(String directory) {
            this.directory = directory;
            // This repoints file only; nothing on disk is moved.
            file = new File(directory + realName);
        }

        public String getDirectory() {
            return directory;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getRealName() {
            return realName;
        }

        public boolean getDeleteOnExit() {
            return deleteOnExit;
        }
    }
}
