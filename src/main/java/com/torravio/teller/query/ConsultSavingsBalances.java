/*
 * Builds a savings-account balance view on a Detail. It checks that the account exists, reads its
 * newest movement and fills the inherited header from that row. It then resolves branch and office
 * names, balances as of that movement's accounting date, posting-book data and the primary holder.
 * Each step stores its result in an instance field, and setDetail only copies those fields into
 * output fields, so it must run last. Every field starts as an empty string or zero, so a lookup
 * that finds nothing leaves that default in the output.
 */
package com.torravio.teller.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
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
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class ConsultSavingsBalances extends ConsultSavingsHeader{
	
	  private String agencia = "";
	  private String oficina = "";
	  private String identificacion = "";
	  private String nombreLegal = "";
	  private BigDecimal ultimoSaldoPosteado = BigDecimal.ZERO;
	  private BigDecimal saldoEfectivo = BigDecimal.ZERO;
	  private BigDecimal saldoporConfirmar = BigDecimal.ZERO;
	  private BigDecimal saldoBloqueado = BigDecimal.ZERO;
	  private BigDecimal saldoActual = BigDecimal.ZERO;	
	  private Integer lineaPosteo = 0;

	  public ConsultSavingsBalances()
	  {
	  }

	  /**
	   * Returns pDetail unchanged when CCUENTA is absent. verificarCuenta throws when the account is
	   * missing. When the account has no movements, nothing is added, not even the header that the
	   * parent's execute would still write. The holder lookup must finish before setDetail copies
	   * the fields out.
	   */
	  public Detail execute(Detail pDetail)
	    throws Exception
	  {
	    String ccuenta = (String)BeanManager.convertObject(pDetail.findFieldByNameCreate("CCUENTA").getValue(), String.class);
	    if (ccuenta != null) {
	      verificarCuenta(pDetail, ccuenta);
	      List<Object[]> list = getConsultaCuenta(ccuenta);
	      if (!list.isEmpty()) {
	        datosCabecera(pDetail, list);
	        crearCabecera(pDetail);
	        datosConsulta(pDetail, list, ccuenta);
	        getDatosPersona(ccuenta);
	        setDetail(pDetail);
	      }
	    }
	    return pDetail;
	  }

	  /**
	   * Reads only the first row, which is the newest movement. Index 5 is the origin branch, 6
	   * the origin office, 7 the company and 0 the accounting date, following the column order of
	   * hqlMOVIMIENTOSPORCUENTA.
	   */
	  public void datosConsulta(Detail pDetail, List<Object[]> list, String ccuenta) throws Exception
	  {
	    if (!list.isEmpty()) {
	      Object[] obj = list.iterator().next();
	      this.agencia = getBranchName(obj[5],obj[7]);
	      this.oficina = getOfficeName(obj[6],obj[7]);
	      saldosCuenta(ccuenta, obj[0], obj[7]);
	    }
	  }

	  /**
	   * Returns an empty string when either code is null or no branch row matches the key of
	   * branch, company and default expiry timestamp.
	   */
	  public String getBranchName(Object sucursal, Object compania) throws Exception
	  {
	    String name = "";
	    if ((sucursal != null) && (compania != null)) {
	      Integer csucursal = (Integer)BeanManager.convertObject(sucursal, Integer.class);
	      Integer ccompania = (Integer)BeanManager.convertObject(compania, Integer.class);
	      TbranchKey tbranchKey = new TbranchKey(csucursal,ccompania ,ApplicationDates.getDefaultExpiryTimestamp());
	      Tbranch tbranch = (Tbranch)Helper.getBean(Tbranch.class, tbranchKey);
	      if (tbranch != null) name = tbranch.getNombre();
	    }
	    return name;
	  }

	  /**
	   * Works like getBranchName against the office table, with an empty string as the fallback.
	   */
	  public String getOfficeName(Object objoficina, Object compania) throws Exception
	  {
	    String name = "";
	    if ((objoficina != null) && (compania != null)) {
	    	Integer coficina = (Integer)BeanManager.convertObject(objoficina, Integer.class);
	    	Integer ccompania = (Integer)BeanManager.convertObject(compania, Integer.class);
	      TofficeKey tofficeKey = new TofficeKey(coficina,ccompania,ApplicationDates.getDefaultExpiryTimestamp());
	      Toffice toffice = (Toffice)Helper.getBean(Toffice.class, tofficeKey);
	      if (toffice != null) name = toffice.getNombre();
	    }
	    return name;
	  }

	  public void saldosCuenta(String ccuenta, Object fcont, Object compania) throws Exception
	  {
	    // When the date or company is null, or the account is not found, every balance stays zero
	    // and datosPosteo is skipped, so lineaPosteo keeps its initial 0.
	    if ((fcont != null) && (compania != null)) {
	      Date pfcont = (Date)BeanManager.convertObject(fcont, Date.class);
	      Integer ccompania = (Integer)BeanManager.convertObject(compania, Integer.class);
	      TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), ccompania);
	      Taccount taccount = (Taccount)Helper.getBean(Taccount.class, taccountKey);

	      if (taccount == null) return;
	      // Makes sure TransactionBalance holds a BalanceData before AccountBalances is built for
	      // the accounting date; any existing one is kept.
	      if (TransactionBalance.getBalanceData() == null) TransactionBalance.setBalanceData(new BalanceData());
	      AccountBalances taccountBalances = new AccountBalances(taccount, pfcont);
	      // Each balance goes through getvalue, so a null from AccountBalances is published as
	      // zero.
	      this.saldoEfectivo = getvalue(taccountBalances.getAvailable());
	      this.saldoporConfirmar = getvalue(taccountBalances.getRetentions());
	      this.saldoBloqueado = getvalue(taccountBalances.getLocked());
	      this.saldoActual = getvalue(taccountBalances.getAccountant());
	      
	  	datosPosteo(ccuenta, ccompania, pfcont);
	      }
	  }

	  public BigDecimal getvalue(BigDecimal valor) throws Exception
	  {
	    if (valor == null) return BigDecimal.ZERO;
	    return valor;
	  }

	  public void datosPosteo(String ccuenta, Integer pCompany, Date pfcont) throws Exception
	  {
	    // Reads the posting-book record of the account, keyed by account, default expiry timestamp
	    // and company.
	    TnotebookaccountKey tnotebookkey = new TnotebookaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pCompany);
	    Tnotebookaccount tnotebook = (Tnotebookaccount)Helper.getBean(Tnotebookaccount.class, tnotebookkey);
	    if (tnotebook != null){
	      this.ultimoSaldoPosteado = (tnotebook.getSaldolibreta() != null ? tnotebook.getSaldolibreta() : BigDecimal.ZERO);
	      // The next posting line is the stored line plus one; a stored 12 gives 13, and a null
	      // line gives 1. A null book balance becomes zero.
	      this.lineaPosteo = (tnotebook.getNumerolinea() != null ? tnotebook.getNumerolinea().intValue() + 1 : 1);
	          }
	    else {
	      // With no book record the line starts at 1, and ultimoSaldoPosteado keeps its zero
	      // default.
	      this.lineaPosteo = 1;}
	     }

	  public void setDetail(Detail pDetail) throws Exception
	  {
	    pDetail.findFieldByNameCreate("_NOMBREPERSONA").setValue(this.nombreLegal);
	    pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(this.identificacion);
	    pDetail.findFieldByNameCreate("_ULTIMOSALDOPOSTEADO").setValue(this.ultimoSaldoPosteado);
	    pDetail.findFieldByNameCreate("_SALDOEFECTIVO").setValue(this.saldoEfectivo);
	    pDetail.findFieldByNameCreate("_SALDOPORCONFIRMAR").setValue(this.saldoporConfirmar);
	    pDetail.findFieldByNameCreate("_SALDOBLOQUEADO").setValue(this.saldoBloqueado);
	    pDetail.findFieldByNameCreate("_SALDOACTUAL").setValue(this.saldoActual);
	    pDetail.findFieldByNameCreate("_LINEAPOSTEO").setValue(this.lineaPosteo);
	    pDetail.findFieldByNameCreate("_SUCURSAL").setValue(this.agencia);
	    pDetail.findFieldByNameCreate("_OFICINA").setValue(this.oficina);
	  }

	  /**
	   * Selects the person code linked to the account whose product relation is 'PRI', limited to
	   * rows at the default expiry timestamp.
	   */
	  public static String hqlPERSONA = "select tcp.pk.cpersona  from com.torravio.hb.persistence.acco.person.Tpersonaccount tcp " +
	  		" where tcp.pk.ccuenta=:ccuenta" +
	  		" AND tcp.pk.fhasta=:fhasta" +
	  		" AND  tcp.crelacionproducto= 'PRI'";

	  /**
	   * Returns null when the query yields no row; otherwise the single value is parsed from its
	   * string form into an Integer.
	   */
	  public Integer getCperson(String ccuenta)throws Exception{

		  Integer cpersona = null;
		UtilHB utilHB = new UtilHB();
	      utilHB.setSentence(hqlPERSONA);
	      utilHB.setString("ccuenta", ccuenta);
	      utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	      utilHB.setReadonly(true);
	      if (utilHB.getObject() !=null){
	    	  cpersona = Integer.parseInt(utilHB.getObject().toString());}
	       return cpersona;

	  }

	  /**
	   * Looks up the holder code again to build the person key. When there is no holder or no
	   * person row, identification and legal name stay empty.
	   */
	  public void getDatosPersona(String ccuenta) throws Exception
	  {
	    if (getCperson(ccuenta) != null) {
	      TpersonKey tpersonKey = new TpersonKey(getCperson(ccuenta), ApplicationDates.getDefaultExpiryTimestamp());
	      Tperson tperson = (Tperson)Helper.getBean(Tperson.class, tpersonKey);
	      if (tperson != null) {
	        this.identificacion = tperson.getIdentificacion();
	        this.nombreLegal = tperson.getNombrelegal();
	      }
	    }
	  }

}
