/*
 * Builds JSON requests for a remote web API, hands them to a shared WSHandler, and turns each
 * reply into calls on an onWebApiCallBack. Most public API methods fill a JSONObject, often adding
 * the selected company's id and isOld flag, and pass it with an endpoint name to initWebApiCall.
 * That method adds ServerType, picks the base URL, sets the JSON and Bearer headers, shows the
 * caller's request dialog and posts the request. checkResponse then hides the dialog and routes
 * the reply to onSuccess, onRedirected, onFailed or onError. CRM calls take a separate form-data
 * path checked by checkCRMResponse, and file uploads go through initFormDataWebApiCall. The last
 * request body sits in the shared param field of the one instance handed out by getInstance.
 */
package com.Renvenix.MuApp.webapi;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.listener.OnWSCallback;
import com.Renvenix.MuApp.listener.onWebApiCallBack;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.SecurityHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in one shared instance: the WSHandler that sends requests, the SecurityHelper
 * used to sign them, and the body of the last request built.
 */
public class WebApiHandler implements ApiKey {

    private static final String TAG = "WebApiHandlerNew";

    /**
     * Created lazily by getInstance or replaced by init; every caller shares it, so the param
     * field below is shared too.
     */
    private static WebApiHandler mInstance;

    private WSHandler wsHandler;
    /**
     * Stays null if constructing SecurityHelper throws; getAuthorization then sends the signature
     * "NA" in place of a computed one.
     */
    private SecurityHelper securityHelper;

    private String companyId = "4";
    private String IOC = "2";

    /**
     * Holds the body of the most recent request; each API method overwrites it, and
     * crmInitWebApiCall reads it to decide whether to show the request dialog.
     */
    private JSONObject param;

    /**
     * Private so that instances come only through init and getInstance.
     */
    private WebApiHandler() {
        try {
            this.securityHelper = new SecurityHelper();
        } catch (Exception e) {
        }
        this.wsHandler = WSHandler.getmInstance();
    }

    //region API METHOD

    /**
     * Verify mobile number
     */
    public void verifyMobile(String mNumber, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Starts a fresh body so keys from an earlier call are not carried over; the device,
        // culture, app version and push ids all come from GlobalUtils.
        param = new JSONObject();
        param.put("MobileNo", mNumber);
        param.put("DeviceId", GlobalUtils.getInstance().getDeviceId());
        param.put("CultureId", GlobalUtils.getInstance().getCultureId());
        // This ApiVersion value matches the x-apiversion header that initWebApiCall sets on the
        // request.
        param.put("ApiVersion", "1.0.1");
        param.put("AppVersion", GlobalUtils.getInstance().getAppVersionName());
        // APPType and APPPlatForm are the same fixed strings that verifyOTP and getAPIUrl send.
        param.put("APPType", "4");
        param.put("APPPlatForm", "3");
        param.put("OSVersion", Build.VERSION.RELEASE);
        param.put("screenresolution", Build.VERSION.RELEASE);
        param.put("model", android.os.Build.MODEL);
        param.put("PushNotificationId", GlobalUtils.getInstance().getFCMId());

        // Width and height stay 0 on versions below HONEYCOMB_MR2, so the server then receives "0
        // * 0".
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Needs a base activity in GlobalUtils; a null one would throw a NullPointerException
            // here before any request is sent.
            Display display = GlobalUtils.getInstance().getBaseActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // From JELLY_BEAN_MR1 on, getRealSize reports the full display including system bars;
            // older versions use getSize, which leaves out decor areas, so the same screen can
            // report a smaller height there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            width = size.x;
            height = size.y;
        }
        // Formatted as width, space, star, space, height: a 1080 by 2340 display gives "1080 *
        // 2340".
        param.put("screenresolution", width + " * " + height);
        // The false flag leaves out the Authorization header, so no token is read for this call.
        initWebApiCall(param, reqCode, back, "ValidateMobileNo", false);

    }

    /**
     * Verify OTP number
     */
    public void verifyOTP(String mNumber, String OTP, int userType, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Builds a fresh body; unlike the other fields, UserType is nested inside a RequestData
        // object, e.g. {"MobileNo":..., "OTP":..., "RequestData":{"UserType":2}}.
        param = new JSONObject();
        param.put("MobileNo", mNumber);
        param.put("OTP", OTP);
        param.put("CultureId", GlobalUtils.getInstance().getCultureId());
        param.put("DeviceId", GlobalUtils.getInstance().getDeviceId());
        param.put("ApiVersion", "1.0.1");
        param.put("AppVersion", GlobalUtils.getInstance().getAppVersionName());
        param.put("APPType", "4");
        param.put("APPPlatForm", "3");

        JSONObject data = new JSONObject();
        data.put("UserType", userType);
        param.put("RequestData", data);

        // Also sent without Authorization; the endpoint name differs from the method name.
        initWebApiCall(param, reqCode, back, "RegisterMobileNo", false);
    }

    /**
     * Retrieve companies by user
     */
    public void getCompany(final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Only the user type is sent by the caller; the four-argument initWebApiCall adds
        // ServerType and an Authorization header.
        param = new JSONObject();
        param.put("UserType", GlobalUtils.getInstance().getUserType());
        initWebApiCall(param, reqCode, back, "GetCompany");
    }

    public void getAPIUrl(final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Sends the same version and app-type values as the two mobile-number calls, but unlike
        // them it carries a token.
        param = new JSONObject();
        param.put("ApiVersion", "1.0.1");
        param.put("AppVersion", GlobalUtils.getInstance().getAppVersionName());
        param.put("APPType", "4");
        param.put("APPPlatForm", "3");
        initWebApiCall(param, reqCode, back, "GetAPIUrlAsync");
    }

    /**
     * Retriever society list
     */
    public void GetSocietyList(final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = new JSONObject();
        // Needs a selected company in GlobalUtils; its id and isOld values go out as CompanyId and
        // IOC, the pair that most calls below add.
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetSocietyList");
    }

    /**
     * API METHOD
     * */
    public void GetSocietyDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // CompanyId and IOC are put straight into the caller's JSONObject, so the object passed in
        // gains those keys too, and any values it already held for them are replaced.
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetSocietyDetail");
    }

    /**
     * API METHOD
     * */
    public void GetClosingStock(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetClosingStock");
    }

    /**
     * API METHOD
     * */
    public void GetClosingCash(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetClosingCash");
    }

    /**
     * API METHOD
     * */
    public void GetClosingCashChart(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetClosingCashChart");
    }

    /**
     * API METHOD
     * */
    public void GetSocietyWiseMilkEdit(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetSocietyWiseMilkEdit");
    }

    /**
     * API METHOD
     * */
    public void GetSocietyWiseLiveMilkCollection(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetSocietyWiseLiveMilkCollection");
    }

    /**
     * API METHOD
     * */
    public void GetLocalSalesData(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetLocalSalesData");
    }

    /**
     * API METHOD
     * */
    public void GetTruckSheetPendingReport(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetTruckSheetPendingReport");
    }

    /**
     * API METHOD
     * */
    public void GetFarmerLedgerReport(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetFarmerLedgerReport");
    }

    /**
     * API METHOD
     * */
    public void GetSocietyWiseLiveMilkCollectionChart(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        // Requests go to GetDataForSocietyWiseLiveMilkCollectionChart, not to an endpoint named
        // after this method.
        initWebApiCall(param, reqCode, back, "GetDataForSocietyWiseLiveMilkCollectionChart");
    }

    /**
     * API METHOD
     * */
    public void GetLiveMilkCollection(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetLiveMilkCollection");
    }

    /**
     * API METHOD
     * */
    public void GetRealTimeMilkCollection(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetRealTimeMilkCollection");
    }

    /**
     * API METHOD
     * */
    public void GetLiveMilkCollectionGraphData(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetLiveMilkCollectionGraphData");
    }

    /**
     * API METHOD
     * */
    public void GetAllNotification(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Sends the caller's body as given, without CompanyId or IOC; ServerType is still added in
        // initWebApiCall, and a null Param becomes an empty object there.
        param = Param;
        initWebApiCall(param, reqCode, back, "GetAllNotification");
    }

    /**
     * API METHOD
     * */
    public void GetNotificationDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        initWebApiCall(param, reqCode, back, "GetNotificationDetail");
    }

    /**
     * API Method
     * */
    public void GetTicketNotificationDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Like the notification calls, this adds no company fields.
        param = Param;
        initWebApiCall(param, reqCode, back, "GetTicketNotificationDetail");
    }

    /**
     * API Method
     * */
    public void GetAllTickets(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Each ticket call adds the company pair to the caller's body before posting it with a
        // token.
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetAllTickets");
    }

    /**
     * API Method
     * */
    public void GetTicketDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetTicketDetail");
    }

    /**
     * API Method
     * */
    public void UpdateTicketDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "UpdateTicketDetail");
    }

    public void AddAttendanceDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        // No company fields are added here; the caller's body goes out with only ServerType added.
        param = Param;
        initWebApiCall(param, reqCode, back, "AddAttendanceDetail");
    }

    /**
     * The file is sent under the form key "UploadImage" to the endpoint of the same name, with a
     * token. A missing or empty file ends in onFailed and no request is made. Unlike the JSON
     * calls, no ServerType or company fields are added.
     */
    public void UploadAttachment(File file, JSONObject Param, final int reqCode, final onWebApiCallBack back) {
        param = Param;
        initFormDataWebApiCall("UploadImage", file, Param, reqCode, back, "UploadImage", true);
    }

    public void RemoveSession(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "RemoveSession");
    }

    /**
     * Builds its own body, so only CompanyId, IOC and the ServerType added later are sent.
     */
    public void GetDashboardData(final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = new JSONObject();
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetDashboardData");
    }

    public void GetChartdata(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetChartdata");
    }

    public void GetOfflineSocietyList(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetOfflineSocietyList");
    }

    public void GetFarmerDetailGenderWise(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetFarmerDetailGenderWise");
    }

    public void GetFarmerByGenderAndItemWise(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetFarmerByGenderAndItemWise");
    }

    public void GetFarmerDetailByFarmer(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetFarmerDetailByFarmer");
    }

    public void GetNearBySocietyList(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetNearBySocietyList");
    }

    /**
     * The SocietyId taken from the argument replaces any SocietyId already present in Param.
     */
    public void GetSocietyDetailBySocietyId(int societyId, JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("SocietyId", societyId);
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetSocietyDetailBySocietyId");
    }

    /**
     * The unregistered-farmer calls add CompanyId but not IOC.
     */
    public void GetUnRegisterFarmerCount(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        initWebApiCall(param, reqCode, back, "GetUnRegisterFarmerCount");
    }

    public void GetUnRegisterFarmerList(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        initWebApiCall(param, reqCode, back, "GetUnRegisterFarmerList");
    }

    public void GetUnRegisterFarmerDetail(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        initWebApiCall(param, reqCode, back, "GetUnRegisterFarmerDetail");
    }

    /**
     * Posts to UpdateUnRegisterFarmerDetailStatus, a name that differs from the method's.
     */
    public void updateFarmerStatusApprovedOrRejected(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        initWebApiCall(param, reqCode, back, "UpdateUnRegisterFarmerDetailStatus");
    }

    public void GetLiveMilkCollectionSummary(JSONObject Param, final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = Param;
        param.put("CompanyId", GlobalUtils.getInstance().getSelectedCompany().id);
        param.put("IOC", GlobalUtils.getInstance().getSelectedCompany().isOld);
        initWebApiCall(param, reqCode, back, "GetLiveMilkCollectionSummary");
    }

    public void GetCRMCallInfo(JSONObject Param, int reqCode, final onWebApiCallBack back) {

        param = Param;
        // The CRM host comes from the mu.crm.url system property, falling back to a fixed default.
        // The page name is appended directly, so a configured value must end with "/". No headers,
        // ServerType or token are set on this request.
        String url = System.getProperty("mu.crm.url", "https://crm.vendor.example/iCRMMUAPI/") + "CRMCallInfo.aspx";

        PSRequest request = new PSRequest(url);
        request.setParam(param);
        request.setRequestCode(reqCode);
        // Sent as form data through crmInitWebApiCall and read by checkCRMResponse, which expects
        // a status field and a result array in the reply.
        crmInitWebApiCall(request, back);
    }

    public void GetCRMCallDetail(JSONObject Param, int reqCode, final onWebApiCallBack back) {

        param = Param;
        // Follows the same path as GetCRMCallInfo, to a different page on the same host.
        String url = System.getProperty("mu.crm.url", "https://crm.vendor.example/iCRMMUAPI/") + "CRMCallsDetails.aspx";
        PSRequest request = new PSRequest(url);
        request.setParam(param);
        request.setRequestCode(reqCode);
        crmInitWebApiCall(request, back);
    }

    /**
     * API METHOD
     * */
    public void GetVersionDetail(final int reqCode, final onWebApiCallBack back) throws JSONException {
        // Empty body: only ServerType is sent, together with a token.
        param = new JSONObject();
        initWebApiCall(param, reqCode, back, "GetVersionDetail");
    }

    /**
     * API METHOD
     * */
    public void GetNotificationCount(final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = new JSONObject();
        initWebApiCall(param, reqCode, back, "GetNotificationCount");
    }

    public void Logout(final int reqCode, final onWebApiCallBack back) throws JSONException {
        param = new JSONObject();
        initWebApiCall(param, reqCode, back, "Logout");
    }

    //endregion

    //region private method
    private PSRequest initWebApiCall(JSONObject param, final int reqCode, final onWebApiCallBack back, String end_point) throws JSONException {
        // Default overload: every call that goes through it carries an Authorization header.
        return initWebApiCall(param, reqCode, back, end_point, true);
    }

    private PSRequest initWebApiCall(JSONObject param, final int reqCode, final onWebApiCallBack back, String end_point, boolean needToken) throws JSONException {

        // update request param and validate request
        this.param = param;
        // A null body becomes an empty object so that ServerType can still be added.
        if (this.param == null)
            this.param = new JSONObject();
        // ServerType is added to every JSON-path request and overrides any ServerType the caller
        // set.
        this.param.put("ServerType", GlobalUtils.getInstance().getServerType());

        // From here on, the bare name param means the method argument, which shadows the field. A
        // null argument turns on the default-param flag and suppresses the request dialog, while
        // the body actually sent is the non-null field.
        PSRequest request;
        // Generating request
        if (!TextUtils.isEmpty(GlobalUtils.getInstance().getAPIBaseUrl())) {
            // end_point is appended with no separator, so a configured base URL must end with "/".
            // When none is set, the fixed host is used, unless the mu.api.url setting names another.
            request = new PSRequest(GlobalUtils.getInstance().getAPIBaseUrl() + end_point);
        } else {
            request = new PSRequest(System.getProperty("mu.api.url", "https://mu.dairy.example/mu/") + end_point);
        }

        // Add header and other params in request
        request.setAddDefaultParam(param == null);
        request.setRequestCode(reqCode);
        // The field, which is never null at this point, is the body that gets sent.
        request.setParam(this.param);

        Map<String, String> header = new HashMap<>();
        // Content-Type and x-apiversion go on every JSON-path request. The Authorization value is
        // "Bearer " plus the string from getAuthorization, rebuilt with a new nonce on each call.
        header.put("Content-Type", "application/json");
        header.put("x-apiversion", "1.0.1");
        if (needToken)
            header.put("Authorization", "Bearer " + getAuthorization());

        request.setHeader(header);

        // The dialog is shown only when the caller passed both a body and a callback;
        // checkResponse hides it for the same request code whatever the reply turns out to be.
        if (param != null && back != null)
            back.onToggleRequestDialog(true, request.getRequestCode());

        // call webservice request
        this.wsHandler.postRequest(request, new OnWSCallback() {
            // Runs when WSHandler delivers the reply; all routing to the callback happens in
            // checkResponse.
            @Override
            public void onCallBack(PSResponse response) {
                try {
                    checkResponse(response, back);
                } catch (Exception e) {
                }
            }
        });

        // Returned to the overload's callers; the public API methods ignore it.
        return request;
    }

    private PSRequest initFormDataWebApiCall(String key, File file, JSONObject param, final int reqCode, final onWebApiCallBack back, String end_point, boolean needToken) {

        // java.io.File reports length 0 for a file that does not exist, so both cases give
        // onFailed with code 0 and a null return; no dialog is shown and nothing is sent.
        if (file == null || file.length() == 0) {// validate Files
            if (back != null) {
                back.onFailed("Unable to upload file", 0, reqCode);
            }
            return null;
        }

        this.param = param;
        if (this.param == null)
            this.param = new JSONObject();

        // Always uses the mu.api.url property or its default, never the base URL from GlobalUtils
        // that initWebApiCall prefers.
        PSRequest request;
        // Generating request
        request = new PSRequest(System.getProperty("mu.api.url", "https://mu.dairy.example/mu/") + end_point);

        // Add header and other params in request
        request.setAddDefaultParam(param == null);
        request.setRequestCode(reqCode);
        request.setParam(this.param);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("x-apiversion", "1.0.1");
        if (needToken)
            header.put("Authorization", "Bearer " + getAuthorization());

        request.setHeader(header);

        // Here the check is on the field, which is non-null after the lines above, so the dialog
        // depends only on whether back is non-null.
        if (this.param != null && back != null)
            back.onToggleRequestDialog(true, request.getRequestCode());

        // call webservice request
        this.wsHandler.uploadFile(key, file, request, new OnWSCallback() {
            // Upload replies go through the same checkResponse routing as the JSON calls.
            @Override
            public void onCallBack(PSResponse response) {
                try {
                    checkResponse(response, back);
                } catch (Exception e) {
                }
            }
        });

        return request;
    }

    /**
     * Reads the shared param field that GetCRMCallInfo or GetCRMCallDetail set just before, so the
     * dialog shows when those were given a non-null body and a callback.
     */
    private void crmInitWebApiCall(PSRequest request, final onWebApiCallBack back) {

        if (param != null && back != null) {
            back.onToggleRequestDialog(true, request.getRequestCode());
        }

        // call webservice request
        this.wsHandler.postWithFormDataRequest(request, new OnWSCallback() {
            @Override
            public void onCallBack(PSResponse response) {
                try {
                    // By this point checkCRMResponse has already hidden the dialog. A non-numeric
                    // status (NumberFormatException) or a missing result array (JSONException)
                    // lands here, with error code 0 and the reply's request code.
                    checkCRMResponse(response, back);
                } catch (Exception e) {
                    // A reply that cannot be read still ends the call, as a failed one.
                    back.onError("There is something went wrong, Please try again.", 0, response.getRequestCode());
                }
            }
        });
    }

    /**
     * Hides the dialog first, then splits into three outcomes. A transport error from WSHandler
     * goes to onError with its own message and code. A parsed reply without an error goes to
     * onSuccess with its data. A parsed error goes to onRedirected or onFailed.
     */
    private void checkResponse(PSResponse response, final onWebApiCallBack back) {
        back.onToggleRequestDialog(false, response.getRequestCode());
        if (response.isHasError()) {
            back.onError(response.getErrorMsg(), response.getErrorCode(), response.getRequestCode());
        } else {
            New_ResponseParser parsedJson = new New_ResponseParser(response.getResponse());
            if (!parsedJson.isError()) {
                back.onSuccess(parsedJson.getData(), response.getRequestCode());
            } else {
                // Expired, duplicate or missing tokens are reported through onRedirected with only
                // the status code and no message, apart from other failures, which carry the
                // server's message.
                if (parsedJson.getStatusCode() == New_ResponseParser.SC_TokenExpired || parsedJson.getStatusCode() == New_ResponseParser.SC_DuplicateTokenFound || parsedJson.getStatusCode() == New_ResponseParser.SC_TokenNotFound)
                    back.onRedirected(parsedJson.getStatusCode(), response.getRequestCode());
                else
                    back.onFailed(parsedJson.getErrorMessage(), parsedJson.getStatusCode(), response.getRequestCode());
            }
        }
    }

    /**
     * The CRM reply is parsed as a plain JSONObject rather than through New_ResponseParser, and
     * the whole object is what onSuccess receives.
     */
    private void checkCRMResponse(PSResponse response, final onWebApiCallBack back) throws JSONException {

        back.onToggleRequestDialog(false, response.getRequestCode());

        if (response.isHasError()) {
            back.onError(response.getErrorMsg(), response.getErrorCode(), response.getRequestCode());
        } else {


            JSONObject parsedJson = new JSONObject(response.getResponse());
            // The status is read as text and then parsed: a missing status becomes "0" and so 0,
            // while a non-numeric one throws back to crmInitWebApiCall.
            int Code = Integer.parseInt(parsedJson.optString("status", "0"));
            String Message = parsedJson.optString("message");

            if (Code == New_ResponseParser.SC_SUCCESS) {
                // getJSONArray throws JSONException when result is missing or is not an array.
                // Success also needs at least one entry; an empty array goes to onFailed carrying
                // the success code.
                JSONArray arrData = parsedJson.getJSONArray("result");
                if (arrData != null && arrData.length() > 0) {
                    back.onSuccess(parsedJson, response.getRequestCode());
                } else {
                    back.onFailed("Problem in getting data for this user.", Code, response.getRequestCode());
                }
            } else if (Code == 209) {
                back.onFailed("Problem in getting data for this user.", Constant.Err_DataNotFound, response.getRequestCode());
            } else if (Code == 210) {
                back.onFailed(Message, Constant.Err_DataNotFound, response.getRequestCode());
            } else {
                back.onFailed(Message, Code, response.getRequestCode());
            }
        }
    }

    /**
     * Builds the Bearer value from the stored token, the device id, a fresh random UUID nonce and
     * a signature from generateHMACSHA256Base64 over the API secret, API key, device id and nonce,
     * or "NA" when there is no helper.
     */
    public String getAuthorization() {
        try {
            String Nonce = UUID.randomUUID().toString();
            String DeviceID = GlobalUtils.getInstance().getDeviceId();
            String Signature = "NA";
            if (securityHelper != null) {
                String AppSecret = GlobalUtils.getInstance().getAPISecrat();
                String ApiKey = GlobalUtils.getInstance().getAPIKey();
                Signature = securityHelper.generateHMACSHA256Base64(AppSecret, ApiKey, DeviceID, Nonce);
            }
            String Token = GlobalUtils.getInstance().getToken();

            // Example: token T, device D, nonce N and signature S give "T:D:N:S" before encoding;
            // NO_WRAP keeps the Base64 output on one line so it fits in a single header value.
            String credentials = Token + ":" + DeviceID + ":" + Nonce + ":" + Signature;
            byte[] data = credentials.getBytes(StandardCharsets.UTF_8);

            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any exception yields an empty string, so the header then reads "Bearer " with
            // nothing after it.
            return "";
        }
    }

    /**
     * Delegates to the shared WSHandler, which matches requests by the given tag.
     */
    public void cancelRequest(String tag) {
        this.wsHandler.cancelRequest(tag);
    }

    public void cancelAllRequest() {
        this.wsHandler.cancelAllRequest();
    }
    //endregion

    //region public method
    public static void init() {

        // Always builds a new instance, replacing any earlier one along with its param field.
        mInstance = new WebApiHandler();
    }

    public static WebApiHandler getInstance() {

        // Created on first use; later calls return the same object until init runs again.
        if (mInstance == null)
            init();

        return mInstance;
    }

    //endregion

}
