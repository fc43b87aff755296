package ru.galtelin.icbicrypttools.errorhandling;

import ru.galtelin.crypto.exception.BicryptException;

/**
 * Исключение ICBicryptTools с кодом ошибки
 *   
 */
public class ICException
extends Exception
{
    private int m_ErrorCode;
    private String m_Message;
    
    /**
     * Конструктор
     * @param errorCode код ошибки
     */
    public ICException(int errorCode)
    {
        m_ErrorCode = errorCode;
        ICError ice = ICError.get(errorCode);
        // Codes with no ICError entry still get readable text such as "Ошибка #42".
        m_Message = ice == null ? "Ошибка #" + errorCode : ice.getInfo();
    }
    
    /**
     * Конструктор, принимающий дополнительное описание ошибки
     * @param error тип ошибки
     * @param message дополнительное описание ошибки
     */
    public ICException(final ICError error, final String message)
    {
        m_ErrorCode = error.getValue();
        if 
        (
            message == null || 
            message.isEmpty()
        )
        {
            // A null or empty message falls back to the type's standard info.
            m_Message = error.getInfo();
        }
        else
        {
            m_Message = message;
        }
    }
    
    /**
     * Конструктор, принимающий дополнительное описание ошибки
     * @param errorCode код ошибки
     * @param message дополнительное описание ошибки
     */
    public ICException(int errorCode, final String message)
    {
        m_ErrorCode = errorCode;
        if 
        (
            message == null || 
            message.isEmpty()
        )
        {
            ICError ice = ICError.get(errorCode);
            m_Message = ice == null ? "Ошибка #" + errorCode : ice.getInfo();
        }
        else
        {
            m_Message = message;
        }
    }

    /**
     * Конструктор, принимающий описание ошибки и исходное исключение
     * @param errorCode код ошибки
     * @param message описание ошибки
     * @param ex исходное исключение
     */
    public ICException(int errorCode, final String message, final Exception ex)
    {
        // This is the only constructor that passes a cause to the superclass. Unlike the others, a
        // null or empty message is kept as is, with no fallback to the ICError text.
        super(message, ex);
        m_ErrorCode = errorCode;
        m_Message = message;
    }

    /**
     * Конструктор
     * @param errorCode тип ошибки
     */
    public ICException(final ICError errorCode)
    {
        m_ErrorCode = errorCode.getValue();
        m_Message = errorCode.getInfo();
    }
    
    /**
     * Конструктор
     * @param bEx исключение
     */
    public ICException(final BicryptException bEx)
    {
        // The code comes from BicryptException, so it may have no ICError entry.
        m_ErrorCode = bEx.getError();
        m_Message = bEx.getMessage();
    }    
    
    /**
     * Описание ошибки с префиксом "ICBicryptTools. "
     * @return описание ошибки
     */
    @Override
    public String getMessage()
    {
        // The prefix is added on every call, and m_Message is used rather than the superclass
        // message. A null m_Message gives "ICBicryptTools. null".
        return "ICBicryptTools. " + m_Message;
    }    

    /**
     * Описание ошибки без префикса
     * @return описание ошибки
     */
    public String getAdditionalMessage()
    {
        return m_Message;
    }    

    /**
     * Код ошибки
     * @return код ошибки
     */
    public int getErrorCode()
    {
        return m_ErrorCode;
    }    
}
