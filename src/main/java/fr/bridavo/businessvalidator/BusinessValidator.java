package fr.bridavo.businessvalidator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Business Checker.
 */
public abstract class BusinessValidator
{

    private static Logger LOG = Logger.getLogger(BusinessValidator.class);

    private List rules;

    /**
     * Associate the BusinessValidator with the przepared checker.<br/>
     * Selected checkers will be executed when the method
     * <i>validate()</i> will be called.
     * 
     * @param ruleNames List of rules
     * @see BusinessValidator#validate()
     */
    public void select(String[] ruleNames)
    {

        rules = new ArrayList();
        String rule = "";
        try
        {

            for (int ruleIndex = 0; ruleIndex < ruleNames.length; ruleIndex++)
            {
                rule = ruleNames[ruleIndex];
                String firstChar = rule.substring(0, 1);
                String lastChars = rule.substring(1, rule.length());

                String methodName = "check" + firstChar.toUpperCase() + lastChars;

                Method method = this.getClass().getMethod(methodName, (Class[]) null);

                rules.add(method);

            }
        }
        catch (SecurityException e)
        {
            LOG.error("Method selection failed.\n Caused by:",e);
            throw new CheckerNotFoundException(e);
        }
        catch (NoSuchMethodException e)
        {
            LOG.error("No checker method with name '" + rule + "' found.\n Caused by:",e);
            throw new CheckerNotFoundException(e);
        }

    }

    /**
     * This method will execute all selected checkers. When all checkers are
     * successfull, it returns without errors. When a checker fails, it throws
     * a {@link BusinessException}. <br />
     * All <i>BusinessException</i> are
     * caught and only one BusinessException is throw containing other
     * exceptions thrown by executed checkers.
     * 
     * @throws BusinessException business exception (for each checker)
     */
    public void validate() throws BusinessException
    {

        List exceptions = new ArrayList();
        Iterator it = rules.iterator();
        while (it.hasNext())
        {
            Method rule = (Method) it.next();
            try
            {
                invokeInternal(rule);
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Rule " + rule.getName() + " checked with success.");
                }
            }
            catch (BusinessException e)
            {
                LOG.info("Business rule '" + rule.getName() + "' is not valid.");
                // collect BusinessExcpetion
                exceptions.add(e);
            }
        }
        if (!exceptions.isEmpty())
        {
            BusinessException e = new BusinessException(exceptions);
            throw e;
        }
    }

    private void invokeInternal(Method rule) throws BusinessException
    {
        try
        {
            rule.invoke(this, (Object[]) null);
            return;
        }
        catch (IllegalArgumentException e)
        {
            LOG.error("Checker invocation failed.\n Caused by:",e);
            throw new CheckerInvocationFailedException(e);
        }
        catch (IllegalAccessException e)
        {
            LOG.error("Checker invocation failed.\n Caused by:",e);
            throw new CheckerInvocationFailedException(e);
        }
        catch (InvocationTargetException e)
        {
            Throwable throwable = e.getTargetException();
            if (throwable instanceof BusinessException)
            {
                // this is a business caused error.
                throw (BusinessException) throwable;
            }
            LOG.error("Checker invocation failed.\n Caused by:",e);
            throw new CheckerInvocationFailedException(e);
        }
    }

}
