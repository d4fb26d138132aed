package com.evnoMex;

/**
 * 推送的信息
 */

class PushData
{
	/**
	 * Absolute push time in epoch seconds, compared with the current time in pushBeg.
	 */
	long   iPushTime; //秒
	String sPushTxt;
}
