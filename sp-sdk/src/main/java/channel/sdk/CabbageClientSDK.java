/*
 * Connects the game-facing interface of CabbageBaseSDK to SPGameController. The init method
 * registers the controller's init and logout callbacks. Login, pay, role-data, exit and lifecycle
 * calls are forwarded to the controller, and results come back to the game through
 * onCabbageCallBack as an event name plus an optional Bundle. The Context given to init is stored
 * and cast to Activity in every later controller call, so init has to run first and with an
 * Activity. A single shared instance is reached through getInstance.
 */
package channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belvino.cabbagesdk.base.CabbageBaseSDK;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;

import org.json.JSONObject;

public class CabbageClientSDK extends CabbageBaseSDK {
  //保存为双锁单例模式
  private volatile static CabbageClientSDK sInst = null;
  /**
   * Set only by init and null until then. Login, exit and every lifecycle forward cast it to
   * Activity.
   */
  private Context mContext;

  private String TAG = "XCC_MY";
  /**
   * Set to 2 for landscape and 1 for any other orientation, then passed to the controller's
   * onCreate.
   */
  private int screenType;

  public CabbageClientSDK(){

  }

  public static CabbageClientSDK getInstance() {
    if (sInst == null) {
      synchronized (CabbageClientSDK.class) {
        if (sInst == null) {
          sInst = new CabbageClientSDK();
        }
      }
    }
    return sInst;
  }

  @Override
  public void init(Context context) {
    this.mContext = context;
    int currentOrientation = context.getResources().getConfiguration().orientation;
    // A portrait device reports ORIENTATION_PORTRAIT and gets screenType 1. Square or undefined
    // orientations also fall to 1.
    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      screenType = 2;
    } else {
      screenType = 1;
    }
    Log.d(TAG, "init screenType==>>" + screenType);
    // The controller is created with an empty Bundle. Only codes 1 and 404 reach the game, as
    // INIT_SUCCESS and INIT_FAIL; any other code is logged and dropped.
    SPGameController.getInstance().onCreate((Activity) context, new Bundle(), screenType, new InitCallback() {
      @Override
      public void onResult(int code, String msg) {
        Log.d(TAG, "init result code==>>" + code + ";msg===>>>" + msg);
        switch (code) {
          case 1:
            onCabbageCallBack("INIT_SUCCESS",null);
            // 初始化成功
            break;
          case 404:
            // 初始化失败
            onCabbageCallBack("INIT_FAIL",null);
            break;
        }
      }
    });

    // When the controller reports a logout, LOGOUT_SUCCESS goes to the game 2000 ms later. It is
    // posted through a Handler on the Looper of the thread that delivers the logout callback.
    SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
      @Override
      public void onResult() {
        // 退出登录回调
        new Handler().postDelayed(new Runnable() {
          public void run() {
            onCabbageCallBack("LOGOUT_SUCCESS",null);
          }
        }, 2000);
      }
    });
  }

  @Override
  public void doLogin() {
    SPGameController.getInstance().login(new LoginCallback() {
      @Override
      public void onResult(final LoginResult response) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // This runs on the UI thread of the stored Activity. Status 1 reports LOGIN_SUCCESS,
            // 404 reports LOGIN_FAIL, and any other status sends nothing.
            switch (response.getStatus()) {
              case 1:
                // 登录成功
                Log.d(TAG, "登陆成功");
                String userId = response.getUsername();
                long timeLong = response.getTimestamp();
                String token = response.getToken();
                // 回调给游戏
                Bundle bundle = new Bundle();
                bundle.putString("access_token" , token);
                bundle.putString("openid" , userId);
                // The numeric timestamp is sent as its decimal text, so 12345 becomes "12345".
                bundle.putString("time" , timeLong+"");
                onCabbageCallBack("LOGIN_SUCCESS",bundle);
                break;
              case 404:
                // 登录失败
                Log.d(TAG, "登录失败");
                Bundle failBundle = new Bundle();
                // The result is always "-1" on failure, whatever status the controller gave. The
                // controller's message goes in error_tips.
                failBundle.putString("result" , "-1");
                failBundle.putString("error_tips" , response.getMsg());
                onCabbageCallBack("LOGIN_FAIL",failBundle);
                break;
            }
          }
        });
      }
    });
  }

  @Override
  public void doLogout() {
    // There is no direct result here; completion arrives through the logout listener registered in
    // init.
    SPGameController.getInstance().logout();
  }

  @Override
  public void doPay(Bundle bundle) {
    try {
      // Builds text such as "Bundle{ jh_trade_no => A1; pay_params => {...}; }Bundle" for the log
      // only. Nothing else uses it.
      String pay_string = "Bundle{";
      for (String key : bundle.keySet()) {
        pay_string += " " + key + " => " + bundle.get(key) + ";";
      }
      pay_string += " }Bundle";
      Log.d(TAG, "pay string=====>>" + pay_string);
      String payParams = bundle.getString("pay_params");
      // pay_params must be a JSON object string holding amount, goods_id and goods_name. Bad JSON
      // or a missing key throws, and the catch below reports PAY_FAIL.
      JSONObject payParamsObject = new JSONObject(payParams);

      String amount = payParamsObject.getString("amount");
      // The trade number is read from the outer Bundle, not from the pay_params JSON, and is
      // passed to the controller as the order number.
      String jh_trade_no = bundle.getString("jh_trade_no");
      String payProductId = payParamsObject.getString("goods_id");
      String payProductDesc = payParamsObject.getString("goods_name");
      Log.d(TAG, "payParamsObject =[amount =" + amount + ";payProductId=" + payProductId + ";payProductDesc=" + payProductDesc + "]");
      SPGameController.getInstance().pay(amount, jh_trade_no, payProductId, payProductDesc, new PayCallback() {

        @Override
        public void onResult(PayOrder order) {
          // Status 1 reports PAY_SUCCESS, with transNo holding a fixed success text rather than an
          // order number. Status 404 reports PAY_FAIL with result "404" and the controller's
          // message. Other statuses send nothing.
          switch (order.getStatus()) {
            case 1:
              Bundle onPayBundle = new Bundle();
              onPayBundle.putString("transNo", "支付成功");
              onCabbageCallBack("PAY_SUCCESS",onPayBundle);
              break;
            case 404:
              Bundle onPayFailBundle = new Bundle();
              onPayFailBundle.putString("result", order.getStatus()+"");
              onPayFailBundle.putString("transNo",  order.getMsg());
              onCabbageCallBack("PAY_FAIL",onPayFailBundle);
              break;
          }
        }
      });
    } catch (Exception e) {
      // Any exception thrown before or by the pay call ends here, including JSON errors. The game
      // gets PAY_FAIL with result "-1" and the exception message as transNo.
      Bundle onPayFailBundle = new Bundle();
      onPayFailBundle.putString("result", "-1");
      onPayFailBundle.putString("transNo", e.getMessage());
      onCabbageCallBack("PAY_FAIL", onPayFailBundle);
    }
  }

  @Override
  public void doSubmitACHV(Bundle bundle) {
    GameData gameData = new GameData();
    int dataType=2;
    // Maps event_type "1", "2" and "3" to data types 1, 2 and 3, and "5" to 4. Any other value
    // returns without sending anything. A null event_type makes the string switch throw
    // NullPointerException.
    switch (bundle.getString("event_type")) {
      case "1":
        dataType=1;
        gameData.setDataType(1);
        break;
      case "2":
        dataType=2;
        gameData.setDataType(2);
        break;
      case "3":
        dataType=3;
        gameData.setDataType(3);
        // Long.parseLong throws NumberFormatException for a missing or non-numeric level_time, and
        // nothing in this method catches it. The same holds for register_time below.
        gameData.setRolechangeTime(Long.parseLong(bundle.getString("level_time")));
        break;
      case "5":
        dataType=4;
        gameData.setDataType(4);
        break;
      default:
        return;
    }
    // Game money, party name, role type and VIP level are fixed values, not taken from the Bundle.
    gameData.setGamemoney("0");
    gameData.setLevel(bundle.getString("role_level"));
    gameData.setPartyName("无");
    gameData.setRoleCTime(Long.parseLong(bundle.getString("register_time")));
    gameData.setRoleId(bundle.getString("role_id"));
    gameData.setRoleName(bundle.getString("role_name"));
    gameData.setRoleType("无");
    gameData.setServerid(bundle.getString("server_id"));
    gameData.setServerName(bundle.getString("server_name"));
    gameData.setVip("vip1");
    gameData.setDataType(dataType);
    if(dataType==3){
      gameData.setRolechangeTime(Long.parseLong(bundle.getString("level_time")));
    }
    // The data type is passed twice: inside GameData and as the separate second argument.
    SPGameController.getInstance().setGameData(gameData,dataType);

  }

    @Override
    public void doExitApp() {
        // Forwards a back press for the stored Activity, then asks the controller to exit. Only
        // code 1 reports EXIT_SUCCESS, with exit_existed "0"; other codes are only logged.
        SPGameController.getInstance().onBackPressed((Activity)mContext);

        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                Log.d(TAG, "exit app code====>>>" + code + ";msg===>>>" + msg);
                if (code == 1) {
                    Log.d(TAG, "退出成功");
                    Bundle exitBundle = new Bundle();
                    exitBundle.putString("exit_existed", "0");
                    onCabbageCallBack("EXIT_SUCCESS",exitBundle);
                }
            }
        });
    }


    /**
     * This and the lifecycle forwards below use the Activity stored by init, not an Activity of
     * their own.
     */
    @Override
    public void onStart() {
    SPGameController.getInstance().onStart((Activity) mContext);
  }

  @Override
  public void doVerify(Activity act)  {

  }

  @Override
  public void onResume() {
    SPGameController.getInstance().onResume((Activity) mContext);
  }

  @Override
  public void onPause() {
    SPGameController.getInstance().onPause((Activity) mContext);
  }

  @Override
  public void onStop() {
    SPGameController.getInstance().onStop((Activity) mContext);
  }

  @Override
  public void onRestart() {
    SPGameController.getInstance().onRestart((Activity) mContext);
  }

  @Override
  public void onDestroy() {
    SPGameController.getInstance().onDestroy((Activity) mContext);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    SPGameController.getInstance().onActivityResult((Activity) mContext, requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    SPGameController.getInstance().onRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResults);
  }

  @Override
  public void onNewIntent(Intent intent) {
    SPGameController.getInstance().onNewIntent((Activity) mContext, intent);
  }

  public void onConfigurationChanged(Configuration newConfig) {

  }


  @Override
  public void startCpaturer(Bitmap bitmap){

  }


  /**
   * Always returns null, so callers receive no channel order data.
   */
  @Override
  public String getChannelOrderData() {
    return null;
  }

  /**
   * Always returns null, so callers receive no server pay result.
   */
  @Override
  public Bundle serverPayResult() {
    return null;
  }
}
