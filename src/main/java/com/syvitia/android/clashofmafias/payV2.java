/*
 * Handles in-app purchase setup and server verification of purchases, backed by a file queue for
 * retries. setIggID saves the user ID and starts BillingManager and other services with it. pay
 * posts a purchase onto the handler created in init. verifyPayment writes the signed data and
 * signature to a new cache file, then posts them to m_payUrl. It deletes the file on success and
 * starts autoPay on a background thread. autoPay resends every queued file and tracks the attempt
 * count stored inside each file.
 */
package com.syvitia.android.clashofmafias;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bill.BillingManager;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class payV2 {
    public static final String m_payUrl = "http://pay.example/api/verify_pay.php";
    /**
     * Cached user ID shared by getIggID, setIggID and postToPay. It is reloaded from preferences
     * when null or empty.
     */
    private static String m_IGGID_v2 = null;
	static final String TAG = "v2 iap";
	static col s_colPay = null;
	/**
	 * Created in init on the calling thread's looper, so pay runs its Runnable on that thread. pay
	 * throws if init has not run.
	 */
	private static Handler m_handler = null;
	
	/**
	 * Reads preferences only while the cache is null. It uses s_colPay, so init must have run.
	 */
	public static String getIggID(){
    	if(m_IGGID_v2 == null){
    		m_IGGID_v2 = getIggidFromFile(s_colPay);
    	}
		return m_IGGID_v2;
	}
	
	void init(col context){
		m_handler = new Handler();
		s_colPay = context;
	}
	
	void onDestoryV3(){
		BillingManager.getInstance().onDestory();
	}
	
	public static void setIggID(String iggid){
		// A null ID is ignored, leaving the cache and all services untouched. Otherwise the ID is
		// saved before any service is started with it.
		if(iggid != null){
			m_IGGID_v2 = iggid;
			writeIggid(s_colPay, iggid);
			Log.d(TAG, "setIggID seccess--------: " + m_IGGID_v2);
			col.postAdxData(iggid);//adx data
			col.startSponsorpay(iggid);
			ColNotify.registerNotify(iggid, "YOUR_GAME_ID");

			ColService.initNotifyFilePath();
			// 初始化billingManager
			BillingManager.getInstance().init(s_colPay, iggid);
			
			// tapjoyOfficeInit is called only when Build.DISPLAY does not contain this string.
			int nIndex = Build.DISPLAY.indexOf("乖乖熊");	
			if (nIndex < 0) {
				// tapjoy 
				col.tapjoyOfficeInit(iggid);
			}
		}
	}
	
	
	public static void pay(final String productId, final String iggid){
			m_handler.post(new Runnable() { public void run() {
				try{
					// Persists the given ID before each purchase, so postToPay can reload it from
					// preferences when the cache is empty.
					writeIggid(s_colPay, iggid);

					BillingManager.getInstance().purchase(s_colPay, productId, s_colPay);
				}
				catch(Exception e){
					// Failures are only logged. The caller gets no result because the work already
					// runs asynchronously.
					Log.e("pay", e.getMessage());
				}						
			} });
		
	}
	
	
    //************codes for V2 ------------------start------------------------------//

	public static final String IGGID_KEY_ID = "coliggid";
	private static String IGGID_FILE = "coliggidfile.xml";  
	private static String PAY_END = ".txt";
	private static String PAY_SPLIT = "&";
	/**
	 * Retry limit: a queued file whose stored attempt count has reached this value is deleted
	 * without another post.
	 */
	private static int ITRY_SUM = 10; 
	
    public static void starAutoPayByThread(final Context context){
    	new Thread(new Runnable(){
	        @Override
	        public void run() {
	    		autoPay(context);
	        }
    	}).start();
    }
	
	
    //提交支付验证，并启动自动补支付
    public static boolean verifyPayment(String signedData, String signature, Context context) {
    	// The file is written before posting, so a failed post still leaves the payment queued for
    	// autoPay.
    	String payPath = writePay(signedData, signature, context);
    	boolean payRes = postToPay(signedData, signature, context);
    	//1.payRes返回true，则从本地删除该支付文件
    	//2.如果payRes返回false，则表示支付失败，自动补支付会重新尝试此次支付
    	if(payRes){
    		CommonUtility.delFile(payPath);
    	}
    	
    	//start another thread to do autoPay
    	starAutoPayByThread(context);
    	
    	return payRes;
    }
    
    private static void writeIggid(Context context, String iggid){
    	PreferencesUtils.putString(context, IGGID_KEY_ID, iggid);
    }
    
	private static String getIggidFromFile(Context context) {

		String iggid = PreferencesUtils.getString(context, IGGID_KEY_ID);

		return iggid;
	}
    
  //写支付数据到文件
    private static String writePay(String signedData, String signature, Context context) {
    	// New files start with attempt count 0. For example, data "d" and signature "s" give the
    	// text "d&s&0".
    	String sTxt = getPayString(signedData, signature, 0);
    	
    	String sDir = getPayPath(context);    	
    	CommonUtility.mkDir(sDir);
    	 
        // A random UUID name keeps separate payments in separate files. On an IO error the method
        // returns null instead of the path.
        String sPath = sDir + "/" + UUID.randomUUID() + PAY_END;
       
		File aFIle = new File(sPath);
		
		try {
			if (!aFIle.exists()) {
				aFIle.createNewFile();
			}
			
			FileWriter fw = new FileWriter(aFIle, false);
			fw.write(sTxt);
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			sPath = null;
		}
		
		return sPath;
    }
    
    private static void autoPay(Context context) {
    	try{  
            String sPath = getPayPath(context);
          	    	
            // Stops if the directory cannot be made. The outer catch swallows any other failure,
            // so the background thread ends quietly.
            if(CommonUtility.mkDir(sPath) == false){
            	return;
            }
            File docPath = new File(sPath);  	
		
	    	//获得支付文件
	    	File[] files = docPath.listFiles(new FilenameFilter() { 
					@Override
					public boolean accept(File dir, String name) { 
						return name.endsWith(PAY_END); 
					} 
				} 
				);	
	    	
	    	//依次处理所有支付文件
	    	for (File eFile : files) {
	    		try{
	    			//读取post字符串
	    			String postTxt = CommonUtility.getFileText(eFile);
	    			// Fields are read in order: data, signature, attempt count. A file with fewer
	    			// than three fields or a non-numeric count throws and is deleted by the catch
	    			// below.
	    			String[] txtArr = postTxt.split(PAY_SPLIT);
	    			String signedData = txtArr[0];
	    			String signature = txtArr[1];
	    			int iTry = Integer.parseInt(txtArr[2]);
	    			
	    			//post给服务器补支付
	    			if(ITRY_SUM <= iTry){
	    				eFile.delete();
	    			}
	    			else{
	    				boolean bPost = postToPay(signedData, signature, context);
	    				
	    				//失败重新改写支付文件
	    				if(bPost == true){
	    					eFile.delete();
	    				}
	    				else{
	    					String sTxt = getPayString(signedData, signature, iTry+1);
	    					FileWriter fw = new FileWriter(eFile, false);
	    					fw.write(sTxt);
	        				fw.close();
	    				}
	    			}
	    			
	    		}catch(Exception e1){
           		 //删除文件
	    			eFile.delete();
	    			Log.e("try autoPay error", "for (File eFile : files) error"); 
	    		}         		     		                
	        } 
    	
    	}   catch(Exception e) {
        } 
    }   
    
    private static String getPayPath(Context context){
		// Queue files live under the app cache directory, which the system may clear, discarding
		// pending retries.
		String sDir = context.getCacheDir().getPath();
        return sDir+"/payfile";
    }
    
    private static boolean postToPay(String signedData, String signature, Context context) {
    	boolean isSuccess = false;
    	try{  	
    		
            // Falls back to preferences, so retries still carry the stored ID when the cache has
            // not been set in this process.
            if(m_IGGID_v2 == null || m_IGGID_v2.isEmpty()){
            	m_IGGID_v2 = getIggidFromFile(context);
            }
    		
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		
	        params.add(new BasicNameValuePair("gameid", "YOUR_GAME_ID"));
	        params.add(new BasicNameValuePair("signed_data", signedData));
	        params.add(new BasicNameValuePair("signature", signature));
	        params.add(new BasicNameValuePair("u_id", m_IGGID_v2));
	        HttpEntity formEntity = new UrlEncodedFormEntity(params);
	    	
	     	String sUrl = m_payUrl;

			HttpResponse response = CommonUtility.httpPostDo(sUrl, formEntity);
			
			// Success requires status 200 and a JSON body whose "code" parses to 0, 1 or 2. Any
			// other code or status, a missing entity or an exception returns false and leaves the
			// file queued.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// valid!  
			    HttpEntity entity = response.getEntity();  
			    if(entity != null){  
			        String entitystr = EntityUtils.toString(entity);   
		            JSONObject json = new JSONObject(entitystr);
		            int code = Integer.parseInt(json.getString("code"));
                    
		            if(code == 0 
		            	|| code == 1 
		            	|| code ==2){
		            	isSuccess = true;
		            }
			    } 				
			} else {
				// invalid!
			}
    		
        } catch(Exception e) {
        	Log.e("CrashHandler", "an error occured while sending file...", e);
        }
    	
    	return isSuccess;
    }
    
    private static String getPayString(String signedData, String signature, int iTry){
    	// Joins the fields with PAY_SPLIT, matching the split that autoPay applies when reading a
    	// file back.
    	return signedData + PAY_SPLIT+signature + PAY_SPLIT + String.valueOf(iTry); 
    }

}
