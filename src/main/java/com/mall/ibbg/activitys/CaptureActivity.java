/*
 * Scans codes with the camera and routes each decoded text by what it contains. A
 * CaptureActivityHandler is created once the camera driver opens, and handleDecode takes each
 * decoded Result, plays feedback and posts the text to msgHandler. setOrderData then either opens
 * an order screen and finishes, or, for texts containing "MP", keeps scanning and looks the order
 * up through OrderService, showing the reply in a dialog. The camera opens in onResume when a
 * surface already exists, otherwise in surfaceCreated, and it closes in onPause. isConn keeps a
 * second lookup from starting until the request fails or its reply dialog is clicked.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mall.ibbg.R;
import com.mall.ibbg.activitys.order.OrderDetailActivity;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.OrderService;
import com.mall.ibbg.scanning.camera.CameraManager;
import com.mall.ibbg.scanning.decoding.CaptureActivityHandler;
import com.mall.ibbg.scanning.decoding.InactivityTimer;
import com.mall.ibbg.scanning.view.ViewfinderView;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Beep volume applied to both channels, as a fraction of full volume.
     */
    private final float BEEP_VOLUME = 0.10f;

    private final int CONNECTION_ADD_FAVOURABLE = 909090;

    @SuppressWarnings("unused")
    private Context context;

    /**
     * True while the preview surface exists; it decides whether onResume opens the camera at once
     * or waits for surfaceCreated.
     */
    private boolean hasSurface;

    private InactivityTimer inactivityTimer;

    /**
     * Non-null only between a successful initCamera and stopCamera, so getHandler and
     * restartCamera may see null.
     */
    private CaptureActivityHandler mHandler;

    private MediaPlayer mediaPlayer;

    /**
     * Cleared in onResume whenever the ringer mode is not normal, so no beep plays then.
     */
    private boolean playBeep;

    private boolean vibrate;

    private final long VIBRATE_DURATION = 200L;

    /**
     * Reset to null in onResume and passed unchanged, together with characterSet, to each new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    private ViewfinderView viewfinderView;

    private SurfaceView surfaceView;

    private static final int ACTION_ORDER_DETAIL = 3;// 获取订单信息

    private static final int MAG_CAMERA_RESTART = 21;

    private Button back_btn;
    /**
     * Set when an "MP" lookup starts and cleared when it fails or its reply dialog is clicked;
     * while it is set, further "MP" scans send no request.
     */
    public boolean isConn = false;
    private final int MSG_SUCCESS = 16;

    private final int MSG_FAIL = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_capture);

        // Must run before CameraManager.get() is used in initCamera and stopCamera.
        CameraManager.init(getApplication());
        context = this;
        initUI();
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

    }

    private void initUI() {
        hideImageRightBar();
        setTitleBar(R.string.lable_camera_zxing_title);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        }
        else {
            // With no surface yet, the camera opens later from surfaceCreated.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Vibration is turned back on at every resume.
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause and opened again on resume.
        stopCamera();
    }

    public void stopCamera() {
        if (mHandler != null) {
            // Decoding is stopped before the driver closes. Clearing the field lets initCamera
            // build a fresh handler next time.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        SimpleProgressDialog.dismiss();
    }

    /**
     * 手动输入
     */
    public void onInput(View v) {
        startActivity(InputActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                super.onKeyDown(keyCode, event);
                break;
        }
        return true;
    }

    // //////////////////////////////////////////////////
    // ZXING
    // //////////////////////////////////////////////////

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the driver a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so that the next onResume waits for a new surface before opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result obj, Bitmap barcode) {
        // Only the decoded text is used; the barcode bitmap is ignored.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String result = obj.getText();
        handleResult(result);
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        }
        catch (IOException ioe) {
            return;
        }
        catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so restartCamera reuses it.
        if (mHandler == null) {
            mHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys control the music stream, which the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            }
            catch (IOException e) {
                // When preparing fails, the player is dropped so that playBeepSoundAndVibrate
                // skips the sound; the next onResume tries again because mediaPlayer is null.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each beep so the next start plays from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void handleResult(String resultString) {
        // The text is handed to msgHandler rather than handled inline; its MAG_CAMERA_RESTART
        // branch calls setOrderData.
        Message msg = msgHandler.obtainMessage();
        msg.what = MAG_CAMERA_RESTART;
        msg.obj = resultString;
        msgHandler.sendMessage(msg);
    }

    /**
     * Reopens the camera and restarts decoding so scanning continues while a lookup runs.
     */
    private void restartCamera() {
        initCamera(surfaceView.getHolder());
        if (mHandler != null) {
            mHandler.restartPreviewAndDecode();
        }
    }

    private void showMsgDialog(String msg) {
        try {
            DialogUtil.showDialog(this, msg, true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clicking the reply dialog lets the next "MP" scan send a lookup.
                    isConn = false;
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOrderData(String resultString) {
        Intent intent = new Intent();
        // Matching is by substring with exactly these three spellings: "ab12KD34" opens
        // OrderDetailActivity, while "kD12" falls through to the other branches.
        if (resultString.contains("KD") || resultString.contains("kd") || resultString.contains("Kd")) {
            intent.putExtra("orderId", resultString);
            intent.putExtra("ZXING", "ZXING");
            intent.setClass(this, OrderDetailActivity.class);
        }
        else {
            // "MP" texts keep this activity open. Decoding restarts, and a ticket lookup is sent
            // only if none is pending.
            if (resultString.contains("MP")) {
                restartCamera();
                if (!isConn) {
                    connection(ACTION_ORDER_DETAIL, resultString);
                }
                return;
            }
            // Any other text goes to CaptureYueActivity as ORDER_NO; both screen-opening branches
            // finish this activity after starting the next one.
            intent.putExtra("ORDER_NO", resultString);
            intent.setClass(this, CaptureYueActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDisplay(String lastClassName, Activity lastActivity, Object... params) {

    }

    @Override
    public Object onConnection(int action, Object... data) {
        Response response = null;
        switch (action) {
            case ACTION_ORDER_DETAIL:
                isConn = true;
                String orderNo = data[0].toString();
                try {
                    response = new OrderService().getOrderConcertticket(orderNo);
                }
                catch (BaseException e) {
                    e.printStackTrace();
                }
                break;
        }
        return response;
    }

    @Override
    public void onProcessData(int action, Object data) {
        SimpleProgressDialog.dismiss();
        switch (action) {
            case ACTION_ORDER_DETAIL:
                dispatchProcessData(this, msgHandler, (Response) data, MSG_SUCCESS, MSG_FAIL, R.string.error_getorderlist, false);
                break;
        }
    }

    @Override
    public void onException(int action, BaseException e) {
        // A failed lookup clears isConn so the next scan can query again.
        isConn = false;
        SimpleProgressDialog.dismiss();
        ToastUtil.show(this, e.getMessage());
    }

    /**
     * Created as a field and bound to the looper of the thread that constructs the activity. Every
     * message first dismisses any progress dialog.
     */
    private Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            SimpleProgressDialog.dismiss();
            switch (msg.what) {
                case MAG_CAMERA_RESTART:
                    setOrderData(msg.obj.toString());
                    break;
                // Success and failure show the same dialog with the message text, and isConn stays
                // set until that dialog's click listener runs.
                case MSG_SUCCESS:
                    showMsgDialog(msg.obj.toString());
                    break;
                case MSG_FAIL:
                    showMsgDialog(msg.obj.toString());
                    break;
            }
        }
    };
}
