/*
 * Query command that gathers the current comments for the person in field CCPERS, in the request
 * language, and stores them as delimited strings in the gtdatospersonacaja temporary table.
 * execute fetches the comments newest first. It joins each attribute into its own comma-separated
 * string and builds a numbered description string. setMemberComentary then updates the table's row
 * if there is one, or inserts one if not. VerifyDataTeller later copies these columns into the
 * request.
 */
package com.torravio.teller.multiteller.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Vcommentperson;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

public class VerifyMemberComentary extends QueryCommand {
	public Detail execute(Detail detail) throws Exception {
		List<Vcommentperson> listCommentperson = new ArrayList<Vcommentperson>();
		listCommentperson = getMemberComentary(detail);

		String descripcion="";
		String texto="";
		String fcaducidad="";
		String cpersona="";
		String tipoComentario="";

		// Example with comment A (text "x") followed by comment B (no text): descripcion becomes
		// ":0. A, x:1. B, Sin Texto de Comentario" and texto becomes ",x,null", because Java
		// string concatenation turns null into "null".
		for (int i=0; i<listCommentperson.size();i++){
			Vcommentperson commentperson = listCommentperson.get(i);
			if(commentperson.getTextocomentario()==null){
				descripcion =descripcion+":"+i+". "+commentperson.getDescripcioncomentario() + ", Sin Texto de Comentario";
			}
			else {
				descripcion =descripcion+":"+i+". "+commentperson.getDescripcioncomentario() + ", "+commentperson.getTextocomentario();
			}
			texto=texto+","+commentperson.getTextocomentario();
			// BeanManager turns the expiry date into text before it is joined.
			fcaducidad = fcaducidad+","+(String) BeanManager.convertObject(commentperson.getFcaducidad(), String.class);
			cpersona=cpersona+","+commentperson.getPk().getCpersona();
			tipoComentario=tipoComentario+","+commentperson.getCcodigocomentario();
		}
		// Each replaceFirst removes only the leading separator added by the first loop pass. In
		// the example, descripcion becomes "0. A, x:1. B, Sin Texto de Comentario" and texto
		// becomes "x,null". With no comments, all strings stay empty, and the empty strings are
		// still written.
		descripcion=descripcion.replaceFirst(":", "");
		texto=texto.replaceFirst(",", "");
		fcaducidad=fcaducidad.replaceFirst(",", "");
		cpersona=cpersona.replaceFirst(",", "");
		tipoComentario=tipoComentario.replaceFirst(",", "");

		setMemberComentary(descripcion,texto,fcaducidad,cpersona,tipoComentario);

	    return detail;
	}
	private List<Vcommentperson> getMemberComentary(Detail detail) throws Exception{
		// The person code comes from the same request field CCPERS that VerifyBalanceTeller uses.
		Integer cpersona=detail.findFieldByNameCreate("CCPERS").getIntegerValue();
  		UtilHB utilHB = new UtilHB();
		//Obtencion de los comentarios vigentes de la persona
		final String HQL_MEMBERCOMPANY = "SELECT o from com.torravio.hb.persistence.person.Vcommentperson o "
										+ "WHERE  o.cpersona = :cpersona "
										+ "AND    o.cidioma = :cidioma "
										+ "AND    o.fhasta = :fhasta order by o.fingreso desc";

		utilHB.setSentence(HQL_MEMBERCOMPANY);
       	utilHB.setInteger("cpersona", cpersona);
      	utilHB.setString("cidioma", detail.getLanguage());
      	// fhasta at the default expiry keeps only comments still in force. Ordering by fingreso
      	// descending makes the newest comment number 0.
      	utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
      	return (List<Vcommentperson>)utilHB.getList(false);
  	}

	/**
	 * Upsert with the same rule as VerifyBalanceTeller: if any row exists, every row gets the five
	 * comment strings; otherwise one row is inserted with only these columns, and the balance
	 * columns are left for VerifyBalanceTeller to set.
	 */
	private void setMemberComentary(String descripcion,String texto,String fcaducidad,String cpersona,String tipoComentario) throws Exception {
  		// SE VERIFICA SI LA TEMPORAL ESTA VACIA PARA HACER UN INSERT SENO UN UPDATE
  	    final String SQL_QUERYTEMPORARY = "SELECT '1' FROM gtdatospersonacaja ";
  	    SQLQuery sqlq = Helper.getSession().createSQLQuery(SQL_QUERYTEMPORARY);
  	    List temporal = new ArrayList();
  	    temporal = sqlq.list();

  	    if (!temporal.isEmpty()){
  	    	// Update la temporal con los comentarios de la persona
  	    	final String SQL_UPDATETEMPORARY = "UPDATE gtdatospersonacaja " +
			   								   "SET MENSAJEDESCRIPCIONCOMENTARIO = :descripcion, " +
			   								   "MENSAJETEXTOCOMENTARIO = :texto, " +
			   								   "MENSAJEFECHACADUCIDAD = :fcaducidad, " +
			   								   "MENSAJECPERSONACOMENTARIO = :cpersona, " +
			   								   "MENSAJECTIPOPERSONACOMENTARIO  = :tipoComentario ";

  	    	SQLQuery sqlu = Helper.getSession().createSQLQuery(SQL_UPDATETEMPORARY);
			sqlu.setString("descripcion",descripcion);
  			sqlu.setString("texto",texto);
  			sqlu.setString("fcaducidad",fcaducidad);
  			sqlu.setString("cpersona",cpersona);
  			sqlu.setString("tipoComentario",tipoComentario);
  	        // Balance columns written by VerifyBalanceTeller are not touched by this update.
  	        sqlu.executeUpdate();
  	    } else {
  	    	// Insert a la temporal con los comentarios de la persona
  	    	final String SQL_INSERTTEMPORARY = "INSERT INTO gtdatospersonacaja (" +
  	    									   "MENSAJEDESCRIPCIONCOMENTARIO, " +
  	    									   "MENSAJETEXTOCOMENTARIO, " +
  	    									   "MENSAJEFECHACADUCIDAD, " +
  	    									   "MENSAJECPERSONACOMENTARIO, " +
  	    									   "MENSAJECTIPOPERSONACOMENTARIO) " +
  	    									   "VALUES(" +
  	    									   ":descripcion, " +
  	    									   ":texto, " +
  	    									   ":fcaducidad, " +
  	    									   ":cpersona, " +
  	    									   ":tipoComentario) ";

  	    	SQLQuery sqli = Helper.getSession().createSQLQuery(SQL_INSERTTEMPORARY);
			sqli.setString("descripcion",descripcion);
  			sqli.setString("texto",texto);
  			sqli.setString("fcaducidad",fcaducidad);
  			sqli.setString("cpersona", cpersona);
  			sqli.setString("tipoComentario",tipoComentario);
  	        sqli.executeUpdate();
  	    }

  	}
}
