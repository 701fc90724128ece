/*
 * The style, layout and button ids are looked up by name at run time through CabbageResFinder, so
 * the host app's resources must use these names.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Shown after the privacy terms are refused: back to the terms, or quit the game.
 */
public class CabbagePrivacyConfirm extends Dialog {

    private Activity mActivity;

    public CabbagePrivacyConfirm(Activity activity) {
        super(activity, CabbageResFinder.getId(activity,"style","cbg_ui_dialog"));
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(CabbageResFinder.getId(mActivity,"layout","cbg_privacy_confirm"));
        // Back can't close it, so the user has to pick one of the two buttons.
        setCancelable(false);
        findViewById(CabbageResFinder.getId(mActivity,"id","cbg_btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before a fresh privacy dialog is built and shown, so
                // the two never stack.
                dismiss();
                new CabbagePrivacyDialog(mActivity).show();
            }
        });
        findViewById(CabbageResFinder.getId(mActivity,"id","cbg_btn_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() alone would leave the process running; System.exit(0) then ends the
                // whole app.
                mActivity.finish();
                System.exit(0);
            }
        });
    }
}
