/*
 * Stops a multi-person teller transaction in two cases: the teller is linked to the conductor or
 * socio, or either person has reached the company limit of missing-document alerts. In other cases
 * it creates or updates an alert comment for each person with missing documents. executeNormal
 * reads the control fields and, when all three are present, runs the link check first and then the
 * document check. Each check throws TorravioException to stop the transaction. All methods share
 * the query, list and cont fields as scratch state, and limpiaVariables resets them. The alert
 * counter, limit and comment sequence also live in fields and pass from one helper call to the
 * next.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tcommentperson;
import com.torravio.hb.persistence.person.TcommentpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class ManPerDocFal extends MaintenanceCommand {

    /**
     * Name of the company system parameter that holds the alert limit. It is concatenated as a
     * literal into sqlNVLMAXALERTDOC, which returns valortexto when it is present and
     * valornumerico otherwise, and it also appears in getParameter's not-found message.
     */
    public static String maxNumAleDocFal = "MAXNUMALEDOCFAL";
    public static final String FHASTA = "fhasta";
    public static final String CPERSONA = "cpersona";

    /** Parametro para consultar el numero maximo de alertas por documentos faltantes  */
    public static String sqlNVLMAXALERTDOC = " select nvl(valortexto,valornumerico) from tcompaniaparametrossistema  cps where cps.cpersona_compania= :company  and cps.cparametrosistema= '" + maxNumAleDocFal + "'"
            + " AND FHASTA = :fhasta";

    /** Consultas para asignar la cantidad de alertasy el sCOMENTARIO DE TPERSONACOMENTARIO  */
    public static String sqlSUMAALERTASDOC = "SELECT C.CONTADORALERTA, C.SCOMENTARIO "
            + "FROM TPERSONACOMENTARIOS C "
            + "WHERE  C.CTIPOCOMENTARIO = 'I' "
            + "AND C.CCODIGOCOMENTARIO = '9997' "
            + "AND C.CPERSONA = :cpersona "
            + "AND C.FCADUCIDAD >= TRUNC(SYSDATE) "
            + "AND C.FHASTA = :fhasta ";


    /** Consultas para retornar los documentos faltantes y comentarios y poder validarlos en la transaccion multipersona  */

    public static String sqlVALIDADOCUMENTOS = " SELECT COMENTARIOS, "
            + " (SELECT DESCRIPCION FROM TTIPOSDOCUMENTOPERSONA TD "
            + " WHERE TD.CTIPODOCUMENTOPERSONA = DC.CTIPODOCUMENTOPERSONA "
            + " AND TD.CTIPOPERSONA = DC.CTIPOPERSONA"
            + " AND TD.FHASTA = :fhasta) "
            + " FROM TPERSONADOCUMENTOSFALTANTES DC "
            + " WHERE DC.CPERSONA = :cpersona   "
            + " AND DC.FHASTA = :fhasta ";

    /** Consultas para crear el comentario en tpersonacomentarios si no existe  */

    public static String sqlGETSEQUENCE = " select nvl(max(pc.scomentario),0)+1 secuencia  from tpersonacomentarios pc ";

    /**
     * Returns a row when the user's person has a current link to the given person, with the link
     * description in Spanish. The second branch of the UNION also returns a 'PER' row when both
     * bind values are the same person, so a teller acting on their own person counts as linked.
     */
    public static String sqlVALIDAVINCULACIONES = "  SELECT A.CPERSONA, A.CPERSONA_VINCULADA, A.CTIPOVINCULACION, "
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

    /**
     * Maps a user code to that user's person code and alias among currently valid user rows; only
     * the person code is read.
     */
    public static String sqlUSUARIO = " SELECT TU.CPERSONA, TU.ALIAS FROM TUSUARIOS TU "
            + " WHERE TU.CUSUARIO = :cusuario "
            + " AND TU.FHASTA = :fhasta ";

    /**
     * Person codes of the conductor and socio taken from the request; when they are equal, the
     * socio checks are skipped or reuse the conductor's results.
     */
    private Integer ctrlConductor = 0;
    private Integer ctrlSocio = 0;
    private Integer company = 0;
    private Integer codUsuario = 0;
    /**
     * Current alert counter and company limit; esAlertaFinal compares only these two fields, so
     * both must be loaded just before it runs.
     */
    private Integer numAlertas = 0;
    private Integer maxNumAlert = 0;
    /**
     * SCOMENTARIO of the existing alert comment, set by existeComentariosPersona and used as part
     * of the key when the comment is updated.
     */
    private Integer secComent = 0;

    private String ctrlUsuario = "";
    /**
     * Numbered lists of missing documents for the conductor and socio, written as the alert
     * comment text.
     */
    private String documentosC = "";
    private String documentosS = "";

    /**
     * Scratch state shared by every query helper: cont numbers document lines from 1, and query
     * and list hold the latest query and its rows.
     */
    private Integer cont = 1;
    private SQLQuery query = null;
    private List<Object[]> list = null;

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        setFilters(detail);
        return detail;
    }

    private void setFilters(Detail detail) throws Exception {
        ctrlConductor = detail.findFieldByName("CTRLCONDUCTOR").getIntegerValue();
        ctrlSocio = detail.findFieldByName("CTRLSOCIO").getIntegerValue();
        ctrlUsuario = detail.findFieldByName("CTRLUSUARIO").getStringValue();
        company = detail.getCompany();

        // The link check runs first, so a linked teller is refused before any alert comment is
        // written.
        if (ctrlConductor != null && ctrlSocio != null && ctrlUsuario != null) {

            executeQueryVinculacion();
            executeQueryDocumentos();

        }
    }

    /**
     * Resolves the teller's person code, then refuses the transaction if that person is linked to
     * the conductor or, when the socio is a different person, to the socio.
     */
    private void executeQueryVinculacion() throws Exception {

        query = Helper.createSQLQuery(sqlUSUARIO);
        query.setString("cusuario", ctrlUsuario);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        list = query.list();

        // With several user rows the last one wins; with none, codUsuario keeps its prior value,
        // which is 0 on a new instance.
        for (Object[] objects : list) {

            codUsuario = obtieneCodigoUser(objects, codUsuario);
        }

        limpiaVariables();

        query = Helper.createSQLQuery(sqlVALIDAVINCULACIONES);
        query.setInteger(CPERSONA, codUsuario);
        query.setInteger("cpersona_vinculada", ctrlConductor);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        list = query.list();

        // Any row refuses the transaction, whether it is a real link or the self row from the
        // UNION.
        if (!list.isEmpty()) {

            throw new TorravioException("PER013",
                    "NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", new Object[] {});
        }

        limpiaVariables();

        // int values are compared, so two equal codes held in different Integer objects still
        // count as the same person.
        if (ctrlSocio.intValue() != ctrlConductor.intValue()) {

            query = Helper.createSQLQuery(sqlVALIDAVINCULACIONES);
            query.setInteger(CPERSONA, codUsuario);
            query.setInteger("cpersona_vinculada", ctrlSocio);
            query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            list = query.list();

            if (!list.isEmpty()) {
                throw new TorravioException("PER013",
                        "NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO", new Object[] { "" });
            }

            limpiaVariables();

        }
    }

    /**
     * Returns the first column of the user row converted to Integer; the incoming codUser value is
     * not used.
     */
    private Integer obtieneCodigoUser(Object[] objects, Integer codUser) throws Exception {

        codUser = ((Integer) BeanManager.convertObject(objects[0], Integer.class)).intValue();

        return codUser;
    }

    /**
     * Builds the conductor's missing-document list, enforces the alert limit and writes the alert
     * comment, then does the same for the socio unless the socio is the conductor.
     */
    private void executeQueryDocumentos() throws Exception {

        query = Helper.createSQLQuery(sqlVALIDADOCUMENTOS);

        query.setInteger(CPERSONA, ctrlConductor);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        list = query.list();

        // Each row adds one numbered line, so two rows produce text starting "1.- " and then "2.-
        // ".
        for (Object[] objects : list) {

            documentosC = obtieneResultados(objects, cont, documentosC);
            cont++;
        }

        // The emptiness check must come before getNumAlertaVigente and getParameter, because both
        // clear and reassign the shared list. With no missing documents, no alert is counted and
        // no comment changes.
        if (!list.isEmpty()) {

            numAlertas = getNumAlertaVigente(ctrlConductor);
            maxNumAlert = getParameter(company);

            // Example: with limit 3, counter 3 throws; counter 2 passes and the update raises the
            // stored counter to 3, so the next transaction for this person is refused.
            if (esAlertaFinal()) {
                throw new TorravioException("SOCIO O CONDUCTOR BLOQUEADO POR FALTA DE DOCUMENTOS", "", new Object[] {});
            }

            administraComentariosPersona(ctrlConductor, documentosC);

        }

        limpiaVariables();

        // For a single person acting as both roles, the text is copied and no second alert is
        // counted.
        if (ctrlSocio.intValue() == ctrlConductor.intValue()) {

            documentosS = documentosC;
        } else {

            query = Helper.createSQLQuery(sqlVALIDADOCUMENTOS);

            query.setInteger(CPERSONA, ctrlSocio);
            query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            list = query.list();

            for (Object[] objects : list) {

                documentosS = obtieneResultados(objects, cont, documentosS);
                cont++;
            }

            if (!list.isEmpty()) {

                // When the socio has no alert comment yet, getNumAlertaVigente returns numAlertas
                // unchanged, which still holds the value left by the conductor's check.
                numAlertas = getNumAlertaVigente(ctrlSocio);
                maxNumAlert = getParameter(company);

                if (esAlertaFinal()) {

                    throw new TorravioException("SOCIO O CONDUCTOR BLOQUEADO POR FALTA DE DOCUMENTOS", "",
                            new Object[] {});
                }

                administraComentariosPersona(ctrlSocio, documentosS);

            }

            limpiaVariables();

        }
    }

    /**
     * Appends one upper-cased line "n.- DESCRIPCION: COMENTARIO" followed by two spaces, treating
     * nulls as empty. Example: cont 2, descripcion "pasaporte", comentario null adds "2.-
     * PASAPORTE:   ".
     */
    private String obtieneResultados(Object[] objects, Integer cont, String resultado) throws Exception {

        String comentario = (String) BeanManager.convertObject(objects[0], String.class);
        String descripcion = (String) BeanManager.convertObject(objects[1], String.class);

        if (comentario == null) {
            comentario = "";
        }

        if (descripcion == null) {
            descripcion = "";
        }

        resultado += cont.toString() + ".- " + descripcion.toUpperCase() + ": " + comentario.toUpperCase() + "  ";

        return resultado;
    }

    private void limpiaVariables() throws Exception {

        // cont returns to 1 so the next person's list is numbered from 1 again.
        cont = 1;
        query = null;
        list = null;
    }

    /**
     * Obtiene el numero maximo de alertas por documentos faltantes definido en el
     * parametro del sistema MAXNUMALEDOCFAL de la compania.
     *
     * @param pCompania
     * @return
     * @throws Exception
     */
    public Integer getParameter(Integer pCompania) throws Exception {
        boolean wasfound = false;

        limpiaVariables();

        query = com.torravio.common.Helper.createSQLQuery(sqlNVLMAXALERTDOC);
        query.setInteger("company", pCompania);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        list = query.list();

        // Only the first row is read, and it is cast to String before parsing, so the value must
        // come back as numeric text; other text makes Integer.parseInt throw
        // NumberFormatException.
        if (!list.isEmpty()) {
            Object obj = list.get(0);
            maxNumAlert = Integer.parseInt((String) obj);
            wasfound = true;
        }

        // With no row for the company, a plain Exception naming the parameter stops the
        // transaction.
        if (!wasfound) {
            throw new Exception("El parámetro del sistema " + maxNumAleDocFal + " no se ha encontrado");
        }
        return maxNumAlert;
    }

    /**
     * Obtiene el contador de alertas vigente de la persona
     *
     * @param pCpersona
     * @throws Exception
     */
    private Integer getNumAlertaVigente(Integer pCpersona) throws Exception {
        // Clearing first also discards the caller's list, which is why callers test that list
        // before calling this method.
        limpiaVariables();

        query = com.torravio.common.Helper.createSQLQuery(sqlSUMAALERTASDOC);
        query.setInteger(CPERSONA, pCpersona);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        list = query.list();

        // With several matching comments, the last row's counter wins; with none, the field and
        // the return value keep their previous contents.
        for (Object[] objects : list) {
            numAlertas = (Integer) BeanManager.convertObject(objects[0], Integer.class);
        }
        return numAlertas;
    }

    private boolean esAlertaFinal() throws Exception {

        boolean alertaFinal = false;

        if (numAlertas == 0) {
            alertaFinal = false;
        }

        // Only this comparison sets the result: for example, counter 3 with limit 3 gives true,
        // and 2 with limit 3 gives false.
        if (numAlertas >= maxNumAlert) {
            alertaFinal = true;
        }

        return alertaFinal;

    }

    /**
     * Actualiza comentario alerta en caso de existir o crea uno nuevo
     *
     * @param pCpersona
     * @param pComentario
     * @throws Exception
     */

    private void administraComentariosPersona(Integer pCpersona, String pComentario) throws Exception {

        // existeComentariosPersona must run first because it loads secComent, the sequence the
        // update uses to find the row.
        if (existeComentariosPersona(pCpersona)) {

            actualizaComentarioYContadorComentario(pCpersona, pComentario);

        } else {

            creaComentariosPersona(pCpersona, pComentario);

        }
    }

    /**
     * Consulta alerta si existe un comentario destinado para la misma
     *
     * @param pCpersona
     * @return
     * @throws Exception
     */
    private boolean existeComentariosPersona(Integer pCpersona) throws Exception {

        boolean resp = false;

        limpiaVariables();

        query = com.torravio.common.Helper.createSQLQuery(sqlSUMAALERTASDOC);
        query.setInteger(CPERSONA, pCpersona);
        query.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        list = query.list();

        for (Object[] objects : list) {
            // SCOMENTARIO is the second column; with several rows, the last row's sequence is
            // kept.
            secComent = (Integer) BeanManager.convertObject(objects[1], Integer.class);
        }

        if (!list.isEmpty()) {
            resp = true;
        }
        return resp;
    }

    /**
     * Realiza actualizacion de la alerta con la nueva informacion
     *
     * @param pCpersona
     * @param pComentario
     * @throws Exception
     */
    private void actualizaComentarioYContadorComentario(Integer pCpersona, String pComentario) throws Exception {
        // Key is the person, the stored sequence and the default expiry timestamp; if no entity
        // matches this key, nothing is saved.
        TcommentpersonKey commentPersonKey = new TcommentpersonKey(pCpersona, secComent,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tcommentperson commentPerson = (Tcommentperson) Helper.getBean(Tcommentperson.class, commentPersonKey);
        // Comment text is cut to its first 2000 characters before it is stored.
        if (pComentario.length() > 2000) {
            pComentario = pComentario.substring(0, 2000);
        }
        if (commentPerson != null) {
            // Each update adds one to the stored counter, and the counter is compared against the
            // limit on the next run.
            commentPerson.setContadoralerta(commentPerson.getContadoralerta() + 1);
            commentPerson.setComentario(pComentario);
            Helper.getSession().saveOrUpdate(commentPerson);
        }

    }

    /**
     * Crea una nueva alerta por falta de Documentos
     *
     * @param pCpersona
     * @param pComentario
     * @throws Exception
     */
    private boolean creaComentariosPersona(Integer pCpersona, String pComentario) throws Exception {

        boolean wasCreated = false;
        if (pComentario.length() > 2000) {
            pComentario = pComentario.substring(0, 2000);
        }

        TcommentpersonKey commentPersonKey = new TcommentpersonKey();
        commentPersonKey.setCpersona(pCpersona);
        // Sequence comes from getSecuenciaTpersonaComentario, which clears the shared scratch
        // fields after reading.
        commentPersonKey.setScomentario(getSecuenciaTpersonaComentario());
        commentPersonKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tcommentperson commentPerson = new Tcommentperson();
        commentPerson.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
        // Type 'I' and code '9997' match the filters of sqlSUMAALERTASDOC, so later runs find this
        // row and raise its counter, which starts at 1.
        commentPerson.setCcodigocomentario("9997");
        commentPerson.setCtipocomentario("I");
        commentPerson.setCusuario(ctrlUsuario);
        commentPerson.setComentario(pComentario);
        commentPerson.setFingreso(new Date(System.currentTimeMillis()));
        commentPerson.setFcaducidad(ApplicationDates.getDefaultExpiryDate());
        commentPerson.setEstadocomentario("ING");
        commentPerson.setContadoralerta(1);
        commentPerson.setPk(commentPersonKey);
        Helper.getSession().saveOrUpdate(commentPerson);
        wasCreated = true;
        return wasCreated;
    }

    /**
     * Obtiene la secuencia de tpersonacomentarios
     *
     * @return
     * @throws Exception
     */
    private Integer getSecuenciaTpersonaComentario() throws Exception {
        Integer newSequence = 0;

        // Next sequence is one more than the largest SCOMENTARIO over the whole table, not per
        // person; an empty table gives 1.
        query = Helper.getSession().createSQLQuery(sqlGETSEQUENCE);
        list = query.list();
        Object obj = list.get(0);
        newSequence = ((Number) obj).intValue();

        limpiaVariables();

        return newSequence;

    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
