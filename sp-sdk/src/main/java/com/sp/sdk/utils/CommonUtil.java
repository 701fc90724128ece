package com.sp.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AccountDao;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.DaoMaster;
import com.sp.sdk.entity.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Saved accounts and anti-addiction records (greenDAO), screen sizes, input checks and apk
 * install; asset properties and the app name come from SDKManagerUtils.
 */
public class CommonUtil extends SDKManagerUtils {
    private static final String DB_NAME = "sp_account.db";
    private static DaoSession daoSession;
    private static Context daoContext;

    /**
     * Opens the account database in the shared SDK folder (so the accounts of every game on this
     * phone are listed), or in the app's own storage when that folder can't be written.
     */
    public static void initDaoSession(Context context) {
        Context app = context.getApplicationContext();
        if (daoSession != null && app == daoContext) {
            return;
        }
        DaoMaster daoMaster;
        try {
            new File(FileManagerUtils.BASE_FILE_PATH).mkdirs();
            daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(app, FileManagerUtils.BASE_FILE_PATH + "/" + DB_NAME).getWritableDb());
        } catch (Exception e) {
            daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(app, DB_NAME).getWritableDb());
        }
        daoSession = daoMaster.newSession();
        daoContext = app;
    }

    /** Registers a receiver of the app's own broadcasts; from Android 13 on, other apps can't reach it. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    private static QueryBuilder<Account> accounts() {
        return daoSession.getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.TimesTamp);
    }

    private static int currentGameId() {
        return Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
    }

    public static Account getLoginAccount(String userName) {
        return accounts().where(AccountDao.Properties.UserName.eq(userName)).unique();
    }

    /** The latest account still in the list. */
    public static Account getLastLoginAccount() {
        List<Account> list = getNotDeleteAccounts();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The latest account still in the list that was used in this game. */
    public static Account getLastEffectiveAccount() {
        List<Account> list = getEffectiveAccount(currentGameId());
        return list.isEmpty() ? null : list.get(0);
    }

    /** Accounts still in the list, latest first. */
    public static List<Account> getNotDeleteAccounts() {
        return accounts().where(AccountDao.Properties.Status.notEq(0)).list();
    }

    public static List<Account> getEffectiveAccount(int gameId) {
        return accounts().where(AccountDao.Properties.Status.notEq(0), AccountDao.Properties.GameId.eq(gameId)).list();
    }

    public static List<Account> getDeletedAccount(int gameId) {
        return accounts().where(AccountDao.Properties.Status.eq(0), AccountDao.Properties.GameId.eq(gameId)).list();
    }

    public static List<Account> getGameAllAccount(int gameId) {
        return accounts().where(AccountDao.Properties.GameId.eq(gameId)).list();
    }

    /** Takes the account off the list (status 0); it stays known for "find my account". */
    public static Account deleteLoginAccount(String userName) {
        Account account = getLoginAccount(userName);
        if (account != null) {
            account.setStatus(0);
            saveLoginAccount(account);
        }
        return account;
    }

    /** file ("cslogin"/"csregister") names the old account files and is no longer used. */
    public static void saveLoginAccount(Context context, String userName, String password, String file) {
        saveLoginAccount(context, userName, password, currentGameId());
    }

    /** Saves the account as the latest one used, in this game, back on the list. */
    public static void saveLoginAccount(Context context, String userName, String password, int gameId) {
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account();
            account.setUserName(userName);
        }
        long now = System.currentTimeMillis();
        account.setPassword(password);
        account.setStatus(1);
        account.setGameId(gameId);
        account.setGameName(getAppName(context));
        account.setTimesTamp(now);
        account.setLoginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        saveLoginAccount(account);
    }

    public static void saveLoginAccount(Account account) {
        daoSession.getAccountDao().insertOrReplace(account);
    }

    public static void saveLoginAccount(Account account, String file) {
        saveLoginAccount(account);
    }

    public static AntiAddiction getAntiAddiction(String userName) {
        return daoSession.getAntiAddictionDao().queryBuilder().where(AntiAddictionDao.Properties.Username.eq(userName)).unique();
    }

    public static void saveAntiAddiction(AntiAddiction antiAddiction) {
        daoSession.getAntiAddictionDao().insertOrReplace(antiAddiction);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDip(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** Size of the app's display area in pixels. */
    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Size of the whole screen in pixels (system bars included). */
    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static void showMessage(Context context, String msg) {
        ToastUtils.toastShort(context, msg);
    }

    /**
     * Account: 6-20 letters, digits or "_"; password: 6-20 characters without spaces. Tells the
     * user what is wrong.
     */
    public static boolean checkFormat(Context context, String userName, String password) {
        String msg = null;
        if (TextUtils.isEmpty(userName)) {
            msg = "请输入账号";
        } else if (!userName.matches("[A-Za-z0-9_]{6,20}")) {
            msg = "账号须为6-20位字母、数字或下划线";
        } else if (TextUtils.isEmpty(password)) {
            msg = "请输入密码";
        } else if (!password.matches("\\S{6,20}")) {
            msg = "密码须为6-20位字符，不能含空格";
        }
        if (msg != null) {
            showMessage(context, msg);
        }
        return msg == null;
    }

    public static boolean isInstallApk(Context context, String packageName) {
        return TaskManagerUtils.isAppInstalled(context, packageName);
    }

    /** Copies an asset into dir and gives a uri an installer may read. */
    public static Uri copyAssetsFile(Context context, String assetName, String dir) {
        File file = new File(dir, assetName);
        file.getParentFile().mkdirs();
        try {
            IOUtils.in2out(context.getAssets().open(assetName), new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Saves text as a file in the public Download folder. */
    public static void saveTxtFile(Context context, String text) {
        String name = "sp_personal_info_" + System.currentTimeMillis() + ".txt";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = context.getCacheDir() + "/" + name;
            FileManagerUtils.writeFile(path, text);
            FileManagerUtils.copyPrivateToPublic(context, path, "", name, "text/plain");
            FileManagerUtils.deleteFile(path);
        } else {
            FileManagerUtils.writeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name, text);
        }
    }

    /** The bare host of url (no scheme, port or path). */
    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }

    public static String getDomainForUrl(String url) {
        return getHost(url);
    }
}
