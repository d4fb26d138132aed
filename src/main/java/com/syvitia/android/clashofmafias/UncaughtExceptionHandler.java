/*
 * Collects crash data and posts it as a Base64, form-encoded body to a fixed collection URL, using
 * AsyncTask jobs so the network work stays off the UI thread. There are two paths. sendCash zips a
 * native dump file, uploads it for a sample of calls, then keeps a ".bak" copy and deletes the
 * dump. sendErroreLog writes a text report with app and device details, gzips it and uploads it.
 * autoSendLog scans a fixed folder for ".dmp" files and queues one quiet task per file.
 * sendLogAndCash queues one task with a progress dialog, and that task ends the process when it
 * finishes.
 */
package com.syvitia.android.clashofmafias;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UncaughtExceptionHandler  {

    static final String m_bugUrl = "http://collect.example/bugcollect.php";
    /**
     * Only autoSendLog reads this, so setContext must run before it or its tasks get a null
     * context.
     */
    private Context mContext;

    public void setContext(Context context){
	
	mContext = context;
	
    }
    /**
     * isSucc picks the upload path in the task: 1 runs sendCash and any other value runs
     * sendErroreLog. The flag passed is false, so a dialog is shown and the process is killed when
     * the task ends.
     */
    public void sendLogAndCash(String patch,int isSucc, Context content)
	{
	    ProgressSendLogTask dwonTask = new ProgressSendLogTask();
	    dwonTask.setmStrInPath(patch, isSucc, false, content);
	    
	    dwonTask.execute();
	}
    /**
     * If the folder does not exist it is only created and nothing is sent. Any exception,
     * including a null file list, is swallowed.
     */
    public void autoSendLog()
	{
	    try
	    {
		File docPath = new File("/mnt/sdcard/external-sd");

		if (!docPath.exists())
		{
		    docPath.mkdirs();
		}
		else
		{

		    File[] files = docPath.listFiles(new FilenameFilter()
		    {

			@Override
			public boolean accept(File dir, String name)
			{
			    return (name.endsWith(".dmp"));
			}

		    });
		    for(File f :  files){
			
	    		ProgressSendLogTask dwonTask = new ProgressSendLogTask();
	    	        // The true flag runs the task with no dialog and no process kill, so many dump
	    	        // files can be sent quietly in turn.
	    	        dwonTask.setmStrInPath(f.getPath(), 1, true, mContext);
	    		dwonTask.execute();
		    	
		    }

		    

		}
	    }
	    catch (Exception e)
	    {

	    }

	}

    /**
     * A null context or unmounted external storage kills the process at once, before any report is
     * built. Failures inside are logged or ignored and never thrown.
     */
    private static void sendCash( String patch,
	    Context content)
    {

	try
	{
	    StringBuilder reportText = new StringBuilder();

	    if (patch == null)
	    {
		// The replacement text is then used both as the report line and as the path handed to
		// FileHelp.ZipFolder.
		patch = "ndk crash";
	    }

	    if (content == null)
	    {
		android.os.Process.killProcess(android.os.Process.myPid());

	    }
	    else if (!Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED))
	    {
		android.os.Process.killProcess(android.os.Process.myPid());
	    }
	    else
	    {

		SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new Date());

		PackageInfo info = content
			.getPackageManager()
			.getPackageInfo(content.getPackageName(), 0);
		String versionInfo = info.versionName + " (" + info.versionCode
			+ ")";
		reportText.append(time).append("----------\n");
		reportText.append(String.format("Package:%s  Version:%s\n",
			content.getPackageName(), versionInfo));

		reportText.append("Model:").append(Build.MODEL).append("\n");
		reportText.append("Device:").append(Build.DEVICE).append("\n");
		reportText.append("Product:").append(Build.PRODUCT).append("\n");
		reportText.append("Manufacturer:")
			.append(Build.MANUFACTURER).append("\n");

		reportText.append("Version:")
			.append(Build.VERSION.RELEASE).append("\n");
		// The report text is only logged; the upload carries the zipped dump, not this text.
		reportText.append(patch).append("\n");

		try
		{
		    String fileNameZip = "live_crash.zip";

		    String path = "/mnt/sdcard/external-sd";
		    Log.e("app crash", reportText.toString());

		    File parent = new File(path);

		    if (!parent.exists())
		    {
			parent.mkdirs();
		    }

		    // The archive path is the folder string joined straight to the archive name.
		    FileHelp.ZipFolder(patch, path + fileNameZip);

		    FileInputStream reader = new FileInputStream(path
			    + fileNameZip);

		    // The whole archive is read into memory, sized by available(), then Base64-encoded
		    // into the "b_info" field.
		    int lenth = reader.available();

		    byte[] buffler = new byte[lenth];
		    new DataInputStream(reader).readFully(buffler);
		    reader.close();

		    TelephonyManager tm = (TelephonyManager) content
			    .getSystemService(Context.TELEPHONY_SERVICE);

		    HttpClient client = new DefaultHttpClient();
		    HttpPost post = new HttpPost(m_bugUrl);

		    List<NameValuePair> params = new ArrayList<NameValuePair>();

		    params.add(new BasicNameValuePair("g_id", "YOUR_GAME_ID"));
		    params.add(new BasicNameValuePair("b_title",
			    info.versionName));
		    Log.d("info.versionName is ---------", info.versionName);
		    // The device identifier from TelephonyManager is sent in the "b_note" field.
		    params.add(new BasicNameValuePair("b_note", tm
			    .getDeviceId()));
		    String encode_str = Base64.encodeToString(buffler,
			    Base64.DEFAULT);
		    params.add(new BasicNameValuePair("b_info", encode_str));

		    HttpEntity entity = new UrlEncodedFormEntity(params);

		    post.setEntity(entity);

		    // Only a sample of the dumps is uploaded; the rest are just archived
		    if ((System.currentTimeMillis() % 1024) < 170)
		    {
		    // currentTimeMillis() % 1024 falls in 0..1023, so 170 of 1024 values upload, about
		    // 16.6% of calls. A sampled upload that fails or returns a status other than 200 keeps
		    // the dump, so a later autoSendLog run sends it again.
		    HttpResponse response = client.execute(post);

		    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		    {
			Log.d("dump push seccess ---------", "" + m_bugUrl);
			FileHelp.copyFile(patch, patch + ".bak");
			FileHelp.DeleteFile(patch);

		    }
		    }else{
			// A dump skipped by the sampling is still moved to ".bak" so it is not scanned again.
			FileHelp.copyFile(patch, patch + ".bak");
			FileHelp.DeleteFile(patch);
		    }
		    Log.d("dump push end ---------", "" + m_bugUrl);

		}
		catch (Exception e)
		{
		    Log.e("CrashHandler", "an error occured while writing file...",
			    e);
		}
	    }
	}
	catch (Exception e)
	{
	}

    }

    /**
     * Unlike sendCash, this always uploads and ignores the response. A null argument becomes the
     * text "ndk crash" instead of a file path.
     */
    public static void sendErroreLog(String patch,
	    Context content)
    {

	try
	{
	    StringBuilder reportText = new StringBuilder();
	    String message = null;

	    if (patch == null)
	    {
		message = "ndk crash";
	    }
	    else
	    {

		message = patch;
	    }

	    if (content == null)
	    {
		android.os.Process.killProcess(android.os.Process.myPid());

	    }
	    else if (!Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED))
	    {
		android.os.Process.killProcess(android.os.Process.myPid());
	    }
	    else
	    {

		SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new Date());

		PackageInfo info = content
			.getPackageManager()
			.getPackageInfo(content.getPackageName(), 0);
		String versionInfo = info.versionName + " (" + info.versionCode
			+ ")";
		reportText.append(time).append("----------\n");
		reportText.append(String.format("Package:%s  Version:%s\n",
			content.getPackageName(), versionInfo));

		reportText.append("Model:").append(Build.MODEL).append("\n");
		reportText.append("Device:").append(Build.DEVICE).append("\n");
		reportText.append("Product:").append(Build.PRODUCT).append("\n");
		reportText.append("Manufacturer:")
			.append(Build.MANUFACTURER).append("\n");

		reportText.append("Version:")
			.append(Build.VERSION.RELEASE).append("\n");
		reportText.append(message).append("\n");

		try
		{
		    String fileName = "live_crash.log";
		    String fileNameZip = "live_crash.gz";

		    // The report goes under <external storage>/data/<package>/debug/, and each call
		    // overwrites the same log and archive files.
		    String path = Environment.getExternalStorageDirectory()
			    .getPath()
			    + "/data/"
			    + content.getPackageName()
			    + "/debug/";
		    Log.e("app crash", reportText.toString());

		    File parent = new File(path);

		    if (!parent.exists())
		    {
			parent.mkdirs();
		    }

		    File crashFile = new File(path + fileName);
		    if (!crashFile.exists())
		    {
			crashFile.createNewFile();
		    }

		    // Passing false overwrites the file, so only the latest report is kept.
		    FileOutputStream fosout = new FileOutputStream(crashFile,
			    false);

		    fosout.write(reportText.toString().getBytes());
		    fosout.close();

		    BufferedReader in = new BufferedReader(
			    new InputStreamReader(
				    new FileInputStream(path + fileName), "UTF8"));

		    BufferedOutputStream out = new BufferedOutputStream(
			    new GZIPOutputStream(new FileOutputStream(path
				    + fileNameZip)));

		    int str;
		    // The log is read back as UTF-8 one char at a time, and each char is re-encoded to
		    // UTF-8 bytes before it enters the gzip stream.
		    while ((str = in.read()) != -1)
		    {
			out.write(String.valueOf((char) str).getBytes("UTF8"));
		    }

		    in.close();
		    // Closing the output here finishes the gzip trailer before the archive is read back
		    // for upload.
		    out.close();
		    FileInputStream reader = new FileInputStream(path
			    + fileNameZip);

		    int lenth = reader.available();

		    byte[] buffler = new byte[lenth];
		    new DataInputStream(reader).readFully(buffler);
		    reader.close();

		    TelephonyManager tm = (TelephonyManager) content
			    .getSystemService(Context.TELEPHONY_SERVICE);

		    HttpClient client = new DefaultHttpClient();
		    HttpPost post = new HttpPost(m_bugUrl);

		    List<NameValuePair> params = new ArrayList<NameValuePair>();

		    // The server receives the version code, device identifier, the fixed memo "java", the
		    // report time and the Base64 gzip data.
		    params.add(new BasicNameValuePair("version", info.versionCode
			    + ""));
		    params.add(new BasicNameValuePair("name", tm.getDeviceId()));
		    params.add(new BasicNameValuePair("memo", "java"));
		    params.add(new BasicNameValuePair("date", time));
		    String encode_str = Base64.encodeToString(buffler,
			    Base64.DEFAULT);
		    params.add(new BasicNameValuePair("data", encode_str));

		    HttpEntity entity = new UrlEncodedFormEntity(params);

		    post.setEntity(entity);

		    HttpResponse response = client.execute(post);

		    response.getStatusLine().getStatusCode();

		}
		catch (Exception e)
		{
		    Log.e("CrashHandler", "an error occured while writing file...",
			    e);
		}
	    }
	}
	catch (Exception e)
	{
	}

    }

    /**
     * Runs the whole report-and-upload on the calling thread.
     */
    public static void sendLog(String callStack, Context content)
    {
	sendErroreLog(callStack, content);
    }

    /**
     * An inner (non-static) task: each instance is set up through setmStrInPath before execute and
     * runs once.
     */
    public  class ProgressSendLogTask extends AsyncTask<Void, Integer, Integer>
    {
	private String mStrInPath;
	private Context mcontext = null;

	private ProgressDialog mDialog = null;
	private int mIsSucc = 0;
	/**
	 * When true, no dialog is shown and onPostExecute does nothing; when false, the finished task
	 * dismisses the dialog and kills the process.
	 */
	private boolean m_bIsBackFlag = false;
	public void setmStrInPath(String strInPath, int isSucc, boolean bFlag,
		Context context)
	{
	    mStrInPath = strInPath;
	    this.mcontext = context;
	    mIsSucc = isSucc;
	    m_bIsBackFlag = bFlag;
	}

	@Override
	protected void onPreExecute()
	{
	    
	    if (!m_bIsBackFlag)
	    {
		// Needs a non-null context that can show a dialog, since ProgressDialog.show is called on
		// the UI thread.
		mDialog = ProgressDialog.show(mcontext, mcontext.getResources().getString(R.string.chashTitle),
			       mcontext.getResources().getString(R.string.chashConten));
	    }
	}

	@Override
	protected Integer doInBackground(final Void... params)
	{
	    if(mIsSucc == 1 ){
		    sendCash(mStrInPath, mcontext);
		}else{
		    sendErroreLog(mStrInPath, mcontext);
		}

	    


	    // The result is always 1; onPostExecute does not read it.
	    return 1;
	}

	@Override
	protected void onProgressUpdate(final Integer... progresses)
	{
	}

	@Override
	protected void onPostExecute(final Integer result)
	{
	    if (mDialog != null)
	    {
		if (!m_bIsBackFlag)
		{
		    mDialog.dismiss();
		    // The kill happens only after the upload attempt in doInBackground has returned, so
		    // the report is tried first.
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	    }

	}
    }

}
