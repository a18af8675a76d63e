package fr.bridavo.utils.velocity;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.Log4JLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Fills a Velocity template, found on the class path, with fields.
 */
public class VelocityFiller {

    private Template template;

    private final VelocityContext context = new VelocityContext();

    /**
     * Loads the template.
     * @param templateName the template's resource name on the class path
     * @throws Exception when the template cannot be found or parsed
     */
    public void init(String templateName) throws Exception {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, Log4JLogChute.class.getName());
        engine.setProperty(Log4JLogChute.RUNTIME_LOG_LOG4J_LOGGER, VelocityFiller.class.getName());
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
        engine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.init();
        template = engine.getTemplate(templateName, "UTF-8");
    }

    /**
     * Puts the fields into the template's context, each under its key.
     * @param fields the values, by name
     */
    public void setFields(Map fields) {
        for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            context.put((String) entry.getKey(), entry.getValue());
        }
    }

    /**
     * Merges the template with the fields.
     * @return the rendered text
     * @throws Exception when the rendering fails
     */
    public StringWriter render() throws Exception {
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer;
    }
}
