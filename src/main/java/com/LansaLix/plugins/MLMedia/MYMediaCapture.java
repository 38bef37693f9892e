/*
 * Static helpers that launch camera, gallery, recorder, crop, PDF and card or face scanning
 * screens from an MLinkBaseActivity, save what comes back under the activity's workPath, and
 * report it through callbackStatic with the tag "MLMediaCapture". Each launcher installs an
 * OnActivityResultListener on the activity and starts the screen with startActivityForResult. That
 * listener turns the returned data into a file name plus extra text fields and sends them on with
 * a numeric code. takePhoto dispatches on its quality argument to the system camera, a custom
 * camera, or ID and bank card scans, and sdktype chooses between the WbCloudOcrSDK flow and the
 * linkface activities. Images are resized and re-encoded as JPEG by writeImageFile or
 * compressAndGenImage, with names from createFileName and directories from createFileDir. State is
 * shared through static fields, notably mctx, fileresult, the presenters and the last scanned
 * cards, so each launch overwrites what the previous one left there.
 */
package com.LansaLix.plugins.MLMedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.LansaLix.PDFViewActivity_;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLMedia.model.IDCardViewData;
import com.LansaLix.plugins.MLMedia.model.LFBankCardViewData;
import com.LansaLix.plugins.MLMedia.network.LFBankResultPresenter;
import com.LansaLix.plugins.MLMedia.network.LFCardResultPresenter;
import com.LansaLix.plugins.MLNative.MYNative;
import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.MemoryUtils;
import com.evtano.ydkj.R;
import com.linkface.bankcard.BankCardActivity;
import com.linkface.idcard.IDCardActivity;
import com.linkface.idcard.IDCardRecognizer;
import com.linkface.liveness.ui.LivenessActivity;
import com.linkface.liveness.util.LFProtoBufUtil;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.idcard.IDCard;
import com.linkface.utils.LFIntentTransportData;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.IdentifyCardValidate;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MYMediaCapture {

    /**
     * These codes serve three roles: request codes for startActivityForResult, the code passed to
     * callbackStatic, and the type argument of createFileName, which picks the file name pattern
     * from them.
     */
    static final int resultCode_takePhoto = 1;
    static final int resultCode_takePhotoAlbum = 2;
    static final int resultCode_takeVideo = 3;
    static final int resultCode_takeSoundRecorder = 4;
    static final int resultCode_takePhotoCrop = 5;
    static final int resultCode_takeVideoAlbum = 6;
    static final int takeIdCardFrontPhoto =7;
    static final int takeIdCardBackPhoto =8;
    static final int takeBankCardFrontPhoto =9;
    static final int takeBankCardBackPhoto =10;
    static final int takeLivenessPhoto =11;
    static final int takeCutPhoto=12;
    /**
     * Callback code sent by openMuPdf whichever way the PDF screen closes.
     */
    static final int openPdfFun=13;
    /**
     * The linkface ID and bank flows create these lazily on their first successful scan. They are
     * public, so initCardPresenter and initBankPresenter can also be called ahead of time.
     */
    public static LFCardResultPresenter mCardPresenter;
    public static LFBankResultPresenter mBankPresenter;
    public static final String KEY_CARD_FRONT_DATA = "key_card_front_data";
    public static final String KEY_CARD_BACK_DATA = "key_card_back_data";
    private static final int PERMISSION_REQUEST_CAMERA = 0;	// 请求码
    private static final int PERMISSION_REQUEST_SD_WRITE = 1;
    private static final int PERMISSION_REQUEST_WRITE = 3;
    /* 跳转key */
    private static final int KEY_TO_DETECT_REQUEST_CODE = 2;
    /**
     * These hold the last card recognized by the linkface scanners. Each successful scan
     * overwrites them, and the background thread that builds the view data reads them.
     */
    public  static BankCard bankCardkey;//银行卡
    public static IDCard idcardKey;//身份证
    /**
     * Set by the presenter callback and read by the UI runnable it posts, so it always holds the
     * most recent ID card view data.
     */
    private static IDCardViewData idcard;
    public static LFBankCardViewData bankCard;
    /**
     * These keep the last scaled linkface ID card images. sizeBitmap is the decoded scan and is
     * reset to null at the start of each ID scan, so a scan without image bytes cannot reuse the
     * previous picture.
     */
    private static Bitmap imageFront = null;
    private static Bitmap imageBack = null;
    private static Bitmap sizeBitmap = null;
    private static String TAG="MYMediaCapture";
    /**
     * Activity used by SDK callbacks and toasts that run after the launching method has returned.
     * takePhoto and the face branch of takeBankFrontPhoto set it, and startOcrDemo and
     * openCloudFaceService read it, so one of those setters must run before either reader.
     */
    private  static MLinkBaseActivity mctx;
    /**
     * File name of the last linkface scan result. It is static and is read later from a UI
     * runnable, so it holds whatever the most recent scan stored at the moment that runnable runs.
     */
    public static String fileresult=null;
    /**
     * OCR mode chosen by takePhoto and passed on to startOcrDemo.
     */
    private static WbCloudOcrSDK.WBOCRTYPEMODE type;
    private static String username;
    private static String useridcardno;
    /**
     * 初始化Idcard CardPresenter
     */
    public static void initCardPresenter() {
        mCardPresenter = new LFCardResultPresenter();
    }

    /**
     * 初始化Bank CardPresenter
     */
    public static void initBankPresenter() {
        mBankPresenter = new LFBankResultPresenter();
    }
    /**
     * 打开图片视频模块
     *
     * @param sdktype   1 使用OCR sdk，否则使用linkface
     * @param savePath  保存的路径
     * @param quality   拍照模式
     * @param ctx
     */
    //调用拍照功能
    public static void takePhoto(final int sdktype ,final String savePath, final int quality, final MLinkBaseActivity ctx,final String userid ,final String appId,final  String appVersion,final String nonce,final String sign,final String faceOrderNo) {
        MemoryUtils.cleanMemory(ctx);
        Log.i(TAG,"sign="+sign+",userid="+userid+",nonce="+nonce+",appId="+appId+",appVersion="+appVersion+",faceOrderNo="+faceOrderNo);
        // Set before any branch because startOcrDemo and its listeners use this static field
        // rather than the ctx parameter.
        mctx=ctx;
        // quality selects a mode here, not a JPEG level: 90 system camera, 80 CarmerIDActivity, 70
        // ID card front, 60 ID card back, 50 bank card horizontal, 51 bank card vertical. Any
        // other value launches nothing.
        if (quality == 90) {//调用系统拍照
            try {
                // The camera writes straight into this pre-created file through EXTRA_OUTPUT, so
                // its name is fixed before launch and captured by the listener.
                final String savepathName = createFileDir(savePath, ctx);
                final String tmpfileName = createFileName(resultCode_takePhoto);
                final File file = new File(savepathName + tmpfileName);
                if (!file.exists()) file.createNewFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // On cancel or failure no callback is made.
                        if (resultCode == Activity.RESULT_OK) {
                            String fileresult=null;
                            if (quality < 100) {
                                String fileName = createFileName(0);
                                // Two-pass decode. The first pass reads only the dimensions; the
                                // second decodes with a sample factor so the bitmap comes out near
                                // 960 wide for landscape or 1280 high for portrait.
                                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                                newOpts.inJustDecodeBounds = true;
                                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                BitmapFactory.decodeFile(savepathName + tmpfileName, newOpts);
                                newOpts.inJustDecodeBounds = false;
                                int w = newOpts.outWidth;
                                int h = newOpts.outHeight;
                                float hh = 1280f;
                                float ww = 960f;
                                int be = 1;
                                // Example: a 4000x3000 photo is landscape, so be = (int)(4000/960)
                                // = 4. A 3000x4000 photo gives (int)(4000/1280) = 3. A square
                                // image matches neither branch and keeps be = 1, as does any image
                                // within the limits.
                                if (w > h && w > ww) {
                                    be = (int) (newOpts.outWidth / ww);
                                } else if (w < h && h > hh) {
                                    be = (int) (newOpts.outHeight / hh);
                                }
                                if (be <= 0) be = 1;
                                newOpts.inSampleSize = be;
                                Bitmap bitmap = BitmapFactory.decodeFile(savepathName + tmpfileName, newOpts);

                                try {
                                    // Writes the sampled bitmap to a second file with the squeeze
                                    // suffix, lowering JPEG quality until it is at most 200 KB. On
                                    // failure the listener returns without a callback. The raw
                                    // capture stays in tmpfileName either way.
                                    compressAndGenImage(bitmap, savepathName + fileName, 200);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                fileresult=fileName;
                            } else {
                                fileresult=tmpfileName;
                            }
                            // Five slots are sent, as with the card scans; only the first, the
                            // file name relative to the save directory, is filled.
                            ctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileresult, "", "","",""});
                        }
                    }
                });
                ctx.startActivityForResult(intent, resultCode_takePhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (quality == 80) {//调用新api自定义拍照界面
            try {
                final String savepathName = createFileDir(savePath, ctx);
                final String tmpfileName = createFileName(resultCode_takePhoto);
                final File file = new File(savepathName + tmpfileName);
                if (!file.exists()) file.createNewFile();
                // CarmerIDActivity receives the caller's savePath unchanged. It returns the name
                // it saved under in the picname extra, and that name is forwarded as is.
                Intent intent = new Intent(ctx, CarmerIDActivity.class);
                // 文件路径
                intent.putExtra("filepath", savePath);
                ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String picname=data.getStringExtra("picname");
                            ctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{picname, "", "", "", ""});
                        }
                    }
                });
                ctx.startActivityForResult(intent, resultCode_takePhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (quality == 70) {//扫描身份证正面

            // sdktype 1 hands the scan to WbCloudOcrSDK through startOcrDemo. Any other value uses
            // the linkface IDCardActivity flow in takeIdCardFrontPhoto.
            if(sdktype==1){//1 使用ocr新sdk，否则使用linkface
                String savepathName=createFileDir(savePath, ctx);
                String tmpfileName=createFileName(resultCode_takePhoto);
                File file=new File(savepathName+tmpfileName);
                if (!file.exists()){
                    try {
                        file.createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                // The mode is stored in the static type field and passed on. The result listener
                // later reads the mode back from the SDK to decide which result object to parse.
                type= WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;//身份证正面
                startOcrDemo(sign,userid,nonce,type,appId,appVersion,faceOrderNo);
            }else{
                takeIdCardFrontPhoto(savePath, quality, ctx);//调用linkface
            }
        } else if (quality == 60) {//扫描身份证反面

            if(sdktype==1) {
                type= WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;//身份证反面
                startOcrDemo(sign,userid,nonce, type,appId,appVersion,faceOrderNo);
            }else{
                takeIdCardBackPhoto(savePath, quality, ctx);
            }
        } else if (quality == 50) {//扫描银行卡

            if(sdktype==1){
                type= WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;//银行卡
                startOcrDemo(sign,userid,nonce, type,appId,appVersion,faceOrderNo);
            }else{
                // The third argument sets the scanner orientation: 0 is horizontal here, and the
                // 51 branch passes 1 for vertical.
                takeLinkBankFrontPhoto(savePath, quality,0, ctx);//horizontal 水平显示银行卡
            }
        }else if(quality==51){

            if(sdktype==1){
                type= WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;//银行卡
                startOcrDemo(sign,userid,nonce, type,appId,appVersion,faceOrderNo);
            }else{
                takeLinkBankFrontPhoto(savePath, quality,1, ctx);//vertical 垂直方向显示银行卡
            }
        }
    }



    //ocr新sdk初始化
    public static void startOcrDemo(String sign,String userid ,String nonce, WbCloudOcrSDK.WBOCRTYPEMODE ocrtype,String appid,String appver,final String faceOrderNo){


        // Builds the SDK input bundle. The order, app, nonce, user and sign values come unchanged
        // from the caller; the remaining keys only style and time the scan screen.
        Bundle data =new Bundle();

        WbCloudOcrSDK.InputData inputData=new WbCloudOcrSDK.InputData( faceOrderNo,appid,appver,nonce,userid,sign,
                "ip=xxx.xxx.xxx.xxx","lgt=xxx,xxx;lat=xxx.xxx"
        );
        data.putSerializable("inputData",inputData);
        data.putString("title_bar_color","#ffffff");//设置自定ui使用，顶部条颜色
        data.putString("title_bar_content","身份证识别");//顶部条标题
        data.putString("water_mask_text","仅供本次业务使用");//设置水印
        // Scan screen time limit in milliseconds: 20 * 1000 = 20000, that is 20 seconds.
        data.putLong("scan_time", 20*1000);//设置扫描界面时间
        data.putString("ocr_flag","");//标记自定义界面使用（兼容）
        // Login is asynchronous. The scan screen starts only from onLoginSuccess, and a login
        // error reaches the user as a toast with no callback.
        WbCloudOcrSDK.getInstance().init(mctx, data, new WbCloudOcrSDK.OcrLoginListener() {

            @Override
            public void onLoginSuccess() {
                WbCloudOcrSDK.getInstance().startActivityForOcr(mctx, new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String resultCode, String resultMsg) {
                        // "0" is the only success code. Anything else shows resultMsg, or a
                        // generic failure text when resultMsg is empty, and makes no callback.
                        if ("0".equals(resultCode)) {
                            WLogger.d(TAG,"识别成功");
                            // The mode is read back from the SDK instance rather than from ocrtype
                            // to choose between the bank and ID card result objects.
                            WbCloudOcrSDK.WBOCRTYPEMODE modeType=WbCloudOcrSDK.getInstance().getModeType();
                            // Results from this flow are saved under the fixed SDCard/paizhao/
                            // subdirectory of workPath, not under the savePath given to takePhoto,
                            // because that value is not passed here.
                            String savepathName=createFileDir("SDCard/paizhao/", mctx);
                            String tmpfileName=createFileName(resultCode_takePhoto);
                            File file=new File(savepathName+tmpfileName);
                            if (!file.exists()){
                                try {
                                    file.createNewFile();
                                }catch (IOException e){
                                    e.printStackTrace();
                                }
                            }
                                // Bank card: the full photo file written by the SDK is decoded,
                                // re-encoded to at most 200 KB under a squeeze name, and reported
                                // with the card number and valid date.
                                if(modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                                    EXBankCardResult result=WbCloudOcrSDK.getInstance().getBankCardResult();
                                    Bitmap sizeBitmap = BitmapFactory.decodeFile(result.bankcardFullPhoto.toString());
                                    String fileName=createFileName(0);
                                    writeImageFile(90, savepathName,  sizeBitmap, fileName);
                                    Log.i(TAG,"银行卡信息:"+WbCloudOcrSDK.getInstance().getBankCardResult().toString());
                                    mctx.callbackStatic("MLMediaCapture", resultCode_takePhoto,new Object[]{fileName,result.bankcardNo,result.bankcardValidDate,"",""});

                                }else {
                                    EXIDCardResult result = WbCloudOcrSDK.getInstance().getResultReturn();
                                    // A result type of 1 reports the front fields (name, number,
                                    // address, sex), and 2 reports the back's valid date. A type
                                    // of 0 only logs and reports nothing.
                                    if(result.type==1){
                                        Log.i(TAG,"TYPE IS"+result.frontFullImageSrc+result.name+result.cardNum+result.address);
                                        if(result.frontFullImageSrc!=null) {
                                            Bitmap frontImage = BitmapFactory.decodeFile(result.frontFullImageSrc.toString());
                                            // The front image is stretched to a fixed 1284x810
                                            // before saving, the same size the linkface path uses,
                                            // whatever aspect ratio was captured.
                                            frontImage = Bitmap.createScaledBitmap(frontImage, 1284, 810, true);
                                            String fileName=createFileName(0);
                                            writeImageFile(90, savepathName, frontImage, fileName);
                                            mctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileName, result.name, result.cardNum,result.address,result.sex});
                                        }
                                    }else if(result.type==2){
                                        Log.i(TAG,"TYPE IS"+result.validDate+result.cardNum+result.address);
                                        // The back image goes through the same fixed 1284x810
                                        // scaling and 200 KB re-encoding as the front.
                                        Bitmap  backImage=BitmapFactory.decodeFile(result.backFullImageSrc.toString());
                                        backImage=Bitmap.createScaledBitmap(backImage, 1284, 810, true);
                                        String fileName=createFileName(0);
                                        writeImageFile(90, savepathName, backImage, fileName);
                                        mctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileName, result.validDate,"","",""});
                                    }else if(result.type==0){
                                        Log.i(TAG,"TYPE IS"+result.validDate+result.cardNum+result.address);
                                    }
                                }

                        } else {
                            WLogger.d(TAG,"识别失败");
                            if(!resultMsg.equals("")){
                                Toast.makeText(mctx,resultMsg,Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(mctx, "识别失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, ocrtype);
            }
            @Override
            public void onLoginFailed(String errorCode,String errorMsg){
                // "-20000" marks a parameter error and gets its own message; any other code shows
                // a generic login failure.
                if(errorCode.equals("-20000")){
                    Toast.makeText(mctx, "传入参数有误！" + errorMsg, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mctx, "登录OCR sdk失败！" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    //银行卡开启刷脸功能
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void takeBankFrontPhoto(final int sdkType, final String savePath,  String name, String idcardno, final MLinkBaseActivity ctx, String userid, final String appId, final  String appVersion, final String nonce, final String sign, final String orderNo) {
            // sdkType 1 runs the face verification SDK after checking the name and ID number
            // locally. Any other value falls back to linkface liveness through takeLivenessPhoto,
            // passing 80.
            Log.i(TAG,"sdkType=="+sdkType);
            if(sdkType==1) {//刷脸sdk

                Log.i(TAG, "活体识别检测==" + savePath + ",name=" + name + ",idcardno=" + idcardno+",userid="+userid);
                // mctx is set only on this branch because openCloudFaceService reads it; the
                // fallback hands ctx to takeLivenessPhoto directly.
                mctx = ctx;
                // An empty or null name or ID number stops here with a toast, and no SDK is
                // started.
                if (name == null || name.length() == 0) {
                    Toast.makeText(ctx, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (idcardno == null || idcardno.length() == 0) {
                    Toast.makeText(ctx, "用户证件号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // A lower-case x is turned into upper case before validation, so numbers
                    // ending in x and in X are treated alike.
                    if (idcardno.contains("x")) {
                        idcardno = idcardno.replace('x', 'X');
                    }
                    new IdentifyCardValidate();
                    // The number is accepted only when validate_effective returns a string equal
                    // to the input. Any other return shows the wrong-ID-number toast.
                    String msg = IdentifyCardValidate.validate_effective(idcardno);
                    if (msg.equals(idcardno)) {
                        openCloudFaceService(name,idcardno,sign,userid,nonce,appId,appVersion,orderNo);
                    } else {
                        Toast.makeText(ctx, "用户证件号错误", Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                takeLivenessPhoto(savePath, 80, ctx);
                }
        }


    /**
     * Builds the face SDK input from the caller's identity and signing values, logs in, and then
     * starts verification. mctx must already be set, because both the SDK calls and the result
     * toasts use it.
     */
    public static void openCloudFaceService(String name ,String idcardno,String sign,String userid,String nonce,String appId,String appVersion,String orderNo){
            String color="black";
            String compareType="idCard";
            String srcPhotoString=null;
            String srcPhotoType=null;
            Bundle data =new Bundle();
            WbCloudFaceVerifySdk.InputData inputData=new WbCloudFaceVerifySdk.InputData(
                    name, "01",idcardno,orderNo, "ip=xxx.xxx.xxx.xxx", "lgt=xxx,xxx;lat=xxx.xxx",
                    appId,appVersion, nonce, userid, sign, FaceVerifyStatus.Mode.REFLECTION,
                    "YOUR_KEY_LICENCE");
            data.putSerializable("inputData",inputData);
            // The SDK's own success and failure pages are turned off, so the outcome reaches the
            // user only through the callback and toasts below.
            data.putBoolean("showSuccessPage", false);//设置人脸识别相结束页面
            data.putBoolean("showFailPage", false);//设置人脸识别相结束页面
            data.putString("colorMode",color);//出结果页面模式，white,black
            data.putBoolean("videoUpload", true);//是否上传视频
            data.putBoolean("videoCheck", true);//客户端只取关键帧，保障连续动作是真实的，如需上传视频，则不起效
            data.putString("compareType",compareType);//设置验证类型
            data.putString("sourcePhotoType", srcPhotoType);//比对图片类型，只能是（“idCard”，“readPhoto”）的一种
            data.putString("sourcePhotoStr",srcPhotoString);//设置比对的bitmap的base64编码。
            // As with the OCR flow, verification starts only after an asynchronous login succeeds.
            WbCloudFaceVerifySdk.getInstance().init(mctx, data, new WbCloudFaceVeirfyLoginListner() {
                @Override
                public void onLoginSuccess() {
                    Log.i(TAG, "onLoginSuccess");
                    WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(mctx, new WbCloudFaceVeirfyResultListener() {
                        @Override
                        public void onFinish(WbFaceVerifyResult result) {
                            if (result != null) {
                                if (result.isSuccess()) {
                                    // Success reports code 9 with six slots: "1", a message, the
                                    // result sign, the live rate, the similarity and the user
                                    // image string. takeLivenessPhoto reports with the same code
                                    // 9.
                                    mctx.callbackStatic("MLMediaCapture", 9, new Object[]{"1", "扫描成功", result.getSign(),result.getLiveRate(), result.getSimilarity(),result.getUserImageString()});
                                } else {
                                    // Failures only show a toast, using the error description when
                                    // it is not empty; no callback is made, so the caller hears
                                    // nothing on failure.
                                    WbFaceError error = result.getError();
                                    if (error != null) {
                                        Log.i(TAG, "error code="+error.getCode());
                                        Toast.makeText(mctx, error.getDesc().equals("")?"识别失败，返回结果有误！":error.getDesc() ,Toast.LENGTH_LONG).show();
                                        //错误码请参考WbFaceError.java
                                    }else{
                                        Toast.makeText(mctx, "识别失败，返回结果有误！" ,Toast.LENGTH_LONG).show();
                                        Log.e(TAG, "sdk返回error为空！");
                                    }
                                }
                            } else {
                                Toast.makeText(mctx, "识别失败，返回结果有误！" ,Toast.LENGTH_LONG).show();
                                Log.i(TAG, "sdk返回结果为空！");
                            }
                        }
                    });
                }

                @Override
                public void onLoginFailed(WbFaceError error) { //登录失败，返回错误信息
                    Log.i(TAG, "onLoginFailed!");
                    if (error != null) {
                        Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                        // An error in the WBFaceErrorDomainParams domain marks bad input and gets
                        // its own message. A null error is only logged.
                        if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                            Toast.makeText(mctx, "传入参数有误！"+error.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mctx, "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "sdk返回error为空！");
                    }
                }
            });

    }
    /**
     * Reads a value that the linkface screens left in the LFIntentTransportData singleton and
     * removes it, so each stored result is read only once. getReturnResult works the same way.
     */
    public static Object getCardByKey(String key) {
        Object card = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return card;
    }

    /**
     * 扫描身份证正面（linkface）
     *
     */
    public static void takeIdCardFrontPhoto(final String savePath, final int quality, final MLinkBaseActivity ctx) {
        // Reset so that a scan returning no image bytes cannot reuse the bitmap from an earlier
        // scan.
        sizeBitmap = null;
        try {
            final String savepathName=createFileDir(savePath, ctx);
            final String tmpfileName=createFileName(resultCode_takePhoto);
            File file=new File(savepathName+tmpfileName);
            if (!file.exists()) {
                 file.createNewFile();
            }
            // The scanner is started with request code 1, the same code the photo paths use; the
            // listener below does not check requestCode.
            final int EXAMPLE_REQUEST_CODE=resultCode_takePhoto;
            // 初始化Intent
            final Intent scanIntent = new Intent(ctx, IDCardActivity.class);
            // 反面图片icon
            scanIntent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
            // 识别模式
            scanIntent.putExtra("com.linkface.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
            // 请将身份证正面放入扫描框内
            scanIntent.putExtra("com.linkface.card.scanTips", "请将身份证正面放入扫描框内");
            // 顶部标题
            scanIntent.putExtra("com.linkface.card.title", "请扫描身份证");
            // 屏幕方向
            scanIntent.putExtra("com.linkface.card.orientation", 1);
            // 图片返回矫正图
            scanIntent.putExtra("com.linkface.card.rectifiedImage", true);
            // 图片返回原图
            scanIntent.putExtra("com.linkface.card.image", true);
            // 开启扫描线
            scanIntent.putExtra("com.linkface.card.scan.line.status", true);
            // 设置扫描框画笔颜色
            scanIntent.putExtra("com.linkface.card.guideColor", Color.parseColor("#78FFFFFF"));
            // 开启检测是否在扫描框内
            scanIntent.putExtra("com.linkface.card.scan.is.in.frame", true);
            // 扫描计时（单位“秒”）
            scanIntent.putExtra("com.linkface.card.scan.time.out", 30);
            // 关闭自动对焦
            scanIntent.putExtra("com.linkface.card.scan.auto.focus", false);


            // The linkface activity returns its own result codes: 1 recognized, 0 cancelled, 2
            // camera unavailable or permission refused, 3 SDK initialization failure. Any other
            // code shows the unknown-result toast.
            ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case 1:
                            // The recognized card and the com.linkface.card.image bytes are taken
                            // out of the transport store, and taking them removes them from it.
                            idcardKey = (IDCard) getReturnResult("com.linkface.card.scanResult");
                            if (mCardPresenter == null) {
                                initCardPresenter();
                            }

                            byte[] imageBytesFront = (byte[]) getReturnResult("com.linkface.card.image");
                            if(imageBytesFront!=null){
                                sizeBitmap = BitmapFactory.decodeByteArray(imageBytesFront, 0, imageBytesFront.length);
                            }

                            if (sizeBitmap != null) {
                                // Scaled to a fixed 1284x810 and written by writeImageFile under a
                                // squeeze name. writeImageFile lowers the JPEG quality until the
                                // file is at most 200 KB.
                                imageFront = Bitmap.createScaledBitmap(sizeBitmap, 1284, 810, true);
                                String fileName = createFileName(0);
                                writeImageFile(quality, savepathName, imageFront, fileName);
                                fileresult = fileName;
                            } else {
                                // When the image is missing, fileresult becomes null, yet the text
                                // lookup below still runs and can call back with a null file name.
                                Toast.makeText(mctx, "识别失败", Toast.LENGTH_SHORT).show();
                                fileresult = null;
                            }




                            // getCardViewData runs on a new thread. Its success callback hands off
                            // through ThreadOperate.runOnUiThread before calling callbackStatic;
                            // fail only logs, so no callback is made in that case.
                            new Thread() {
                                public void run() {

                                 mCardPresenter.getCardViewData(idcardKey, new LFCardResultPresenter.ICardResultCallback() {
                                         @Override
                                         public void callback(IDCardViewData frontCardViewData) {
                                             idcard = frontCardViewData;
                                             Log.i("getCardViewData---",idcard.getStrName()+idcard.getStrID()+idcard.getStrAddress()+idcard.getStrSex());

                                             ThreadOperate.runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     // Seven slots go out: the file name, then the name,
                                                     // ID, address, sex, nation and date from the view
                                                     // data. fileresult is read when this runnable runs,
                                                     // not when the scan returned.
                                                     ctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileresult, idcard.getStrName(), idcard.getStrID(),idcard.getStrAddress(),idcard.getStrSex(),idcard.getStrNation(),idcard.getStrDate()});
                                                }
                                             });

                                         }

                                         @Override
                                         public void fail(String error) {
                                             Log.i("getCardViewData--fail-",error);
                                         }
                                     });
                                  }
                                }.start();
                            break;

                        case 0:
                            Toast.makeText(mctx, "扫描被取消", Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            Toast.makeText(mctx, "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
                            break;

                        case 3:
                            Toast.makeText(mctx, "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误",Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(mctx, "未知结果", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            });

            ctx.startActivityForResult(scanIntent,EXAMPLE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取识别返回结果
     *
     * @param key
     *
     * @return
     */
    public static Object getReturnResult(String key) {
        Object object = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return object;
    }

    /**
     * 扫描身份证反面（linkface）
     *
     */
    public static void takeIdCardBackPhoto(final String savePath, final int quality, final MLinkBaseActivity ctx) {
         // Unlike the front scan, the presenter here is created before launch rather than on the
         // first successful result.
         if (mCardPresenter == null) {
             initCardPresenter();
         }
        sizeBitmap = null;
        try {
            final String savepathName=createFileDir(savePath, ctx);
            final String tmpfileName=createFileName(resultCode_takePhoto);
            File file=new File(savepathName+tmpfileName);
            if (!file.exists()) file.createNewFile();
            final int EXAMPLE_REQUEST_CODE=resultCode_takePhoto;
            // 初始化Intent
            final Intent scanIntent = new Intent(ctx, IDCardActivity.class);
            // 反面图片icon
            scanIntent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
            // 识别模式
            scanIntent.putExtra("com.linkface.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
            // 请将身份证反面放入扫描框内
            scanIntent.putExtra("com.linkface.card.scanTips", "请将身份证反面放入扫描框内");
            // 顶部标题
            scanIntent.putExtra("com.linkface.card.title", "请扫描身份证");
            // 屏幕方向
            scanIntent.putExtra("com.linkface.card.orientation", 1);
            // 图片返回矫正图
            scanIntent.putExtra("com.linkface.card.rectifiedImage", true);
            // 图片返回原图
            scanIntent.putExtra("com.linkface.card.image", true);
            // 开启扫描线
            scanIntent.putExtra("com.linkface.card.scan.line.status", true);
            // 设置扫描框画笔颜色
            scanIntent.putExtra("com.linkface.card.guideColor", Color.parseColor("#78FFFFFF"));
            // 开启检测是否在扫描框内
            scanIntent.putExtra("com.linkface.card.scan.is.in.frame", true);
            // 扫描计时（单位“秒”）
            scanIntent.putExtra("com.linkface.card.scan.time.out", 30);
            // 关闭自动对焦
            scanIntent.putExtra("com.linkface.card.scan.auto.focus", false);


            ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case 1:
                            idcardKey = (IDCard) getReturnResult("com.linkface.card.scanResult");

                            // The back side reads the same com.linkface.card.image key as the
                            // front and follows the same decode, fixed-size scaling and 200 KB
                            // write.
                            byte[] imageBytesBack = (byte[]) getReturnResult("com.linkface.card.image");
                            if(imageBytesBack!=null) {
                                 sizeBitmap = BitmapFactory.decodeByteArray(imageBytesBack, 0, imageBytesBack.length);
                            }
                            if (sizeBitmap != null) {
                                imageBack = Bitmap.createScaledBitmap(sizeBitmap, 1284, 810, true);
                                String fileName = createFileName(0);
                                writeImageFile(quality, savepathName, imageBack, fileName);
                                fileresult = fileName;
                            } else {
                                Toast.makeText(mctx, "识别失败", Toast.LENGTH_SHORT).show();
                                fileresult = null;
                            }
                            // Same threading as the front scan: lookup on a new thread, and a
                            // callback only when the presenter succeeds.
                            new Thread() {
                                public void run() {

                                    mCardPresenter.getCardViewData(idcardKey, new LFCardResultPresenter.ICardResultCallback() {
                                        @Override
                                        public void callback(IDCardViewData cardViewData) {
                                            idcard = cardViewData;


                                            ThreadOperate.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The back reports three slots: the file name, then
                                                    // getStrAuthority and getStrValidity from the view
                                                    // data.
                                                    ctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileresult, idcard.getStrAuthority(), idcard.getStrValidity()});
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(String error) {
                                            Log.i("getCardViewData--fail-",error);
                                        }
                                    });
                                }
                            }.start();
                            break;

                        case 0:
                            Toast.makeText(mctx, "扫描被取消", Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            Toast.makeText(mctx, "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
                            break;

                        case 3:
                            Toast.makeText(mctx, "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误",Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(mctx, "未知结果", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            });
            ctx.startActivityForResult(scanIntent,EXAMPLE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描银行卡（linkface）
     *
     */
    public static void takeLinkBankFrontPhoto(final String savePath, final int quality, final int type, final MLinkBaseActivity ctx) {
            // Same launch-and-listen pattern as the ID scans, but with BankCardActivity. The type
            // argument sets the vertical extra: 0 gives false, and any other value gives true.
            try {
                final String savepathName = createFileDir(savePath, ctx);
                final String tmpfileName = createFileName(resultCode_takePhoto);
                File file = new File(savepathName + tmpfileName);
                if (!file.exists()) file.createNewFile();
                final int EXAMPLE_REQUEST_CODE = resultCode_takePhoto;
                final Intent scanIntent = new Intent(ctx, BankCardActivity.class);
                // 横竖屏切换按钮图标（横屏）
                scanIntent.putExtra("com.linkface.card.title.right.to.vertical",
                        R.drawable.icon_scan_bank_switch_to_vertical);
                // 横竖屏切换按钮图标（竖屏）
                scanIntent.putExtra("com.linkface.card.title.right.to.horizontal",
                        R.drawable.icon_scan_bank_switch_to_horizontical);
                // 扫描图标
                scanIntent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
                // 设置扫描框画笔颜色
                scanIntent.putExtra("com.linkface.card.guideColor", Color.parseColor("#78FFFFFF"));
                // 返回矫正图
                scanIntent.putExtra("com.linkface.card.rectifiedImage", true);
                // 返回原图
                scanIntent.putExtra("com.linkface.card.image", true);
                // 屏幕方向
                scanIntent.putExtra("com.linkface.card.orientation", false);
                // 识别提示语
                scanIntent.putExtra("com.linkface.card.scanTips", "请将银行卡放入扫描框内");
                // 开启扫描线
                scanIntent.putExtra("com.linkface.card.scan.line.status", true);
                // 扫描方向（type为0时横向，否则竖向）
                if(type==0) {
                    scanIntent.putExtra("com.linkface.card.vertical", false);
                }else{
                    scanIntent.putExtra("com.linkface.card.vertical", true);
                }
                // 开启是否在扫描框内
                scanIntent.putExtra("com.linkface.card.scan.is.in.frame", true);
                // 开启自动对焦
                scanIntent.putExtra("com.linkface.card.scan.auto.focus", true);
                // 关闭自动识别功能
                scanIntent.putExtra("com.linkface.card.scan.auto.recognize", false);

                ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        Log.i("bank--",resultCode+"");
                        switch (resultCode) {
                            case 1:
                                Log.i("bank--",resultCode+"1111111");
                                bankCardkey = (BankCard) getReturnResult("com.linkface.card.scanResult");
                                // The bank flow reads the rectified image bytes rather than the
                                // com.linkface.card.image bytes.
                                byte[] imageBytes = (byte[]) getReturnResult("com.linkface.card.rectifiedImage");
                                // When no rectified bytes come back, no file is written and
                                // fileresult is null.
                                fileresult = null;
                                if(imageBytes!=null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                    // getConfig can return null for a decoded bitmap, so ARGB_8888
                                    // is used in that case. copy with true then yields a mutable
                                    // bitmap in that config.
                                    Bitmap.Config bitmapConfig = bitmap.getConfig();
                                    // set default bitmap config if none
                                    if (bitmapConfig == null) {
                                        bitmapConfig = Bitmap.Config.ARGB_8888;
                                    }
                                    bitmap = bitmap.copy(bitmapConfig, true);
                                    // Landscape results become 1284x810. All others, including
                                    // square ones, become 810x1284, so the saved card keeps its
                                    // orientation.
                                    if(bitmap.getWidth()>bitmap.getHeight()){
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 1284, 810, true);
                                    }else{
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 810, 1284, true);
                                    }
                                    String fileName = createFileName(0);
                                    writeImageFile(quality, savepathName, bitmap, fileName);
                                    fileresult = fileName;
                                    }
                                // The presenter is created here on first use, before the thread
                                // that reads it starts.
                                if (mBankPresenter == null) {
                                    initBankPresenter();
                                }
                                new Thread() {
                                    public void run() {

                                        mBankPresenter.getCardViewData(bankCardkey, new LFBankResultPresenter.ICardResultCallback() {
                                            @Override
                                            public void callback(LFBankCardViewData cardViewData) {
                                                bankCard = cardViewData;
                                                // A null view data is only logged, with no callback.
                                                // Otherwise five slots go out: the file name, then
                                                // getNumber, getBankName,
                                                // getBankIdentificationNumber and getCardType.
                                                if(bankCard==null){
                                                    Log.i("getCardViewData--fail-","");
                                                }else{
                                                    ThreadOperate.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.i("getCardViewData---",bankCard.getNumber()+bankCard.getBankName()+bankCard.getBankIdentificationNumber()+bankCard.getCardType());

                                                            ctx.callbackStatic("MLMediaCapture", resultCode_takePhoto, new Object[]{fileresult,bankCard.getNumber(), bankCard.getBankName(), bankCard.getBankIdentificationNumber(), bankCard.getCardType()});
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void fail(String error) {
                                                Log.i("getCardViewData--fail-",error);
                                            }
                                        });
                                    }
                                }.start();
                                break;

                            case 0:
                                Toast.makeText(ctx, "扫描被取消", Toast.LENGTH_LONG).show();
                                break;

                            case 2:
                                Toast.makeText(ctx, "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_LONG).show();
                                break;

                            case 3:
                                Toast.makeText(ctx, "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(ctx, "未知结果", Toast.LENGTH_LONG).show();
                                break;
                        }

                    }
                });
                ctx.startActivityForResult(scanIntent,EXAMPLE_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Launches linkface liveness. On RESULT_OK it writes the protobuf result to savePath +
     * "proto_buf_file.proto" under workPath, replacing an earlier one, and reports that name with
     * code 9.
     */
    public static void takeLivenessPhoto(final String savePath, final int quality, final MLinkBaseActivity ctx) {
        // Liveness reuses request code 1 and asks the activity for a protobuf result only; the
        // image, video and protobuf flags below select that.
        final int EXAMPLE_REQUEST_CODE=resultCode_takePhoto;
        try {
            Bundle bundle = new Bundle();
            //参数设置部分
            StringBuilder sBuilder = new StringBuilder();
            // The motion sequence is the four action names separated by spaces, with a trailing
            // space after YAW.
            sBuilder.append("BLINK ");
            sBuilder.append("MOUTH ");
            sBuilder.append("NOD ");
            sBuilder.append("YAW ");

            bundle.putString("outType","video");
            bundle.putString("com.linkface.liveness.motionSequence",sBuilder.toString());
            bundle.putBoolean("soundNotice", true);
            bundle.putString("complexity", "easy");
            // isLollipopOrLater is true from API 21 (LOLLIPOP). Below that no activity is started, so
            // the listener installed below never fires.
            if (isLollipopOrLater()) {//系统版本大于等于21的时候
                Intent intent = new Intent();
                intent.setClass(ctx, LivenessActivity.class);
                // 是否发声
                intent.putExtra("soundNotice", true);
                // 返回体为图片的base64
                intent.putExtra("key_detect_image_result", false);
                // 返回体为protoBuf的流
                intent.putExtra("key_detect_proto_buf_result", true);
                // 返回体为视频
                intent.putExtra("key_detect_video_result", false);

                // putExtras merges the bundle into the intent, so a key set in both, such as
                // soundNotice, ends up with the bundle's value.
                intent.putExtras(bundle);
                // Unlike the other launchers, this one starts the activity before the result
                // listener is installed.
                ctx.startActivityForResult(intent, EXAMPLE_REQUEST_CODE);
            }


            ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // The protobuf bytes come from LFProtoBufUtil's static store, not from
                            // the result Intent.
                            byte[] buf = LFProtoBufUtil.getProtoBuf();
                            // The target directory is workPath joined with savePath using the
                            // platform separator. The file name is appended directly, so savePath
                            // must end with a separator for the file to land inside it.
                            String saveFilePath = BaseActivityCore.getInstance().workPath + File.separator +savePath;
                            // writeTxtToFile appends, so an earlier run's proto_buf_file.proto at
                            // this path is deleted first.
                            new File(saveFilePath + "proto_buf_file.proto").delete();
                            writeTxtToFile(buf,saveFilePath,"proto_buf_file.proto");

                            Handler handler= new Handler();
                            // The callback is posted 500 ms later through a Handler created on the
                            // thread running this listener. It reports code 9 with "1", a message
                            // and the fixed file name in the third slot.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ctx.callbackStatic("MLMediaCapture", 9, new Object[]{"1","扫描成功","proto_buf_file.proto","","",""});
                                }
                            },500);//延迟500ms
                            break;
                        // A result code of 11 is shown as a recognition failure. Every other code
                        // apart from RESULT_OK, including a cancel, shows the unknown-result
                        // toast.
                        case 11:
                            Toast.makeText(ctx, "识别失败", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(ctx, "未知结果", Toast.LENGTH_LONG).show();
                            break;
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    public static void openMuPdf(final String savePath,final String title,final Boolean ishaveBut, final MLinkBaseActivity ctx) {
        Log.i(TAG,"打开Mupdf");
        try {
            // The PDF path is workPath plus the caller's relative path, joined with a slash.
            String filepath=BaseActivityCore.getInstance().workPath + "/" + savePath;
            int EXAMPLE_REQUEST_CODE = 1;
            final Intent scanIntent = new Intent(ctx, PDFViewActivity_.class);
            scanIntent.putExtra("filePath",filepath);//指定文件
            scanIntent.putExtra("title",title);//标题
            scanIntent.putExtra("ishaveBut",ishaveBut);//是否显示按钮
            ctx.startActivityForResult(scanIntent, EXAMPLE_REQUEST_CODE);

           ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // result defaults to "0" when no Intent comes back. With an Intent that lacks
                    // the result extra, getStringExtra gives null instead.
                    String result="0";
                    if(data!=null){
                        result=data.getStringExtra("result");
                    }

                    // Both branches send the same callback, so the receiver tells outcomes apart
                    // only by the result string.
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            ctx.callbackStatic("MLMediaCapture", openPdfFun,  new Object[]{result});
                            break;

                        default:
                            ctx.callbackStatic("MLMediaCapture", openPdfFun,  new Object[]{result});
                            break;
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static boolean isLollipopOrLater() {
        // True from API 21 upward; takeLivenessPhoto starts the liveness screen only in that case.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 打开相冊
     *
     * @param savePath 保存的路径
     * @param quality  保存的質量
     * @param ctx      activity
     */
    public static void takePhotoAlbum(final String savePath, final int quality, final MLinkBaseActivity ctx) {
        // Opens a gallery picker over external images. The chosen picture is decoded and
        // re-encoded into savePath rather than referenced in place.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String savepathName = createFileDir(savePath, ctx);
                    Bitmap bitmap;
                    Uri uri = data.getData();
                    // When the result carries no URI, the bitmap in the data extra of the result
                    // is saved instead.
                    if (uri == null) {
                        bitmap = (Bitmap) data.getExtras().get("data");
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The file path comes from the MediaStore DATA column of the first row. If
                        // that path no longer decodes, the listener shows the deleted-image toast
                        // and makes no callback.
                        Cursor actualimagecursor = ctx.managedQuery(uri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        bitmap = BitmapFactory.decodeFile(img_path);
                        if (bitmap == null) {
                            Toast.makeText(ctx, "此图片已被删除！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Type 2 yields a plain timestamp.jpg name, which writeImageFile fills with
                    // JPEG bytes of at most about 200 KB.
                    String fileName = createFileName(resultCode_takePhotoAlbum);

                    writeImageFile(quality, savepathName, bitmap, fileName);

                    ctx.callbackStatic("MLMediaCapture", resultCode_takePhotoAlbum, new Object[]{fileName});
                }

            }
        });

        ctx.startActivityForResult(intent, resultCode_takePhotoAlbum);
    }

    /**
     * 打开相冊视频
     *
     * @param savePath 保存的路径
     * @param ctx      activity
     */
    public static void takeVideoAlbum(final String savePath, final MLinkBaseActivity ctx) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");// 只选择视频
        // The destination file is created before the picker opens. Its name comes from type 3:
        // VIDEO_, then the timestamp, then .mp4.
        final String savepathName = createFileDir(savePath, ctx);
        final String tmpfileName = createFileName(resultCode_takeVideo);
        final File file = new File(savepathName + tmpfileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // For a file URI the path is used directly. A content URI is resolved to a
                    // file path through the DATA column of its first row.
                    String video_path = uri.getPath();
                    if (uri.toString().startsWith("content:")) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualVideocursor = ctx.managedQuery(uri, proj, null, null, null);
                        int actual_image_column_index = actualVideocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualVideocursor.moveToFirst();
                        video_path = actualVideocursor.getString(actual_image_column_index);
                    }
                    File src = new File(video_path);
                    try {
                        // The copy is done by MYNative.forTransfer. Success reports the
                        // destination name with code 6, and any exception reports an empty string
                        // with the same code.
                        MYNative.forTransfer(src, file);
                        ctx.callbackStatic("MLMediaCapture", resultCode_takeVideoAlbum, new Object[]{tmpfileName});
                    } catch (Exception e) {
                        MLLog.e(video_path + ":" + e.getMessage());
                        e.printStackTrace();
                        ctx.callbackStatic("MLMediaCapture", resultCode_takeVideoAlbum, new Object[]{""});
                    }
                }
            }
        });
        ctx.startActivityForResult(intent, resultCode_takePhotoAlbum);
    }

    /**
     * 打开裁剪
     *
     * @param path     要读取的文件
     * @param savePath 保存的路径
     * @param outputX  宽度
     * @param outputY  高度
     * @param ctx      activity
     */
    public static void takePhotoCrop(String path, final String savePath, int outputX, int outputY, final MLinkBaseActivity ctx) {
        // path is relative to workPath. When that file is missing, only an error is logged and no
        // activity starts, so no callback follows.
        File file = new File(ctx.workPath + File.separator + path);
        if (!file.exists()) {
            MLLog.e("路径不存在！takePhotoCrop：" + file.getAbsolutePath());
        } else {
            Uri fileUri = Uri.fromFile(file);
            // Uses the com.android.camera.action.CROP intent with a 1:1 frame scaled to outputX by
            // outputY. Because return-data is true, the cropped bitmap comes back in the data
            // extra.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(fileUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX); // 输出图片大小
            intent.putExtra("outputY", outputY);
            intent.putExtra("outputFormat", "JPEG"); // 图片格式
            intent.putExtra("noFaceDetection", true); // 取消人脸识别
            intent.putExtra("return-data", true);
            intent.putExtra("scale", true);// 去黑边
            intent.putExtra("scaleUpIfNeeded", true);// 去黑边
            ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        final String savepathName = createFileDir(savePath, ctx);
                        final String tmpfileName = createFileName(resultCode_takePhotoCrop);
                        final File file = new File(savepathName + tmpfileName);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Saved under a crop_ name through writeImageFile, which also caps the
                        // result at about 200 KB.
                        writeImageFile(100, savepathName, bitmap, tmpfileName);
                        ctx.callbackStatic("MLMediaCapture", resultCode_takePhotoCrop, new Object[]{tmpfileName});

                    }
                }
            });
            ctx.startActivityForResult(intent, resultCode_takePhotoCrop);
        }

    }

    /**
     * 打开拍视频
     *
     * @param savePath 保存的路径
     * @param ctx      activity
     */
    public static void takeVideo(final String savePath, final MLinkBaseActivity ctx) {

        // The same memory cleanup as takePhoto runs before the recorder is launched.
        MemoryUtils.cleanMemory(ctx);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        final String savepathName = createFileDir(savePath, ctx);
        final String tmpfileName = createFileName(resultCode_takeVideo);
        final File file = new File(savepathName + tmpfileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri fileUri = Uri.fromFile(file);

        // EXTRA_OUTPUT points the recorder at the pre-created file, so on success only the name
        // needs to be reported. An EXTRA_VIDEO_QUALITY of 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    ctx.callbackStatic("MLMediaCapture", resultCode_takeVideo, new Object[]{tmpfileName});

                }
            }
        });
        ctx.startActivityForResult(intent, resultCode_takeVideo);
    }

    public static void takeSoundRecorder(final String savePath, final MLinkBaseActivity ctx) {
        // Recording is done by whichever app handles the RECORD_SOUND action. The content URI it
        // returns is copied into a recorder_ .amr file under savePath.
        Intent intent = new Intent("android.provider.MediaStore.RECORD_SOUND");

        ctx.setOnActivityResultListener(new MLinkBaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Both RESULT_OK and a returned Intent are required; otherwise nothing is saved or
                // reported.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String savepathName = createFileDir(savePath, ctx);
                    String tmpfileName = createFileName(resultCode_takeSoundRecorder);
                    InputStream inStream = null;
                    FileOutputStream fs = null;
                    try {
                        inStream = ctx.getContentResolver().openInputStream(data.getData());
                        File newPath = new File(savepathName + tmpfileName);
                        try {
                            newPath.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 打开文件输出流
                        fs = new FileOutputStream(newPath);
                        // 创建缓冲区
                        byte[] buffer = new byte[1024];
                        // The copy runs in 1 KB chunks until read returns -1. The callback runs
                        // only after both streams are closed; any exception skips it and logs
                        // instead.
                        int byteread;
                        // 读取录音文件
                        while ((byteread = inStream.read(buffer)) != -1) {
                            // 写入录音文件
                            fs.write(buffer, 0, byteread);
                        }
                        inStream.close();
                        fs.flush();
                        fs.close();
                        ctx.callbackStatic("MLMediaCapture", resultCode_takeSoundRecorder, new Object[]{tmpfileName});
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLLog.e("录音拷贝异常");
                    } finally {
                        try {
                            // Closing again in finally covers exceptions thrown before the close
                            // calls above. Errors during these closes are ignored.
                            if (inStream != null) inStream.close();
                            if (fs != null) fs.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
        ctx.startActivityForResult(intent, resultCode_takeSoundRecorder);

    }




    /**
     * Joins workPath and the relative path with a slash and ensures a trailing slash, so callers
     * can append a file name directly. Example: "pics" becomes workPath/pics/, while
     * "SDCard/paizhao/" keeps its single trailing slash. Any missing directories, nested ones
     * included, are created with mkdirs.
     */
    public static String createFileDir(String savepathName, MLinkBaseActivity ctx) {
        savepathName = ctx.workPath + "/" + savepathName;
        if (!savepathName.endsWith("/")) {
            savepathName += "/";
        }
        File mkfile = new File(savepathName);
        if (!mkfile.exists()) {
            mkfile.mkdirs();
        }
        return savepathName;
    }

    /**
     * Picks a name pattern by type. Types 1 and 2 give stamp.jpg, 3 gives VIDEO_stamp.mp4, 4 gives
     * recorder_stamp.amr, and 5 gives crop_stamp.jpg. Any other value, such as the 0 used for
     * resized images, gives the stamp followed by squeeze.jpg. The stamp is yyyyMMddHHmmss in the
     * default time zone.
     */
    public static String createFileName(int type) {
        // The name has one-second resolution. Two calls in the same second return the same name,
        // and the later write lands on the earlier file.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName;
        switch (type) {
            case resultCode_takePhoto:
            case resultCode_takePhotoAlbum:
                fileName = timestamp + ".jpg";
                break;
            case resultCode_takeVideo:
                fileName = "VIDEO_" + timestamp + ".mp4";
                break;
            case resultCode_takeSoundRecorder:
                fileName = "recorder_" + timestamp + ".amr";
                break;
            case resultCode_takePhotoCrop:
                fileName = "crop_" + timestamp + ".jpg";
                break;
            // Because this suffix differs from the type 1 name, a raw capture and its resized copy
            // made in the same second still get two distinct files.
            default:
                fileName = timestamp + "squeeze.jpg";
                break;
        }

        return fileName;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, lowers the quality by 10 while the output is over
     * 200 KB, and then writes the final bytes over any existing file of that name.
     */
    public static void writeImageFile(int quality, String savepathName, Bitmap bitmap, String fileName) {
        File newfile = new File(savepathName + fileName);
        try {
            if (!newfile.exists()) newfile.createNewFile();
            FileOutputStream outStream = new FileOutputStream(newfile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options = 100;
            // KB is counted by integer division, so the loop stops once the size is under 201 *
            // 1024 = 205824 bytes. Example: if every level stays large, it tries 90, 80 and so on
            // down to 20. At 10, which is below 11, it encodes once more and stops, so 10 is the
            // floor and the file can still exceed the limit.
            while (bos.toByteArray().length / 1024 > 200) {    //循环判断如果压缩后图片是否大于200kb,大于继续压缩
                bos.reset();//重置baos即清空baos
                options -= 10;
                if (options < 11) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                    break;
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);//每次质量降低10

                }
            }
            bos.flush();
            bos.close();
            try {
                // The write has its own try block so the stream is still flushed and closed when
                // the write fails.
                outStream.write(bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outStream.flush();
                outStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 按比例缩放图片并压缩保存
     *
     * @param quality
     * @param savepathName 保存的路径
     * @param imgPath      原图路径
     * @param fileName     保存的文件名
     */
    public static void ratio(int quality, String savepathName, String imgPath, String fileName) {
        // 图片宽高均小于此值
        float pixelW = 720f;
        // Applies the same sampling rule as the camera branch of takePhoto, but with 720x1280
        // limits, RGB_565 decoding and a 1024 KB cap. Example: a 1440x2560 portrait image gives be
        // = (int)(2560/1280) = 2, which decodes to about 720x1280.
        float pixelH = 1280f;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 设置Options对象只解析图片尺寸，不把图片加载进内存
        newOpts.inJustDecodeBounds = true;
        // RGB_565 stores 2 bytes per pixel instead of 4, halving decoded memory; the decoder
        // treats it as a preference.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = pixelH;// 设置高度
        float ww = pixelW;// 设置宽度
        int be = 1;// 默认倍率为 1 即原图

        if (w > h && w > ww) {
            // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            // 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);

        try {
            // Writes to savepathName + fileName, so savepathName must end with a separator, as
            // createFileDir guarantees.
            compressAndGenImage(bitmap, savepathName + fileName, 1024);
        } catch (IOException e) {
            e.printStackTrace();


        }

    }

    /**
     * Starts at quality 100 and lowers it by 10 while the encoded size in whole KB exceeds
     * maxSize, then writes the bytes to outPath, replacing any existing file. takePhoto calls it
     * with 200, and ratio calls it with 1024.
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, os);
        // 循环判断压缩后图片是否超过限制大小
        while (os.toByteArray().length / 1024 > maxSize) {
            os.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        // The output stream is opened outside any try, so an IOException from opening or writing
        // propagates to the caller, as the throws clause declares.
        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
    }

    /**
     * 判断有没有权限，没有的话申请
     *
     * @param permissionRequestCode
     * @return
     */
    private boolean isHavePermission(int permissionRequestCode) {
        // Instance method reading the static mctx. It returns true below API 23 or when CAMERA is
        // granted. Otherwise it requests the permission and returns
        // false at once; the outcome arrives later through the activity's permission callback.
        boolean isHave = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查相机权限
            if (mctx.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (mctx.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                }
                mctx.requestPermissions(new String[]{"android.permission.CAMERA"}, permissionRequestCode);
                isHave = false;
            }
        }
        return isHave;
    }

    /**
     * 将字节数据追加写入到文件中
     */
    public static void writeTxtToFile(byte[] content, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // The name is appended directly to filePath, so callers must end filePath with a
        // separator.
        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                // Reached only if makeFilePath could not create the file, for example because
                // makeRootDirectory created only one directory level. mkdirs here builds the whole
                // chain of parents.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // In "rwd" mode, content updates are written synchronously to storage. Seeking to the
            // current length makes every call append rather than overwrite.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(content);
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        // makeRootDirectory calls mkdir, which creates only the last directory. If its parent is
        // missing, nothing is created, createNewFile below throws, and the exception is printed
        // while the unfilled File object is still returned.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir returns false when a parent is missing. That result is not checked, so the
                // failure stays silent here.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
