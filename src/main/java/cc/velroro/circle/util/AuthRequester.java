/*
 * Runs the phone-number authentication steps as ProgressTasks bound to the owning activity:
 * requesting a verification code, checking it, and setting a password or registering. Each public
 * method builds a fresh task from its arguments and executes it. The task's doInBackground sends a
 * JSON body through CircleApi2 and returns the parsed Map, and its onPostExecute reads the
 * "result" and "text" entries. A "success" result goes to the Callback given to setCallback, if
 * one is set. Other outcomes become toasts or, for some code-request errors, a dialog that can
 * open another activity. The three callback methods match the three steps, so a caller can start
 * each step from the previous one's callback.
 */
package cc.velroro.circle.util;

import android.app.Activity;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.SimpleResultParser;
import cc.velroro.circle.parser.TypeResultParser;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.FindPasswordActivity;
import cc.velroro.circle.ui.RegisterActivity;

import com.velroro.utils.ui.ToastUtil;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

public final class AuthRequester {

    /**
     * Only successful responses reach these methods.
     */
    public interface Callback {

        /**
         * Receives the "type" entry read from the response, not the type that was sent.
         */
        void onCodeRequested(String type);

        /**
         * Receives back the reason that was passed to verifyCode.
         */
        void onCodeVerified(String reason);

        /**
         * Receives the reason passed to setPassword or register, plus the "userid" string from the
         * response.
         */
        void onPasswordSet(String reason, String userId);
    }

    /**
     * Used for URL building, toasts, dialogs and network calls, and passed to each task's
     * ProgressTask constructor.
     */
    private Activity activity;
    /**
     * Null until setCallback is called; each task checks it, so success results are dropped when
     * no callback is set.
     */
    private Callback callback;
    private final String registerReason;

    public AuthRequester(Activity activity){
        this.registerReason = "register";
        this.activity = activity;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Sends the number as "areaCode|number" together with reason and type; the outcome is handled
     * in GetCodeTask.onPostExecute.
     */
    public void requestCode(String number, String reason, String type, String areaCode) {
        GetCodeTask getCodeTask = new GetCodeTask(number, reason, type, areaCode);
        getCodeTask.execute();
    }

    /**
     * Here areaCode and number are joined with no separator: "86" and "5550100" become
     * "865550100", where the other requests send "86|5550100".
     */
    public void verifyCode(String number, String reason, String authcode, String areaCode) {
        CheckCodeTask checkCodeTask = new CheckCodeTask(number, reason, authcode, areaCode);
        checkCodeTask.execute();
    }

    /**
     * The argument order differs from requestCode and verifyCode: areaCode comes second and reason
     * third. Name and gender stay null.
     */
    public void setPassword(String number, String areaCode, String reason, String password) {
        SetPasswordTask setPasswordTask = new SetPasswordTask(number, areaCode, reason, password);
        setPasswordTask.execute();
    }

    /**
     * Sends the same request as setPassword. Name and gender go into the body only when reason
     * equals "register".
     */
    public void register(String number, String areaCode, String reason, String password, String name, String gender) {
        SetPasswordTask setPasswordTask = new SetPasswordTask(number, areaCode, reason, password, name, gender);
        setPasswordTask.execute();
    }

    /**
     * Checks an entered code against the server; the response is parsed by SimpleResultParser into
     * a Map.
     */
    private final class CheckCodeTask extends ProgressTask {

        private String number;
        private String reason;
        private String authcode;
        private String areaCode;

        @Override
        protected final Object doInBackground(Object[] params) {
            return sendCheckRequest();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The map is null when sendCheckRequest caught an exception, and that case shows a
            // generic retry toast.
            Map resultMap = (Map) result;
            super.onPostExecute(resultMap);
            if (resultMap != null) {
                String isSuccessful = (String) resultMap.get("result");
                String message = (String) resultMap.get("text");
                // Only the exact string "success" counts. Any other or missing "result" shows the
                // server's "text" as a toast.
                if ("success".equals(isSuccessful)) {
                    if (callback != null) {
                        callback.onCodeVerified(reason);
                    }
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.check_verificationcode_later, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(resultMap);
        }

        public CheckCodeTask(String number, String reason, String authcode, String areaCode) {
            super(AuthRequester.this.activity);
            this.number = number;
            this.reason = reason;
            this.authcode = authcode;
            this.areaCode = areaCode;
        }

        /**
         * An exception anywhere in here, from a JSON put or from the network call, is printed and
         * turns into a null return.
         */
        private Map<String,Object> sendCheckRequest() {
            Map<String,Object> map = null;
            try {
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("telnumber", areaCode + number);
                dataJsonObject.put("reason", reason);
                dataJsonObject.put("authcode", authcode);

                String url = UrlBuilder.appUrlFromResource(activity, R.string.check_verification_code_url);
                CircleRequest request = new CircleRequest(url, dataJsonObject, new SimpleResultParser());
                map = (Map<String,Object>) CircleApi2.executeRequest(activity, request);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }
    }

    /**
     * Requests a verification code. The response is parsed by TypeResultParser, and on success its
     * "type" entry is read.
     */
    final class GetCodeTask extends ProgressTask {

        /**
         * Left package-private and read by the anonymous dialog callbacks below, which pass them
         * as extras to the next screen.
         */
        String number;
        String areaCode;
        private String reason;
        private String type;

        @Override
        protected final Object doInBackground(Object[] params) {
            return sendGetCodeRequest();
        }

        @Override
        protected final void onPostExecute(Object transferData) {
            Map resultMap = (Map) transferData;
            super.onPostExecute(resultMap);
            // A null result shows nothing at all, unlike the check and set-password tasks, which
            // both toast in that case.
            if (resultMap != null) {
                String isSuccessful = (String) resultMap.get("result");
                String message = (String) resultMap.get("text");
                if ("success".equals(isSuccessful)) {
                    String type = (String) resultMap.get("type");
                    if (callback != null) {
                        callback.onCodeRequested(type);
                    }
                } else if(message != null){
                    // Precondition: "errno" must be present as an Integer, because it is unboxed
                    // directly into an int.
                    int error = (Integer) resultMap.get("errno");
                    // For errno -431 and -430 the server message is shown in a confirm dialog.
                    // Confirming opens RegisterActivity or FindPasswordActivity with "code" and
                    // "number" extras, then finishes the current activity.
                    if(error == -431){
                        new Lib_DialogUtil(activity,(CCMainApplication)activity.getApplication()).showNormalDialog(message, new Lib_DialogUtil.ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean isConfirm) {
                                if(isConfirm){
                                    Intent intent = new Intent(activity, RegisterActivity.class);
                                    intent.putExtra("code",areaCode);
                                    intent.putExtra("number",number);
                                    activity.startActivity(intent);
                                    // Finishing the activity takes it off the back stack, so Back
                                    // from the register screen does not return here.
                                    activity.finish();
                                }
                            }
                        });
                    }else if(error == -430 ){
                        new Lib_DialogUtil(activity,(CCMainApplication)activity.getApplication()).showNormalDialog(message, new Lib_DialogUtil.ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean isConfirm) {
                                if (isConfirm) {
                                    Intent intent = new Intent(activity, FindPasswordActivity.class);
                                    intent.putExtra("code",areaCode);
                                    intent.putExtra("number",number);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        });
                    }else if (error == -422) {
                        // For -422 the server text is ignored and the local message is shown
                        // instead.
                        Toast.makeText(activity, R.string.get_verificationcode_later, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other errno shows the server's own text.
                        if (resultMap.get("text") != null) {
                            Toast.makeText(activity, resultMap.get("text").toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.get_verificationcode_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(activity, R.string.get_verificationcode_later, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(resultMap);
            }
        }


        public GetCodeTask(String number, String reason, String type, String areaCode) {
            super(AuthRequester.this.activity);
            this.number = number;
            this.reason = reason;
            this.type = type;
            this.areaCode = areaCode;
        }

        private Map<String, Object> sendGetCodeRequest() {
            Map<String, Object> map = null;
            try {
                JSONObject dataJsonObject = new JSONObject();
                // Produces for example "86|5550100" from areaCode "86" and number "5550100".
                dataJsonObject.put("telnumber", areaCode + "|" + number);
                dataJsonObject.put("reason", reason);
                dataJsonObject.put("type", type);

                // This URL comes from authUrlFromResource; the check and set-password requests use
                // appUrlFromResource.
                String url = UrlBuilder.authUrlFromResource(activity, R.string.get_verification_code_url);
                CircleRequest request = new CircleRequest(url, dataJsonObject, new TypeResultParser());
                map = (Map<String, Object>) CircleApi2.executeRequest(activity, request);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

    }

    /**
     * Sets the password for a number, or creates an account when reason is "register". On success
     * the user id returned by the server goes to the callback.
     */
    private final class SetPasswordTask extends ProgressTask {

        private String phoneNumber;
        private String reason;
        private String password;
        private String areaCode;
        private String gender;
        private String name;

        @Override
        protected final Object doInBackground(Object[] notUse) {
            return sendSetPasswordRequest();
        }

        @Override
        protected final void onPostExecute(Object transferData) {
            Map resultMap = (Map) transferData;
            super.onPostExecute(resultMap);

            if (resultMap != null) {
                String isSuccessful = (String) resultMap.get("result");
                String message = (String) resultMap.get("text");
                if ("success".equals(isSuccessful)) {
                    // The parser must supply "userid" as a String, because it is cast directly.
                    String userId = (String) resultMap.get("userid");
                    if (callback != null) {
                        callback.onPasswordSet(reason, userId);
                    }
                } else {
                    ToastUtil.showShortToast(activity, message, Toast.LENGTH_SHORT);
                }
            } else {
                // A null map comes from an exception caught in sendSetPasswordRequest and shows
                // the set_password_failed text.
                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.set_password_failed), Toast.LENGTH_SHORT);
            }
        }

        public SetPasswordTask(String telnumber, String areaCode, String reason, String password) {
            super(AuthRequester.this.activity);
            this.phoneNumber = telnumber;
            this.reason = reason;
            this.password = password;
            this.areaCode = areaCode;
        }

        /**
         * Delegates to the four-argument constructor first, then adds the fields that only
         * registration uses.
         */
        public SetPasswordTask(String telnumber, String areaCode, String reason, String password, String name, String gender) {
            this(telnumber, areaCode, reason, password);
            this.name = name;
            this.gender = gender;
        }

        private Map<String,Object> sendSetPasswordRequest() {
            Map<String,Object> map = null;
            try {
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("telnumber", areaCode + "|" + phoneNumber);
                dataJsonObject.put("reason", reason);
                dataJsonObject.put("pwd", password);
                // Reason must be non-null here. When a null name or gender is passed to
                // JSONObject.put, org.json removes that key instead of storing null.
                if(reason.equals("register")){
                    dataJsonObject.put("name", name);
                    dataJsonObject.put("gender", gender);
                }
                String url = UrlBuilder.appUrlFromResource(activity, R.string.set_password_url);
                CircleRequest request = new CircleRequest(url, dataJsonObject, new SimpleResultParser());
                map = (Map<String,Object>)CircleApi2.executeRequest(activity, request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }
    }

}
