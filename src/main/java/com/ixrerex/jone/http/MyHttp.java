/*
 * Wraps the app's calls to one back-end service, returning each reply as a JSONObject. Most
 * request methods copy a URL template, replace its V_ placeholders with the caller's values, and
 * pass the result to post(), which sends the query part as a POST body through HttpUtil. Values a
 * user types go through param() so they survive being placed inside a JSON string that is itself
 * form-encoded, while tokens, ids and numbers are inserted as given. uploadLogo sends a file as
 * the raw request body with its details in the query. downFile hands a MyRunnable to a background
 * executor, which streams a GET response to disk and reports progress and the outcome through an
 * Android Handler.
 */
package com.ixrerex.jone.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.sample.widget.util.FileUtil;
import org.sample.widget.util.LogUtil;
import org.sample.widget.util.TimeUtil;

public class MyHttp {
	/**
	 * Every URL constant below begins with this address, joined to SERVICE_PORT as address:port.
	 */
	public static final String SERVICE_ADDRESS = "http://api.server.example";
	public static final String SERVICE_PORT = "8086";
	/**
	 * Placeholders are swapped with String.replace, which replaces every occurrence of the literal
	 * text, so a new placeholder must not be a substring of another one in the same template. The
	 * parameters value is a JSON object inside the query, so substituted text has to be legal both
	 * inside a JSON string and in a form-encoded query.
	 */
	public static final String URL_LOGIN = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=login&parameters={\"account\":\"V_ACCOUNT\",\"password\":\"V_PASSWORD\",\"source\":\"j1\"}&serviceName=userService&";
	public static final String URL_USER_REG = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=register&parameters={\"mobile\":\"V_MOBILE\",\"email\":\"V_EMAIL\",\"password\":\"V_PASSWORD\",\"type\":\"V_TYPE\",\"vaildCode\":\"V_VAILD_CODE\"}&serviceName=userService&";
	public static final String URL_FORGET_PASSWORD = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=resetPwd&parameters={\"account\":\"V_ACCOUNT\",\"vaildCode\":\"V_CODE\",\"newPwd\":\"V_NEW_PWD\"}&serviceName=userService&";
	public static final String URL_CHECK_CODE = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=isExistsAccount&parameters={\"vaildCode\"=\"V_CODE\",\"mobile\":\"\",\"email\":\"V_EMAIL\"}&serviceName=userService&";
	public static final String URL_GET_EMAIL_CODE = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=sendVaildCode&parameters={\"value\":\"V_EMAIL\",\"type\":\"V_TYPE\"}&serviceName=userService&";
	public static final String URL_GET_VERSION = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getAppVersion&parameters={\"id\":\"1\"}&serviceName=appVersionService&";
	public static final String URL_EDIT_PASSWORD = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=updatePwd&parameters={\"account\":\"V_ACCOUNT\",\"password\":\"V_OLD_PASSWORD\",\"newPwd\":\"V_NEW_PASSWORD\",\"token\":\"V_TOKEN\",\"source\":\"j1\"}&serviceName=userService&";
	public static final String URL_GET_BABY_LIST = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getBabyList&parameters={\"account\":\"V_ACCOUNT\",\"token\":\"V_TOKEN\",\"source\":\"j1\"}&serviceName=userService&";
	public static final String URL_ADD_BABY = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=savaBaby&parameters={\"account\":\"V_ACCOUNT\",\"nickname\":\"V_NICKNAME\",\"age\":\"V_AGE\",\"sex\":\"V_SEX\",\"birthday\":\"V_BIRTHDAY\",\"height\":\"V_HEIGHT\",\"weight\":\"V_WEIGHT\",\"token\":\"V_TOKEN\",\"source\":\"j1\",\"remark\":\"V_REMARK\"}&serviceName=userService&";
	public static final String URL_ADD_ALIPAY_ORDER_INFO = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=saveOrder&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"name\":\"V_NAME\",\"price\":\"V_PRICE\",\"orderInfo\":\"V_ORDER_INFO\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=orderService&";
	/**
	 * This template carries its fields as plain query parameters rather than a JSON object, which
	 * is why its caller encodes the account with URLEncoder alone instead of param().
	 */
	public static final String URL_ADD_WECHAT_ORDER_INFO = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/wxpay_topay.do?account=V_ACCOUNT&userId=V_USER_ID&name=V_NAME&price=V_PRICE&body=V_ORDER_INFO&source=j1&token=V_TOKEN";
	public static final String URL_GET_ORDER_LIST = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getOrderByUserId&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"state\":\"\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=orderService&";
	public static final String URL_GET_SMS_COUNT = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getSendCountByUserId&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=sendCountService&";
	public static final String URL_EDIT_BABY = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=updateBaby&parameters={\"account\":\"V_ACCOUNT\",\"id\":\"V_ID\",\"nickname\":\"V_NICKNAME\",\"age\":\"V_AGE\",\"sex\":\"V_SEX\",\"birthday\":\"V_BIRTHDAY\",\"height\":\"V_HEIGHT\",\"weight\":\"V_WEIGHT\",\"token\":\"V_TOKEN\",\"source\":\"j1\",\"remark\":\"V_REMARK\"}&serviceName=userService&";
	public static final String URL_DEL_BABY = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=deleteBabyById&parameters={\"account\":\"V_ACCOUNT\",\"source\":\"j1\",\"token\":\"V_TOKEN\",\"id\":\"V_ID\"}&serviceName=userService&";
	public static final String URL_SEND_WARNING_SMS = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=massTextingByMobile&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"temperature\":\"V_TEMPERATURE\",\"babyName\":\"V_BABY_NAME\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=smsMessageService&";
	public static final String URL_PEOPLE_LIST = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getSendNumberByUserId&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=sendNumberService&";
	public static final String URL_UNBIND_PEOPLE = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=deleteSendNumber&parameters={\"account\":\"V_ACCOUNT\",\"id\":\"V_ID\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=sendNumberService&";
	public static final String URL_BIND_PEOPLE = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=saveSendNumber&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"nickname\":\"V_NICKNAME\",\"number\":\"V_NUMBER\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=sendNumberService&";
	public static final String URL_EDIT_PEOPLE = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=updateSendNumber&parameters={\"account\":\"V_ACCOUNT\",\"nickname\":\"V_NICKNAME\",\"id\":\"V_PEOPLE_ID\",\"number\":\"V_NUMBER\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=sendNumberService&";
	public static final String URL_UPLOAD_DATA_TO_CLOUD = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=saveJOneData&parameters={\"account\":\"V_ACCOUNT\",\"babyId\":\"V_BABY_ID\",\"date\":\"V_DATE\",\"hour\":\"V_HOUR\",\"temperature\":\"V_TEMPERATURE\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=jOneDataService&";
	public static final String URL_EDIT_USER_INFO = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=updateUserDetails&parameters={\"account\":\"V_ACCOUNT\",\"udId\":\"V_UUID\",\"nickname\":\"V_NICKNAME\",\"age\":\"V_AGE\",\"sex\":\"V_SEX\",\"birthday\":\"V_BIRTHDAY\",\"height\":\"V_HEIGHT\",\"weight\":\"V_WEIGHT\",\"token\":\"V_TOKEN\",\"source\":\"j1\",\"remark\":\"\"}&serviceName=userService&";
	public static final String URL_DOWN_DATA_FROM_CLOUD = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getJOneDataByData&parameters={\"account\":\"V_ACCOUNT\",\"babyId\":\"V_BABY_ID\",\"date\":\"V_DATE\",\"source\":\"j1\",\"token\":\"V_TOKEN\"}&serviceName=jOneDataService&";
	public static final String URL_GET_PHOTO = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=getImageUrl&parameters={\"account\":\"V_ACCOUNT\",\"userId\":\"V_USER_ID\",\"imageId\":\"V_IMAGE_ID\",\"objectId\":\"V_OBJECT_ID\",\"token\":\"V_TOKEN\",\"source\":\"j1\"}&serviceName=imagesService&";
	public static final String URL_ADD_FEEDBACK_INFORMATION = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=saveFeedback&parameters={\"account\":\"V_ACCOUNT\",\"content\":\"V_CONTENT\",\"source\":\"j1\",\"token\":\"V_TOKEN&";
	public static final String URL_OTHER_REG = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/service_serviceAction.do?method=thirdPartyRegister&parameters={\"account\":\"V_ACCOUNT\",\"sex\":\"V_SEX\",\"password\":\"V_PASSWORD\",\"type\":\"V_TYPE\",\"nickname\":\"V_NICKNAME\",\"logo\":\"V_LOGO\"}&serviceName=userService&";
	
	/**
	 * Ends with '?' because uploadLogo appends its query directly after it.
	 */
	public static final String URL_UPLOAD_PHOTO = SERVICE_ADDRESS + ":" + SERVICE_PORT + "/upload_uploadFile.do?";
	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static MyHttp instance = null;  
      
    /**
     * Because the method is synchronized on MyHttp.class, every call holds the class lock; the
     * nested block takes the same lock again, and the second null check lets only the first caller
     * construct the instance.
     */
    public synchronized static MyHttp getInstance(){
        if(instance == null){  
            synchronized (MyHttp.class) {
                if(instance == null)
                	instance = new MyHttp();  
            }
        }  
        return instance;
    }
	    
	/**
	 * Private so instances come only from getInstance.
	 */
	private MyHttp(){}
	
	/**
	 * A value the user typed, as the content of a JSON string and URL-encoded (UTF-8), so that
	 * quotes, '&', '+', '%' and spaces arrive as part of the value.
	 */
	private static String param(String value) throws Exception{
		// Example: for a"b c, quote returns "a\"b c" with surrounding quotes; the substring drops
		// those two outer quotes, leaving a\"b c, and encoding gives a%5C%22b+c, so the server's
		// JSON parser sees the original text.
		String quoted = JSONObject.quote(value);
		return URLEncoder.encode(quoted.substring(1, quoted.length() - 1), "UTF-8");
	}
	
	/**
	 * Posts the query of url as a form: passwords and tokens travel in the body, not in the
	 * address that servers and proxies log.
	 */
	private static JSONObject post(String url) throws ConnectException, Exception{
		// Splits at the first '?', so any later '?' stays in the body. A URL with no '?' gives -1
		// here and substring(0, -1) throws StringIndexOutOfBoundsException; every template these
		// methods pass contains one.
		int query = url.indexOf('?');
		// Example: URL_GET_VERSION becomes the address ending in service_serviceAction.do, with
		// method=getAppVersion&parameters=... handed to HttpUtil.encode as the body.
		return HttpUtil.httpRequest(url.substring(0, query), "POST", HttpUtil.encode(url.substring(query + 1)));
	}
	
	public JSONObject login(String account, String password ) throws ConnectException, Exception{
		// Both user-typed values go through param(), so a password containing '&' or '"' cannot
		// end the field early.
		String url = URL_LOGIN.replace("V_ACCOUNT", param(account)).replace("V_PASSWORD", param(password));
		return post(url);
	}
	
	public JSONObject register(String account, String code, String password ) throws ConnectException, Exception{
		// The account is treated as an email unless Utils.isEmail rejects it, in which case it is
		// sent as a mobile number.
		boolean isEmailReg = true;
		String type = "iSeeCare";
		if(!Utils.isEmail(account))
			isEmailReg = false;
		// Exactly one of V_EMAIL and V_MOBILE receives the encoded account; the other becomes an
		// empty string, so the server sees one identifier and one blank field.
		String url = URL_USER_REG.replace("V_EMAIL", isEmailReg ? param(account):"").replace("V_MOBILE", isEmailReg ? "":param(account)).replace("V_PASSWORD", param(password)).replace("V_VAILD_CODE", param(code)).replace("V_TYPE", type);
		return post(url);
	}
	
	public JSONObject forgetPassword(String account, String password, String code ) throws ConnectException, Exception{
		// The code is encoded like the other inputs, although verification codes are usually
		// digits.
		String url = URL_FORGET_PASSWORD.replace("V_ACCOUNT", param(account)).replace("V_NEW_PWD", param(password)).replace("V_CODE", param(code));
		return post(url);
	}
	
	public JSONObject submitVerificationCode(String account, String code ) throws ConnectException, Exception{
		// The account always fills the email field. The template already holds an empty mobile
		// value, so the V_MOBILE replacement finds nothing to change.
		String url = URL_CHECK_CODE.replace("V_EMAIL", param(account)).replace("V_MOBILE", "").replace("V_CODE", param(code));
		return post(url);
	}
	
	public JSONObject getEmailCode(String email, String type ) throws ConnectException, Exception{
		// type is inserted without encoding, so callers must pass a value that needs no escaping.
		String url = URL_GET_EMAIL_CODE.replace("V_EMAIL", param(email)).replace("V_TYPE", type);
		return post(url);
	}
	
	public JSONObject getVersion() throws ConnectException, Exception{
		// The template has no placeholders, so it is posted unchanged.
		return post(URL_GET_VERSION);
	}
	
	public JSONObject editPassword(String account, String oldPassword, String newPassword, String token) throws ConnectException, Exception{
		// The old and new passwords fill separate placeholders whose names are not substrings of
		// each other, so the order of the two replacements does not matter.
		String url = URL_EDIT_PASSWORD.replace("V_ACCOUNT", param(account)).replace("V_OLD_PASSWORD", param(oldPassword)).replace("V_NEW_PASSWORD", param(newPassword)).replace("V_TOKEN", token);
		return post(url);
	}
	
	public JSONObject babyList(String account, String token) throws ConnectException, Exception{
		// The token is inserted as given, so it must already be safe inside the JSON string and
		// the query.
		String url = URL_GET_BABY_LIST.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token);
		return post(url);
	}
	
	/**
	 * Numbers become decimal text through +"" and need no encoding; birthday is turned into a date
	 * string by TimeUtil.getDateYMD.
	 */
	public JSONObject addBaby(String nickname, String account , int age, int gender, int birthday, int height, int weight, String token, String remark) throws ConnectException, Exception{
		// remark and token are inserted unencoded, unlike nickname and account.
		String url = URL_ADD_BABY.replace("V_ACCOUNT", param(account)).replace("V_NICKNAME", param(nickname)).
				   replace("V_AGE", age+"").
				   replace("V_SEX", gender+"").
				   replace("V_WEIGHT", weight+"").
				   replace("V_REMARK", remark).
				   replace("V_HEIGHT", height+"").
				   replace("V_TOKEN", token).
				   replace("V_BIRTHDAY", TimeUtil.getDateYMD(birthday));
		return post(url);
	}
	
	public JSONObject addAlipayOrderInfo(String userId, String account, String name, String price, String token, String orderInfo) throws ConnectException, Exception{
		// Only the account is encoded here; userId, name, price and orderInfo go in exactly as
		// passed.
		String url = URL_ADD_ALIPAY_ORDER_INFO.replace("V_ACCOUNT", param(account)).
				   replace("V_USER_ID", userId).
				   replace("V_NAME", name).
				   replace("V_PRICE", price).
				   replace("V_ORDER_INFO", orderInfo).
				   replace("V_TOKEN", token);
		return post(url);
	}
	
	public JSONObject addWeChatOrderInfo(String userId, String account, String name, String price, String token, String orderInfo) throws ConnectException, Exception{
		// URLEncoder alone is enough here because this template uses ordinary query parameters
		// with no JSON string around the value.
		String url = URL_ADD_WECHAT_ORDER_INFO.replace("V_ACCOUNT", URLEncoder.encode(account, "UTF-8")).
				   replace("V_USER_ID", userId).
				   replace("V_NAME", name).
				   replace("V_PRICE", price).
				   replace("V_ORDER_INFO", orderInfo).
				   replace("V_TOKEN", token);
		return post(url);
	}
	
	public JSONObject getOrderInfoList(String userId, String account, String token) throws ConnectException, Exception{
		// Same substitution pattern as getSmsCount, differing only in the template.
		String url = URL_GET_ORDER_LIST.replace("V_ACCOUNT", param(account)).
				   replace("V_USER_ID", userId).
				   replace("V_TOKEN", token);
		return post(url);
	}
	
	public JSONObject getSmsCount(String userId, String account, String token) throws ConnectException, Exception{
		String url = URL_GET_SMS_COUNT.replace("V_ACCOUNT", param(account)).
				   replace("V_USER_ID", userId).
				   replace("V_TOKEN", token);
		return post(url);
	}
	
	public JSONObject editBaby(String babyId, String nickname, String account , int age, int gender, int birthday, int height, int weight, String token, String remark) throws ConnectException, Exception{
		// V_ID is replaced first; the template contains it only once, in the id field.
		String url = URL_EDIT_BABY.replace("V_ID", babyId).replace("V_ACCOUNT", param(account)).replace("V_NICKNAME", param(nickname)).
				   replace("V_AGE", age+"").
				   replace("V_AGE", age+"").
				   replace("V_WEIGHT", weight+"").
				   replace("V_REMARK", remark).
				   replace("V_HEIGHT", height+"").
				   replace("V_TOKEN", token).
				   replace("V_SEX", gender+"").
				   replace("V_BIRTHDAY", TimeUtil.getDateYMD(birthday));
		return post(url);
	}
	
	public JSONObject delBaby(String account, String token, String babyId) throws ConnectException, Exception{
		// babyId fills V_ID as given, so it must be an id string that needs no escaping.
		String url = URL_DEL_BABY.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_ID", babyId);
		return post(url);
	}
	
	public JSONObject sendWarningSms(String account, String token, String userId, String babyName, String temperature) throws ConnectException, Exception{
		// The baby name and temperature are encoded because they can contain spaces or symbols;
		// userId and token are inserted as given.
		String url = URL_SEND_WARNING_SMS.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_USER_ID", userId).replace("V_BABY_NAME", param(babyName)).replace("V_TEMPERATURE", param(temperature));
		return post(url);
	}
	
	public JSONObject peopleList(String account, String token, String userId) throws ConnectException, Exception{
		// The same account, token and userId pattern as the other people-list calls.
		String url = URL_PEOPLE_LIST.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_USER_ID", userId);
		return post(url);
	}
	public JSONObject unbindPeople(String account, String token, String peopleId) throws ConnectException, Exception{
		// peopleId fills V_ID unencoded.
		String url = URL_UNBIND_PEOPLE.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_ID", peopleId);
		return post(url);
	}
	
	public JSONObject bindPeople(String account, String token, String userId, String nickname, String number) throws ConnectException, Exception{
		// The phone number and nickname are user-typed, so both go through param().
		String url = URL_BIND_PEOPLE.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_NUMBER", param(number)).
				replace("V_USER_ID", userId).replace("V_NICKNAME", param(nickname));
		return post(url);
	}
	
	public JSONObject editPeople(String account, String token, String peopleId, String nickname, String number) throws ConnectException, Exception{
		// Uses V_PEOPLE_ID rather than V_ID, which is a separate placeholder in this template.
		String url = URL_EDIT_PEOPLE.replace("V_ACCOUNT", param(account)).replace("V_TOKEN", token).replace("V_NUMBER", param(number)).
				replace("V_PEOPLE_ID", peopleId).replace("V_NICKNAME", param(nickname));
		return post(url);
	}
	
	public JSONObject uploadDataToCloud(String account, String token, TemperatureData temperatureData) throws ConnectException, Exception{
		// Both the date and the hour come from the same record time, so a reading is filed under
		// the day and hour it was taken; the temperature payload and baby id are inserted as
		// stored.
		String url = URL_UPLOAD_DATA_TO_CLOUD.replace("V_ACCOUNT", param(account)).
				replace("V_TOKEN", token).
				replace("V_DATE", TimeUtil.getDateYMD(temperatureData.getRcordTime())).
				replace("V_HOUR", TimeUtil.getHourOfDay(temperatureData.getRcordTime())+"").
				replace("V_TEMPERATURE", temperatureData.getDatas()).
				replace("V_BABY_ID", temperatureData.getBabyId());
		return post(url);
	}
	
	/**
	 * date is inserted as given, so the caller supplies it in the format the server expects.
	 */
	public JSONObject downDataFromCloud(String account, String token, String babyId, String date) throws ConnectException, Exception{
		String url = URL_DOWN_DATA_FROM_CLOUD.replace("V_ACCOUNT", param(account)).
				replace("V_TOKEN", token).
				replace("V_DATE", date).
				replace("V_BABY_ID", babyId);
		return post(url);
	}
	
	public JSONObject getLogoImage(String fileName,String account, String objectId, String token, String userId, String imageId, Handler mHandler, Context context) throws ConnectException, Exception{
		// Requests the image record for the given object and image ids and returns the JSON reply;
		// no file is written by this method.
		String url = URL_GET_PHOTO.replace("V_ACCOUNT", param(account)).
				replace("V_OBJECT_ID", objectId).
				replace("V_USER_ID", userId).
				replace("V_IMAGE_ID", imageId).
				replace("V_TOKEN", token);
		return post(url);
	}
	
	/**
	 * Downloads url in the background into fileName under the "file" directory,
	 * reporting progress and the result to mHandler.
	 * @param fileName
	 * @param url
	 * @param mHandler 
	 * @param context 
	 */
	public void downFile(String fileName, String url, Handler mHandler, Context context){
		// Returns immediately; the transfer, and every progress or result message, happens later
		// on the executor's thread.
		ExecutorServiceUtil.submit(new MyRunnable(url, fileName, mHandler));
	}

	public JSONObject uploadFile(String type, String objectId, String originalName,String userid,File file) throws ConnectException, Exception{
		// Example: originalName "avatar" is uploaded as avatar.jpg, whatever the file's real
		// format.
		return uploadLogo(type, objectId, originalName+".jpg",userid,file);
	}
	
	/**
	 * Posts the params and an optional file as a multipart form.
	 * @param url
	 * @param param
	 * @param file
	 * @return
	 */
	private JSONObject postForm(String url, Map<String, String> param, File file) throws ConnectException, Exception{
		// Each call builds its own client, so no connection state is shared between uploads.
		try {
			HttpPost post = new HttpPost(url);
			HttpClient client = new DefaultHttpClient();
			String BOUNDARY = "*****";
			
			// BROWSER_COMPATIBLE mode with a fixed boundary string; the charset argument is null,
			// and each text part supplies its own UTF-8 charset below.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, null);
			// A null or empty map simply adds no text parts.
			if(param != null && !param.isEmpty()){
				Set<String> keys = param.keySet();
				for(String key : keys){
					entity.addPart(key, new StringBody(param.get(key), Charset.forName("UTF-8")));
				}
			}
			// A missing or nonexistent file is skipped silently, and the form is sent with text
			// parts only.
			if(file != null && file.exists()){
				FileBody fileBody = new FileBody(file);
				entity.addPart("file", fileBody);
			}
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			// On any status other than 200 the buffer stays empty, so the JSONObject constructor
			// below throws a JSONException, which is logged and rethrown by the generic catch.
			if(stateCode == HttpStatus.SC_OK){
				HttpEntity result = response.getEntity();  
                if(result!=null){  
                    InputStream is = result.getContent();  
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));  
                    String tempLine;    
                    // readLine drops line breaks; a JSON reply still parses once its lines are
                    // joined.
                    while((tempLine = br.readLine())!=null){  
                        sb.append(tempLine);  
                    }  
                } 
			}
			// Aborting after the body has been read releases this request's connection.
			post.abort();
			return new JSONObject(sb.toString());
		} catch (ConnectException ce) {
			LogUtil.e("server connection timed out.");
			throw ce;
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("http request error:" + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Static, so it can be called without the singleton; uploadFile goes through it after adding
	 * the extension.
	 */
	public static JSONObject uploadLogo(String type, String objectId, String originalName,String userid,File file) throws ConnectException, Exception {
		HttpClient httpClient = new DefaultHttpClient();
		// Both timeouts are 60 * 1000 = 60000 ms: one for opening the connection and one for
		// waiting on data.
		httpClient.getParams().setParameter("http.connection.timeout",60 * 1000);
		httpClient.getParams().setParameter("http.socket.timeout", 60 * 1000);
		try {
 
			// The file bytes form the whole body, not a multipart form, so the name, type and
			// owner travel in the query.
			FileEntity entity = new FileEntity(file, "binary/octet-stream");
			// The query values are appended without encoding, so they must not contain '&', '=',
			// spaces or other reserved characters.
			String newUrl = URL_UPLOAD_PHOTO+"type="+type+"&objectId="+objectId+"&originalName="+originalName+"&userId="+userid;
			System.out.println(newUrl);
			HttpPost request = new HttpPost(newUrl);
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			// As in postForm, a non-200 reply leaves the buffer empty and the JSON parse below
			// throws.
			if(stateCode == HttpStatus.SC_OK){
				HttpEntity result = httpResponse.getEntity();
				if(result!=null){  
					InputStream is = result.getContent();  
					BufferedReader br = new BufferedReader(new InputStreamReader(is));  
					String tempLine;    
					while((tempLine = br.readLine())!=null){  
						sb.append(tempLine);  
					}  
				} 
			}
			return new JSONObject(sb.toString());
		}catch (ConnectException ce) {
			LogUtil.e("server connection timed out.");
			throw ce;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("http request error:" + e.getMessage());
			throw e;
		}finally{
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * An inner class, so each instance keeps a reference to the enclosing MyHttp.
	 */
	class MyRunnable implements Runnable{
		/**
		 * Source address, target file name under the "file" directory, and the optional receiver
		 * of progress messages.
		 */
		private String url;
		private String fileName;
		private Handler mHandler;
		
		public MyRunnable(String url,String fileName, Handler mHandler) {
			this.url = url;
			this.fileName=fileName;
			this.mHandler=mHandler;
		}
		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
	    	HttpGet get = new HttpGet(url);
	    	try {
	    		HttpResponse response = client.execute(get);
	    		int stateCode = response.getStatusLine().getStatusCode();
	    		// A non-200 status jumps straight to the catch block, which reports
	    		// EVENT_DOWN_FILE_ERROR without creating a file.
	    		if(stateCode != HttpStatus.SC_OK){
	    			throw new Exception();
	    		}
	    		
	    		HttpEntity entity = response.getEntity();
	    		// getContentLength returns -1 when the server sends no length; the final success
	    		// check treats that case separately.
	    		long length = entity.getContentLength();
	    		long count = 0;
		
		    	InputStream is = entity.getContent();
		    	FileOutputStream fileOutputStream = null;		    	
		    	Message msg;
		    	if (is != null) {					
	    			// The file goes into the directory FileUtil.GetPath("file") returns; an
	    			// existing file with the same name is overwritten.
	    			File file = new File(FileUtil.GetPath("file"),fileName);
	    			fileOutputStream = new FileOutputStream(file);	   					    		
		    		byte[] b = new byte[1024];
					int charb = 0;
					// Each read returns at most 1024 bytes, and count accumulates the total
					// written so far.
					while((charb = is.read(b)) != -1){						
						fileOutputStream.write(b, 0, charb);
						count += charb;
						// One message per chunk: arg1 is the expected length and arg2 the bytes so
						// far. Example: a 2500-byte body read as 1024, 1024 and 452 gives arg2
						// values of 1024, 2048 and 2500.
						if(mHandler!=null){
							msg = mHandler.obtainMessage();
							msg.what=CodeUtil.EVENT_DOWN_FILE_ING;
							msg.obj=fileName;
							// Both values are cast to int, so lengths above Integer.MAX_VALUE
							// would wrap in the message, while the long comparison at the end
							// still uses the full values.
							msg.arg1=(int)length;
							msg.arg2=(int)count;
							mHandler.sendMessage(msg);
						}
					}
				}
		    	
		    	fileOutputStream.flush();
	    		if(fileOutputStream != null){
	    			fileOutputStream.close();
	    		}
	    		// The final message reuses the file name in obj so the receiver can tell
	    		// concurrent downloads apart.
	    		if(mHandler!=null){
					msg = mHandler.obtainMessage();
					msg.obj=fileName;
					// -1: the server sent no length, and the stream ended normally
					if(length==count || length==-1){
						msg.what=CodeUtil.EVENT_DOWN_FILE_SUCCESS;
					}else{
						msg.what=CodeUtil.EVENT_DOWN_FILE_ERROR;
					}
					mHandler.sendMessage(msg);
				}
	    	} catch (Exception e) {     
				if(mHandler!=null){
					Message msg = mHandler.obtainMessage();
					msg.what=CodeUtil.EVENT_DOWN_FILE_ERROR;
					msg.obj=fileName;
					mHandler.sendMessage(msg);
				}
			}finally{
				// Runs on every path, so this download's client connections are released after
				// success or failure.
				client.getConnectionManager().shutdown();
			}
		}
	}
}
