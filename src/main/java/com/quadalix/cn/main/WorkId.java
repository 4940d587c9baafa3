/*
 * Names each shortcut on the work page; WorkInfoLogic.onGotActivity maps every constant to the
 * screen it opens.
 */
package com.quadalix.cn.main;

public enum WorkId {

	Work_Clue,
	Work_Cus,
	Work_Sale,
	Work_Con,
	Work_Payment,
	Work_Cot,
	Work_Seas,
	Work_Check,
	Work_Ranking,
	Work_Dynamic,
	Work_Report,
	Work_Notice,
	Work_Knowledge
}
