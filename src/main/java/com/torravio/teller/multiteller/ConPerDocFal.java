/*
 * Checks whether the user in CTRLUSUARIO is linked to the CTRLCONDUCTOR or CTRLSOCIO person, then
 * lists their missing documents and active comments and decides whether the case needs a comment
 * or a block. execute calls setFilters. When all three control fields are present, setFilters runs
 * the link check, then the missing-documents query, then the comments query, in that order. A link
 * throws and stops the rest. The steps pass data through instance fields: query and list are
 * reused by every query, cont numbers the output lines, and limpiaVariables resets them between
 * steps. execute finally writes the four result strings into DOC_C, DOC_S, COM_S and BLOQ.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ConPerDocFal extends QueryCommand{

	/**
	 * Parameter code concatenated into sqlNVLMAXALERTDOC and quoted in getParameter's not-found
	 * message.
	 */
	public static String maxNumAleDocFal="MAXNUMALEDOCFAL";

	//OBTIENE EL NUMERO MAXIMO DE ALERTAS
	public static String sqlNVLMAXALERTDOC=" select nvl(valortexto,valornumerico) from tcompaniaparametrossistema  cps"
	+ " where cps.cpersona_compania= :company "
	+ " and cps.cparametrosistema= '"+maxNumAleDocFal+"'"
	+ " AND FHASTA = :fhasta";

	/**
	 * Reads the alert counter held on unexpired comment rows of type 'I' and code '9997';
	 * sqlVALIDACOMENTARIOS excludes that code, so the counter row never appears as an ordinary
	 * comment.
	 */
	public static String sqlSUMAALERTASDOC= " SELECT C.CONTADORALERTA, C.CPERSONA "
	+ " FROM TPERSONACOMENTARIOS C "
	+ " WHERE  C.CTIPOCOMENTARIO = 'I' "
	+ " AND C.CCODIGOCOMENTARIO = '9997' "
	+ " AND C.CPERSONA = :cpersona "
	+ " AND C.FCADUCIDAD >= TRUNC(SYSDATE) "
	+ " AND C.FHASTA = :fhasta ";

	//CONSULTA CONDUCTOR_DOCUMENTOS_FALTANTES
	public static String sqlVALIDADOCUMENTOS= " SELECT COMENTARIOS, "
	+ " (SELECT DESCRIPCION FROM TTIPOSDOCUMENTOPERSONA TD "
	+ " WHERE TD.CTIPODOCUMENTOPERSONA = DC.CTIPODOCUMENTOPERSONA "
	+ " AND TD.CTIPOPERSONA = DC.CTIPOPERSONA AND TD.FHASTA = :fhasta) "
	+ " FROM TPERSONADOCUMENTOSFALTANTES DC "
	+ " WHERE DC.CPERSONA = :cpersona   "
	+ " AND DC.FHASTA = :fhasta ";

	//CONSULTA CONDUCTOR_COMENTARIOS
	public static String sqlVALIDACOMENTARIOS= " SELECT PC.COMENTARIO,"
	+ " (SELECT CC.DESCRIPCION FROM TCODIGOSCOMENTARIO CC "
	+ " WHERE CC.CCODIGOCOMENTARIO = PC.CCODIGOCOMENTARIO "
	+ " AND CC.CTIPOCOMENTARIO = PC.CTIPOCOMENTARIO "
	+ " AND FHASTA = :fhasta) DESCRIPCION "
	+ " FROM TPERSONACOMENTARIOS PC "
	+ " WHERE PC.CPERSONA = :cpersona "
	+ " AND PC.CCODIGOCOMENTARIO != '9997' "
	+ " AND PC.FHASTA = :fhasta "
	+ " AND PC.FCADUCIDAD >= TRUNC(SYSDATE) ";

	//VALIDA LA VINCULACION ENTRE EL USUARIO Y LA PERSONA
	public static String sqlVALIDAVINCULACIONES= "  SELECT A.CPERSONA, A.CPERSONA_VINCULADA, A.CTIPOVINCULACION, "
	+ "         (SELECT D.DESCRIPCION FROM TTIPOSVINCULACION D "
	+ "          WHERE A.CTIPOVINCULACION = D.CTIPOVINCULACION "
	+ "          AND D.CIDIOMA = 'ES' AND D.FHASTA = :fhasta) DESCRIPCIONVINCULACION "
	+ "  FROM TPERSONAVINCULACIONES A "
	+ "  WHERE A.CPERSONA = :cpersona "
	+ "  AND A.CPERSONA_VINCULADA = :cpersona_vinculada "
	+ "  AND A.FHASTA = :fhasta "
	+ "  UNION "
	+ "  SELECT T.CPERSONA, T.CPERSONA CPERSONA_VINCULADA, "
	+ "  'PER' CTIPOVINCULACION, 'PERSONA' DESCRIPCIONVINCULACION "
	+ "  FROM TPERSONA T "
	+ "  WHERE T.FHASTA = :fhasta "
	+ "  AND T.CPERSONA = :cpersona "
	+ "  AND T.CPERSONA = :cpersona_vinculada ";

	//OBTIENE CODIGO DE LA PERSONA DE ACUERDO AL USUARIO
	public static String sqlUSUARIO=" SELECT TU.CPERSONA, TU.ALIAS FROM TUSUARIOS TU "
	+ " WHERE TU.CUSUARIO = :cusuario "
	+ " AND TU.FHASTA = :fhasta ";

		// VARIABLES DE INSTANCIA
		private Integer ctrlConductor = 0;
		private Integer ctrlSocio= 0;
		private Integer company= 0;
		private Integer numAlertas = 0;
		private Integer maxNumAlert = 0;
		private String sComentario = "";
		private String ctrlUsuario= "";
		private Integer codUsuario = 0;
		/**
		 * The result strings start empty and are only appended to or replaced; limpiaVariables
		 * does not touch them, so they keep what execute finally returns.
		 */
		private String documentosC = "";
		private String documentosS = "";
		private String comentariosS = "";
		private String bloqueado = "";
		/**
		 * Numbers result lines from 1; limpiaVariables sets it back to 1 between lists.
		 */
		private Integer cont = 1;
		/**
		 * Shared by every query method and overwritten by each, so a caller must finish reading
		 * list before calling another query method.
		 */
		private SQLQuery query = null;
		private List<Object[]> list = null;

	public com.torravio.dto.management.Detail execute(
			com.torravio.dto.management.Detail detail) throws Exception {

		// If any control field is null, no query runs and the four fields are written with the
		// values the result strings already hold, which are empty on a fresh instance.
		setFilters(detail);

		detail.findFieldByNameCreate("DOC_C").setValue(documentosC);
		detail.findFieldByNameCreate("DOC_S").setValue(documentosS);
		detail.findFieldByNameCreate("COM_S").setValue(comentariosS);
		detail.findFieldByNameCreate("BLOQ").setValue(bloqueado);
		return detail;
	}

	private void setFilters(Detail detail) throws Exception {

		this.ctrlConductor = detail.findFieldByName("CTRLCONDUCTOR").getIntegerValue();
		this.ctrlSocio = detail.findFieldByName("CTRLSOCIO").getIntegerValue();
		this.ctrlUsuario = detail.findFieldByName("CTRLUSUARIO").getStringValue();
		this.company = detail.getCompany();
		if(this.ctrlConductor!=null && this.ctrlSocio!=null  && this.ctrlUsuario!=null)
		{
		// The link check runs first so that a linked person aborts with TorravioException before
		// any documents or comments are read.
		executeQueryVinculacion();      //CONSULTA VINCULACION
		executeQueryDocumentos();		//CONSULTA DOCUMENTOS FALTANTES
		executeQueryComentarios();		//CONSULTA COMENTARIOS
		}
	}

		//OBTIENE EL CODIGO DE USUARIO  A PARTIR DEL USUARIO
		private void executeQueryVinculacion() throws Exception{

		this.query = Helper.createSQLQuery(sqlUSUARIO);
		this.query.setString("cusuario", this.ctrlUsuario);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		// Keeps CPERSONA from the last user row; if the user has no row, codUsuario stays 0 and
		// the link queries run with 0.
		for(Object[] objects : list){
			this.codUsuario= obtieneCodigoUser(objects, this.codUsuario);
		}

		//REINICIA VARIABLES
		this.limpiaVariables();

		//ANALISIS DE VINCULACION CONDUCTOR CON USUARIO
		this.query= Helper.createSQLQuery(sqlVALIDAVINCULACIONES);
		this.query.setInteger("cpersona", this.codUsuario);
		this.query.setInteger("cpersona_vinculada", this.ctrlConductor);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		// The UNION's second branch matches TPERSONA when cpersona equals cpersona_vinculada, so a
		// user whose own person code is CTRLCONDUCTOR also counts as linked; any returned row
		// throws.
		if(!this.list.isEmpty())
		throw new TorravioException("NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", "");

		//REINICIA VARIABLES
		this.limpiaVariables();

		//ANALISIS DE VINCULACION SOCIO CON USUARIO
		if(this.ctrlSocio.intValue() != this.ctrlConductor.intValue()){
			// When both controls name the same person this second check is skipped, since it would
			// repeat the first.
			this.query= Helper.createSQLQuery(sqlVALIDAVINCULACIONES);
			this.query.setInteger("cpersona", this.codUsuario);
			this.query.setInteger("cpersona_vinculada", this.ctrlSocio);
			this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			this.list = query.list();

			if(!this.list.isEmpty())
			throw new TorravioException("NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", "");

			//REINICIA VARIABLES
			this.limpiaVariables();
		}
	}

		//CONSULTA DOCUMENTOS FALTANTES DEL CONDUCTOR
		private void executeQueryDocumentos() throws Exception{

		this.query= Helper.createSQLQuery(sqlVALIDADOCUMENTOS);
		this.query.setInteger("cpersona", this.ctrlConductor);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		// Each row appends one numbered line; e.g. a first row with description 'x' and comment
		// 'y' gives '1.- X: Y \n'.
		for(Object[] objects : list){
			this.documentosC= obtieneResultados(objects, this.cont, this.documentosC);
			this.cont++;
		}

		// getNumAlertaVigente and getParameter each call limpiaVariables, which clears
		// sComentario, so the header is built fresh. Example: with 2 stored alerts and a maximum
		// of 3 the header reads '( 3 de 3 Alertas )'.
		if(!this.list.isEmpty()){	//MANEJA COMENTARIO CUANDO SE ENCUENTRAN DOCUMENTOS FALTANTES

			//OBTIENE EL NUMERO DE ALERTAS DE LA PERSONA
			this.numAlertas = getNumAlertaVigente(this.ctrlConductor);
			//OBTIENE EL NUMERO DE ALERTAS MAXIMO DE LA TABLA
			this.maxNumAlert = getParameter(this.company);
			//SE ANADE A LA CADENA EL NUMERO DE ALERTAS
			this.sComentario = this.sComentario + "( " + (this.numAlertas + 1) + " de " + this.maxNumAlert + " Alertas )";
			// The header goes in front of the numbered list, separated by a line break.
			this.documentosC = this.sComentario + " \n" + this.documentosC;
			//VERIFICA SI ES LA ALERTA FINAL O NO
			if(this.esAlertaFinal())
			this.bloqueado= "Bloquear";
			else
			this.bloqueado= "Comentario";

		}

		//REINICIA VARIABLES
		this.limpiaVariables();

		// For the same person, the DOC_S text reuses the DOC_C text with its header, and bloqueado
		// stays as the first check left it.
		if(this.ctrlSocio.intValue() == this.ctrlConductor.intValue()){
			this.documentosS = this.documentosC;
		}
		else{
			// A distinct CTRLSOCIO always gets at least Comentario, even with no missing
			// documents, but a Bloquear from the first check is never lowered.
			if(!this.bloqueado.equals("Bloquear"))
			this.bloqueado= "Comentario"; //HAY ORDEN DE REGISTRO DE COMENTARIOS

			//CONSULTA DOCUMENTOS FALTANTES DEL SOCIO
			this.query= Helper.createSQLQuery(sqlVALIDADOCUMENTOS);
			this.query.setInteger("cpersona", this.ctrlSocio);
			this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			this.list = query.list();

			for(Object[] objects : list){
				this.documentosS = obtieneResultados(objects, this.cont, this.documentosS);
				this.cont++;
			}

			if(!this.list.isEmpty()){ //MANEJA COMENTARIO CUANDO SE ENCUENTRAN DOCUMENTOS FALTANTES

				// This header uses the CTRLSOCIO person's own counter; a final alert on either
				// person leaves Bloquear.
				this.numAlertas = getNumAlertaVigente(this.ctrlSocio);
				this.maxNumAlert = getParameter(this.company);
				this.sComentario = this.sComentario + "( " + (this.numAlertas + 1) + " de " + this.maxNumAlert + " Alertas )";
				this.documentosS = this.sComentario + " \n" + this.documentosS;
				if(this.esAlertaFinal())
				this.bloqueado = "Bloquear";
				else if(!this.bloqueado.equals("Bloquear"))
				this.bloqueado = "Comentario";
			}

			//REINICIA VARIABLES
			this.limpiaVariables();
		}
	}

		//CONSULTA COMENTARIOS
		private void executeQueryComentarios() throws Exception{

		// Comments are read for CTRLSOCIO only. Numbering restarts at 1 because
		// executeQueryDocumentos ends with limpiaVariables on both branches.
		this.query= Helper.createSQLQuery(sqlVALIDACOMENTARIOS);
		this.query.setInteger("cpersona", this.ctrlSocio);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		for(Object[] objects : list){
			this.comentariosS = obtieneResultados(objects,this.cont, this.comentariosS);
			this.cont++;
		}
	}

	/**
	 * Appends 'cont.- DESCRIPTION: COMMENT \n', both upper-cased, to resultado. A null column
	 * becomes an empty string, so a row without a description gives e.g. '2.- : TEXT \n'. Each row
	 * needs at least two columns.
	 */
	private String obtieneResultados(Object[] objects, Integer cont,String resultado) throws Exception{

		String comentario = (String)BeanManager.convertObject(objects[0], String.class);
		String descripcion = (String)BeanManager.convertObject(objects[1], String.class);
		if(comentario==null)
			comentario=("");
		if(descripcion==null)
			descripcion=("");
		resultado = resultado+cont.toString()+".- "+ descripcion.toUpperCase()+": "+comentario.toUpperCase()+" \n";
		return resultado;
	}

	/**
	 * Converts the first column to Integer; the incoming codUser value is discarded and replaced.
	 */
	private Integer obtieneCodigoUser( Object[] objects, Integer codUser) throws Exception{

		codUser = ((Integer)BeanManager.convertObject(objects[0], Integer.class)).intValue();
		return codUser;
	}

	/**
	 * Resets only the per-step state; the result strings, numAlertas and maxNumAlert are kept.
	 */
	private void limpiaVariables() throws Exception{

		this.cont = 1;
		this.query = null;
		this.list = null;
		this.sComentario = "";
	}

	//OBTIENE EL NUMERO MAXIMO DE ALERTAS PARAMETRIZADO
	public Integer getParameter(Integer pCompania) throws Exception {

		// Uses only the first row and also stores the value in maxNumAlert. The nvl result is cast
		// to String and parsed, so non-numeric text throws NumberFormatException, and no row
		// throws the Exception below.
		boolean wasfound = false; 
		this.limpiaVariables();
		this.query = Helper.createSQLQuery(sqlNVLMAXALERTDOC);
		this.query.setInteger("company", pCompania);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		if(!list.isEmpty()){
		  Object obj = list.get(0);
		  this.maxNumAlert = Integer.parseInt((String)obj);
		  wasfound = true;
		}
	    if (wasfound==false)
	    throw new Exception("El parámetro del sistema "+maxNumAleDocFal+ " no se ha encontrado");
	    return this.maxNumAlert;
	}

	//OBTIENE EL NUMERO DE ALERTAS DE LA PERSONA
	private Integer getNumAlertaVigente( Integer pCpersona) throws Exception{

		// Clears list, cont and sComentario for its caller. Returns the counter from the last row
		// the query yields, or 0 when the person has no unexpired counter row.
		this.limpiaVariables();
		this.numAlertas = 0;
		this.query= Helper.createSQLQuery(sqlSUMAALERTASDOC);
		this.query.setInteger("cpersona", pCpersona);
		this.query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		this.list = query.list();

		for(Object[] objects : list){
			this.numAlertas = (Integer)BeanManager.convertObject(objects[0], Integer.class);
		}
		return this.numAlertas;
	}

	//MANEJA EL COMENTARIO DE ALERTA DE ACUERDO AL NUMERO DE ALERTAS
	private boolean esAlertaFinal() throws Exception{

		// Returns true only when numAlertas >= maxNumAlert; e.g. 3 stored alerts against a maximum
		// of 3 gives true and leads to Bloquear, while 2 against 3 gives false.
		boolean alertaFinal = false;
		if(this.numAlertas == 0)
		alertaFinal = false;

		if(this.numAlertas >= this.maxNumAlert)
		alertaFinal = true;
		return alertaFinal;
	}
}
