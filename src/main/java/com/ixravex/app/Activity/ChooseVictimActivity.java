/*
 * Asks StoreApi for a share notice for the order named by the "orderId" extra and a user message,
 * then shares the notice's tips and URL to WeChat as text. The send button falls back to a fixed
 * message when the input is blank. It reuses the last notice when the message has not changed
 * since the last successful request, and lastInput and sharedNotice keep that state between
 * presses.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixravex.app.R;
import com.ixravex.app.model.Notice;
import com.ixravex.app.model.ShareManager;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.util.HashMap;

public class ChooseVictimActivity extends BaseActivity {
    private static final String SHARE_DIR = MyApplication.getInstance().getFilesDir().getPath() + "/gift/share/";
    private ShareManager giftStore;
    private HashMap<String, String> formValues = new HashMap<>();
    /**
     * Starts empty, so the first press always sends a request, because the message is never blank
     * by then.
     */
    private String lastInput = "";


    /**
     * The share tips and the share URL are shared as one text, joined by a single space.
     */
    private void shareToWeChat(Notice notice) {
        String tips = notice.getShareTips();
        String url = notice.getShareUrl();
        AppUtils.shareTextToWeChat(ChooseVictimActivity.this, "" + tips + " " + url);
    }

    private Notice sharedNotice;


    /**
     * On success the result is kept in sharedNotice, so pressing again with the same text reshares it
     * without a new request.
     */
    private void sendGiftRequest(String orderId, String message) {
        StoreApi.shareOrder(orderId, message, new Callback<Notice>() {
            @Override
            public void onStart() {
                showLoading("请稍等...");
            }

            @Override
            public void onProgress(int percent, Notice result) {
                dismissLoading();
                // A null result leaves sharedNotice null, so the next press with the same text
                // asks again.
                if (result == null) {
                    showToast("出错了!");
                    return;
                }
                sharedNotice = result;
                shareToWeChat(sharedNotice);
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.toString());
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_victim_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        giftStore = new ShareManager();
        String orderId = getIntent().getStringExtra("orderId");
        final EditText inputView = (EditText) findViewById(R.id.disgusting);
        findViewById(R.id.upset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputView.getText().toString().trim();
                if (StringUtils.isBlank(message)) {
                    message = "考验咱俩关系的时候到了, 给我买个礼物呗, 么么哒！";
                }
                // A changed message clears sharedNotice before the request, so an older notice is
                // never shared again for new text.
                if (lastInput.equals(message) && sharedNotice != null) {
                    shareToWeChat(sharedNotice);
                } else {
                    lastInput = message;
                    sharedNotice = null;
                    sendGiftRequest(orderId, lastInput);
                }
            }
        });
    }
}
