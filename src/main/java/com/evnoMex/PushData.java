/*
 * One scheduled message: its fire time in epoch seconds, and its text.
 */
package com.evnoMex;

/**
 * 推送的信息
 */

public class PushData
{
	public long   iPushTime; //秒
	public String sPushTxt;
}
