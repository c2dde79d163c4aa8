/*
 * Payment screen for an ECG order with three choices: WeChat pay at the price from the intent, a
 * free gift ECG, or a read package. onClick keeps the three radio buttons mutually exclusive and
 * updates the amount shown, and pay() acts on whichever one is checked. WeChat creates a server
 * order, while the gift and read choices start an image upload by fetching an upload token. For
 * WeChat, sendPayRequest fills payReq from prepayOrder and signs it with buildSign, and
 * registerAndSendWx then hands the signed request to WeChat, so the two must be called in that
 * order. onResume reloads read packages and, depending on refreshGift, isRunning and
 * pendingRefresh, an ECG count.
 */
package com.talverio.frontiermedic.module.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.entities.ecg.PrepayOrder;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.manager.ApiRequest;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.module.ecg.BottomPopup;
import com.talverio.frontiermedic.module.ecg.ECGAddFreeActivity;
import com.talverio.frontiermedic.module.ecg.ECGCreatNewActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 定义支付列表
 */
public class PaymentListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Starts at 8; when it is 0 the read-package choice cannot be selected and onCreate shows the
     * no-package text.
     */
    int readPkgCount = 8;
    /**
     * Starts at 0, so the gift choice ignores clicks until something sets a nonzero count.
     */
    int giftCount;

    private PayReq payReq;
    /**
     * Created while the activity object is constructed, before onCreate; both onCreate and
     * registerAndSendWx register the app id on this same instance.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this,
            null);
    /**
     * Collects the sign string and the signature, which sendPayRequest shows in prepayIdText; it
     * is created in onCreate, and buildSign needs it.
     */
    StringBuffer logBuffer;
    TextView readEcgDescText;
    /**
     * 定义支付文字显示
     */
    TextView giftCountText, moneyText;
    private RelativeLayout giftGroup, readEcgGroup;
    /**
     * 微信，免费体验和阅读方式
     */
    private RadioButton wechatRadio, giftRadio,
            readEcgRadio;
    /**
     * 支付编号
     */
    private int priceId;
    /**
     * 支付金额
     */
    float payAmount = 19.9f;
    /**
     * onStop clears this; onResume reloads the read ECG count only when it is false and
     * pendingRefresh is set.
     */
    private boolean isRunning = true;
    /**
     * Cleared before leaving for the add-free screen or the buy popup, so returning from those
     * skips the read-count reload in onResume.
     */
    boolean pendingRefresh = false;
    /**
     * When true, onResume reloads the gift count for prepayOrder's package id, so prepayOrder must
     * be set by then.
     */
    boolean refreshGift = false;
    TextView prepayIdText;
    private String content;
    ArrayList ecgPackages;
    /**
     * 应用程序上下文
     */
    Context appContext;
    float originalPrice;
    private int payType;
    String remark;
    int buyCount;
    /**
     * Cleared at the start of each uploadImages and passed to loadEcgs with the content and
     * payType.
     */
    ArrayList packageList = new ArrayList<>();
    /**
     * Stays 0 until onResume copies prepayOrder's package id into it, and is then sent with
     * loadEcgs.
     */
    private int ecgId = 0;

    RequestTimeoutTask callback = new PaymentTimeoutTask(this);

    /**
     * Only read in this class; sendPayRequest and the refresh branches of onResume need it to be
     * non-null.
     */
    PrepayOrder prepayOrder;

    /**
     * @param params 列出的参数，按照参数名ASCII码从小到大排序
     * @return 签名字符串（大写）
     */
    private String buildSign(List params) {
        // Joins the pairs in the order given as "name=value&", for example appid=A and noncestr=N
        // give "appid=A&noncestr=N&", then adds "key=" and the API key; the caller supplies the
        // ASCII-sorted order.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(((NameValuePair) params.get(i)).getName());
            sb.append('=');
            sb.append(((NameValuePair) params.get(i)).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");
        logBuffer.append("sign str\n" + sb.toString() + "\n\n");

        // The digest of the string's default-charset bytes, upper-cased, becomes the sign value.
        String s = DigestUtil.digest(sb.toString().getBytes());
        final String appSign = s.toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * 购买心电套餐
     */
    void buyEcgPackage(BottomPopup pw, int pkgId) {
        // Re-buying always uses payType 1 and a price id of 1 fixed locally here, not the priceId
        // field; pw may be null, as in the onClick re-buy path, and is passed on to
        // BuyEcgCallback.
        payType = 1;
        int priceId = 1;
        int platform = 0;
        ApiRequest.createOrder(new BuyEcgCallback(this,
                        this, pw), this, null,
                null, 0, payType, priceId, pkgId, "",
                platform, 0);
    }

    /**
     * 图片上传
     *
     * @param content 图像内容
     * @param upToken 上传凭证
     */
    void uploadImage(byte[] content, String upToken, int type) {
        if (AccountManager.getInstance(this) != null) {
            // The upload key is built from the user id and the "ecg" tag.
            String key = HttpRequests.getUploadKey(String.valueOf(AccountManager
                    .getInstance(this).getUserId()), "ecg");
            AppLog.log(TAG, "key " + key);
            // A null or empty token skips the upload, and UploadImageCallback is then never
            // invoked.
            if (upToken != null && !upToken.equals("")) {
                ActivityHelper.upload(content, key, upToken,
                        new UploadImageCallback(this,
                                type), null);
            }
        }
    }

    /**
     * 弹出购买阅读套餐的窗口
     */
    private void showBuyPopup() {
        BottomPopup pw = new BottomPopup(this);
        View contentView = View.inflate(this,
                R.layout.popwin_buy_ecg_pkg, null);
        TextView priceOrg = (TextView) contentView
                .findViewById(R.id.popwin_buy_price_org);
        // The original price in the popup is drawn with a strike-through.
        priceOrg.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        pw.setView(contentView, Gravity.NO_GRAVITY);
        pw.show(Gravity.BOTTOM, R.style.AnimBottom);
        showProgress();
        // The progress indicator is shown before prices load, and PackagePriceCallback receives
        // the popup and its view so it can fill them in.
        ApiRequest.loadPrices(new PackagePriceCallback(this,
                this, contentView, pw), this,
                null, 0);
    }

    final void pay() {
        // payType codes: 1 for WeChat, 3 for gift and 2 for read package; if no button is checked,
        // payType keeps its previous value and an order is still created.
        if (wechatRadio.isChecked()) {
            payType = 1;
        } else if (giftRadio.isChecked()) {
            payType = 3;
            // The gift and read choices return after starting the upload, so only WeChat reaches
            // createOrder.
            uploadImages();
            return;
        } else if (readEcgRadio.isChecked()) {
            payType = 2;
            uploadImages();
            return;
        }

        // The order uses the priceId read from the intent.
        ApiRequest
                .createOrder(
                        new PayCallback(this,
                                this), this,
                        null, null, 0, payType, 1,
                        priceId,
                        "",
                        0, 0);
    }

    private String createNonceStr() {
        SecureRandom random = new SecureRandom();
        // A random long in decimal form is digested, so each call gives a different nonce.
        String s = String.valueOf(random.nextLong());
        s = DigestUtil.digest(s.getBytes());
        return s;
    }

    private long currentTimestamp() {
        // Seconds since the epoch; for example 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    final void sendPayRequest() {
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId = prepayOrder.getPrepayId();
        // Fixed package value sent to WeChat with the prepay id.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = createNonceStr();
        payReq.timeStamp = String.valueOf(currentTimestamp());

        // Entries are added in ASCII order of their names (appid, noncestr, package, partnerid,
        // prepayid, timestamp), since buildSign keeps the order given; a new field must go in its
        // sorted place.
        List params = new LinkedList();
        params.add(new BasicNameValuePair("appid", payReq.appId));
        params.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        params.add(new BasicNameValuePair("package", payReq.packageValue));
        params.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        params.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        params.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        payReq.sign = buildSign(params);
        logBuffer.append("sign\n" + payReq.sign + "\n\n");

        // Shows the sign string and the signature collected in logBuffer on screen.
        prepayIdText.setText(logBuffer.toString());
        Log.e("orion", params.toString());
    }

    final void registerAndSendWx() {
        // payReq must already be filled and signed by sendPayRequest before it is sent here.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(payReq);
    }

    final void uploadImages() {
        // The list is emptied first so images from an earlier attempt are not sent again.
        packageList.clear();
        setProgressMessage("正在上传图片");
        showProgress();
        HttpRequests.fetchUploadToken(new UpTokenCallback(this,
                this), this, null, 0);

    }

    final void loadReadPackages() {
        ApiRequest.loadReadPackages(new EndConsultListener(
                this, this), this, null,
                0);
    }

    final void loadEcgList() {
        ApiRequest.loadEcgs(
                new LoadEcgListCallback(this,
                        this), this,
                null, null, 0, 1, this.content, packageList,
                payType, ecgId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_dialog_btn:
                AppLog.log(TAG, "  buy " + "再次购买");
                // Re-buy passes buyCount as the package id and no popup.
                buyEcgPackage(null, buyCount);
                break;
            case R.id.wechat_radio_btn:
            case R.id.wechat_group:
                wechatRadio.setChecked(true);
                giftRadio.setChecked(false);
                readEcgRadio.setChecked(false);
                // Switching back to WeChat restores the price from the intent.
                payAmount = originalPrice;
                moneyText.setText(String.format(
                        appContext.getString(R.string.pay_money), payAmount));
                break;
            case R.id.ecg_pay_add_free:
                pendingRefresh = false;
                Intent intent = new Intent(this,
                        ECGAddFreeActivity.class);
                startActivity(intent);
                break;

            case R.id.gift_radio_btn:
            case R.id.gift_group:
                // The gift choice responds only when giftCount is nonzero, and then shows 0.00 as
                // the amount.
                if (giftCount != 0) {
                    wechatRadio.setChecked(false);
                    giftRadio.setChecked(true);
                    readEcgRadio.setChecked(false);
                    moneyText.setText(String.format(
                            appContext.getString(R.string.pay_money), "0.00"));
                }
                break;
            case R.id.read_ecg_radio_btn:
            case R.id.read_ecg_group:
                if (readPkgCount != 0) {
                    wechatRadio.setChecked(false);
                    giftRadio.setChecked(false);
                    readEcgRadio.setChecked(true);
                    // The amount is set to zero and formatted with "##0.00", giving "0.00".
                    payAmount = 0f;
                    DecimalFormat df = new DecimalFormat("##0.00");
                    String moneyTxt = df.format(payAmount);
                    moneyText.setText(String.format(
                            appContext.getString(R.string.pay_money), moneyTxt));
                }
                break;
            case R.id.payment_buy_read_pkg_text:
                pendingRefresh = false;
                showBuyPopup();
                break;

            case R.id.pay_confirm:
                pay();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_list_layout);
        // The "price" extra must parse as a float; a missing or non-numeric value throws here.
        originalPrice = Float.parseFloat(getIntent().getStringExtra(
                "price"));
        payAmount = originalPrice;
        String oldPrice = getIntent().getStringExtra(
                "oldprice");
        // Falls back to price id 1 when the extra is absent.
        priceId = getIntent().getIntExtra("priceid", 1);
        content = getIntent().getStringExtra("content");
        // Holds the same list object as ECGCreatNewActivity.recordList, not a copy.
        ecgPackages = ECGCreatNewActivity.recordList;
        appContext = getApplicationContext();
        giftCountText = (TextView) findViewById(R.id.gift_ecg_count);
        // giftCount is still 0 at this point, so the text shows a count of zero.
        giftCountText.setText(String.format(
                appContext.getString(R.string.ecg_free_gift_count), giftCount));
        RelativeLayout wechatGroup = (RelativeLayout) findViewById(R.id.wechat_group);
        giftGroup = (RelativeLayout) findViewById(R.id.gift_group);
        readEcgGroup = (RelativeLayout) findViewById(R.id.read_ecg_group);
        wechatRadio = (RadioButton) findViewById(R.id.wechat_radio_btn);
        giftRadio = (RadioButton) findViewById(R.id.gift_radio_btn);
        readEcgRadio = (RadioButton) findViewById(R.id.read_ecg_radio_btn);
        TextView moneyOld = (TextView) findViewById(R.id.ecg_pay_buy_price_org);
        moneyOld.setText(String.format(
                appContext.getString(R.string.pay_money), oldPrice));
        moneyOld.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        Button confirmButton = (Button) findViewById(R.id.pay_confirm);
        moneyText = (TextView) findViewById(R.id.payment_money);
        readEcgDescText = (TextView) findViewById(R.id.read_ecg_desp);
        prepayIdText = (TextView) findViewById(R.id.editText_prepay_id);
        // 为免费添加文字设置监听事件
        ((TextView) findViewById(R.id.ecg_pay_add_free))
                .setOnClickListener(this);
        wechatGroup.setOnClickListener(this);
        giftGroup.setOnClickListener(this);
        readEcgGroup.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // 监听购买阅读的文字
        ((TextView) findViewById(R.id.payment_buy_read_pkg_text))
                .setOnClickListener(this);
        wechatRadio.setChecked(true);
        giftRadio.setChecked(false);
        readEcgRadio.setChecked(false);
        moneyText.setText(String.format(
                appContext.getString(R.string.pay_money), payAmount));
        // With the starting value of 8 the package-count text is shown.
        if (readPkgCount == 0) {
            readEcgDescText.setText(String
                    .format(appContext.getString(R.string.ecg_no_read_pkg)));
        } else {
            readEcgDescText.setText(String.format(
                    appContext.getString(R.string.ecg_read_pkg_count),
                    readPkgCount));
        }

        // payReq and logBuffer have to exist before sendPayRequest and buildSign run.
        payReq = new PayReq();
        logBuffer = new StringBuffer();
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read packages are reloaded on every resume.
        loadReadPackages();
        if (refreshGift) {
            // The gift branch takes priority, and then the read-count reload below does not run.
            int packageId = prepayOrder.getPackageId();
            ApiRequest.loadEcgCount(
                    new GiftEcgCallback(this,
                            this), this, null, 0, 1, packageId);
        } else {
            // The read ECG count is reloaded only after the activity has been stopped and
            // pendingRefresh is set.
            if (!isRunning && pendingRefresh) {
                ecgId = prepayOrder.getPackageId();
                ApiRequest.loadEcgCount(
                        new ReadEcgCallback(this,
                                this), this, null, 0, 1, ecgId);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
        // The stopped state is also recorded through ActivityHelper.
        ActivityHelper.setStopped(this, true);
    }
}
