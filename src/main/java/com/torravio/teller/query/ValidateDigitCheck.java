/*
 * Checks a cheque number's last digit against a check digit computed from its remaining digits,
 * and reports the result in VALOR as 1 (valid) or 0 (invalid).
 */
package com.torravio.teller.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

/**
 * Valdiacion del digito verificador del cheque.
 */
public class ValidateDigitCheck  extends QueryCommand {

    /**             
     * Los factores que multiplican los digitos para hacer la transformacion.
     */             
    private Integer factor10=12121212;

    /**
     * Obtiene el digito verificado de un cheque
     */
    public int generateDigit(int check) {
        int suma = 0;
        int digito = 0;
        int resto = -1;
        int factor = -10;
        // copia local para no consumir los factores entre llamadas
        int factores = factor10;

        // Digits are taken from the right and weighted 2, 1, 2, 1... by the factor digits, and
        // two-digit products add their own digits. After eight digits factores is 0, so higher
        // digits add nothing. Example: 45 gives 5*2=10, counted as 1, then 4*1=4, so suma is 5.
        while (check > 0) {
            digito = (check % 10) * (factores % 10);
            if (digito > 9)
                suma += (digito / 10) + (digito % 10);
            else
                suma += digito;
            check = check / 10;
            factores = factores / 10;
        }
        if (suma % 10 == 0) {
            resto = 0;
        } else {
            // Otherwise resto is the distance up to the next multiple of ten: for suma 5 the loop
            // tries 0 (giving -5), then 10, and returns 5.
            while (resto < 0) {
                factor += 10;
                resto = factor - suma;
            }
        }
        return resto;
    }

    /**
     * Valida que el cheque sea correcto. 
     * @return true si es correcto el cheque, false de lo contrario.
     */
    public boolean validateDigit(int cheque) {
        // Example: cheque 455 splits into check digit 5 and body 45, whose computed digit is also
        // 5, so the cheque is valid.
        int digito_verificador_cheque = cheque % 10;
        int digito = generateDigit(cheque / 10);
        return digito_verificador_cheque == digito;
    }

    /**
     * Ejecuta una consulta
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // NUMEROCHEQUE must hold a numeric String within int range, otherwise parsing throws.
        int cheque = Integer.parseInt((String)pDetail.findFieldByName("NUMEROCHEQUE").getValue());
        if(! validateDigit(cheque)) {
            pDetail.findFieldByNameCreate("VALOR").setValue(0);
        } else {
            pDetail.findFieldByNameCreate("VALOR").setValue(1);
        }
        return pDetail;
    }

}
