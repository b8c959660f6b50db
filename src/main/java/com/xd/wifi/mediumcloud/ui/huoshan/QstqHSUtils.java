/*
 * Sends one image-processing request to the visual API host with an HMAC-SHA256 signed
 * Authorization header, and reports the result or a failure through a QstqHSCallBack. loadHS
 * stores its inputs in fields and gets the access and secret keys, either from AgreementPrefs or
 * from AccountFetcher. initData then runs a fixed chain: pick the action, version and content
 * type, URL-encode the images, hash the body, fill the credentials, metadata and request-info
 * holders, build the signature and post asynchronously. Every step reads and writes the shared
 * instance fields, so the chain must run in that order. A second loadHS on the same instance
 * before the response arrives overwrites fields that the response handler still reads.
 */
package com.xd.wifi.mediumcloud.ui.huoshan;

import android.text.TextUtils;
import android.util.Log;

import com.ny.key.AccountCallback;
import com.ny.key.AccountFetcher;
import com.xd.wifi.mediumcloud.util.AgreementPrefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QstqHSUtils {

    private static final String TAG = "123:";

    /**
     * Access and secret keys, cached in AgreementPrefs under "ak" and "sk". ak goes into the
     * Credential part of the Authorization header, and sk seeds the signing-key chain in
     * getSignature.
     */
    private String ak = "";
    private String sk = "";
    /**
     * Signing holders are refilled by each initCredentialsData call and read by getAuthorization;
     * nothing resets them between requests.
     */
    private final QstqCredentials credentials = new QstqCredentials();
    private final QstqMetaData metaData = new QstqMetaData();
    private final QstqHttpRequestInfo httpRequestInfo = new QstqHttpRequestInfo();

    /**
     * These URL-encoded copies only build the string that bodySHA256 hashes; loadWeb gives the
     * form body the raw base64 instead.
     */
    private String urlEncodeBase64Img = "";
    private String urlEncodeBase64Template = "";


    /**
     * Selects the operation, 1 to 9, and drives every branch in setActionAndVersion, bodySHA256,
     * loadWeb and the response handler; a value outside 1 to 9 matches none of those branches.
     */
    private int homeDisplayType = 1;

    private String base64Img = "";
    private String base64Template = "";
    private String bodySHA256 = "";
    /**
     * Only type 1 uses cartoonType, only type 4 uses targetAge, only type 7 uses base64Template
     * and only type 8 uses hairType.
     */
    private String cartoonType = "";
    private int targetAge = 5;
    private String hairType = "0";
    private QstqHSCallBack hsCallBack = null;

    /**
     * The defaults match type 1 and are overwritten by setActionAndVersion; action and version
     * also form the query string, which is both sent in the URL and signed.
     */
    private String action = "JPCartoon";
    private String version = "2020-08-26";
    private String contentType = "application/x-www-form-urlencoded";
    /**
     * Raw JSON body for type 4 only; bodySHA256 hashes this same string and loadWeb posts it, so
     * the hash header matches the body.
     */
    private String bodyJsonStr = "";


    /**
     * 请求接口获取数据
     *
     * @param homeDisplayType 分类
     * @param base64Img       照片
     * @param base64Template  模板照片-照片替换
     */
    public void loadHS(int homeDisplayType, String base64Img, String base64Template, String cartoonType, int targetAge, String hairType, QstqHSCallBack hsCallBack) {
        // The inputs are kept in fields because the later steps and the asynchronous response
        // handler read them from there, not from parameters.
        this.homeDisplayType = homeDisplayType;
        this.base64Img = base64Img;
        this.base64Template = base64Template;
        this.cartoonType = cartoonType;
        this.targetAge = targetAge;
        this.hairType = hairType;
        this.hsCallBack = hsCallBack;

        ak = AgreementPrefs.get("ak", "");
        sk = AgreementPrefs.get("sk", "");
        // If either key is missing from storage, both are fetched again; otherwise the request
        // chain starts right away on the caller's thread.
        if (ak.isEmpty() || sk.isEmpty()) {
            getAccountInfo();
        } else {
            initData();
        }

    }

    private void getAccountInfo() {
        // On success, the new keys are stored so that later calls skip the fetch, and the same
        // initData chain then runs from inside this callback; a fetch failure goes straight to
        // hsCallBack.error.
        AccountFetcher.fetch("YOUR_APP_ID", false, "YOUR_APP_SECRET", new AccountCallback() {
            @Override
            public void zijieInfro(String accessKey, String secretKey) {
                ak = accessKey;
                sk = secretKey;
                AgreementPrefs.put("ak", accessKey);
                AgreementPrefs.put("sk", secretKey);
                initData();
            }

            @Override
            public void error() {
                if (hsCallBack != null)
                    hsCallBack.error();
            }
        });
    }

    /**
     * 接口调用
     */
    private void initData() {
        // The order matters. For type 4, setActionAndVersion builds bodyJsonStr before bodySHA256
        // hashes it. The hash must exist before initCredentialsData puts it among the signed
        // headers, and those holders must be filled before getAuthorization reads them. Any
        // exception thrown anywhere in the chain ends in hsCallBack.error.
        try {
            setActionAndVersion();

            urlEncodeImg();
            urlEncodeTemplate();

            bodySHA256();

            initCredentialsData();
            // 生成签名Authorization
            String xAuthorization = getAuthorization();

            loadWeb(base64Img, base64Template, xAuthorization);

        } catch (Exception e) {
            if (hsCallBack != null)
                hsCallBack.error();
        }
    }

    /**
     * Type 4 differs from all the others: it uses a newer version, a JSON content type, and a body
     * built here with the single image in a one-element binary_data_base64 array.
     */
    private void setActionAndVersion() {
        if (homeDisplayType == 1) {
            action = "JPCartoon";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 2) {
            action = "ConvertPhoto";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 3) {
            action = "FacePretty";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 4) {
            action = "AllAgeGeneration";
            version = "2022-08-31";
            contentType = "application/json";
            List<String> base64List = new ArrayList<>();
            base64List.add(base64Img);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("req_key", "all_age_generation");
                jsonObject.put("binary_data_base64", new JSONArray(base64List));
                jsonObject.put("target_age", targetAge);
                bodyJsonStr = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (homeDisplayType == 5) {
            action = "ImageAnimation";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 6) {
            action = "HumanSegment";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 7) {
            action = "FaceSwap";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 8) {
            action = "HairStyle";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (homeDisplayType == 9) {
            action = "DollyZoom";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        }
    }

    /**
     * Hashes the same form string that loadWeb posts, with the same fields in the same order, but
     * built from the URL-encoded images. For example, type 3 hashes "image_base64=<encoded
     * image>&do_risk=false". Changing a field in loadWeb without changing it here makes
     * X-Content-Sha256 describe different bytes from the body.
     */
    private void bodySHA256() {
        if (homeDisplayType == 1) {
            bodySHA256 = QstqUtils.shaEncrypt(
                    "image_base64=" + urlEncodeBase64Img + "&cartoon_type=" + cartoonType);
        } else if (homeDisplayType == 2) {
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        } else if (homeDisplayType == 3) {
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&do_risk=false");
        } else if (homeDisplayType == 4) {
            bodySHA256 = QstqUtils.shaEncrypt(bodyJsonStr);
        } else if (homeDisplayType == 5) {
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        } else if (homeDisplayType == 6) {
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&refine=0&return_foreground_image=1");
        } else if (homeDisplayType == 7) {
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&template_base64=" + urlEncodeBase64Template + "&action_id=faceswap&version=2.0&do_risk=false");
        } else if (homeDisplayType == 8){
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img + "&hair_type=" + hairType + "&do_risk=false");
        } else if (homeDisplayType == 9){
            bodySHA256 = QstqUtils.shaEncrypt("image_base64=" + urlEncodeBase64Img);
        }
    }

    private void urlEncodeImg() {
        try {
            // Base64 text contains '+', '/' and '=', which URLEncoder turns into %2B, %2F and %3D.
            urlEncodeBase64Img = URLEncoder.encode(base64Img, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void urlEncodeTemplate() {
        try {
            urlEncodeBase64Template = URLEncoder.encode(base64Template, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters carry the raw base64, and FormBody does its own URL encoding when it writes
     * the body.
     */
    private void loadWeb(String base64Img1, String base64Template1, String xAuthorization) throws JSONException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = null;
        if (homeDisplayType == 1) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .add("cartoon_type", cartoonType)
                    .build();
        } else if (homeDisplayType == 2) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .build();
        } else if (homeDisplayType == 3) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .add("do_risk", "false")
                    .build();
        } else if (homeDisplayType == 4) {
            // The JSON bytes of the same string that bodySHA256 hashed.
            body = RequestBody.create(MediaType.parse("application/json"), bodyJsonStr.getBytes());
        } else if (homeDisplayType == 5) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .build();
        } else if (homeDisplayType == 6) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .add("refine", "0")
                    .add("return_foreground_image", "1")
                    .build();
        } else if (homeDisplayType == 7) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .add("template_base64", base64Template1)
                    .add("action_id", "faceswap")
                    .add("version", "2.0")
                    .add("do_risk", "false")
                    .build();
        } else if (homeDisplayType == 8) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .add("hair_type", hairType)
                    .add("do_risk", "false")
                    .build();
        } else if (homeDisplayType == 9) {
            body = new FormBody.Builder()
                    .add("image_base64", base64Img1)
                    .build();
        }

        // The ksd.hs.url system property can replace the base URL, but Host stays fixed because it
        // is one of the signed headers. X-Date is the same credentials date that went into the
        // signature, and X-Content-Sha256 is the hash computed earlier.
        Request request = new Request.Builder()
                .url(System.getProperty("ksd.hs.url", "https://visual.volcengineapi.com/") + "?Action=" + action + "&Version=" + version)
                .header("Host", "visual.volcengineapi.com")
                .header("User-Agent", "volc-sdk-android/v1.0.0")
                .header("Content-Type", contentType)
                .header("X-Date", credentials.getDate())
                .header("X-Content-Sha256", bodySHA256)
                .header("Authorization", xAuthorization)
                .post(body)
                .build();

        // Both callbacks run on an OkHttp worker thread, so hsCallBack is invoked off the main
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (hsCallBack != null)
                    hsCallBack.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String code = jsonObject.optString("code", "error");
                        String dataVal = jsonObject.optString("data", "error");
                        // Success needs both an HTTP 2xx status and a JSON code of "10000";
                        // anything else ends in error. If data is absent, optString yields
                        // "error", which new JSONObject rejects, so the JSONException branch
                        // reports the error.
                        if (code.equals("10000")) {
                            if (hsCallBack != null) {
                                // The result key depends on the type: image for 1, 2, 3, 7 and 8;
                                // the first binary_data_base64 entry for 4; video for 5 and 9; and
                                // foreground_image for 6. A missing image, video or
                                // foreground_image key passes the literal "error" to finish.
                                if (homeDisplayType == 1 || homeDisplayType == 2 || homeDisplayType == 3 || homeDisplayType == 7 || homeDisplayType == 8) {
                                    JSONObject data = new JSONObject(dataVal);
                                    String base64 = data.optString("image", "error");
                                    hsCallBack.finish(base64);
                                } else if (homeDisplayType == 4) {
                                    JSONObject data = new JSONObject(dataVal);
                                    JSONArray base64Array = data.optJSONArray("binary_data_base64");
                                    if (base64Array != null && base64Array.length() > 0) {
                                        hsCallBack.finish(base64Array.get(0).toString());
                                    } else {
                                        hsCallBack.error();
                                    }
                                } else if (homeDisplayType == 5 || homeDisplayType == 9) {
                                    JSONObject data = new JSONObject(dataVal);
                                    String base64 = data.optString("video", "error");
                                    hsCallBack.finish(base64);
                                } else if (homeDisplayType == 6) {
                                    JSONObject data = new JSONObject(dataVal);
                                    String base64 = data.optString("foreground_image", "error");
                                    hsCallBack.finish(base64);
                                }
                            }
                        } else {
                            if (hsCallBack != null) {
                                hsCallBack.error();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (hsCallBack != null) {
                            hsCallBack.error();
                        }
                    }

                    Log.e(TAG, "onResponse1: " + responseData);

                } else {

                    Log.e(TAG, "onResponse2: " + response.toString());
                    // The body is not read on this path, so the response is closed here to release
                    // the connection.
                    response.close();

                    if (hsCallBack != null) {
                        hsCallBack.error();
                    }
                }
            }
        });
    }

    // 初始化签名数据
    private void initCredentialsData() {
        /**************** 认证参数设置 ****************/
        credentials.setAccessKeyID(ak);
        credentials.setSecretAccessKey(sk);
        // 区域
        credentials.setRegion("cn-north-1");
        // 服务名
        credentials.setService("cv");
        // The date is taken once, here. The X-Date header in loadWeb reads this same value, and
        // metaData keeps the shortened form from QstqUtils.toDate for the scope and for key
        // derivation.
        credentials.setDate(QstqUtils.getCurrentFormatDate());

        /**************** 请求元数据设置 ****************/
        metaData.setAlgorithm("HMAC-SHA256");
        metaData.setSignedHeaders(getSignedHeaders());
        metaData.setDate(QstqUtils.toDate(credentials.getDate()));
        // The scope is date/region/service/terminator, for example <short
        // date>/cn-north-1/cv/request.
        metaData.setCredentialScope(getCredentialScope("request"));

        /**************** 请求详情设置 ****************/
        // 固定POST
        httpRequestInfo.setStrHTTPRequestMethod("POST");
        // 固定 /
        httpRequestInfo.setStrCanonicalURI("/");
        // Must equal the query string of the URL built in loadWeb; for type 1 that is
        // Action=JPCartoon&Version=2020-08-26.
        httpRequestInfo.setStrCanonicalQueryString("Action=" + action + "&Version=" + version);
        // 按接口 请求参数部分 构建
        httpRequestInfo.setHeaders(getRequestHeaders(bodySHA256));
    }

    // 生成Header参数
    private Map<String, String> getRequestHeaders(String sha256) {
        // The keys are lowercase to match the names from getSignedHeaders, because
        // getCanonicalRequest looks up values by those exact names.
        Map<String, String> map = new HashMap<>();
        map.put("content-type", contentType);
        map.put("host", "visual.volcengineapi.com");
        map.put("x-content-sha256", sha256);
        map.put("x-date", credentials.getDate());
        return map;
    }

    // 获取CredentialScope
    private String getCredentialScope(String terminator) {
        return TextUtils.join("/", new String[]{
                metaData.getDate(),
                credentials.getRegion(),
                credentials.getService(),
                terminator
        });
    }

    // 获取签名Headers参数
    private String getSignedHeaders() {
        List<String> list = new ArrayList<>();
        list.add("content-type");
        list.add("host");
        list.add("x-content-sha256");
        list.add("x-date");
        // Sorting gives content-type;host;x-content-sha256;x-date, which is also the order in
        // which the canonical headers are written.
        Collections.sort(list);
        return TextUtils.join(";", list);
    }

    // 获取authorization
    private String getAuthorization() {
        // 获取strCanonicalRequest
        String strCanonicalRequest = getCanonicalRequest();

        // 获取strStringToSign
        String strStringToSign = getStringToSign(strCanonicalRequest);

        // 获取Signature
        String strSignature = getSignature(strStringToSign);

        // 获取CredentialScope
        String strCredentialScope = metaData.getCredentialScope();

        // The returned header has the form "HMAC-SHA256 Credential=<ak>/<scope>,
        // SignedHeaders=content-type;host;x-content-sha256;x-date, Signature=<hex>".
        Log.d(TAG, "strCanonicalRequest : " + strCanonicalRequest);
        Log.d(TAG, "strStringToSign : " + strStringToSign);
        Log.d(TAG, "strSignature : " + strSignature);

        // 生成Authorization
        return metaData.getAlgorithm()
                + " Credential=" + ak + "/" + strCredentialScope
                + ", SignedHeaders=" + metaData.getSignedHeaders()
                + ", Signature=" + strSignature;
    }

    // 获取 strCanonicalRequest 参数
    private String getCanonicalRequest() {
        // 获取canonicalHeaders
        String[] arrSignedHeaders = metaData.getSignedHeaders().split(";");
        // Each header line ends with a newline, so the "\n" join below leaves a blank line between
        // the header block and the signed-header list. A signed name that is missing from the map
        // is skipped.
        StringBuilder strCanonicalHeaders = new StringBuilder();
        Map<String, String> map = httpRequestInfo.getHeaders();
        for (String strHeader : arrSignedHeaders) {
            if (map.containsKey(strHeader)) {
                strCanonicalHeaders
                        .append(strHeader)
                        .append(":")
                        .append(map.get(strHeader))
                        .append("\n");
            }
        }

        // For type 2 the lines are: POST, /, Action=ConvertPhoto&Version=2020-08-26, the four
        // header lines, content-type;host;x-content-sha256;x-date, and finally the body hash taken
        // from the header map.
        return TextUtils.join("\n", new String[]{
                httpRequestInfo.getStrHTTPRequestMethod(), // strHTTPRequestMethod
                httpRequestInfo.getStrCanonicalURI(), // Canonical URI
                httpRequestInfo.getStrCanonicalQueryString(), // Canonical Query String
                strCanonicalHeaders.toString(), // Canonical Headers
                metaData.getSignedHeaders(), // Signed Headers
                map.get("x-content-sha256")
        });
    }

    // 获取 strStringToSign 参数
    private String getStringToSign(String strCanonicalRequest) {
        // The string to sign uses the full request date, while the scope uses the short date; the
        // canonical request is hashed with the same QstqUtils.shaEncrypt used for the body.
        return TextUtils.join("\n", new String[]{
                metaData.getAlgorithm(), // Algorithm
                credentials.getDate(), // Request Date
                metaData.getCredentialScope(), // Credential Scope
                QstqUtils.shaEncrypt(strCanonicalRequest) // Hashed Canonical Request
        });
    }

    // 获取signature
    private String getSignature(String strStringToSign) {
        byte[] bytesSignature = null;
        String strSignature = null;
        try {
            // Signing-key chain: HMAC the short date with the secret key, then the region, then
            // the service, then "request", each keyed by the previous result.
            byte[] kDate = QstqUtils.hmacSHA256(sk.getBytes(StandardCharsets.UTF_8), metaData.getDate());
            byte[] kRegion = QstqUtils.hmacSHA256(kDate, credentials.getRegion());
            byte[] kService = QstqUtils.hmacSHA256(kRegion, credentials.getService());
            bytesSignature = QstqUtils.hmacSHA256(kService, "request");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the derivation threw, bytesSignature is still null at this point; an exception in
        // this block makes the method return null. Otherwise the result is the hex of HMAC(signing
        // key, string to sign).
        try {
            bytesSignature = QstqUtils.hmacSHA256(bytesSignature, strStringToSign);
            strSignature = QstqUtils.bytes2Hex(bytesSignature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSignature;
    }
}
