/*
 * Checks that neither the conductor nor the socio is linked to the person behind the current user,
 * then collects missing documents and active comments as numbered text. execute calls setFilters,
 * which runs the link check, the document query and the comment query in that order. execute then
 * copies the three result strings into DOC_C, DOC_S and COM_S. The steps pass data through
 * instance fields: the resolved user person, the running line counter, the current query and its
 * rows, and the accumulated strings. A link that is found raises an exception before any documents
 * are read.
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

/**
 * Valida que el conductor y el socio no esten vinculados con el usuario y
 * obtiene sus documentos faltantes y comentarios.
 */
public class ValidatePerson extends QueryCommand {

    /**
     * @fbp Sentencias para obtener el documento faltante a traves de la persona
     */
    public static final String SQL_VALIDADOCUMENTOS = " SELECT COMENTARIOS,  (SELECT DESCRIPCION FROM TTIPOSDOCUMENTOPERSONA TD  WHERE TD.CTIPODOCUMENTOPERSONA = DC.CTIPODOCUMENTOPERSONA  AND TD.CTIPOPERSONA = DC.CTIPOPERSONA)  FROM TPERSONADOCUMENTOSFALTANTES DC  WHERE DC.CPERSONA = :cpersona    AND DC.FHASTA = :fhasta ";
    /**
     * @fbp Sentencias para obtener el comentario de la persona
     */
    public static final String SQL_VALIDACOMENTARIOS = " SELECT PC.COMENTARIO, (SELECT CC.DESCRIPCION FROM TCODIGOSCOMENTARIO CC  WHERE CC.CCODIGOCOMENTARIO = PC.CCODIGOCOMENTARIO  AND CC.CTIPOCOMENTARIO = PC.CTIPOCOMENTARIO  AND FHASTA > SYSDATE) DESCRIPCION  FROM TPERSONACOMENTARIOS PC  WHERE PC.CPERSONA = :cpersona  AND PC.FHASTA = :fhasta  AND PC.FCADUCIDAD >= SYSDATE ";
    /**
     * @fbp Sentencia para validar la vinculacion entre la persona y el usuario
     */
    public static final String SQL_VALIDAVINCULACIONES = "  SELECT A.CPERSONA, A.CPERSONA_VINCULADA, A.CTIPOVINCULACION,          (SELECT D.DESCRIPCION FROM TTIPOSVINCULACION D           WHERE A.CTIPOVINCULACION = D.CTIPOVINCULACION           AND D.CIDIOMA = 'ES' AND D.FHASTA = :fhasta) DESCRIPCIONVINCULACION   FROM TPERSONAVINCULACIONES A   WHERE A.CPERSONA = :cpersona   AND A.CPERSONA_VINCULADA = :cpersona_vinculada   AND A.FHASTA = :fhasta   UNION   SELECT T.CPERSONA, T.CPERSONA CPERSONA_VINCULADA,   'PER' CTIPOVINCULACION, 'PERSONA' DESCRIPCIONVINCULACION   FROM TPERSONA T   WHERE T.FHASTA = :fhasta   AND T.CPERSONA = :cpersona   AND T.CPERSONA = :cpersona_vinculada ";
    /**
     * @fbp Sentencia para validar el usuario con el codigo
     */
    public static final String SQL_USUARIO = " SELECT TU.CPERSONA, TU.ALIAS FROM TUSUARIOS TU  WHERE TU.CUSUARIO = :cusuario  AND TU.FHASTA = :fhasta ";

    /** Campo FHASTA */
    public static final String FHASTA = "fhasta";
    /** Campo CPERSONA */
    public static final String CPERSONA = "cpersona";

    /**
     * Person codes of the conductor and socio, and the user code, all read from the request by
     * setFilters.
     */
    private Integer ctrlConductor = Integer.valueOf(0);
    private Integer ctrlSocio = Integer.valueOf(0);
    private String ctrlUsuario = "";
    
    /**
     * Person code of the current user taken from TUSUARIOS; it keeps its earlier value, 0 on a
     * fresh instance, if no row matches the default expiry.
     */
    private Integer codUsuario = Integer.valueOf(0);
    /**
     * Accumulated numbered lines: missing documents of the conductor and of the socio, and
     * comments of the socio; each is empty when nothing matched.
     */
    private String documentosC = "";
    private String documentosS = "";
    private String comentariosS = "";

    /**
     * Line number for the next entry appended by obtieneResultados; limpiaVariables resets it to 1
     * so each list starts at 1.
     */
    private Integer cont = Integer.valueOf(1);
    private SQLQuery query = null;

    private List<Object[]> list = null;

    /**
     * The three output fields are written even when setFilters skips the queries; in that case
     * they carry whatever the strings held, "" on a fresh instance.
     */
    public Detail execute(Detail detail) throws Exception {
       
        setFilters(detail);
        detail.findFieldByNameCreate("DOC_C").setValue(documentosC);
        detail.findFieldByNameCreate("DOC_S").setValue(documentosS);
        detail.findFieldByNameCreate("COM_S").setValue(comentariosS);
              
 
        return detail;
    }

    /**
     * Metodo que inicializa las variables que recibe
     * 
     * @param detail
     */
    private void setFilters(Detail detail) throws Exception {
   
        ctrlConductor = detail.findFieldByName("CTRLCONDUCTOR").getIntegerValue();
        ctrlSocio = detail.findFieldByName("CTRLSOCIO").getIntegerValue();        
        ctrlUsuario = detail.findFieldByName("CTRLUSUARIO").getStringValue();

        // All three values must be non-null for any query to run; otherwise nothing is validated
        // and the outputs stay as they are.
        if ((ctrlConductor!= null) && (ctrlSocio != null) && (ctrlUsuario != null) ) {
        	executeQueryVinculacion();
        	executeQueryDocumentos();
        	executeQueryComentarios();        	
        }
    }

    /**
     * Control que valida si el conductor o el socio tienen vinculacion con el usuario.
     */
    private void executeQueryVinculacion() throws Exception {
    	//Se obtiene la persona asociada al usuario
    	query = Helper.createSQLQuery(SQL_USUARIO);
    	query.setString("cusuario", ctrlUsuario);
        query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        list = query.list();
        // If several rows match, the last row's CPERSONA wins.
        for (Object[] objects : list) {
        	codUsuario=obtieneCodigoUser(objects,codUsuario);
        }
        
        limpiaVariables();
        
        //Validar si el conductor esta vinculado con el usuario
        query = Helper.createSQLQuery(SQL_VALIDAVINCULACIONES);
        // SQL_VALIDAVINCULACIONES returns a row when TPERSONAVINCULACIONES links the user's person
        // to the given person. Through the UNION branch on TPERSONA, it also returns one when both
        // codes are the same person: codUsuario 500 and ctrlConductor 500 yield a PER row, and the
        // transaction is refused.
        query.setInteger(CPERSONA, codUsuario);
        query.setInteger("cpersona_vinculada", ctrlConductor);
        query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        list = query.list();
        if (!list.isEmpty()) {
            throw new TorravioException("NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", "");
        }
        limpiaVariables();
        //Validar si el socio esta vinculado con el usuario
        if(ctrlSocio.intValue() != ctrlConductor.intValue()){
        	query = Helper.createSQLQuery(SQL_VALIDAVINCULACIONES);
        	query.setInteger(CPERSONA, codUsuario);
        	query.setInteger("cpersona_vinculada", ctrlSocio);
        	query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        	list = query.list();
        	if (!list.isEmpty()) {
        		throw new TorravioException("NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", "");
        	}
        	limpiaVariables();
        }  
    }

    /**
     * Control para obtener los documentos faltantes de las personas
     */
    private void executeQueryDocumentos() throws Exception {
    	//Control que verifica si la persona tiene documentos faltante
        query = Helper.createSQLQuery(SQL_VALIDADOCUMENTOS);
        // The counter is 1 here because executeQueryVinculacion always ends with limpiaVariables.
        query.setInteger(CPERSONA, ctrlConductor);
        query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        list = query.list();
      
        for (Object[] objects : list) {
        	documentosC=obtieneResultados(objects,cont,documentosC);
        	cont=cont +1 ;
        }
        
        limpiaVariables();
        //Control que verifica si el socio tiene documentos faltantes
        if(ctrlSocio.intValue() == ctrlConductor.intValue()){
        	documentosS =documentosC;
        }else{
        	query = Helper.createSQLQuery(SQL_VALIDADOCUMENTOS);
        	query.setInteger(CPERSONA, ctrlSocio);
        	query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        	list = query.list();
      
        	for (Object[] objects : list) {
        		documentosS=obtieneResultados(objects,cont,documentosS);
        		cont=cont +1 ;
        	}
        	limpiaVariables();
        }
    }

    /**
     * Control para obtener los comentarios
     */
    private void executeQueryComentarios() throws Exception {
    	//Obtienen los comentarios de la persona
    	query = Helper.createSQLQuery(SQL_VALIDACOMENTARIOS);
		// Comments are read only for the socio; numbering starts at 1 because the previous step
		// reset cont.
		query.setInteger(CPERSONA, ctrlSocio);
		query.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
		list = query.list();
        
        for (Object[] objects : list) {
        	comentariosS=obtieneResultados(objects,cont,comentariosS);
        	cont=cont + 1 ;
        }
    }
    
    /**
     * Appends one line "n.- DESCRIPCION: COMENTARIO " plus a newline, upper-casing non-empty
     * values. For example, cont 2, description "cedula" and comment "vencida" add "2.- CEDULA:
     * VENCIDA ". In both queries column 0 is the comment and column 1 the description. A null
     * value is concatenated as "null".
     */
    private String obtieneResultados(Object[] objects,Integer cont,String resultado ) throws Exception
    {
    	String comentario;
    	String descripcion;
    	comentario = (String)BeanManager.convertObject(objects[0], String.class);
        descripcion = (String)BeanManager.convertObject(objects[1] ,String.class);
        if(comentario != null && comentario.compareTo("") != 0){
        	comentario=comentario.toUpperCase();
        } 
        if(descripcion != null && descripcion.compareTo("") != 0){
        	descripcion=descripcion.toUpperCase();
        } 
        resultado = resultado+cont.toString()+".- "+descripcion+": "+comentario+" \n";
    	return resultado;
    }
    /**
     * The result comes only from column 0 of a SQL_USUARIO row, CPERSONA, converted to Integer.
     */
    private Integer obtieneCodigoUser(Object[] objects,Integer codUser ) throws Exception
    {
    	codUser = ((Integer)BeanManager.convertObject(objects[0], Integer.class)).intValue(); 
    	return codUser;
    }
	/**
	 * Called between query steps so the next list is numbered from 1 and the previous query and
	 * rows are dropped.
	 */
	private void limpiaVariables() throws Exception{
		cont=1;
        query = null;
        list = null;
	}
 
}
