/*
 * Builds the user center screen: name and avatar from the saved user, a badge count per order
 * status and a score hint fetched through StoreApi. Rows on the screen open orders, after-sale,
 * coupons, favourites, addresses, history and the score page. Actions that need an account send
 * logged-out users to LoginActivity under a request code. onActivityResult then refreshes counts
 * for code 1, or resumes coupons or favourites for codes 2 and 3 on RESULT_OK. onActivityCreated
 * loads the data and registers a receiver whose broadcasts refetch counts until onDestroy
 * unregisters it. Replies arrive asynchronously, so each reply handler first checks that the
 * activity is still alive.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app.Activity.AccountManagerActivity;
import com.ixravex.app.Activity.AfterSaleActivity;
import com.ixravex.app.Activity.BrowseHistoryActivity;
import com.ixravex.app.Activity.CouponsActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.MyFavouriteActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.PickConsigneeActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.R;
import com.ixravex.app.View.CircleImageView;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.image.ImageHelper;
import com.analytics.agent.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterFragment extends BaseFragment {
    View rootView;
    private CircleImageView avatar;
    private TextView nameText;

    /**
     * Registered in onActivityCreated for the notice-changed action. Each broadcast it receives
     * refetches the order counts.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOrderCounts();
        }
    };



    /**
     * Single-top avoids stacking a second copy when the screen is already on top. A login redirect
     * reaches here through request code 3.
     */
    private void openFavourites(){
        Intent intent = new Intent();
        // NO_USER_ACTION keeps the launch from counting as the user leaving the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(getActivity(), MyFavouriteActivity.class);
        startActivity(intent);
    }

    /**
     * Launched the same way as openFavourites; request code 2 leads here after login.
     */
    private void openCoupons(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(getActivity(), CouponsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the score page in the in-app browser, passing its address as the url extra.
     */
    private void openScore(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserActivity.class);
        intent.putExtra("url", "https://m.partyshop.example/jf?r=center");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Skipped when the view or activity is gone or finishing, because the hint TextView is looked
     * up from the view.
     */
    private void refreshScoreHint(){
        if(getView()==null||getActivity()==null||getActivity().isFinishing()){
            return;
        }
        final TextView scoreHint = (TextView)getView().findViewById(R.id.score_hint);
        // Only logged-in users trigger a request; everyone else gets the generic prompt at once.
        if(isLoggedIn()){
            StoreApi.getScore(new Callback<RawJson>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int percent, RawJson raw) {
                    // The request is asynchronous, so the activity may have closed before the
                    // reply arrives.
                    if(getActivity()==null||getActivity().isFinishing()){
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(raw.getRaw());
                        int score = json.optInt("score");
                        String tip = json.optString("tip");
                        // A missing or zero score shows the generic prompt; for example, 120 shows
                        // 有120积分可用. A reply that fails to parse leaves the previous text.
                        if(score==0){
                            scoreHint.setText("积分好礼兑不停");
                        }else{
                            scoreHint.setText("有"+score+"积分可用");
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onComplete(ApiException e) {

                }
            });
        }else{
            scoreHint.setText("积分好礼兑不停");
        }

    }

    /**
     * Status is passed as the position extra. Logged-out users get a toast and LoginActivity
     * instead. Request code 1 makes onActivityResult refresh the badge counts whatever the result.
     */
    private void openOrderList(int status) {
        // Every order row logs this same analytics label before opening.
        Analytics.onEventWithLabel(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "orderList");
        Intent intent1 = new Intent();
        if (MyApplication.getInstance().isLoggedIn()) {
            intent1.setClass(this.getActivity(), OrderListActivity.class);
        } else {
            this.showToast("请先登录");
            intent1.setClass(this.getActivity(), LoginActivity.class);
        }
        intent1.putExtra("position", status);
        startActivityForResult(intent1, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Guarded because unregisterReceiver throws if the receiver is not registered, and the
            // activity may already be detached.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_center, null);
        nameText = (TextView) rootView.findViewById(R.id.name);
        avatar = (CircleImageView) rootView.findViewById(R.id.avatar);
        rootView.findViewById(R.id.topBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AccountManagerActivity.class);
                // Started from the host activity, so the result is delivered to the activity and
                // not to this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, 0);
            }
        });

        rootView.findViewById(R.id.ordersLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes 0, 1, 2, 3 and 5 are the statuses passed on. Of these, 1, 2, 3 and 5
                // are also keys read by refreshOrderCounts.
                openOrderList(0);
            }
        });
        rootView.findViewById(R.id.unpayLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(1);
            }
        });

        rootView.findViewById(R.id.unFahuoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(2);

            }
        });

        rootView.findViewById(R.id.unShouhuoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(3);
            }
        });

        rootView.findViewById(R.id.unPingjiaLayouts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(5);
            }
        });

        rootView.findViewById(R.id.tuikuanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check as openOrderList, but it opens AfterSaleActivity and passes no
                // position. Code 1 again refreshes the counts.
                Analytics.onEventWithLabel(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "orderList");
                Intent intent1 = new Intent();
                if (MyApplication.getInstance().isLoggedIn()) {
                    intent1.setClass(getActivity(), AfterSaleActivity.class);
                } else {
                    showToast("请先登录");
                    intent1.setClass(getActivity(), LoginActivity.class);
                }
                startActivityForResult(intent1, 1);
            }
        });
        rootView.findViewById(R.id.couponLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, login starts with code 2, and onActivityResult opens coupons if
                // login returns RESULT_OK.
                if(MyApplication.getInstance().isLoggedIn()){
                    openCoupons();
                }else{
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(CenterFragment.this.getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });

        rootView.findViewById(R.id.favourLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as coupons, using code 3 for favourites.
                if(MyApplication.getInstance().isLoggedIn()){
                    openFavourites();
                }else{
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(CenterFragment.this.getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 3);
                }

            }
        });

        rootView.findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four boolean extras set the picker's mode. No result is expected back.
                Intent intent1 = new Intent(getActivity(), PickConsigneeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent1.putExtra("pickConsignee", true);
                intent1.putExtra("withoutFare", true);
                intent1.putExtra("global", true);
                intent1.putExtra("fromCenter", true);
                startActivity(intent1);
            }
        });

        rootView.findViewById(R.id.historyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowseHistoryActivity.class);
                startActivity(intent);
            }

        });

        rootView.findViewById(R.id.scoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openScore();
            }

        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 refreshes counts regardless of resultCode. Codes 2 and 3 resume the action that
        // waited for login, but only on RESULT_OK.
        if(requestCode==1){
            refreshOrderCounts();
        }

        if(requestCode==2&&resultCode==Activity.RESULT_OK){
            openCoupons();
        }

        if(requestCode==3&&resultCode==Activity.RESULT_OK){
            openFavourites();
        }
    }

    /**
     * Fills the name, or ？？？ when it is blank, and the avatar from the saved user, then starts
     * both network refreshes.
     */
    public void refreshUserInfo(){
        UserInfo info = AppPreferences.loadUser();
        nameText.setText(StringUtils.isBlank(info.getName())?"？？？":info.getName());
        ImageHelper.getInstance().display(info.getAvatarUrl(),avatar,R.drawable.default_avator);
        refreshOrderCounts();
        refreshScoreHint();
    }

    public void refreshOrderCounts(){
        // Asks for counts for statuses 1, 2, 3, 5 and 11, and fills one badge per status.
        StoreApi.getOrderCount(new Callback<RawJson>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percent, RawJson object) {
                // A null reply or a closed activity ends here, and the badges keep their old
                // values.
                if(object==null||getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                // Badges are looked up on each reply from rootView, which onCreateView set.
                TextView unpayNum = (TextView)rootView.findViewById(R.id.unpayNum);
                TextView unfahuoNum = (TextView)rootView.findViewById(R.id.unfahuoNum);
                TextView shouhuoNum = (TextView)rootView.findViewById(R.id.shouhuoNum);
                TextView pingjiaNum = (TextView)rootView.findViewById(R.id.pingjiaNum);
                TextView tuikuanNum = (TextView)rootView.findViewById(R.id.tuikuanNum);
                try {
                    JSONObject raw = new JSONObject(object.getRaw());
                    // Missing keys read as 0 through optInt; for example, {"1":2,"3":0} shows 2 on
                    // unpayNum and hides the other four badges.
                    int unpay = raw.optInt("1");
                    int unfahuo = raw.optInt("2");
                    int shouhuo = raw.optInt("3");
                    int pingjia = raw.optInt("5");
                    int tuikuan = raw.optInt("11");
                    unpayNum.setText(unpay+"");
                    unfahuoNum.setText(unfahuo+"");
                    shouhuoNum.setText(shouhuo+"");
                    pingjiaNum.setText(pingjia+"");
                    tuikuanNum.setText(tuikuan+"");
                    // A zero count hides its badge rather than showing 0.
                    unpayNum.setVisibility(unpay==0?View.GONE:View.VISIBLE);
                    unfahuoNum.setVisibility(unfahuo==0?View.GONE:View.VISIBLE);
                    shouhuoNum.setVisibility(shouhuo==0?View.GONE:View.VISIBLE);
                    pingjiaNum.setVisibility(pingjia==0?View.GONE:View.VISIBLE);
                    tuikuanNum.setVisibility(tuikuan==0?View.GONE:View.VISIBLE);
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the badges stay
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(ApiException e) {

            }
        }, new int[]{
                1,2,3,5,11
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, loading the user info and counts before the receiver
        // starts listening.
        refreshUserInfo();
        getActivity().registerReceiver(receiver, new IntentFilter("com.gift.notice.changed"));
    }


}
