/*
 * Sends one XML POST to a SOAP-style web service on an AsyncTask background thread and reports the
 * outcome to a listener on the UI thread. The caller builds it with a context and a BaseWSControl,
 * may set an executor and a listener, then calls fetch with a flag and the request body; fetch
 * stores both and starts the task. onPreExecute signals the open connection. doInBackground builds
 * a fresh HttpClient, takes its headers from getHeader(flag), posts the body and keeps the reply
 * text in the result field. onPostExecute combines its status string with that field to choose the
 * done or error callback.
 */
package com.pribedor.placeapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Each instance carries exactly one request. AsyncTask lets a task be executed only once, so a
 * second fetch on the same instance throws IllegalStateException; create a new communicator per
 * call. The String type parameter is the status text passed from doInBackground to onPostExecute,
 * while the response body travels separately in the result field.
 */
public class WebServiceCommunicator extends AsyncTask<Void, Integer, String> {

    /**
     * Limit for establishing the connection, in milliseconds (15000 ms = 15 s), applied as
     * CONNECTION_TIMEOUT in doInBackground.
     */
    public static final int TIME_OUT = 15000;

    /**
     * Socket read limit in milliseconds (60000 ms = 60 s), applied as SO_TIMEOUT. It bounds each
     * wait for data once connected, not the whole exchange, so a slow but steady response can run
     * longer than 60 s in total.
     */
    public static final int SOCKET_TIME_OUT = 60000;

    protected Context context;
    /**
     * Optional. Every callback site checks it for null, so a task without a listener still sends
     * the request but reports nothing. It must be set before fetch to receive onConnectionOpen,
     * because onPreExecute runs as soon as the task is started.
     */
    private WebServiceCommunicatorListener listener;
    /**
     * Request body sent as the POST entity. fetch assigns it just before starting the task, and
     * doInBackground reads it on the background thread.
     */
    private String data;
    /**
     * Response body, written by doInBackground and read by onPostExecute. AsyncTask orders these
     * two steps, so the UI thread sees the background write. It stays null when no body text was
     * produced, and onPostExecute then reports an error even if the status is "OK".
     */
    private String result;

    /**
     * Selects the SOAPAction header in doInBackground and is passed back unchanged in every
     * listener callback, so a shared listener can tell which operation finished.
     */
    private WebServiceFlag flag;
    /**
     * Handed back as the first argument of every listener callback, identifying the control that
     * started this request.
     */
    private BaseWSControl mWSControl;

    /**
     * Null unless setExecutor is called; while it is null, fetch falls back to execute().
     */
    private Executor mExecutor;

    /**
     * Only stores the collaborators; no request is made until fetch is called.
     */
    public WebServiceCommunicator(Context context, BaseWSControl wsc){
        this.context = context;
        this.mWSControl = wsc;
    }

    //execute on executor
    public void setExecutor(Executor executor){
        // Takes effect only if called before fetch, because fetch reads this field at the moment
        // it starts the task.
        this.mExecutor = executor;
    }

    //affect the data to communicate and launch the task
    @SuppressLint("NewApi")
    public void fetch(WebServiceFlag flag, String data){
        // Both fields are assigned before the task starts because onPreExecute reads flag, and
        // doInBackground reads flag and data, once execution begins.
        this.data = data;
        this.flag = flag;
        // executeOnExecutor exists only from API 11 (Honeycomb), hence the suppressed NewApi lint
        // check; the version test keeps older devices on execute(). Example: on API 10 with an
        // executor set, the executor is ignored and execute() runs. On API 11+ with no executor,
        // execute() uses AsyncTask's default executor.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB && mExecutor != null){
            executeOnExecutor(mExecutor);
        }
        else{
            execute();
        }
    }

    /**
     * Runs on the UI thread before doInBackground, so onConnectionOpen always arrives ahead of the
     * done or error callback of the same run.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null){
            listener.onConnectionOpen(mWSControl, flag);
        }
    }

    /**
     * There is a single listener slot; a later call replaces the earlier listener.
     */
    public void setWebServiceCommuncatorListener(WebServiceCommunicatorListener listener){
        this.listener = listener;
    }

    /**
     * Runs on a background thread and returns a status string: "OK" only when the response body
     * was read, otherwise a short label for the exception caught. The body itself goes to the
     * result field. Every non-OK label leads to the same fixed error text in onPostExecute, so the
     * labels only tell the cases apart inside this method.
     */
    @Override
    protected String doInBackground(Void... arg0) {
        // A new client for each run, shut down in the finally block, so no connections are shared
        // between tasks.
        HttpClient httpclient = new DefaultHttpClient();
        // Forces HTTP/1.1 for the request; the next parameters set the timeouts and the content
        // charset.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIME_OUT);
        // UTF-8 becomes the client's default content charset, matching the encoding used for the
        // entity below.
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

        // Overwritten on every path that reaches the return, because each catch assigns its own
        // label.
        String message = "";

        // link
        String link = System.getProperty("placeservice.url", "https://placeservice.example/MobileApplication/PlaceServiceV8.asmx");

        // The endpoint comes from the placeservice.url system property when it is set, otherwise
        // from the built-in address. Every flag posts to this same URL; only the SOAPAction header
        // differs between operations.
        HttpPost httppost = new HttpPost(link);
        try {

            // Every enum constant has a branch in getHeader, so this array is null only when flag
            // is null.
            Header[] ress = getHeader(flag);

            // setHeaders replaces any headers already on the request with the given array.
            httppost.setHeaders(ress);

            // The body string is encoded to UTF-8 bytes, matching the charset declared in the
            // Content-Type header.
            StringEntity myEntity = new StringEntity(data,
                    HTTP.UTF_8);

            myEntity.setContentEncoding("utf-8");
            // The entity also carries its own Content-Type, with the same value as the one in the
            // header array.
            myEntity.setContentType(new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"));

            httppost.setEntity(myEntity);

            // Blocks until the status line and headers arrive or a timeout fires; connection
            // failures and timeouts surface as IOException subclasses caught below. The status
            // code is not examined, so any response whose body can be read leads to "OK", whatever
            // its status.
            HttpResponse response = httpclient.execute(httppost);
            try{

                // Reads the whole body into memory as one string. It decodes with the charset the
                // response declares, or with UTF-8 when none is declared.
                result = EntityUtils.toString(response.getEntity(),
                        HTTP.UTF_8);

            }catch (Exception ex){
                // the entity could not be read: report the failure without sending the request again
                httppost.abort();
                // Rethrown as IOException so the outer IOException handler reports it as no
                // connection. Only the original message is kept, not the original exception's type
                // or stack.
                throw new IOException(ex.getMessage());
            }

            // Reached only after the body has been read and stored in result.
            message = "OK";

        } catch (ClientProtocolException e) {
            // ClientProtocolException and SocketException both extend IOException, so their
            // handlers must come before the IOException handler. Java rejects a subclass catch
            // placed after the catch for its superclass.
            e.printStackTrace();

            message = "Unknown Protocol Used.";
        } catch (SocketException e) {
            e.printStackTrace();
            message = "Socket Exception";
        } catch (IOException e) {
            e.printStackTrace();
            message = "No connection to the server.";

        }catch (Exception e) {
            // Catch-all for runtime exceptions raised while building or sending the request, for
            // example inside the entity constructor.
            e.printStackTrace();
            message = "Unknown exception.";
        } finally {
            // Runs on every path, including success, and releases the client's connections. The
            // body has already been copied into result by then, so shutting down does not lose it.
            httpclient.getConnectionManager().shutdown();
        }
        // This string becomes the check argument of onPostExecute.
        return message;
    }


    /**
     * Runs on the UI thread after doInBackground; AsyncTask skips it for a cancelled task. Success
     * needs both the "OK" status and a non-null result. Example: status "OK" with result null
     * gives the error callback. The listener never sees the specific failure label, only the fixed
     * message below.
     */
    @Override
    protected void onPostExecute(String check) {
        // Writing "OK".equals(check) keeps a null check from throwing, where check.equals("OK")
        // would.
        if ("OK".equals(check) && result!=null){
            if (listener != null){
                listener.onConnectionDone(mWSControl, flag, result);
            }
        }else{
            if (listener != null){
                listener.onConnectionError(mWSControl, flag, "Cannot connect to server. Please check your connection.");
            }
        }
    }

    /**
     * Names the service operation a request targets. getHeader maps each constant to its
     * SOAPAction, and the constant is echoed in every listener callback. A new constant needs a
     * matching branch in getHeader; otherwise getHeader returns null for it.
     */
    public enum WebServiceFlag{
        GET_CONFIG,
        GET_CONFIG_LANGUAGE,
        GET_THEME_CATEGORY,
        GET_THEME,
        GET_ALL_THEME,
        GET_PLACE,
        GET_VERSION,
        GET_COUPON,
        GET_TRANSLATION,
        REGISTER_DEVICE,
        GET_STORE_CATEGORY,
        GET_STORE_SUB_CATEGORY,
        GET_STORE_ITEM,
        GET_PICTURE,
        GET_VIDEO,
        GET_EVENT,
        GET_ALERT_SETTINGS,
        SAVE_ALERT_SETTINGS,
        GET_LANGUAGE,
        GET_EVENT_CATEGORY,
        GET_EVENT_LANGUAGE,
        GET_EVENT_HOME,

        GET_NEWS,
        GET_NEWS_HOME,

        GET_COUNTRY,
        CREATE_CART_COMMAND,

        ADD_CART,
        VALIDATE_CART_COMMAND,
        VALIDATE_CART_COMMAND_NO_PAYPAL,

        LOGIN,

        GET_QRCODE,

        GET_PROFILE_CITY,
        REGISTER,

        //LOYALTY
        GET_LOYALTY_PROGRAM,
        GET_LOYALTY_GIFT,
        SCAN_MEMBER_CARD,
        BUY_MEMBER_CARD,
        GET_MEMBER_CARD,

        //SURVEY
        GET_SURVEY_LIST,
        GET_QUESTION_LIST,
        GET_QUESTION_ANSWER_LIST,
        GET_SURVEY_PARTICIPATE,

        SUBMIT_SURVEY_TEXT,
        SUBMIT_SURVEY_DATE,
        SUBMIT_SURVEY_ITEM,

        // annonceo
        ANNONCEO_GET_CITY_LIST,
        ANNONCEO_GET_THEME_LIST,
        ANNONCEO_GET_SUBTHEME_LIST,
        ANNONCEO_ADD_ANNONCEO,

        // REPORT
        GET_REPORT_TEXT,
        GET_REPORT_DATE,
        GET_REPORT_ITEM,

        // LOCK
        UNLOCK_APP,

        // ADS
        GET_ADS_THEMS,
        GET_ADS_SUBTHEMES,
        GET_ADS_LIST,
        GET_ADS_IMAGES,

        // gallery
        GET_GALLERY_CATS,
        GET_GALLERY_ITEMS,

        GET_MY_CONTACTS,

        GET_EVENT_NEWS_HOME,

        // notify
        GET_NOTIFY_THEMES,
        ADD_NOTIFY,

        //FORM
        GET_FORM_LIST,
        GET_FORM_QUESTION,
        GET_FORM_QUESTION_ITEM,
        SAVE_FORM,
        SAVE_FORM_TEXT,
        SAVE_FORM_DATE,
        SAVE_FORM_ITEM,
        SAVE_FORM_FILE,
        GET_MY_FORM_LIST,
        GET_FORM_RESPONSE,
        GET_FORM_RESPONSE_ITEMS,
        GET_FORM_EXCHANGE,
        SAVE_FORM_EXCHANGE,
        REMOVE_FORM,

        CHECK_CODE,

        UNLOCK_STORE,
    }

    // returns the SOAP headers of the flag, or null for a flag without a SOAP action
    public static Header[] getHeader(WebServiceFlag type){
        // Starts as null and stays null only when no branch matches. Every current constant has a
        // branch, so only a null type returns null.
        Header[] ress = null;

        // Each branch builds a new array, so every caller gets its own array. The first header
        // repeats the Content-Type that doInBackground also sets on the entity, and the second
        // names the operation. Comparing with == is correct for enum constants and does not throw
        // on a null type.
        if (type == WebServiceFlag.GET_THEME_CATEGORY){
            // The SOAPAction value is wrapped in escaped double quotes because SOAP 1.1 sends it
            // as a quoted URI string. Every branch follows this form, and a new branch should too.
            ress = new Header[] {
                    new BasicHeader("Content-Type",
                            "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetAppThemeList\"") };
        }
        else if (type == WebServiceFlag.GET_THEME){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetThemeListApplications\"") };
        }
        else if (type == WebServiceFlag.GET_PLACE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetPlacesPlace\"") };
        }
        else if (type == WebServiceFlag.GET_TRANSLATION){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetTraductionFile\"") };
        }
        else if (type == WebServiceFlag.GET_CONFIG){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetMainDatas\"") };
        }else if (type == WebServiceFlag.GET_CONFIG_LANGUAGE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetMainDatasLangue\"") };
        }

        else if (type == WebServiceFlag.REGISTER_DEVICE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationRegisterDevice\"") };
        }
        else if (type == WebServiceFlag.GET_COUPON){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetCoupon\"") };
        }
        else if (type == WebServiceFlag.GET_VERSION){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationIsUpdate\"") };
        }
        else if (type == WebServiceFlag.GET_STORE_CATEGORY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetThemeV2\"") };
        }
        else if (type == WebServiceFlag.GET_STORE_SUB_CATEGORY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetSubThemeV2\"") };
        }
        else if (type == WebServiceFlag.GET_STORE_ITEM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetItemV2\"") };
        }
        else if (type == WebServiceFlag.GET_PICTURE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetPictures\"") };
        }
        else if (type == WebServiceFlag.GET_VIDEO){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetVideo\"") };
        }
        else if (type == WebServiceFlag.GET_ALERT_SETTINGS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetAlertDevice\"") };
        }
        else if (type == WebServiceFlag.SAVE_ALERT_SETTINGS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationSaveAlertDevice\"") };
        }

        else if (type == WebServiceFlag.GET_LANGUAGE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetLangue\"") };
        }else if (type == WebServiceFlag.GET_EVENT_CATEGORY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetEventCategory\"") };
        }else if (type == WebServiceFlag.GET_EVENT){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetPlaceEvent\"") };
        }
        else if (type == WebServiceFlag.GET_EVENT_LANGUAGE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetEventLanguage\"") };
        }else if (type == WebServiceFlag.GET_ALL_THEME){
            // The action string need not echo its flag name, as in this branch, so find an
            // operation by its action string rather than by the flag.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetApplicationsV2\"") };
        }else if (type == WebServiceFlag.GET_NEWS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetNews\"") };
        }else if (type == WebServiceFlag.GET_NEWS_HOME){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetNewsHomeHome\"") };
        }
        else if (type == WebServiceFlag.GET_EVENT_HOME){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetEventHomeLangueHomeV2\"") };
        }else if (type == WebServiceFlag.GET_COUNTRY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationCountryList\"") };
        }else if (type == WebServiceFlag.CREATE_CART_COMMAND){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationCreateCommand\"") };
        }else if (type == WebServiceFlag.ADD_CART){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationCommandAddItem\"") };
        }else if (type == WebServiceFlag.VALIDATE_CART_COMMAND){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationValidateCommand\"") };
        }else if (type == WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL){
            // Differs from the previous branch only in the action string. Which of the two applies
            // is decided solely by the flag the caller passed to fetch.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationValidateCommandNoPaypal\"") };
        }else if (type == WebServiceFlag.LOGIN){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationLogIn\"") };
        }
        else if (type == WebServiceFlag.GET_QRCODE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetQRCODE\"") };
        }
        else if (type == WebServiceFlag.GET_PROFILE_CITY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetCity\"") };
        }
        else if (type == WebServiceFlag.REGISTER){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationUserRegister\"") };
        }
        // LOYALTY
        else if (type == WebServiceFlag.GET_LOYALTY_PROGRAM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationLoyaltyProgram\"") };
        }
        else if (type == WebServiceFlag.GET_LOYALTY_GIFT){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationLoyaltyGift\"") };
        }
        else if (type == WebServiceFlag.SCAN_MEMBER_CARD){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationScanMemberCard\"") };
        }

        else if (type == WebServiceFlag.BUY_MEMBER_CARD){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationBuyMemberCard\"") };
        }
        else if (type == WebServiceFlag.GET_MEMBER_CARD){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationMemberCardList\"") };
        }

        // SURVEY
        else if (type == WebServiceFlag.GET_SURVEY_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationSurveyList\"") };
        }
        else if (type == WebServiceFlag.GET_QUESTION_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationSurveyQuestion\"") };
        }
        else if (type == WebServiceFlag.GET_QUESTION_ANSWER_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationQuestionItem\"") };
        }

        else if (type == WebServiceFlag.GET_SURVEY_PARTICIPATE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationSurveyParticipate\"") };
        }

        else if (type == WebServiceFlag.SUBMIT_SURVEY_TEXT){
            // The survey submission branches use a shorter action prefix than most others; copy
            // the exact string when adding a neighbouring branch.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppSurveyText\"") };
        }
        else if (type == WebServiceFlag.SUBMIT_SURVEY_DATE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppSurveyDate\"") };
        }
        else if (type == WebServiceFlag.SUBMIT_SURVEY_ITEM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppSurveyItem\"") };
        }

        // annonceo
        else if (type == WebServiceFlag.ANNONCEO_GET_CITY_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationCityList\"") };
        }
        else if (type == WebServiceFlag.ANNONCEO_GET_THEME_LIST){
            // The ANNONCEO theme and subtheme lists use actions ending in Form. GET_ADS_THEMS and
            // GET_ADS_SUBTHEMES below use actions without that suffix, so the two groups reach
            // different operations.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAdsThemeListForm\"") };
        }

        else if (type == WebServiceFlag.ANNONCEO_GET_SUBTHEME_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAdsSubThemeListForm\"") };
        }

        else if (type == WebServiceFlag.ANNONCEO_ADD_ANNONCEO){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAddAnnonce\"") };
        }

        // report
        else if (type == WebServiceFlag.GET_REPORT_TEXT){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppReportResponseText\"") };
        }
        else if (type == WebServiceFlag.GET_REPORT_DATE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppReportResponseDate\"") };
        }
        else if (type == WebServiceFlag.GET_REPORT_ITEM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceAppReportResponseItem\"") };
        }

        // lock
        else if (type == WebServiceFlag.UNLOCK_APP){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationUnLock\"") };
        }

        // ads
        else if (type == WebServiceFlag.GET_ADS_THEMS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAdsThemeList\"") };
        }

        else if (type == WebServiceFlag.GET_ADS_SUBTHEMES){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAdsSubThemeList\"") };
        }

        else if (type == WebServiceFlag.GET_ADS_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAdsList\"") };
        }

        else if (type == WebServiceFlag.GET_ADS_IMAGES){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetAnnonceImage\"") };
        }

        // gallery
        else if (type == WebServiceFlag.GET_GALLERY_CATS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetGalleryPictures\"") };
        }
        else if (type == WebServiceFlag.GET_GALLERY_ITEMS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationPicturesForGetGallery\"") };
        }

        else if (type == WebServiceFlag.GET_MY_CONTACTS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetContact\"") };
        }

        else if (type == WebServiceFlag.GET_EVENT_NEWS_HOME){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetHomeEventNews\"") };
        }

        // notify
        else if (type == WebServiceFlag.GET_NOTIFY_THEMES){
            // Like the ANNONCEO lists, this theme list uses an action ending in Form.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationNotifyThemeListForm\"") };
        }
        else if (type == WebServiceFlag.ADD_NOTIFY){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationAddNotify\"") };
        }

        // form
        else if (type == WebServiceFlag.GET_FORM_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetFormList\"") };
        }
        else if (type == WebServiceFlag.GET_FORM_QUESTION){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormQuestion\"") };
        }
        else if (type == WebServiceFlag.GET_FORM_QUESTION_ITEM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormQuestionItem\"") };
        }
        else if (type == WebServiceFlag.SAVE_FORM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormSave\"") };
        }
        else if (type == WebServiceFlag.SAVE_FORM_TEXT){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormTextSave\"") };
        }
        else if (type == WebServiceFlag.SAVE_FORM_DATE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormDateSave\"") };
        }

        else if (type == WebServiceFlag.SAVE_FORM_ITEM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormItemSave\"") };
        }
        else if (type == WebServiceFlag.SAVE_FORM_FILE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormFileSave\"") };
        }
        else if (type == WebServiceFlag.GET_MY_FORM_LIST){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetMyFormList\"") };
        }
        else if (type == WebServiceFlag.GET_FORM_RESPONSE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormResponseListQuestion\"") };
        }
        else if (type == WebServiceFlag.GET_FORM_RESPONSE_ITEMS){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormResponseListQuestionItem\"") };
        }
        else if (type == WebServiceFlag.GET_FORM_EXCHANGE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormExchangeList\"") };
        }

        else if (type == WebServiceFlag.SAVE_FORM_EXCHANGE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormExchangeSave\"") };
        }

        else if (type == WebServiceFlag.REMOVE_FORM){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationFormRemove\"") };
        }

        else if (type == WebServiceFlag.CHECK_CODE){
            // CHECK_CODE is another branch whose action name does not follow its flag name.
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetDemo\"") };
        }
        else if (type == WebServiceFlag.UNLOCK_STORE){
            ress = new Header[] { new BasicHeader("Content-Type",
                    "text/xml; charset=utf-8"),
                    new BasicHeader(
                            "SOAPAction",
                            "\"http://tempuri.org/PlaceApplicationGetItemStoreUnlock\"") };
        }

        // doInBackground passes this array straight to setHeaders on the POST.
        return ress;
    }
}
