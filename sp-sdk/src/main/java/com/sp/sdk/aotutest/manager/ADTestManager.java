/*
 * Runs a fixed chain of SDK checks one at a time, driven by EventBus. startAutoTest registers this
 * singleton, resets the index and starts the first case. Each Event then arrives on the main
 * thread. It moves the index on, starts the next case and reports the finished step to the stored
 * CaseCallBack, chosen by the event's type. The chain only advances when some Event is posted.
 */
package com.sp.sdk.aotutest.manager;

import android.app.Activity;
import android.util.Log;

import com.plugin.interfaces.Event;
import com.sp.sdk.aotutest.mcase.ActiveCase;
import com.sp.sdk.aotutest.mcase.PayCase;
import com.sp.sdk.aotutest.mcase.RegisterCase;
import com.sp.sdk.aotutest.mcase.WebSocketCase;
import com.sp.sdk.aotutest.minterface.CaseCallBack;
import com.sp.sdk.aotutest.minterface.ICase;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ADTestManager {
    private static final ADTestManager ourInstance = new ADTestManager();

    private ArrayList<ICase> caseList = new ArrayList<>();

    private Activity mActivity;

    /**
     * Position of the case now running. After the last event it passes caseList.size(), which
     * makes executeNextCase do nothing.
     */
    public int caseIndex = 0;

    private CaseCallBack mCaseCallBack;

    public static ADTestManager getInstance() {
        return ourInstance;
    }

    /**
     * The order of these calls fixes the run order: ActiveCase, RegisterCase, WebSocketCase, then
     * PayCase.
     */
    private ADTestManager() {
        addCase(new ActiveCase());
        addCase(new RegisterCase());
        addCase(new WebSocketCase());
        addCase(new PayCase());
    }

    private void addCase(ICase aCase) {
        caseList.add(aCase);
    }

    /**
     * Must precede another startAutoTest, since EventBus rejects registering the same subscriber
     * twice.
     */
    public void ebsUnregister(Activity activity) {
        mActivity = activity;
        EventBus.getDefault().unregister(this);
    }

    public void startAutoTestCase(Activity activity){
        // Only a launch intent whose startType extra is 3 starts the chain; a missing extra reads
        // as 0 and does nothing.
        int startType=activity.getIntent().getIntExtra("startType",0);
        if(startType==3){
            LogUtil.e(Constant.TAG, "startType ==3 success");
            caseLifecycle(activity);
        }
    }

    private void caseLifecycle(Activity activity) {
        getInstance().startAutoTest(activity, new CaseCallBack() {
            @Override
            public void onActiveCase() {
                LogUtil.e(Constant.TAG, "active case has success");
            }

            @Override
            public void onGameDataCase() {
                LogUtil.e(Constant.TAG, "into game data case has success");
            }

            @Override
            public void onPayCase() {
                LogUtil.e(Constant.TAG, " sp game pay case has success");
            }

            @Override
            public void onRegisterCase() {
                LogUtil.e(Constant.TAG, " game register case has success");
            }

            @Override
            public void onWsStatus() {
                LogUtil.e(Constant.TAG, " game wbsocket connect case has success");
            }

            @Override
            public void onFail() {
                LogUtil.e(Constant.TAG, " sp all test case has fail");
            }
        });
    }

    public void startAutoTest(Activity activity, CaseCallBack caseCallBack) {
        mActivity = activity;
        // The callback is stored before registering, so no event can reach onEventBusMsg while it
        // is still null.
        mCaseCallBack = caseCallBack;
        EventBus.getDefault().register(this);
        caseIndex = 0;
        if (caseList != null && caseList.size() > 0) {
            executeNextCase(activity);
        }

    }

    private void executeNextCase(Activity activity) {
        if (caseIndex < caseList.size()) {
            caseList.get(caseIndex).startCase(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(Event event) {
        Log.e("SPSDK", "Event返回");

        // The index moves before the callback runs, so the next case has already started when the
        // finished one is reported. For example, the event after ActiveCase sets the index to 1
        // and starts RegisterCase; after PayCase it reaches 4, past the end, so nothing more
        // starts. Any Event advances the chain, whatever its type.
        caseIndex++;
        executeNextCase(mActivity);

        String type = event.getType();
        if (type.equals("upActive")) {
            mCaseCallBack.onActiveCase();
        } else if (type.equals("upRegister")) {
            mCaseCallBack.onRegisterCase();
        } else if (type.equals("upGameData")) {
            mCaseCallBack.onGameDataCase();
        } else if (type.equals("upPay")) {
            mCaseCallBack.onPayCase();
        } else if (type.equals("webSocket")) {
            mCaseCallBack.onWsStatus();
        }
    }

}
