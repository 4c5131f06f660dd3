/*
 * Lists term accounts that have a payment instruction with form 'CHE' as rows of the
 * VCUENTAPLAZOOPCIONESPAGO table. Each row holds the account number, client identification,
 * account name, currency, product description and opening date. execute stores the table, and
 * fillTable calls completeCriteria to turn each criterion with a value into a WHERE fragment and
 * record its bound values in lCriteria. getBalances then appends that text to SQL_QUERY, binds the
 * expiry timestamp and lCriteria, and pages the cursor. fillTable copies each row into a Record
 * and uses one surplus row to set the more-pages flag.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.query.QueryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class TermTellerList extends QueryCommand {

    private Table table;

    /**
     * Parameters collected by completeCriteria and bound by getBalances through
     * QueryHelper.addRestriction. Each plain Field is named after its criterion, matching the
     * ":name" placeholder written into the WHERE text.
     */
    private final List<Field> lCriteria = new ArrayList<Field>();


    /**
     * Every joined table is limited to rows whose FHASTA equals the :expiredate timestamp, and
     * product descriptions to language 'ES'. The text ends inside the WHERE clause, so fragments
     * starting with " and " can be appended directly.
     */
    private static final String SQL_QUERY=" SELECT TC.CCUENTA, TP.IDENTIFICACION, TC.NOMBRECUENTA, TC.CMONEDA, TPR.DESCRIPCION, TC.FAPERTURA, TC.CCONDICIONOPERATIVA, TCP.MONTO " +
            " FROM  TCUENTAPLAZO TCP " +
            " INNER JOIN  TCUENTA TC ON (TCP.CCUENTA = TC.CCUENTA) " +
            " INNER JOIN  TPERSONA TP ON (TC.CPERSONA_CLIENTE = TP.CPERSONA) " +
            " INNER JOIN  TPRODUCTO TPR ON (TPR.CPRODUCTO = TC.CPRODUCTO AND TPR.CGRUPOPRODUCTO = TC.CGRUPOPRODUCTO AND TPR.CSUBSISTEMA = TC.CSUBSISTEMA AND TPR.CIDIOMA = 'ES') " +
            " INNER JOIN  TCUENTAPARAPAGOS TCPD ON (TCPD.CCUENTA = TC.CCUENTA)  " +
            " WHERE TC.FHASTA =:expiredate " +
            " AND TCP.FHASTA =:expiredate " +
            " AND TPR.FHASTA =:expiredate " +
            " AND TP.FHASTA =:expiredate " +
            " AND TCPD.FHASTA =:expiredate " +
            " AND TPR.FHASTA =:expiredate " +
            " AND TCPD.CFORMAPAGO = 'CHE' ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        this.table = pDetail.findTableByName("VCUENTAPLAZOOPCIONESPAGO");
        this.fillTable();
        
        return pDetail;
    }

    private void fillTable() throws Exception {

        ScrollableResults rSet = null;
        
        try { 
            String sCriteria = this.completeCriteria();
            rSet = getBalances(sCriteria);
            
            this.table.clearRecords();
            this.table.setHasMorePages("0");
            
            int count=0;
            
            while (rSet.next()) { 
                count++;
                
                // one extra row is fetched to detect whether more pages exist
                if (this.table.getRequestedRecords() != null && this.table.getRequestedRecords().intValue() > 0
                        && count > this.table.getRequestedRecords().intValue()) {
                   this.table.setHasMorePages("1");
                   return;
                }
                
                // Only the first six selected columns are copied; CCONDICIONOPERATIVA and MONTO,
                // at indexes 6 and 7, are selected but not placed in the record.
                Object[] obj = rSet.get();
                
                Record rec = new Record();
                
                rec.findFieldByNameCreate("CCUENTA").setValue(BeanManager.convertObject(obj[0],String.class));
                rec.findFieldByNameCreate("IDENTIFICACION").setValue(BeanManager.convertObject(obj[1],String.class));
                rec.findFieldByNameCreate("NOMBRECUENTA").setValue(BeanManager.convertObject(obj[2],String.class));
                rec.findFieldByNameCreate("CMONEDA").setValue(BeanManager.convertObject(obj[3],String.class));
                rec.findFieldByNameCreate("DESCRIPCION").setValue(BeanManager.convertObject(obj[4],String.class));
                // The opening date is stored as converted to a String, not as a date value.
                rec.findFieldByNameCreate("FAPERTURA").setValue(BeanManager.convertObject(obj[5],String.class));

                this.table.addRecord(rec);
                
            }
        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }
        
    }
    
    /**
     * Criteria whose value is null are skipped. Any other criterion must have a name matching
     * UserVaultQuery.COLUMN_NAME, or a TorravioException is thrown, because the name goes into the
     * SQL text as a column.
     */
    private String completeCriteria() throws Exception {
    	String where_criteria = "";
        
        List<Criterion> criterias = this.table.getCriteria();           
        
        for (Criterion criterion : criterias) {
            if (criterion.getValue() != null) {     
                String name = criterion.getName();
                String where = "";
                if (name == null || !UserVaultQuery.COLUMN_NAME.matcher(name).matches()) {
                    throw new TorravioException("<*>", "CRITERIO NO VALIDO {0}", new Object[] { name });
                }
                String column = name.compareTo("CCUENTA") == 0 ? "TC.CCUENTA" : name; // CCUENTA is in TCP, TC and TCPD
                // plain values become bound parameters; so do the items of IN lists
                Matcher inClause = UserVaultQuery.IN_CLAUSE.matcher((String) criterion.getValue());
                if (!inClause.matches()) { 
                    // The operator comes from the criterion, trimmed, and must match
                    // UserVaultQuery.CONDITION. For criterion CCUENTA with condition c, the
                    // fragment is " and TC.CCUENTA c :CCUENTA": the column is mapped but the
                    // placeholder keeps the criterion name.
                    String condition = criterion.getCondition() == null ? null : criterion.getCondition().trim();
                    if (condition == null || !UserVaultQuery.CONDITION.matcher(condition).matches()) {
                        throw new TorravioException("<*>", "CONDICION NO VALIDA {0}", new Object[] { name });
                    }
                    where = " and " + column + " " + condition + " :" + criterion.getName();
                    Field field = new Field(name);
                    field.setDatatype("String");
                    // CPERSONA is typed Integer for binding; every other name is bound as a
                    // String.
                    if (name.compareTo("CPERSONA") == 0) {
                        field.setDatatype("Integer");
                    }
                    field.setValue(criterion.getValue());
                    this.lCriteria.add(field);
                    
                    where_criteria = where_criteria + where;
                } else {
                    where = " and " + column + " " + inClause.group(1).toUpperCase() + " (" + UserVaultQuery.bindInItems(lCriteria, name, inClause.group(2)) + ")";
                    where_criteria = where_criteria + where;
                }
            }
        }
		return where_criteria;
	}

    /**
     * completeCriteria must run first, because the placeholders in where_criteria and the entries
     * in lCriteria are both bound here.
     */
    private ScrollableResults getBalances(String where_criteria) throws Exception {

        Integer page = this.table.getPageNumber();
        Integer recordperpage = table.getRequestedRecords();
        ScrollableResults rs = null;
        
        SQLQuery sql = Helper.getSession().
                createSQLQuery(TermTellerList.SQL_QUERY + where_criteria );
        
        sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp()); 

        QueryHelper.addRestriction(sql, this.lCriteria);
        

        // For example, page 2 with 10 per page skips 10 rows and asks for 11; the last row only
        // signals that another page exists.
        if (page != null && recordperpage != null && 
            	page.intValue() > 0 && recordperpage.intValue() > 0) {
            if (page.intValue() > 1) {
                sql.setFirstResult(((page.intValue() - 1) * recordperpage.intValue()));
            }
            sql.setMaxResults(recordperpage.intValue() + 1);
        }        
        
        // A forward-only cursor is enough, since fillTable reads it once in order.
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        
        return rs;  
    } 
}
