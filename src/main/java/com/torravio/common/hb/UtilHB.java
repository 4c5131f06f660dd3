package com.torravio.common.hb;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.query.Query;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

/**
 * Runs an HQL sentence on the session of the run (Helper.getSession()) with its named parameters.
 * The parameters are kept until the sentence runs, and only those the sentence names are bound.
 */
public class UtilHB {

    private String sentence;
    private boolean readonly;
    private Integer recordperpage;
    private final Map<String, Object[]> parameters = new LinkedHashMap<String, Object[]>();

    public UtilHB() {
    }

    public UtilHB(String pSentence) {
        this.sentence = pSentence;
    }

    public void setSentence(String pSentence) {
        this.sentence = pSentence;
    }

    public void setReadonly(Boolean pReadonly) {
        this.readonly = pReadonly != null && pReadonly.booleanValue();
    }

    /** The most records the sentence gives back. */
    public void setRecordperpage(Integer pRecordperpage) {
        this.recordperpage = pRecordperpage;
    }

    public void setString(String pName, String pValue) {
        parameters.put(pName, new Object[] { pValue, StringType.INSTANCE });
    }

    public void setInteger(String pName, Integer pValue) {
        parameters.put(pName, new Object[] { pValue, IntegerType.INSTANCE });
    }

    public void setBigDecimal(String pName, BigDecimal pValue) {
        parameters.put(pName, new Object[] { pValue, BigDecimalType.INSTANCE });
    }

    public void setDate(String pName, Date pValue) {
        parameters.put(pName, new Object[] { pValue, DateType.INSTANCE });
    }

    public void setTimestamp(String pName, Date pValue) {
        parameters.put(pName, new Object[] { pValue == null || pValue instanceof Timestamp ? pValue
                : new Timestamp(pValue.getTime()), TimestampType.INSTANCE });
    }

    /** Named parameters with their values; the type is taken from the value. */
    public void setParametersValue(Map<String, Object> pParameters) {
        for (Map.Entry<String, Object> entry : pParameters.entrySet()) {
            parameters.put(entry.getKey(), new Object[] { entry.getValue(), null });
        }
    }

    /** The records of the sentence; TorravioException HB004 when there are none. */
    public List getList() throws Exception {
        return getList(true);
    }

    /** The records of the sentence; with pThrowException false, no records give an empty list. */
    public List getList(boolean pThrowException) throws Exception {
        List list = createQuery().list();
        if (pThrowException && list.isEmpty()) {
            throw new TorravioException("HB004", "NO EXISTEN REGISTROS PARA LA CONSULTA");
        }
        return list;
    }

    /** The single record of the sentence, or null when there is none. */
    public Object getObject() throws Exception {
        return createQuery().uniqueResult();
    }

    private Query createQuery() {
        Query query = Helper.getSession().createQuery(sentence);
        query.setReadOnly(readonly);
        if (recordperpage != null && recordperpage.intValue() > 0) {
            query.setMaxResults(recordperpage.intValue());
        }
        Set<String> names = query.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object[]> entry : parameters.entrySet()) {
            if (names.contains(entry.getKey())) {
                Object value = entry.getValue()[0];
                Type type = (Type) entry.getValue()[1];
                if (type == null) {
                    query.setParameter(entry.getKey(), value);
                } else {
                    query.setParameter(entry.getKey(), value, type);
                }
            }
        }
        return query;
    }
}
