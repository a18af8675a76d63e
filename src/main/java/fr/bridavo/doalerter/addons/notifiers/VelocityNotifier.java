/*
 * Renders a Velocity template for one role and mails the result to that role's recipients,
 * optionally with a plain-text attachment. executeNotification gathers header texts from the
 * context and bundle, then puts them into the field map of a new VelocityFiller along with this
 * notifier's maps, the pattern keys, the role and the NotifiableResult. It renders that map, then
 * sends either HTML mail or mail with an attachment. The notifier itself is exposed to the
 * template, and isIgnored relies on parentAlerter, which is stored at the start of
 * executeNotification, so isIgnored works only after that method has run.
 */
package fr.bridavo.doalerter.addons.notifiers;

import fr.bridavo.doalerter.core.DOAException;
import fr.bridavo.doalerter.core.DataObjectAlerter;
import fr.bridavo.doalerter.core.DataObjectContext;
import fr.bridavo.doalerter.core.DataObjectNotifier;
import fr.bridavo.doalerter.core.DataObjectRole;
import fr.bridavo.doalerter.core.NotifiableResult;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * DataObjectNotifier implementation that uses the velocity template
 */
public class VelocityNotifier extends DataObjectNotifier {

    private static Logger LOGGER = Logger.getLogger(VelocityNotifier.class);

    //Maps the headers of the mailer's output to the classes' properties. Key is Classname.PropertyName
    private Map headersForProperties = new LinkedHashMap();
    
    //Maps a role with its space-constrained title. Key is the role
    private Map specificMailHeaders = new HashMap();

    /**
     * Handed to VelocityFiller.init at the start of each rendering.
     */
    private String template;
    

    /**
     * Overwritten by every executeNotification call and read by isIgnored; the last caller's
     * alerter wins.
     */
    private DataObjectAlerter parentAlerter;

    /**
     * Executes the notification to a given role
     * @param notifiableResult
     * @param parent
     * @param role
     * @param bundle
     */
    public void executeNotification(NotifiableResult notifiableResult, DataObjectAlerter parent, DataObjectRole role, ResourceBundle bundle) {
        
        // Set before rendering so that isIgnored, reachable from the template through the notifier
        // field, can read the context.
        this.parentAlerter = parent;
        DataObjectContext context = parent.getContext();
        String header = (String)context.getProperty(id, "header");
        
        String mailTitle= (String)context.getProperty(id, "title");
        String specHeader = "";
        // Without an entry for the role, specHeader stays the empty string; with one, the map
        // value is a bundle key, and bundle.getString throws MissingResourceException if the key
        // is absent.
        if (specificMailHeaders.containsKey(role.getId())){
            specHeader = bundle.getString((String)specificMailHeaders.get(role.getId()));
        }
        
        String dynHeader = (String)context.getProperty(id, role.getId()+"-header");
        
        // A new filler is made on each call, so no rendering state carries over between roles.
        VelocityFiller velocityFiller = new VelocityFiller();
        StringWriter renderedContent = null;
        try {
            // Any exception from init, setFields or render is logged and wrapped in DOAException,
            // so no mail is sent when the template fails.
            velocityFiller.init(template);
            Map fields = new HashMap();

            // Notifier fields
            fields.put("notifier", this);
            fields.put("header", header);
            fields.put("mailTitle", mailTitle);
            fields.put("specHeader", specHeader);
            fields.put("dynHeader", dynHeader);
            fields.put("bundle", bundle);
            
            // Notifier elements
            fields.put("headersForProperties", headersForProperties);
            // Inherited maps, passed to the template as they are.
            fields.put("messagesForClass",messagesForClass);
            fields.put("titlesForClass",titlesForClass);

            // Role field
            fields.put("role",role);

            // Notifiable Patterns
            fields.put("createPattern", createPatternKey);
            fields.put("updatePattern", updatePatternKey);
            fields.put("deletePattern", deletePatternKey);
            
            // NotifiableResult
            fields.put("notifiableResult", notifiableResult);

            velocityFiller.setFields(fields);

            renderedContent = velocityFiller.render();
            
        } catch (Exception e) {
            LOGGER.error("Mail notification error:", e);
            throw new DOAException(e);
            
        }
        
        // When present, the attachment is sent as <roleId>.txt with type text/plain, e.g. role
        // "admin" gives admin.txt; getBytes encodes it in the platform default charset.
        String attachment = (String)context.getProperty(id, role.getId()+"-textAttachment");

        String from        = (String)context.getProperty(id, role.getId()+"-from");
        String realName    = (String)context.getProperty(id, role.getId()+"-realName");
        // The context must hold a String[] under this key, or the cast throws ClassCastException.
        String[] to         = (String[])context.getProperty(id, role.getId()+"-to");
        
        String replyTo     = (String)context.getProperty(id, "reply-to");

        try {
            // A null or empty recipient array only logs at info level; nothing is sent and no
            // exception is raised.
            if (to!=null && to.length>0) {
                if (attachment!=null){
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Attachment sent: "+attachment);
                    MISMailUtils.sendMail(from,realName, to, replyTo, null,null,  mailTitle, renderedContent.toString(),
                                  role.getId()+".txt", new ByteArrayInputStream(attachment.getBytes()), "text/plain", true, false);
                }else
                    MISMailUtils.sendHtmlMail(from, realName, to, replyTo,  mailTitle, renderedContent.toString(), false);
                LOGGER.info("Mail was sent for the role "+role.getId());
            }else{
                LOGGER.info("Mail notification not done: No mail defined for the role "+role.getId());
            }
        } catch (MessagingException e) {
            LOGGER.error("Mail notification error:", e);
            throw new DOAException(e);
        } catch (IOException e) {
            LOGGER.error("Mail notification error:", e);
            throw new DOAException(e);
        }
    }
    /**
     * Returns true if the given header is listed in the ignoredHeaders property
     * @param header the table header
     */
    public boolean isIgnored(String header){
        
        // Throws NullPointerException if called before any executeNotification, since
        // parentAlerter is only set there.
        DataObjectContext context = parentAlerter.getContext();
        // The ignoredHeaders property must be a List; a missing property counts as nothing
        // ignored.
        if (context.getProperty(id, "ignoredHeaders")!=null){
            List ignoredProperties = (List)context.getProperty(id, "ignoredHeaders");
            return ignoredProperties.contains(header);
        }
        return false;
    }
    

    public Map getHeadersForProperties() {
        return headersForProperties;
    }

    /**
     * Takes a LinkedHashMap, so the headers keep the order in which they were put.
     */
    public void setHeadersForProperties(LinkedHashMap headersForProperties) {
        this.headersForProperties = headersForProperties;
    }

    public Map getSpecificMailHeaders() {
        return specificMailHeaders;
    }

    public void setSpecificMailHeaders(Map specificMailHeaders) {
        this.specificMailHeaders = specificMailHeaders;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
