/*
 * Shows a libGDX scene as a full-screen overlay window above the lock screen, with ads and a
 * PIN-reset dialog that mails a one-off PIN. onCreate sets the window flags, builds the scene view
 * in initializeScene, and then checks the draw-over-apps permission. launchZipperView runs either
 * directly or from onActivityResult once the permission is granted; it wraps the scene in
 * windowManagerLayout and adds that to the WindowManager. The scene reaches back through
 * GameEventListener methods such as pinReset, removeView and the ad loaders, and each of them
 * posts its work with runOnUiThread. The dialog's send button stores a new four-digit PIN and
 * passes it to sendMail, which posts JSON to a mail API through Retrofit.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.balloons_lock_screen.R;
import com.jalbeza.app.balloons_lock_screen.helpers.LockscreenUtil;
import com.jalbeza.app.balloons_lock_screen.helpers.Preferences;
import com.jalbeza.app.balloons_lock_screen.mail.MailService;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.GameEventListener;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity that hosts the libGDX scene; windowManager, windowManagerLayout, relativeParams and
 * dialog stay null until launchZipperView runs.
 */
public class AndroidLauncher extends AndroidApplication implements GameEventListener, Const {

    /**
     * Intent extra key read in initializeScene; when it is absent, isPreview keeps its default of
     * false.
     */
    public static final String IS_PREVIEW = "is_preview";

    /**
     * Request code for the overlay-permission settings screen; LauncherActivity uses the same
     * value and checks for it in its own onActivityResult.
     */
    public static final int REQUEST_CODE = 5463;
    /**
     * Set once in initializeScene and used to decide whether the ads manager gets pause and resume
     * calls.
     */
    private boolean isPreview;
    private WindowManager windowManager;
    /**
     * Root view of the overlay window; it holds sceneView and, while shown, the reset dialog or a
     * black cover layer.
     */
    private RelativeLayout windowManagerLayout;
    /**
     * Full-size layout params reused for every child added to windowManagerLayout.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private WindowManager.LayoutParams windowManagerParams;
    private int level;
    private int scale;
    private RelativeLayout passwordResetLayout;
    private View sceneView;


    private String pinStringTemp = "pin";
    private int listSize = 0;
    /**
     * Inflated without a parent in launchZipperView, then attached to and detached from
     * windowManagerLayout by pinReset and by the dialog buttons.
     */
    private RelativeLayout dialog;
    private boolean accountMatch = false;
    private String newTypedPin = "new";
    /**
     * Tracks whether dialog is attached, so pinReset never adds the same view twice; adding a
     * child that already has a parent throws IllegalStateException.
     */
    private boolean dialogIsShowing = false;

    private KeyguardManager mKeyManager = null;
    private KeyguardManager.KeyguardLock mKeyLock = null;

    private AdsManager adsManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the permission screen launched by checkDrawOverlayPermission is handled; if the
        // user returns without granting, no overlay is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                launchZipperView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initializeScene, so the ad calls in the lifecycle methods and listener
        // callbacks always find a manager.
        adsManager = new AdsManager(this);

        // set screen flags so the activity shows over the lock screen and turns the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // On API 26 and later the keyguard is dismissed through KeyguardManager instead of
            // FLAG_DISMISS_KEYGUARD.
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Portrait is forced only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // The scene must exist before checkDrawOverlayPermission, because launchZipperView adds
        // sceneView to the overlay layout.
        initializeScene();
        checkDrawOverlayPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy(this);
        // Removal is delayed by one second inside removeView, so the overlay can outlive the
        // activity for that long.
        removeView();
    }

    @Override
    protected void onPause() {
        // Ads get lifecycle calls only in preview mode, which matches onResume.
        if(isPreview) adsManager.onPause(this);

        hideStickezz();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isPreview) adsManager.onResume(this);
    }

    @Override
    public void hideStickezz(){
    }

    @Override
    public void showStickezz(){

    }

    @Override
    public void pinReset() {

        // Attaching views must happen on the UI thread, whichever thread calls pinReset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!dialogIsShowing){
                    windowManagerLayout.addView(dialog,relativeParams);
                    dialogIsShowing = true;
                }
            }
        });
    }

    // Returns a zero-padded random number with the given count of digits
    public String randomPinGenerator(int sizeOfRandomString)
    {
        // Builds a string of n nines as the exclusive bound; for n = 4 the bound is 9999, so
        // values run from 0 to 9998.
        String ALLOWED_NUMBERS = "";

        for(int i = 1; i<= sizeOfRandomString; i++){
            ALLOWED_NUMBERS += "9";
        }
        Random random = new SecureRandom();
        // For a size of 10 or more the nines exceed the int range and parseInt throws
        // NumberFormatException.
        int randomValue = random.nextInt(Integer.parseInt(ALLOWED_NUMBERS));
        // Zero-pads to the requested width; for example, a draw of 42 with size 4 becomes "0042".
        return String.format("%0"+sizeOfRandomString+"d", randomValue);
    }

    @Override
    public void removeView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Handler created here binds to the UI thread's looper, so the removal runs one
                // second later on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(windowManager != null && windowManagerLayout != null){
                            // A null parent means the layout is not attached to the window, so a
                            // second call or a call before launchZipperView removes nothing.
                            if(windowManagerLayout.getParent() != null){
                                windowManager.removeViewImmediate(windowManagerLayout);
                            }
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void loadVideoAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {

                    @Override
                    public void startAction() {
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialWithAction(OpenGLWallpaper wallpaper, boolean isPreview) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A black layer covers the scene while the interstitial shows.
                final RelativeLayout black = new RelativeLayout(AndroidLauncher.this);
                black.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                black.setBackgroundColor(Color.BLACK);

                // Fails with a NullPointerException if launchZipperView has not run, because
                // windowManagerLayout is still null.
                windowManagerLayout.addView(black,relativeParams);


                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {

                    @Override
                    public void startAction() {
                        // The activity finishes only when the ad manager fires the action
                        // callback.
                        finish();
                    }
                });

                // The overlay is removed after two seconds whether or not the ad action has fired
                // yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(windowManager != null && windowManagerLayout != null){
                            if(windowManagerLayout.getParent() != null){
                                windowManager.removeViewImmediate(windowManagerLayout);
                            }
                        }
                    }
                }, 2000);
            }
        });


    }

    @Override
    public void loadInterstitial() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.showInterstitial(AndroidLauncher.this, new ActionAdListener() {
                    @Override
                    public void startAction() {

                    }
                });
            }
        });
    }


    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* check if we already  have permission to draw over other apps */
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The result comes back in onActivityResult, which launches the overlay only if
                // permission was granted.
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                launchZipperView();
            }
        } else {
            launchZipperView();
        }
    }

    /**
     * Creates the libGDX view of the scene. It runs before the overlay permission is known, because
     * the libGDX lifecycle (onResume, onPause) needs it; the view is shown once the overlay is added.
     */
    private void initializeScene() {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey(IS_PREVIEW)) {
            isPreview = extra.getBoolean(IS_PREVIEW);
            // Immersive mode is on for the real lock screen and off for the preview.
            cfg.useImmersiveMode = !isPreview;
        }
        getSharedPreferences("wallpaper-prefs", Context.MODE_MULTI_PROCESS);
        // Eight bits for each of alpha, blue, green and red give an alpha channel, which the
        // translucent surface format below needs for see-through pixels.
        cfg.a = 8;
        cfg.b = 8;
        cfg.g = 8;
        cfg.r = 8;

        OpenGLWallpaper zipper = new OpenGLWallpaper(this, isPreview);
        // initializeForView returns the rendering view without setting it as content;
        // launchZipperView places it in the overlay instead.
        sceneView = initializeForView(zipper, cfg);
        if (sceneView instanceof SurfaceView) {
            ((SurfaceView)sceneView).getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    private void launchZipperView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // TYPE_SYSTEM_ERROR is used below API 26; from API 26 an app overlay must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowManagerParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }else{
                windowManagerParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(LockscreenUtil.getInstance(this).isStandardKeyguardState() && LockscreenUtil.getInstance(this).isSoftKeyAvail(this)){
                // The assignment replaces the flags passed to the constructor instead of adding to
                // them, so FLAG_NOT_FOCUSABLE is dropped in every branch.
                windowManagerParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }else{
                windowManagerParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            }
        }else{
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        windowManagerLayout = new RelativeLayout(this);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // sceneView was built in initializeScene; here it becomes the first child, under any
        // dialog or cover added later.
        windowManagerLayout.addView(sceneView,relativeParams);

        // Needs the overlay permission that checkDrawOverlayPermission or onActivityResult
        // confirmed before calling this method.
        windowManager.addView(windowManagerLayout,windowManagerParams);

        if(windowManagerLayout != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Closes any open keyboard using the overlay's window token.
            imm.hideSoftInputFromWindow(windowManagerLayout.getWindowToken(), 0);
        }



        // Inflated with no parent so that pinReset can attach it to windowManagerLayout with
        // relativeParams.
        dialog = (RelativeLayout) mLayoutInflater.inflate(R.layout.confirm_dialog, null);
        Button cancel = dialog.findViewById(R.id.cancelButton);
        Button send = dialog.findViewById(R.id.sendButton);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(windowManager != null && windowManagerLayout != null){
                            if(windowManagerLayout.getParent() != null){
                                // Detaching only while the overlay window is attached keeps
                                // dialogIsShowing in step with the view tree.
                                windowManagerLayout.removeView(dialog);
                                dialogIsShowing = false;
                            }
                        }
                    }
                });
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A fresh four-digit PIN from 0000 to 9998 is drawn on each tap.
                pinStringTemp = randomPinGenerator(4);

                // The PIN is saved under "pin_temp" before the mail is sent, so the stored value
                // never depends on whether delivery succeeds.
                Preferences.putString(AndroidLauncher.this, "pin_temp", pinStringTemp);
                String mail = Preferences.getString(AndroidLauncher.this, "reset_email", "");
                // No database id is passed, so the request's inline and files fields are empty
                // JSON objects.
                sendMail(null, mail, "[Lock Screen Pro] Temporary pin", "<html><body>" + "Your temporary pin:<br><br><b>" + pinStringTemp + "</b><br><br>This pin is one-off." + " After unlocking the phone please set a new pin" + "</body></html>");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(windowManager != null && windowManagerLayout != null) {
                            if(windowManagerLayout.getParent() != null){
                                windowManagerLayout.removeView(dialog);
                                dialogIsShowing = false;
                            }
                        }
                    }
                });
            }
        });

    }

    public void sendMail(String databaseId, String to, String subject, String text){

        //Setting HttpClient for requests
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads and connects time out after 30 seconds each.
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        String name = null, pass = null;

        try {
            // Base64 flag 0 is DEFAULT; the two decoded strings become the user name and password
            // for Basic authentication.
            byte[] namedata = Base64.decode("Y29zbWlj", 0);
            name = new String(namedata, "UTF-8");

            byte[] passdata = Base64.decode("ZnRjdHlkYWNzIyQlcmR0ZGNHRg==", 0);
            pass = new String(passdata, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // If decoding failed, name and pass are still null and string concatenation turns them
        // into "null".
        String credentials = name + ":"+ pass;

        //Adding Authorization Interceptor for HttpClient
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                Request modifiedRequest = chain.request();

                // Builds the Authorization header value by Base64-encoding "name:pass" without
                // line wraps.
                String authString = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                Request.Builder ongoing = modifiedRequest.newBuilder();
                ongoing.addHeader("Authorization", authString);
                ongoing.addHeader("Postman-Token", "f0fcb204-41be-440f-5c8e-efe9af97ab8e");
                // Keeps the original method and body, so only the two headers change.
                ongoing.method(modifiedRequest.method(), modifiedRequest.body());
                return chain.proceed(ongoing.build());
            }
        });
        // The logging interceptor is added with its default level, which logs nothing.
        builder.addInterceptor(interceptor);
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Preferences.getString(this, "mail_api_url", "https://api.mailhost.example/"))
                .client(client)
                .build();

        MailService mailService = retrofit.create(MailService.class);

        JSONObject inline = new JSONObject();

        // With a non-null id, the object holds one entry whose key and value are both that id.
        if(databaseId != null) {
            try {
                inline.put(databaseId, databaseId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> mapJSON = new HashMap<>();
        mapJSON.put("to", to);
        mapJSON.put("subject", subject);
        mapJSON.put("message", text);
        mapJSON.put("html", true);
        mapJSON.put("inline", inline);
        // The same JSONObject fills both inline and files; new JSONObject(map) nests it as an
        // object.
        mapJSON.put("files", inline);

        JSONObject request = new JSONObject(mapJSON);

        // The whole map is serialized to a JSON string and sent as a UTF-8 application/json body.
        Call<ResponseBody> call = mailService.sendMail(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString()));

        // The call runs asynchronously, so sendMail returns before any reply; success and failure
        // are only logged.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("landscape-zipper", "onResponse");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("landscape-zipper", "onFailure", t);
            }
        });

    }

}
