/*
 * Prepares the header of a passbook posting for one account. It picks the last registered
 * accounting date before the detail's date, checks that the account's product uses a passbook and
 * that the balance sent in _SALDOPOSTEADOANTERIOR matches the stored one. It then gathers holder,
 * branch, office, product and balances. These values are collected into instance fields by
 * getCcuentaSolidaria, getSaldoProg and getInformationHeader, and only crearCabecera copies them
 * onto the detail, so that call order matters. The detail is then passed to
 * BalancesNoteBookPosting. Balances prefer the stored passbook balance and fall back to
 * AccountBalances when that balance is zero or missing.
 */
package com.torravio.teller.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tnotebookaccount;
import com.torravio.hb.persistence.acco.view.TnotebookaccountKey;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

public class NoteBookPosting extends MaintenanceCommand {

	/**
	 * Header values are filled by getInformationHeader and the balance lookups, then copied to the
	 * detail by crearCabecera; they stay on the instance between executions.
	 */
	private String numeroCuenta="";
	private String numeroCuentaProg="";
	private String identificacion="";
	private Integer cpersona=0;
	private String nombreCliente="";
	private String sucursal="";
	private String agencia="";
	private String producto="";
	private BigDecimal saldoDisponible=BigDecimal.ZERO;
	private BigDecimal saldoProgramado=BigDecimal.ZERO;
	private BigDecimal saldoTotal=BigDecimal.ZERO;
	/**
	 * Finds the person whose relation to the account is 'PRI' in the record valid at the default
	 * expiry timestamp.
	 */
	public static String hqlPERSONA="select tcp.pk.cpersona "
									+" from com.torravio.hb.persistence.acco.person.Tpersonaccount tcp "
									+" where tcp.pk.ccuenta=:ccuenta "
									+"AND tcp.pk.fhasta=:fhasta AND  tcp.crelacionproducto= 'PRI'"; 
	/**
	 * Finds the linked account (ccuenta_solidaria) of the account for the given company.
	 */
	public static String hqlCUENTASOLIDARIA="select tcs.pk.ccuenta_solidaria "
											 +"from com.torravio.hb.persistence.acco.view.Tsolidaryaccount tcs "
											 +"  where tcs.pk.ccuenta=:ccuenta "
											 +" and tcs.pk.cpersona_compania =:ccompania   and tcs.pk.fhasta =:fhasta";
	
	/**
	 * Counts accounting-date rows for a branch and company on one day; getFcont treats a count of
	 * zero as a reason to step further back.
	 */
	public static String sqlFCONTABLEANT="select count(*) c from TFECHASCONTABLES "
										+"WHERE  csucursal =:csucursal and fhasta =:fhasta  and cpersona_compania =:ccompania " 
										+" and fcontable=:fcont";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Helper.flushTransaction();
		// fcont is the nearest earlier registered accounting date and never the detail's own
		// accounting date, because getFcont steps back before its first check.
		Date fcont=getFcont(pDetail.getAccountingDate(),pDetail.getCompany(),pDetail.getOriginBranch(),0);
		String ccuenta=pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
		// Nothing is done, and no error is raised, when CCUENTA is null or the account's product
		// is not flagged for a passbook.
		if (ccuenta!=null)
		{
			if(verifyAccount(pDetail,ccuenta))
			{
				// A mismatch between the balance sent and the stored passbook balance stops the
				// posting.
				if (!verificarSaldoPosteadoAnterior(pDetail, ccuenta)){
					throw new TorravioException("VIS0001","ULTIMO SALDO POSTEADO NO COINCIDE PARA LA CUENTA:  {0}",new Object[]{ccuenta} );
				}
				// The linked account and its balance are set before getInformationHeader, which
				// needs saldoProgramado to compute saldoTotal.
				numeroCuentaProg=getCcuentaSolidaria(ccuenta,pDetail.getCompany());
				saldoProgramado=getSaldoProg(numeroCuentaProg,pDetail.getCompany(),fcont);
				getInformationHeader(pDetail,ccuenta,pDetail.getCompany(),fcont);
				crearCabecera(pDetail);
				// BalancesNoteBookPosting runs on the same detail after the header fields are in
				// place.
				BalancesNoteBookPosting balancesNoteBook= new BalancesNoteBookPosting();
				balancesNoteBook.executeNormal(pDetail);
			}
		}
		return pDetail;
	}
	
	/**
	 * Fills the header fields only when the account exists; otherwise they keep whatever values
	 * the instance already held.
	 */
	public void getInformationHeader(Detail pDetail,String ccuenta, Integer pCompany,Date pfcont)throws Exception{
		TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pCompany);
		Taccount taccount = ((Taccount) Helper.getBean(Taccount.class, taccountKey));
		
		if (taccount!=null)
		{
			// The identification comes from the primary holder, while the client name comes from
			// the account's own nombrecuenta.
			Integer cpersona=getCperson(ccuenta);
			TpersonKey tpersonkey=new TpersonKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
			Tperson tperson=(Tperson)Helper.getBean(Tperson.class,tpersonkey);
			numeroCuenta=ccuenta;
			identificacion=tperson.getIdentificacion();
			nombreCliente=taccount.getNombrecuenta();
			// Branch and office are the ones where the account was opened; a name is empty when
			// its record is not found.
			sucursal=getBranchName(taccount.getCsucursal_apertura(),pDetail.getCompany());
			agencia=getOfficeName(taccount.getCoficina_apertura(),pCompany);
			producto=getProductDescription(pDetail.getLanguage(),pCompany,taccount.getCsubsistema(),taccount.getCgrupoproducto(),taccount.getCproducto());
			saldoDisponible=getSaldo(taccount,ccuenta,pCompany,pfcont);
			// The total is the available balance plus the linked balance, e.g. 150.00 + 20.00 =
			// 170.00.
			saldoTotal=saldoDisponible.add(saldoProgramado);
			this.cpersona=cpersona;
		}
	}
	
	/**
	 * Returns the stored passbook balance when it is non-zero; otherwise it falls back to the
	 * accountant balance from AccountBalances as of pfcont, and then to zero.
	 */
	public BigDecimal getSaldo(Taccount taccount,String ccuenta, Integer pCompany,Date pfcont)throws Exception{
		   BigDecimal saldo=BigDecimal.ZERO;
		   BigDecimal saldoAnt=BigDecimal.ZERO;
		   saldoAnt=getUltimSaldo(ccuenta, pCompany, pfcont);
		   // compareTo ignores scale, so 0.00 also counts as zero and triggers the fallback.
		   if(BigDecimal.ZERO.compareTo(saldoAnt)!=0)
		     return saldoAnt;
		   // Registers a BalanceData for the transaction, if none is set, before AccountBalances
		   // is built.
		   if(TransactionBalance.getBalanceData() ==null)
		   {
			   TransactionBalance.setBalanceData(new BalanceData());
		   }
		   AccountBalances taccountBalances=new AccountBalances(taccount,pfcont);
		   
		if (taccountBalances.getAccountant()!=null)
		{
			return taccountBalances.getAccountant();
		}
		return saldo;
		
	}
	
	/**
	 * Uses the same lookup order as getSaldo, but for the linked account; an empty account number
	 * or a missing account gives zero.
	 */
	public BigDecimal getSaldoProg(String ccuenta, Integer pCompany,Date pfcont)throws Exception{
		BigDecimal saldo=BigDecimal.ZERO;
		BigDecimal saldoAnt=BigDecimal.ZERO;
		if("".equals(ccuenta))return saldo;
		saldoAnt=getUltimSaldo(ccuenta, pCompany, pfcont);
		if(BigDecimal.ZERO.compareTo(saldoAnt)!=0)
			return saldoAnt;
		
		TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pCompany);
		Taccount taccount = ((Taccount) Helper.getBean(Taccount.class, taccountKey));
		if (taccount!=null)
		{
			if(TransactionBalance.getBalanceData() ==null)
			   {
				   TransactionBalance.setBalanceData(new BalanceData());
			   }
			   AccountBalances taccountBalances=new AccountBalances(taccount,pfcont);
			   
			if (taccountBalances.getAccountant()!=null)
			{
				return taccountBalances.getAccountant();
			}
		}
		return saldo;
		
	}

   /**
    * Reads saldolibreta from the account's current passbook record; returns zero when no record
    * exists.
    */
   public BigDecimal getUltimSaldo(String ccuenta, Integer pCompany,Date pfcont)throws Exception{
	    BigDecimal saldo=BigDecimal.ZERO;
		TnotebookaccountKey tnotebookkey= new TnotebookaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),pCompany);
		Tnotebookaccount tnotebook=(Tnotebookaccount)Helper.getBean(Tnotebookaccount.class,tnotebookkey);
		if(tnotebook!=null)
		 {
			saldo=tnotebook.getSaldolibreta();
		}
		return saldo;
		
 }
	
	/**
	 * Gives the name of the branch valid at the default expiry timestamp, or an empty string when
	 * it is not found.
	 */
	public String getBranchName(Integer csucursal, Integer ccompania)throws Exception{
		String name="";
		TbranchKey tbranchKey=new TbranchKey(csucursal,ccompania,ApplicationDates.getDefaultExpiryTimestamp());
		Tbranch tbranch=(Tbranch)Helper.getBean(Tbranch.class,tbranchKey);
		if(tbranch!=null)
		{
			name=tbranch.getNombre();
		}
		return name;		
	}
	
	/**
	 * Gives the office name in the same way, or an empty string when it is not found.
	 */
	public String getOfficeName(Integer coficina, Integer ccompania)throws Exception{
		String name="";
		TofficeKey tofficeKey=new TofficeKey(coficina,ccompania,ApplicationDates.getDefaultExpiryTimestamp());
		Toffice toffice=(Toffice)Helper.getBean(Toffice.class,tofficeKey);
		if(toffice!=null)
		{
			name=toffice.getNombre();
		}
		return name;
		
	}
	
	/**
	 * Gives the product description in the given language, or an empty string when the product is
	 * not found.
	 */
	public String getProductDescription(String idioma,Integer ccompania,String csubsistema,String cgrupoproducto,String cproducto)throws Exception{
		String name="";
		TproductKey tproductkey=new TproductKey(idioma,ccompania,csubsistema,cgrupoproducto,cproducto,ApplicationDates.getDefaultExpiryTimestamp());
		Tproduct tproduct=(Tproduct)Helper.getBean(Tproduct.class,tproductkey);
		if(tproduct!=null)
		{
			name=tproduct.getDescripcion();
		}
		return name;
	}
	/**
	 * Parses the text of the query result as an Integer, so the result must be a single numeric
	 * value.
	 */
	@SuppressWarnings("unchecked")
    public Integer getCperson(String pCaccount) throws Exception
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(hqlPERSONA);
		utilHB.setString("ccuenta", pCaccount);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		return  Integer.parseInt(utilHB.getObject().toString());
	}
	/**
	 * Calls getObject once to test for null and again to read the value; the empty string returned
	 * otherwise is what getSaldoProg treats as no linked account.
	 */
	@SuppressWarnings("unchecked")
    public String getCcuentaSolidaria(String pCaccount,Integer ccompania) throws Exception
	{
		String accout="";
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(hqlCUENTASOLIDARIA);
		utilHB.setString("ccuenta", pCaccount);
		utilHB.setInteger("ccompania", ccompania);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		if(utilHB.getObject()!=null)
			accout=utilHB.getObject().toString();
		
		return  accout;
	}
	

	// Retrocede dia a dia hasta encontrar una fecha contable registrada para la sucursal
	public Date getFcont(Date fcont,Integer ccompania,Integer csucursal,Integer num) throws Exception{
		// num counts the steps already taken: calls with num 0 to 30 check the 1st to the 31st day
		// before the starting date, and a call with num 31 throws.
		Integer iteraciones=num;
		if(num>30)
		   throw new TorravioException("PER0099", "NO SE HA PODIDO DETERMINAR LA FECHA CONTABLE", new Object[0]);

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(fcont);
		// The day is decremented before the query, so the date passed in is never checked itself.
		gc.add(Calendar.DAY_OF_MONTH, -1);
		fcont= new java.sql.Date(gc.getTime().getTime());
		Integer rs=0;
		SQLQuery qry=Helper.createSQLQuery(NoteBookPosting.sqlFCONTABLEANT);
		qry.addScalar("c",new IntegerType());
		qry.setDate("fcont", fcont);
		qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		qry.setInteger("csucursal", csucursal);
		qry.setInteger("ccompania", ccompania);
		// uniqueResult returns the single count row, read as an Integer through the scalar mapping
		// on column c.
		rs=(Integer)qry.uniqueResult();
		if(rs==0)
		{
			iteraciones=iteraciones+1;
		    return getFcont(fcont,ccompania,csucursal,iteraciones);
		}
		return fcont;
	
	}
	
	/**
	 * Copies the collected instance values into underscore-prefixed fields, creating them when
	 * missing; it must run after getInformationHeader to carry this account's data.
	 */
	public void crearCabecera( Detail pDetail) throws Exception{
		pDetail.findFieldByNameCreate("_CCUENTA").setValue(numeroCuenta);
		pDetail.findFieldByNameCreate("_CCUENTAPROG").setValue(numeroCuentaProg);
		pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(identificacion);
		pDetail.findFieldByNameCreate("_CPERSONA").setValue(cpersona);
		pDetail.findFieldByNameCreate("_NOMNRECLIENTE").setValue(nombreCliente);
		pDetail.findFieldByNameCreate("_SUCURSAL").setValue(sucursal);
		pDetail.findFieldByNameCreate("_AGENCIA").setValue(agencia);
		pDetail.findFieldByNameCreate("_PRODUCTO").setValue(producto);
		pDetail.findFieldByNameCreate("_SALDODISPONIBLE").setValue(saldoDisponible);
		pDetail.findFieldByNameCreate("_SALDOPROGRAMADO").setValue(saldoProgramado);
		pDetail.findFieldByNameCreate("_SALDOTOTAL").setValue(saldoTotal);
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * True only when the account exists and its product view has libreta equal to "1"; a missing
	 * account or product gives false.
	 */
	private boolean verifyAccount(Detail pDetail,String ccuenta) throws Exception{
		boolean verify=false;
		TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		Taccount taccount = ((Taccount) Helper.getBean(Taccount.class, taccountKey));	
		if (taccount!=null)
		{
			TviewproductKey tviewproductkey = new TviewproductKey(pDetail.getCompany(),taccount.getCsubsistema(),taccount.getCgrupoproducto(),taccount.getCproducto(),ApplicationDates.getDefaultExpiryTimestamp());
			Tviewproduct tviewproduct= (Tviewproduct)Helper.getBean(Tviewproduct.class, tviewproductkey);
			if (tviewproduct!=null)
				verify= "1".equals(tviewproduct.getLibreta());
			
		}
		return verify;
	}
	
	/**
	 * A null _SALDOPOSTEADOANTERIOR throws and a missing passbook record passes; otherwise the
	 * values must be equal by compareTo, so 150.5 and 150.50 match.
	 */
	private boolean verificarSaldoPosteadoAnterior(Detail pDetail, String ccuenta) throws Exception{
		
		Object objUltimoSaldoPosteado =pDetail.findFieldByNameCreate("_SALDOPOSTEADOANTERIOR").getValue();
		if(objUltimoSaldoPosteado==null){
			throw new TorravioException("VIS0001","EL VALOR DEL \u00daLTIMO SALDO POSTEADO NO PUEDE SER NULO", new Object[0]);
		}else{
			BigDecimal ultimoSaldoPosteado = (BigDecimal) BeanManager.convertObject(objUltimoSaldoPosteado, BigDecimal.class);
			boolean verify=true;
			TnotebookaccountKey tnotebookkey= new TnotebookaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
			Tnotebookaccount tnotebook=(Tnotebookaccount)Helper.getBean(Tnotebookaccount.class,tnotebookkey);
			if(tnotebook!=null)
			 {
				if (tnotebook.getSaldolibreta().compareTo(ultimoSaldoPosteado)!=0){
					verify=false;
				}
			}	
			return verify;
		}
	}
}
