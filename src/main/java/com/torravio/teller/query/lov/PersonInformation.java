/*
 * Fills the first record of the VPERSONASINFORMACIONGENERAL table with the general data of the
 * person named by its CPERSONA criterion. execute picks or creates the record, then fillPerson
 * loads the current Tperson. Only when that row exists does it chain to fillPersonAddress, which
 * calls fillPersonPhone and fillPersonImageCode only when a principal address exists; each step
 * writes fields through findFieldByNameCreate. Finally getPersonComment joins the person's
 * unexpired comments, which execute writes to COMENTARIOS_PERSONA. Current rows are those whose
 * fhasta equals the default expiry date or timestamp.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tcommentperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

/**
 * Query command that performs the inquiry of the information of a customer person.
 */
public class PersonInformation extends QueryCommand {

    /**
     * Parameter name shared by the HQL queries for the person code.
     */
    private static final String PERSON = "person";

    /**
     * Comments of type 'I' that are current and whose fcaducidad is on or after the given date.
     */
    private static final String HQL_PERSON_COMMENT = " FROM com.torravio.hb.persistence.person.Tcommentperson t "
            + "WHERE t.pk.cpersona = :person " + "and t.pk.fhasta = :expiredate "
            + "and t.ctipocomentario = 'I' " + "and t.fcaducidad >= :dateexpire";

    private static final String HQL_PERSON = " from com.torravio.hb.persistence.person.Tperson " + " t "
            + " where t.pk.cpersona=:person " + " and t.pk.fhasta=:v_timestamp ";

    private static final String HQL_PERSON_ADDRESS = " from com.torravio.hb.persistence.person.Taddressperson "
            + " t " + " where t.pk.cpersona=:person " + " and t.pk.fhasta=:v_timestamp "
            + " and t.direccionprincipal = '1' ";

    /**
     * Native query for the person's 'DO' address. REFERENCIA is the raw DIRECCION column, while
     * DIRECCION is built from street type, street, numeral type, number, department, site type and
     * urbanization, each missing part becoming an empty string before the result is trimmed.
     * Descriptions are joined in language 'ES', and all tables are restricted to the fixed FHASTA
     * literal.
     */
    private static final String PERSON_ADDRESS = " SELECT N.DIRECCION " + "REFERENCIA ,"
            + "trim ( " + "   COALESCE(TTIPOSVIA.DESCRIPCION,'') || ' ' || " + "   COALESCE(N.CALLE,'') || ' ' || "
            + "   COALESCE(TTIPOSNUMERAL.DESCRIPCION,'') || ' ' || " + "   COALESCE(N.NUMERO,'') || ' ' || "
            + "   COALESCE(N.DEPARTAMENTO,'') || '' || " + "   COALESCE(TTIPOSSITIO.DESCRIPCION,'') || ' ' || "
            + "   COALESCE(N.URBANIZACION,'')" + ") DIRECCION " + " FROM TPERSONADIRECCIONES N "
            + "   LEFT OUTER JOIN TTIPOSVIA ON TTIPOSVIA.CTIPOVIA = N.CTIPOVIA "
            + "   AND TTIPOSVIA.CIDIOMA = 'ES' "
            + "   AND TTIPOSVIA.FHASTA = TIMESTAMP ( '2999-12-31-00.00.00' ) "
            + "   LEFT OUTER JOIN TTIPOSNUMERAL ON TTIPOSNUMERAL.CTIPONUMERAL = N.CTIPONUMERAL "
            + "   AND TTIPOSNUMERAL.CIDIOMA = 'ES' "
            + "   AND TTIPOSNUMERAL.FHASTA = TIMESTAMP ( '2999-12-31-00.00.00' ) "
            + "   LEFT OUTER JOIN TTIPOSSITIO ON TTIPOSSITIO.CTIPOSITIO = N.CTIPOSITIO "
            + "   AND TTIPOSSITIO.CIDIOMA = 'ES' "
            + "   AND TTIPOSSITIO.FHASTA = TIMESTAMP ( '2999-12-31-00.00.00' ) "
            + "WHERE N.CTIPODIRECCION = 'DO' " + "   AND N.FHASTA = TIMESTAMP ( '2999-12-31-00.00.00' ) "
            + "   AND N.CPERSONA = :cpersona ";

    /**
     * Selects phones whose stelefono equals the address number passed in, which ties the phone to
     * one address.
     */
    private static final String HQL_PERSON_PHONE = " from com.torravio.hb.persistence.person.Ttelephoneperson "
            + " t " + " where t.pk.cpersona=:person " + " and t.pk.fhasta=:v_timestamp "
            + " and t.pk.stelefono = :addressnumber ";

    /**
     * 
     * @param pDetail
     *            Main message detail
     */
    public Detail execute(Detail pDetail) throws Exception {

        Table tperson = pDetail.findTableByName("VPERSONASINFORMACIONGENERAL");

        // The criterion value must be a String holding a whole number, parsed with
        // Integer.valueOf.
        Integer person = Integer.valueOf(((String) tperson.findCriterionByName("CPERSONA").getValue()));

        Date accdate = pDetail.getAccountingdate();

        Record rec = null;
        // The first existing record is reused, so fields it already holds stay unless a later step
        // sets them. A new record is added when the table has none.
        if (tperson.getRecords().iterator().hasNext())
            rec = tperson.getRecords().iterator().next();
        else
            tperson.addRecord(rec = new Record());
        fillPerson(person, rec);
        String personcomment = getPersonComment(person, accdate);
        // getPersonComment returns an empty string rather than null when nothing matches, so the
        // field is then set to empty.
        if (personcomment != null) {
            Field fcomment = rec.findFieldByName("COMENTARIOS_PERSONA");
            if (fcomment == null) {
                rec.addField(new Field("COMENTARIOS_PERSONA", personcomment));
            } else {
                fcomment.setValue(personcomment);
            }
        }

        return pDetail;
    }

    private String getPersonComment(Integer pPerson, Date pDate) throws HibernateException, Exception {

        String comment = "";
        List<Tcommentperson> lcomment = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSON_COMMENT);
        utilHB.setInteger(PERSON, pPerson);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setDate("dateexpire", pDate);
        utilHB.setReadonly(true);
        lcomment = utilHB.getList(false);

        // Each non-null comment is followed by "<BR>": comments "A" and "B" give "A<BR>B<BR>",
        // while null comments are skipped.
        for (Tcommentperson obj : lcomment) {
            comment = comment + (obj.getComentario() == null ? "" : obj.getComentario() + "<BR>");
        }

        return comment;

    }

    private void fillPerson(Integer pPerson, Record pRecord) throws Exception {
        Tperson tperson = null;
        UtilHB util = new UtilHB(HQL_PERSON);
        util.setInteger(PERSON, pPerson);
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        tperson = (Tperson) util.getObject();
        // When no current person row exists, the record is left untouched and no address, phone or
        // image lookup runs.
        if (tperson != null) {
            pRecord.findFieldByNameCreate("VPERSONASINFORMACIONGENERAL.CPERSONA").setValue(pPerson);
            pRecord.findFieldByNameCreate("IDENTIFICACION").setValue(tperson.getIdentificacion());
            pRecord.findFieldByNameCreate("NOMBRELEGAL").setValue(tperson.getNombrelegal());
            pRecord.findFieldByNameCreate("CTIPOIDENTIFICACION").setValue(tperson.getCtipoidentificacion());
            pRecord.findFieldByNameCreate("CTIPOPERSONA").setValue(tperson.getCtipopersona());
            fillPersonAddress(pPerson, pRecord);
        }
    }

    private void fillPersonAddress(Integer pPerson, Record pRecord) throws Exception {

        Session s = Helper.getSession();
        SQLQuery sql = s.createSQLQuery(PERSON_ADDRESS);

        String cpersona = pPerson.toString();

        sql.setString("cpersona", cpersona);
        ScrollableResults sr = sql.scroll();
        String referencia = "";
        String direccion = "";

        // If several rows match, the last one wins; with none, both values stay empty strings.
        while (sr.next()) {
            Object[] obj = sr.get();

            referencia = (String) BeanManager.convertObject(obj[0], String.class);
            direccion = (String) BeanManager.convertObject(obj[1], String.class);

        }
        sr.close();

        Taddressperson taddressperson = null;
        UtilHB util = new UtilHB(HQL_PERSON_ADDRESS);
        util.setInteger(PERSON, pPerson);
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        taddressperson = (Taddressperson) util.getObject();
        // DIRECCION, phone and image are filled only when a principal address row exists, even if
        // the native query found an address.
        if (taddressperson != null) {
            // The composed address is preferred; the raw reference is used only when the composed
            // text is empty.
            if (direccion.compareTo("") == 0) {
                pRecord.findFieldByNameCreate("DIRECCION").setValue(referencia);
            } else {
                pRecord.findFieldByNameCreate("DIRECCION").setValue(direccion);
            }
            fillPersonPhone(pPerson, pRecord, taddressperson);
            fillPersonImageCode(pPerson, pRecord);
        }

    }

    private void fillPersonPhone(Integer pPerson, Record pRecord, Taddressperson pTaddressperson) throws Exception {
        List<Ttelephoneperson> ttelephoneperson = null;
        UtilHB util = new UtilHB(HQL_PERSON_PHONE);
        util.setInteger(PERSON, pPerson);
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        util.setInteger("addressnumber", pTaddressperson.getPk().getNumerodireccion());
        // A TorravioException with code HB004 is tolerated and leaves the list null, so no phone
        // is set; any other code is rethrown.
        try {
            ttelephoneperson = util.getList();
        } catch (TorravioException e) {
            if (e.getCode().compareTo("HB004") != 0) {
                throw e;
            }
        }
        if (ttelephoneperson != null && !ttelephoneperson.isEmpty()) {
            // Only the first matching phone number is shown.
            Ttelephoneperson obj = ttelephoneperson.get(0);
            pRecord.findFieldByNameCreate("NUMEROTELEFONO").setValue(obj.getNumerotelefono());
        }
    }

    private void fillPersonImageCode(Integer pPerson, Record pRecord) throws Exception {
        // The row is fetched by its key of person code and default expiry timestamp, and nothing
        // is written when it is absent.
        TadditionalinformationnaturalKey k1 = new TadditionalinformationnaturalKey(pPerson,
                ApplicationDates.getDefaultExpiryTimestamp());
        Tadditionalinformationnatural obj = (Tadditionalinformationnatural) Helper.getSession().get(
                Tadditionalinformationnatural.class, k1);
        if (obj != null) {
            pRecord.findFieldByNameCreate("TNATURALINFORMACIONADICIONAL+CIMAGEN_FOTO").setValue(
                    obj.getCimagen_foto());
        }

    }

}
