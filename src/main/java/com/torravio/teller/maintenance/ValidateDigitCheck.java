package com.torravio.teller.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Validates the check digit of the check number.
 * @see com.torravio.processor.maintenance.MaintenanceCommand
 */
public class ValidateDigitCheck extends MaintenanceCommand
{
	private Integer factor10=12121212;

	public int generateDigit(int check)
	{
		int suma=0,digito=0,resto=-1,factor=-10;
		// Copia local de los pesos para que cada calculo empiece desde el inicio
		int pesos=factor10;
		while ( check>0)
		{
			digito=check%10*(pesos%10);
			if(digito >9)
			{
				suma=suma+digito/10+digito%10;
			}
			else
			{
				suma=suma+digito;
			}
			check=check/10;
			pesos=pesos/10;
		}
		if(suma%10==0)
		{
			resto=0;
		}
		else
		{
			while(resto<0)
			{
				factor=factor+10;
				resto=factor-suma;
			}
		}
		return resto;
	}

	public boolean validateDigit(int cheque)
	{
		int digito_verificador_cheque=cheque%10;
		int digito=generateDigit(cheque/10);
		return digito_verificador_cheque==digito;

	}

	/**
	 * Normal Execution
	 * @param pDetail Detail
	 * @return Detail object
	 */
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Table table=pDetail.findTableByName("TCUENTACHEQUESREMESAS");
		int cheque=Integer.parseInt((String) table.findRecordByNumber(0).findFieldByName("NUMEROCHEQUE").getValue());
		if(!validateDigit(cheque))
			throw new TorravioException("<*>","DIGITO DE CHEQUEO ERRADO");
		return pDetail;
	}

	/**
	 * Inverse Execution
	 * @param pDetail Detail
	 * @return Detail object
	 */
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return null;
	}

}
