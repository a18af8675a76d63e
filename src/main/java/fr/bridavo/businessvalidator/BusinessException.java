package fr.bridavo.businessvalidator;

import java.util.List;

/**
 * Business exception when a business rule is not valid. It either carries a
 * message key and a message, or the list of business exceptions raised by
 * several checkers.
 */
public class BusinessException extends Exception
{

    private static final long serialVersionUID = 3970800091409435874L;

    private String messageKey;

    private List causes;

    /**
     * Constructor
     * 
     * @param causes the list of causes
     */
    public BusinessException(List causes)
    {
        super();
        this.causes = causes;
    }

    /**
     * Constructor.
     * 
     * @param key the mesasage key
     * @param message the exception message.
     */
    public BusinessException(String key, String message)
    {
        super(message);
        this.messageKey = key;
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public void setMessageKey(String messageKey)
    {
        this.messageKey = messageKey;
    }

    /**
     * gets the exception causes,list of business exception
     * 
     * @return List
     */
    public List getCauses()
    {
        return causes;
    }
}
