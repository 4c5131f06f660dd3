/*
 * Lists neighbourhoods with their province, city, country and postal code as rows of the VBARRIOS
 * table. The rows are filtered by whatever criteria the table carries and paged by its page number
 * and requested size. execute stores the table in a field. fillTable then builds the extra WHERE
 * text with completeCriterio, runs the query through getBalances and copies each row into a
 * Record. The filter text and the parameter binding are driven by the same presence check on each
 * criterion, so every ":name" placeholder appended to the text is later bound. The fields table,
 * sql and wherecriterio carry state between these calls, so the steps must run in this order.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class PersonZip extends QueryCommand {

	/**
	 * Target table, set by execute and read by every helper; the criteria, the paging values and
	 * the result records all live on it.
	 */
	private Table table;
	
	/**
	 * Query created in getBalances and kept here so the ifpersonas helpers can bind parameters on
	 * it; they can only run after it has been assigned.
	 */
	private SQLQuery sql;

	/**
	 * WHERE text built up by completeCriterio and its two helpers; it is reset to empty at the
	 * start of each build so conditions from an earlier call are not repeated.
	 */
	private String wherecriterio;

	public Detail execute(Detail pDetail) throws Exception {

        // The table must be stored before fillTable runs, since every later step reads it through
        // this field.
        this.table = pDetail.findTableByName("VBARRIOS");
        this.fillTable();        
        
        return pDetail;
    }

    private void fillTable() throws Exception {

        ScrollableResults rSet = null;
        
        try {
            this.table.clearRecords();
            // The criteria text is built before the query, because getBalances concatenates it
            // into the SQL and then binds the placeholders it contains.
            String sCriteria = this.completeCriterio(this.table);
            rSet = getBalances(sCriteria, this.table);
            
            this.table.clearRecords();
            // The default is no further page; only the surplus row below switches the flag to "1".
            this.table.setHasMorePages("0");
            
            int count=0;
            
            while (rSet.next()) { 
                count++;
                
                // one extra row is fetched to detect whether more pages exist
                if (this.table.getRequestedRecords() != null && this.table.getRequestedRecords().intValue() > 0
                        && count > this.table.getRequestedRecords().intValue()) {
                   this.table.setHasMorePages("1");
                   // Returning here leaves the surplus row out of the table; the finally block
                   // still closes the cursor.
                   return;
                }
                
                // Column positions follow the SELECT list in getBalances: indexes 0 to 8 are the
                // province, city, neighbourhood and postal code columns plus language and country.
                Object[] obj = rSet.get();
                
                Record rec = new Record();

 rec.findFieldByNameCreate("CPROVINCIA").setValue(BeanManager.convertObject(obj[0],String.class));
 rec.findFieldByNameCreate("NOMBRE_PROVINCIA").setValue(BeanManager.convertObject(obj[1],String.class));
 rec.findFieldByNameCreate("CCIUDAD").setValue(BeanManager.convertObject(obj[2],String.class));
 rec.findFieldByNameCreate("NOMBRE_CIUDAD").setValue(BeanManager.convertObject(obj[3],String.class));
 rec.findFieldByNameCreate("CBARRIO").setValue(BeanManager.convertObject(obj[4],String.class));
 rec.findFieldByNameCreate("NOMBRE_BARRIO").setValue(BeanManager.convertObject(obj[5],String.class));
 rec.findFieldByNameCreate("CODIGO_POSTAL").setValue(BeanManager.convertObject(obj[6],String.class));
 rec.findFieldByNameCreate("VBARRIOS.CIDIOMA").setValue(BeanManager.convertObject(obj[7],String.class));
 rec.findFieldByNameCreate("VBARRIOS.CPAIS").setValue(BeanManager.convertObject(obj[8],String.class));

                // Indexes 9 and 10, the country description and FHASTA, are selected but not
                // copied. SECUENCIA is read from index 11, so any reordering of the SELECT list
                // means changing these indexes.
                rec.findFieldByNameCreate("VBARRIOS.SECUENCIA").setValue(BeanManager.convertObject(obj[11],String.class));
                                
                this.table.addRecord(rec);                
            }
        } finally {
            // rSet stays null if completeCriterio or getBalances throws, so the close is guarded.
            if (rSet != null) {
                rSet.close();
            }
        }
    }
    
    /**
     * Appends one " AND column like :param " fragment for each criterion present on the table,
     * whatever its value. For example, CPAIS and NOMBRE_BARRIO criteria yield " AND A.CPAIS like
     * :cpais  AND D.NOMBRE like :nombrebar ".
     */
    private String completeCriterio(Table table) throws Exception {
    	
    	this.wherecriterio="";
    	this.completeCriteriouno();
    	this.completeCriteriodos();
    	
    	
        if (table.findCriterionByName("NOMBRE_BARRIO")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND D.NOMBRE like :nombrebar ";
	    }
          
	        // The postal code criterion filters on the name column of TPAISCODIGOSZIP, which the
	        // SELECT also returns as CODIGO_POSTAL.
	        if (table.findCriterionByName("CODIGO_POSTAL")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND E.NOMBRE like :codigo ";
	    }
         
        return this.wherecriterio;
    }

    /**
     * Joins cities, provinces, countries, neighbourhoods and postal codes, with every table
     * restricted to rows whose FHASTA equals the default expiry timestamp. It then appends the
     * criteria text, binds every parameter and opens a cursor over the requested page.
     */
    private ScrollableResults getBalances(String where_criterio, Table table) throws Exception {

        Integer page = table.getPageNumber();
        Integer recordperpage = table.getRequestedRecords();
        ScrollableResults rs = null;
        String codigo="";
        this.sql = Helper.getSession().
                createSQLQuery(
                        " SELECT A.CPROVINCIA, B.NOMBRE NOMBRE_PROVINCIA, A.CCIUDAD, A.NOMBRE NOMBRE_CIUDAD, " +
                        "  D.CBARRIO, D.NOMBRE NOMBRE_BARRIO, "+
                "  E.NOMBRE CODIGO_POSTAL, A.CIDIOMA, A.CPAIS, C.DESCRIPCION NOMBRE_PAIS, A.FHASTA, ROW_NUMBER() OVER() SECUENCIA " +
                " FROM  TCIUDADES A, "+
                " TPROV00001 B, "+
                " TPAISES C, "+
                " TBARRIOS D , TPAISCODIGOSZIP E "+
                " WHERE  A.CPAIS = B.CPAIS "+
                " AND A.CPROVINCIA = B.CPROVINCIA "+
                " AND A.CPAIS = C.CPAIS "+
                 " AND A.CPAIS = D.CPAIS " +
                 " AND A.CPROVINCIA = D.CPROVINCIA "+
                 " AND A.CCIUDAD = D.CCIUDAD "+
                 " AND A.CIDIOMA = B.CIDIOMA "+
                 " AND A.CIDIOMA = C.CIDIOMA "+
                 " AND A.CIDIOMA = C.CIDIOMA "+
                 " AND A.CPAIS = E.CPAIS "+
                 " AND A.CPROVINCIA = E.CPROVINCIA "+
                 " AND A.CCIUDAD = E.CCIUDAD "+
                 " AND D.CBARRIO = E.CBARRIO "+
                 " AND A.FHASTA = :expiredate " +
                 " AND B.FHASTA = :expiredate " +
                 " AND C.FHASTA = :expiredate " +
                 " AND D.FHASTA = :expiredate " +
                 " AND E.FHASTA = :expiredate " +
                where_criterio ); 
                
                // These binders read the table field rather than the parameter, and they rely on
                // this.sql having just been assigned above.
                this.ifpersonasuno();
                this.ifpersonasdos();
                this.ifpersonastres();
            	// A non-empty value is bound as given, while an empty value binds "%" so the LIKE
            	// accepts any non-null postal code. With no criterion there is no placeholder and
            	// nothing is bound. The cast requires the value to be a String.
            	codigo = table.findCriterionByName("CODIGO_POSTAL") == null ? null : (String) table.findCriterionByName("CODIGO_POSTAL").getValue(); 
                
                if (codigo != null && codigo.compareTo("") != 0) {
                    this.sql.setString("codigo", codigo);                
                } else if (table.findCriterionByName("CODIGO_POSTAL") != null) {
                    this.sql.setString("codigo", "%");                                    
                }
                
                // One timestamp fills all five :expiredate placeholders, since they share the
                // name.
                this.sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp()); 


        // Paging applies only when both the page and the size are positive; otherwise no row limit
        // is set on the query.
        if (page != null && recordperpage != null && 
            	page.intValue() > 0 && recordperpage.intValue() > 0) {
            if (page.intValue() > 1) {
                // For example, page 3 with 20 records per page skips (3 - 1) * 20 = 40 rows; page
                // 1 skips none.
                this.sql.setFirstResult(((page.intValue() - 1) * recordperpage.intValue()));
            }
            // One row more than the page size is requested, 21 in the example above, so fillTable
            // can tell whether another page follows.
            this.sql.setMaxResults(recordperpage.intValue() + 1);
        }
        

        rs = this.sql.scroll();
        
        return rs; 
    }  
    
    
    /**
     * Binds :cpais and :cprovincia by the same rule as the postal code in getBalances; each value
     * must be a String or the cast fails.
     */
    private void ifpersonasuno() throws Exception{
    	
    	String cpais="";
    	String cprovincia="";
    	
    	
    	cpais = table.findCriterionByName("CPAIS") == null ? null : (String) table.findCriterionByName("CPAIS").getValue();                
        if (cpais != null && cpais.compareTo("") != 0) {
            this.sql.setString("cpais", cpais);                
        } else if (table.findCriterionByName("CPAIS") != null) {
            this.sql.setString("cpais", "%");                                    
        }
        
        
        cprovincia = table.findCriterionByName("CPROVINCIA") == null ? null : (String) table.findCriterionByName("CPROVINCIA").getValue();                
        if (cprovincia != null && cprovincia.compareTo("") != 0) {
            this.sql.setString("cprovincia", cprovincia);                
        } else if (table.findCriterionByName("CPROVINCIA") != null) {
            this.sql.setString("cprovincia", "%");                                    
        }             
    }
    
    /**
     * Binds :nombreprov and :cciudad by the same rule: the value if non-empty, "%" if empty,
     * nothing if the criterion is absent.
     */
    private void ifpersonasdos() throws Exception{
 
    	String nombreprov="";
    	String cciudad="";
    	

    	nombreprov = table.findCriterionByName("NOMBRE_PROVINCIA") == null ? null : (String) table.findCriterionByName("NOMBRE_PROVINCIA").getValue();                
        if (nombreprov != null && nombreprov.compareTo("") != 0) {
            this.sql.setString("nombreprov", nombreprov);                
        } else if (table.findCriterionByName("NOMBRE_PROVINCIA") != null) {
            this.sql.setString("nombreprov", "%");                 
        }
                
        cciudad = table.findCriterionByName("CCIUDAD") == null ? null : (String) table.findCriterionByName("CCIUDAD").getValue();              
        if (cciudad != null && cciudad.compareTo("") != 0) {
            this.sql.setString("cciudad", cciudad);                
        } else if (table.findCriterionByName("CCIUDAD") != null) {
            this.sql.setString("cciudad", "%");                                    
        }     	
    }
    
    
    /**
     * Binds :nombreciu, :cbarrio and :nombrebar by the same rule. Each bind happens only when the
     * matching criterion exists, mirroring the checks in completeCriteriouno, completeCriteriodos
     * and completeCriterio.
     */
    private void ifpersonastres() throws Exception{
    	
    	String nombreciu="";
    	String cbarrio="";
    	String nombrebar="";
    	
    	
        nombreciu = table.findCriterionByName("NOMBRE_CIUDAD") == null ? null : (String) table.findCriterionByName("NOMBRE_CIUDAD").getValue();                
        if (nombreciu != null && nombreciu.compareTo("") != 0) {
            this.sql.setString("nombreciu", nombreciu);                
        } else if (table.findCriterionByName("NOMBRE_CIUDAD") != null) {
            this.sql.setString("nombreciu", "%");                                    
        }    
        
        
        cbarrio = table.findCriterionByName("CBARRIO") == null ? null : (String) table.findCriterionByName("CBARRIO").getValue();                
        if (cbarrio != null && cbarrio.compareTo("") != 0) {
            this.sql.setString("cbarrio", cbarrio);                
        } else if (table.findCriterionByName("CBARRIO") != null) {
            this.sql.setString("cbarrio", "%");                                    
        } 
        
        
        nombrebar = table.findCriterionByName("NOMBRE_BARRIO") == null ? null : (String) table.findCriterionByName("NOMBRE_BARRIO").getValue();                
        if (nombrebar != null && nombrebar.compareTo("") != 0) {
            this.sql.setString("nombrebar", nombrebar);                
        } else if (table.findCriterionByName("NOMBRE_BARRIO") != null) {
            this.sql.setString("nombrebar", "%");                                    
        }              
    }
    
    
    /**
     * Adds the country, province code and province name conditions; the province name filters on
     * B.NOMBRE, the name column of TPROV00001.
     */
    private void completeCriteriouno() throws Exception {
    	
        if (table.findCriterionByName("CPAIS")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND A.CPAIS like :cpais ";
	    }
        
         if (table.findCriterionByName("CPROVINCIA")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND A.CPROVINCIA like :cprovincia ";
	    }
         
         
         if (table.findCriterionByName("NOMBRE_PROVINCIA")!= null ){            
	        this.wherecriterio = this.wherecriterio +" AND B.NOMBRE like :nombreprov ";
	    }
    }
    
    
    /**
     * Adds the city code, city name and neighbourhood code conditions; the city name filters on
     * A.NOMBRE, the name column of TCIUDADES.
     */
    private void completeCriteriodos() throws Exception {
    	
 	     if (table.findCriterionByName("CCIUDAD")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND A.CCIUDAD like :cciudad ";
	     }     
    	                
	     if (table.findCriterionByName("NOMBRE_CIUDAD")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND A.NOMBRE like :nombreciu ";
	     } 
	     
	     if (table.findCriterionByName("CBARRIO")!= null ){                
	        this.wherecriterio = this.wherecriterio +" AND D.CBARRIO like :cbarrio ";
	     } 
    }   	
}
