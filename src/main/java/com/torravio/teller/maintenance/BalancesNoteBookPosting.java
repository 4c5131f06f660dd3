/*
 * Prints passbook lines for transactions not yet posted on an account and on an optional
 * associated "programmed" account. process opens a scrolling native query through getCartola and
 * seeds the two running balances from the request. Each row is marked posted by savePosteo and
 * turned into a line of the special TPOSTEO table by addRecordPosteo. Within that step, getSaldo
 * or getSaldoProg advance the balances held in instance fields. A finally block then attaches the
 * table and stores the last line number and balance for each account through saveLibreta. Because
 * the balances are fields, an instance carries state between calls.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.view.Tnopostertransactionaccount;
import com.torravio.hb.persistence.acco.view.TnopostertransactionaccountKey;
import com.torravio.hb.persistence.acco.view.Tnotebookaccount;
import com.torravio.hb.persistence.acco.view.TnotebookaccountKey;
import com.torravio.hb.persistence.loc.Tbranchoffice;
import com.torravio.hb.persistence.loc.TbranchofficeKey;
import com.torravio.hb.persistence.loc.Tcity;
import com.torravio.hb.persistence.loc.TcityKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Este comando almacena los Postings no libretados en el Cli
 */

public class BalancesNoteBookPosting extends MaintenanceCommand
{

    /**
     * Holds the named-parameter list spliced into the IN clause. getCartola rebuilds it on every
     * call.
     */
    private String cadenaQuery ="";
	
	/**
	 * Running available balance. process seeds it from _SALDODISPONIBLE, getSaldo updates it, and
	 * saveLibreta stores it for the main account.
	 */
	private BigDecimal saldoAnterior=BigDecimal.ZERO;
	/**
	 * Running programmed balance, seeded from _SALDOPROGRAMADO and updated by getSaldoProg.
	 */
	private BigDecimal saldoProgAnterior=BigDecimal.ZERO;
	
	/**
	 * This text ends at "IN (" so that getCartola can insert one or two account placeholders. The
	 * result columns by index are: 0 account, 1 transaction date, 2 debit/credit flag, 3 amount, 4
	 * channel, 5 user, 6 description, 7 posting date, 8 posting id, 9 company, 10 sumaposteo flag,
	 * 11 origin branch, 12 origin office. DES falls back to the transaction name in the request
	 * language when the movement has no detail.
	 */
	public static String sqlNOPOSTEADAS1 =   "SELECT a.ccuenta, a.ftransaccion," +
												"a.DEBITOCREDITO, a.valortransaccion," +
												" b.CCANAL,  b.cusuario," +
												"COALESCE(b.detalle, " +
												"(SELECT z.descripcion " +
												"FROM tsubsistematransacciones z " +
												" WHERE z.cidioma=:idioma " +
												" AND z.fhasta=:fhasta "+
												"AND z.csubsistema = a.csubsistema  AND a.CTRANSACCION=z.CTRANSACCION " + 
												" AND a.VERSIONTRANSACCION=z.VERSIONTRANSACCION)) DES," + 
												" a.FPOSTEO " +
												",a.posteo, a.cpersona_compania, a.sumaposteo, " + 
												" b.CSUCURSAL_ORIGEN, b.COFICINA_ORIGEN" + 
												" FROM tcuentatransaccionesnoposteada a ," + 
												"tmovimientos b " + 
												" WHERE a.CCUENTA IN (";
	
	/**
	 * Only rows with a null posting date, terminal and user are returned, which are the ones
	 * savePosteo has not yet stamped. Ordering by transaction date lets the running balances build
	 * up in time order.
	 */
	public static String sqlNOPOSTEADAS2 = ")  AND a.CPERSONA_COMPANIA=:ccompania " + 
												" AND a.NUMEROMENSAJE=b.NUMEROMENSAJE" +
												" AND a.CSUBSISTEMA=b.CSUBSISTEMA_TRANSACCION " +
												" AND a.CTRANSACCION=b.CTRANSACCION " + 
												" AND a.VERSIONTRANSACCION=b.VERSIONTRANSACCION " +
												" AND a.RUBRO=b.RUBRO " +
												" AND a.FPOSTEO is null " +
												" AND a.CTERMINAL_POSTEO is null " +
												" AND a.CUSUARIO_POSTEO is null" +
												" ORDER BY ftransaccion";
	
	/* hql */
	public static String hqlSECUENCIA =  "select max(tcl.numerolibreta) " +
										"from com.torravio.hb.persistence.acco.view.Tnotebookaccount  tcl " +
										"  where tcl.pk.ccuenta =:ccuenta and tcl.pk.fhasta=:fhasta";
		


  public Detail executeNormal(Detail pDetail) throws Exception
	{
	    // _CCUENTA is required and its absence raises VIS0002. _CCUENTAPROG may be null or empty.
	    String ccuenta=pDetail.findFieldByNameCreate("_CCUENTA").getStringValue();
	    String ccuentaProg=pDetail.findFieldByNameCreate("_CCUENTAPROG").getStringValue();
	    if (ccuenta==null)
	    {
			throw new TorravioException("VIS0002","EL NUMERO DE CUENTA NO PUEDE SER NULL",new Object[0]);
	    }
	    process(pDetail,ccuenta,ccuentaProg);
		return pDetail;
	}

	public void process(Detail pDetail,String ccuenta,String ccuentaProg)throws Exception
	{
      ScrollableResults rs=getCartola(pDetail,ccuenta,ccuentaProg);
      saldoAnterior=(BigDecimal) BeanManager.convertObject(pDetail.findFieldByNameCreate("_SALDODISPONIBLE").getValue(), BigDecimal.class);
      saldoProgAnterior=(BigDecimal) BeanManager.convertObject(pDetail.findFieldByNameCreate("_SALDOPROGRAMADO").getValue(), BigDecimal.class);
      
      Table table=new Table("TPOSTEO","tposteo1");
      table.setSpecial(true);
      // Both limits are read per company. The first caps how many rows one call prints, and the
      // second caps how many lines fit on a passbook page.
      Integer maxNumPosteo=ParameterHelper.getInstance().obtainParameterNumber("NUMMAXPOSTEO", pDetail.getCompany());
      Integer maxNumCarilla=ParameterHelper.getInstance().obtainParameterNumber("NUMMAXPOSTEOCARILLA",pDetail.getCompany());
      Integer numRec=1;
      // Line numbering continues from the last line stored for the main account, or from 0 when it
      // has no passbook yet.
      Integer numCarilla=getLastLinePosteo(pDetail,ccuenta);

      try
      {
    	while (rs.next())
        {
        	// The line is advanced before the limit check. On overflow it is rolled back so that
        	// the stored line stays the last one actually printed. For example, with
        	// NUMMAXPOSTEO=20, the 21st row sets has-more-pages and returns after 20 lines. Those
        	// 20 rows are stamped posted, so the next call starts from row 21.
        	numCarilla=numCarilla+1;
            if (numRec>maxNumPosteo)
            {
            	numCarilla=numCarilla-1;
            	table.setHasMorePages("1");
            	return;
            } 
            
            numCarilla=numCarilla>maxNumCarilla?1:numCarilla;
            
            Object[] rec=rs.get(); 
            // The last argument selects which running balance this row may advance: 1 for the main
            // account, 0 for the programmed account.
            if (rec[0].toString().equals(ccuenta)) 
              addRecordPosteo(pDetail,rec,table,numCarilla,1);
            if (rec[0].toString().equals(ccuentaProg))    
              addRecordPosteo(pDetail,rec,table,numCarilla,0);
            
          numRec=numRec+1;
        } 
       
      }
       finally 
       {
         // The finally block runs on the early return and on errors too. The table is therefore
         // always attached and both passbooks are saved with the line reached.
         rs.close();
         pDetail.addTable(table);
         saveLibreta(pDetail,ccuenta,ccuentaProg,numCarilla,saldoAnterior);   
         // The roles are swapped for the programmed account, so each passbook records the other
         // account as its associated account.
         if (ccuentaProg!=null && !"".equals(ccuentaProg))
           saveLibreta(pDetail,ccuentaProg,ccuenta,numCarilla,saldoProgAnterior);
       }
    }
	
	/**
	 * Returns the stored line number, or 0 when the account has no passbook at the default expiry
	 * date.
	 */
	public Integer getLastLinePosteo(Detail pDetail,String ccuenta) throws Exception
	{
		Integer line=0;
	    TnotebookaccountKey tnotebookkey=new TnotebookaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
		Tnotebookaccount tnotebook=(Tnotebookaccount) Helper.getBean(Tnotebookaccount.class,  tnotebookkey);	
		if (tnotebook!=null)
			line=tnotebook.getNumerolinea();
		return line;
	}
	
	public void addRecordPosteo(Detail pDetail,Object[] rec,Table table,Integer linea,Integer calcula) throws Exception
	{
		 Record registro=new Record();
		 // The description is cut to 15 characters, and the result is written back into rec[6].
		 // The printed TRANSACCION field therefore shows the shortened text.
		 String detalle=rec[6].toString();
		 rec[6]=detalle.length()>15?detalle.substring(0, 15):detalle;
		 // The row is stamped as posted before its line is built.
		 savePosteo(pDetail,rec);
		 
		 Field fieldLineaImpresion = new Field("LINEA");
		 fieldLineaImpresion.setValue(linea);
		 registro.addField(fieldLineaImpresion);
		 Field fieldFecha = new Field("FECHATRANSACCION");
	     fieldFecha.setValue(rec[1]);
	     registro.addField(fieldFecha);  
	     Field fieldCanal = new Field("CIU_CANAL");
	     fieldCanal.setValue(getCanal(pDetail,rec[11], rec[12], rec[4]));
	     registro.addField(fieldCanal);
		 Field fieldTransaccion = new Field("TRANSACCION");
		 fieldTransaccion.setValue(rec[6]);
		 registro.addField(fieldTransaccion);
    	 Field fieldDebitoCredito = new Field("DEBITO_CREDITO");
		 // Credits print with "+" and everything else with "-". For example, D with amount 50.00
		 // prints "-50.00".
		 fieldDebitoCredito.setValue("C".equals(rec[2].toString())?"+"+rec[3]:"-"+rec[3]);
		 registro.addField(fieldDebitoCredito); 
    	 Field fieldSaldoDis = new Field("SALDODISPONIBLE");
   		 // The balance moves only for a main-account row whose sumaposteo is "1". Otherwise the
   		 // current balance is shown unchanged. For example, with saldoAnterior 100, a credit of 30
   		 // shows 130 and stores 130.
   		 fieldSaldoDis.setValue(calcula==1 && "1".equals(rec[10].toString())?getSaldo(rec[2],rec[3]):saldoAnterior);
    	 registro.addField(fieldSaldoDis);
    	 Field fieldSaldoProg = new Field("SALDOPROGRAMANDO");
         fieldSaldoProg.setValue(calcula==0 && "1".equals(rec[10].toString())?getSaldoProg(rec[2],rec[3]):saldoProgAnterior);
  		 registro.addField(fieldSaldoProg);   		 
  		 Field fieldSaldoTotal= new Field("SALDOTOTAL");
  		 // This is computed after the two fields above, so it already includes any change made by
  		 // this row.
  		 fieldSaldoTotal.setValue(saldoAnterior.add(saldoProgAnterior));
         registro.addField(fieldSaldoTotal);  
		 table.addRecord(registro); 
	}
	
    /**
     * Builds a channel label of at most 6 characters, made of the city abbreviation of the origin
     * branch and office followed by the channel. For example, abbreviation "AB" and channel
     * "CAJA1" give "AB-CAJA1", which is cut to "AB-CAJ". It returns the raw channel when the
     * branch or office is null, or when the office or city record is not found.
     */
    public String getCanal(Detail pDetail,Object objsucursal,Object objoficina,Object objcanal) throws Exception
    {
      String canal=objcanal.toString();
      if (objoficina==null || objsucursal==null)
          return canal;
      
      Integer oficina= (Integer) BeanManager.convertObject(objoficina, Integer.class);
      Integer sucursal= (Integer) BeanManager.convertObject(objsucursal, Integer.class);
      // The key takes company, office, then branch.
      TbranchofficeKey tofissuckey=new TbranchofficeKey(pDetail.getCompany(),oficina,sucursal);
      Tbranchoffice tofissuc=(Tbranchoffice) Helper.getBean(Tbranchoffice.class, tofissuckey);
      if (tofissuc!=null)
      {
        TcityKey tcitykey=new TcityKey(pDetail.getLanguage(),tofissuc.getCpais(),tofissuc.getCprovincia(),
        		tofissuc.getCciudad(),ApplicationDates.getDefaultExpiryTimestamp());
        Tcity tcity=(Tcity) Helper.getBean(Tcity.class, tcitykey);
        if (tcity!=null)
        {
        	canal=tcity.getSiglas()!=null?tcity.getSiglas()+"-"+canal:canal;
        	canal=canal.length()>6?canal.substring(0,6):canal;	      
        }	
      }
  	  return canal;
    }	
	
    /**
     * Finds the unposted row by account, company, transaction date and posting id, then stamps it
     * with terminal, user and accounting date. This takes it out of the null filter of
     * sqlNOPOSTEADAS2. If no row is found, nothing is saved.
     */
    public void savePosteo(Detail pDetail,Object[] objPosteo)throws Exception
    {
      String ccuenta=(String) BeanManager.convertObject(objPosteo[0], String.class);
      Integer ccompania=(Integer) BeanManager.convertObject(objPosteo[9], Integer.class);
      Timestamp ftran=(Timestamp) BeanManager.convertObject(objPosteo[1], Timestamp.class);
      String posteo=(String) BeanManager.convertObject(objPosteo[8], String.class);
      Object fposteo= pDetail.getAccountingDate();
      TnopostertransactionaccountKey tnopostrankey=new TnopostertransactionaccountKey(ccuenta,ccompania,ftran,posteo);
      Tnopostertransactionaccount tnopostran=(Tnopostertransactionaccount) Helper.getBean(Tnopostertransactionaccount.class, tnopostrankey);
      if (tnopostran!=null)
      {
    		tnopostran.setCterminal_posteo(pDetail.getTerminal());
    		tnopostran.setCusuario_posteo(pDetail.getUser());
    		tnopostran.setFposteo((Timestamp)BeanManager.convertObject(fposteo, Timestamp.class));
    		Helper.saveOrUpdate(tnopostran);            	        
      }  
    }
	
	/**
	 * Binds one account placeholder, or two when ccuentaProg is non-empty. The query returns a
	 * read-only scrolling cursor that process must close.
	 */
	public ScrollableResults getCartola(Detail pDetail,String ccuenta,String ccuentaProg)throws Exception
	{
	 cadenaQuery =":ccuenta";
	 if (!"".equals(ccuentaProg) && ccuentaProg!=null)
	   cadenaQuery=cadenaQuery+",:ccuentaprog";
     SQLQuery qry=Helper.createSQLQuery(sqlNOPOSTEADAS1+ cadenaQuery + sqlNOPOSTEADAS2);
     qry.setString("ccuenta",ccuenta);
     if (!"".equals(ccuentaProg) && ccuentaProg!=null)
       qry.setString("ccuentaprog",ccuentaProg);
     qry.setString("idioma",pDetail.getLanguage());
     qry.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
     qry.setInteger("ccompania",pDetail.getCompany());
     qry.setReadOnly(true);
	 return qry.scroll();
	}

	/**
	 * A 'C' flag adds the amount to saldoAnterior and a 'D' flag subtracts it. Both store and
	 * return the new balance. 'N' returns the balance unchanged, and any other first character
	 * returns zero without changing it.
	 */
	public BigDecimal getSaldo(Object debCed,Object saldoTran)throws Exception
	{
		BigDecimal saldo=BigDecimal.ZERO;
	    String tipo= (String) BeanManager.convertObject(debCed, String.class);
	    BigDecimal saldoTransaccion=(BigDecimal) BeanManager.convertObject(saldoTran, BigDecimal.class);
	    switch(tipo.charAt(0))
	    {
	      case 'C':
	        { saldo=saldoAnterior;
	        saldo=saldo.add(saldoTransaccion);
	        saldoAnterior=saldo;
	        }
	        break;
	      case 'D':
	        {
	        	saldo=saldoAnterior;
	            saldo=saldo.subtract(saldoTransaccion);  
	            saldoAnterior=saldo;
	        }
	        break;
	      case 'N':
	      {
	    	  saldo=saldoAnterior;
	      }
	      break;	      
	    }
	    return saldo;
	}

	/**
	 * Same rules as getSaldo, applied to saldoProgAnterior.
	 */
	public BigDecimal getSaldoProg(Object debCed,Object saldoTran)throws Exception
	{
		BigDecimal saldo=BigDecimal.ZERO;
	    String tipo= (String) BeanManager.convertObject(debCed, String.class);
	    BigDecimal saldoTransaccion=(BigDecimal) BeanManager.convertObject(saldoTran, BigDecimal.class);
	    switch(tipo.charAt(0))
	    {
	      case 'C':
	        {
	    		saldo=saldoProgAnterior;
		        saldo=saldo.add(saldoTransaccion);
		        saldoProgAnterior=saldo;
	        }
	        break;
	      case 'D':
	        {
	    		saldo=saldoProgAnterior;
	            saldo=saldo.subtract(saldoTransaccion);    
	            saldoProgAnterior=saldo;
	        }
	        break;
	      case 'N':
	        {
	    		saldo=saldoProgAnterior;
	        }
	      break;	      
	    }
	    return saldo;
	}
	
	/**
	 * When the account has no passbook, it creates one with a new number, status ENT, and the same
	 * value as both starting and current balance. It also stores the line, the associated account
	 * and the customer's identification, person and name from the request. When the passbook
	 * exists, only the balance, line, user and message id are updated.
	 */
	public void saveLibreta(Detail pDetail,String ccuenta,String ccuentaProg,Integer numLine,BigDecimal saldo) throws Exception
	{
	    TnotebookaccountKey tnotebookkey=new TnotebookaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
		Tnotebookaccount tnotebook=(Tnotebookaccount) Helper.getBean(Tnotebookaccount.class,  tnotebookkey);	
		if (tnotebook==null)
		{
		  tnotebook=new Tnotebookaccount(tnotebookkey,ccuenta,ApplicationDates.getInstance().getDataBaseTimestamp());
          String id= (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("_IDENTIFICACION").getValue(), String.class);
          Integer cpersona= (Integer) BeanManager.convertObject(pDetail.findFieldByNameCreate("_CPERSONA").getValue(), Integer.class);
          String nombre= (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("_NOMNRECLIENTE").getValue(), String.class);
		  
		  tnotebook.setNumerolibreta(getNumLibreta(ccuenta));
		  tnotebook.setCestatuslibreta("ENT");
		  tnotebook.setSaldolibreta(saldo);
		  tnotebook.setCpersona_entrega(cpersona);
		  tnotebook.setCsucursal(pDetail.getOriginBranch());
		  tnotebook.setCoficina(pDetail.getOriginOffice());
		  tnotebook.setCusuario(pDetail.getUser());
		  tnotebook.setFtransaccion(ApplicationDates.getInstance().getDataBaseTimestamp());
		  tnotebook.setNumerolinea(numLine);  
		  tnotebook.setCcuenta_asociada(ccuentaProg);
		  tnotebook.setSaldolibretainicial(saldo);
		  tnotebook.setIdentificacion(id);
		  tnotebook.setNombrepersona(nombre);
		  tnotebook.setNumeromensaje(pDetail.getMessageId());
		  
	      Helper.saveOrUpdate(tnotebook);         
		}    
	    else
	    {
	      tnotebook.setSaldolibreta(saldo);
	      tnotebook.setNumerolinea(numLine);
	      tnotebook.setCusuario(pDetail.getUser());
		  tnotebook.setNumeromensaje(pDetail.getMessageId());
	      Helper.saveOrUpdate(tnotebook); 
 	    }
	}
	

	/**
	 * Returns the highest stored passbook number plus one as text, or "1" when there is none. For
	 * example, a stored maximum of 3 gives "4".
	 */
	public String getNumLibreta(String ccuenta)throws Exception
	{
	  Integer sec=1;	
	  Object numeroLibreta=sec;	
      UtilHB utilHB=new UtilHB();
	  utilHB.setSentence(hqlSECUENCIA);
	  utilHB.setString("ccuenta", ccuenta);
	  utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	  utilHB.setReadonly(true);
	  if (utilHB.getObject()!=null)
	  {
		sec=(Integer)utilHB.getObject(); 
		sec=sec+1;
        numeroLibreta=sec;
	  }	
	  return numeroLibreta.toString();
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
}
