/*
 * Base teller query command that checks an account or user exists, fetches the newest movement for
 * an account or user, and turns it into header output fields. datosCabecera reads one movement row
 * by column position into protected fields, and crearCabecera copies those fields into the Detail,
 * so the two must run in that order. Subclasses such as the balances query reuse the same
 * sequence. A native SQL query also returns cashier totals for a user and accounting date, one
 * page at a time, driven by a Table's page number and page size.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

public class ConsultSavingsHeader extends QueryCommand{

    protected String fechaContable;
    protected String fechaHora;
    protected String codUsuario = "";
    protected String usuario = "";
    protected String digitosip = "";
    protected String codTransaccion = "";
    protected String nombreConsulta = "";

    /**
     * Column order matters: datosCabecera and ConsultSavingsBalances read 0 accounting date, 1
     * real timestamp, 2 user, 3 message number, 4 terminal, 5 branch, 6 office, 7 company and 8–10
     * subsystem, transaction and version. Ordering by real time descending puts the newest
     * movement first.
     */
    public static String hqlMOVIMIENTOSPORCUENTA = "select tmv.fcontable,tmv.freal, tmv.cusuario, tmv.pk.numeromensaje, "
    		+ " tmv.cterminal, tmv.csucursal_origen, tmv.coficina_origen, tmv.cpersona_compania, "
    		+ "tmv.csubsistema_origen, tmv.ctransaccion_origen,tmv.versiontransaccion_origen, tmv.valormonedaoficial "
    		+ " from com.torravio.hb.persistence.fin.Tmovement tmv"
    		+ " where  tmv.ccuenta=:ccuenta"
    		+ " order by tmv.freal desc";
    
    
    /**
     * Uses the same column order as the account query, with the account added at index 12.
     */
    public static String hqlMOVIMIENTOSPORUSUARIO ="select tmv.fcontable,tmv.freal, tmv.cusuario, tmv.pk.numeromensaje, " +
    		" tmv.cterminal, tmv.csucursal_origen, tmv.coficina_origen,  tmv.cpersona_compania, tmv.csubsistema_origen, tmv.ctransaccion_origen, " +
    		" tmv.versiontransaccion_origen, tmv.valormonedaoficial, tmv.ccuenta  from com.torravio.hb.persistence.fin.Tmovement tmv " +
    		" where   tmv.cusuario=:cusuario order by tmv.freal desc";
    
    
    /**
     * Groups movements of the user on the given accounting date. They must have balance category
     * 'SAL' and category 'CAJA', be unreversed with reverse flag '0', and match the branch's
     * accounting-date row with the given fhasta. For each group it returns a count and sums in
     * account and official currency.
     */
    public static String sqlSALDOSCAJERO =
        "SELECT a.CPERSONA_COMPANIA  CPERSONA_COMPANIACUENTA, "+
        " CSUCURSAL_ORIGEN, "+
        " COFICINA_ORIGEN, "+
        " a.CUSUARIO, CCUENTA, a.FCONTABLE FCONTABLEDESDE, "+
        " CMONEDA_CUENTA, a.CSUBSISTEMA_TRANSACCION, "+
        " a.CTRANSACCION, a.VERSIONTRANSACCION, "+
        " REVERSO, "+
        " COUNT(*) NUMEROTRANSACCIONES, "+
        " SUM(VALORMONEDACUENTA) SUMAMONEDACUENTA, SUM(VALORMONEDAOFICIAL) SUMAMONEDAOFICIAL"
       +" FROM TMOVIMIENTOS a, TSUCURSALFECHACONTABLE b "
       +" WHERE a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA "
       +" AND CSUCURSAL_ORIGEN = b.CSUCURSAL "
       +" AND a.FCONTABLE = b.FCONTABLE "
       +" AND CTIPOSALDOCATEGORIA = 'SAL' "
       +" AND CATEGORIA = 'CAJA' "
       +" AND NUMEROMENSAJE_REVERSO IS NULL "
       +" AND REVERSO = '0'"
       +" AND b.FHASTA =:fhasta "
       +" AND A.CUSUARIO=:cusuario "
       +" AND A.fcontable=:fcontable"
       +" GROUP BY " 
       +" a.CPERSONA_COMPANIA,CSUCURSAL_ORIGEN,COFICINA_ORIGEN, "
       +"a.CUSUARIO, CCUENTA, a.FCONTABLE, CMONEDA_CUENTA, "
       +" a.CSUBSISTEMA_TRANSACCION,a.CTRANSACCION, a.VERSIONTRANSACCION, REVERSO";

    

    /**
     * Unlike the balances subclass, this calls crearCabecera even when no movement exists. The
     * header fields are then written with their defaults: empty strings, and null for the two
     * dates.
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
    
    	String ccuenta = (String)BeanManager.convertObject(pDetail.findFieldByNameCreate("CCUENTA").getValue(), String.class);
    	if (ccuenta != null) {
    		verificarCuenta(pDetail, ccuenta);
		    List<Object[]> list = getConsultaCuenta(ccuenta);
		    datosCabecera(pDetail, list);
		    crearCabecera(pDetail);
    	}
	    return pDetail;
	}

    /**
     * Throws GEN001 when no account matches the key of account, default expiry timestamp and the
     * Detail's company.
     */
    public void verificarCuenta(Detail pDetail, String cuenta) throws Exception {
   	     TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
         Taccount taccount = (Taccount)Helper.getBean(Taccount.class, taccountKey);
   	  
	     if (taccount == null) throw new TorravioException("GEN001", "CUENTA NO EXISTE", new Object[0]);
	  
  }
    
   /**
    * Verifica que se tenga un usurio valido
    * @param cusuario
    * @throws Exception
    */
  public void verificarUsuario(String cusuario) throws Exception {
    // Throws CAJ001 when no user matches the code at the default expiry timestamp.
    TuserKey tuserKey = new TuserKey(cusuario, ApplicationDates.getDefaultExpiryTimestamp());
    Tuser tuser = (Tuser)Helper.getBean(Tuser.class, tuserKey);
    
    if (tuser == null) throw new TorravioException("CAJ001", "USUARIO NO EXISTE", new Object[0]);
   
  }
    
  /**
   * Obtiene la consulta de cuenta
   * @param ccuenta
   * @return ultimo movimiento de la cuenta
   * @throws Exception
   */
  public List<Object[]> getConsultaCuenta(String ccuenta)  throws Exception{
      UtilHB utilHB = new UtilHB();
      utilHB.setSentence(hqlMOVIMIENTOSPORCUENTA);
      // One record per page, together with the descending order on real time, leaves only the
      // newest movement of the account.
      utilHB.setRecordperpage(1);
      utilHB.setString("ccuenta", ccuenta);
      utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
      utilHB.setReadonly(true);
      return utilHB.getList(false);
  }
    
  /**
   * Obtiene la consulta de usuario
   * @param cusuario
   * @return ultimo movimiento del usuario
   * @throws Exception
   */
    public List<Object[]> getConsultaUsuario(String cusuario) throws Exception {
      UtilHB utilHB = new UtilHB();
      utilHB.setSentence(hqlMOVIMIENTOSPORUSUARIO);
      // As in getConsultaCuenta, only the user's newest movement is returned.
      utilHB.setRecordperpage(1);
      utilHB.setString("cusuario", cusuario);
      utilHB.setReadonly(true);
      return utilHB.getList(false);
  }
    
    
    /**
     * Obtiene los saldos de caja del usuario en una fecha contable, paginados segun la tabla
     * @param tsaldoscajero
     * @param cusuario
     * @param fcontable
     * @return registros de la pagina solicitada
     * @throws Exception
     */
    public List<Object[]> getConsultaSaldosUsuario(Table tsaldoscajero, String cusuario, Date fcontable)  throws Exception{
    List<Object[]> list = new ArrayList<Object[]>();
    // Returns an empty list when no table is given. Otherwise the table's records are cleared
    // before the new page is loaded.
    if(tsaldoscajero!=null){
    	tsaldoscajero.clearRecords();
	    int requestedRecords = tsaldoscajero.getRequestedRecords();
	    SQLQuery qry = Helper.createSQLQuery(sqlSALDOSCAJERO);
	    // Fetches one row more than the page size, only to learn whether another page exists.
	    qry.setMaxResults(requestedRecords+1);
	    qry.setString("cusuario",cusuario);
	    qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    qry.setTimestamp("fcontable", fcontable);
	    // Example with 10 rows per page on page 3: the query starts at row 20 and fetches at most
	    // 11 rows. Page 1 or lower starts at the first row.
	    if (tsaldoscajero.getPageNumber().intValue() > 1) {
			qry.setFirstResult((tsaldoscajero.getPageNumber().intValue() - 1) * tsaldoscajero.getRequestedRecords().intValue());
		}
	    
	    list = qry.list();
	    // When 11 rows come back, the flag is "1" and only the first 10 are returned. When 4 come
	    // back, the flag is "0" and all 4 are returned.
	    tsaldoscajero.setHasMorePages(list.size()>requestedRecords ? "1":"0");
	    requestedRecords = list.size()<requestedRecords ? list.size():requestedRecords;
	    // The returned list is a subList view over the query result.
	    if(!list.isEmpty())return list.subList(0, requestedRecords);
    }
    
      return list;
  }
    
    public void datosCabecera(Detail pDetail, List<Object[]> list) throws Exception
    {
      // Leaves every header field at its default when the list is empty, and only the first row is
      // read.
      if (!list.isEmpty()) {
        Object[] obj = list.iterator().next();
        this.nombreConsulta = getTransaccion(obj[8], obj[9], obj[10], pDetail.getLanguage());
        this.fechaHora = obj[1].toString();
        this.fechaContable = obj[0].toString();
        this.codUsuario = obj[2].toString();
        this.usuario = getUserName(obj[2].toString());
        this.digitosip = getIpDigitos(obj[4]);
        this.codTransaccion = obj[3].toString();
      }
    }

    /**
     * Resolves the name in two steps, from the user to its person and from the person to the legal
     * name. It returns an empty string when either lookup finds nothing.
     */
    public String getUserName(String codUser) throws Exception
    {
      String userName = "";
      TuserKey tuserkey = new TuserKey(codUser, ApplicationDates.getDefaultExpiryTimestamp());
      Tuser tuser = (Tuser)Helper.getBean(Tuser.class, tuserkey);
      if (tuser != null) {
        TpersonKey tpersonKey = new TpersonKey(tuser.getCpersona(), ApplicationDates.getDefaultExpiryTimestamp());
        Tperson tperson = (Tperson)Helper.getBean(Tperson.class, tpersonKey);
        if (tperson != null) userName = tperson.getNombrelegal(); 
      }
      return userName;
    }

    /**
     * Returns an empty string when the terminal code is null or no terminal row matches.
     */
    public String getIpDigitos(Object terminal) throws Exception
    {
      String ip = "";
      if (terminal != null) {
        String cterminal = (String)BeanManager.convertObject(terminal, String.class);
        TerminalKey tterminalkey = new TerminalKey(cterminal, ApplicationDates.getDefaultExpiryTimestamp());
        Terminal tterminal = (Terminal)Helper.getBean(Terminal.class, tterminalkey);
        if (tterminal != null) {
          // last four digits of the terminal IP, without dots
          ip = tterminal.getIpaddress().replaceAll("\\.", "");
          Integer tamanio = ip.length();
          ip = ip.substring(tamanio - 4, tamanio);
        }
      }
      return ip;
    }

    /**
     * The transaction is looked up in the request language with subsystem, transaction and version
     * converted to strings. The result is empty when any part is null or no row exists.
     */
    public String getTransaccion(Object subsistema, Object transaccion, Object version, String cidioma) throws Exception {
        String name = "";
        if ((subsistema != null) && (transaccion != null) && (version != null)) {
        String csubsistema = (String)BeanManager.convertObject(subsistema, String.class);
        String ctransaccion = (String)BeanManager.convertObject(transaccion, String.class);
        String cversion = (String)BeanManager.convertObject(version, String.class);
        TransactionKey transactionKey = new TransactionKey(cidioma, csubsistema, ctransaccion, cversion, ApplicationDates.getDefaultExpiryTimestamp());
        Transaction transaction = (Transaction)Helper.getBean(Transaction.class, transactionKey);
        if (transaction != null) name = transaction.getDescripcion(); 
      }
      return name;
    }

    /**
     * Copies the fields filled by datosCabecera into the Detail, so it must come after
     * datosCabecera to carry the movement's data.
     */
    public void crearCabecera(Detail pDetail) throws Exception
    {
      pDetail.findFieldByNameCreate("_NOMBRECONSULTA").setValue(this.nombreConsulta);
      pDetail.findFieldByNameCreate("_FECHAHORA").setValue(this.fechaHora);
      pDetail.findFieldByNameCreate("_FECHACONTABLE").setValue(this.fechaContable);
      pDetail.findFieldByNameCreate("_CODUSUARIO  ").setValue(this.codUsuario);
      pDetail.findFieldByNameCreate("_NOMBREUSUARIO").setValue(this.usuario);
      pDetail.findFieldByNameCreate("_DIGITOSIP").setValue(this.digitosip);
      pDetail.findFieldByNameCreate("_CODTRANSACCION").setValue(this.codTransaccion);
    }

}
