/*
 * Shows a consultation chat about one product: a header with the product's image, name and price,
 * a pullable message list, and an input box for new questions. onCreate reads the product from
 * intent extras or from a JSON query parameter, binds the header, then calls loadMessages.
 * Pull-to-refresh and load-more also go through loadMessages, and each page is merged into
 * ChatAdapter, which stores messages newest first while getView shows them oldest first. The first
 * page that carries a group name turns the action text into a dial button. sendMessage posts a
 * question and, on success, adds it locally as the newest item.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.PullListView;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.MessageGroup;
import com.ixravex.app.model.MessageItem;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopConsultChatActivity extends BaseActivity implements IXListViewListener {


	PullListView listView;
	EditText inputEdit;
	private Button sendButton;
	ChatAdapter chatAdapter = new ChatAdapter();
	private int cityId;
	private int goodsId;
	/**
	 * Paging cursor read from the last stored message's count; onLoadMore sends it as the offset
	 * for the next older page.
	 */
	private int oldestMessageId;
	private int newestMessageId;
	private int pageSize = 20;
	private String goodsImgUrl;
	private String goodsName;
	private String goodsPrice;
	private UserInfo userInfo;
    private boolean phoneConsultEnabled;
	TextView actionText;
	private String consultPhone;

	/**
	 * Fetches one page of up to pageSize messages for goodsId. dir also decides where the page
	 * goes: 0 puts it at the newest end, any other value at the oldest end. showProgressDialog
	 * only controls the loading dialog.
	 */
	public void loadMessages(boolean showProgressDialog,int offset,int dir) {
		StoreApi.getConsultChat(dir, offset, pageSize, "" + goodsId, new Callback<MessageGroup>() {
			@Override
			public void onStart() {
				if (showProgressDialog)
					showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, MessageGroup result) {
				listView.stopLoadMore();
				listView.stopRefresh();
				if (showProgressDialog)
					dismissLoading();
				// An empty or missing page switches load-more off until a later non-empty page
				// turns it back on.
				if (result == null || result.getMessages() == null || result.getMessages().size() == 0)
					listView.setPullLoadEnable(false);
				else {
				    
					// The phoneConsultEnabled flag lets this run once, so later pages don't rebind
					// the listener; the group name is kept as the number to dial.
					if(StringUtils.isNotBlank(result.getGroupName()) && !phoneConsultEnabled){
					    phoneConsultEnabled = true;
					    
					    consultPhone = result.getGroupName();
					    actionText.setText("电话咨询");
					    actionText.setOnClickListener(new View.OnClickListener(){
					        @Override
                            public void onClick(View v) {

					           Intent intent = new Intent();
					           intent.setAction(Intent.ACTION_DIAL);
					           // A blank consultPhone falls back to a fixed number; ACTION_DIAL
					           // only opens the dialer with the number filled in.
					           intent.setData(Uri.parse(StringUtils.isBlank(consultPhone) ? "tel:4001234567" : "tel:" + consultPhone));
					           startActivity(intent);
					       }
					    });
					}
				    
					// Storage is newest first, so older pages from load-more go to the end, and a
					// first or refreshed page goes to the front.
					if(dir != 0)
						chatAdapter.appendMessages(result.getMessages());
					else
						chatAdapter.prependMessages(result.getMessages());
					// The list holds at least this page here, so both lookups find an element; the
					// cursors are read after merging, so they cover the whole list.
					oldestMessageId = chatAdapter.getOldestMessage().getCount();
					newestMessageId = chatAdapter.getNewestMessage().getCount();
					listView.setPullLoadEnable(true);
					chatAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onComplete(ApiException exce) {
				listView.stopLoadMore();
				listView.stopRefresh();
				if (showProgressDialog)
					dismissLoading();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing first keeps the fresh first page from being placed in front of stale messages.
		chatAdapter.clearMessages();
		chatAdapter.notifyDataSetChanged();
		loadMessages(false, 0, 0);
	}

	@Override
	public void onLoadMore() {
		loadMessages(false, oldestMessageId, 1);

	}

	public void bindGoodsInfo(){
		ImageView img = (ImageView)findViewById(R.id.img);
		TextView nameTxt = (TextView)findViewById(R.id.name);
		TextView priceTxt = (TextView)findViewById(R.id.price);
		LinearLayout layout = (LinearLayout) findViewById(R.id.itemLayout);
		ImageHelper.getInstance().display(goodsImgUrl, img, R.drawable.default_img);
		nameTxt.setText(goodsName);
		priceTxt.setText(goodsPrice);
		nameTxt.setVisibility(StringUtils.isBlank(goodsName)?View.GONE : View.VISIBLE);
		priceTxt.setVisibility(StringUtils.isBlank(goodsPrice)?View.GONE : View.VISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
			        intent.setClass(ShopConsultChatActivity.this, ShopItemDetailActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			        intent.putExtra("itemId", goodsId);
			        intent.putExtra("cityId", cityId);
			        intent.putExtra("r", "shopConsultChat");
			        startActivity(intent);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_chat_layout);
		 findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopConsultChatActivity.this.finish();
				}
			});
		 userInfo = AppPreferences.loadUser();
		 actionText = (TextView)findViewById(R.id.action);
		// initViews must run before the setAdapter and loadMessages calls below, because both use
		// listView.
		initViews();
		Intent intent = getIntent();
		cityId = intent.getIntExtra("cityId", 0);
		goodsId = intent.getIntExtra("goodsId", 0);
		goodsImgUrl = intent.getStringExtra("imgUrl");
		goodsName = intent.getStringExtra("goodsName");
		goodsPrice = intent.getStringExtra("price");
        if (intent != null) {
			Uri uri = intent.getData();
			// When the launching URI has an "intent" parameter, its JSON replaces all five values
			// read from the extras, and missing keys become 0 or "". A parse error throws before
			// any assignment, so the extras' values stay.
			if(uri != null && uri.getQueryParameter("intent") != null){
				// goods info passed as JSON in the "intent" query parameter overrides the extras
				String data = uri.getQueryParameter("intent");
				try {
					JSONObject json = new JSONObject(data);
					cityId = json.optInt("cityId");
					goodsId = json.optInt("goodsId");
					goodsImgUrl =  json.optString("imgUrl");
					goodsName =  json.optString("goodsName");
					goodsPrice =  json.optString("price");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		bindGoodsInfo();
		listView.setAdapter(chatAdapter);
		loadMessages(true, 0, 0);
	}
	public void sendMessage(){
		if (!isNetworkAvailable()) {
			showToast("请检查网络连接后重试");
			return;
		}
		final String content = inputEdit.getText().toString().trim();
		if(StringUtils.isBlank(content)){
			showToast("请输入要咨询的内容");
			return;
		}
		// Length is counted after trim, so "abc" or "  ab  " is rejected while "abcd" passes.
		if(content.length() < 4){
			showToast("这么点字描述不清吧？说的详细点吧");
			return;
		}
		StoreApi.addConsultation(goodsId,cityId,content,userInfo.getUserId(),new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("正在发送...");
			}

			@Override
			public void onProgress(int progress, RawJson result) {
				dismissLoading();
				if(result == null){
				   showToast("未知错误，请重试");
				   return;
				}
				MessageItem item = new MessageItem();
				item.setTag(content);
				// The sent message is built locally: the text goes in tag and the timestamp is in
				// seconds. Read false makes getView draw it on the right, with the user's avatar.
				item.setRemark("text");
				item.setTimestamp(System.currentTimeMillis() / 1000);
				item.setRead(false);
				chatAdapter.addNewMessage(item);
				chatAdapter.notifyDataSetChanged();
				inputEdit.setText("");
				// addNewMessage put the item at index 0, the newest slot. getView shows that slot
				// in the bottom row, so selecting the count scrolls there.
				listView.setSelection(chatAdapter.getCount());
			}

			@Override
			public void onComplete(ApiException exce) {
				dismissLoading();
				showToast(exce.getMessage());
			}
		});
	}
	public void initViews() {
		listView = (PullListView)findViewById(R.id.listview);
		listView.setXListViewListener(this);
		// Load-more stays off until loadMessages receives a first non-empty page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		inputEdit = (EditText)findViewById(R.id.input);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}
	/**
	 * Index 0 is the newest message and the last index the oldest; prependMessages and
	 * addNewMessage add at the newest end, appendMessages at the oldest end.
	 */
	class ChatAdapter extends BaseAdapter{

		// newest message at index 0
		private List<MessageItem> messages = new ArrayList<MessageItem>();
		private void clearMessages() {
			messages.clear();
		}
		public MessageItem getOldestMessage(){
			return messages.get(messages.size()-1);
		}
		public void addNewMessage(MessageItem item){
			messages.add(0,item);
		}
		public void appendMessages(ArrayList<MessageItem>  items){
			messages.addAll(items);
		}
		public MessageItem getNewestMessage(){
			return messages.get(0);
		}
		public void prependMessages(ArrayList<MessageItem>  items){
			messages.addAll(0,items);
		}
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int pos) {
			return messages.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// list shows oldest first, storage is newest first
			final MessageItem item = messages.get(messages.size()-pos-1);
			View view = null;
			ImageView avatar;
			TextView msg;
			TextView time;
			// Read messages use the left layout with the launcher icon. Unread ones, including
			// those sent from this screen, use the right layout with the signed-in user's avatar.
			if(item.isRead()){
				view =  getLayoutInflater().inflate(R.layout.feedback_item_left, null);
				avatar = (ImageView)view.findViewById(R.id.avatar);
				msg = (TextView)view.findViewById(R.id.feedbk_msg);
				time = (TextView)view.findViewById(R.id.feedback_time);
				ImageHelper.getInstance().display("", avatar,  R.drawable.ic_launcher);
			}else{
				view = getLayoutInflater().inflate(R.layout.feedback_item_right, null);
				avatar = (ImageView)view.findViewById(R.id.avatar);
				msg = (TextView)view.findViewById(R.id.feedbk_msg);
				time = (TextView)view.findViewById(R.id.feedback_time);
				ImageHelper.getInstance().display(userInfo.getAvatarUrl(), avatar, R.drawable.default_avator);
			}
			time.setText(TimeFormatter.formatRelativeTime(item.getTimestamp()));
			// URLs in the tag text become links, the text is parsed as HTML, and
			// LinkMovementMethod makes the links tappable.
			msg.setText(Html.fromHtml(StringUtils.linkifyUrls(item.getTag())));
			msg.setMovementMethod(LinkMovementMethod.getInstance());
			return view;
		}

	}

}
